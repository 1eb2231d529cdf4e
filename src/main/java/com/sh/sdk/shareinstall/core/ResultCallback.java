package com.sh.sdk.shareinstall.core;

/**
 * Status of a request and its message.
 */
public interface ResultCallback {
    /**
     * status is false when the request failed; message then carries the reason.
     */
    void onResult(boolean status, String message);
}
