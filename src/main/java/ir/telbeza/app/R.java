package ir.telbeza.app;

@SuppressWarnings({"unused", "javadoc"})
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 0x7f060019;
        public static int bg = 0x7f060022;
        public static int bg_end = 0x7f060023;
        public static int btn_dark = 0x7f06002a;
        public static int error = 0x7f060033;
        public static int text_soft = 0x7f060064;
        public static int text_title = 0x7f060065;
    }

    public static final class drawable {
        private drawable() {}

        public static int btn_retry = 0x7f080057;
        public static int btn_support = 0x7f080058;
        public static int ic_arrow_back = 0x7f0800aa;
        public static int ic_audiotrack = 0x7f0800ab;
        public static int ic_launcher_foreground = 0x7f0800b2;
        public static int ic_radio_off = 0x7f0800b3;
        public static int ic_radio_on = 0x7f0800b4;
        public static int ic_subtitles = 0x7f0800b5;
        public static int pill_btn = 0x7f0800c3;
        public static int pill_rect = 0x7f0800c4;
        public static int splash_bg = 0x7f0800c5;
        public static int splash_icon = 0x7f0800c6;
        public static int splash_logo = 0x7f0800c7;
        public static int topbar_bg = 0x7f0800cb;
        public static int tv_banner = 0x7f0800cc;
    }

    public static final class id {
        private id() {}

        public static int btnAudio = 0x7f0a0043;
        public static int btnBack = 0x7f0a0044;
        public static int btnRetry = 0x7f0a0045;
        public static int btnSpeed = 0x7f0a0046;
        public static int btnSubtitle = 0x7f0a0047;
        public static int btnSupport = 0x7f0a0048;
        public static int fullscreen = 0x7f0a0097;
        public static int message = 0x7f0a00aa;
        public static int playerView = 0x7f0a00b7;
        public static int progress = 0x7f0a00b9;
        public static int spinner = 0x7f0a00d6;
        public static int splash = 0x7f0a00d7;
        public static int swipe = 0x7f0a00e0;
        public static int title = 0x7f0a00f5;
        public static int topBar = 0x7f0a00f9;
        public static int webView = 0x7f0a0105;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0d001c;
        public static int activity_player = 0x7f0d001d;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
        public static int err_network = 0x7f100024;
        public static int err_page = 0x7f100025;
        public static int err_ssl = 0x7f100026;
        public static int err_support_open = 0x7f100027;
        public static int err_timeout = 0x7f100028;
        public static int exit_hint = 0x7f100029;
        public static int loading = 0x7f10005e;
        public static int retry = 0x7f10005f;
        public static int support = 0x7f100062;
        public static int update_url = 0x7f100063;
    }

    public static final class style {
        private style() {}

        public static int Theme_Senario = 0x7f11012f;
        public static int Theme_Senario_Player = 0x7f110130;
        public static int Theme_Senario_Sheet = 0x7f110131;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f130000;
    }
}
