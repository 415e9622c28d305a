/*
 * Opens the same private preferences file on every call and reads or writes single string and int
 * keys, with each write handed to apply.
 */
package com.rallevik.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevik.android.MyApplication;

/**
 * The app's settings and login data, in one preferences file.
 */
public class SharedPrefUtils {

    private static SharedPreferences prefs() {
        // This needs MyApplication.sContext, so nothing here works before the application's
        // onCreate; Android returns one shared object per file name.
        return MyApplication.sContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once, so a following getString sees the new value
        // even before the disk write ends.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
