/*
 * Enum constants pair a description with a value. getPages and getUrls each fill their own static
 * list on first use and return it afterwards. A constant goes into the list whose suffix its enum
 * name ends with: PAGE or URL.
 */
package com.alrozo.housekeeper.interfaces;

import com.alrozo.housekeeper.other.H5NativeActivity;

import java.util.ArrayList;
import java.util.List;

/** *
 * H5页面白名单(h5与app交互时需要的)
 *
 */

public enum WhiteListTouch {

    /**
     * Its value is the activity's simple class name, and because the name ends in PAGE, getPages
     * returns it.
     */
    H5_NATIVE_PAGE("H5与本地app交互页面", H5NativeActivity.class.getSimpleName()),

    ;

    private String desc;
    private String value;

    WhiteListTouch(String desc, String value) {
        this.desc = desc;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private static List<String> urls = new ArrayList<>();
    private static List<String> pages = new ArrayList<>();

    public static List<String> getPages() {
        if (pages.size() > 0) {
            return pages;
        }
        WhiteListTouch[] lists = WhiteListTouch.values();
        for (WhiteListTouch whiteList : lists) {
            if (whiteList.name().endsWith("PAGE")) {
                pages.add(whiteList.getValue());
            }
        }
        return pages;
    }

    public static List<String> getUrls() {
        // No constant name ends in URL, so this list stays empty, and every call scans values()
        // again and returns an empty list.
        if (urls.size() > 0) {
            return urls;
        }
        WhiteListTouch[] lists = WhiteListTouch.values();
        for (WhiteListTouch whiteList : lists) {
            if (whiteList.name().endsWith("URL")) {
                urls.add(whiteList.getValue());
            }
        }
        return urls;
    }

}
