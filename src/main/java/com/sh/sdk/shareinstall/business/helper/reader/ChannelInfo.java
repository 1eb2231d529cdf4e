package com.sh.sdk.shareinstall.business.helper.reader;

import java.util.Map;

/**
 * The channel that an APK was built for and the extra info written beside it.
 */
public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    /**
     * The map is kept as given; a channel missing from the JSON arrives as "".
     */
    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "ChannelInfo{channel='" + channel + "', extraInfo=" + extraInfo + "}";
    }
}
