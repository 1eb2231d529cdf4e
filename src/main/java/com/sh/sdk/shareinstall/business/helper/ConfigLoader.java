package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.StringCodec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads remote configuration for the signal switch.
 */
public class ConfigLoader {

    /**
     * Callback interface for configuration status.
     */
    public interface ConfigCallback {
        /**
         * Signal switch is enabled.
         */
        void onEnabled();

        /**
         * Signal switch is disabled or unavailable.
         */
        void onDisabled();
    }

    /**
     * Loads configuration from the remote signal endpoint and returns the flag through the callback.
     */
    public void loadConfig(Context context, final ConfigCallback callback) {
        // Unlike the other helpers, a null context is not checked here before DeviceInfo reads it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", DeviceInfo.getDeviceModel());
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("os", "android");
        params.put("application_id", DeviceInfo.getApplicationId(context));
        params.put("v", "1.2.9");
        HttpRequester.post("https://config.sdk-service.example/signal/config", params, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                // A network failure reads as "disabled". The callback never learns the request
                // failed.
                notifyDisabled(callback);
            }

            @Override
            public void onSuccess(String message) {
                try {
                    message = StringCodec.decode(message);
                    JSONObject json = new JSONObject(message);
                    // optJSONObject returns null when "data" is absent. The next line then throws,
                    // and the catch reports "disabled".
                    JSONObject data = json.optJSONObject("data");
                    // A missing or non-boolean "vs_flag" reads as false.
                    boolean vsFlag = data.optBoolean("vs_flag");
                    if (vsFlag) {
                        notifyEnabled(callback);
                    } else {
                        notifyDisabled(callback);
                    }
                } catch (Exception e) {
                    notifyDisabled(callback);
                }
            }
        }, true);
    }

    /**
     * Notifies that the signal switch is enabled.
     */
    private void notifyEnabled(ConfigCallback callback) {
        if (!ValidityChecker.isNull(callback)) {
            callback.onEnabled();
        }
    }

    /**
     * Notifies that the signal switch is disabled or unavailable.
     */
    private void notifyDisabled(ConfigCallback callback) {
        if (!ValidityChecker.isNull(callback)) {
            callback.onDisabled();
        }
    }
}
