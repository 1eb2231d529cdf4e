package com.sh.sdk.shareinstall.business.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.sh.sdk.shareinstall.business.service.LocationTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facts about the device and the app that the SDK sends or checks.
 */
public class DeviceInfo {

    public interface StatusCallback {
        void onStatus(boolean foreground);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Tells whether this process is the foreground one.
     */
    public static void checkStatus(Context context, StatusCallback callback) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // foreground stays false when the list is null or this pid is absent from it.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        boolean foreground = false;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    foreground = process.importance
                            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // The callback runs on the calling thread before checkStatus returns.
        callback.onStatus(foreground);
    }

    /**
     * Stores the time the app was opened from a notification.
     */
    public static void recordOpen(Context context) {
        // Overwrites the previous time. The heartbeat sends it as last_open.
        PrefsStore.put(context, "last_open", System.currentTimeMillis());
    }

    /**
     * The fields that the heartbeat reports.
     */
    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("application_id", getApplicationId(context));
        info.put("device", getDeviceModel());
        info.put("os_version", getOsVersion());
        // "0" when no open has been recorded.
        info.put("last_open", String.valueOf(PrefsStore.get(context, "last_open", 0L)));
        info.put("location", LocationTracker.getInstance().getLocationJson());
        return info;
    }
}
