/*
 * Writes debug output to Logcat only when UserManager.showLog(false) returns true. Each call
 * builds its tag from a fixed prefix plus the current time from TimeUtils, so the tag differs per
 * message. The request and response variants also drop two kinds of routine traffic.
 */
package com.alrozo.housekeeper.util;

import android.util.Log;

import com.alrozo.housekeeper.manager.UserManager;

public class AlrozoLog {

    /**
     * 输出一般日志
     *
     * @param str Log内容
     */
    public static void info(String str) {
        if (UserManager.showLog(false)) {
            Log.i("HouseKeeper 时间：" + TimeUtils.getTimeStr(System.currentTimeMillis()), str);
        }
    }

    public static void error(String str) {
        if (UserManager.showLog(false)) {
            Log.e("HouseKeeper 时间：" + TimeUtils.getTimeStr(System.currentTimeMillis()), str);
        }
    }

    /**
     * 输出请求日志
     *
     * @param method 请求方式
     * @param info   请求内容
     */
    public static void infoRequest(String method, String info) {
        // Request lines whose URL begins with the fixed stats prefix are skipped. The rest are
        // logged as method:info, e.g. GET:url.
        if (!UserManager.showLog(false) || info.startsWith("http://stats.example/vp"))
            return;
        Log.i("HouseKeeper 时间：" + TimeUtils.getTimeStr(System.currentTimeMillis()),
                method + ":" + info);
    }

    /**
     * 输出返回日志
     *
     * @param json Log内容
     */
    public static void infoResponse(String json) {
        if (!UserManager.showLog(false)) return;
        // Only this exact body (code 0, empty data, success message) is suppressed. Any difference
        // in spacing or field order still gets logged.
        if ("{\"code\":0,\"data\":{},\"message\":\"成功\"}".equals(json)) {
            return;
        }
        Log.i("HouseKeeper 时间：" + TimeUtils.getTimeStr(System.currentTimeMillis()),
                json);
    }
}
