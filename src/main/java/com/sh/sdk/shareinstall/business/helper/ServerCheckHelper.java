/*
 * Fetches the SDK's working endpoint URLs and feature switches from a fixed bootstrap URL and
 * returns them as an SdkConfig. checkServer posts the app key, a client type and the SDK version.
 * It parses the reply as plain JSON, without the StringCodec decode used by the other requests
 * here, and ends in one of the two ServerCheckCallback methods. That call is skipped when the
 * callback is null.
 */
package com.sh.sdk.shareinstall.business.helper;

import com.sh.sdk.shareinstall.config.SdkConfig;
import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads SDK endpoint config from the bootstrap domain.
 */
public class ServerCheckHelper {

    /**
     * For a non-null callback, each checkServer call ends in exactly one of these methods.
     */
    public interface ServerCheckCallback {
        /**
         * Bootstrap response was valid and config was loaded.
         */
        void onSuccess(SdkConfig config);

        /**
         * Bootstrap request failed or returned an invalid response.
         */
        void onFailure();
    }

    /**
     * Loads the real API domain from the built-in bootstrap domain.
     */
    public void checkServer(String appKey, final ServerCheckCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ctype", "2");
        params.put("appkey", appKey);
        params.put("ver", "1.2.9");

        HttpRequester.post("https://check.sdk-service.example/wwwroot", params, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                notifyFailure(callback);
            }

            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    String code = json.optString("Code");
                    // Only the string "200" in "Code" counts as success. Any other value, or a
                    // missing field, falls through to onFailure.
                    if ("200".equals(code)) {
                        String urlAppH = json.optString("Url1");
                        String urlCheckS = json.optString("Url2");
                        String urlDelH = json.optString("Url3");
                        // Url1 and Url2 are mandatory, while Url3 may be empty and is stored as
                        // given.
                        if (ValidityChecker.isEmpty(urlAppH) || ValidityChecker.isEmpty(urlCheckS)) {
                            notifyFailure(callback);
                            return;
                        }
                        SdkConfig sdkConfig = new SdkConfig();
                        // optInt("Report") yields 0 when the field is absent or not numeric, and
                        // the four Is* values yield "" when absent, so a minimal reply still
                        // builds a config.
                        sdkConfig.setAppH(urlAppH)
                                .setDelH(urlDelH)
                                .setCheckS(urlCheckS)
                                .setCollectInfo(json.optInt("Report"))
                                .setIsInstall(json.optString("IsInstall"))
                                .setIsActive(json.optString("IsActive"))
                                .setIsOnline(json.optString("IsOnline"))
                                .setIsActivity(json.optString("IsActivity"));
                        deliverResult(callback, sdkConfig);
                        return;
                    }
                    notifyFailure(callback);
                } catch (Exception e) {
                    // Malformed JSON is reported as an ordinary failure, with no detail passed to
                    // the callback.
                    notifyFailure(callback);
                }
            }
        }, true);
    }

    /**
     * Notifies caller that bootstrap endpoint load succeeded.
     */
    private void deliverResult(ServerCheckCallback callback, SdkConfig config) {
        if (callback != null) {
            callback.onSuccess(config);
        }
    }

    /**
     * Notifies caller that bootstrap endpoint load failed.
     */
    private void notifyFailure(ServerCheckCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
