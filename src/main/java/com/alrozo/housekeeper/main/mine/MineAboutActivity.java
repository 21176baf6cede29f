/*
 * Shows the app version and checks the server for a newer one, once silently when the screen opens
 * and again when the check row is tapped. getNewVersion sends the local version to
 * user/versionIndex and compares the returned version_code with UserManager.versionCode(). The
 * result always sets the red dot, but a dialog or toast appears only on a user-started check.
 * Back, by key or title button, leaves through AnimUtils.toRightAnim.
 */
package com.alrozo.housekeeper.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.dialog.UpgradeDialog;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class MineAboutActivity extends BaseActivity {
    private LinearLayout layout_check;
    private TextView tv_version;
    /**
     * Holds the upgrade info parsed from the most recent successful response; it is replaced on
     * each check and passed to UpgradeDialog.
     */
    private UpgradeInfo versionInfo;
    /**
     * Red dot that marks a newer version: shown when the server's version_code is higher than the
     * local one, hidden otherwise.
     */
    private ImageView iv_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; the view hook below looks up views in it, so it
        // must be in place first.
        setContentView(R.layout.act_mine_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        layout_check = $(R.id.layout_about_check);
        tv_version = $(R.id.tv_version);
        tv_version.setText("安居助手" + UserManager.getVersionName());
        iv_point = $(R.id.iv_point);
        registerOnClickListener(this, layout_check);
    }

    @Override
    public void initDataAfterOnCreate() {
        backWithTitle("关于我们");
        getLeftTV().setText("");
        // The silent check on opening only updates the red dot; it never opens the dialog or shows
        // the up-to-date toast.
        getNewVersion(false);
    }

    @Override
    public void onClick(View v) {
        // Taps that Utils.isFastClick flags are dropped, so a quick double tap on the check row
        // sends only one request.
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_left:
                AnimUtils.toRightAnim(mContext);
                break;

            case R.id.layout_about_check:
                getNewVersion(true);
                break;
        }
    }

    /**
     * 获得App版本更新信息
     *
     * @param userInitiated 是否为用户主动检查（显示升级对话框或提示）
     */

    private void getNewVersion(final boolean userInitiated) {
        // params is inherited from the base class and reused by each request, so it is cleared
        // first to keep earlier keys out of this one.
        params.clear();
        params.put("platform", "1");
        params.put("sourceMark", "adr");
        params.put("appVersion", UserManager.getVersionName());
        params.put("versionName",UserManager.getVersionCode());
        requestData("user/versionIndex", "正在获取数据...", new TRequestRawCallBack() {

            @Override
            public void callbackRaw(final JSONObject jData, String msg, int code, boolean success) {
                // The payload is nested three levels deep, as data.data.data. If any level is
                // missing, nothing changes: the dot keeps its state and no message is shown, even
                // when userInitiated is true.
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (data != null) {
                        JSONObject data1 = data.optJSONObject("data");
                        if (data1 != null) {
                            JSONObject data2 = data1.optJSONObject("data");
                            if (data2 != null) {
                                versionInfo = UpgradeInfo.parse(data2);
                                // Example: local code 12 and server 13 shows the dot and, on a
                                // tapped check, the upgrade dialog; server 12 hides the dot and,
                                // on a tapped check, shows the up-to-date toast.
                                if (UserManager.versionCode() < versionInfo.version_code) {
                                    iv_point.setVisibility(View.VISIBLE);
                                    if (userInitiated) {

                                        if(versionInfo.isOnline==1){

                                        }
                                        new UpgradeDialog(mContext).showDialog(versionInfo);
                                    }
                                } else {
                                    iv_point.setVisibility(View.GONE);
                                    if (userInitiated) {
                                        WeToast.showToast("当前已是最新版本");
                                    }
                                }
                            }
                        }


                    }
                } else {
                    // A non-zero errorCode shows errorMsg even on the silent check; an empty
                    // message shows nothing.
                    String errorMsg = jData.optString("errorMsg");
                    if (TextUtils.isEmpty(errorMsg)) {
                    } else {
                        WeToast.showToast(errorMsg);
                    }
                }
            }
        }, RequestMethod.POST);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super.onBackPressed; it takes the same AnimUtils path as the title
        // bar's left button.
        AnimUtils.toRightAnim(mContext);
    }
}
