package com.OBDAREN.gvmobiletaxista_2_3;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_launcher1=0x7f020001;
    }
    public static final class id {
        public static final int siteWebView=0x7f070000;
    }
    public static final class layout {
        public static final int meumain=0x7f030000;
    }
    public static final class raw {
        public static final int bell_ring=0x7f040000;
        public static final int cancel_freio=0x7f040001;
        public static final int corridacancelada=0x7f040002;
        public static final int msg=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
