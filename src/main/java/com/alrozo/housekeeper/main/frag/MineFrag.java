/*
 * Builds the user's "Mine" tab: it shows the user's name, a set of menu rows that the server's
 * role menu switches on or off, pending-approval counts, an update dot and a logout flow.
 * initDataAfterOnCreate hides both examine rows, fills the name, creates the exit dialog and
 * requests version info and the role menu. onResume requests the role menu again, and each
 * successful role menu response chains into getApproveData, which posts red-point events on
 * EventBus. Every request first clears the shared params map. Logout runs from a confirm dialog to
 * unbindDevice (or straight to exitAccount), which clears the stored user and opens LoginActivity.
 */
package com.alrozo.housekeeper.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseFragment;
import com.alrozo.housekeeper.dialog.ExitAccountDialog;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;
import com.alrozo.housekeeper.main.mine.MineAboutActivity;
import com.alrozo.housekeeper.main.mine.MineFeedBackActivity;
import com.alrozo.housekeeper.main.mine.MineSourceActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.models.UserInfo;
import com.alrozo.housekeeper.start.LoginActivity;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.yanzhenjie.nohttp.RequestMethod;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MineFrag extends BaseFragment {

    /**
     * These menu flags are copied from the last user/roleMenu response; in getRoleMenu a value
     * above zero shows the matching row and its divider line.
     */
    private int fit = 0;
    private int house = 0;
    private int collect = 0;
    private int approve = 0;
    private int approveFit = 0;
    private int approveCollect = 0;
    private int worktodo =0;

    /**
     * Holds the upgrade info parsed from the last user/versionIndex response that had the full
     * nested data; it stays null until then.
     */
    private UpgradeInfo versionInfo = null;

    private LinearLayout layout_source, layout_house, layout_decoration, layout_examine1,
            layout_examine2, layout_about, layout_feedback, layout_exit, layout_waiting;
    private View view_examine1, view_examine2, view_decoration, view_house;
    private TextView tv_examine1, tv_examine2, tv_name, tv_waitingNum;
    private ImageView iv_point;

    private ExitAccountDialog dialog_exit;

    private int REQUEST_CODE = 1;
    private int RESULT_OK = 161;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the layout id is already assigned when the base class's
        // onCreate runs.
        setContentLayout(R.layout.frag_mine);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the role menu on every resume, so row visibility and approval counts pick up
        // changes made on other screens.
        getRoleMenu();
    }

    @Override
    public void initViewAfterOnCreate() {
        layout_source = $(R.id.layout_mine_source);
        layout_house = $(R.id.layout_mine_house);
        layout_decoration = $(R.id.layout_mine_decoration);
        layout_examine1 = $(R.id.layout_mine_examine1);
        layout_examine2 = $(R.id.layout_mine_examine2);
        layout_about = $(R.id.layout_mine_about);
        layout_feedback = $(R.id.layout_mine_feedback);
        layout_exit = $(R.id.layout_exit);

        tv_examine1 = $(R.id.tv_mine_examine1);
        tv_examine2 = $(R.id.tv_mine_examine2);
        tv_name = $(R.id.tv_mine_name);

        view_examine1 = $(R.id.view_line_examine1);
        view_examine2 = $(R.id.view_line_examine2);
        view_decoration = $(R.id.view_line_decoration);
        view_house = $(R.id.view_line_house);

        iv_point = $(R.id.iv_point);

        layout_waiting = $(R.id.layout_mine_waiting);
        tv_waitingNum = $(R.id.tv_mine_waiting);


        // All nine rows share this fragment as their click listener; onClick tells them apart by
        // view id.
        registerOnClickListener(this, layout_source, layout_house, layout_decoration, layout_examine1,
                layout_examine2, layout_about, layout_feedback, layout_exit, layout_waiting);
    }

    @Override
    public void initDataAfterOnCreate() {

        // Both examine rows start hidden and only appear once the role menu reports approveCollect
        // or approveFit above zero.
        layout_examine1.setVisibility(View.GONE);
        view_examine1.setVisibility(View.GONE);
        layout_examine2.setVisibility(View.GONE);
        view_examine2.setVisibility(View.GONE);

        tv_name.setText(UserManager.getName());
        // The dialog is created once here and reused on each tap of the exit row.
        dialog_exit = new ExitAccountDialog(mContext);
        getNewVersion();
        getRoleMenu();
    }

    /**
     * Runs after the logout confirmation; a false result leaves everything as is. On confirm it
     * clears the push alias, then picks the id to unbind: the device id if it is not empty,
     * otherwise the user id, otherwise it logs out without calling the server. For example, with
     * an empty device id and user id "42" it calls unbindDevice("42").
     */
    private UpgradeCallBack exitCallBack = new UpgradeCallBack() {
        @Override
        public void callback(boolean result) {
            if (result) {
                dialog_exit.dismiss();
                UserInfo userInfo = UserManager.userInfo();

                JPushInterface.setAlias(mContext, 0, "");
                String deviceId = DeviceUtil.getDeviceId(mContext);

                if (!TextUtils.isEmpty(deviceId)) {
                    unbindDevice(deviceId);
                } else if (!TextUtils.isEmpty(userInfo.id)) {
                    unbindDevice(userInfo.id);
                } else {
                    exitAccount();
                }
            }
        }
    };

    private void exitAccount() {

        // The alias was cleared during logout and is set here to the device id, and only then is
        // the stored user cleared.
        JPushInterface.setAlias(mContext, 0, DeviceUtil.getDeviceId(mContext));
        UserManager.clearUserInfo();

        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
        // Finishing the host activity after starting LoginActivity means Back cannot return to the
        // logged-out screen.
        mContext.finish();
    }


    @Override
    public void onClick(View v) {

        // Taps that isFastClick flags are ignored, so a quick double tap does not open the same
        // screen twice.
        if (Utils.isFastClick(v))
            return;

        switch (v.getId()) {
            case R.id.layout_mine_source:
                Intent intent = new Intent(mContext, MineSourceActivity.class);
                // MineSourceActivity receives type 0 as an extra.
                intent.putExtra("type", 0);
                AnimUtils.toLeftAnim(mContext, intent);
                break;
            case R.id.layout_mine_house:
                // Web screens are opened by a relative path string; some end in "?" and the
                // decoration one carries the query isOwner=1.
                AnimUtils.showWebView(mContext, "ownerCollect?");
                break;
            case R.id.layout_mine_decoration:
                AnimUtils.showWebView(mContext, "decoration?isOwner=1");
                break;
            case R.id.layout_mine_examine1:
                AnimUtils.showWebView(mContext, "collectExamine?");
                break;
            case R.id.layout_mine_examine2:
                AnimUtils.showWebView(mContext, "decorationCheck?");
                break;
            case R.id.layout_mine_waiting:
                AnimUtils.showWebView(mContext, "user/decoration/todo");
                break;
            case R.id.layout_mine_about:
                AnimUtils.toLeftAnim(mContext, MineAboutActivity.class);
                break;
            case R.id.layout_mine_feedback:
                AnimUtils.toLeftAnim(mContext, MineFeedBackActivity.class);
                break;
            case R.id.layout_exit:
                // This only shows the dialog; the logout steps run in exitCallBack once the user
                // confirms.
                dialog_exit.showDialog("您确定退出吗?", exitCallBack);
                break;
            default:
                break;
        }
    }

    /**
     * 解绑设备号
     */
    private void unbindDevice(String androidId) {
        // Sends handleType 2 with the given id to updateDeviceInfo. The callback calls exitAccount
        // whatever the success flag or code, so a failed unbind still logs the user out.
        JPushInterface.setAlias(mContext, 0, "");
        // The params map is shared by every request in this fragment, so it is cleared first;
        // otherwise keys such as platform or appVersion from getNewVersion would go out with this
        // request.
        params.clear();
        params.put("handleType", "2");
        params.put("androidId", androidId);
        requestJsonData("updateDeviceInfo", "", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                exitAccount();
            }
        });
    }

    private void getRoleMenu() {
        params.clear();
        // Uses GET with a loading message. Nothing changes unless the response has data.menu, and
        // only in that case is getApproveData called afterwards.
        requestData("user/roleMenu", "正在获取数据...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                // optInt returns 0 when errorCode is absent, so a response without that key counts
                // as a success.
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (data != null) {
                        Log.v("zxz", data.toString());
                        JSONObject menu = data.optJSONObject("menu");
                        if (menu != null) {
                            house = menu.optInt("house");
                            collect = menu.optInt("collect");
                            fit = menu.optInt("fit");
                            approveCollect = menu.optInt("approveCollect");
                            approveFit = menu.optInt("approveFit");
                            // The to-do flag is read from the "wodedaiban" key.
                            worktodo = menu.optInt("wodedaiban");

                            if (worktodo > 0){
                                layout_waiting.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE keeps the waiting row's space in the layout, unlike
                                // the GONE used for the other rows.
                                layout_waiting.setVisibility(View.INVISIBLE);
                            }

                            // The house row and its divider follow the collect flag. For example,
                            // a menu of {"collect":1,"fit":0} shows the house row and hides the
                            // decoration row.
                            if (collect > 0) {
                                layout_house.setVisibility(View.VISIBLE);
                                view_house.setVisibility(View.VISIBLE);
                            } else {
                                layout_house.setVisibility(View.GONE);
                                view_house.setVisibility(View.GONE);

                            }

                            if (fit > 0) {
                                layout_decoration.setVisibility(View.VISIBLE);
                                view_decoration.setVisibility(View.VISIBLE);

                            } else {
                                layout_decoration.setVisibility(View.GONE);
                                view_decoration.setVisibility(View.GONE);

                            }

                            // approveCollect controls examine1 (collect approvals) and approveFit
                            // controls examine2 (decoration approvals). These match the
                            // collectWait and fitWait counts set in getApproveData.
                            if (approveCollect > 0) {
                                layout_examine1.setVisibility(View.VISIBLE);
                                view_examine1.setVisibility(View.VISIBLE);

                            } else {
                                layout_examine1.setVisibility(View.GONE);
                                view_examine1.setVisibility(View.GONE);

                            }

                            if (approveFit > 0) {
                                layout_examine2.setVisibility(View.VISIBLE);
                                view_examine2.setVisibility(View.VISIBLE);

                            } else {
                                layout_examine2.setVisibility(View.GONE);
                                view_examine2.setVisibility(View.GONE);

                            }

                            // Approval counts are fetched only after a menu has been applied, so
                            // they refresh together with the menu on each resume.
                            getApproveData();

                        }
                    }

                } else {
                    String errorMsg = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg))
                        WeToast.showToast(errorMsg);
                }
            }
        }, RequestMethod.GET);
    }

    private void getApproveData() {
        params.clear();
        // Reads data.count, where any missing number becomes 0 through optInt. It then updates the
        // waiting count, the two examine ratios and the red point.
        requestData("user/myApprove", "正在获取数据...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (data != null) {
                        Log.v("zxz", data.toString());
                        JSONObject count = data.optJSONObject("count");
                        if(count != null){

                            int fitWait = count.optInt("fitWait");
                            int collectWait = count.optInt("collectWait");
                            int fitSum = count.optInt("fitSum");
                            int collectSum = count.optInt("collectSum");
                            int workWait = count.optInt("workTODO");

                            // workWait is turned into a String because TextView.setText(int) would
                            // treat the number as a string resource id.
                            tv_waitingNum.setText(workWait+"");

                            // The red point is cancelled only when all three wait counts are zero;
                            // the sums play no part. For example, fitWait 0, collectWait 1 and
                            // workTODO 0 still posts SHOW_RED_POINT.
                            if(fitWait == 0 && collectWait == 0 &&workWait == 0){
                                EventBus.getDefault().post(new UpdateTypeModel(UpdateType.CANCEL_RED_POINT));
                            }else{
                                EventBus.getDefault().post(new UpdateTypeModel(UpdateType.SHOW_RED_POINT));
                            }

                            // Each label shows waiting over total. For example, collectWait 2 and
                            // collectSum 5 give "2/5".
                            tv_examine1.setText(collectWait + "/" + collectSum);
                            tv_examine2.setText(fitWait + "/" + fitSum);
                        }

                    }
                } else {
                    String errorMsg = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg))
                        WeToast.showToast(errorMsg);
                }
            }
        }, RequestMethod.GET);
    }

    /**
     * 获取版本更新信息
     */
    private void getNewVersion() {
        // Sends platform "1", sourceMark "adr" and the app's version values through UserManager.
        params.clear();
        params.put("platform", "1");
        params.put("sourceMark", "adr");
        params.put("appVersion", UserManager.getVersionName());
        params.put("versionName", UserManager.getVersionCode());

        // An empty loading message is passed, unlike the role menu and approval requests.
        requestData("user/versionIndex", "", new TRequestRawCallBack() {

            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");

                    if (data != null) {
                        // The upgrade payload sits three levels deep under data.data.data. If any
                        // level is missing, versionInfo and the dot are left as they were.
                        JSONObject data1 = data.optJSONObject("data");
                        if (data1 != null) {

                            JSONObject data2 = data1.optJSONObject("data");
                            if (data2 != null) {
                                versionInfo = UpgradeInfo.parse(data2);

                                // The dot appears only when the installed version code is below
                                // the server's. For example, installed 12 and server 13 show it,
                                // while 13 and 13 hide it.
                                if (UserManager.versionCode() < versionInfo.version_code) {
                                    iv_point.setVisibility(View.VISIBLE);
                                } else {
                                    iv_point.setVisibility(View.GONE);
                                }
                            }

                        }
                    }

                } else {
                    String errorMsg = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg))
                        WeToast.showToast(errorMsg);
                }
            }
        }, RequestMethod.POST);

    }

    @Override
    protected void onEventCustom(UpdateTypeModel typeModel) {
        // Only UN_KNOW events whose data reads "approve_change" are handled, and they reload just
        // the approval counts, not the role menu. Every other update type is ignored.
        String str = typeModel.data.toString();
        switch (typeModel.updateType) {
            case UN_KNOW:
                if ("approve_change".equals(str))
                    getApproveData();
                break;
            default:
                break;
        }
    }

}
