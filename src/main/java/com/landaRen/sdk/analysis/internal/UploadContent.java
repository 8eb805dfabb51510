/*
 * Pairs an event's shared device and app fields with its own event fields. Gson writes them as
 * common_info and event_info in each stored event's JSON.
 */
package com.landaRen.sdk.analysis.internal;

import com.google.gson.annotations.SerializedName;

/**
 * The uploaded form of one event.
 */
public class UploadContent {
    @SerializedName("common_info")
    private CommonInfo commonInfo;
    @SerializedName("event_info")
    private EventInfo eventInfo;

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }
}
