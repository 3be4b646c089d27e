package com.alsaza.veclib;

public final class R {
	private R() {}
    public static final class string {
        public final static int app_name = 0x7f0d0027;
        private string() {}
    }
    public static final class color {
        public final static int color1 = 0x7f040028;
        public final static int color2 = 0x7f040029;
        public final static int color3 = 0x7f04002a;
        private color() {}
    }
}
