/*
 * Stores the app's key-value settings in one private SharedPreferences file named
 * housekeeper_prefer. Every getter returns the caller's default when the key was never saved, and
 * every setter writes a single key. Reading a key with a type other than the one it was saved
 * under makes SharedPreferences throw ClassCastException.
 */
package com.alrozo.housekeeper.readwrite;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrozo.housekeeper.base.WeApplication;

/**
 * 本地键值存储: one SharedPreferences file of the application.
 */
public class PreferManager {
    private static final String PREFER_NAME = "housekeeper_prefer";

    /**
     * Looked up again on every call through WeApplication.getInstance(), so that instance must
     * exist before any call.
     */
    private static SharedPreferences prefer() {
        return WeApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never saved.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefer().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply() updates the in-memory values at once, so a following get sees them, and writes
        // the file in the background without reporting a failure.
        prefer().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefer().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefer().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefer().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        prefer().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefer().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefer().edit().putBoolean(key, value).apply();
    }
}
