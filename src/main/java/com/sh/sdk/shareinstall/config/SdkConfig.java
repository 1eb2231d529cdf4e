package com.sh.sdk.shareinstall.config;

/**
 * Endpoints and switches that the bootstrap domain hands out.
 */
public class SdkConfig {
    private String appH;
    private String delH;
    private String checkS;
    /**
     * Defaults to 0; the string fields stay null until set.
     */
    private int collectInfo;
    private String isInstall;
    private String isActive;
    private String isOnline;
    private String isActivity;

    public String getAppH() {
        return appH;
    }

    /**
     * Setters return this so a config can be built in one chain.
     */
    public SdkConfig setAppH(String appH) {
        this.appH = appH;
        return this;
    }

    public String getDelH() {
        return delH;
    }

    public SdkConfig setDelH(String delH) {
        this.delH = delH;
        return this;
    }

    public String getCheckS() {
        return checkS;
    }

    public SdkConfig setCheckS(String checkS) {
        this.checkS = checkS;
        return this;
    }

    public SdkConfig setCollectInfo(int collectInfo) {
        this.collectInfo = collectInfo;
        return this;
    }

    public SdkConfig setIsInstall(String isInstall) {
        this.isInstall = isInstall;
        return this;
    }

    public SdkConfig setIsActive(String isActive) {
        this.isActive = isActive;
        return this;
    }

    public SdkConfig setIsOnline(String isOnline) {
        this.isOnline = isOnline;
        return this;
    }

    public SdkConfig setIsActivity(String isActivity) {
        this.isActivity = isActivity;
        return this;
    }
}
