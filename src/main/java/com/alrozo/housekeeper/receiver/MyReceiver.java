/*
 * Handles push broadcasts from the JPush SDK. It logs registration ids, custom messages and
 * notifications, and opens a web page when the user taps a notification. Every action first passes
 * the extras through printBundle, which builds a log string and also stores any url found in the
 * JSON extra into mUrl. For a tapped notification, processCustomMessage either posts an EventBus
 * event to a running main screen or starts the main and web activities together.
 */
package com.alrozo.housekeeper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.other.H5NativeActivity;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.AlrozoLog;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */

public class MyReceiver extends BroadcastReceiver {
    /**
     * Filled only by printBundle from the url key of the JSON extra. An empty value means there is
     * no page to open.
     */
    private String mUrl = "";
    /**
     * Assigned just before processCustomMessage runs, so that method can ask whether the main
     * screen has started.
     */
    private Global global = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // This call does more than log: it scans the extras and sets mUrl before the action
            // checks below read it.
            AlrozoLog.error("[MyReceiver] onReceive -  , extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                AlrozoLog.error("[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                AlrozoLog.error("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.e("OnReceiver", "[MyReceiver] 接收到推送下来的通知");
                printBundle(bundle);
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.e("OnReceiver", "[MyReceiver] 接收到推送下jjjjj来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                global = Global.getInstance(context);
                AlrozoLog.error("[MyReceiver] 用户点击打开了通知");
                AlrozoLog.error("[MyReceiver] onReceive - "
                        + intent.getAction() + ", extras: " + printBundle(bundle));
                AlrozoLog.error("[MyReceiver] onReceive - " + mUrl + "===");
                // A tapped notification whose extra has no url opens nothing.
                if (TextUtils.isEmpty(mUrl)) {
                    return;
                }
                AlrozoLog.error("[MyReceiver] onReceive - " + mUrl + "===");
                processCustomMessage(context, mUrl);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            }
        } catch (Exception e) {

        }
    }

    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id and connection keys are read with their int and boolean getters, and
        // all other keys are read as strings.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent extra adds no line and is skipped.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    AlrozoLog.info("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Every key of the extra is logged, but only the one named url is kept for
                        // opening a page.
                        if ("url".equals(myKey)) {
                            mUrl = json.optString(myKey);
                        }
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    AlrozoLog.info("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, String url) {
        AlrozoLog.error("[MyReceiver] onReceive - " + "bundle " + this.mUrl + "===");
        // 如果应用 没有main启动 -》 启动main -》 启动webview
        //            应用 启动main -》 调用H5
        if (global != null && global.isMainStarted()) {
            // 是否 webview 在前端
            if (H5NativeActivity.isForeground) {
                EventBus.getDefault().post(new UpdateTypeModel(UpdateType.NOTICE_LOCAL_WEBVIEW, url));
            } else {
                // 重新启动 webview
                EventBus.getDefault().post(new UpdateTypeModel(UpdateType.NOTICE_START_WEBVIEW, url));

            }
        } else {
            AlrozoLog.error("[MyReceiver] onReceive - " + "bundle " + this.mUrl + "+++");
            // Otherwise both activities start as one stack with the web page above main, so going
            // back returns to main. NEW_TASK is needed to start activities from a receiver
            // context, and CLEAR_TOP drops anything above an existing main.
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent h5Intent = new Intent(context, H5NativeActivity.class);
            // Unlike the EventBus path, here the url is appended to the H5 base URL. For url
            // "/notice/1" the page is the base followed by /notice/1.
            h5Intent.putExtra("url", WeApplication.apiH5BaseUrl() + url);
            Intent[] intents = {mainIntent, h5Intent};
            context.startActivities(intents);
        }
    }
}
