/*
 * Wraps the keyboard height as the page event data {"height": n}.
 */
package com.landaRen.sdk.webview.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardData implements EventData {

    // in dp
    private int height;

    public KeyboardData(int height) {
        this.height = height;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("height", this.height);
        } catch (JSONException e) {
            // If the put fails, the caller gets null rather than a partial object.
            return null;
        }
        return jsonObject;
    }
}
