package com.sh.sdk.shareinstall.core;

import android.content.Context;

import com.sh.sdk.shareinstall.business.service.ActivityTracker;
import com.sh.sdk.shareinstall.business.service.HeartbeatTimer;
import com.sh.sdk.shareinstall.business.service.LocationTracker;
import com.sh.sdk.shareinstall.business.service.NotificationReceiverRegistrar;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;

/**
 * The SDK's start; keeps the application context that the other parts fall back to.
 */
public class ShareInstallManager {
    private static ShareInstallManager instance;
    private Context context;

    public static ShareInstallManager getInstance() {
        if (instance == null) {
            synchronized (ShareInstallManager.class) {
                if (instance == null) {
                    instance = new ShareInstallManager();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the application context and starts activity tracking, the notification click
     * receiver, the heartbeat and the location lookup.
     */
    public void init(Context cx) {
        // A null context is ignored and the SDK stays uninitialized.
        if (ValidityChecker.isNull(cx)) {
            return;
        }

        // The application context is kept so the singleton never holds on to an activity. Every
        // start below gets that same context.
        context = cx.getApplicationContext();
        ActivityTracker.registerLifecycle(context);
        NotificationReceiverRegistrar.getInstance().register(context);
        HeartbeatTimer.getInstance().schedule(context);
        LocationTracker.getInstance().start(context);
    }

    public Context getContext() {
        // Null until init has run with a context.
        return context;
    }
}
