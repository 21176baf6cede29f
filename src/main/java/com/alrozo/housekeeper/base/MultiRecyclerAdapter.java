/*
 * Adapter that lays out an optional header, then the data rows plus a load-more row, or a single
 * status row when the list is empty, then an optional footer. The position helpers,
 * getItemViewType and getItemCount must agree on this layout, and data rows reach fillData with
 * the header offset removed. The status row hosts one ErrorView switched by setEmptyView. The
 * load-more row calls the OnLoadMoreListener when bound, at most once until a data row is bound
 * again. With grid and staggered layout managers, every non-data row spans the full width.
 */
package com.alrozo.housekeeper.base;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrozo.housekeeper.enums.ErrorViewType;
import com.alrozo.housekeeper.enums.MoreViewType;
import com.alrozo.housekeeper.interfaces.OnLoadMoreListener;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.view.ErrorView;
import com.alrozo.housekeeper.view.MoreView;
import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;

/**
 * RV的基础适配器(包含空白页)
 *
 * 注意:此Empty不同于其他ListView的EmptyView,
 * <br/> 它包含加载页/错误页,需要展示Header等相关操作需要注意:
 * <br/> 1.先通过{@link #setHeaderView(View)}来为其指定要添加的View
 * <br/> 2.初始化或下拉刷新时它将展示一个LoadingView,当数据加载完毕后它将执行刷新处理
 * <br/> 3.若数据为空则它将展示为一个EmptyView,反之则将展示列表数据
 */
public abstract class MultiRecyclerAdapter<T> extends RecyclerView.Adapter<TViewHolder> {
    protected Global global;
    protected LayoutInflater inflater;
    private int layoutResId;
    protected Context mContext;
    protected Intent intent;

    /**
     * Replaced by the caller's list in the constructor and refreshData, so the adapter shares that
     * ArrayList; setEmptyView clears it in place.
     */
    protected ArrayList<T> list = new ArrayList<>();   // 列表数据

    /**
     * Single view reused for every status row: loading, failure, no data or network error.
     */
    private ErrorView errorView;                     // 空类型的渲染View

    /**
     * Guards onLoadMore: false after it fires, true again once any data row is bound.
     */
    private boolean canLoadData = true;              // 是否加载更多的数据

    /**
     * When true and data exists, one load-more row follows the last data row.
     */
    private boolean needLoadMore;                    // 是否需要加载更多
    private MoreView moreView;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Each wraps the caller's view in a FrameLayout; null means no such row.
     */
    private FrameLayout headerView, footerView;      // 顶部与底部的View
    /**
     * Set once the ErrorView height has been fitted around header and footer, so the fitting
     * happens once.
     */
    private boolean hasResetEmtpyView;               // 是否已经重设大小
    /**
     * When false, an empty list shows no status row at all.
     */
    private boolean showEmptyAfterLoaded = true;          // 数据加载结束之后是否显示EmptyView   默认显示

    protected int screen_width;
    protected int screen_height;
    private float density;
    /**
     * From preferences with a default of 25 px; subtracted when sizing the ErrorView.
     */
    protected int status_bar_height;                 // 状态栏的高度(可获取)

    /**
     * Kept near Integer.MAX_VALUE so they cannot collide with data rows, which all get the default
     * type 0.
     */
    private static final int ITEM_TYPE_HEADER = Integer.MAX_VALUE - 3;
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;
    private static final int ITEM_TYPE_FOOTER = Integer.MAX_VALUE - 4;

