/*
 * A footer row with a spinner and text that has two states: loading, where it ignores taps, and
 * failed, where a tap retries. toReload installs the tap handler, and the tap first calls
 * toLoading, which removes that handler, so further taps during the reload do nothing.
 */
package com.alrozo.housekeeper.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrozo.housekeeper.interfaces.OnLoadMoreListener;

/**
 * 列表底部的加载更多: a spinner with "正在加载..." or, after a failure, a tap-to-reload text.
 */
public class MoreView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView tv_more;

    public MoreView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp of padding on each side, converted with the screen density.
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        addView(progressBar, new LayoutParams(size, size));

        tv_more = new TextView(context);
        tv_more.setTextColor(Color.parseColor("#999999"));
        tv_more.setTextSize(14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (8 * density);
        addView(tv_more, params);
        toLoading();
    }

    public void toLoading() {
        progressBar.setVisibility(VISIBLE);
        tv_more.setText("正在加载...");
        // Setting a listener, even null, makes a View clickable, so clickability is switched off
        // afterwards.
        setOnClickListener(null);
        setClickable(false);
    }

    /**
     * A tap goes back to loading and asks listener for the page again.
     */
    public void toReload(final OnLoadMoreListener listener) {
        progressBar.setVisibility(GONE);
        tv_more.setText("加载失败，点击重新加载");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to loading removes this listener before the reload starts, so a double
                // tap asks only once.
                toLoading();
                // With a null listener, a tap only shows the spinner again.
                if (listener != null) listener.onLoadMore();
            }
        });
    }
}
