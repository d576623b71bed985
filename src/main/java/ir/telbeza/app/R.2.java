package ir.telbeza.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int splash_bg      = 0x7f07006d;
        public static int splash_logo    = 0x7f07006e;
        public static int btn_support    = 0x7f070058;
        public static int btn_retry      = 0x7f070057;
        public static int ic_launcher_foreground = 0x7f07005f;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class color {
        private color() {}
        public static int bg           = 0x7f050022;
        public static int bg_end       = 0x7f050023;
        public static int accent       = 0x7f050019;
        public static int text_title   = 0x7f05005d;
        public static int text_soft    = 0x7f05005c;
        public static int error        = 0x7f050033;
        public static int btn_dark     = 0x7f05002a;
    }

    public static final class string {
        private string() {}
        public static int app_name            = 0x7f0d001c;
        public static int support             = 0x7f0d002e;
        public static int retry               = 0x7f0d002b;
        public static int err_timeout         = 0x7f0d0028;
        public static int err_network         = 0x7f0d0024;
        public static int err_page            = 0x7f0d0025;
        public static int exit_hint           = 0x7f0d0029;
        public static int err_ssl             = 0x7f0d0026;
        public static int loading             = 0x7f0d002a;
        public static int err_support_open    = 0x7f0d0027;
    }

    public static final class style {
        private style() {}
        public static int Theme_Senario = 0x7f0e010a;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }

    public static final class id {
        private id() {}
        public static int webView       = 0x7f0800b9;
        public static int swipe         = 0x7f080097;
        public static int splash        = 0x7f080090;
        public static int spinner       = 0x7f08008f;
        public static int message       = 0x7f080067;
        public static int btnRetry      = 0x7f080041;
        public static int btnSupport    = 0x7f080042;
        public static int progress      = 0x7f080073;
        public static int fullscreen    = 0x7f080058;
    }
}
