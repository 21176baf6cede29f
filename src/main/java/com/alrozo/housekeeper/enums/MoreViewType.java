package com.alrozo.housekeeper.enums;

/**
 * 加载更多的展示类型(列表底部的MoreView)
 */
public enum MoreViewType {
    //正在加载更多
    LOADING,
    //加载失败,点击重新加载
    RELOAD
}
