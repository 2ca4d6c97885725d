package com.alvatix.hytools;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0b0015;
        public static final int activity_vertical_margin = 0x7f0b0016;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200bd;
    }

    public static final class string {
        public static final int action_settings=0x7f0d0039;
        public static final int app_name=0x7f0d000d;
        public static final int hello_world=0x7f0d0038;
    }
}
