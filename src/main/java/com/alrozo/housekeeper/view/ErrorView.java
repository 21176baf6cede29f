/*
 * A FrameLayout that holds a built-in centred column (spinner plus grey text) and, optionally, two
 * caller views for the no-data and load-failure pages. Each to... call shows one of these and
 * hides the others. state remembers whether the no-data or load-failure page was last shown, so
 * that setting a custom view while that page is up swaps it in at once. Custom views are added as
 * full-size children and kept GONE until they are needed.
 */
package com.alrozo.housekeeper.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表的空白页: loading, network error, load failure or no data. The no-data and load-failure
 * pages can be replaced by the caller's own views.
 */
public class ErrorView extends FrameLayout {
    private LinearLayout layout_default;
    private ProgressBar progressBar;
    private TextView tv_error;
    private View noDataView;
    private View loadFailView;
    /**
     * STATE_OTHER covers loading and network error, which have no custom view.
     */
    private static final int STATE_OTHER = 0, STATE_LOAD_FAIL = 1, STATE_NO_DATA = 2;
    private int state = STATE_OTHER;

    public ErrorView(Context context) {
        super(context);
        // Sizes are in dp and converted to px: at density 2 the spinner is 72px and the text
        // margin is 20px.
        float density = context.getResources().getDisplayMetrics().density;
        layout_default = new LinearLayout(context);
        layout_default.setOrientation(LinearLayout.VERTICAL);
        layout_default.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(context);
        layout_default.addView(progressBar, new LinearLayout.LayoutParams(
                (int) (36 * density), (int) (36 * density)));

        tv_error = new TextView(context);
        tv_error.setTextColor(Color.parseColor("#999999"));
        tv_error.setTextSize(14);
        tv_error.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (10 * density);
        layout_default.addView(tv_error, params);

        addView(layout_default, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A new view starts on the loading page.
        toLoading();
    }

    public void toLoading() {
        state = STATE_OTHER;
        showDefault(true, "数据加载中...");
    }

    public void toNetworkException() {
        state = STATE_OTHER;
        // Network error always uses the default page, even when custom views are set; only the
        // spinner is hidden.
        showDefault(false, "网络异常，请检查网络设置");
    }

    public void toLoadFail() {
        state = STATE_LOAD_FAIL;
        // Without a custom view, the default page with fixed text is shown instead.
        if (loadFailView != null) {
            showCustom(loadFailView);
        } else {
            showDefault(false, "加载失败");
        }
    }

    public void toNoData() {
        state = STATE_NO_DATA;
        if (noDataView != null) {
            showCustom(noDataView);
        } else {
            showDefault(false, "暂无数据");
        }
    }

    /**
     * Replaces the default no-data page with view; shown at once when no data is on view.
     */
    public void setNoDataView(View view) {
        noDataView = replace(noDataView, view);
        // Reapplies the state, so the new view, or the default page if view is null, appears
        // immediately.
        if (state == STATE_NO_DATA) toNoData();
    }

    /**
     * Replaces the default load-failure page with view; shown at once when a failure is on view.
     */
    public void setLoadFailView(View view) {
        loadFailView = replace(loadFailView, view);
        // Same as setNoDataView: a failure already on screen switches to the new view at once.
        if (state == STATE_LOAD_FAIL) toLoadFail();
    }

    private View replace(View old, View view) {
        // The previous custom view leaves this layout, so passing null falls back to the default
        // page.
        if (old != null) removeView(old);
        if (view != null) {
            // A view can have only one parent, and addView throws if it already has one, so it is
            // detached first.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            // It is added hidden; only showCustom makes it visible.
            view.setVisibility(GONE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return view;
    }

    private void showDefault(boolean loading, String text) {
        // Hides both custom views so neither covers the default page.
        hideCustom();
        layout_default.setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        tv_error.setText(text);
    }

    private void showCustom(View view) {
        // Both custom views are hidden before the chosen one is shown, so at most one is visible.
        hideCustom();
        layout_default.setVisibility(GONE);
        view.setVisibility(VISIBLE);
    }

    private void hideCustom() {
        if (noDataView != null) noDataView.setVisibility(GONE);
        if (loadFailView != null) loadFailView.setVisibility(GONE);
    }
}
