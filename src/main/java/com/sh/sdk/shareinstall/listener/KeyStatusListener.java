package com.sh.sdk.shareinstall.listener;

/**
 * Result of the app key check.
 */
public interface KeyStatusListener {
    void onSuccess();

    /**
     * message describes why the key check failed.
     */
    void onFail(String message);
}
