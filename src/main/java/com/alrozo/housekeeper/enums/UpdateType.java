/*
 * Enumerates the message kinds carried in UpdateTypeModel events on EventBus, each with a readable
 * label. Receivers branch on the constant, as UpgradeDialog does.
 */
package com.alrozo.housekeeper.enums;

/**
 * @Description: eventBus通讯类型
 */

public enum UpdateType {
    //用户登录状态发生变化
    LOGIN_STATUS_CHANGE("用户登录状态发生变化"),
    //请求查询用户个人信息
    REQUEST_QUERY_USER_INFO("请求查询用户个人信息"),
    //用户个人信息查询成功
    USER_INFO_QUERY_SUCCESS("用户个人信息查询成功"),

    //网络从不可用变成可用
    NETWORK_TO_ENABLE("网络从不可用变成可用"),
    //token 失效,重新登录
    RELOGIN_FOR_TOKEN("token 失效,重新登录"),
    //请求切换主界面标签
    TO_POSITION("请求切换主界面标签"),

    CANCEL_RED_POINT("取消红点"),
    SHOW_RED_POINT("显示红点"),

    TAB_HOME("切换到首页"),
    TAB_HOUSE("切换到收房"),
    TAB_LOCK("切换到门锁"),
    TAB_MINE("切换到我的"),

    //定位信息
    LOCATION_SUCCESS("请求定位成功"),
    //通知h5刷新页面
    NOTICE_RELOAD_WEBVIEW("刷新webView页面"),
    //通知webview  直接加载页面
    NOTICE_LOCAL_WEBVIEW("Webview 直接加载页面"),

    NOTICE_START_WEBVIEW("启动H5页面"),

    /**
     * UpgradeDialog posts this type with its UpgradeInfo as the data.
     */
    DOWNLOAD_ALROZO_NEWVESION("下载示例应用新版本"),

    /**
     * UpgradeDialog reads the data of this type as a DownloadInfo.
     */
    DOWNLOAD_PROGRESS("下载进度变更"),


    UN_KNOW("未知");


    private String text;

    UpdateType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
