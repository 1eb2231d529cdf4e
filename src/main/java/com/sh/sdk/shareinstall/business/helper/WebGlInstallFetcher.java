/*
 * Resolves install parameters by trying sources in order. The first source is channel data
 * embedded in the APK, then the clipboard or clipboard params stored in preferences less than two
 * hours old. The last is a server "collision" match that uses WebGL strings gathered by a view
 * shown inside a Toast. The static fetchStep records the stage reached (1 APK, 2 clipboard, 3
 * collision) and is reset to 0 when the chain delivers its result, either here or in
 * InstallHelper. The WebGL listener writes the webGv and webGr fields and the request senders read
 * them later, so they carry state between the asynchronous steps of one instance.
 */
package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.utils.ClipboardReader;
import com.sh.sdk.shareinstall.business.utils.InstallStats;
import com.sh.sdk.shareinstall.business.utils.Logger;
import com.sh.sdk.shareinstall.business.utils.PrefsStore;
import com.sh.sdk.shareinstall.business.utils.StringCodec;
import com.sh.sdk.shareinstall.business.helper.reader.ChannelInfo;
import com.sh.sdk.shareinstall.business.service.WebInfoListenerRegistry;
import com.sh.sdk.shareinstall.core.ResultCallback;
import com.sh.sdk.shareinstall.core.ShareInstallManager;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.sh.sdk.shareinstall.listener.WebGListener;
import com.sh.sdk.shareinstall.listener.WebInfoCallBackListener;

import java.util.Map;

/**
 * Coordinates webgl, clipboard and collision fallbacks for install data.
 */
public class WebGlInstallFetcher {

    /**
     * This field is public and static, so it is shared by every instance and also reset by
     * InstallHelper.
     */
    public static int fetchStep = 0;

    /**
     * Both start empty and keep the last values reported by GetWebGLInfo, and a failed load leaves
     * them unchanged.
     */
    private String webGv = "";
    private String webGr = "";

    public void fetchInstall(Context context, final String appKey, final String url,
                             final AppGetInstallListener listener) {
        // The manager's context stands in for a null caller context, and it is captured once and
        // used for every later step.
        final Context finalContext = ValidityChecker.isNull(context)
                ? ShareInstallManager.getInstance().getContext() : context;
        fetchStep = 1;
        ChannelInfo channelInfo = ChannelReader.getInstance().read(finalContext);
        Logger.info("channelInfo = " + channelInfo);
        if (channelInfo == null) {     // no channel info in the apk
            fetchFromClipboard(finalContext, appKey, url, listener);
            return;
        }
        Map<String, String> data = channelInfo.getExtraInfo();
        // Only an explicit "shareInstallCode" entry counts as APK channel data, and a channel
        // block without it falls through to the clipboard.
        if (data != null && data.size() > 0 && data.containsKey("shareInstallCode")) {
            String shareInstallCode = data.get("shareInstallCode");
            // A code that is present but empty still ends the chain with source "apk" and does not
            // fall back to the clipboard.
            if (StringCodec.isEmpty(shareInstallCode)) {
                reportInstall(finalContext, appKey, "", "apk", listener);
                return;
            }
            reportInstall(finalContext, appKey, shareInstallCode, "apk", listener);
        } else {
            fetchFromClipboard(finalContext, appKey, url, listener);
        }

    }

    /**
     * Loads webgl info, then sends the request and reports its status to the callback.
     */
    public void fetchWithCallback(final Context context, final String appKey, final String url,
                                  final ResultCallback callback) {
        try {
            loadWebGlInfo(context, new WebGlCallback() {
                @Override
                public void onWebGlResult(boolean success, String gv, String gr) {
                    // The request uses the fields rather than the gv and gr arguments. After a
                    // failed load those fields still hold earlier values, which are empty on a
                    // fresh instance, and the request is sent anyway.
                    new InstallHelper().requestInstallCallback(context, appKey, webGv, webGr, url, callback);
                }
            });
        } catch (Throwable e) {
            Logger.debugException(e);
            if (!ValidityChecker.isNull(callback)) {
                callback.onResult(false, "gl info error!");
            }
        }
    }

