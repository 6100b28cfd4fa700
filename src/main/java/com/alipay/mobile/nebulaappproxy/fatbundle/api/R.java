package com.alipay.mobile.nebulaappproxy.fatbundle.api;

public final class R {
	
	 public static final class anim{
	 
		 public static final int tiny_menu_in=2130772011;
		 public static final int tiny_menu_out=2130772012;
	 }

	public static final class color {
		public static final int default_menu_bg = 2131034283;

		public static final int recent_use_app_area_bg = 2131034376;

		public static final int tiny_menu_action_background_color = 2131034442;

		public static final int tiny_menu_action_text_color = 2131034443;

		public static final int tiny_menu_item_bg = 2131034444;

		public static final int tiny_menu_item_text_color = 2131034445;

		public static final int transparent = 2131034451;
	}

	public static final class dimen {
		public static final int bottom_tip_offset = 2131099850;

		public static final int h5_audialog_content_auth_content_maxheight = 2131099902;

		public static final int h5_auth_scrollview_content_height = 2131099903;
	}

	public static final class drawable {
		public static final int auth_action_btn_bg = 2131165320;

		public static final int close_white = 2131165345;

		public static final int com_alipay_mobile_nebulaappproxy_h5_title_bar_progress = 2131165349;

		public static final int failed = 2131165390;

		public static final int h5_au_dialog_bg_blue = 2131165402;

		public static final int h5_au_dialog_bg_white = 2131165403;

		public static final int h5_au_dialog_close = 2131165404;

		public static final int h5_auth_logo = 2131165405;

		public static final int h5_title_bar_progress_bg = 2131165473;

		public static final int ic_alipay = 2131165491;

		public static final int ic_both = 2131165492;

		public static final int recent_use_tiny_app_icon_bg = 2131165630;

		public static final int tiny_close_btn_bg = 2131165681;

		public static final int tiny_close_btn_bg_white = 2131165682;

		public static final int tiny_menu_item_bg = 2131165683;

		public static final int tiny_recent_app_more_bg = 2131165684;

		public static final int tiny_title_btn_bg = 2131165685;

		public static final int tiny_title_btn_bg_r_left = 2131165686;

		public static final int tiny_title_btn_bg_r_right = 2131165687;
	}

	public static final class id {
		public static final int about_icon = 2131230726;

		public static final int action_button = 2131230770;

		public static final int alayout_setting_top_panel = 2131230793;

		public static final int appIcon = 2131230806;

		public static final int auth_icon = 2131230841;

		public static final int close = 2131230918;

		public static final int close_menu = 2131230919;

		public static final int description_1 = 2131230949;

		public static final int divider = 2131230965;

		public static final int favorite_and_recent_tiny_app_list = 2131230989;

		public static final int favorite_and_recent_tiny_app_title = 2131230990;

		public static final int h5_audialog_banner_bg = 2131231026;

		public static final int h5_audialog_banner_close = 2131231027;

		public static final int h5_audialog_banner_container = 2131231028;

		public static final int h5_audialog_banner_title = 2131231029;

		public static final int h5_audialog_banner_title_container = 2131231030;

		public static final int h5_audialog_container = 2131231031;

		public static final int h5_audialog_content_auth_content = 2131231032;

		public static final int h5_audialog_content_auth_isv_tip = 2131231033;

		public static final int h5_audialog_content_auth_protocol = 2131231034;

		public static final int h5_audialog_content_auth_realcontent = 2131231035;

		public static final int h5_audialog_content_auth_title = 2131231036;

		public static final int h5_audialog_content_container = 2131231037;

		public static final int h5_audialog_footer_confirm = 2131231038;

		public static final int h5_audialog_footer_container = 2131231039;

		public static final int h5_audialog_footer_reject = 2131231040;

		public static final int h5_ll_lv_nav_title = 2131231094;

		public static final int h5_ll_lv_title_loading = 2131231096;

		public static final int h5_lv_nav_back_loading = 2131231104;

