package com.sh.sdk.shareinstall.listener;

/**
 * Receives the install params that the followed link carried, "" when none were found.
 */
public interface AppGetInstallListener {
    /**
     * Called with "" as well, so an empty code means no params.
     */
    void onGetInstallFinish(String code);
}
