/*
 * Wraps one ConfigEntity in the field vals, with a plain getter and setter.
 */
package com.landaRen.sdk.webview.entity;

import com.landaRen.sdk.webview.entity.event.ConfigEntity;

public class ConfigApiEntity {
    private ConfigEntity vals;

    public ConfigEntity getVals() {
        return vals;
    }

    public void setVals(ConfigEntity vals) {
        this.vals = vals;
    }
}
