/*
 * Lists up to two approval queues, fitting and collection, with pending and total counts for each.
 * The intent flags decide which rows and the divider appear, and they also decide whether counts
 * are fetched at all. Counts are fetched again on each onResume, so they refresh after the user
 * returns from a web page. Leaving posts an "approve_change" event before the exit animation.
 */
package com.alrozo.housekeeper.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

/**
 * 我的审批
 */
public class MineApproveActivity extends BaseActivity {
    private LinearLayout layout_fit, layout_collect;
    private TextView tv_fit, tv_collect;
    /**
     * Counts from user/myApprove: pending (Wait) and total (Sum) per queue, shown as
     * "pending/total".
     */
    private int fitWait, collectWait, fitSum, collectSum;
    /**
     * Intent flags; a value above 0 shows that queue's row, and 0 or a missing extra hides it.
     */
    private int approveFit = 0, approveCollect = 0;
    private View view_line_approve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_mine_approve);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        layout_fit = $(R.id.layout_approve_fit);
        layout_collect = $(R.id.layout_approve_collect);
        tv_fit = $(R.id.tv_approve_fit);
        tv_collect = $(R.id.tv_approve_collect);
        view_line_approve = $(R.id.view_line_approve);
        registerOnClickListener(this, layout_collect, layout_fit);
    }

    @Override
    public void initDataAfterOnCreate() {
        approveCollect = getIntent().getIntExtra("approveCollect", 0);
        approveFit = getIntent().getIntExtra("approveFit", 0);
        backWithTitle("我的审批");
        getLeftTV().setText("");
        if (approveCollect > 0) {
            layout_collect.setVisibility(View.VISIBLE);
        } else {
            layout_collect.setVisibility(View.GONE);
        }
        if (approveFit > 0) {
            layout_fit.setVisibility(View.VISIBLE);
        } else {
            layout_fit.setVisibility(View.GONE);
        }
        // The divider shows only when the two flags add up to exactly 2, as when both are 1.
        if (approveCollect + approveFit == 2) {
            view_line_approve.setVisibility(View.VISIBLE);
        } else {
            view_line_approve.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume, not only once at creation; when both flags are 0 it is
        // skipped and the count labels keep their layout text.
        if (approveCollect + approveFit > 0) {
            getApproveData();
        }
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_left:
                // The left button goes through onBackPressed, so the approve_change event is
                // posted whether the user leaves by button or by key.
                onBackPressed();
                break;

            case R.id.layout_approve_fit:
                AnimUtils.showWebView(mContext, "decorationCheck?");
                break;

            case R.id.layout_approve_collect:
                AnimUtils.showWebView(mContext, "collectExamine?");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // This event is posted on every exit, whether or not any approval changed.
        eventBus.post(new UpdateTypeModel(UpdateType.UN_KNOW, "approve_change"));
        AnimUtils.toRightAnim(mContext);
    }

    private void getApproveData() {
        // Cleared so that no parameters left over from an earlier request go with this GET.
        params.clear();
        requestData("user/myApprove", "正在获取数据...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(final JSONObject jData, String msg, int code, boolean success) {
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (data != null) {
                        JSONObject count = data.optJSONObject("count");
                        if (count != null) {
                            fitWait = count.optInt("fitWait");
                            collectWait = count.optInt("collectWait");
                            fitSum = count.optInt("fitSum");
                            collectSum = count.optInt("collectSum");
                            // Example: collectWait 3 and collectSum 10 display as "3/10"; a
                            // missing key reads as 0 through optInt.
                            tv_collect.setText(collectWait + "/" + collectSum);
                            tv_fit.setText(fitWait + "/" + fitSum);
                        }
                    }
                } else {
                    String errorMsg = jData.optString("errorMsg");
                    if (TextUtils.isEmpty(errorMsg)) {
                    } else {
                        WeToast.showToast(errorMsg);
                    }
                }
            }
        }, RequestMethod.GET);
    }
}
