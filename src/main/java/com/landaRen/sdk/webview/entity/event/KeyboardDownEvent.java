/*
 * An event of type keyboarddown whose data is set by the constructor to a KeyboardData with height
 * 0.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.entity.KeyboardData;

public class KeyboardDownEvent extends MiHoYoGameJSEvent<KeyboardData> {

    public KeyboardDownEvent() {
        super();
        this.data = new KeyboardData(0);
    }

    @Override
    String getType() {
        return "keyboarddown";
    }

}
