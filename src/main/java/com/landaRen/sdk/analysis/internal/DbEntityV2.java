package com.landaRen.sdk.analysis.internal;

import android.content.Context;

import com.google.gson.JsonObject;
import com.landaRen.support.utils.GsonUtils;

import java.util.HashMap;

/**
 * One stored event: its id, its time and its UploadContent as JSON.
 */
public class DbEntityV2 {
    private String msgId;
    private String eventTime;
    private String uploadContent;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getUploadContent() {
        return uploadContent;
    }

    public void setUploadContent(String uploadContent) {
        this.uploadContent = uploadContent;
    }

    /**
     * One element of the upload array.
     */
    public HashMap<String, Object> toMap(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg_id", msgId);
        map.put("event_time", eventTime);
        // Kept as JSON so that numbers are uploaded as they were stored.
        JsonObject content = GsonUtils.toBean(uploadContent, JsonObject.class);
        map.put("upload_content", content == null ? new JsonObject() : content);
        return map;
    }
}
