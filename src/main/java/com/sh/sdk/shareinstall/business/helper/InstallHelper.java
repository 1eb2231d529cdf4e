/*
 * Sends a device fingerprint to an install endpoint and turns the reply into install data or a
 * yes/no result. buildParams gathers screen density, screen size in dp, WebGL vendor and renderer
 * strings, OS and version into a JSON object, with cached preferences winning over the passed
 * strings. CodeEncoder encodes that object as the single "code" parameter. requestInstallWithStats
 * delivers the "cus" value through finishInstall, which resets WebGlInstallFetcher.fetchStep to 0
 * on every outcome, while requestInstallCallback only reports whether status was "0". Both paths
 * decode replies with StringCodec before JSON parsing.
 */
package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;
import android.text.TextUtils;

import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.utils.CodeEncoder;
import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.InstallStats;
import com.sh.sdk.shareinstall.business.utils.Logger;
import com.sh.sdk.shareinstall.business.utils.ParamBuilder;
import com.sh.sdk.shareinstall.business.utils.ScreenInfo;
import com.sh.sdk.shareinstall.business.utils.StringCodec;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.core.ResultCallback;
import com.sh.sdk.shareinstall.business.utils.PrefsStore;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.sh.sdk.shareinstall.listener.AppGetStatisticsListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles install requests.
 */
public class InstallHelper {

    /**
     * Requests install data from the server.
     */
    public void requestInstall(final Context context, final String appKey,
                               String webGv, String webGr, final String url,
                               final AppGetInstallListener listener) {
        // Passing a null statistics listener selects the plain path. The install listener is
        // notified, the code is recorded, and a successful reply is also reported as a "collision"
        // install.
        requestInstallWithStats(context, appKey, webGv, webGr, url, listener, null);
    }

