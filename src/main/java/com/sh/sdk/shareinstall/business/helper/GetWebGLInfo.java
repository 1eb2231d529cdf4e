package com.sh.sdk.shareinstall.business.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sh.sdk.shareinstall.business.service.WebInfoListenerRegistry;
import com.sh.sdk.shareinstall.business.utils.PrefsStore;
import com.sh.sdk.shareinstall.listener.WebGListener;

/**
 * A web view whose page reads WebGL's unmasked vendor and renderer and hands them, Base64-encoded,
 * to the listener; a page without WebGL reports an error under the given key.
 */
@SuppressLint("ViewConstructor")
public class GetWebGLInfo extends WebView {
    /**
     * btoa throws on characters above U+00FF; in that case neither bridge method is called.
     */
    private static final String PAGE = "<html><body><script>"
            + "var c = document.createElement('canvas');"
            + "var gl = c.getContext('webgl') || c.getContext('experimental-webgl');"
            + "var info = gl && gl.getExtension('WEBGL_debug_renderer_info');"
            + "if (info) {"
            + " shareinstall.onWebGLInfo(btoa(gl.getParameter(info.UNMASKED_VENDOR_WEBGL)),"
            + " btoa(gl.getParameter(info.UNMASKED_RENDERER_WEBGL)));"
            + "} else {"
            + " shareinstall.onWebGLError();"
            + "}"
            + "</script></body></html>";

    private final String key;
    private WebGListener webGListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public GetWebGLInfo(Context context, String key) {
        super(context);
        this.key = key;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WebGLBridge(), "shareinstall");
        // Loading starts in the constructor, so results can arrive before a listener is set.
        loadDataWithBaseURL(null, PAGE, "text/html", "UTF-8", null);
    }

    public void setWebGListener(WebGListener listener) {
        webGListener = listener;
    }

    class WebGLBridge {
        @JavascriptInterface
        public void onWebGLInfo(String gv, String gr) {
            // Stored before the listener is checked, so a result that arrives with no listener set
            // is still kept.
            PrefsStore.put(getContext(), "webgl_gv", gv);
            PrefsStore.put(getContext(), "webgl_gr", gr);
            // Bridge methods run on a WebView background thread, not the UI thread.
            if (webGListener != null) {
                webGListener.onGetWebFinish(gv, gr);
            }
        }

        @JavascriptInterface
        public void onWebGLError() {
            // The error path reaches the registry under the key only, never the WebGListener.
            WebInfoListenerRegistry.getInstance().notifyError(key);
        }
    }
}
