/*
 * Shows whole-unit and shared-room listing counts for one house category, picked by the intent's
 * "type" extra. The type sets both the title and the status query that the two rows append when
 * they open a web management page. Counts are fetched once, when the screen is created. For types
 * 1 and 4 the fetch is limited to the user's shop.
 */
package com.alrozo.housekeeper.main.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

/**
 * 我的房源
 */
public class MineSourceActivity extends BaseActivity {
    /**
     * Intent category; setTitle handles only 0, 1 and 4. For any other value it sets no title and
     * leaves h5Param null, so the web path ends in "status=null".
     */
    private int type = 0;
    private String h5Param;

    private LinearLayout layout_whole, layout_join;
    private TextView tv_whole, tv_join;
    private int whole, join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_mine_source);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        layout_whole = $(R.id.layout_source_whole);
        layout_join = $(R.id.layout_source_join);
        tv_whole = $(R.id.tv_source_whole);
        tv_join = $(R.id.tv_source_join);
        registerOnClickListener(this, layout_whole, layout_join);
        // Read here so it is set before setTitle and getSourceData use it in
        // initDataAfterOnCreate.
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initDataAfterOnCreate() {
        setTitle();
        getLeftTV().setText("");
        // Counts load once at creation and are not refreshed on resume.
        getSourceData();
    }

    private void setTitle() {
        switch (type) {
            case 0:
                // Type 0 adds a second query parameter, giving
                // "house/entirerent/manage?status=0&isOwner=1".
                h5Param = "0&isOwner=1";
                backWithTitle("我管理的房源");
                break;

            case 1:
                // Types 1 and 4 pass the bare number, for example "status=1".
                h5Param = "" + type;
                backWithTitle("可租房源");
                break;

            case 4:
                h5Param = "" + type;
                backWithTitle("欠租房源");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_left:
                AnimUtils.toRightAnim(mContext);
                break;

            case R.id.layout_source_whole:
                AnimUtils.showWebView(mContext, "house/entirerent/manage?status=" + h5Param);
                break;

            case R.id.layout_source_join:
                AnimUtils.showWebView(mContext, "house/sharerent/manage?status=" + h5Param);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AnimUtils.toRightAnim(mContext);
    }

    private void getSourceData() {
        params.clear();
        params.put("type", type);
        // shopId is added only for types 1 and 4, and only when a shop id is stored; type 0 is
        // never limited to a shop.
        if ((type == 1 || type == 4) && !TextUtils.isEmpty(UserManager.getShopID())) {//可租、欠租房源按所属门店筛选
            params.put("shopId", UserManager.getShopID());
        }
        requestData("user/myHouse", "正在获取数据...", new TRequestRawCallBack() {

            @Override
            public void callbackRaw(final JSONObject jData, String msg, int code, boolean success) {
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (data != null) {
                        JSONObject count = data.optJSONObject("count");
                        if (count != null) {
                            whole = count.optInt("whole");
                            // Whole rentals are counted in 套 and shared rooms in 间; a missing key
                            // shows 0 through optInt.
                            tv_whole.setText(whole + "套");
                            join = count.optInt("join");
                            tv_join.setText(join + "间");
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
