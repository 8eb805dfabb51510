package com.landaRen.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int app_icon = 0x7f050000;
        public static final int app_icon_background = 0x7f050001;
        public static final int app_icon_round = 0x7f050002;
    }

}