		public static final int h5_nav_loading_loading = 2131231120;

		public static final int horizontal_divider1 = 2131231175;

		public static final int horizontal_divider2 = 2131231176;

		public static final int ic_both = 2131231178;

		public static final int layout_error_view_panel = 2131231230;

		public static final int layout_main_view_panel = 2131231231;

		public static final int menu_action_content = 2131231266;

		public static final int menu_action_text = 2131231267;

		public static final int menu_area = 2131231268;

		public static final int menu_content = 2131231270;

		public static final int menu_item_badge = 2131231271;

		public static final int menu_item_corner_marking = 2131231272;

		public static final int menu_item_font_icon = 2131231273;

		public static final int menu_item_img_icon = 2131231274;

		public static final int menu_item_text = 2131231275;

		public static final int menu_title = 2131231276;

		public static final int parent = 2131231378;

		public static final int recent_app_area = 2131231431;

		public static final int recent_use_tiny_app_title = 2131231432;

		public static final int right_btn_container = 2131231447;

		public static final int scrview_content_panel = 2131231469;

		public static final int setting_address = 2131231490;

		public static final int setting_ali_run = 2131231491;

		public static final int setting_camera = 2131231492;

		public static final int setting_invoicetitle = 2131231493;

		public static final int setting_record = 2131231494;

		public static final int setting_taobao_auth = 2131231495;

		public static final int setting_user_location = 2131231496;

		public static final int setting_write_photos_album = 2131231497;

		public static final int text_allow_use_my = 2131231557;

		public static final int text_error = 2131231559;

		public static final int tiny_app_desc = 2131231563;

		public static final int tiny_menu_arrow = 2131231564;

		public static final int tiny_menu_title_area = 2131231565;

		public static final int title = 2131231578;

		public static final int title_bar = 2131231580;

		public static final int user_info_auth = 2131231798;
	}

	public static final class layout {
		public static final int com_alipay_mobile_nebulaappproxy_layout_mini_program_open_setting_activity = 2131427437;

		public static final int h5_auth_dialog = 2131427452;

		public static final int mini_program_auth_activity = 2131427508;

		public static final int tiny_app_activity_loading_view = 2131427544;

		public static final int tiny_menu_actionsheet = 2131427545;

		public static final int tiny_menu_item = 2131427546;

		public static final int tiny_menu_layout_xml = 2131427547;

		public static final int transparent_layout = 2131427549;
	}

	public static final class raw {
		public static final int add_to_launcher_cb = 2131558400;
	}

	public static final class string {
		public static final int allow_use_my_info = 2131623965;

		public static final int auth_close = 2131624027;

		public static final int auth_title = 2131624028;

		public static final int bar_back_to_home = 2131624033;

		public static final int cancel = 2131624040;

		public static final int cannot_use_any_your_info = 2131624044;

		public static final int confirm = 2131624051;

		public static final int description_1 = 2131624055;

		public static final int download_uccore_cancel_tip = 2131624065;

		public static final int download_uccore_tip = 2131624066;

		public static final int go_to_alipay_auth = 2131624081;

		public static final int h5_app_update_data = 2131624092;

		public static final int h5_choose_album = 2131624105;

		public static final int h5_default_cancel = 2131624113;

		public static final int h5_default_confirm = 2131624114;

		public static final int h5_error_app_msg = 2131624126;

		public static final int h5_error_message = 2131624128;

		public static final int h5_no_right_invoke = 2131624184;

		public static final int h5_photo = 2131624188;

		public static final int h5_shortcut_bad_param = 2131624212;

		public static final int h5_shortcut_is_create = 2131624213;

		public static final int h5_shortcut_no_activity = 2131624214;

		public static final int h5_shortcut_not_support = 2131624215;

		public static final int h5_shortcut_use_cancel = 2131624216;

		public static final int h5_update_again = 2131624222;

		public static final int h5_update_fail = 2131624223;

