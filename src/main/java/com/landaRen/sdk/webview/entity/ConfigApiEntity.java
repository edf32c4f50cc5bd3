package com.landaRen.sdk.webview.entity;

import com.landaRen.sdk.webview.entity.event.ConfigEntity;

/** The precache config answer: {"vals":{"enable","url"}}. */
public class ConfigApiEntity {
    private ConfigEntity vals;

    public ConfigEntity getVals() {
        return vals;
    }
}
