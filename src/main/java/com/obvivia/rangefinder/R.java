package com.obvivia.rangefinder;

/** Android resource IDs. */
public final class R {
    private R() {}

    public static final class drawable {
        public static int ifp_logo = 0x7f04000d;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;
        private string() {}
    }
}
