/*
 * Single no-argument callback; implementers decide what onLoadMore does.
 */
package com.alrozo.housekeeper.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
