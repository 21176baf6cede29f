/*
 * Base for screens that inflate a layout set through setContentLayout, look up views with the $
 * helpers and load data over the network. onCreateView fills the context, the static global and
 * asyncRequest, the screen and density values, and registers the fragment on the default EventBus.
 * It then runs initViewAfterOnCreate followed by initDataAfterOnCreate. requestData and
 * requestJsonData send the shared params map under the class simple name as sign and attach the
 * loading dialog. onDestroy cancels requests under that sign and unregisters. EventBus events
 * reach netWorkAvailable and onEventCustom, which subclasses override.
 */
package com.alrozo.housekeeper.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.enums.ErrorViewType;
import com.alrozo.housekeeper.enums.MoreViewType;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.AsyncRequest;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.WhiteListCache;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.other.GlideCircleTransform;
import com.alrozo.housekeeper.util.other.GlideRoundTransform;
import com.alrozo.housekeeper.view.MySwipeRefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description BaseFragment 只允许实现一次初始化数据的操作，<br/>
 * 若需要每次切换Fragment时都需要刷新的数据请使用 {@link #refreshData(boolean fromTabClick)}
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every BaseFragment shares one instance; each onCreateView reassigns it from
     * Global.getInstance.
     */
    protected static Global global; // 全局配置
    /**
     * Also static and reset in each onCreateView; onDestroy uses it to cancel requests, so it has
     * been set once any view was created.
     */
    protected static AsyncRequest asyncRequest;
    /**
     * Class simple name, used as the sign that every request is sent and cancelled under; all
     * instances of the same class share it.
     */
    protected String simpleName;

    /**
     * Read from preferences in onCreateView, falling back to 1080 by 1920 pixels.
     */
    protected int screen_width;
    protected int screen_height;
    private float density;

    /**
     * Inflated once and kept, so later onCreateView calls return the same view after detaching it
     * from its old parent.
     */
    protected View contentView; // Fragment的视图内容

    protected boolean hasMore;                        // 适用于分页标记

    /**
     * Paging starts at page 1, with records_of_page giving 20 rows per page.
     */
    protected int current_page = 1;                   // 当前页码
    protected int records_of_page = 20;               // 每页的记录数

    protected RequestManager imageLoadManager;        // 加载图片的管理类
    /**
     * Method for the next requestData call; each send or offline drop sets it back to GET.
     */
    private RequestMethod requestMethod = RequestMethod.GET;

    protected Intent intent;
    protected Activity mContext;                    // 渲染控件的context

    protected EventBus eventBus;                        // EventBus事件

    /**
     * Parameters sent with every request; this class never clears it, so keys stay until a
     * subclass removes them.
     */
    protected HashMap<String, Object> params = new HashMap<>();
    /**
     * When a subclass sets these, requestData hands them to the callback and updates them while
     * the network is down.
     */
    protected MultiRecyclerAdapter multiAdapter;
    protected MySwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    /**
     * Must be set through setContentLayout before onCreateView inflates it.
     */
    private int layoutResId;
    private LoadingDialog requestDialog;

    public abstract void initViewAfterOnCreate();

    public abstract void initDataAfterOnCreate();

    public void refreshData(boolean fromTabClick) {
    }

    /**
     * 点击事件的回调
     */
    @Override
    public void onClick(View v) {
    }


    /**
     * Fields the hooks need are set first, and the view is inflated only when none is kept. It is
     * also removed from any previous parent, because a view can have only one parent before it is
     * returned. Both hooks run on every call, after contentView exists, so $ lookups work inside
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();                                   // 获取当前页面的Content
        global = Global.getInstance(mContext);                      // 初始化全局配置
        imageLoadManager = Glide.with(mContext);                    // 初始化图片加载管理
        requestDialog = new LoadingDialog(mContext);                // 请求网络时的Dialog
        screen_width = PreferManager.getInt("screen_width", 1080);
        screen_height = PreferManager.getInt("screen_height", 1920);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        eventBus = EventBus.getDefault();
        if (contentView == null)
            contentView = inflater.inflate(layoutResId, container, false);

        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
            parent.removeView(contentView);

        // The check avoids registering twice when the view is recreated for the same fragment,
        // since EventBus rejects a duplicate register.
        if (!eventBus.isRegistered(this))
            eventBus.register(this);                                   // 注册事件,供所有Fragment监听

        simpleName = getClass().getSimpleName();
        asyncRequest = global.asyncRequest();                       // 初始化网络请求框架
        initViewAfterOnCreate();                                    // 初始化View
        initDataAfterOnCreate();                                    // 初始化Data
        return contentView;
    }

    /**
     * Fragment生命周期的销毁
     */
    @Override
    public void onDestroy() {
        // eventBus is set in onCreateView; without a view nothing was sent or registered.
        if (eventBus != null) {
            // Requests were sent with simpleName as their sign, so this cancels those tagged with
            // it.
            asyncRequest.getRequestQueue().cancelBySign(simpleName);
            eventBus.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 网络连接可用时的回调
     */
    public void netWorkAvailable() {
    }

    /**
     * 重新显示时引用
     */
    public void recover() {
    }

    /**
     * 接收自定义的一般事件
     *
     * @param event typeModel
     */
    protected void onEventCustom(UpdateTypeModel event) {
    }

    /**
     * 接收标准的事件
     *
     * @param event 标准的更新类型
     */
    @Subscribe
    public void onEvent(UpdateType event) {
        // Only the network-enabled type is handled; other UpdateType values are ignored.
        if (event == UpdateType.NETWORK_TO_ENABLE) {
            netWorkAvailable();
        }
    }

    /**
     * 接收自定义的的事件
     *
     * @param event typeModel
     */
    @Subscribe
    public void onEvent(UpdateTypeModel event) {
        // Subclasses override onEventCustom to receive these; the base does nothing.
        onEventCustom(event);
    }

    /**
     * 获取控件
     */
    @SuppressWarnings("unchecked")
    protected <T> T $(int viewID) {
        // Valid only once contentView exists; because the cast is unchecked, a wrong target type
        // fails with ClassCastException where the result is assigned.
        return (T) contentView.findViewById(viewID);
    }

    protected View $V(int viewID) {
        // Type inference fixes T to View here.
        return $(viewID);
    }

    /**
     * 根据给定的View获取它的子View
     *
     * @param fatherView 父view
     * @param viewID     子View的Id
     */
    @SuppressWarnings("unchecked")
    protected <T> T $(View fatherView, int viewID) {
        return (T) fatherView.findViewById(viewID);
    }

    /**
     * 设置Content要显示的视图
     *
     * @param layoutResId layout视图的xml的Id
     */
    public void setContentLayout(int layoutResId) {
        // Takes effect only at the first inflate, since contentView is kept afterwards.
        this.layoutResId = layoutResId;
    }

    /**
     * 显示Toast
     */
    protected void showToast(int textId) {
        showToast(getString(textId));
    }

    /**
     * 显示Toast
     */
    protected void showToast(String text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            WeToast.showToast(text);
        }
    }

    /**
     * 统一为View绑定同一点击事件目标
     */
    protected void registerOnClickListener(BaseFragment clickTarget, View... views) {
        for (View v : views) {
            // Every view gets the same listener, so clickTarget's onClick must tell them apart by
            // view.
            v.setOnClickListener(clickTarget);
        }
    }

    /**
     * 请求数据
     *
     * @param action_url     请求的接口地址
     * @param loadingText    需要展示的文字(为null则不显示Dialog)
     * @param requestMethod  GET、POST、DELETE等请求的方式
     * @param requestCallBack 回调的泛型
     */
    protected void requestData(String action_url, String loadingText, TRequestRawCallBack requestCallBack, RequestMethod requestMethod) {
        // The method is held in a field and reset to GET after execute or an offline drop, so the
        // override covers only the next request.
        this.requestMethod = requestMethod;
        requestData(action_url, loadingText, requestCallBack);
    }

    /**
     * 请求数据
     *
     * @param action_url     请求的接口地址
     * @param loadingText    需要展示的文字(为null则不显示Dialog)
     * @param requestCallBack 回调的泛型
     */
    protected void requestData(String action_url, String loadingText, TRequestRawCallBack requestCallBack) {
        // The callback is given this fragment's refresh layout and adapter, either of which may be
        // null; the offline branch checks both.
        requestCallBack.ptrLayout = this.refreshLayout;
        requestCallBack.ptrAdapter = this.multiAdapter;

        // When offline, show a toast and switch an empty adapter to its network-error page. Then
        // stop the refresh spinner and, unless a pull-to-refresh is in progress, turn the
        // load-more row into a reload prompt.
        if (!Utils.netWorkAvailable(mContext)) {
            showToast(R.string.net_work_disable);
            if (requestCallBack.ptrAdapter != null && requestCallBack.ptrAdapter.isEmpty())
                requestCallBack.ptrAdapter.setEmptyView(ErrorViewType.NET_EXCEPTION);
            if (requestCallBack.ptrLayout != null) {
                requestCallBack.ptrLayout.showRefresh(false);
                if (requestCallBack.ptrAdapter != null && !requestCallBack.isRefreshing)
                    multiAdapter.setMoreView(MoreViewType.RELOAD);
            }
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            // Whitelisted URLs are still sent while offline; any other URL resets the method and
            // returns here, before a dialog is shown.
            if (!WhiteListCache.getUrls().contains(action_url)) {
                this.requestMethod = RequestMethod.GET;
                return;
            }
        }
        // A null loadingText means no dialog; otherwise the shared dialog is shown and handed to
        // the callback.
        if (loadingText != null) {
            requestCallBack.callbackDialog = requestDialog;
            requestCallBack.callbackDialog.showDialog(loadingText);
        }
        // Sends the shared params with the method chosen for this call, which is then reset.
        asyncRequest.execute(simpleName, action_url, params, requestCallBack, requestMethod);
        this.requestMethod = RequestMethod.GET;
    }

    /**
     * Follows the same flow as requestData, but params goes out as a JSON body through
     * executeJson. The callback's refresh layout and adapter are used as already set, not taken
     * from this fragment.
     */
    protected void requestJsonData(String action_url, String loadingText, TRequestRawCallBack requestCallBack) {
        if (!Utils.netWorkAvailable(mContext)) {
            showToast(R.string.net_work_disable);
            if (requestCallBack.ptrAdapter != null && requestCallBack.ptrAdapter.isEmpty()) {
                requestCallBack.ptrAdapter.setEmptyView(ErrorViewType.NET_EXCEPTION);
            }
            if (requestCallBack.ptrLayout != null) {
                if (recyclerView != null)
                    recyclerView.setHasFixedSize(true);
                requestCallBack.ptrLayout.showRefresh(false);
                if (requestCallBack.ptrAdapter != null && !requestCallBack.isRefreshing)
                    requestCallBack.ptrAdapter.setMoreView(MoreViewType.RELOAD);
            }
            if (!WhiteListCache.getUrls().contains(action_url)) {
                this.requestMethod = RequestMethod.GET;
                return;
            }
        }
        if (loadingText != null) {
            requestCallBack.callbackDialog = requestDialog;
            requestCallBack.callbackDialog.showDialog(loadingText);
        }
        // A new Gson is built on each call and serializes the map's current entries.
        String json = new Gson().toJson(params);     // 构造JsonString
        asyncRequest.executeJson(simpleName, action_url, json, requestCallBack);

        // Reset so a method set for an earlier call does not carry over.
        this.requestMethod = RequestMethod.GET;
    }

    /**
     * 加载网络图片（默认）
     *
     * @param imageView ImageView
     * @param url       URL
     */
    protected void loadImage(ImageView imageView, String url) {
        // img_error shows while loading; no error drawable is set.
        imageLoadManager.load(url).dontAnimate().placeholder(R.drawable.img_error).into(imageView);
    }

    /**
     * 加载资源图片
     *
     * @param imageView ImageView
     * @param resId     资源Id
     */
    protected void loadResourceId(ImageView imageView, int resId) {
        imageLoadManager.load(resId).dontAnimate().into(imageView);
    }

    /**
     * 加载网络图片（带默认图）
     *
     * @param imageView   ImageView
     * @param url         URL
     * @param defaultResId 默认Id
     */
    protected void loadImage(ImageView imageView, String url, int defaultResId) {
        // The same drawable serves while loading and on failure.
        imageLoadManager.load(url).dontAnimate().placeholder(defaultResId).error(defaultResId).into(imageView);
    }

    protected void loadCircleImage(ImageView imageView, String url, int resId) {
        // resId is only the placeholder; the circle transform crops the loaded image.
        imageLoadManager.load(url).dontAnimate().
                transform(new GlideCircleTransform(mContext)).placeholder(resId)
                .into(imageView);
    }

    protected void loadRoundImage(ImageView imageView, String url, int radius) {
        // radius goes to GlideRoundTransform; img_error is the placeholder.
        imageLoadManager.load(url).dontAnimate().
                transform(new GlideRoundTransform(mContext, radius)).placeholder(R.drawable.img_error)
                .into(imageView);
    }

    protected int dp(int dpValue) {
        // Truncates: at density 2.75, dp(10) gives 27.5, returned as 27.
        return (int) (density * dpValue);
    }
}