		public static final int h5_update_loading = 2131624224;

		public static final int h5_video = 2131624227;

		public static final int loading_text = 2131624423;

		public static final int long_string_error = 2131624436;

		public static final int menu_item_about = 2131624439;

		public static final int menu_item_add_to_desktop = 2131624440;

		public static final int menu_item_back_to_home = 2131624441;

		public static final int menu_item_complaint = 2131624442;

		public static final int menu_item_debug = 2131624443;

		public static final int menu_item_default = 2131624444;

		public static final int menu_item_favorite_icon_font_unicode = 2131624445;

		public static final int menu_item_feedback = 2131624446;

		public static final int menu_item_message = 2131624447;

		public static final int menu_item_official_feedback = 2131624448;

		public static final int menu_item_performance = 2131624449;

		public static final int menu_item_share = 2131624450;

		public static final int menu_item_unfavorite_icon_font_unicode = 2131624451;

		public static final int menu_mini_about_icon = 2131624452;

		public static final int menu_mini_bluetooth = 2131624453;

		public static final int menu_mini_location = 2131624454;

		public static final int menu_mini_record = 2131624455;

		public static final int menu_my_favorite_tiny_app = 2131624456;

		public static final int menu_tiny_recording = 2131624457;

		public static final int menu_tiny_use_bluetooth = 2131624458;

		public static final int menu_tiny_use_location = 2131624459;

		public static final int more_recent_app_back_to_tiny_home = 2131624474;

		public static final int networkbusi = 2131624493;

		public static final int no_use_any_your_info = 2131624496;

		public static final int not_authed_exit = 2131624499;

		public static final int not_authed_message = 2131624500;

		public static final int not_authed_retry = 2131624501;

		public static final int not_get_value = 2131624502;

		public static final int ok = 2131624505;

		public static final int open_setting_tip = 2131624506;

		public static final int recent_use_tiny_app = 2131624517;

		public static final int rpc_exception = 2131624528;

		public static final int save_image_failed = 2131624532;

		public static final int setting_address = 2131624540;

		public static final int setting_address_e = 2131624541;

		public static final int setting_ali_run = 2131624542;

		public static final int setting_ali_run_e = 2131624543;

		public static final int setting_camera = 2131624544;

		public static final int setting_camera_e = 2131624545;

		public static final int setting_invoicetitle = 2131624546;

		public static final int setting_invoicetitle_e = 2131624547;

		public static final int setting_record = 2131624548;

		public static final int setting_record_e = 2131624549;

		public static final int setting_taobao_auth = 2131624550;

		public static final int setting_title = 2131624551;

		public static final int setting_user_info = 2131624552;

		public static final int setting_user_location = 2131624553;

		public static final int setting_user_location_e = 2131624554;

		public static final int setting_write_photos_album = 2131624555;

		public static final int setting_write_photos_album_e = 2131624556;

		public static final int tiny_back_to_home = 2131624565;

		public static final int tiny_close = 2131624566;

		public static final int tiny_favorite = 2131624567;

		public static final int tiny_menu_arrow_icon_font = 2131624568;

		public static final int tiny_more = 2131624569;

		public static final int tiny_remote_debug_connected = 2131624570;

		public static final int tiny_remote_debug_disconnected = 2131624571;

		public static final int tiny_unfavorite = 2131624572;

		public static final int title_bar_close_icon_font_unicode = 2131624575;

		public static final int title_bar_favorite_icon_font_unicode = 2131624576;

		public static final int title_bar_more_icon_font_unicode = 2131624577;

		public static final int title_bar_unfavorite_icon_font_unicode = 2131624578;

		public static final int unknown_app_name = 2131624628;
	}

	public static final class style {
		public static final int AppThemeNew = 2131689484;

		public static final int TinyPopMenuAnim = 2131689781;

		public static final int Tiny_Pop_Menu_Style = 2131689782;

		public static final int TransparentNoAnimationTheme = 2131689786;
	}
}