    /**
     * 唯一的构造函数
     *
     * @param context  上下文
     * @param layoutResId ListView的Item布局文件ID
     * @param listData   List数据
     */
    public MultiRecyclerAdapter(Context context, int layoutResId, ArrayList<T> listData) {
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
        this.global = Global.getInstance(context);

        // A null listData keeps the new empty list; otherwise the caller's list is used directly.
        if (listData != null)
            list = listData;

        // 初始化屏幕长/宽的像素点
        screen_width = PreferManager.getInt("screen_width", 1080);
        screen_height = PreferManager.getInt("screen_height", 1920);
        status_bar_height = PreferManager.getInt("status_bar_height", 25);

        // Created once and shared by every holder of their type; the ErrorView fills its parent
        // until resetEmptyView sizes it.
        errorView = new ErrorView(mContext);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        moreView = new MoreView(mContext);
        moreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // 初始化加载状态的EmptyView
        setEmptyView(ErrorViewType.LOADING);
    }

    /**
     * 刷新List中的数据
     *
     * @param data list数据
     */
    public void refreshData(ArrayList<T> data, boolean needLoadMore, boolean showEmptyAfterLoaded) {
        refreshListData(data, needLoadMore, showEmptyAfterLoaded);
    }

    public void refreshData(ArrayList<T> data, boolean needLoadMore) {
        // Empty data then shows no status row; for example, with a header and no footer
        // getItemCount is 1.
        refreshListData(data, needLoadMore, false);
    }

    /**
     * 刷新List中的数据
     *
     * @param data                  list数据
     * @param needLoadMore          是否需要加载更多
     * @param showEmptyAfterLoaded  数据加载完毕后显示空数据界面
     */
    private void refreshListData(ArrayList<T> data, boolean needLoadMore, boolean showEmptyAfterLoaded) {
        // A null list only shows a toast and leaves all state unchanged.
        if (data == null) {
            toShow("无效的List,List不能为null");
            return;
        }
        this.showEmptyAfterLoaded = showEmptyAfterLoaded;
        this.list = data;
        this.needLoadMore = needLoadMore;

        // An empty result switches the status row to no-data, which appears only if
        // showEmptyAfterLoaded is true.
        if (list.size() == 0)
            setEmptyView(ErrorViewType.NO_DATA);       // 发生空数据的请求
        notifyDataSetChanged();
    }

    /**
     * 给定子条目Item的View缺省位置,自动渲染为相应的视图
     *
     * @param vh    子view的ViewHolder
     * @param dataPos 返回当前View在数据中的位置(position-HeaderCount)
     */
    public abstract void fillData(TViewHolder vh, int dataPos);

    /**
     * 根据条目的不同来划分不同的ItemType
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) return ITEM_TYPE_HEADER;     // 头部
        else if (isEmptyViewPos(position)) return ITEM_TYPE_EMPTY;  // 错误原因
        else if (isFooterViewPos(position)) return ITEM_TYPE_FOOTER;        // 脚部
        else if (isShowLoadMore(position)) return ITEM_TYPE_LOAD_MORE;      // 加载中
        // The default Adapter type is 0, so all data rows share one type whatever the offset.
        return super.getItemViewType(position - headerCount());
    }

    /**
     * resetEmptyView runs on the first holder created while showEmptyAfterLoaded is true, so a
     * header or footer added after that does not resize the ErrorView.
     */
    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 如果还未设置过ErrorView的大小,并且若显示空白界面的话则修改它的大小
        if (!hasResetEmtpyView && showEmptyAfterLoaded) {
            hasResetEmtpyView = true;
            resetEmptyView();
        }
        // 根据ITEM的不同类型加载相应的视图
        return viewType == ITEM_TYPE_HEADER ? new TViewHolder(headerView) :
                viewType == ITEM_TYPE_EMPTY ? new TViewHolder(errorView) :
                        viewType == ITEM_TYPE_LOAD_MORE ? new TViewHolder(moreView) :
                                viewType == ITEM_TYPE_FOOTER ? new TViewHolder(footerView) :
                                        new TViewHolder(inflater.inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        if (isHeaderViewPos(position) || isEmptyViewPos(position) || isFooterViewPos(position))
            return;      // 若是Header或Footer或EmptyView则不进行数据刷新
        // 如果启动了加载更多,并且当前位置处于加载更多的位置,并且实现了加载更多的监听,就加载下一页
        if (isShowLoadMore(position)) {
            // Fires at most once: canLoadData stays false until a data row binds, so rebinding the
            // load-more row while a page loads does not request it again.
            if (mOnLoadMoreListener != null && canLoadData) {
                canLoadData = false;
                // auto call onLoadMore method from activity/fragment
                mOnLoadMoreListener.onLoadMore();
            }
        } else {
            // With a header, position 3 is data index 2.
            fillData(holder, position - headerCount());
            canLoadData =true;
        }
    }

