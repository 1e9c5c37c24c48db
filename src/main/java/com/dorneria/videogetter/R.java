package com.dorneria.videogetter;

public final class R {

	public static final class color {
		public static final int black = 2130968576;
		public static final int focused = 2130968582;
		public static final int green = 2130968578;
		public static final int pressed = 2130968580;
		public static final int selected = 2130968581;
		public static final int unfocused = 2130968579;
		public static final int white = 2130968577;
	}

	public static final class drawable {
		public static final int delete_btn = 2130837505;
		public static final int delete_btn_normal = 2130837506;
		public static final int delete_btn_selected = 2130837507;
		public static final int execute = 2130837508;
		public static final int ic_launcher = 2130837511;
		public static final int icon_exit = 2130837515;
		public static final int icon_list_bullets = 2130837520;
		public static final int listselector = 2130837526;
		public static final int logo_break = 2130837529;
		public static final int logo_dailymotion = 2130837531;
		public static final int logo_goyeah = 2130837535;
		public static final int logo_hentaitube = 2130837536;
		public static final int logo_ku6 = 2130837538;
		public static final int logo_spike = 2130837546;
		public static final int logo_tencent = 2130837547;
		public static final int logo_tokyotube = 2130837548;
		public static final int logo_xnxx = 2130837552;
		public static final int logo_xvideos = 2130837553;
		public static final int logo_youku = 2130837554;
		public static final int memu_item_selector = 2130837556;
		public static final int menu_app = 2130837557;
		public static final int menu_exit = 2130837558;
		public static final int menu_favorites = 2130837559;
		public static final int menu_purchase = 2130837560;
		public static final int nomura_bottom = 2130837561;
		public static final int pause_btn = 2130837562;
		public static final int product_title_bg = 2130837563;
		public static final int start_btn = 2130837564;
		public static final int stop_btn = 2130837565;
		public static final int tab_bg_selected = 2130837567;
		public static final int tab_item_bg = 2130837568;
		public static final int triangle = 2130837571;
		public static final int video = 2130837573;
		public static final int logo_freefuckvidz = 2130837534;
		public static final int lock = 2130837527;
		public static final int unlock = 2130837572;
		public static final int logo_myvideo = 2130837541;
		public static final int logo_shufuni = 2130837544;
		public static final int logo_letv = 2130837539;
		public static final int logo_voa = 2130837551;
		public static final int logo_niconico = 2130837543;
		public static final int logo_default = 2130837532;
		public static final int logo_himado = 2130837537;
		public static final int logo_netease = 2130837542;
		public static final int logo_tube8 = 2130837549;
		public static final int logo_56 = 2130837528;
		public static final int logo_chanel_talk = 2130837530;
		public static final int blue_progress = 2130837504;
		public static final int logo_spankwire = 2130837545;
		public static final int logo_fc2 = 2130837533;
		public static final int logo_tudou = 2130837550;
		public static final int logo_liveleak = 2130837540;
		public static final int logo_youtube = 2130837555;
		
		public static final int favorites;
		public static final int favorites_color;
		public static final int icon;
		public static final int icon_download;
		public static final int icon_download_count;
		public static final int icon_help;
		public static final int icon_help_selected;
		public static final int icon_home;
		public static final int icon_home_selected;
		public static final int icon_menu;
		public static final int icon_menu2;
		public static final int icon_storage;
		public static final int icon_storage_selected;
		public static final int tab_bg;
		public static final int tab_selected;
		public static final int tab_unselected;
		
	    static {
			favorites = 2130837509;
			favorites_color = 2130837510;
			icon = 2130837512;
			icon_download = 2130837513;
			icon_download_count = 2130837514;
			icon_help = 2130837516;
			icon_help_selected = 2130837517;
			icon_home = 2130837518;
			icon_home_selected = 2130837519;
			icon_menu = 2130837522;
			icon_menu2 = 2130837523;
			icon_storage = 2130837524;
			icon_storage_selected = 2130837525;
			tab_bg = 2130837566;
			tab_selected = 2130837569;
			tab_unselected = 2130837570;
		}
	    
	}

	public static final class id {
		
