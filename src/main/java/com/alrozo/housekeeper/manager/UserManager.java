/*
 * Holds session, account and device values in static fields, backed by the PreferManager key-value
 * store. Save methods write to preferences, and some of them also update an in-memory field.
 * Getters either read preferences directly or lazily fill a cached field on first use. token()
 * reads only its field, so initData or saveToken must run first for it to return the stored token.
 * clearUserInfo resets the account values on logout.
 */
package com.alrozo.housekeeper.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.enums.ApiType;
import com.alrozo.housekeeper.models.ResourceModel;
import com.alrozo.housekeeper.models.UserInfo;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.Utils;
import com.yanzhenjie.nohttp.NoHttp;

/**
 * 描述:用户管理
 */
public class UserManager {


    private static String imei;
    private static Boolean showLog;
    private static String versionName;//本地版本号
    private static int versionCode;   //本地versionCode
    /**
     * Filled only by initData or saveToken; token() never reads preferences itself.
     */
    private static String token;
    /**
     * getId reads preferences directly, so this field only decides whether initData loads the id.
     */
    private static String id;
    private static String channelID;
    private static ResourceModel resourceModel;
    private static String shopid;
    private static UserInfo mUserInfo;

    public static void initData() {
        // Only empty fields are loaded, so values set earlier in the process are kept.
        if (TextUtils.isEmpty(id)) {
            id = PreferManager.getString("custId");
        }
        if (TextUtils.isEmpty(token)) {
            token = PreferManager.getString("token");
        }
    }


    /**
     * http url type change
     */
    public static ApiType baseUrlType(ApiType apiType) {
        // The stored base URL falls back to the given type's baseUrl and is mapped back to an
        // ApiType; setUrlType writes the same key.
        return ApiType.getType(PreferManager.getString("request_base_url", apiType.baseUrl()));
    }

    public static void setUrlType(String apiUrl) {
        PreferManager.setString("request_base_url", apiUrl);
    }

    /**
     * 用户id
     */
    public static String getId() {
        return PreferManager.getString("custId");
    }

    /**
     * 用户token
     */
    public static String token() {
        return token;
    }


    public static ResourceModel h5Address() {
        return resourceModel;
    }

    public static void saveId(String userId) {
        id = userId;

        PreferManager.setString("custId", userId);
    }

    public static void saveToken(String tokenTmp) {
        token = tokenTmp;
        PreferManager.setString("token", tokenTmp);
    }

    public static void saveCookie(String cookie) {

        PreferManager.setString("http_cookie", cookie);
    }

    public static void setResourceModel(ResourceModel resourceModel) {
        UserManager.resourceModel = resourceModel;
    }


    /**
     * 保存修改手机号
     */
    public static void savePhoneNum(String phoneNum) {
        PreferManager.setString("phone_num", phoneNum);
    }


    /**
     * 获取手机号码
     */
    public static String getPhoneNum(boolean hasMask) {
        return PreferManager.getString("phone_num");
    }

    public static void savePhoneLastNum(String phoneNum) {
        PreferManager.setString("phone_num_last", phoneNum);
    }


    /**
     * 获取手机号(最近手机号码)
     */
    public static String getPhoneLastNum() {
        return PreferManager.getString("phone_num_last");
    }

    /**
     * 保存用户真实姓名
     */
    public static void saveName(String realname) {
        PreferManager.setString("real_name", realname);
    }


    /**
     * 获取用户真实姓名
     */
    public static String getName() {
        return PreferManager.getString("real_name");
    }

    /**
     * 保存用户登录账号
     */
    public static void saveAccountName(String accountName) {
        PreferManager.setString("user_account_name", accountName);
    }

    /**
     * 获取用户登录账号
     */
    public static String getAccountName() {
        return PreferManager.getString("user_account_name");
    }


    /**
     * 保存登录版本号
     */
    public static void saveVersionName(String version) {
        PreferManager.setString("app_version_name", version);
    }


    /**
     * 获取登录版本号
     */
    public static String getVersionName() {

        return PreferManager.getString("app_version_name");
    }


    /**
     * 获取http cookie
     */
    public static String getHttpCookie() {

        return PreferManager.getString("http_cookie");
    }

    /**
     * 保存登录版本
     */
    public static void saveVersionCode(String version) {
        PreferManager.setString("app_version_code", version);
    }


    /**
     * 获取登录版本号
     */
    public static String getVersionCode() {

        return PreferManager.getString("app_version_code");
    }

    /**
     * 保存店铺id
     */
    public static void saveShopID(String shopID) {
        shopid = shopID;
        PreferManager.setString("app_shop_id", shopID);
    }


    /**
     * 获取店铺id
     */
    public static String getShopID() {
        // The in-memory value wins; when it is empty, the stored value is used.
        return TextUtils.isEmpty(shopid) ? PreferManager.getString("app_shop_id") : shopid;
    }


    /**
     * 保存店铺名称
     */
    public static void saveShopName(String shopName) {
        PreferManager.setString("app_shop_name", shopName);
    }


