package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the install params that were delivered and how they were found.
 */
public class InstallReporter {

    /**
     * Sent asynchronously; a failure is only logged.
     */
    public void report(Context context, String appKey, String params, String type) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("appkey", appKey);
        data.put("params", params);
        data.put("type", type);
        send(context, "https://report.sdk-service.example/report/install", data);
    }

    /**
     * Posts a report with the application id.
     */
    static void send(Context context, String url, Map<String, String> params) {
        // These overwrite any same-named entries and change the caller's map.
        params.put("application_id", DeviceInfo.getApplicationId(context));
        params.put("v", "1.2.9");
        // Async; the callbacks run on a ThreadPool thread and only log.
        HttpRequester.post(url, params, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                Logger.error("report failed: " + statusCode + ", " + error);
            }

            @Override
            public void onSuccess(String message) {
                Logger.debug("report: " + message);
            }
        }, true);
    }
}
