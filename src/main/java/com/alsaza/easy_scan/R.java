package com.alsaza.easy_scan;

/**
 * Wrapper class for the resources of an Android application.
 */
@SuppressWarnings("all") // silence javac warnings
public final class R {
    private R() {} // Prevent instantiation.

    public static final class id {
        private id() {} // Prevent instantiation.

        public static final int btOK = 2131165224;
        public static final int edit_key= 2131165247;
        public static final int edit_sn= 2131165249;
        public static final int action_export = 2131165201;
        public static final int action_clear = 2131165197;
        public static final int action_setting = 2131165211;
        public static final int action_register = 2131165208;
        public static final int action_send = 2131165209;
        public static final int action_send_scan = 2131165210;
        public static final int recycler_view = 2131165299;
        public static final int fragment_setting = 2131165257;
        public static final int txt_id = 2131165359;
        public static final int txt_date = 2131165358;
        public static final int txt_qty = 2131165360;
        public static final int txt_cnt = 2131165357;
        public static final int txt_try = 2131165361;
        public static final int txt_app_name = 2131165354;
        public static final int imageCode = 2131165269;
        public static final int txt_barcode = 2131165355;
        public static final int txt_barcode_std =2131165356;
    }

    public static final class drawable {
        private drawable() {} // Prevent instantiation.

        public static final int scan_24 = 2131099756;

        public static final int about_32 = 2131099733;
        public static final int weixin = 2131099764;
        public static final int weixin_32 = 2131099765;
        public static final int scanner_32 = 2131099758;
        public static final int same_32 = 2131099755;
        public static final int scanscan_32 = 2131099759;
        public static final int setting_32 = 2131099760;
        public static final int image_32 = 2131099739;
        public static final int qr_code_32 = 2131099754;
        public static final int accum_32 = 2131099734;
        public static final int scan_32 = 2131099757;

        public static final int norepeat_32 = 2131099740;
        public static final int unlock_32 = 2131099763;
        public static final int easy = 2131099735;
        public static final int ic_launcher_background = 2131099737;
        public static final int ic_launcher_foreground = 2131099738;

    }



    public static final class mipmap {
        private mipmap() {} // Prevent instantiation.

        public static final int ic_launcher = 2131427328;
        public static final int ic_launcher_round = 2131427329;
    }

    public static final class layout {
        private layout() {} // Prevent instantiation.

        public static final int activity_main = 2131296286;
        public static final int activity_regi = 2131296290;
        public static final int activity_scanner = 2131296292;
        public static final int activity_about = 2131296284;
        public static final int activity_accum = 2131296285;
        public static final int activity_mybar = 2131296287;
        public static final int activity_norepeat = 2131296288;
        public static final int activity_normal = 2131296289;
        public static final int activity_same = 2131296291;
        public static final int activity_setting_accum = 2131296293;
        public static final int activity_setting_main = 2131296294;
        public static final int activity_setting_norepeat = 2131296295;
        public static final int activity_setting_normal = 2131296296;
        public static final int activity_setting_same = 2131296297;
        public static final int activity_setting_scanner = 2131296298;
        public static final int rec_accum = 2131296322;
        public static final int rec_norepeat = 2131296323;
        public static final int rec_normal = 2131296324;
        public static final int rec_same = 2131296325;
        public static final int rec_scanner = 2131296326;
    }

    public static final class menu {
        private menu() {} // Prevent instantiation.

        public static final int menu_main = 2131361792;
        public static final int menu_scanner = 2131361793;
        public static final int menu_sub = 2131361794;
    }

    public static final class color {
        private color() {} // Prevent instantiation.

        public static final int colorAccent = 2130968619;
        public static final int colorBlue = 2130968620;
        public static final int colorGreen = 2130968621;
        public static final int colorPrimary = 2130968622;
        public static final int colorPrimaryDark = 2130968623;
        public static final int colorRed = 2130968624;
    }


    public static final class string {
        private string() {} // Prevent instantiation.

        public static final int app_name = 2131558439;
        public static final int pay1 = 2131558441;
        public static final int pay2 = 2131558442;
        public static final int pay3 = 2131558443;
        public static final int pay4 = 2131558444;
        public static final int pay6 = 2131558445;
        public static final int pay7 = 2131558446;
        public static final int pay8 = 2131558447;
    }

    public static final class raw {
        private raw() {} // Prevent instantiation.

        public static final int beep = 2131492864;
        public static final int query = 2131492865;
        public static final int success = 2131492866;
        public static final int warning = 2131492867;
    }

    public static final class style {
        private style() {} // Prevent instantiation.

        public static final int AppTheme = 2131623941;
    }

    public static final class anim {
        private anim() {} // Prevent instantiation.

        public static final int in = 2130771980;
        public static final int out = 2130771981;
    }

    public static final class xml {
        private xml() {} // Prevent instantiation.

        public static final int frag_setting_main = 2131755009;
        public static final int frag_setting_normal = 2131755011;
        public static final int frag_setting_same = 2131755012;
        public static final int frag_setting_accum = 2131755008;
        public static final int frag_setting_scanner = 2131755013;
        public static final int frag_setting_norepeat = 2131755010;
    }
}
