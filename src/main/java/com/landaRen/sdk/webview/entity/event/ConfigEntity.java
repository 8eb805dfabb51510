package com.landaRen.sdk.webview.entity.event;

/**
 * The precache switch and page from the config server.
 */
public class ConfigEntity {
    private boolean enable;
    private String url;

    public boolean isEnable() {
        return enable;
    }

    public String getUrl() {
        return url;
    }
}