    /**
     * Sends the request and reports to the callback whether the server returned status 0.
     */
    public void requestInstallCallback(Context context, String appKey,
                                       String webGv, String webGr, String url,
                                       final ResultCallback callback) {
        // A null context or a null appKey fails through the callback before any request, and a
        // null callback makes every outcome silent.
        if (ValidityChecker.isNull(context)) {
            notifyResult(callback, false, "context is null!");
            return;
        }
        if (ValidityChecker.isNull(appKey)) {
            notifyResult(callback, false, "appkey is null!");
            return;
        }
        Map<String, String> params = buildParams(context, appKey, webGv, webGr);
        Logger.debug("d s p: url = " + url);
        HttpRequester.post(url, params, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                Logger.error("onFailure: " + statusCode + ", " + error);
                notifyResult(callback, false, error);
            }

            @Override
            public void onSuccess(String message) {
                message = StringCodec.decode(message);
                try {
                    JSONObject json = new JSONObject(message);
                    String statusCode = json.optString("status");
                    if ("0".equals(statusCode)) {
                        notifyResult(callback, true, "success");
                    } else {
                        // Any non-zero status, including a missing one that reads as an empty
                        // string, reports false with the status embedded in the message.
                        notifyResult(callback, false, "delete failed【" + statusCode + "】");
                    }
                } catch (Exception e) {
                    Logger.debugException(e);
                    // A reply that cannot be parsed after decoding reports false with the
                    // exception message.
                    notifyResult(callback, false, e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Requests install data and passes the result to the listeners.
     */
    public void requestInstallWithStats(Context context, final String appKey,
                                        String webGv, String webGr, final String url,
                                        final AppGetInstallListener listener,
                                        final AppGetStatisticsListener statisticsListener) {
        // A null context still finishes the flow with an empty code so listeners are not left
        // waiting, and finishInstall then skips the stats record.
        if (ValidityChecker.isNull(context)) {
            finishInstall(context, "", listener, statisticsListener);
            return;
        }
        Map<String, String> params = buildParams(context, appKey, webGv, webGr);
        HttpRequester.post(url, params, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                // A network failure is treated like having no install data, so listeners receive
                // an empty code.
                finishInstall(context, "", listener, statisticsListener);
            }

            @Override
            public void onSuccess(String message) {
                message = StringCodec.decode(message);

                try {
                    JSONObject json = new JSONObject(message);
                    String statusCode = json.optString("status");
                    if ("0".equals(statusCode)) {
                        // optString returns "" when "cus" is absent, so a status-0 reply without
                        // it yields an empty code rather than an error.
                        String cus = json.optString("cus");
                        finishInstall(context,
                                StringCodec.isEmpty(cus) ? "" : StringCodec.normalize(cus),
                                listener, statisticsListener);
                        // The statistics listener has already received the code inside
                        // finishInstall, and this return keeps the collision report on the plain
                        // install path only.
                        if (statisticsListener != null) {
                            return;
                        }
                        // cus is normalized again here, and the report is sent even when cus is
                        // empty.
                        new InstallReporter().report(context, appKey, StringCodec.normalize(cus), "collision");
                    } else {
                        finishEmpty(context, listener, statisticsListener);
                    }
                } catch (Exception e) {
                    // A malformed or undecodable reply ends as an empty-code finish.
                    finishEmpty(context, listener, statisticsListener);
                }
            }
        }, true);
    }

    private void finishEmpty(Context context, AppGetInstallListener listener,
                             AppGetStatisticsListener statisticsListener) {
        finishInstall(context, "", listener, statisticsListener);
    }

    private void finishInstall(Context context, String code, AppGetInstallListener listener,
                               AppGetStatisticsListener statisticsListener) {
        // Resetting the shared step counter marks the fetch chain as finished for
        // WebGlInstallFetcher, whatever the result.
        WebGlInstallFetcher.fetchStep = 0;
        // The statistics listener takes priority. When it is present, the install listener is not
        // called and nothing is recorded.
        if (statisticsListener != null) {
            statisticsListener.onGetStatisticsFinish(code, "collision");
            return;
        }
        if (listener != null) {
            listener.onGetInstallFinish(code);
        }
        if (ValidityChecker.isNull(context)) {
            return;
        }
        // Recording needs a context, so it is the only step skipped when the context is null.
        InstallStats.recordInstall(context, code);
    }

    private Map<String, String> buildParams(Context context, String appKey,
                                            String webGv, String webGr) {
        Map<String, String> params = new HashMap<String, String>();
        // Without a context the map is empty, so the request carries no "code" parameter at all.
        if (ValidityChecker.isNull(context)) {
            return params;
        }
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        // Previously cached WebGL strings override the ones passed in, and either choice is run
        // through StringCodec.decode before being stored.
        String cachedWebGv = PrefsStore.get(context, "webgl_gv", "");
        String cachedWebGr = PrefsStore.get(context, "webgl_gr", "");
        JSONObject codeJson = new JSONObject();
        try {
            codeJson.put("sp", "" + scaleDensity);
            codeJson.put("gv", TextUtils.isEmpty(cachedWebGv)
                    ? StringCodec.decode(webGv) : StringCodec.decode(cachedWebGv));
            codeJson.put("gr", TextUtils.isEmpty(cachedWebGr)
                    ? StringCodec.decode(webGr) : StringCodec.decode(cachedWebGr));
            codeJson.put("os", "android");
            codeJson.put("osver", DeviceInfo.getOsVersion());
            codeJson.put("v", "1.2.9");
            codeJson.put("li", ParamBuilder.buildLi(true));
            // Pixel sizes are converted to dp by dividing by density and truncating. For example,
            // 1080x2340 px at density 2.75 gives 392x850.
            int width = (int) (ScreenInfo.getScreenWidth(context) / scaleDensity);
            int height = (int) (ScreenInfo.getScreenHeight(context) / scaleDensity);
            // The two values are ordered so that sw is always the shorter side, which makes them
            // identical in portrait and landscape.
            if (width > height) {
                codeJson.put("sw", String.valueOf(height));
                codeJson.put("sh", String.valueOf(width));
            } else {
                codeJson.put("sw", String.valueOf(width));
                codeJson.put("sh", String.valueOf(height));
            }
            codeJson.put("appkey", appKey);
        } catch (Exception e) {
            // send whatever fields were already set
        }
        // If a put throws partway through, the fields set so far are still encoded and sent.
        params.put("code", CodeEncoder.encode(codeJson.toString()));
        return params;
    }

    private void notifyResult(ResultCallback callback, boolean status, String message) {
        if (ValidityChecker.isNull(callback)) {
            return;
        }
        callback.onResult(status, message);
    }
}
