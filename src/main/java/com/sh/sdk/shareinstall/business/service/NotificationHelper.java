/*
 * Posts push notifications and builds their tap actions. showNotification builds a standard
 * notification whose icon depends on the device brand. showNotificationWithIcon first loads an
 * image, then builds a custom RemoteViews layout and falls back to a bundled image when loading
 * fails. Both paths number notifications from one counter. Both attach a PendingIntent that
 * broadcasts "shareinstall_notification" to this app's package and carries the click data plus a
 * per-instance token. NotificationReceiverRegistrar's receiver checks that token with isOwnIntent
 * and later calls cancel with the carried id.
 */
package com.sh.sdk.shareinstall.business.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.sh.sdk.shareinstall.R;
import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.network.http.request.ImageCallbacks;
import com.sh.sdk.shareinstall.business.util.DeviceBrand;
import com.sh.sdk.shareinstall.business.utils.Logger;
import com.sh.sdk.shareinstall.business.util.NotificationBuilderFactory;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.core.ShareInstallManager;

import java.util.Random;
import java.util.UUID;

public class NotificationHelper {
    private static NotificationHelper instance;
    /**
     * Generated once per instance, so taps on notifications posted by an earlier process carry a
     * different token and are ignored by isOwnIntent.
     */
    private final String intentToken = UUID.randomUUID().toString();
    /**
     * Starts at zero and is pre-incremented, so the first notification gets id 1;
     * buildPendingIntent reads this field right after the increment, so the broadcast's notify id
     * and request code match the posted id.
     */
    private int notificationId;
    /**
     * Index order matters: positions 0 to 3 pair with the brand checks in showNotification.
     */
    private int[] iconResIds = {
            R.mipmap.si_xiaomi, R.mipmap.si_huawei, R.mipmap.si_oppo, R.mipmap.si_vivo
    };

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Falls back to the SDK-held context when the given one is empty; any exception while building
     * or posting is logged and the notification is dropped.
     */
    public void showNotification(Context cx, String title, String content, String openMode, String openUrl, String bwpack, String bwclass, String pushTime, String generalTaskId, String taskId, String touchtype) {
        if (ValidityChecker.isEmpty(cx)) {
            cx = ShareInstallManager.getInstance().getContext();
        }

        if (ValidityChecker.isEmpty(cx)) {
            return;
        }

        try {
            Context context = cx.getApplicationContext();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = NotificationBuilderFactory.create(context, notificationManager);
            if (builder == null) {
                return;
            }


            // Stays in use only if the icon array has fewer than four entries.
            int deviceImageResId = R.mipmap.si_huawei;

            // brand-specific icon, random one for other brands
            if (iconResIds != null
                    && iconResIds.length >= 4) {
                String brand = DeviceBrand.getInstance().getBrand();

                // Brand values are compared exactly, so any other spelling or case falls through
                // to the random branch.
                if ("\u5c0f\u7c73".equals(brand)) {
                    deviceImageResId = iconResIds[0];
                } else if ("\u534e\u4e3a".equals(brand)) {
                    deviceImageResId = iconResIds[1];
                } else if ("OPPO".equals(brand)) {
                    deviceImageResId = iconResIds[2];
                } else if ("VIVO".equals(brand)) {
                    deviceImageResId = iconResIds[3];
                } else {
                    // nextInt(4) yields 0 to 3, which the length check above keeps within the
                    // array.
                    int pos = new Random().nextInt(4);
                    deviceImageResId = iconResIds[pos];
                }
            }

            // Incremented before the PendingIntent is built, so that intent captures this same id.
            int nid = ++notificationId;

            PendingIntent contentIntent = buildPendingIntent(context, openMode, openUrl, pushTime, generalTaskId, taskId, touchtype, bwpack,bwclass);

            // Auto-cancel removes the notification on tap; the large icon is decoded from the same
            // resource as the small one.
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(deviceImageResId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), deviceImageResId))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(3)
                    .setOngoing(false)
                    .setAutoCancel(true);

            // Without an intent, tapping only dismisses the notification.
            if (!ValidityChecker.isEmpty(contentIntent)) {
                builder.setContentIntent(contentIntent);
            }

