package com.sh.sdk.shareinstall.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values kept in one SharedPreferences file.
 */
public class PrefsStore {
    private static final String NAME = "shareinstall";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * A key must keep one type: reading a key stored as a String with the long getter throws
     * ClassCastException.
     */
    public static long get(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously on the calling thread; its result is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
