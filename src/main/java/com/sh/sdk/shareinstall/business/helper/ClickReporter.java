package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a click on a push notification.
 */
public class ClickReporter {

    /**
     * Null arguments are posted as empty values. The report goes out asynchronously, and failures
     * are only logged.
     */
    public static void report(Context context, String openMode, String openUrl, String pushTime,
                              String generalTaskId, String taskId, String clickType, String touchtype) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("open_mode", openMode);
        params.put("open_url", openUrl);
        params.put("push_time", pushTime);
        params.put("general_taskid", generalTaskId);
        params.put("taskid", taskId);
        params.put("click_type", clickType);
        params.put("touchtype", touchtype);
        InstallReporter.send(context, "https://report.sdk-service.example/report/click", params);
    }
}