    /**
     * 获取店铺名称
     */
    public static String getShopName() {

        return PreferManager.getString("app_shop_name");
    }


    /**
     * 保存是否正式环境,或者日常环境
     */
    public static void saveRunState(String url) {
        PreferManager.setString("run_state", url);
    }


    /**
     * 获取是否正式环境,或者日常环境
     */
    public static String getRunState() {

        return PreferManager.getString("run_state");
    }


    /**
     * 保存是不是第一次跳转到首页
     *
     * @param flag true第一次
     */
    public static void saveFirstRunMain(boolean flag) {
        PreferManager.setBoolean("first_run_flag", flag);
    }


    /**
     * 获取是否是第一次跳转到首页
     */
    public static boolean getFirstRunMain() {
        // Defaults to true, so a run with nothing stored counts as the first one.
        return PreferManager.getBoolean("first_run_flag", true);
    }


    /**
     * 保存用户信息
     */
    public static void saveUserInfo(UserInfo userInfo) {
        saveId(userInfo.id);
        savePhoneNum(userInfo.phone);
        saveAccountName(userInfo.username);
        saveName(userInfo.name);
        // The http_cookie key is set to the username here.
        saveCookie(userInfo.username);
        mUserInfo = userInfo;
        // Stored as JSON so that userInfo() can rebuild the object in a later process.
        PreferManager.setString("user_info", Utils.toJsonStr(userInfo));
    }

    /**
     * 取出User的model的数据
     */
    public static UserInfo userInfo() {
        if (null == mUserInfo) {
            // The "{}" default yields a UserInfo with default fields, not null, when nothing has
            // been saved.
            String userInfo = PreferManager.getString("user_info", "{}");
            mUserInfo = new Gson().fromJson(userInfo, UserInfo.class);
        }
        return mUserInfo;
    }


    /**
     * 获取H5跳转原生的前缀地址
     */
    public static String h5NativeToWebUrl() {

        // Online, the result is the product address from resourceModel plus "/", so
        // setResourceModel must have run; otherwise the current API type's h5BaseUrl is used.
        return WeApplication.onLine() ? resourceModel.product + "/" : WeApplication.apiUrlType().h5BaseUrl();
    }


    public static String versionName() {
        // Resolves in order: memory, then the request_app_version preference, then the installed
        // package. The package value is written to preferences, so later processes return that
        // stored value.
        if (TextUtils.isEmpty(versionName)) {
            String appVersion = PreferManager.getString("request_app_version");
            if (TextUtils.isEmpty(appVersion)) {
                versionName = DeviceUtil.getVersionName(WeApplication.getInstance());
                PreferManager.setString("request_app_version", versionName);
            } else {
                versionName = appVersion;
            }
        }
        return versionName;

    }


    public static int versionCode() {
        // 0 marks the value as unread, so the package is queried again on each call while the
        // device reports 0.
        if (versionCode == 0) {
            versionCode = DeviceUtil.getVersionCode(WeApplication.getInstance());

        }
        return versionCode;
    }


    /**
     * 获取Device id (设备id) ;
     */
    public static String getImei() {

        // The literal "imei" is treated like an empty value and triggers a fresh device lookup.
        if (TextUtils.isEmpty(imei) || "imei".equals(imei)) {
            imei = DeviceUtil.getImei(WeApplication.getInstance());
        }
        return imei;
    }


    public static boolean showLog(boolean needRead) {
        // needRead forces a reread; otherwise the boxed Boolean is null only before the first
        // read, and that is what triggers the load.
        if (needRead) {
            showLog = PreferManager.getBoolean("show_log", false);
        }

        if (showLog == null) {
            showLog = PreferManager.getBoolean("show_log", false);
        }
        return showLog;

    }

    public static void setShowLog(boolean show) {
        showLog = show;
        PreferManager.setBoolean("show_log", show);
    }


    /**
     * 获取渠道码
     */
    public static String channelCode() {//获取渠道码
        // Looked up from the device until a non-empty channel is cached.
        if (TextUtils.isEmpty(channelID)) {
            channelID = DeviceUtil.getChannel(WeApplication.getInstance());
        }
        return channelID;
    }


    /**
     * 清除本地相关用户信息,用于用户退出
     */
    public static void clearUserInfo() {
        // Values are overwritten with "" rather than removed, and the NoHttp cache is cleared as
        // well. phone_num_last is kept. The cached user goes too, so userInfo() reads "{}".
        mUserInfo = null;
        PreferManager.setString("user_info", "{}");
        saveId("");
        // Clears both the field and the preference, so a later initData has nothing to reload.
        saveToken("");
        saveAccountName("");
        saveName("");
        NoHttp.getCacheStore().clear();
        // Resetting the field to "" makes getShopID fall back to preferences, which now also hold
        // "".
        saveShopID("");
        saveShopName("");
        saveCookie("");
        savePhoneNum("");
    }


}
