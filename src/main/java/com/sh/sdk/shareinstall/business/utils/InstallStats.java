package com.sh.sdk.shareinstall.business.utils;

import android.content.Context;

/**
 * Keeps the last install params delivered to the app.
 */
public class InstallStats {

    public static void recordInstall(Context context, String code) {
        // Overwrites the previous params.
        PrefsStore.put(context, "install_params", code);
    }
}
