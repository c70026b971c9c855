package com.alipay.mobile.base.commonbiz.fatbundle.api;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int TextColorBlack = 2131099714;
        public static final int citylist_item_click_color = 2131099792;
        public static final int citylist_item_default_color = 2131099793;
        public static final int colorEnableFalse = 2131099796;
        public static final int emotion_btn_gray = 2131099832;
        public static final int emotion_btn_white = 2131099833;
        public static final int h5_web_loading_bottom_tip_text = 2131099855;
        public static final int h5_web_loading_default_bg = 2131099856;
        public static final int h5_web_loading_dot_dark = 2131099857;
        public static final int h5_web_loading_dot_dark_new = 2131099858;
        public static final int h5_web_loading_dot_light = 2131099859;
        public static final int h5_web_loading_dot_light_new = 2131099860;
        public static final int h5_web_loading_text = 2131099861;
        public static final int launcher_title_bar_bg = 2131099883;
        public static final int list_line_color = 2131099888;
        public static final int permission_dialog_color = 2131099931;
        public static final int poi_snippet = 2131099932;
        public static final int poi_title = 2131099933;
        public static final int search_text_color_dark = 2131099954;
        public static final int text_light_gray = 2131099975;
        public static final int tf_default_click_color = 2131099977;
        public static final int tf_default_item_color = 2131099978;
        public static final int white = 2131099998;

        private color() {
        }
    }

    public static final class dimen {
        public static final int BL_LARGE = 2131165255;
        public static final int BL_SMALL = 2131165256;
        public static final int default_left_margin = 2131165467;
        public static final int default_left_margin15px = 2131165468;
        public static final int default_left_margin20px = 2131165469;
        public static final int default_left_margin30px = 2131165470;
        public static final int default_right_margin = 2131165471;
        public static final int default_right_margin15px = 2131165472;

        public static final int default_row_margin = 2131165473;

        public static final int default_sub_row_margin = 2131165475;

        public static final int default_top_margin = 2131165476;

        public static final int expression_min_width = 2131165488;
        public static final int h5_loading_back_button_width = 2131165506;
        public static final int h5_loading_bottom_tip_height = 2131165507;
        public static final int h5_loading_bottom_tip_margin_bottom = 2131165508;
        public static final int h5_loading_bottom_tip_width = 2131165509;
        public static final int h5_loading_divider_height = 2131165510;
        public static final int h5_loading_divider_width = 2131165511;
        public static final int h5_loading_dot_margin = 2131165512;
        public static final int h5_loading_dot_margin_center = 2131165513;
        public static final int h5_loading_dot_margin_top = 2131165514;
        public static final int h5_loading_dot_margin_top_new = 2131165515;
        public static final int h5_loading_dot_size = 2131165516;
        public static final int h5_loading_icon_margin_top = 2131165517;
        public static final int h5_loading_icon_size = 2131165518;
        public static final int h5_loading_title_height = 2131165519;
        public static final int h5_loading_title_margin_left = 2131165520;
        public static final int h5_loading_title_margin_top = 2131165521;
        public static final int h5_loading_title_margin_top_new = 2131165522;
        public static final int h5_loading_title_width = 2131165523;
        public static final int h5_loading_titlebar_height = 2131165524;
        public static final int home_title_search_btn_height = 2131165545;
        public static final int icon_height = 2131165553;
        public static final int icon_width = 2131165554;
        public static final int lifepay_letters_item_fontsize = 2131165565;
        public static final int lifepay_letters_item_little_fontsize = 2131165566;
        public static final int titlemenu_margin_right = 2131165643;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int custom_info_bubble = 2131231019;
        public static final int default_commonbiz_loading_icon = 2131231022;
        public static final int icon_goto = 2131231381;
        public static final int item_bg = 2131231464;
        public static final int item_highlight_bg = 2131231465;
        public static final int item_hot_city_bg = 2131231466;
        public static final int item_hot_city_bg_highlight = 2131231467;
        public static final int item_hot_city_bg_normal = 2131231468;
        public static final int item_normal_bg = 2131231469;
        public static final int location = 2131231530;
        public static final int marker = 2131231539;

        private drawable() {
        }
    }

    public static final class id {
        public static final int badge = 2131296474;
        public static final int blade = 2131296494;
        public static final int city = 2131296619;
        public static final int container = 2131296659;
        public static final int gridLayout = 2131296874;
        public static final int list = 2131297290;
        public static final int map_container = 2131297413;
        public static final int pois = 2131297538;
        public static final int snippet = 2131297749;
        public static final int text = 2131297819;
        public static final int title = 2131297851;
        public static final int title_bar = 2131297854;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_chooselocation = 2131492901;
        public static final int activity_city_select = 2131492902;
        public static final int activity_h5map = 2131492914;
        public static final int item_city = 2131493203;
        public static final int item_footer = 2131493210;
        public static final int item_hot_city = 2131493213;
        public static final int item_hotcities = 2131493214;
        public static final int item_poi = 2131493222;
        public static final int item_section = 2131493225;
        public static final int view_info_window = 2131493380;

        private layout() {
        }
    }

    public static final class string {
        public static final int amap = 2131755239;
        public static final int baidu_map = 2131755268;
        public static final int baidu_map_not_installed = 2131755269;
        public static final int city_select = 2131755382;
        public static final int current = 2131755485;
        public static final int current_city = 2131755486;
        public static final int get_location_auth_failed = 2131755722;
        public static final int get_location_failed = 2131755723;
        public static final int get_location_net_failed = 2131755724;
        public static final int hot = 2131755953;
        public static final int hot_city = 2131755954;
        public static final int locate_failed = 2131756356;
        public static final int locate_failed_auth = 2131756357;
        public static final int locate_failed_gps = 2131756358;
        public static final int locate_in_progress = 2131756359;
        public static final int locate_net_error = 2131756360;
        public static final int locate_timeout = 2131756361;
        public static final int location_failure = 2131756362;
        public static final int location_perm_required = 2131756363;
        public static final int notagreeuseloc = 2131756621;
        public static final int webar_permission_camera_allow = 2131757256;
        public static final int webar_permission_camera_content = 2131757257;
        public static final int webar_permission_camera_deny = 2131757258;
        public static final int webar_permission_camera_title = 2131757259;

        private string() {
        }
    }
}
