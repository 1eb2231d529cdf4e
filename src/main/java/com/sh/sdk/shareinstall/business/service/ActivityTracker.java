/*
 * Tracks the app's activity lifecycle. registerLifecycle attaches one callback set to the
 * Application. On each resume that callback set stores the resumed activity under a single key in
 * a shared map, sets the resumed flag, and forwards a weak reference to the listener given to
 * setListener. A pause removes that key, so getTopActivity returns null between a pause and the
 * next resume. A stop asks DeviceInfo for the foreground status and clears the resumed flag only
 * when it reports background. All state is static, so calling registerLifecycle again adds a
 * second callback set that shares the same map and flag.
 */
package com.sh.sdk.shareinstall.business.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.Logger;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityTracker {
    /**
     * Becomes true on the first resume and goes back to false only when a stop is followed by a
     * background report; isResumed reads it.
     */
    private static AtomicBoolean resumed = new AtomicBoolean(false);
    /**
     * Holds at most one entry, under "top_activity_key"; weak references let a finished activity
     * be collected even while it is still stored here.
     */
    private static ConcurrentHashMap<String, WeakReference<Activity>> activityRefs = new ConcurrentHashMap<>();

    /**
     * Read at each callback rather than captured at registration, so a listener set after
     * registerLifecycle still receives later events.
     */
    private static ActivityListener listener;

    /**
     * Registration goes through the application context, so the callbacks cover every activity of
     * the process, not only the one passed in; nothing is registered when the context is empty.
     */
    public static void registerLifecycle(final Context context) {
        if (ValidityChecker.isEmpty(context)) {
            return;
        }

        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Logger.error("onActivityResumed ="+activity);
                        // The listener is told before the map is updated, so a listener calling
                        // getTopActivity here does not yet see this activity.
                        notifyResumed(new WeakReference<>(activity), listener);

                        if (activityRefs == null) {
                            activityRefs = new ConcurrentHashMap<>();
                        }

                        // Each resume overwrites the single key, so the entry always points at the
                        // latest resumed activity.
                        activityRefs.put("top_activity_key", new WeakReference<>(activity));


                        if (!resumed.get()) {
                            resumed.set(true);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (activityRefs == null) {
                            activityRefs = new ConcurrentHashMap<>();
                        }

                        if (ValidityChecker.isEmpty(activityRefs)) {
                            return;
                        }

                        // The key is removed on any pause, whichever activity paused.
                        activityRefs.remove("top_activity_key");
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // The status arrives through a callback, so the flag may be cleared after
                        // this method returns; a foreground report leaves the flag unchanged, as
                        // when one activity stops while another of the app is showing.
                        DeviceInfo.checkStatus(context.getApplicationContext(), new DeviceInfo.StatusCallback() {
                            @Override
                            public void onStatus(boolean foreground) {
                                if (!foreground) {
                                    resumed.set(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        notifyDestroyed(new WeakReference<>(activity), listener);
                    }
                });
    }

    public static boolean isResumed() {
        return resumed.get();
    }

    /**
     * Returns null when no entry exists, including between a pause and the next resume, or when
     * the referenced activity has been collected.
     */
    public static Activity getTopActivity() {
        if (ValidityChecker.isEmpty(activityRefs)) {
            return null;
        }

        WeakReference<Activity> ref = activityRefs.get("top_activity_key");
        if (ValidityChecker.isEmpty(ref)) {
            return null;
        }

        return ref.get();
    }


    public static void setListener(ActivityListener newListener) {
        listener = newListener;
    }

    private static void notifyResumed(WeakReference<Activity> topActivityRef, ActivityListener activityListener) {
       if(ValidityChecker.isEmpty(activityListener)){
           return ;
       }

        activityListener.onResumed(topActivityRef);
    }

    private static void notifyDestroyed(WeakReference<Activity> topActivityRef, ActivityListener activityListener) {
        if(ValidityChecker.isEmpty(activityListener)){
            return ;
        }

        activityListener.onDestroyed(topActivityRef);
    }

    /**
     * Each callback receives a fresh weak reference, so implementations must check get() for null
     * before using the activity.
     */
    public interface ActivityListener {
        void onResumed(WeakReference<Activity> topActivityRef);
        void onDestroyed(WeakReference<Activity> topActivityRef);
    }
}
