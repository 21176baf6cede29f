/*
 * Hosts four tab fragments in one frame layout. It creates each fragment from fragClazz the first
 * time its tab is chosen, and switches tabs by hiding the previous fragment and showing the next
 * one in a single transaction. Tab taps, back presses and onEventCustom updates all go through
 * showFragment, which keeps lastFragment, tv_last and the selected tab view in step. At startup it
 * asks for storage permission, checks for an upgrade, prompts the user to enable notifications,
 * and fetches pending counts to show or hide a red dot. It also places phone calls after a
 * CALL_PHONE permission round trip, and exits the process on a second back press within two
 * seconds.
 */
package com.alrozo.housekeeper.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.base.BaseFragment;
import com.alrozo.housekeeper.dialog.NotificationDialog;
import com.alrozo.housekeeper.dialog.UpgradeDialog;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.CheckCallBack;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;
import com.alrozo.housekeeper.main.frag.HomeFrag;
import com.alrozo.housekeeper.main.frag.HouseFrag;
import com.alrozo.housekeeper.main.frag.LockFrag;
import com.alrozo.housekeeper.main.frag.MineFrag;
import com.alrozo.housekeeper.manager.CheckDataManager;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.CheckedModel;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

/** *
 * 管家框架主页
 *
 */

public class MainActivity extends BaseActivity {

    private TextView tv_home;
    private TextView tv_house;
    private TextView tv_lock;
    private TextView tv_mine;
    private TextView tv_last;
    private ImageView iv_point;//工作待办红点
    private NotificationDialog notiDialog;// 通知启用弹框
    private RelativeLayout layout_lead;// 第一次使用时的引导图
    /**
     * Shop ID recorded each time tab 1 is shown; a later house-tab tap compares it with the
     * current shop to detect a change.
     */
    private String shopId = "";

    /**
     * Time of the previous back press on the home tab, used for the two-second exit window.
     */
    private long lastClickTime;
    /**
     * tabViews, fragments and fragClazz share indexes: 0 home, 1 house, 2 lock, 3 mine.
     */
    private TextView[] tabViews;
    private BaseFragment[] fragments;
    private Class[] fragClazz;
    protected String phone;

    /**
     * Shows the upgrade dialog only when an update exists and dowmloadUrl is non-empty and passes
     * Utils.isUrl; model.valueObj is cast to UpgradeInfo, and the cast throws if it holds anything
     * else.
     */
    private CheckCallBack upgradeCheckCallBack = new CheckCallBack() {
        @Override
        public void callback(boolean hasUpdate, CheckedModel model) {
            if (hasUpdate) {
                UpgradeInfo info = (UpgradeInfo) model.valueObj;
                if (!TextUtils.isEmpty(info.dowmloadUrl) && Utils.isUrl(info.dowmloadUrl)) {
                    UpgradeDialog dialog = new UpgradeDialog(mContext);
                    dialog.showDialog(info);
                }
            }
        }
    };

    /**
     * Calls recover() on the fragment carried in msg.obj, so obj must be a BaseFragment;
     * showFragment posts the outgoing fragment here 200 ms after hiding it.
     */
    private Handler recoverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((BaseFragment) msg.obj).recover();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_home = $(R.id.tv_home);
        tv_house = $(R.id.tv_house);
        tv_lock = $(R.id.tv_lock);
        tv_mine = $(R.id.tv_mine);
        iv_point = $(R.id.iv_point_worktodo);
        notiDialog = new NotificationDialog(this);
        tabViews = new TextView[]{tv_home, tv_house, tv_lock, tv_mine};
        layout_lead = $(R.id.layout_home_lead);

        fragClazz = new Class[]{HomeFrag.class, HouseFrag.class,
                LockFrag.class, MineFrag.class};
        registerOnClickListener(this, tv_home, tv_house, tv_lock, tv_mine,
                layout_lead);

