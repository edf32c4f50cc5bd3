package com.landaRen.sdk.webview.entity.event;

/** Whether the pages are precached, and the preload page that does it. */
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
