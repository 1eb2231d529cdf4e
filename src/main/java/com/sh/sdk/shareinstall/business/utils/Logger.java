package com.sh.sdk.shareinstall.business.utils;

import android.util.Log;

/**
 * The SDK's log over android.util.Log.
 */
public class Logger {
    private static final String TAG = "ShareInstall";

    public static void error(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debugException(Throwable e) {
        // getMessage may be null; the stack trace is still logged.
        Log.d(TAG, String.valueOf(e.getMessage()), e);
    }
}
