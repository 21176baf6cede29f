package com.alrozo.housekeeper.util;

import android.text.TextUtils;

import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.manager.UserManager;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.Map;

/**
 * Builds the API requests: the base url, the params and the headers the server needs.
 */
public class SignUtils {

    /**
     * A relative actionUrl goes under WeApplication.apiTypeUrl(); a full http(s) url is kept.
     * File values become file parts, null values are left out, anything else goes as its string.
     * The saved token is sent in the "token" header, to the API server only.
     */
    public static Request<String> addParamAndHeader(Map<String, ?> params, String actionUrl, RequestMethod method) {
        String baseUrl = WeApplication.apiTypeUrl();
        String url = actionUrl.startsWith("http://") || actionUrl.startsWith("https://") ? actionUrl : baseUrl + actionUrl;
        Request<String> request = NoHttp.createStringRequest(url, method);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    request.add(entry.getKey(), (File) value);
                } else if (value != null) {
                    request.add(entry.getKey(), String.valueOf(value));
                }
            }
        }
        String token = UserManager.token();
        if (!TextUtils.isEmpty(token) && url.startsWith(baseUrl)) {
            request.addHeader("token", token);
        }
        return request;
    }

    /**
     * The params as "key=value&key=value" for the log line; a file shows its name.
     */
    public static String paramsStr(Request<String> request) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : request.getParams().entrySet()) {
            Object value = entry.getValue();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=')
                    .append(value instanceof File ? ((File) value).getName() : String.valueOf(value));
        }
        return sb.toString();
    }
}
