/*
 * Two enums give each window direction and window mode a lowercase string through get().
 * ContentWebViewHolder compares the WinDirection strings with a URL's win_direction parameter.
 */
package com.landaRen.sdk.webview.constants;

public interface Window {
    enum WinDirection {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait");

        private String direction;

        WinDirection(String d) {
            this.direction = d;
        }

        public String get() {
            return this.direction;
        }
    }

    enum WindowMode {
        TOOLBAR("toolbar"),
        FULLSCREEN("fullscreen"),
        EMBED("embed");

        private String mode;

        WindowMode(String m) {
            this.mode = m;
        }

        public String get() {
            return this.mode;
        }
    }
}
