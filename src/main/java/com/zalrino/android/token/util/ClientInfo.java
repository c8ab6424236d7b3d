package com.zalrino.android.token.util;

/**
 * The client's build information, read by EnvironmentManager from assets/info.json.
 */
public class ClientInfo {
    private String channelId;

    public String getChannelId() {
        return channelId;
    }
}
