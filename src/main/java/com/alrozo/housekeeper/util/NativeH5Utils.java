package com.alrozo.housekeeper.util;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alrozo.housekeeper.manager.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * WebView set-up and url parameters for the H5 pages.
 */
public class NativeH5Utils {

    /**
     * Settings the H5 pages need: JavaScript, DOM storage, pages fitted to the screen.
     */
    public static void initNativeWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Appends the common query parameters (token, shopId, userId, version, platform) to url,
     * after "?" or "&" as the url needs. For example "https://app.example/#/collect?" becomes
     * "https://app.example/#/collect?token=..&shopId=..&userId=..&version=..&platform=android".
     */
    public static String addParams(String url) {
        if (url == null) url = "";
        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        if (TextUtils.isEmpty(UserManager.token())) {
            // The token is kept in memory only after initData or a login in this process.
            UserManager.initData();
        }
        sb.append("token=").append(encode(UserManager.token()));
        sb.append("&shopId=").append(encode(UserManager.getShopID()));
        sb.append("&userId=").append(encode(UserManager.getId()));
        sb.append("&version=").append(encode(UserManager.versionName()));
        sb.append("&platform=android");
        return sb.toString();
    }

    private static String encode(String value) {
        if (TextUtils.isEmpty(value)) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Clears the WebView's cache, history and form data; the WebView stays usable.
     */
    public static void destoryCache(WebView webView) {
        if (webView == null) return;
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }
}
