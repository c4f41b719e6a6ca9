package com.miteza.webapp;

public final class R {
    private R() {}

    public static final class anim {
        public static int slide_from_bottom_to_top = 0x7f01002e;
        public static int slide_from_top_to_bottom = 0x7f01002f;

        private anim() {}
    }

    public static final class color {
        public static int black = 0x7f050022;
        public static int colorAccent = 0x7f05002f;
        public static int colorPrimary = 0x7f050030;
        public static int colorPrimaryDark = 0x7f050031;
        public static int progress = 0x7f050304;
        public static int splash = 0x7f05030b;
        public static int splash_text_color = 0x7f05030c;
        public static int status_bar_color = 0x7f05030d;
        public static int transparents = 0x7f050316;
        public static int white = 0x7f050317;

        private color() {}
    }

    public static final class drawable {
        public static int button = 0x7f070091;
        public static int custom_curve = 0x7f0700a5;
        public static int ic_launcher_background = 0x7f0700b1;
        public static int ic_launcher_foreground = 0x7f0700b2;
        public static int loading = 0x7f0700bb;
        public static int logo = 0x7f0700bc;
        public static int progress_drawable = 0x7f070104;
        public static int reload = 0x7f070105;
        public static int splash = 0x7f070106;
        public static int vector = 0x7f07010a;

        private drawable() {}
    }

    public static final class font {
        public static int sahel = 0x7f080000;
        public static int sahelbold = 0x7f080001;

        private font() {}
    }

    public static final class id {
        public static int btn_no = 0x7f090065;
        public static int btn_yes = 0x7f090066;
        public static int image = 0x7f0900e2;
        public static int image_no_internet = 0x7f0900e3;
        public static int mainContent = 0x7f0900fa;
        public static int no_internet = 0x7f090143;
        public static int no_internet_btn = 0x7f090144;
        public static int no_internet_des = 0x7f090145;
        public static int progressBar = 0x7f09016f;
        public static int splash_images = 0x7f0901a5;
        public static int subject = 0x7f0901b9;
        public static int swipeContainer = 0x7f0901bd;
        public static int text = 0x7f0901cc;
        public static int text2 = 0x7f0901cd;
        public static int toast_layout_root = 0x7f0901e0;
        public static int txt_dia = 0x7f0901ed;
        public static int webView = 0x7f0901fc;

        private id() {}
    }

    public static final class integer {
        public static int exit_modal = 0x7f0a000a;
        public static int exit_toast = 0x7f0a000b;
        public static int is_allow_location = 0x7f0a000e;
        public static int is_custom_exit = 0x7f0a000f;
        public static int is_default_language = 0x7f0a0010;
        public static int is_force_update = 0x7f0a0011;
        public static int is_intro = 0x7f0a0012;
        public static int is_loading = 0x7f0a0013;
        public static int is_open_new_window = 0x7f0a0014;
        public static int is_pull_refresh = 0x7f0a0015;
        public static int is_splash = 0x7f0a0016;
        public static int is_tab = 0x7f0a0017;
        public static int splash_time = 0x7f0a0052;
        public static int version_code = 0x7f0a0054;
        public static int wordpress_app_id = 0x7f0a0055;

        private integer() {}
    }

    public static final class layout {
        public static int activity_intro = 0x7f0c001d;
        public static int activity_main = 0x7f0c001e;
        public static int activity_main_pull_refresh = 0x7f0c001f;
        public static int activity_no_internet = 0x7f0c0020;
        public static int activity_splash_screen = 0x7f0c0021;
        public static int custom_dialog = 0x7f0c0022;
        public static int custom_exit_modal = 0x7f0c0023;
        public static int custom_exit_toast = 0x7f0c0024;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_id = 0x7f11001e;
        public static int app_name = 0x7f11001f;
        public static int css_address = 0x7f11003d;
        public static int deeplink_with_www = 0x7f11003e;
        public static int deeplink_without_www = 0x7f11003f;
        public static int domain_name = 0x7f110040;
        public static int exit_modal_message = 0x7f110043;
        public static int exit_modal_no_text = 0x7f110044;
        public static int exit_modal_title = 0x7f110045;
        public static int exit_modal_yes_text = 0x7f110046;
        public static int exit_toast_message = 0x7f110047;
        public static int force_check_url = 0x7f11004c;
        public static int installedApp = 0x7f11004f;
        public static int intro_url = 0x7f110050;
        public static int js_address = 0x7f110052;
        public static int no_internet = 0x7f1100b7;
        public static int no_internet_btn = 0x7f1100b8;
        public static int no_internet_des = 0x7f1100b9;
        public static int redirect = 0x7f1100bf;
        public static int site_name = 0x7f1100c6;
        public static int site_url = 0x7f1100c7;
        public static int splash_text = 0x7f1100c8;
        public static int tab_url = 0x7f1100ca;
        public static int update_available_subject = 0x7f1100cb;
        public static int update_available_text = 0x7f1100cc;
        public static int update_btn_no = 0x7f1100cd;
        public static int update_btn_update = 0x7f1100ce;
        public static int version_name = 0x7f1100cf;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f12000b;
        public static int AppTheme_WhiteAccent = 0x7f12000c;
        public static int Base_Theme_WebApp = 0x7f12007a;
        public static int DialogAnimation = 0x7f12012a;
        public static int Theme_WebApp = 0x7f120283;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int file_paths = 0x7f140002;

        private xml() {}
    }
}
