package com.leo.game.sdk;

public final class R {
	public static final class anim {
		public static int lg_pay_loading=0x7f050000;
	}
	public static final class attr {
	}
	public static final class color {
		public static int lg_ad_app_title_textcolor=0x7f060000;
		public static int lg_ad_background=0x7f060001;
		public static int lg_ad_install_btn_textcolor=0x7f060002;
		public static int lg_ad_interstitial_app_info_textcolor=0x7f060003;
		public static int lg_ad_interstitial_bottom_container_background=0x7f060004;
		public static int lg_ad_interstitial_google_play_textcolor=0x7f060005;
		public static int lg_pay_swich_item_background_press=0x7f060006;
		public static int lg_pay_swich_item_currency_textcolor=0x7f060007;
		public static int lg_pay_swich_item_textcolor=0x7f060008;
		public static int lg_pay_swich_title_textcolor=0x7f060009;
		public static int lg_translucent_background=0x7f06000a;
		public static int lg_transparent=0x7f06000b;
	}
	public static final class drawable {
		public static int leoaccount_default_ui_loading=0x7f020000;
		public static int lg_ad_close_btn_background=0x7f020001;
		public static int lg_ad_download_btn_background=0x7f020002;
		public static int lg_ad_install_btn_background=0x7f020003;
		public static int lg_pay_swich_background=0x7f020004;
		public static int lg_pay_swich_item_background=0x7f020005;
		public static int plugin_activity_loading=0x7f020006;
	}
	public static final class dimen {
		public static int lg_ad_app_title_textsize=0x7f070000;
		public static int lg_ad_close_btn_height=0x7f070001;
		public static int lg_ad_close_btn_margin_right=0x7f070002;
		public static int lg_ad_close_btn_margin_top=0x7f070003;
		public static int lg_ad_close_btn_width=0x7f070004;
		public static int lg_ad_interstitial_app_icon_height=0x7f070005;
		public static int lg_ad_interstitial_app_icon_marigin_top=0x7f070006;
		public static int lg_ad_interstitial_app_icon_width=0x7f070007;
		public static int lg_ad_interstitial_app_info_margin_bottom=0x7f070008;
		public static int lg_ad_interstitial_app_info_margin_left=0x7f070009;
		public static int lg_ad_interstitial_app_info_margin_right=0x7f07000a;
		public static int lg_ad_interstitial_app_info_margin_top=0x7f07000b;
		public static int lg_ad_interstitial_app_info_text_linespacing=0x7f07000c;
		public static int lg_ad_interstitial_app_info_textsize=0x7f07000d;
		public static int lg_ad_interstitial_app_title_marigin_bottom=0x7f07000e;
		public static int lg_ad_interstitial_app_title_marigin_top=0x7f07000f;
		public static int lg_ad_interstitial_bottom_container_height=0x7f070010;
		public static int lg_ad_interstitial_google_icon_height=0x7f070011;
		public static int lg_ad_interstitial_google_icon_margin_left=0x7f070012;
		public static int lg_ad_interstitial_google_icon_margin_right=0x7f070013;
		public static int lg_ad_interstitial_google_icon_width=0x7f070014;
		public static int lg_ad_interstitial_google_play_textsize=0x7f070015;
		public static int lg_ad_interstitial_image_height=0x7f070016;
		public static int lg_ad_interstitial_install_btn_minwidth=0x7f070017;
		public static int lg_ad_interstitial_install_btn_textsize=0x7f070018;
		public static int lg_ad_interstitial_install_button_height=0x7f070019;
		public static int lg_ad_interstitial_install_button_margin_right=0x7f07001a;
		public static int lg_ad_interstitial_install_button_padding_left=0x7f07001b;
		public static int lg_ad_interstitial_install_button_padding_right=0x7f07001c;
		public static int lg_ad_landscape_bottom_app_icon_height=0x7f07001d;
		public static int lg_ad_landscape_bottom_app_icon_marigin_bottom=0x7f07001e;
		public static int lg_ad_landscape_bottom_app_icon_marigin_left=0x7f07001f;
		public static int lg_ad_landscape_bottom_app_icon_width=0x7f070020;
		public static int lg_ad_landscape_bottom_app_star_margin_top=0x7f070021;
		public static int lg_ad_landscape_bottom_app_title_padding_left=0x7f070022;
		public static int lg_ad_landscape_bottom_app_title_padding_right=0x7f070023;
		public static int lg_ad_landscape_bottom_container_height=0x7f070024;
		public static int lg_ad_landscape_install_btn_textsize=0x7f070025;
		public static int lg_ad_landscape_install_button_height=0x7f070026;
		public static int lg_ad_landscape_install_button_margin_right=0x7f070027;
		public static int lg_ad_landscape_install_button_padding_left=0x7f070028;
		public static int lg_ad_landscape_install_button_padding_right=0x7f070029;
		public static int lg_ad_mark_image_margin=0x7f07002a;
		public static int lg_ad_portrait_bottom_app_icon_height=0x7f07002b;
		public static int lg_ad_portrait_bottom_app_icon_marigin_left=0x7f07002c;
		public static int lg_ad_portrait_bottom_app_icon_width=0x7f07002d;
		public static int lg_ad_portrait_bottom_app_title_margin_left=0x7f07002e;
		public static int lg_ad_portrait_bottom_app_title_margin_right=0x7f07002f;
		public static int lg_ad_portrait_bottom_app_title_textsize=0x7f070030;
		public static int lg_ad_portrait_bottom_container_height=0x7f070031;
		public static int lg_ad_portrait_bottom_download_btn_height=0x7f070032;
		public static int lg_ad_portrait_bottom_download_btn_margin_right=0x7f070033;
		public static int lg_ad_portrait_bottom_download_btn_width=0x7f070034;
		public static int lg_ad_portrait_bottom_image_height=0x7f070035;
		public static int lg_ad_portrait_bottom_image_width=0x7f070036;
		public static int lg_ad_starview_width=0x7f070037;
		public static int lg_pay_swich_container_width=0x7f070038;
		public static int lg_pay_swich_item_container_height=0x7f070039;
		public static int lg_pay_swich_item_container_padding_bottom=0x7f07003a;
		public static int lg_pay_swich_item_container_padding_left=0x7f07003b;
		public static int lg_pay_swich_item_container_padding_right=0x7f07003c;
		public static int lg_pay_swich_item_container_padding_top=0x7f07003d;
		public static int lg_pay_swich_item_currency_icon_height=0x7f07003e;
		public static int lg_pay_swich_item_currency_icon_width=0x7f07003f;
		public static int lg_pay_swich_item_currency_textsize=0x7f070040;
		public static int lg_pay_swich_item_icon_height=0x7f070041;
		public static int lg_pay_swich_item_icon_marigin_right=0x7f070042;
		public static int lg_pay_swich_item_icon_width=0x7f070043;
		public static int lg_pay_swich_item_textsize=0x7f070044;
		public static int lg_pay_swich_title_height=0x7f070045;
		public static int lg_pay_swich_title_padding_left=0x7f070046;
		public static int lg_pay_swich_title_textsize=0x7f070047;
	}
	public static final class id {
		public static int ad_container=0x7f0a0008;
		public static int ad_mark=0x7f0a0004;
		public static int app_icon=0x7f0a0005;
		public static int app_info=0x7f0a000d;
		public static int app_star=0x7f0a000c;
		public static int app_title=0x7f0a0006;
		public static int bottom_container=0x7f0a000a;
		public static int close_btn=0x7f0a0009;
		public static int container=0x7f0a0001;
		public static int currency_google=0x7f0a0018;
		public static int currency_paytm=0x7f0a001d;
		public static int download_btn=0x7f0a0007;
		public static int google_container=0x7f0a0015;
		public static int google_pay=0x7f0a0017;
		public static int google_play_icon=0x7f0a0016;
		public static int google_play_logo=0x7f0a000f;
		public static int image=0x7f0a0003;
		public static int image_container=0x7f0a0002;
		public static int install_btn=0x7f0a000b;
		public static int install_container=0x7f0a000e;
		public static int loading_container=0x7f0a0011;
		public static int loading_icon=0x7f0a0000;
		public static int pay_item_divider=0x7f0a0019;
		public static int paytm=0x7f0a001c;
		public static int paytm_container=0x7f0a001a;
		public static int paytm_icon=0x7f0a001b;
		public static int progressBar=0x7f0a0012;
		public static int star_container=0x7f0a0010;
		public static int swich_container=0x7f0a0013;
		public static int title_txt=0x7f0a0014;
	}
	public static final class layout {
		public static int leoaccount_default_ui_loading=0x7f040000;
		public static int lg_acitivity_pay=0x7f040001;
		public static int lg_ad_banner_view=0x7f040002;
		public static int lg_ad_interstitial=0x7f040003;
		public static int lg_ad_landscape_view=0x7f040004;
		public static int lg_ad_protrait_view=0x7f040005;
		public static int lg_ad_star_view=0x7f040006;
		public static int lg_item_pay_loading=0x7f040007;
		public static int lg_item_pay_switch=0x7f040008;
	}
	public static final class mipmap {
		public static int lg_ad_close_btn_normal=0x7f030000;
		public static int lg_ad_close_btn_press=0x7f030001;
		public static int lg_ad_download_btn_nomal=0x7f030002;
		public static int lg_ad_download_btn_press=0x7f030003;
		public static int lg_ad_install_btn_background_normal=0x7f030004;
		public static int lg_ad_install_btn_background_press=0x7f030005;
		public static int lg_ad_interstitial_googleplay_logo=0x7f030006;
		public static int lg_ad_mark=0x7f030007;
		public static int lg_ad_star_half_selected=0x7f030008;
		public static int lg_ad_star_selected=0x7f030009;
		public static int lg_ad_star_unselected=0x7f03000a;
		public static int lg_currency_inidia=0x7f03000b;
		public static int lg_fb_share_dialog_close=0x7f03000c;
		public static int lg_google_play_icon=0x7f03000d;
		public static int lg_pay_loading_icon=0x7f03000e;
		public static int lg_paytm_icon=0x7f03000f;
		public static int plugin_activity_loading_bitmap=0x7f030010;
	}
	public static final class string {
		public static int app_name=0x7f080000;
		public static int lg_ad_install=0x7f080001;
		public static int lg_ad_interstitial_google_play=0x7f080002;
		public static int lg_facebook_share_dialog_loading=0x7f080003;
		public static int lg_login_guest_name=0x7f080004;
		public static int lg_pay_swich_google=0x7f080005;
		public static int lg_pay_swich_paytm=0x7f080006;
		public static int lg_pay_swich_title=0x7f080007;
	}
	public static final class style {
		public static int DroidPluginTheme=0x7f090000;
		public static int DroidPluginThemeDialog=0x7f090001;
		public static int lg_activity_pay_theme=0x7f090002;
		public static int lg_ad_app_title_sytle=0x7f090003;
		public static int lg_pay_loading_progressbar_style=0x7f090004;
	}
}
