package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the heartbeat with the device's info.
 */
public class HeartbeatReporter {

    public void report(Context context, Map<String, String> deviceInfo) {
        // Copied because send adds application_id and v to the map it is given.
        InstallReporter.send(context, "https://report.sdk-service.example/report/heartbeat",
                new HashMap<String, String>(deviceInfo));
    }
}
