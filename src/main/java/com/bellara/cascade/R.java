package com.bellara.cascade;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class color {
        public static final int province_line_border = 0x7f0a0072;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020098;
        public static final int wheel_bg = 0x7f02010a;
        public static final int wheel_val = 0x7f02010b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070010;
        public static final int activity_vertical_margin = 0x7f07004d;
    }
    public static final class id {
        public static final int action_settings = 0x7f0b0253;
    }
    public static final class layout {
        public static final int activity_main = 0x7f040020;
    }
    public static final class menu {
        public static final int main = 0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f060022;
        public static final int app_name = 0x7f060023;
        public static final int hello_world = 0x7f060040;
    }
}
