package com.galratix.doa;

public final class R {

    private R() {

    }

    public static final class drawable {

        private drawable() {

        }

        public static final int bg_dialog_detail = 2131230858;
        public static final int btn_ancel = 2131230880;
        public static final int dmmopenauth_cancel_btn_state = 2131231194;
    }


    public static final class id {

        private id() {

        }

        public static final int webview = 2131298280;
        public static final int webview_full_screen = 2131298281;
        public static final int btn2 = 2131296484;
        public static final int close_btn_fragment = 2131296623;
        public static final int dmm_register_fragment_base = 2131296853;
        public static final int contents_area = 2131296722;
        public static final int login_base_screen = 2131297464;
        public static final int login_title = 2131297466;
        public static final int login_fragment_area = 2131297465;
        public static final int cancel = 2131296556;
    }

    public static final class layout {

        private layout() {

        }

        public static final int activity_login_full_screen = 2131492921;
        public static final int fragment_login = 2131493152;
        public static final int fragment_login_full_screen = 2131493153;
        public static final int fragment_register = 2131493160;
    }

    public static final class string {

        private string() {

        }

        public static final int app_name = 2131820598;
        public static final int dmmopenauth_login_title = 2131820807;
        public static final int error_network_message = 2131820817;
        public static final int error_no_network_message = 2131820821;
        public static final int error_system_message = 2131820822;
        public static final int dmmopenauth_login_cancel_btn = 2131820806;
    }

    public static final class style {

        private style() {

        }

        public static final int AppBaseTheme = 2131886114;


        public static final int AppTheme = 2131886115;

        public static final int detail_dialog = 2131886665;

    }

    public static final class dimen {

        private dimen() {

        }

        public static final int activity_horizontal_margin = 2131165258;

        public static final int activity_vertical_margin = 2131165259;

    }

    public static final class raw {

        private raw() {

        }

        public static final int cacert_one_time = 2131755009;
        public static final int cacert_develop = 2131755008;
        public static final int cacert_staging = 2131755010;
    }
}