            notificationManager.notify(nid, builder.build());
        } catch (Exception exp) {
            Logger.error(exp.getMessage());
        }
    }

    /**
     * The image loads asynchronously; both outcomes post the custom notification, the error path
     * with a null bitmap so the bundled image is shown.
     */
    public void showNotificationWithIcon(final Context cx, final String title, final String content, String imageUrl, final String openMode, final String openUrl, final String bwpack, final String bwclass, final String pushTime, final String generalTaskId, final String taskId, final String touchtype) {
        HttpRequester.loadImage(imageUrl, new ImageCallbacks.ImageListener() {
            @Override
            public void onError(int code, String error) {
                showCustomNotification(cx, title, content, null, openMode, openUrl, bwpack, bwclass, pushTime, generalTaskId, taskId, touchtype);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                showCustomNotification(cx, title, content, bitmap, openMode, openUrl, bwpack, bwclass, pushTime, generalTaskId, taskId, touchtype);
            }
        });
    }

    /**
     * Unlike showNotification, this uses the given context directly rather than its application
     * context; the id is taken before the try, so a failure still uses up an id.
     */
    private void showCustomNotification(Context context, String title, String content, Bitmap bm, String openMode, String openUrl, String bwpack, String bwclass, String pushTime, String generalTaskId, String taskId, String touchtype) {
        if (ValidityChecker.isEmpty(context)) {
            context = ShareInstallManager.getInstance().getContext();
        }

        if (ValidityChecker.isEmpty(context)) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationBuilderFactory.create(context, manager);

        if (ValidityChecker.isEmpty(builder)) {
            return;
        }

        int nid = ++notificationId;

        try {
            // Title and subtitle views keep their layout defaults when the texts are empty.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.si_remote_notification);
            if (!TextUtils.isEmpty(title)) {
                rv.setTextViewText(R.id.text_title, title);
            }
            if (!TextUtils.isEmpty(content)) {
                rv.setTextViewText(R.id.text_subtitle, content);
            }

            if (bm != null) {
                rv.setImageViewBitmap(R.id.image, bm);
            } else {
                rv.setImageViewResource(R.id.image, R.mipmap.si_xiaomi);
            }

            // The tap action is set on the layout's root view rather than as the builder's content
            // intent.
            PendingIntent contentPendingIntent = buildPendingIntent(context, openMode, openUrl, pushTime, generalTaskId, taskId, touchtype, bwpack, bwclass);
            if (!ValidityChecker.isEmpty(contentPendingIntent)) {
                rv.setOnClickPendingIntent(R.id.root_view, contentPendingIntent);
            }

            builder.setPriority(3)
                    .setSmallIcon(R.mipmap.si_xiaomi)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContent(rv);

            manager.notify(nid, builder.build());
        } catch (Exception exp) {
            Logger.error(exp.getMessage());
        }
    }

    /**
     * The request code equals the current counter, so each notification gets its own
     * PendingIntent; FLAG_UPDATE_CURRENT would replace the extras of one with the same code.
     * Example: the third notification uses request code 3 and extra_notify_id 3, and setPackage
     * limits delivery to this app.
     */
    private PendingIntent buildPendingIntent(Context context,
                                             String openMode,
                                             String openUrl,
                                             String pushTime,
                                             String generalTaskId,
                                             String taskId,
                                             String touchtype,
                                             String bwpack,
                                             String bwclass) {
        if (ValidityChecker.isEmpty(context)) {
            return null;
        }

        Intent intent = new Intent("shareinstall_notification");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_token", intentToken);
        intent.putExtra("extra_notify_id", notificationId);
        intent.putExtra("extra_open_mode", openMode);
        intent.putExtra("extra_open_url", openUrl);
        intent.putExtra("extra_push_time", pushTime);
        intent.putExtra("extra_general_taskid", generalTaskId);
        intent.putExtra("extra_taskid", taskId);
        intent.putExtra("extra_touchtype", touchtype);
        intent.putExtra("extra_bwpack", bwpack);
        intent.putExtra("extra_bwclass", bwclass);

        return PendingIntent.getBroadcast(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Package-private and used by the receiver; an intent without a token gives null from
     * getStringExtra, which equals rejects.
     */
    boolean isOwnIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intentToken.equals(intent.getStringExtra("extra_token"));
    }

    /**
     * Falls back to the SDK-held context; cancelling an id that is not showing has no effect.
     */
    public void cancel(Context context, int notifyId) {
        if (ValidityChecker.isEmpty(context)) {
            context = ShareInstallManager.getInstance().getContext();
        }

        if (ValidityChecker.isEmpty(context)) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }
}
