/*
 * Holds the device and app fields that each event carries in its common_info object. The
 * @SerializedName keys, not the field names, set the JSON keys that Gson writes. Each setter only
 * stores its value.
 */
package com.landaRen.sdk.analysis.internal;

import com.google.gson.annotations.SerializedName;

/**
 * What every event says of the device and the app.
 */
public class CommonInfo {
    @SerializedName("platform")
    private String platform;
    @SerializedName("system_version")
    private String systemVersion;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("pkg_channel")
    private String pkgChannel;
    /**
     * Nested object written under extra_info with ExtraInfo's own keys; this class keeps a
     * reference to it and does not copy it.
     */
    @SerializedName("extra_info")
    private ExtraInfo extraInfo;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }
}
