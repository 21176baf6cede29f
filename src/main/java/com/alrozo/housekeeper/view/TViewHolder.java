/*
 * A generic RecyclerView holder that caches findViewById results per id in a SparseArray, so
 * repeated binds skip the view-tree search. $ and $V share the lookup logic, and the typed getters
 * and chained setters are built on top of them. Each setter returns this, so calls can be chained.
 */
package com.alrozo.housekeeper.view;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrozo.housekeeper.base.WeApplication;

/**
 * 通用ViewHolder
 */
public class TViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps view id to view; a lookup that finds nothing stores null, which counts as a miss and is
     * searched again next time.
     */
    private SparseArray<View> sparseViews = new SparseArray<>();
    private View contentView;

    public TViewHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException where the result is
     * assigned, not here.
     */
    public <T> T $(int id) {
        View view = sparseViews.get(id);
        if (view == null) {
            view = contentView.findViewById(id);
            sparseViews.put(id, view);
        }
        return (T) view;
    }

    /**
     * Same cached lookup as $ but returns a plain View.
     */
    public View $V(int id) {
        View view = sparseViews.get(id);
        if (view == null) {
            view = contentView.findViewById(id);
            sparseViews.put(id, view);
        }
        return view;
    }

    public TextView $TV(int id) {
        return (TextView) $V(id);
    }

    public ImageView $IV(int id) {
        return (ImageView) $V(id);
    }

    /**
     * set TextView
     */
    public TViewHolder setText(int viewId, String text) {
        // Throws NullPointerException if no view has this id.
        TextView textView = $(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * set ImageView
     */
    public TViewHolder setImageView(int viewId, int resId) {
        ImageView imageView = $(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * set ImageView
     */
    public TViewHolder setImageView(int viewId, String url, int normal) {
        // Shows the normal placeholder while loading, disables the crossfade animation, and loads
        // the url into the cached view.
        ImageView imageView = $(viewId);
        Glide.with(WeApplication.getInstance())
                .load(url)
                .dontAnimate()
                .placeholder(normal)
                .into(imageView);
        return this;
    }

}
