/*
 * Carries three orientation angles as doubles and turns them into a JSON object with the keys
 * alpha, beta and gamma.
 */
package com.landaRen.sdk.webview.entity;

import com.landaRen.sdk.webview.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationData implements EventData {

    private double alpha;
    private double beta;
    private double gamma;

    public OrientationData(double alpha, double beta, double gamma) {
        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alpha", this.alpha);
            jsonObject.put("beta", this.beta);
            jsonObject.put("gamma", this.gamma);
        } catch (JSONException e) {
            LogUtils.d("OrientationData.toJSON", e);
            // JSONObject.put rejects NaN or infinite doubles; the error is then logged and null is
            // returned instead of a partial object.
            return null;
        }
        return jsonObject;
    }
}