    /**
     * Reads clipboard data and reports the resolved install payload.
     */
    private void fetchFromClipboard(final Context context, final String appKey, final String url,
                                    final AppGetInstallListener listener) {
        fetchStep = 2;
        String clipParams = ClipboardReader.getInstance().read();
        if (StringCodec.isBlank(clipParams)) {
            String clipboard = PrefsStore.get(context, "clip_params", "");
            long clipboardTime = PrefsStore.get(context, "clip_time", 0L);
            // Saved params are reused only within two hours of clip_time. For example, params
            // saved 90 minutes ago (5,400,000 ms) are reported, while params saved 3 hours ago
            // move the chain to the collision step. A missing clip_time defaults to 0, which is
            // always stale.
            if (!TextUtils.isEmpty(clipboard) && clipboardTime + 2 * 60 * 60 * 1000 >= System.currentTimeMillis()) {
                // reuse clipboard params stored within the last two hours
                reportInstall(context, appKey, clipboard, "clipboard", listener);
            } else {
                fetchFromCollision(context, appKey, url, listener);
            }
            return;
        }
        // clipboard holds install params
        reportInstall(context, appKey, clipParams, "clipboard", listener);
        // The clipboard is cleared only after a live read has been reported, and the saved-params
        // and collision paths above leave it untouched.
        ClipboardReader.getInstance().clear();
    }


    /**
     * Refreshes webgl and sends a collision request when needed.
     */
    private void fetchFromCollision(final Context context, final String appKey, final String url,
                                    final AppGetInstallListener listener) {
        fetchStep = 3;
        try {
            loadWebGlInfo(context, new WebGlCallback() {
                @Override
                public void onWebGlResult(boolean success, String gv, String gr) {
                    // webgl info could not be loaded
                    if (!success) {
                        // A failed WebGL load ends the chain with empty params instead of
                        // retrying.
                        reportInstall(context, appKey, "", "collision", listener);
                        return;
                    }
                    sendWebGlRequest(context, appKey, url, listener);
                }
            });
        } catch (Throwable e) {
            Logger.debugException(e);
            reportInstall(context, appKey, "", "collision", listener);
        }
    }


    /**
     * Loads webgl info from the sdk web view and reports the result asynchronously.
     */
    private void loadWebGlInfo(final Context context, final WebGlCallback callback) {
        try {
            final WebInfoCallBackListener webInfoCallBackListener = new WebInfoCallBackListener() {
                @Override
                public void onWebInfoErrorCallBack() {
                    // The error listener removes itself from the registry before reporting the
                    // failure.
                    WebInfoListenerRegistry.getInstance().unregister(this);
                    if (!ValidityChecker.isNull(callback)) {
                        callback.onWebGlResult(false, webGv, webGr);
                    }
                }
            };
            // The registry key is passed to GetWebGLInfo, which links that view to this error
            // listener.
            String key = WebInfoListenerRegistry.keyOf(webInfoCallBackListener);
            WebInfoListenerRegistry.getInstance().register(key, webInfoCallBackListener);
            GetWebGLInfo getWebGLInfo = new GetWebGLInfo(context, key);
            getWebGLInfo.setWebGListener(new WebGListener() {
                @Override
                public void onGetWebFinish(String gv, String gr) {
                    webGv = gv;
                    webGr = gr;
                    if (!ValidityChecker.isNull(callback)) {
                        callback.onWebGlResult(true, webGv, webGr);
                    }
                }
            });
            // The GetWebGLInfo view is shown as the custom view of a short Toast, and results
            // later arrive through one of the two listeners above.
            Toast toast = new Toast(context);
            toast.setView(getWebGLInfo);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Throwable e) {
            // A failure to build or show the view reports false along with the current field
            // values.
            Logger.debugException(e);
            if (!ValidityChecker.isNull(callback)) {
                callback.onWebGlResult(false, webGv, webGr);
            }
        }
    }


    /**
     * Sends the collision api request with the loaded webgl result.
     */
    private void sendWebGlRequest(Context context, final String appKey, String url,
                                  final AppGetInstallListener listener) {
        new InstallHelper().requestInstall(context, appKey, webGv, webGr, url, listener);
    }


    /**
     * Reports the resolved install result to the listener and runtime state.
     */
    private void reportInstall(Context context, String appKey, String params, String type,
                               final AppGetInstallListener listener) {
        // The reset comes first, marking the fetch chain as finished before the listener runs.
        fetchStep = 0;
        if (listener != null) {
            params = StringCodec.normalize(params);
            listener.onGetInstallFinish(params);
        }
        // Empty params still reach the listener but are neither reported nor recorded.
        if (StringCodec.isEmpty(params)) {
            return;
        }
        if (ValidityChecker.isNull(context)) {
            context = ShareInstallManager.getInstance().getContext();
        }

        // type records which source produced the params, one of "apk", "clipboard" or "collision".
        new InstallReporter().report(context, appKey, params, type);
        InstallStats.recordInstall(context, params);
    }

    private interface WebGlCallback {
        /**
         * Called when loading webgl data finishes or fails.
         */
        void onWebGlResult(boolean success, String webgv, String webgr);
    }
}
