/* Stand-in for the div base framework: SharedPreferences helper over the application context. */
package com.div.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.div.android.application.ABApplication;

public class ABPreferenceUtils {

    private static SharedPreferences prefs() {
        Context ctx = ABApplication.getAppContext();
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void saveParam(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveParam(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void saveParam(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** 未保存时返回 "" */
    public static String getStringParam(String key) {
        return getStringParam(key, "");
    }

    public static String getStringParam(String key, String def) {
        return prefs().getString(key, def);
    }

    public static boolean getBooleanParam(String key) {
        return getBooleanParam(key, false);
    }

    public static boolean getBooleanParam(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static int getIntParam(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }
}