		public static final int gridView1 = 2131230723;
		public static final int admobView = 2131230720;
		public static final int adView = 2131230721;
		public static final int viewFlipper1 = 2131230722;
		public static final int menuListView = 2131230756;
		public static final int contentscrollView = 2131230726;
		public static final int deleteBtnBar = 2131230728;
		public static final int title = 2131230725;
		public static final int vedio_icon = 2131230744;
		public static final int browserAddressLayout = 2131230748;
		public static final int webView = 2131230758;
		public static final int image_item = 2131230730;
		public static final int vedio_name = 2131230745;
		public static final int helpMenuView = 2131230741;
		public static final int vedio_time = 2131230747;
		public static final int imageView = 2131230757;
		public static final int favoriteListView = 2131230737;
		public static final int vedio_size = 2131230746;
		public static final int viewFillper = 2131230774;
		public static final int lock_icon = 2131230769;
		public static final int fileNameField = 2131230733;
		public static final int addressBar = 2131230749;
		public static final int tabBar = 2131230772;
		public static final int site_type = 2131230768;
		public static final int menu_disclaimer = 2131230776;
		public static final int menu_share = 2131230779;
		public static final int sizeTextView = 2131230735;
		public static final int historyList = 2131230743;
		public static final int site_icon = 2131230766;
		public static final int menuView = 2131230773;
		public static final int site_name = 2131230767;
		public static final int settingList = 2131230765;
		public static final int downloadCheckBox = 2131230732;
		public static final int menu_contact = 2131230778;
		public static final int closeBtn = 2131230729;
		public static final int progressList = 2131230764;
		public static final int helpMessage = 2131230770;
		public static final int indexTextView = 2131230736;
		public static final int formatTextView = 2131230734;
		public static final int text_item = 2131230731;
		public static final int helpViewFillper = 2131230742;
		public static final int hotSiteListView = 2131230755;
		public static final int deleteBtn = 2131230740;
		public static final int taskName = 2131230759;
		public static final int taskProgress = 2131230760;
		public static final int slash = 2131230762;
		public static final int pageLoadProgressBar = 2131230752;
		public static final int favoriteBtn = 2131230750;
		public static final int titleTextView = 2131230738;
		public static final int freshBtn = 2131230751;
		public static final int hotSiteMessage = 2131230754;
		public static final int webView1 = 2131230753;
		public static final int urlTextView = 2131230739;
		public static final int totalSize = 2131230763;
		public static final int content = 2131230727;
		public static final int menu_rank = 2131230777;
		public static final int curSize = 2131230761;
		public static final int titleBar = 2131230724;
		public static final int supportedSiteListView = 2131230771;
		
	}

	public static final class layout {
		public static final int usage = 2130903062;
		public static final int download_menu_item = 2130903043;
		public static final int favorite_list_item = 2130903046;
		public static final int site_list_item = 2130903058;
		public static final int history_item = 2130903049;
		public static final int activity_main = 2130903041;
		public static final int progress_item = 2130903055;
		public static final int download_resource_item = 2130903044;
		public static final int menu_list_item = 2130903053;
		public static final int discliamer = 2130903042;
		public static final int support_sites = 2130903059;
		public static final int progress_list = 2130903056;
		public static final int menu_list = 2130903052;
		public static final int favorite_list = 2130903045;
		public static final int help_master = 2130903047;
		public static final int setting = 2130903057;
		public static final int history = 2130903048;
		public static final int home = 2130903050;
		public static final int hot_sites = 2130903051;
		
		public static final int more_app;
		public static final int tab_activity;
		public static final int tab_item;
		static {
			more_app = 2130903054;
			tab_activity = 2130903060;
			tab_item = 2130903061;
		}
	}

	public static final class menu {
		public static final int activity_main = 2131165185;
	}

	public static final class string {
		
