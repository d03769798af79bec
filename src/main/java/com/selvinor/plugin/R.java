package com.selvinor.plugin;

public final class R {
    private R() {}
    public static final class layout {
        private layout(){}
        public static final int activity_doi_web = 0x7F020000;
    }
    public static final class id {
        private id(){}
        public static final int webView1 = 0x7F070000;

    }
    public static final class style {
        private style(){}
        public static final int webTheme = 0x7F050003;

    }
    public static final class xml {
        private xml(){}
        public static final int network_security_config = 0x7F060001;
    }

}
