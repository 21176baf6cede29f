/*
 * Shows a paged, filterable list of locks fetched from the "lock/list" endpoint, with pull-down
 * refresh and pull-up load-more. Three drop-down panels (status, battery, type), each backed by a
 * LockSelectAdapter, set one query field and start a fresh first-page fetch. A result from the
 * search screen sets community instead. getLockData builds the request from the non-empty filter
 * fields and the current shop id; its callback merges rows into list_local, and showLockList
 * copies them into list_lock for the list adapter. pageNum is raised before a load-more request
 * and lowered again when that request cannot be sent or fails.
 */
package com.alrozo.housekeeper.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseFragment;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.ItemClickCallback;
import com.alrozo.housekeeper.interfaces.ItemSelectCallback;
import com.alrozo.housekeeper.main.adapter.LockIndexAdapter;
import com.alrozo.housekeeper.main.adapter.LockSelectAdapter;
import com.alrozo.housekeeper.main.bean.LockIndexBean;
import com.alrozo.housekeeper.main.bean.LockIndexData;
import com.alrozo.housekeeper.main.bean.LockSelectBean;
import com.alrozo.housekeeper.main.lock.LockDetailActivity;
import com.alrozo.housekeeper.main.lock.SearchActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.view.LockFooterView;
import com.alrozo.housekeeper.view.LockHeaderView;
import com.alrozo.housekeeper.view.MyRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * $, mContext, params, requestJsonData and registerOnClickListener are not declared here, so they
 * come from BaseFragment; params is one shared map that each fetch refills.
 */
public class LockFrag extends BaseFragment {

    /**
     * Main lock list; its adapter is bound to list_lock.
     */
    private RecyclerView rv_lock;

    /**
     * Header row: the three tappable filter tabs, with a label and an arrow icon for each.
     */
    private LinearLayout layout_status, layout_battery, layout_lock;
    private TextView tv_status, tv_battery, tv_lock;
    private ImageView iv_status, iv_battery, iv_lock;

    /**
     * Status panel: its option list, plus view_status, a tap target that closes the panel without
     * changing the filter.
     */
    private LinearLayout layout_select_status;
    private MyRecyclerView rv_status;
    private View view_status;

    /**
     * Battery panel, laid out the same way as the status panel.
     */
    private LinearLayout layout_select_battery;
    private MyRecyclerView rv_battery;
    private View view_battery;

    /**
     * Door-type panel; its tab is layout_lock, and its open state is kept in flag_lock.
     */
    private LinearLayout layout_select_type;
    private MyRecyclerView rv_type;
    private View view_type;

    /**
     * layout_close clears the search and every filter; tv_search opens the search screen and shows
     * the last search text.
     */
    private LinearLayout layout_close;
    private TextView tv_search;

    private PtrClassicFrameLayout layout_fresh;

    private ImageView iv_nodata;
    private TextView tv_nodata;

    /**
     * One adapter per filter panel, plus the adapter for the lock rows.
     */
    private LockSelectAdapter adapter_status, adapter_battery, adapter_type;
    private LockIndexAdapter adapter_lock;

    /**
     * The rows shown by adapter_lock. showLockList refills this list in place from list_local.
     */
    private ArrayList<LockIndexBean> list_lock = new ArrayList<>();

    /**
     * Rows gathered across load-more pages; a successful fresh (non load-more) fetch clears it
     * before adding page 1.
     */
    private ArrayList<LockIndexBean> list_local = new ArrayList<>();

    /**
     * The last parsed response body, replaced on each successful fetch.
     */
    private LockIndexData lockData;

    private LockFooterView view_footer;
    private LockHeaderView view_header;

    /**
     * Whether each panel is open. Opening any panel first closes the others, so at most one flag
     * is true.
     */
    private boolean flag_status = false, flag_battery = false, flag_lock = false;