		public static final int site_supported = 2131034144;
		public static final int menu_share = 2131034116;
		public static final int site_eromon = 2131034195;
		public static final int title_download = 2131034132;
		public static final int menu_disclaimer = 2131034119;
		public static final int site_liveleak = 2131034165;
		public static final int app_name = 2131034112;
		public static final int tab_title_downloading = 2131034153;
		public static final int exit = 2131034211;
		public static final int site_hot = 2131034148;
		public static final int download_finished = 2131034203;
		public static final int trial = 2131034202;
		public static final int site_tudou = 2131034170;
		public static final int cancel = 2131034139;
		public static final int site_break = 2131034163;
		public static final int site_hentaitube = 2131034184;
		public static final int site_letv = 2131034173;
		public static final int menu_contact = 2131034115;
		public static final int download_page_url = 2131034214;
		public static final int site_talk_ifeng = 2131034174;
		public static final int site_youtube_voa = 2131034160;
		public static final int title_warning = 2131034131;
		public static final int site_freefuckvidz = 2131034179;
		public static final int site_himado = 2131034168;
		public static final int site_dailymotion = 2131034161;
		public static final int disclaimer_content = 2131034199;
		public static final int site_tokyotube = 2131034183;
		public static final int site_myvideo = 2131034164;
		public static final int site_niconico = 2131034167;
		public static final int share_chooser_title = 2131034207;
		public static final int menu_settings = 2131034114;
		public static final int warn_resouce_downloading = 2131034147;
		public static final int site_go_yeah = 2131034175;
		public static final int favorites = 2131034210;
		public static final int disclaimer_title = 2131034198;
		public static final int site_xvideos = 2131034178;
		public static final int video_type_adult = 2131034197;
		public static final int title_contact = 2131034204;
		public static final int site_youtube = 2131034159;
		public static final int site_fc2 = 2131034166;
		public static final int site_not_supported = 2131034149;
		public static final int site_blog11_fc2 = 2131034186;
		public static final int menu_follow = 2131034117;
		public static final int site_xhmaster = 2131034192;
		public static final int confirm_delete_file = 2131034129;
		public static final int site_tencent = 2131034176;
		public static final int network_unavailable = 2131034142;
		public static final int site_xtube = 2131034193;
		public static final int no_download_resources_found = 2131034143;
		public static final int site_xnxx = 2131034181;
		public static final int site_redtube = 2131034187;
		public static final int video_type_common = 2131034196;
		public static final int confirm_exit = 2131034128;
		public static final int url_more_app = 2131034213;
		public static final int download_premium = 2131034200;
		public static final int close_btn = 2131034121;
		public static final int yes = 2131034135;
		public static final int tab_title_hot = 2131034156;
		public static final int purchase = 2131034201;
		public static final int rename = 2131034141;
		public static final int header_help = 2131034152;
		public static final int no = 2131034136;
		public static final int tab_title_menu = 2131034157;
		public static final int title_usage = 2131034134;
		public static final int fresh_btn = 2131034120;
		public static final int disagree = 2131034138;
		public static final int tab_download = 2131034123;
		public static final int err_resouce_not_checked = 2131034145;
		public static final int tab_progress = 2131034125;
		public static final int tab_exit = 2131034127;
		public static final int tab_home = 2131034122;
		public static final int site_tube8 = 2131034182;
		public static final int site_not_support_site = 2131034158;
		public static final int site_h_douga = 2131034185;
		public static final int site_163 = 2131034177;
		public static final int more_app = 2131034208;
		public static final int tab_title_downloaded = 2131034154;
		public static final int tab_help = 2131034126;
		public static final int title_error = 2131034130;
		public static final int header_progress = 2131034151;
		public static final int site_ku6 = 2131034169;
		public static final int unknown_error_occurred = 2131034133;
		public static final int header_video = 2131034150;
		public static final int err_duplicate_name = 2131034146;
		public static final int help_page_url = 2131034212;
		public static final int tab_title_supported_site = 2131034155;
		public static final int agree = 2131034137;
		public static final int tab_videos = 2131034124;
		public static final int site_youku = 2131034171;
		public static final int site_adualt_bookmark = 2131034188;
		public static final int site_kanjukumania = 2131034194;
		public static final int menu_rank = 2131034118;
		public static final int purchase_pro = 2131034209;
		public static final int site_spike = 2131034162;
		public static final int site_spank_wire = 2131034180;
		public static final int site_56 = 2131034172;
		public static final int share_content = 2131034206;
		public static final int hello_world = 2131034113;
		public static final int delete = 2131034140;
		public static final int site_adualt_search = 2131034190;
		public static final int site_adualt_city = 2131034191;
		public static final int site_adualt_daily = 2131034189;
		public static final int contact = 2131034205;
		
	}

	public static final class style {
		public static final int AppBaseTheme = 2131099648;
		public static final int AppTheme = 2131099649;
		public static final int Theme_Foo = 2131099650;


	}
}
