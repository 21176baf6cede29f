/*
 * A RecyclerView subclass that adds no behaviour. Its three constructors pass their arguments
 * straight to RecyclerView, so it can be built in code or inflated from XML with or without a
 * default style.
 */
package com.alrozo.housekeeper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView used in the app's layouts (filter grids, key users, photos).
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
