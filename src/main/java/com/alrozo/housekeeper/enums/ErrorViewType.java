/*
 * Names the states an error or placeholder view can show, each with a display label read through
 * getText.
 */
package com.alrozo.housekeeper.enums;

/**
 * @Description: 错误展示类型
 */

public enum  ErrorViewType {
    //网络异常
    NET_EXCEPTION("网络异常"),
    //数据加载中
    LOADING("数据加载中"),
    //加载失败
    LOAD_FAIL("加载失败"),
    //当前没有数据
    NO_DATA("没有数据");

    private String text;

    ErrorViewType(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
