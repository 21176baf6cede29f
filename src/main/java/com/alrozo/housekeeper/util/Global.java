/*
 * Holds process-wide app state in one lazily created singleton: the shared AsyncRequest, the login
 * flag, a transfer phone number, the device's public IP and two flags. The login flag is cached in
 * memory but backed by PreferManager. setLogin keeps the cache, the preference, EventBus listeners
 * and stored user info in step.
 */
package com.alrozo.housekeeper.util;

import android.content.Context;

import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.AsyncRequest;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.readwrite.PreferManager;

import org.greenrobot.eventbus.EventBus;

public class Global {
    private static Global instance = null;

    private boolean isMainStarted = false;
    private AsyncRequest asyncRequest;
    private Boolean isLogin;
    private String transPhone;
    private String deviceNetIp;


    private boolean downloading;

    private Global(Context mContext) {
        this.asyncRequest = AsyncRequest.getInstance();
    }

    private static final Object LOCK = new Object();

    /**
     * Checks instance again under LOCK so that concurrent first calls build only one Global. Later
     * calls return that same object whatever Context they pass.
     */
    public static Global getInstance(Context mContext) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new Global(mContext);
                }
            }
        }
        return instance;
    }

    public AsyncRequest asyncRequest() {
        return asyncRequest;
    }

    public boolean isLogin() {
        // A null cache means the flag is not yet loaded or was just cleared by logout. The value
        // is then read back from the "user_has_login" preference, defaulting to false.
        if (isLogin == null)
            isLogin = PreferManager.getBoolean("user_has_login", false);
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        PreferManager.setBoolean("user_has_login", isLogin);
        EventBus.getDefault().post(new UpdateTypeModel(UpdateType.LOGIN_STATUS_CHANGE));
        // The change event is posted before logout cleanup runs. cleanData resets the cache to
        // null, so the next isLogin() rereads the preference that was just written as false.
        if (!isLogin)
            cleanData();
    }

    private void cleanData() {
        this.isLogin = null;
        this.transPhone = null;
        UserManager.clearUserInfo();
    }

    public String getTransPhone() {
        return transPhone;
    }

    public void setTransPhone(String transPhone) {
        this.transPhone = transPhone;
    }

    public String getDeviceNetIP() {
        return deviceNetIp;
    }

    public void setDeviceNetIP(String deviceNetIP) {
        deviceNetIp = deviceNetIP;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isMainStarted() {
        return isMainStarted;
    }

    public void setMainStarted(boolean mainStarted) {
        isMainStarted = mainStarted;
    }
}
