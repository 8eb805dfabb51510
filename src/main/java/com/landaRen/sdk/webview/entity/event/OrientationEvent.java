package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.entity.OrientationData;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationEvent extends MiHoYoGameJSEvent<OrientationData> {

    /**
     * json must be a JSON object with numeric alpha, beta and gamma. On a parse error the failure
     * is only logged and data stays unset.
     */
    public OrientationEvent(String json) {
        super();

        try {
            JSONObject jsonObject = new JSONObject(json);
            double alpha = jsonObject.getDouble("alpha");
            double beta = jsonObject.getDouble("beta");
            double gamma = jsonObject.getDouble("gamma");
            this.data = new OrientationData(alpha, beta, gamma);
        } catch (JSONException e) {
            LogUtils.i("turn orientation data failed", e);
        }
    }

    @Override
    String getType() {
        return "deviceorientation";
    }

}
