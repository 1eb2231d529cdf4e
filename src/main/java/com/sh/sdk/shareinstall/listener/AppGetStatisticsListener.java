package com.sh.sdk.shareinstall.listener;

/**
 * Receives the install params together with the way they were found.
 */
public interface AppGetStatisticsListener {
    /**
     * type names the way the params were found, as sent in the install report.
     */
    void onGetStatisticsFinish(String code, String type);
}
