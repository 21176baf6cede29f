package com.alrozo.housekeeper.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RV的简单适配器: one row layout, one row per list entry, filled by fillData.
 */
public abstract class BaseRecyleAdapter<T> extends RecyclerView.Adapter<TViewHolder> {
    protected Context mContext;
    protected List<T> list;
    private int layoutResId;

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    public BaseRecyleAdapter(Context context, int layoutResId, List<T> list) {
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    /**
     * 渲染position位置的条目
     */
    public abstract void fillData(TViewHolder holder, int position);

    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        fillData(holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
