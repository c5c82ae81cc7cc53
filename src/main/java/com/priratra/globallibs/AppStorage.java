package com.priratra.globallibs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key-value store in SharedPreferences, usable once AppInfo.init has set appContext. A
 * value stored with an expiry keeps its deadline (epoch ms) under the same key in a second file.
 */
public class AppStorage {
    private static final String STORE_NAME = "priratra_storage";
    private static final String EXPIRE_NAME = "priratra_storage_expire";

    private static SharedPreferences store() {
        return AppInfo.appContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences expires() {
        return AppInfo.appContext.getSharedPreferences(EXPIRE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An expired value is removed here, so it then counts as absent.
     */
    private static boolean dropIfExpired(String key) {
        long deadline = expires().getLong(key, 0);
        if (deadline > 0 && deadline <= System.currentTimeMillis()) {
            remove(key);
            return true;
        }
        return false;
    }

    public static boolean contains(String key) {
        return !dropIfExpired(key) && store().contains(key);
    }

    public static boolean getBoolean(String key) {
        return store().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return store().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        store().edit().putLong(key, value).apply();
    }

    /**
     * Null when absent or expired.
     */
    public static String getString(String key) {
        if (dropIfExpired(key)) {
            return null;
        }
        return store().getString(key, null);
    }

    /**
     * Stored without expiry; replaces any expiry set before for this key.
     */
    public static void putString(String key, String value) {
        store().edit().putString(key, value).apply();
        expires().edit().remove(key).apply();
    }

    public static void putString(String key, String value, int expireSeconds) {
        store().edit().putString(key, value).apply();
        expires().edit().putLong(key, System.currentTimeMillis() + expireSeconds * 1000L).apply();
    }

    public static void remove(String key) {
        store().edit().remove(key).apply();
        expires().edit().remove(key).apply();
    }
}
