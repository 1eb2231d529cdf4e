/*
 * Runs periodic heartbeat reports. schedule resolves a context, replaces any pending task and runs
 * a HeartbeatTask at once and then every 15 minutes on one shared Timer thread. Each run sends
 * device info through HeartbeatReporter.
 */
package com.sh.sdk.shareinstall.business.service;

import android.content.Context;

import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.helper.HeartbeatReporter;
import com.sh.sdk.shareinstall.core.ShareInstallManager;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {
    private static HeartbeatTimer instance;
    private Timer timer;
    private TimerTask timerTask;

    public static HeartbeatTimer getInstance() {
        if (instance == null) {
            synchronized (HeartbeatTimer.class) {
                if (instance == null) {
                    instance = new HeartbeatTimer();
                }
            }
        }

        return instance;
    }

    public void schedule(Context cx) {
        if (ValidityChecker.isEmpty(cx)) {
            cx = ShareInstallManager.getInstance().getContext();
        }

        if (ValidityChecker.isEmpty(cx)) {
            return;
        }

        // The application context is kept so the long-lived task does not hold on to an activity.
        Context context = cx.getApplicationContext();

        // Cancelling the old task before creating a new one keeps repeated schedule calls from
        // stacking several periodic reports on the same timer.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new HeartbeatTask(context);
        }

        // runs immediately, then every 15 minutes
        timer.schedule(timerTask, 0, 15 * 60 * 1000);
    }

    /**
     * Each run creates a new reporter and reads device info afresh, so every report reflects the
     * device state at run time.
     */
    class HeartbeatTask extends TimerTask {
        private Context context;

        public HeartbeatTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            new HeartbeatReporter().report(context, DeviceInfo.getDeviceInfo(context));
        }
    }

}
