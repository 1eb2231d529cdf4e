package com.sh.sdk.shareinstall.listener;

/**
 * Receives the Base64-encoded WebGL vendor and renderer.
 */
public interface WebGListener {
    /**
     * Both values arrive Base64-encoded from the page.
     */
    void onGetWebFinish(String gv, String gr);
}
