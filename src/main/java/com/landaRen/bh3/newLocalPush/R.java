package com.landaRen.bh3.newLocalPush;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int ripple_material_light = 0x7f03000d;
        public static final int secondary_text_default_material_light = 0x7f03000e;

    }

    public static final class dimen {
        private dimen() {
        }

        public static final int notification_large_icon_height = 0x7f04000b;
        public static final int notification_large_icon_width = 0x7f04000c;
        public static final int notification_subtext_size = 0x7f040013;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_template_icon_bg = 0x7f050026;
        public static final int jpush_notification_icon;

        static {
            jpush_notification_icon = 0x7f05001a;
        }
    }

    public static final class id {
        private id() {
        }


        public static final int action_divider = 0x7f060022;
        public static final int chronometer = 0x7f060030;
        public static final int end = 0x7f060035;
        public static final int icon = 0x7f06003a;
        public static final int info = 0x7f06003d;
        public static final int line1 = 0x7f060041;
        public static final int line3 = 0x7f060042;
        public static final int none = 0x7f060047;
        public static final int normal = 0x7f060048;
        public static final int text = 0x7f060062;
        public static final int text2 = 0x7f060063;
        public static final int time = 0x7f060064;
        public static final int title = 0x7f060065;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 0x7f070001;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_template_part_chronometer = 0x7f080006;
        public static final int notification_template_part_time = 0x7f080007;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 0x7f0900c7;
    }
}
