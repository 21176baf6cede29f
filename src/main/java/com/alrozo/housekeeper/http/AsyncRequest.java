/*
 * Sends signed NoHttp string requests through a shared queue and turns the outcome into a
 * callbackBase call on a BaseCallBack. The execute overloads fill in an empty parameter map or
 * GET, build the request with SignUtils, and all end in execute(className, request, callback).
 * That method marks the adapter as loading, logs the request, tags it and queues it. Its listener
 * saves any returned token, closes the callback's dialog and refresh spinner, then maps the HTTP
 * status or failure exception to a message and error code. A 200 body is parsed by
 * sendSuccessResultCallback.
 */
package com.alrozo.housekeeper.http;

import android.text.TextUtils;

import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.enums.MoreViewType;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.util.HttpsUtils;
import com.alrozo.housekeeper.util.SignUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRequest {

    /**
     * Set on the first getInstance call; the second null check inside the lock stops a thread that
     * waited on the lock from replacing an instance another thread has just created.
     */
    private static AsyncRequest mInstance;
    private RequestQueue requestQueue = null;

    public AsyncRequest() {
        // Each instance owns its own queue, created with a size of 10, and every request sent
        // through this instance goes into it.
        requestQueue = NoHttp.newRequestQueue(10);
    }

    public static AsyncRequest getInstance() {
        if (mInstance == null)
            synchronized (AsyncRequest.class) {
                if (mInstance == null) {
                    mInstance = new AsyncRequest();
                }
            }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void execute(String className, String action_url,
            BaseCallBack finalCallback) {
        // Shortcut for a GET with no parameters; an empty map, not null, is passed on to
        // SignUtils.
        execute(className, action_url, new HashMap<String, Object>(),
                finalCallback, RequestMethod.GET);
    }

    public void execute(String className, String action_url,
            HashMap<String, Object> param, BaseCallBack finalCallback) {
        execute(className, action_url, param, finalCallback, RequestMethod.GET);
    }

    public void execute(String className, String action_url,
            BaseCallBack finalCallback, RequestMethod requestMethod) {
        execute(className, action_url, new HashMap<String, Object>(),
                finalCallback, requestMethod);
    }

    /**
     * 发送请求网络请求的具体实现,可传参数和请求方式
     */
    public void execute(String className, String action_url,
            HashMap<String, Object> params, BaseCallBack finalCallback,
            RequestMethod requestMethod) {
        // The request, with its parameters and headers, is built entirely by SignUtils from the
        // URL, method and map.
        Request<String> request = SignUtils.addParamAndHeader(params,
                action_url, requestMethod);
        execute(className, request, finalCallback);
    }

    public void executeJson(String className, String action_url, String jsonStr,
                        BaseCallBack finalCallback) {
        Request<String> request = SignUtils.addParamAndHeader(new HashMap<String, Object>(),
            action_url, RequestMethod.POST);
        // The empty map is signed as a POST, then the body is replaced with the raw JSON string,
        // so jsonStr is sent as the body rather than as form parameters.
        request.setDefineRequestBodyForJson(jsonStr);
        execute(className, request, finalCallback);
    }

    public void execute(String className, final Request<String> request, final BaseCallBack finalCallback) {
        // With a null callback nothing is logged or queued, and the request built by the caller is
        // dropped.
        if (finalCallback != null) {
            if (finalCallback.ptrAdapter != null) {
                // Shows the loading footer for list requests; TRequestRawCallBack later swaps it
                // for a reload footer or empty view if the call fails.
                finalCallback.ptrAdapter.setMoreView(MoreViewType.LOADING);
            }
            // For POST, the parameter string from SignUtils is appended after a "?" in the log
            // line only; GET logs just the URL.
            if (request.getRequestMethod() == RequestMethod.POST)
                AlrozoLog.infoRequest("POST", request.url() + "?" + SignUtils.paramsStr(request));
            else
                AlrozoLog.infoRequest("GET ", request.url());

            // The class name is the cancel sign, so all requests started under one className can
            // be cancelled together by that sign.
            request.setCancelSign(className);
            if (!TextUtils.isEmpty(request.url())
                && request.url().startsWith(WeApplication.apiTypeUrl())
                && request.url().contains("https://")
                && HttpsUtils.getDefaultSSLContext() != null) {
                request.setSSLSocketFactory(HttpsUtils.getDefaultSSLContext().getSocketFactory());
            }

            // The queue's what value is the class name's hash, or 0 for null; the listener
            // branches on the response status, not on this value.
            int what = 0;
            if (className == null)
                what = 0;
            else
                what = className.hashCode();
            requestQueue.add(what, request, new SimpleResponseListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    // The first "token" response header, if present and non-empty, replaces the
                    // stored token before the status is examined, so even an error response can
                    // refresh it.
                    List<String> values = response.getHeaders().getValues("token");
                    String token = null;
                    if (values != null && values.size() > 0) {
                        token = values.get(0);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        UserManager.saveToken(token);
                    }
                    // Dialog and spinner are closed before the status switch so they go away
                    // whichever status arrives.
                    if (finalCallback.callbackDialog != null && finalCallback.callbackDialog.isShowing()) {
                        finalCallback.callbackDialog.dismiss();
                    }
                    if (finalCallback.ptrLayout != null)
                        finalCallback.ptrLayout.showRefresh(false);
                    // Only 200 goes through body parsing. The listed error codes send an empty
                    // JSONObject and a fixed message, with errorCode -1 in every case except 503.
                    switch (response.responseCode()) {
                        case 200:
                            sendSuccessResultCallback(response.get(), finalCallback);
                            break;
                        case 403:
                            AlrozoLog.info(response.responseCode() + ":" + response.get());
                            finalCallback.callbackBase(new JSONObject(), "无访问服务器权限 403 ", -1, false);
                            break;
                        case 404:
                            AlrozoLog.info(response.responseCode() + ":" + response.get());
                            finalCallback.callbackBase(new JSONObject(), "无法访问服务器 404 ", -1, false);
                            break;
                        case 405:
                            AlrozoLog.info(response.responseCode() + ":" + response.get());
                            finalCallback.callbackBase(new JSONObject(), showRequestTip(request), -1, false);
                            break;
                        case 500:
                            AlrozoLog.info(response.responseCode() + ":" + response.get());
                            finalCallback.callbackBase(new JSONObject(), "服务器内部错误 500 ", -1, false);
                            break;
                        case 502:
                            AlrozoLog.info(response.responseCode() + ":" + response.get());
                            finalCallback.callbackBase(new JSONObject(), "网关错误 502 ", -1, false);
                            break;
                        case 503:
                            // 503 means the login token has expired
                            EventBus.getDefault().post(new UpdateTypeModel(UpdateType.RELOGIN_FOR_TOKEN));
                            WeToast.showToast("登录信息失效，请重新登录");
                            // errorCode 503 with an empty message lets callers tell this case
                            // apart from the -1 errors; the relogin event and toast have already
                            // been sent.
                            finalCallback.callbackBase(new JSONObject(), "", 503, false);
                            break;
                        case 504:
                            finalCallback.callbackBase(new JSONObject(), "服务器异常 504 ", -1, false);
                            break;
                        // Any other status passes the whole JSON body with errorCode 0 and
                        // successful false. A body that fails to parse reports "服务器异常".
                        default:
                            String str = response.get();
                            if (str.startsWith("{")) {
                                AlrozoLog.infoResponse(Utils.uniCodeToCn(str));
                                try {
                                    // The raw body is handed over whole, unlike the 200 path, so
                                    // errorMsg, errorCode and successful fields in it are not read
                                    // here.
                                    finalCallback.callbackBase(new JSONObject(str), "原始数据", 0, false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                                }
                            } else {
                                finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                            }
                            break;
                    }
                    super.onSucceed(what, response);
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    Object tag = request.getTag();
                    // A request tagged "wihteList" fails silently: the dialog and spinner are left
                    // as they are and the callback is never called.
                    if (null != tag && "wihteList".equals(tag.toString())) {
                        return;
                    }
                    if (finalCallback.callbackDialog != null && finalCallback.callbackDialog.isShowing()) {
                        finalCallback.callbackDialog.dismiss();
                    }
                    if (finalCallback.ptrLayout != null)
                        finalCallback.ptrLayout.showRefresh(false);
                    // The instanceof chain maps NoHttp's error types to fixed messages, while
                    // ConnectException passes its own message through. A missing response or
                    // exception reports the generic unknown error.
                    if (response != null && response.getException() != null) {
                        Exception exception = response.getException();
                        if (exception instanceof NetworkError) {// 网络不好
                            finalCallback.callbackBase(new JSONObject(), "网络异常", -1, false);
                        } else if (exception instanceof TimeoutError) {// 请求超时
                            finalCallback.callbackBase(new JSONObject(), "请求超时", -1, false);
                        } else if (exception instanceof ServerError) {// 服务器错误
                            finalCallback.callbackBase(new JSONObject(), "服务器错误", -1, false);
                        } else if (exception instanceof UnKnownHostError) {// 找不到服务器
                            finalCallback.callbackBase(new JSONObject(), "未知主机异常", -1, false);
                        } else if (exception instanceof URLError) {// URL是错的
                            finalCallback.callbackBase(new JSONObject(), "URL异常", -1, false);
                        } else if (exception instanceof NotFoundCacheError) {// 没有缓存
                            finalCallback.callbackBase(new JSONObject(), "缓存找不到异常", -1, false);
                        } else if (exception instanceof StorageReadWriteError) {// 存储卡读写错误
                            finalCallback.callbackBase(new JSONObject(), "缓存读写不足异常", -1, false);
                        } else if (exception instanceof StorageSpaceNotEnoughError) {// 存储空间满了
                            finalCallback.callbackBase(new JSONObject(), "缓存空间不足异常", -1, false);
                        } else if (exception instanceof ConnectException) {
                            finalCallback.callbackBase(new JSONObject(), exception.getMessage(), -1, false);
                        } else {// 未知错误
                            finalCallback.callbackBase(new JSONObject(), "未知异常", -1, false);
                        }
                    } else {
                        finalCallback.callbackBase(new JSONObject(), "未知异常", -1, false);
                    }
                    super.onFailed(what, response);
                }
            });
        }
    }

    private String showRequestTip(Request<String> request) {
        String str = "";
        if (request.getRequestMethod() == RequestMethod.POST) {
            str = request.url() + " 必须是 GET 请求类型";
        } else {
            String url = request.url();
            if (url.contains("?")) {
                str = request.url().substring(0, request.url().indexOf("?")) + " 必须是 POST 请求类型";
            } else {
                str = url + " 必须是 POST 请求类型";
            }
        }
        return str;
    }

    /**
     * Maps a body to callbackBase. An empty body, one not starting with "{" or one that fails to
     * parse reports -1 with a message. An exception thrown by the callback itself is only printed.
     */
    public void sendSuccessResultCallback(String response, final BaseCallBack finalCallback) {
        if (finalCallback != null) {
            if (TextUtils.isEmpty(response)) {
                finalCallback.callbackBase(new JSONObject(), "返回的数据为空", -1, false);
            } else {
                try {
                    if (response.startsWith("{")) {
                        AlrozoLog.infoResponse(Utils.uniCodeToCn(response));
                        JSONObject jData = new JSONObject(response);
                        // errorMsg takes priority over msg; optString returns an empty string for
                        // a missing key, which triggers the fallback.
                        String msg = jData.optString("errorMsg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = jData.optString("msg");
                        }
                        // errorCode falls back to errorNo only when errorCode is absent or exactly
                        // -1, and a missing errorNo gives 0. For example,
                        // {"errorNo":5,"msg":"ok","successful":1} yields msg "ok", code 5 and
                        // successful true.
                        int errorCode = jData.optInt("errorCode", -1);
                        if (errorCode == -1) {
                            errorCode = jData.optInt("errorNo");
                        }
                        // successful is true only when the field reads as the integer 1; a missing
                        // field or any other value gives false.
                        finalCallback.callbackBase(jData, msg, errorCode, jData.optInt("successful", -1) == 1);
                    } else {
                        finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
