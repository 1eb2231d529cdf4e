package com.sh.sdk.shareinstall.listener;

/**
 * Called when the web page could not read its WebGL info.
 */
public interface WebInfoCallBackListener {
    /**
     * No WebGL vendor or renderer is passed in this case.
     */
    void onWebInfoErrorCallBack();
}
