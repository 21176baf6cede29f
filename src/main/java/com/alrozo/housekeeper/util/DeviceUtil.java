/*
 * Reads device and app facts for the rest of the program: a device id, version name and code,
 * IMEI, the manifest channel, the notification switch and the screen density. Each reader that can
 * fail catches the failure and returns a fallback ("" or 0) rather than throwing. The device id is
 * the one piece of shared state: when ANDROID_ID is empty or unreadable, a random id is kept
 * through PreferManager under "device_uuid".
 */
package com.alrozo.housekeeper.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alrozo.housekeeper.readwrite.PreferManager;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

    /**
     * A stable id of this device: ANDROID_ID, else a random id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // An exception here is only logged, and the id is then treated as empty so the
            // fallback below runs.
            AlrozoLog.error("getDeviceId: " + e.getMessage());
        }
        if (TextUtils.isEmpty(id)) {
            id = PreferManager.getString("device_uuid");
            if (TextUtils.isEmpty(id)) {
                // A random UUID with its dashes stripped (32 hex characters), saved so that later
                // calls return the same id until the app's preferences are cleared.
                id = UUID.randomUUID().toString().replace("-", "");
                PreferManager.setString("device_uuid", id);
            }
        }
        return id;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Null when the package manager cannot find this package; getVersionName then gives "" and
     * getVersionCode gives 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The phone's IMEI, "" without READ_PHONE_STATE or when the system does not give it.
     */
    public static String getImei(Context context) {
        // The permission is checked before TelephonyManager is touched, so a missing grant returns
        // "" at once; any exception from the lookup also ends in "".
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 渠道号: the manifest meta-data "CHANNEL", "" when absent.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle keeps numeric meta-data as a number, e.g. a CHANNEL of 1001 comes back as an
            // Integer, so toString() is used rather than a string getter.
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
