package com.dordevo.wechatc.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;

/**
 * SharedPreferences access. Calls without a file name use the app's main file, named by
 * R.string.sharedPreferences; the three-argument forms name the file first. The four-argument
 * boolean forms keep per-user settings: (file, userKey, key) is stored as userKey + "_" + key.
 */
public class SPUtils {

    private static SharedPreferences sp(String name) {
        Context context = App.getInstance();
        if (name == null) {
            name = context.getString(R.string.sharedPreferences);
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String userKey(String userKey, String key) {
        return userKey + "_" + key;
    }

    public static String getString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public static String getString(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        putString(null, key, value);
    }

    public static void putString(String name, String key, String value) {
        sp(name).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(null, key, defValue);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return sp(name).getBoolean(key, defValue);
    }

    public static boolean getBoolean(String name, String userKey, String key, boolean defValue) {
        return getBoolean(name, userKey(userKey, key), defValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(null, key, value);
    }

    public static void putBoolean(String name, String key, boolean value) {
        sp(name).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String name, String userKey, String key, boolean value) {
        putBoolean(name, userKey(userKey, key), value);
    }

    public static int getInt(String key, int defValue) {
        return sp(null).getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp(null).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp(null).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp(null).edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        sp(null).edit().remove(key).apply();
    }
}
