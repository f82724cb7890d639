package com.minobex.mydigitalpen;

public final class R {

    public static final class anim {
        public static final int bottom_in = 2130771973;
        public static final int bottom_out = 2130771974;
        public static final int bottom_silent = 2130771975;

        private anim() {
        }
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130837504;
        public static final int font = 2130837506;
        public static final int fontProviderAuthority = 2130837507;
        public static final int fontProviderCerts = 2130837508;
        public static final int fontProviderFetchStrategy = 2130837509;
        public static final int fontProviderFetchTimeout = 2130837510;
        public static final int fontProviderPackage = 2130837511;
        public static final int fontProviderQuery = 2130837512;
        public static final int fontStyle = 2130837513;
        public static final int fontWeight = 2130837514;
        public static final int keylines = 2130837517;
        public static final int layout_anchor = 2130837518;
        public static final int layout_anchorGravity = 2130837519;
        public static final int layout_behavior = 2130837520;
        public static final int layout_dodgeInsetEdges = 2130837521;
        public static final int layout_insetEdge = 2130837522;
        public static final int layout_keyline = 2130837523;
        public static final int statusBarBackground = 2130837585;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2130968580;
        public static final int colorPrimary = 2130968581;
        public static final int colorPrimaryDark = 2130968582;
        public static final int notification_action_color_filter = 2130968592;
        public static final int notification_icon_bg_color = 2130968593;
        public static final int primary_text_default_material_dark = 2130968595;
        public static final int ripple_material_light = 2130968596;
        public static final int secondary_text_default_material_dark = 2130968597;
        public static final int secondary_text_default_material_light = 2130968598;
        public static final int white = 2130968601;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034114;
        public static final int compat_button_inset_vertical_material = 2131034115;
        public static final int compat_button_padding_horizontal_material = 2131034116;
        public static final int compat_button_padding_vertical_material = 2131034117;
        public static final int compat_control_corner_material = 2131034118;
        public static final int notification_action_icon_size = 2131034128;
        public static final int notification_action_text_size = 2131034129;
        public static final int notification_big_circle_margin = 2131034130;
        public static final int notification_content_margin_start = 2131034131;
        public static final int notification_large_icon_height = 2131034132;
        public static final int notification_large_icon_width = 2131034133;
        public static final int notification_main_column_padding_top = 2131034134;
        public static final int notification_media_narrow_margin = 2131034135;
        public static final int notification_right_icon_size = 2131034136;
        public static final int notification_right_side_padding_top = 2131034137;
        public static final int notification_small_icon_background_padding = 2131034138;
        public static final int notification_small_icon_size_as_large = 2131034139;
        public static final int notification_subtext_size = 2131034140;
        public static final int notification_top_pad = 2131034141;
        public static final int notification_top_pad_large_text = 2131034142;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_btn = 2131099651;
        public static final int notification_action_background = 2131099733;
        public static final int notification_bg = 2131099734;
        public static final int notification_bg_low = 2131099735;
        public static final int notification_bg_low_normal = 2131099736;
        public static final int notification_bg_low_pressed = 2131099737;
        public static final int notification_bg_normal = 2131099738;
        public static final int notification_bg_normal_pressed = 2131099739;
        public static final int notification_icon_background = 2131099740;
        public static final int notification_template_icon_bg = 2131099741;
        public static final int notification_template_icon_low_bg = 2131099742;
        public static final int notification_tile_bg = 2131099743;
        public static final int notify_panel_notification_icon_bg = 2131099744;
        public static final int wx_sunwei = 2131099768;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165185;
        public static final int action_divider = 2131165186;
        public static final int action_image = 2131165187;
        public static final int action_text = 2131165188;
        public static final int actions = 2131165189;
        public static final int async = 2131165192;
        public static final int blocking = 2131165198;
        public static final int bottom = 2131165199;
        public static final int btn_clear_canvas = 2131165209;
        public static final int btn_delete_memory_cache = 2131165211;
        public static final int btn_read_memory_cache = 2131165230;
        public static final int btn_rect = 2131165231;
        public static final int btn_standard_hover_mode = 2131165236;
        public static final int chronometer = 2131165253;
        public static final int end = 2131165266;
        public static final int forever = 2131165273;
        public static final int icon = 2131165298;
        public static final int icon_group = 2131165299;
        public static final int id_stickynavlayout_indicator = 2131165300;
        public static final int id_stickynavlayout_innerscrollview = 2131165301;
        public static final int id_stickynavlayout_topview = 2131165302;
        public static final int id_stickynavlayout_viewpager = 2131165303;
        public static final int image = 2131165304;
        public static final int img_hold = 2131165306;
        public static final int info = 2131165307;
        public static final int italic = 2131165308;
        public static final int iv_clear = 2131165309;
        public static final int iv_close = 2131165310;
        public static final int iv_enter = 2131165311;
        public static final int layout_mode = 2131165319;
        public static final int left = 2131165320;
        public static final int line1 = 2131165322;
        public static final int line3 = 2131165323;
        public static final int ll_bg = 2131165326;
        public static final int none = 2131165331;
        public static final int normal = 2131165332;
        public static final int notification_background = 2131165335;
        public static final int notification_main_column = 2131165336;
        public static final int notification_main_column_container = 2131165337;
        public static final int pgsBar = 2131165348;
        public static final int right = 2131165365;
        public static final int right_icon = 2131165366;
        public static final int right_side = 2131165367;
        public static final int start = 2131165374;
        public static final int statusbarutil_fake_status_bar_view = 2131165376;
        public static final int statusbarutil_translucent_view = 2131165377;
        public static final int tag_multistateview = 2131165381;
        public static final int tag_transition_group = 2131165382;
        public static final int text = 2131165383;
        public static final int text2 = 2131165384;
        public static final int time = 2131165385;
        public static final int title = 2131165387;
        public static final int top = 2131165390;
        public static final int touch_image_view = 2131165391;
        public static final int txt_PageScanInterval = 2131165394;
        public static final int txt_PageScanWindow = 2131165395;
        public static final int txt_PageTimeOut = 2131165396;
        public static final int txt_battery = 2131165397;
        public static final int txt_connect_status = 2131165398;
        public static final int txt_coordinate = 2131165399;
        public static final int txt_errorCount = 2131165400;
        public static final int txt_force = 2131165401;
        public static final int txt_memory = 2131165402;
        public static final int txt_paper_addres = 2131165403;
        public static final int txt_progress = 2131165404;
        public static final int txt_write = 2131165405;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230721;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_demo = 2131296258;
        public static final int activity_draw = 2131296259;
        public static final int input_spp = 2131296274;
        public static final int notification_action = 2131296278;
        public static final int notification_action_tombstone = 2131296279;
        public static final int notification_template_custom_big = 2131296286;
        public static final int notification_template_icon_group = 2131296287;
        public static final int notification_template_part_chronometer = 2131296291;
        public static final int notification_template_part_time = 2131296292;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int hold_40 = 2131361801;
        public static final int ic_clear = 2131361802;
        public static final int ic_close = 2131361803;
        public static final int ic_enter = 2131361804;
        public static final int ic_launcher = 2131361806;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int active_disconnected = 2131492864;
        public static final int already_latest_version = 2131492866;
        public static final int app_name = 2131492867;
        public static final int battery_memory = 2131492868;
        public static final int boot_restart = 2131492869;
        public static final int cancel = 2131492870;
        public static final int clear_cache = 2131492871;
        public static final int clear_canvas = 2131492872;
        public static final int connect = 2131492873;
        public static final int connect_fail = 2131492874;
        public static final int connect_status = 2131492875;
        public static final int connected = 2131492876;
        public static final int console = 2131492877;
        public static final int coord_xy = 2131492878;
        public static final int disconnect = 2131492884;
        public static final int disconnected = 2131492885;
        public static final int download_unzip = 2131492887;
        public static final int enter = 2131492888;
        public static final int expand_search_settings = 2131492889;
        public static final int forceNum = 2131492890;
        public static final int get_pen_info = 2131492891;
        public static final int get_sync_num = 2131492892;
        public static final int gpsNotifyMsg = 2131492893;
        public static final int have_latest_version = 2131492906;
        public static final int internet_error = 2131492907;
        public static final int memory_info = 2131492909;
        public static final int notifyTitle = 2131492910;
        public static final int ota_pen_restart = 2131492911;
        public static final int ota_reconnect_failure = 2131492912;
        public static final int ota_update_failure = 2131492913;
        public static final int ota_update_success = 2131492914;
        public static final int page_addres = 2131492915;
        public static final int pen_status = 2131492916;
        public static final int please_open_blue = 2131492917;
        public static final int read_cache = 2131492918;
        public static final int retrieve_search_settings = 2131492919;
        public static final int setting = 2131492920;
        public static final int start_scan = 2131492921;
        public static final int status_bar_notification_info_overflow = 2131492922;
        public static final int stop_scan = 2131492923;
        public static final int write_firmware = 2131492924;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558407;
        public static final int TextAppearance_Compat_Notification_Info = 2131558408;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558410;
        public static final int TextAppearance_Compat_Notification_Time = 2131558413;
        public static final int TextAppearance_Compat_Notification_Title = 2131558415;
        public static final int Widget_Compat_NotificationActionContainer = 2131558417;
        public static final int Widget_Compat_NotificationActionText = 2131558418;
        public static final int Widget_Support_CoordinatorLayout = 2131558419;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int View_injectListener = 0;
        public static final int View_sel_background = 1;
        public static final int View_sel_background_border_color = 2;
        public static final int View_sel_background_border_pressed = 3;
        public static final int View_sel_background_border_selected = 4;
        public static final int View_sel_background_border_width = 5;
        public static final int View_sel_background_corner_bottomLeft = 6;
        public static final int View_sel_background_corner_bottomRight = 7;
        public static final int View_sel_background_corner_topLeft = 8;
        public static final int View_sel_background_corner_topRight = 9;
        public static final int View_sel_background_corners = 10;
        public static final int View_sel_background_pressed = 11;
        public static final int View_sel_background_selected = 12;
        public static final int View_sel_background_shape = 13;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int[] View = {2130837516, 2130837544, 2130837545, 2130837546, 2130837547, 2130837548, 2130837549, 2130837550, 2130837551, 2130837552, 2130837553, 2130837554, 2130837555, 2130837556};

        private styleable() {
        }
    }

    private R() {
    }
}