    /**
     * 修复因头部与尾部撑满屏幕导致emptyView显示不全的bug
     */
    private void resetEmptyView() {
        // Only needed with a header or footer; otherwise the ErrorView keeps its full-size layout
        // parameters.
        if (headerView != null || footerView != null) {
            // measure(int widthSpec, int heightSpec) 当前view的大小 0就是自适应
            if (headerView != null) {
                headerView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            if (footerView != null) {
                footerView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            int headerHeight = headerView != null ? headerView.getMeasuredHeight() : 0;
            int footerHeight = footerView != null ? footerView.getMeasuredHeight() : 0;
            // For example, with screen_height 1920, density 3, a 25 px status bar, a 400 px header
            // and no footer, 400 < 1344. So height = 1920 - 400 - 0 - 150 - 25 = 1345 px; taller
            // header and footer get a fixed 500 px.
            if (headerHeight + footerHeight < screen_height * 0.7) { // 在屏幕高度70%以内则适当拉伸,反之则只显示控件极小大小
                int height = (int) (this.screen_height - headerHeight - footerHeight - dp(50) - status_bar_height);
                errorView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            } else {
                errorView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
            }
        }
    }

    /**
     * 是否为空集合
     */
    public boolean isEmpty() {
        // BaseFragment uses this to decide whether to show the network-error page.
        return list.size() == 0;
    }

    private boolean isHeaderViewPos(int position) {
        // Only position 0, and only when a header exists.
        return position < headerCount();
    }

    private boolean isEmptyViewPos(int position) {
        // The status row sits right after the header, and only for an empty list with
        // showEmptyAfterLoaded set.
        return list.size() == 0 && position == headerCount() && showEmptyAfterLoaded;
    }

    // 有数据时不显示EmptyView,加载更多紧跟在数据之后
    private boolean isShowLoadMore(int position) {
        // With 5 items and a header, this is position 6.
        return needLoadMore && (list.size() > 0) && (position == (list.size() + headerCount()));
    }

    private boolean isFooterViewPos(int position) {
        // Counts every row before it: with 5 items, a header and load-more, 5 + 0 + 1 + 1 = 7, the
        // last index of 8 rows.
        return position == list.size() + (list.size() == 0 && showEmptyAfterLoaded ? 1 : 0) + (needLoadMore && list.size() > 0 ? 1 : 0) + headerCount();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    private int footerCount() {
        return footerView == null ? 0 : 1;
    }

    /**
     * 根据数据列表的item个数与是否需要加载更多来判断获取当前item数量(默认real数量+header+显示空数据+加载更多+footer)
     */
    @Override
    public int getItemCount() {
        // The empty row is counted only when there is no data; the load-more slot only when there
        // is, as isShowLoadMore shows it right after the data.
        if (list.size() > 0)
            return list.size() + headerCount() + footerCount() + (needLoadMore ? 1 : 0);
        else
            return list.size() + headerCount() + (showEmptyAfterLoaded ? 1 : 0) + footerCount();
    }

    /**
     * 加载更多的监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // A null listener is ignored, so an existing one cannot be cleared here.
        if (loadMoreListener != null)
            mOnLoadMoreListener = loadMoreListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // The previous lookup is kept so data rows still use it; it receives the adapter
            // position, header included.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header, footer, status and load-more rows take the whole span count.
                    return isEmptyViewPos(position) || isShowLoadMore(position) || isHeaderViewPos(position) || isFooterViewPos(position)
                            ? gridManager.getSpanCount()
                            : (spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(TViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full span is set on the attached view's layout
        // params instead.
        if (isEmptyViewPos(holder.getLayoutPosition()) || isShowLoadMore(holder.getLayoutPosition())
                || (getItemViewType(holder.getLayoutPosition()) == ITEM_TYPE_HEADER)
                || (getItemViewType(holder.getLayoutPosition()) == ITEM_TYPE_FOOTER)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p
                        = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * 渲染空类型的视图
     *
     * @param type     ErrorViewType.LOADING(正在加载界面)<br/>
     *                 ErrorViewType.LOAD_FAIL(加载失败界面)<br/>
     *                 ErrorViewType.NO_DATA(加载成功但无数据)<br/>
     *                 ErrorViewType.NET_EXCEPTION(网络异常)
     */
    public void setEmptyView(ErrorViewType type) {
        // Any type other than LOADING empties the caller's list shared with this adapter; LOADING
        // keeps the current rows.
        if (type != ErrorViewType.LOADING)    // 除了Loading其余均清除数据列表
            list.clear();
        switch (type) {
            case NET_EXCEPTION:
                errorView.toNetworkException();
                break;
            case LOADING:
                errorView.toLoading();
                break;
            case LOAD_FAIL:
                errorView.toLoadFail();
                break;
            case NO_DATA:
                errorView.toNoData();
                break;
        }
        notifyDataSetChanged();
    }

    public void setEmptyView(int emptyViewId) {
        // With a null parent the inflated root's layout attributes are not applied.
        View emptyView = LayoutInflater.from(mContext).inflate(emptyViewId, null);
        errorView.setNoDataView(emptyView);
    }

    public void setEmptyView(View emptyView) {
        errorView.setNoDataView(emptyView);
    }

    public void setFailView(int failViewId) {
        View failView = LayoutInflater.from(mContext).inflate(failViewId, null);
        errorView.setLoadFailView(failView);
    }

    /**
     * RELOAD hands over the current listener, which is null when none was set.
     */
    public void setMoreView(MoreViewType type) {
        switch (type) {
            case LOADING:
                moreView.toLoading();
                break;
            case RELOAD:
                moreView.toReload(mOnLoadMoreListener);
                break;
        }
    }

    /**
     * 给List添加头部View
     */
    public void setHeaderView(View headerView) {
        // Only the first call has effect; later views are ignored while a header exists.
        if (this.headerView == null) {
            this.headerView = new FrameLayout(mContext);
            this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.headerView.addView(headerView);
            notifyDataSetChanged();
        }
    }

    /**
     * 给List添加尾部View
     */
    public void setFooterView(View footerView) {
        // As with the header, only the first footer is kept.
        if (this.footerView == null) {
            this.footerView = new FrameLayout(mContext);
            this.footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.footerView.addView(footerView);
            notifyDataSetChanged();
        }
    }

    /**
     * 加载网络图片（默认）
     *
     * @param imageView ImageView
     * @param url       URL
     */
    protected void loadImage(ImageView imageView, String url) {
        // The application context keeps the load from being tied to an activity's lifecycle.
        Glide.with(mContext.getApplicationContext())
                .load(url).dontAnimate().into(imageView);
    }

    /**
     * 加载网络图片
     *
     * @param imageView        ImageView
     * @param url              URL
     * @param defaultImgResId 默认Id
     */
    protected void loadImageDefault(ImageView imageView, String url, int defaultImgResId) {
        Glide.with(mContext.getApplicationContext())
                .load(url).dontAnimate().placeholder(defaultImgResId).into(imageView);
    }

    /**
     * Unlike BaseFragment.dp this keeps the fraction: 50 dp at density 2.75 is 137.5.
     */
    protected float dp(int dpValue) {
        return (density * dpValue);
    }

    protected void toShow(String content) {
        WeToast.showToast(content);
    }

    protected void toShow(int contentId) {
        toShow(mContext.getString(contentId));
    }
}
