/*
 * Holds the app id, combo version and client merchant that CommonInfo nests under extra_info. Gson
 * writes them as appid, combo_version and client_merchant, and the setters only store values.
 */
package com.landaRen.sdk.analysis.internal;

import com.google.gson.annotations.SerializedName;

public class ExtraInfo {
    @SerializedName("appid")
    private String appid;
    @SerializedName("combo_version")
    private String comboVersion;
    @SerializedName("client_merchant")
    private String clientMerchant;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setComboVersion(String comboVersion) {
        this.comboVersion = comboVersion;
    }

    public void setClientMerchant(String clientMerchant) {
        this.clientMerchant = clientMerchant;
    }
}
