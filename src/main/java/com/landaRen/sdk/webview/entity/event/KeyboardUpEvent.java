/*
 * An event of type keyboardup whose data holds the keyboard height passed to the constructor.
 */
package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.entity.KeyboardData;

public class KeyboardUpEvent extends MiHoYoGameJSEvent<KeyboardData> {

    public KeyboardUpEvent(int height) {
        super();
        this.data = new KeyboardData(height);
    }

    @Override
    String getType() {
        return "keyboardup";
    }

}
