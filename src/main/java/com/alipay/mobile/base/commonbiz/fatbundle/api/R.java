package com.alipay.mobile.base.commonbiz.fatbundle.api;

public final class R
{

    public R()
    {
    }

    public static final class color
    {

        public static final int TextColorBlack = 2131034175;
        public static final int citylist_item_click_color = 2131034239;
        public static final int citylist_item_default_color = 2131034240;
        public static final int colorEnableFalse = 2131034242;
        public static final int emotion_btn_gray = 2131034290;
        public static final int emotion_btn_white = 2131034291;
        public static final int h5_web_loading_bottom_tip_text = 2131034314;
        public static final int h5_web_loading_default_bg = 2131034315;
        public static final int h5_web_loading_dot_dark = 2131034316;
        public static final int h5_web_loading_dot_dark_new = 2131034317;
        public static final int h5_web_loading_dot_light = 2131034318;
        public static final int h5_web_loading_dot_light_new = 2131034319;
        public static final int h5_web_loading_text = 2131034320;
        public static final int launcher_title_bar_bg = 2131034329;
        public static final int list_line_color = 2131034332;
        public static final int permission_dialog_color = 2131034361;
        public static final int poi_snippet = 2131034362;
        public static final int poi_title = 2131034363;
        public static final int search_text_color_dark = 2131034381;
        public static final int text_light_gray = 2131034438;
        public static final int tf_default_click_color = 2131034440;
        public static final int tf_default_item_color = 2131034441;
        public static final int white = 2131034512;
    }

    public static final class dimen
    {

        public static final int default_left_margin = 2131099867;
        public static final int default_left_margin15px = 2131099868;
        public static final int default_left_margin20px = 2131099869;
        public static final int default_left_margin30px = 2131099870;
        public static final int default_right_margin = 2131099871;
        public static final int default_right_margin15px = 2131099872;
        public static final int default_row_margin = 2131099873;
        public static final int default_sub_row_margin = 2131099874;
        public static final int default_top_margin = 2131099875;
        public static final int expression_min_width = 2131099880;
        public static final int h5_loading_back_button_width = 2131099908;
        public static final int h5_loading_bottom_tip_height = 2131099909;
        public static final int h5_loading_bottom_tip_margin_bottom = 2131099910;
        public static final int h5_loading_bottom_tip_width = 2131099911;
        public static final int h5_loading_divider_height = 2131099912;
        public static final int h5_loading_divider_width = 2131099913;
        public static final int h5_loading_dot_margin = 2131099914;
        public static final int h5_loading_dot_margin_center = 2131099915;
        public static final int h5_loading_dot_margin_top = 2131099916;
        public static final int h5_loading_dot_margin_top_new = 2131099917;
        public static final int h5_loading_dot_size = 2131099918;
        public static final int h5_loading_icon_margin_top = 2131099919;
        public static final int h5_loading_icon_size = 2131099920;
        public static final int h5_loading_title_height = 2131099921;
        public static final int h5_loading_title_margin_left = 2131099922;
        public static final int h5_loading_title_margin_top = 2131099923;
        public static final int h5_loading_title_margin_top_new = 2131099924;
        public static final int h5_loading_title_width = 2131099925;
        public static final int h5_loading_titlebar_height = 2131099926;
        public static final int home_title_search_btn_height = 2131099947;
        public static final int icon_height = 2131099948;
        public static final int icon_width = 2131099949;
        public static final int lifepay_letters_item_fontsize = 2131099958;
        public static final int lifepay_letters_item_little_fontsize = 2131099959;
        public static final int titlemenu_margin_right = 2131100169;
    }

    public static final class drawable
    {

        public static final int custom_info_bubble = 2131165356;
        public static final int default_loading_icon = 2131165358;
        public static final int icon_goto = 2131165501;
        public static final int location = 2131165519;
        public static final int marker = 2131165523;
    }

    public static final class id
    {

        public static final int badge = 2131230855;
        public static final int container = 2131230925;
        public static final int map_container = 2131231264;
        public static final int pois = 2131231400;
        public static final int snippet = 2131231513;
        public static final int title = 2131231578;
        public static final int title_bar = 2131231580;
    }

    public static final class layout
    {

        public static final int activity_chooselocation = 2131427356;
        public static final int activity_h5map = 2131427359;
        public static final int item_footer = 2131427479;
        public static final int item_poi = 2131427483;
        public static final int view_info_window = 2131427619;
    }

    public static final class string
    {

        public static final int amap = 2131623966;
        public static final int baidu_map = 2131624030;
        public static final int baidu_map_not_installed = 2131624031;
        public static final int get_location_auth_failed = 2131624077;
        public static final int get_location_failed = 2131624078;
        public static final int get_location_net_failed = 2131624079;
        public static final int locate_failed = 2131624425;
        public static final int locate_failed_auth = 2131624426;
        public static final int locate_failed_gps = 2131624427;
        public static final int locate_net_error = 2131624429;
        public static final int locate_timeout = 2131624430;
        public static final int notagreeuseloc = 2131624503;
        public static final int webar_permission_camera_allow = 2131624633;
        public static final int webar_permission_camera_content = 2131624634;
        public static final int webar_permission_camera_deny = 2131624635;
        public static final int webar_permission_camera_title = 2131624636;
    }
}
