/*
 * Holds one event's time, module name and free-form extra map. Gson writes them into event_info
 * under the keys time, module_name and extra_info. The setters only store their values.
 */
package com.landaRen.sdk.analysis.internal;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EventInfo {
    @SerializedName("time")
    private String time;
    @SerializedName("module_name")
    private String moduleName;
    @SerializedName("extra_info")
    private Map<String, ?> extra_info;

    public void setTime(String time) {
        this.time = time;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setExtra_info(Map<String, ?> extra_info) {
        this.extra_info = extra_info;
    }
}
