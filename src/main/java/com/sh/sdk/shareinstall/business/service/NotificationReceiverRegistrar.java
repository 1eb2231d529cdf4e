/*
 * Registers a receiver for the notification tap broadcasts built by NotificationHelper, guarded by
 * a flag so it is registered once. The receiver accepts only intents carrying the helper's token
 * and opens the carried URL as a view intent. For open modes 2 to 4, when both a package and a
 * class are given, that intent targets an explicit component. It then cancels the notification,
 * records the open through DeviceInfo and reports the click through ClickReporter.
 */
package com.sh.sdk.shareinstall.business.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.Logger;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.helper.ClickReporter;

import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationReceiverRegistrar {
    private static NotificationReceiverRegistrar instance;

    /**
     * Set before the attempt, so a failed registration is not retried on later calls.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    public static NotificationReceiverRegistrar getInstance() {
        if (instance == null) {
            synchronized (NotificationReceiverRegistrar.class) {
                if (instance == null) {
                    instance = new NotificationReceiverRegistrar();
                }
            }
        }

        return instance;
    }

    public void register(Context context) {
        if (ValidityChecker.isEmpty(context)) {
            return;
        }

        if (registered.get()) {
            return;
        }

        registered.set(true);

        try {
            IntentFilter filter = new IntentFilter("shareinstall_notification");
            // Registered on the application context so it stays active independently of any
            // activity.
            context.getApplicationContext().registerReceiver(new NotificationReceiver(), filter);
        } catch (Exception exp) {
            Logger.error(exp.getMessage());
        }
    }

    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ValidityChecker.isEmpty(context) || ValidityChecker.isEmpty(intent)) {
                return;
            }

            String action = intent.getAction();

            if (!"shareinstall_notification".equals(action)) {
                return;
            }

            // Rejects broadcasts carrying another token, such as those from notifications posted
            // by an earlier process.
            if (!NotificationHelper.getInstance().isOwnIntent(intent)) {
                return;
            }

            // Defaults to -1 when absent; the helper's ids start at 1, so cancelling -1 matches
            // nothing it posted.
            int notifyId = intent.getIntExtra("extra_notify_id", -1);

            String openMode = intent.getStringExtra("extra_open_mode");
            String openUrl = intent.getStringExtra("extra_open_url");
            String pushTime = intent.getStringExtra("extra_push_time");
            String generalTaskId = intent.getStringExtra("extra_general_taskid");
            String taskId = intent.getStringExtra("extra_taskid");
            String touchtype = intent.getStringExtra("extra_touchtype");
            String bwpack = intent.getStringExtra("extra_bwpack");
            String bwclass = intent.getStringExtra("extra_bwclass");

            // For other open modes, or when either name is missing, the system picks the handler
            // from the URL alone.
            Intent openIntent = new Intent(Intent.ACTION_VIEW, openUrl == null ? null : Uri.parse(openUrl));

            if ("2".equals(openMode) || "3".equals(openMode) || "4".equals(openMode)) {
                if (!TextUtils.isEmpty(bwpack) && !TextUtils.isEmpty(bwclass)) {
                    openIntent.setClassName(bwpack, bwclass);
                }
            }

            // NEW_TASK is required because a receiver context, not an activity, starts the
            // activity.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);

            NotificationHelper.getInstance().cancel(context, notifyId);
            DeviceInfo.recordOpen(context);
            // Missing values are sent as empty strings; the fixed "2" is passed as is for every
            // tap.
            ClickReporter.report(context,
                    TextUtils.isEmpty(openMode) ? "" : openMode,
                    TextUtils.isEmpty(openUrl) ? "" : openUrl,
                    TextUtils.isEmpty(pushTime) ? "" : pushTime,
                    TextUtils.isEmpty(generalTaskId) ? "" : generalTaskId,
                    TextUtils.isEmpty(taskId) ? "" : taskId,
                    "2",
                    TextUtils.isEmpty(touchtype) ? "" : touchtype);
        }
    }
}
