/*
 * Base for events sent to page scripts. Each event has a type string, a creation time in
 * milliseconds and a data payload, and toJSONString writes all three into one JSON string.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.entity.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiHoYoGameJSEvent<T extends EventData> {

    private String type;
    private long time;
    T data;

    MiHoYoGameJSEvent() {
        this.time = System.currentTimeMillis();
        // getType runs from this constructor, before subclass fields are set, so it must return a
        // value that does not depend on them.
        this.type = getType();
    }

    abstract String getType();

    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", this.type);
            jsonObject.put("time", this.time);
            // data must be set by the subclass before this call, because a null data throws here.
            jsonObject.put("data", this.data.toJSON());
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.d("toJSONString", e);
            return "";
        }
    }
}
