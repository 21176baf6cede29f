/*
 * Enum constants pair a description with a path string. The first getUrls call collects every
 * constant's path into one static list, and later calls return that same list because it is
 * non-empty. Callers share that mutable list, so a change made by one caller is seen by all.
 */
package com.alrozo.housekeeper.interfaces;

import java.util.ArrayList;
import java.util.List;

public enum WhiteListCache {

    //我的
    MINE_USER_INFO("我的->获取个人信息", "platform/grsz/index"),

    ;

    private String desc;
    private String value;

    WhiteListCache(String desc, String value) {
        this.desc = desc;
        this.value = value;
    }

    private static List<String> actionUrls = new ArrayList<>();

    public static List<String> getUrls() {
        if (actionUrls.size() > 0) {
            return actionUrls;
        }
        WhiteListCache[] lists = WhiteListCache.values();
        for (WhiteListCache whiteList : lists) {
            actionUrls.add(whiteList.value);
        }
        return actionUrls;
    }
}
