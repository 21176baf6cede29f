/*
 * Runs the home tab: a three-column grid of menu items and a drop-down panel for choosing the
 * current shop. On data setup it shows the saved user and shop names, attaches the grid adapter
 * and sends one GET request that fills both the menu list and the shop list. The saved shop name
 * and id in UserManager are the shared state. showStoreUI picks the first shop when none is saved,
 * and each tag click saves the chosen shop through setShopID. The selected flag of the shop name
 * label also marks whether the shop panel is open.
 */
package com.alrozo.housekeeper.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.tallatia.soltag.LayouMode;
import co.tallatia.soltag.TagContainerLayout;
import co.tallatia.soltag.TagView;

import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseFragment;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.ItemClickCallback;
import com.alrozo.housekeeper.main.adapter.HomeMenuAdapter;
import com.alrozo.housekeeper.main.bean.HomeData;
import com.alrozo.housekeeper.main.bean.HomeMenuBean;
import com.alrozo.housekeeper.main.bean.HomeStoreBean;
import com.alrozo.housekeeper.main.mine.MineSourceActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFrag extends BaseFragment {
    private RecyclerView rv_menu;
    private TextView tv_name, tv_username;
    private TagContainerLayout container_store;
    private View view_store;
    private LinearLayout layout_store, layout_wait, layout_title;
    private HomeMenuAdapter adapter_menu;
    private ImageView iv_title;
    /**
     * Passed by reference to the grid adapter, so getStoreData refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<HomeMenuBean> list = new ArrayList<>();
    /**
     * Shops from the last good response; showStoreUI builds the tags from it and setShopID looks
     * names up in it.
     */
    private ArrayList<HomeStoreBean> list_store = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_home);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        rv_menu = $(R.id.rv_home_menu);
        tv_name = $(R.id.tv_home_name);
        tv_username = $(R.id.tv_username);
        container_store = $(R.id.container_home_store);
        view_store = $(R.id.view_home_store);
        layout_store = $(R.id.layout_home_store);
        layout_wait = $(R.id.layout_home_wait);
        layout_title = $(R.id.layout_home_title);
        iv_title = $(R.id.iv_home_title);
        registerOnClickListener(this, layout_title, view_store);
    }

    @Override
    public void initDataAfterOnCreate() {
        tv_username.setText(UserManager.getName());
        // An unselected label means the shop panel is closed, which is the state onClick reads
        // when toggling.
        tv_name.setSelected(false);
        if (!TextUtils.isEmpty(UserManager.getShopName())) {
            tv_name.setText(UserManager.getShopName());
        }
        adapter_menu = new HomeMenuAdapter(mContext, list, itemClickCallback, true);
        rv_menu.setAdapter(adapter_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        rv_menu.setLayoutManager(layoutManager);
        getStoreData();
    }

    @Override
    public void onClick(View v) {
        // Drops repeated taps on the same view that Utils.isFastClick reports as too quick.
        if (Utils.isFastClick(v)) return;
        switch (v.getId()) {
            case R.id.layout_home_title:
                // The label's selected flag is the open or closed state: open shows the up arrow
                // and the panel, closed shows the down arrow and hides it.
                if (tv_name.isSelected()) {
                    tv_name.setSelected(false);
                    iv_title.setImageResource(R.drawable.ic_tringle_down_white);
                    layout_store.setVisibility(View.GONE);
                } else {
                    tv_name.setSelected(true);
                    iv_title.setImageResource(R.drawable.ic_tringle_up_white);
                    layout_store.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.view_home_store:
                // Tapping view_home_store always closes the panel, whatever its state.
                tv_name.setSelected(false);
                iv_title.setImageResource(R.drawable.ic_tringle_down_white);
                layout_store.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Chooses what a menu tap does from its action type: 2 opens jumpUrl in a web view, 3 shows
     * jumpUrl as a toast, and 1 opens MineSourceActivity only for the two titles matched below.
     * Any other type or title does nothing.
     */
    private ItemClickCallback<HomeMenuBean> itemClickCallback = new ItemClickCallback<HomeMenuBean>() {
        @Override
        public void callback(HomeMenuBean model) {
            String name = model.getTitle();
            int actionType = model.getActionType();
            if (actionType == 2) {
                if (!TextUtils.isEmpty(model.getJumpUrl())) {
                    AnimUtils.showWebView(mContext, model.getJumpUrl());
                }
            } else if (actionType == 3) {
                if (!TextUtils.isEmpty(model.getJumpUrl())) {
                    WeToast.showToast(model.getJumpUrl());
                }
            } else if (actionType == 1) {
                if (!TextUtils.isEmpty(name)) {
                    // Only the titles "可租房源" and "欠租房源" lead anywhere; they open the same screen
                    // with extra "type" set to 1 or 4.
                    if ("可租房源".equals(name)) {
                        Intent intent = new Intent(mContext, MineSourceActivity.class);
                        intent.putExtra("type", 1);
                        AnimUtils.toLeftAnim(mContext, intent);
                    } else if ("欠租房源".equals(name)) {
                        Intent intent = new Intent(mContext, MineSourceActivity.class);
                        intent.putExtra("type", 4);
                        AnimUtils.toLeftAnim(mContext, intent);
                    }
                }
            }
        }
    };

    /**
     * 获取门店和菜单数据
     */
    private void getStoreData() {
        // params is shared request state, so it is cleared before this request to avoid sending
        // values left from an earlier call.
        params.clear();
        String url = "appIndex/getShopAndIconList";
        requestData(url, "", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                AlrozoLog.error(jData.toString());
                // optInt returns 0 when "errorCode" is missing, so a reply without that key is
                // treated as success.
                int errorCode = jData.optInt("errorCode");
                if (errorCode == 0) {
                    JSONObject j = jData.optJSONObject("data");
                    if (j != null) {
                        Gson gson = new Gson();
                        HomeData data = gson.fromJson(j.toString(), HomeData.class);
                        if (data != null) {
                            // A null or empty icon list keeps the menu items already shown rather
                            // than clearing the grid.
                            if (data.getManagerIconList() != null && data.getManagerIconList().size() > 0) {
                                list.clear();
                                list.addAll(data.getManagerIconList());
                                adapter_menu.notifyDataSetChanged();
                                // With 7 or more items layout_wait is hidden; with 6 or fewer it
                                // is shown.
                                if (list.size() > 6) {
                                    layout_wait.setVisibility(View.GONE);
                                } else {
                                    layout_wait.setVisibility(View.VISIBLE);
                                }
                            }
                            // As with the menu, a missing or empty shop list leaves the current
                            // shops and tags unchanged.
                            if (data.getShopList() != null && data.getShopList().size() > 0) {
                                list_store.clear();
                                list_store.addAll(data.getShopList());
                                showStoreUI();
                            }
                        }
                    }
                } else {
                    // Only the server's "errorMsg" is shown; the callback's own msg, code and
                    // success arguments are not used.
                    String msgs = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(msgs)) {
                        WeToast.showToast(msgs);
                    }
                }
            }
        }, RequestMethod.GET);
    }

    /**
     * 设置门店
     */
    private void showStoreUI() {
        if (list_store.size() == 0) return;
        // When no shop is saved, the first shop becomes the current one. Its name is shown and its
        // name and id are saved, so later calls find a saved name and keep it.
        if (TextUtils.isEmpty(UserManager.getShopName())) {
            tv_name.setText(list_store.get(0).getName());
            UserManager.saveShopName(list_store.get(0).getName());
            UserManager.saveShopID(list_store.get(0).getId());
        }
        int size = list_store.size();
        List<String> list_str = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list_str.add(list_store.get(i).getName());
        }
        // Marks the saved shop name as the selected tag before setTags draws the names in
        // single-choice mode.
        container_store.setSelectItem(UserManager.getShopName());
        container_store.setMode(LayouMode.SINGLE_CHOICE);
        container_store.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                tv_name.setText(text);
                tv_name.setSelected(false);
                iv_title.setImageResource(R.drawable.ic_tringle_down_white);
                layout_store.setVisibility(View.GONE);
                setShopID(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
                tv_name.setText(text);
                tv_name.setSelected(false);
                iv_title.setImageResource(R.drawable.ic_tringle_down_white);
                layout_store.setVisibility(View.GONE);
                setShopID(text);
            }
        });
        container_store.setTags(list_str);
    }

    /**
     * Saves the name and id of the shop whose name equals text. An empty list or an empty text
     * saves nothing, and so does a name with no match, even though the label already shows it.
     */
    private void setShopID(String text) {
        if (list_store.size() == 0) return;
        if (TextUtils.isEmpty(text)) return;
        int size = list_store.size();
        // The loop does not stop at a match, so when two shops share a name the id of the later
        // one is what stays saved.
        for (int i = 0; i < size; i++) {
            if (text.equals(list_store.get(i).getName())) {
                UserManager.saveShopName(text);
                UserManager.saveShopID(list_store.get(i).getId());
            }
        }
    }
}
