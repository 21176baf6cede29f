/*
 * Checks the server for a newer app version and caches the outcome in one static CheckedModel
 * shared by all callers. checkUpgrade answers from that cache when a result is already marked
 * checked and forceNew is false. Otherwise it posts to user/versionIndex, parses the triple-nested
 * data object into UpgradeInfo, and compares its version_code with the installed one before
 * invoking the callback.
 */
package com.alrozo.housekeeper.manager;

import android.content.Context;

import com.alrozo.housekeeper.http.AsyncRequest;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.CheckCallBack;
import com.alrozo.housekeeper.models.CheckedModel;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述:更新manager
 */
public class CheckDataManager {


    /**
     * Process-wide state; every caller of checkUpgrade reads and updates this one instance.
     */
    private static CheckedModel upgradeCheck = new CheckedModel();

    public static CheckedModel upgradeCheck() {
        return upgradeCheck;
    }

    /**
     * 检查升级,并且回调
     */
    public static void checkUpgrade(Context mContext, String simpleName, AsyncRequest asyncRequest, final CheckCallBack checkCallBack, boolean forceNew) {
        // isChecked is set only when a newer version was found, so when no upgrade exists each
        // call goes back to the server.
        if (upgradeCheck.isChecked && !forceNew) {//已经检查,不需要更新
            if (checkCallBack != null) {
                checkCallBack.callback(upgradeCheck.hasResult, upgradeCheck);
            }

        } else {
            HashMap<String, Object> params = new HashMap<>();
            // appVersion carries the stored version name and versionName the stored version code,
            // both read from preferences through UserManager.
            params.put("platform", "1");
            params.put("sourceMark", "adr");
            params.put("appVersion", UserManager.getVersionName());
            params.put("versionName", UserManager.getVersionCode());
            asyncRequest.execute(simpleName, "user/versionIndex", params, new TRequestRawCallBack() {
                @Override
                public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                    int errorCode = jData.optInt("errorCode");
                    AlrozoLog.error(jData.toString());
                    if (errorCode == 0) {
                        // The payload is read at data.data.data; if any level is missing, or
                        // errorCode is not 0, the callback is never invoked.
                        JSONObject data = jData.optJSONObject("data");
                        if (null != data) {
                            data = data.optJSONObject("data");
                            if (null != data) {
                                JSONObject upgradeData = data.optJSONObject("data");
                                if (upgradeData != null) {
                                    UpgradeInfo versionInfo = UpgradeInfo.parse(upgradeData);
                                    // Example: installed code 12 and server code 15 set isChecked
                                    // and hasResult to true and keep the UpgradeInfo in valueObj.
                                    if (UserManager.versionCode() < versionInfo.version_code) {
                                        upgradeCheck.isChecked = true;
                                        upgradeCheck.hasResult = versionInfo.version_code > UserManager.versionCode();
                                        upgradeCheck.valueObj = versionInfo;
                                    } else {
                                        // With no newer version only msg is updated, and hasResult
                                        // keeps whatever value it held before.
                                        upgradeCheck.msg = msg;
                                    }
                                    if (checkCallBack != null) {
                                        checkCallBack.callback(upgradeCheck.hasResult, upgradeCheck);
                                    }
                                }

                            }
                        }

                    }

                }
            }, RequestMethod.POST);
        }
    }


}
