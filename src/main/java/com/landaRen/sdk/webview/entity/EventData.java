package com.landaRen.sdk.webview.entity;

import org.json.JSONObject;

/**
 * The "data" of an event published to the page.
 */
public interface EventData {
    JSONObject toJSON();
}