        // Every slot starts null, and showFragment creates fragments on demand.
        fragments = new BaseFragment[fragClazz.length];
        // tv_last must be set before the first showFragment call, because that method deselects
        // tv_last and would throw on null.
        tv_last = tv_home;
        showFragment(0);
        tabViews[0].setSelected(true);
        // The guide overlay appears only while UserManager still reports a first run; tapping the
        // overlay saves false so it stays hidden from then on.
        if (UserManager.getFirstRunMain()) {layout_lead.setVisibility(View.VISIBLE);}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragments[2] is non-null here, because tab 2 is only marked selected inside showFragment
        // after its fragment has been created.
        if (tabViews[2].isSelected())
            fragments[2].refreshData(false);// 第三个TAB是否在显示，是就刷新数据
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The house tab's page starts the camera, the album and the scanner from this activity.
        if (fragments[1] != null) fragments[1].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initDataAfterOnCreate() {
        readFilePre(Manifest.permission.READ_EXTERNAL_STORAGE, 10004,
                "应用更新需要文件权限，是否允许应用访问该权限");
        // Marks the main screen as started in global state; onDestroy sets it back to false.
        global.setMainStarted(true);
        // The result of the upgrade check arrives in upgradeCheckCallBack.
        CheckDataManager.checkUpgrade(mContext, simpleName, asyncRequest, upgradeCheckCallBack, true);
        if (!DeviceUtil.isNotificationEnabled(this)) {
            // 开启通知权限
            notiDialog.showDialog(new UpgradeCallBack() {
                @Override
                public void callback(boolean confirmed) {
                    if (confirmed) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
        }
        //红色气泡数据
        params.clear();
        // Clears the shared params first so no earlier request's values are sent with this GET,
        // then fetches pending counts for the red dot.
        requestData("user/myApprove", "正在获取数据...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                // optInt returns 0 when errorCode is missing, so a response without the key takes
                // the success branch.
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (data != null) {
                        Log.v("zxz", data.toString());
                        JSONObject count = data.optJSONObject("count");
                        // If data or count is absent, the dot keeps its current visibility.
                        if (count != null) {
                            // Missing count keys read as 0. The dot hides only when all three
                            // counts are 0: for example 0, 2, 0 shows it and 0, 0, 0 hides it.
                            int workTODO = count.optInt("workTODO");
                            int collectWait = count.optInt("collectWait");
                            int fitWait = count.optInt("fitWait");
                            if (workTODO == 0 && collectWait == 0 && fitWait == 0) {
                                iv_point.setVisibility(View.INVISIBLE);
                            } else {
                                iv_point.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    String errorMsg = jData.optString("errorMsg");
                    // A toast appears only when errorMsg is non-empty.
                    if (!TextUtils.isEmpty(errorMsg)) {WeToast.showToast(errorMsg);}

                }
            }
        }, RequestMethod.GET);
    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastClick(view)) {return;}
        switch (view.getId()) {
            case R.id.tv_home:
                showFragment(0);
                break;
            case R.id.tv_house:
                // Removes the house fragment when the shop changed since it was last shown, so
                // showFragment builds a new one. shopId stays empty until tab 1 has been shown
                // once.
                if (!TextUtils.isEmpty(shopId) && !shopId.equals(UserManager.getShopID())) {
                    getSupportFragmentManager().beginTransaction().remove(fragments[1]).commitAllowingStateLoss();
                    fragments[1] = null;
                }
                showFragment(1);
                break;
            case R.id.tv_lock:
                // showFragment(2) runs first so that fragments[2] exists before refreshData is
                // called on it.
                showFragment(2);
                // A tap reloads only when the shop has changed; onResume passes false and always
                // reloads.
                fragments[2].refreshData(true);// 点击第三个TAB刷新数据
                break;
            case R.id.tv_mine:
                showFragment(3);
                break;
            case R.id.layout_home_lead:
                layout_lead.setVisibility(View.GONE);
                UserManager.saveFirstRunMain(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onEventCustom(UpdateTypeModel model) {
        switch (model.updateType) {
            case TO_POSITION:// 切换到模块
                // model.position indexes fragments and fragClazz, so it must be between 0 and 3.
                showFragment(model.position);
                break;
            case TAB_HOME:
                showFragment(0);
                break;
            case TAB_HOUSE:
                showFragment(1);
                break;
            case TAB_LOCK:
                showFragment(2);
                break;
            case TAB_MINE:
                showFragment(3);
                break;
            case NOTICE_START_WEBVIEW:
                // Passes an empty string when model.data is null.
                AnimUtils.showWebView(this, null != model.data ? model.data.toString() : "");
                break;
            case CANCEL_RED_POINT:
                iv_point.setVisibility(View.INVISIBLE);
                break;
            case SHOW_RED_POINT:
                iv_point.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the current fragment and posts it for recover() 200 ms later. It then creates the
     * target on first use, shows it, and moves the selection highlight to its tab.
     */
    private void showFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // When the target is already visible, the transaction is never committed, so this hide has
        // no effect, yet the recover message is still posted.
        if (lastFragment != null) {
            transaction.hide(lastFragment);
            Message message = new Message();
            message.obj = lastFragment;
            recoverHandler.sendMessageDelayed(message, 200);
        }
        BaseFragment fragment = fragments[position];
        // A fragment that exists but is hidden is simply shown again; only a null slot triggers
        // newInstance, which needs each fragClazz entry to have an accessible no-argument
        // constructor.
        if (fragment == null || !fragment.isVisible()) {
            try {
                if (fragment == null) {
                    fragment = (BaseFragment) fragClazz[position].newInstance();
                    transaction.add(R.id.frame_layout, fragment);
                    fragments[position] = fragment;
                }
                // lastFragment records the shown fragment for the next switch and for the home
                // check in onBackPressed.
                lastFragment = fragment;
                transaction.show(fragment);
                tv_last.setSelected(false);
                tabViews[position].setSelected(true);
                tv_last = tabViews[position];
                // Commits even after state has been saved, so the switch is never rejected, though
                // it may be lost if the activity is restored.
                transaction.commitAllowingStateLoss();
                // Records which shop the house tab was shown for; the next tv_house tap compares
                // against this value.
                if (position == 1) {
                    shopId = UserManager.getShopID();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From any tab other than home, back returns to home instead of exiting.
        if (lastFragment != fragments[0]) {
            showFragment(0);
        } else {
            // Exits only on a second press within 2000 ms. A first press at t=0 shows the toast
            // and stores 0. A press at t=1500 passes 0+2000 > 1500 and exits. A press at t=2500
            // fails the test, toasts again and restarts the window.
            if (lastClickTime + 2000 > System.currentTimeMillis()) {
                // Cancels queued requests and clears the saved run state before finishing the
                // activity and ending the process with System.exit(0).
                asyncRequest.getRequestQueue().cancelAll();
                UserManager.saveRunState("");
                super.onBackPressed();
                System.exit(0);
            } else {
                showToast(R.string.msg_exit_message);
            }
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        global.setMainStarted(false);
        recoverHandler.removeCallbacksAndMessages(null);//避免此类造成内存泄露，应在销毁页面时去销毁这个callBack
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 10002 is the CALL_PHONE request made in callPhonePre; if granted, it dials the
            // stored phone field with ACTION_CALL. Other request codes are ignored here.
            case 10002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {//用户拒绝授权
                    WeToast.showToast("授权失败！");
                }
                break;
        }
    }

    /**
     * Dials phone with ACTION_CALL once CALL_PHONE is granted. If the permission is already
     * granted, it calls at once. If a rationale should be shown, it toasts and opens this app's
     * settings page instead of asking. Otherwise it requests the permission, and the call
     * continues in onRequestPermissionsResult.
     */
    public void callPhonePre(String phone) {
        // Stored before the permission check so the asynchronous grant path can read the number
        // later.
        this.phone = phone;
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 先判断否有权限。
            //获取CALL_PHONE权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, android.Manifest.permission.CALL_PHONE)) {
                Toast.makeText(mContext, "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                mContext.startActivity(intent);
            } else {
                //申请CALL_PHONE权限,requestCode为了判断权限申请的返回值（最后一个参数）
                ActivityCompat.requestPermissions(mContext, new String[]{android.Manifest.permission.CALL_PHONE}, 10002);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
        }
    }

    /**
     * Sends androidId with handleType 1; the response is only logged.
     */
    private void bindDevice(String androidId) {
        // Clears the shared params so only handleType and androidId go with this request.
        params.clear();
        params.put("handleType", "1");
        params.put("androidId", androidId);
        requestJsonData("updateDeviceInfo", "", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg,
                                    int code, boolean success) {
                AlrozoLog.info(jData.toString());
            }
        });
    }
}