    /**
     * Options built by initSelectData. A tag of 1 marks the chosen row, and 0 marks every other
     * row.
     */
    private ArrayList<LockSelectBean> list_status = new ArrayList<>();
    private ArrayList<LockSelectBean> list_battery = new ArrayList<>();
    private ArrayList<LockSelectBean> list_type = new ArrayList<>();

    /**
     * pageNum counts from 1 and goes back to 1 on every fresh fetch; pageSize rows are asked for
     * per page.
     */
    private int pageNum = 1;
    private int pageSize = 8;

    /**
     * Query filters. Each one is sent only when it is non-empty, so null or "" means no filter.
     */
    private String community;
    private String area;
    private String batteryPercent;
    private String business;
    private String keyStatus;
    private String type;

    private String shopId = "";//上一次查询mShopID

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_lock);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        rv_lock = $(R.id.rv_lock);

        layout_status = $(R.id.layout_select_status);
        layout_battery = $(R.id.layout_select_battery);
        layout_lock = $(R.id.layout_select_lock);

        tv_status = $(R.id.tv_select_status);
        tv_battery = $(R.id.tv_select_battery);
        tv_lock = $(R.id.tv_select_lock);

        iv_status = $(R.id.iv_select_status);
        iv_battery = $(R.id.iv_select_battery);
        iv_lock = $(R.id.iv_select_lock);


        layout_select_status = $(R.id.layout_type_select_status);
        rv_status = $(R.id.rv_lock_select_status);
        view_status = $(R.id.view_lock_select_status);

        layout_select_battery = $(R.id.layout_type_select_battery);
        rv_battery = $(R.id.rv_lock_select_battery);
        view_battery = $(R.id.view_lock_select_battery);

        layout_select_type = $(R.id.layout_type_select_type);
        rv_type = $(R.id.rv_lock_select_type);
        view_type = $(R.id.view_lock_select_type);

        tv_search = $(R.id.tv_search);
        layout_close = $(R.id.layout_clear_input);

        iv_nodata = $(R.id.iv_nodata);
        tv_nodata = $(R.id.tv_nodata);

        layout_fresh = $(R.id.refreshlayout_lock);

        // The watcher touches tv_search and layout_close, so it must be added after both are bound
        // above.
        setImageClear();

        // Sends taps on the tabs, the close targets, search and clear to onClick.
        registerOnClickListener(this, layout_battery, layout_lock, layout_status, view_status, view_battery, view_type,
                tv_search, layout_close);

    }

    @Override
    public void initDataAfterOnCreate() {

        // The adapter keeps the list_lock instance, which is why showLockList refills that list
        // instead of replacing it.
        adapter_lock = new LockIndexAdapter(mContext, list_lock, itemClickCallback, true);
        rv_lock.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lock.setAdapter(adapter_lock);

        // Fills the option lists before their adapters are created, so the panels have rows on
        // first layout.
        initSelectData();

        adapter_status = new LockSelectAdapter(mContext, list_status, statusCallback, true);
        adapter_battery = new LockSelectAdapter(mContext, list_battery, batteryCallback, true);
        adapter_type = new LockSelectAdapter(mContext, list_type, typeCallback, true);

        rv_status.setLayoutManager(new LinearLayoutManager(mContext));
        rv_status.setAdapter(adapter_status);

        rv_battery.setLayoutManager(new LinearLayoutManager(mContext));
        rv_battery.setAdapter(adapter_battery);

        rv_type.setLayoutManager(new LinearLayoutManager(mContext));
        rv_type.setAdapter(adapter_type);


        view_header = new LockHeaderView(mContext, false);
        view_footer = new LockFooterView(mContext, true);

        // Pull-to-refresh tuning: drag resistance 1.7, a pull of 1.2 times the header height to
        // trigger, 200 ms to close, 1000 ms to close the header, and refresh starting while still
        // pulling.
        layout_fresh.setResistance(1.7f);
        layout_fresh.setRatioOfHeaderHeightToRefresh(1.2f);
        layout_fresh.setDurationToClose(200);
        layout_fresh.setDurationToCloseHeader(1000);
        layout_fresh.setPullToRefresh(true);
        layout_fresh.setKeepHeaderWhenRefresh(true);
        layout_fresh.setFooterView(view_footer);
        layout_fresh.setHeaderView(view_header);
        layout_fresh.addPtrUIHandler(view_header);
        // PtrDefaultHandler2 handles both directions: pulling down calls onRefreshBegin and
        // pulling up calls onLoadMoreBegin.
        layout_fresh.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return super.checkCanDoLoadMore(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Loads more only when every page so far came back full. With pageNum 2 and
                // pageSize 8, 16 rows means page 3 is asked for, while 13 rows means the last page
                // was short and all rows are loaded.
                if (pageSize * pageNum == list_lock.size()) {
                    // Raised before the request; getLockData lowers it again if the page cannot be
                    // fetched.
                    pageNum++;
                    WeToast.showToast("加载更多");
                    getLockData(true);
                } else {
                    WeToast.showToast("全部加载完毕");
                    // Stops the footer animation, since no request will finish it.
                    if (layout_fresh.isRefreshing()) {
                        layout_fresh.refreshComplete();
                    }
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down reloads from page 1 with the current filters.
                getLockData(false);
            }
        });

        // First fetch when the fragment's data is set up.
        getLockData(false);
    }

    @Override
    public void refreshData(boolean fromTabClick) {
        super.refreshData(fromTabClick);
        // A refresh that does not come from a tab tap always reloads page 1.
        if (!fromTabClick) {
            getLockData(false);
        } else {
            // On a tab tap, reload only if the last query sent a shop id and the current one differs.
            // If no query has sent a shop id yet, nothing reloads.
            if (rv_lock != null && (!TextUtils.isEmpty(shopId) && !shopId.equals(UserManager.getShopID()))) {
                getLockData(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores repeated taps that come too quickly on the same view.
        if (Utils.isFastClick(v)) return;

        switch (v.getId()) {
            case R.id.tv_search:
                Intent intent = new Intent(mContext, SearchActivity.class);
                // The returned text is handled in onActivityResult under SEARCH_CODE.
                startActivityForResult(intent, SEARCH_CODE);
                break;
            case R.id.layout_clear_input:
                // Clears the search text, which also hides this button through the watcher. It
                // resets community, keyStatus, batteryPercent and type, marks no option, closes
                // the panels and fetches page 1. area and business are left as they are.
                tv_search.setText("");
                community = "";
                keyStatus = "";
                batteryPercent = "";
                type = "";
                clearSelectData();
                setGrayTopSelect();
                getLockData(false);
                break;
            case R.id.layout_select_status:
                // Opening a panel closes the others first. setGrayTopSelect also hides the no-data
                // views, so they do not show under the open panel.
                if (flag_status == false) {
                    setGrayTopSelect();
                    flag_status = true;
                    layout_select_status.setVisibility(View.VISIBLE);
                    iv_status.setImageResource(R.drawable.ic_tringle_up_blue);
                } else {
                    flag_status = false;
                    layout_select_status.setVisibility(View.GONE);
                    iv_status.setImageResource(R.drawable.ic_tringle_down_gray);
                    // Closing a panel brings the no-data views back if the list is still empty.
                    showNodataIfEmpty();
                }
                break;
            case R.id.layout_select_battery:
                if (flag_battery == false) {
                    setGrayTopSelect();
                    flag_battery = true;
                    layout_select_battery.setVisibility(View.VISIBLE);
                    iv_battery.setImageResource(R.drawable.ic_tringle_up_blue);
                } else {
                    flag_battery = false;
                    layout_select_battery.setVisibility(View.GONE);
                    iv_battery.setImageResource(R.drawable.ic_tringle_down_gray);
                    showNodataIfEmpty();
                }
                break;
            case R.id.layout_select_lock:
                if (flag_lock == false) {
                    setGrayTopSelect();
                    flag_lock = true;
                    layout_select_type.setVisibility(View.VISIBLE);
                    iv_lock.setImageResource(R.drawable.ic_tringle_up_blue);
                } else {
                    flag_lock = false;
                    layout_select_type.setVisibility(View.GONE);
                    iv_lock.setImageResource(R.drawable.ic_tringle_down_gray);
                    showNodataIfEmpty();
                }
                break;
            // The view_lock_select_* views are tap-outside areas: each one only closes its panel
            // and leaves the filter as it was.
            case R.id.view_lock_select_battery:
                layout_select_battery.setVisibility(View.GONE);
                flag_battery = false;
                iv_battery.setImageResource(R.drawable.ic_tringle_down_gray);
                showNodataIfEmpty();
                break;

            case R.id.view_lock_select_status:
                layout_select_status.setVisibility(View.GONE);
                flag_status = false;
                iv_status.setImageResource(R.drawable.ic_tringle_down_gray);
                showNodataIfEmpty();
                break;

            case R.id.view_lock_select_type:
                layout_select_type.setVisibility(View.GONE);
                flag_lock = false;
                iv_lock.setImageResource(R.drawable.ic_tringle_down_gray);
                showNodataIfEmpty();
                break;
            default:
                break;
        }
    }


    public void getLockData(final boolean isLoadMore) {
        // With no network, no request is sent. The refresh animation is stopped, and a load-more
        // undoes the pageNum increment made by onLoadMoreBegin.
        if (!Utils.netWorkAvailable(mContext)){
            if (layout_fresh.isRefreshing()) {
                layout_fresh.refreshComplete();
            }
            if (isLoadMore) pageNum--;
            return;
        }
        // a fresh (non load-more) query starts again from the first page
        if (!isLoadMore) {
            pageNum = 1;
        }
        // Cleared on each call so that filters from an earlier query are not sent again.
        params.clear();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        if (!TextUtils.isEmpty(community)) {
            params.put("community", community);
        }
        if (!TextUtils.isEmpty(area)) {
            params.put("area", area);
        }
        if (!TextUtils.isEmpty(batteryPercent)) {
            params.put("batteryPercent", batteryPercent);
        }
        if (!TextUtils.isEmpty(business)) {
            params.put("business", business);
        }
        if (!TextUtils.isEmpty(keyStatus)) {
            params.put("keyStatus", keyStatus);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // The shop id is recorded only when it is sent; refreshData compares against this value on
        // tab taps.
        if (!TextUtils.isEmpty(UserManager.getShopID())) {
            params.put("shopId", UserManager.getShopID());
            shopId = UserManager.getShopID();
        }
        requestJsonData("lock/list", "正在获取数据...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                // Stops the refresh animation first, whatever the outcome.
                if (layout_fresh.isRefreshing()) {
                    layout_fresh.refreshComplete();
                }
                // optInt gives 0 when errorCode is absent, so a body without errorCode is handled
                // as a success.
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject data = jData.optJSONObject("data");
                    if (null != data) {
                        if (!isLoadMore) {
                            list_local.clear();
                        }
                        // Gson maps the data object to LockIndexData; a page's rows are appended
                        // after the rows gathered earlier.
                        lockData = new Gson().fromJson(data.toString(), LockIndexData.class);
                        // A null or empty lock list adds nothing. showLockList still runs, so an
                        // empty fresh result shows the no-data views.
                        if (null != lockData && null != lockData.getLockList() && lockData.getLockList().size() > 0) {
                            list_local.addAll(lockData.getLockList());
                        }
                        // Also runs when nothing was added, so the visible list always matches
                        // list_local.
                        showLockList();
                    } else {
                        // A failed load-more leaves the page to be asked for again.
                        if (isLoadMore) pageNum--;
                        showNodataIfEmpty();
                        if (layout_fresh.isRefreshing()) {
                            layout_fresh.refreshComplete();
                        }
                    }
                } else {
                    if (layout_fresh.isRefreshing()) {
                        layout_fresh.refreshComplete();
                    }
                    if (isLoadMore) pageNum--;
                    showNodataIfEmpty();
                    // The server message is shown only when it is non-empty.
                    String errorMsg = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        WeToast.showToast(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Copies list_local into the adapter's list and switches between the list and the no-data
     * views. An empty list hides the refresh layout itself, so the user cannot pull to retry until
     * another fetch refills it.
     */
    private void showLockList() {
        list_lock.clear();
        list_lock.addAll(list_local);
        adapter_lock.notifyDataSetChanged();
        if (list_lock.size() > 0) {
            layout_fresh.setVisibility(View.VISIBLE);
            iv_nodata.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.GONE);
        } else {
            iv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.VISIBLE);
            layout_fresh.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the no-data views and never hides them; the refresh layout's visibility is left
     * unchanged.
     */
    private void showNodataIfEmpty() {
        if (list_lock.size() == 0) {
            tv_nodata.setVisibility(View.VISIBLE);
            iv_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the clear button visible exactly while the search field has text: it shows for a
     * length above 0 and hides at 0.
     */
    private void setImageClear() {
        tv_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    layout_close.setVisibility(View.VISIBLE);
                } else {
                    layout_close.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Collapses all three panels, resets their flags and arrows, and hides the no-data views. The
     * chosen filters and option tags are left unchanged.
     */
    private void setGrayTopSelect() {
        flag_status = false;
        flag_lock = false;
        flag_battery = false;

        iv_status.setImageResource(R.drawable.ic_tringle_down_gray);
        iv_lock.setImageResource(R.drawable.ic_tringle_down_gray);
        iv_battery.setImageResource(R.drawable.ic_tringle_down_gray);

        layout_select_status.setVisibility(View.GONE);
        layout_select_battery.setVisibility(View.GONE);
        layout_select_type.setVisibility(View.GONE);

        iv_nodata.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.GONE);
    }

    /**
     * Each list starts with a no-limit row whose value is "", which sends no filter. Its desc
     * matches the default tab label that clearSelectData restores. All tags start at 0, so no row
     * is marked at first.
     */
    private void initSelectData() {
        LockSelectBean bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("不限");
        bean.setValue("");
        bean.setDesc("状态");
        list_status.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("未授权");
        bean.setDesc("未授权");
        bean.setValue("0");
        list_status.add(bean);


        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("有效");
        bean.setValue("1");
        bean.setDesc("有效");
        list_status.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("部分冻结");
        bean.setDesc("部分冻结");
        bean.setValue("2");
        list_status.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("全部冻结");
        bean.setDesc("全部冻结");
        bean.setValue("3");
        list_status.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("不限");
        bean.setDesc("剩余电量");
        bean.setValue("");
        list_battery.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("低于5%");
        bean.setDesc("低于5%");
        // Battery values are sent exactly as written, percent sign included.
        bean.setValue("5%");
        list_battery.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("低于10%");
        bean.setDesc("低于10%");
        bean.setValue("10%");
        list_battery.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("低于30%");
        bean.setValue("30%");
        bean.setDesc("低于30%");
        list_battery.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("不限");
        bean.setDesc("门锁类型");
        bean.setValue("");
        list_type.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("大门");
        bean.setDesc("大门");
        bean.setValue("0");
        list_type.add(bean);

        bean = new LockSelectBean();
        bean.setTag(0);
        bean.setTitle("房间门");
        bean.setDesc("房间门");
        bean.setValue("1");
        list_type.add(bean);


    }

    /**
     * Closes the panel, marks only row i, shows that row's desc on the tab, stores its value in
     * keyStatus and fetches page 1. For example, picking index 2 sets keyStatus to "1", while
     * index 0 sets "" and drops the status filter.
     */
    private ItemSelectCallback statusCallback = new ItemSelectCallback() {
        @Override
        public void callback(int i) {
            layout_select_status.setVisibility(View.GONE);
            iv_status.setImageResource(R.drawable.ic_tringle_down_gray);
            flag_status = false;
            int size = list_status.size();
            for (int j = 0; j < size; j++) {
                list_status.get(j).setTag(0);
            }
            list_status.get(i).setTag(1);
            adapter_status.notifyDataSetChanged();
            tv_status.setText(list_status.get(i).getDesc());
            keyStatus = list_status.get(i).getValue();
            getLockData(false);
        }
    };

    /**
     * Same steps for battery: picking index 1 sends batteryPercent "5%" and labels the tab with
     * that row's desc.
     */
    private ItemSelectCallback batteryCallback = new ItemSelectCallback() {
        @Override
        public void callback(int i) {
            layout_select_battery.setVisibility(View.GONE);
            iv_battery.setImageResource(R.drawable.ic_tringle_down_gray);
            flag_battery = false;
            int size = list_battery.size();
            for (int j = 0; j < size; j++) {
                list_battery.get(j).setTag(0);
            }
            list_battery.get(i).setTag(1);
            adapter_battery.notifyDataSetChanged();
            tv_battery.setText(list_battery.get(i).getDesc());
            batteryPercent = list_battery.get(i).getValue();
            getLockData(false);
        }
    };

    /**
     * Same steps for door type, writing to type and using flag_lock and tv_lock for this panel.
     */
    private ItemSelectCallback typeCallback = new ItemSelectCallback() {
        @Override
        public void callback(int i) {
            layout_select_type.setVisibility(View.GONE);
            iv_lock.setImageResource(R.drawable.ic_tringle_down_gray);
            flag_lock = false;
            int size = list_type.size();
            for (int j = 0; j < size; j++) {
                list_type.get(j).setTag(0);
            }
            list_type.get(i).setTag(1);
            adapter_type.notifyDataSetChanged();
            tv_lock.setText(list_type.get(i).getDesc());
            type = list_type.get(i).getValue();
            getLockData(false);
        }
    };

    /**
     * Tapping a lock row opens its detail screen, passing the row's lockId as the "lockId" extra.
     */
    private ItemClickCallback<LockIndexBean> itemClickCallback = new ItemClickCallback<LockIndexBean>() {
        @Override
        public void callback(LockIndexBean model) {
            Intent intent = new Intent(mContext, LockDetailActivity.class);
            intent.putExtra("lockId", model.getLockId());
            AnimUtils.toLeftAnim(mContext, intent, false);
        }
    };

    /**
     * Unmarks every option in all three panels and puts back the default tab labels. The filter
     * fields themselves are reset by the callers.
     */
    private void clearSelectData() {
        int size = list_status.size();
        int i = 0;
        for (; i < size; i++) {
            list_status.get(i).setTag(0);
        }
        adapter_status.notifyDataSetChanged();

        size = list_battery.size();
        for (i = 0; i < size; i++) {
            list_battery.get(i).setTag(0);
        }
        adapter_battery.notifyDataSetChanged();

        size = list_type.size();
        for (i = 0; i < size; i++) {
            list_type.get(i).setTag(0);
        }
        adapter_type.notifyDataSetChanged();
        tv_status.setText("状态");
        tv_battery.setText("剩余电量");
        tv_lock.setText("门锁类型");
    }

    /**
     * Request code for the search screen, matched in onActivityResult.
     */
    private final int SEARCH_CODE = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SEARCH_CODE == requestCode) {
            // Result code 2 carries the search text. It becomes community, the other filters are
            // reset the same way as the clear button, and page 1 is fetched.
            if (2 == resultCode) {
                String str = data.getStringExtra("search");
                tv_search.setText(str);
                community = str;
                keyStatus = "";
                batteryPercent = "";
                type = "";
                clearSelectData();
                setGrayTopSelect();
                getLockData(false);
            }
        } else {
            // Other request codes are left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onEventCustom(UpdateTypeModel typeModel) {
        // Only an UN_KNOW event whose data reads "lock_change" reloads page 1; every other event
        // is ignored.
        String code = typeModel.data.toString();
        switch (typeModel.updateType) {
            case UN_KNOW:
                if ("lock_change".equals(code)) {
                    getLockData(false);
                }
                break;
            default:
                break;
        }
    }
}
