package com.sh.sdk.shareinstall.business.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Makes the builder for the SDK's notifications; null without a notification manager.
 */
public class NotificationBuilderFactory {

    public static NotificationCompat.Builder create(Context context, NotificationManager manager) {
        // The manager is only null-checked, never used to build.
        if (manager == null) {
            return null;
        }
        return new NotificationCompat.Builder(context);
    }
}
