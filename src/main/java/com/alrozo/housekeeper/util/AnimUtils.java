package com.alrozo.housekeeper.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.other.H5NativeActivity;

/**
 * 页面跳转动画: open a screen (toLeft), leave one (toRight), open a web page.
 */
public class AnimUtils {

    /**
     * Opens the screen of the intent.
     */
    public static void toLeftAnim(Activity activity, Intent intent) {
        toLeftAnim(activity, intent, false);
    }

    /**
     * Opens the screen of the intent; with finish the current screen closes as well.
     */
    public static void toLeftAnim(Activity activity, Intent intent, boolean finish) {
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (finish) {
            activity.finish();
        }
    }

    public static void toLeftAnim(Activity activity, Class<?> clazz) {
        toLeftAnim(activity, new Intent(activity, clazz));
    }

    /**
     * Closes the screen, sliding it out to the right.
     */
    public static void toRightAnim(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Opens H5NativeActivity on a page of the H5 site (e.g. "collectExamine?"), or on url itself
     * when it is a full http(s) address.
     */
    public static void showWebView(Activity activity, String page) {
        String url;
        if (!TextUtils.isEmpty(page) && (page.startsWith("http://") || page.startsWith("https://"))) {
            url = page;
        } else {
            url = WeApplication.apiH5BaseUrl() + (page == null ? "" : page);
        }
        Intent intent = new Intent(activity, H5NativeActivity.class);
        intent.putExtra("url", url);
        toLeftAnim(activity, intent);
    }
}
