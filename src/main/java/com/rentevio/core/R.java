package com.rentevio.core;

public final class R {


    private R() {
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f040010;
        public static final int notification_icon_bg_color = 0x7f040011;
        public static final int primary_text_default_material_dark = 0x7f040013;
        public static final int ripple_material_light = 0x7f040014;
        public static final int secondary_text_default_material_dark = 0x7f040015;
        public static final int secondary_text_default_material_light = 0x7f040016;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f050002;
        public static final int compat_button_inset_vertical_material = 0x7f050003;
        public static final int compat_button_padding_horizontal_material = 0x7f050004;
        public static final int compat_button_padding_vertical_material = 0x7f050005;
        public static final int compat_control_corner_material = 0x7f050006;
        public static final int notification_action_icon_size = 0x7f050010;
        public static final int notification_action_text_size = 0x7f050011;
        public static final int notification_big_circle_margin = 0x7f050012;
        public static final int notification_content_margin_start = 0x7f050013;
        public static final int notification_large_icon_height = 0x7f050014;
        public static final int notification_large_icon_width = 0x7f050015;
        public static final int notification_main_column_padding_top = 0x7f050016;
        public static final int notification_media_narrow_margin = 0x7f050017;
        public static final int notification_right_icon_size = 0x7f050018;
        public static final int notification_right_side_padding_top = 0x7f050019;
        public static final int notification_small_icon_background_padding = 0x7f05001a;
        public static final int notification_small_icon_size_as_large = 0x7f05001b;
        public static final int notification_subtext_size = 0x7f05001c;
        public static final int notification_top_pad = 0x7f05001d;
        public static final int notification_top_pad_large_text = 0x7f05001e;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f060055;
        public static final int notification_bg = 0x7f060056;
        public static final int notification_bg_low = 0x7f060057;
        public static final int notification_bg_low_normal = 0x7f060058;
        public static final int notification_bg_low_pressed = 0x7f060059;
        public static final int notification_bg_normal = 0x7f06005a;
        public static final int notification_bg_normal_pressed = 0x7f06005b;
        public static final int notification_icon_background = 0x7f06005c;
        public static final int notification_template_icon_bg = 0x7f06005d;
        public static final int notification_template_icon_low_bg = 0x7f06005e;
        public static final int notification_tile_bg = 0x7f06005f;
        public static final int notify_panel_notification_icon_bg = 0x7f060060;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 0x7f070001;
        public static final int action_divider = 0x7f070002;
        public static final int action_image = 0x7f070003;
        public static final int action_text = 0x7f070004;
        public static final int actions = 0x7f070005;
        public static final int async = 0x7f070008;
        public static final int blocking = 0x7f07000e;
        public static final int bottom = 0x7f07000f;
        public static final int chronometer = 0x7f070045;
        public static final int end = 0x7f070052;
        public static final int forever = 0x7f070059;
        public static final int icon = 0x7f070072;
        public static final int icon_group = 0x7f070073;
        public static final int image = 0x7f070078;
        public static final int info = 0x7f07007b;
        public static final int italic = 0x7f07007c;
        public static final int left = 0x7f070088;
        public static final int line1 = 0x7f07008a;
        public static final int line3 = 0x7f07008b;
        public static final int none = 0x7f070093;
        public static final int normal = 0x7f070094;
        public static final int notification_background = 0x7f070097;
        public static final int notification_main_column = 0x7f070098;
        public static final int notification_main_column_container = 0x7f070099;
        public static final int right = 0x7f0700b5;
        public static final int right_icon = 0x7f0700b6;
        public static final int right_side = 0x7f0700b7;
        public static final int start = 0x7f0700be;
        public static final int tag_transition_group = 0x7f0700c6;
        public static final int text = 0x7f0700c7;
        public static final int text2 = 0x7f0700c8;
        public static final int time = 0x7f0700c9;
        public static final int title = 0x7f0700cb;
        public static final int top = 0x7f0700ce;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f080000;
        // 通知显示最大数量
        public static final int status_bar_notification_info_maxnum = 0x7f080001;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f090016;
        public static final int notification_action_tombstone = 0x7f090017;
        public static final int notification_template_custom_big = 0x7f09001e;
        public static final int notification_template_icon_group = 0x7f09001f;
        public static final int notification_template_part_chronometer = 0x7f090023;
        public static final int notification_template_part_time = 0x7f090024;

        private layout() {
        }
    }

    public static final class raw {
        public static final int lib_s = 0x7f0b0001;
        public static final int lib_t = 0x7f0b0002;

        private raw() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0c003a;

        private string() {
        }
    }

    public static final class style {
        // 通知栏文本风格
        public static final int TextAppearance_Compat_Notification = 0x7f0d0007;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d0008;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d000a;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d000d;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d000f;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d0011;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d0012;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0d0013;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {0x7f02000d, 0x7f020051};
        public static final int CoordinatorLayout_keylines = 0x00000000;
        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;
        public static final int[] CoordinatorLayout_Layout = {0x010100b3, 0x7f02000e, 0x7f02000f, 0x7f020010,
                0x7f020011, 0x7f020012, 0x7f020013};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000001;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000003;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000006;
        public static final int[] FontFamily = {0x7f020003, 0x7f020004, 0x7f020005, 0x7f020006, 0x7f020007,
                0x7f020008};
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x7f020002, 0x7f020009,
                0x7f02000a};
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_font = 0x00000003;
        public static final int FontFamilyFont_fontStyle = 0x00000004;
        public static final int FontFamilyFont_fontWeight = 0x00000005;
        public static final int[] View = {0x7f02000c, 0x7f020028, 0x7f020029, 0x7f02002a, 0x7f02002b, 0x7f02002c,
                0x7f02002d, 0x7f02002e, 0x7f02002f, 0x7f020030, 0x7f020031, 0x7f020032, 0x7f020033, 0x7f020034};
        public static final int View_injectListener = 0x00000000;
        public static final int View_sel_background = 0x00000001;
        public static final int View_sel_background_border_color = 0x00000002;
        public static final int View_sel_background_border_pressed = 0x00000003;
        public static final int View_sel_background_border_selected = 0x00000004;
        public static final int View_sel_background_border_width = 0x00000005;
        public static final int View_sel_background_corner_bottomLeft = 0x00000006;
        public static final int View_sel_background_corner_bottomRight = 0x00000007;
        public static final int View_sel_background_corner_topLeft = 0x00000008;
        public static final int View_sel_background_corner_topRight = 0x00000009;
        public static final int View_sel_background_corners = 0x0000000a;
        public static final int View_sel_background_pressed = 0x0000000b;
        public static final int View_sel_background_selected = 0x0000000c;
        public static final int View_sel_background_shape = 0x0000000d;

        private styleable() {
        }
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 0x7f020000;
        public static final int font = 0x7f020002;
        public static final int fontProviderAuthority = 0x7f020003;
        public static final int fontProviderCerts = 0x7f020004;
        public static final int fontProviderFetchStrategy = 0x7f020005;
        public static final int fontProviderFetchTimeout = 0x7f020006;
        public static final int fontProviderPackage = 0x7f020007;
        public static final int fontProviderQuery = 0x7f020008;
        public static final int fontStyle = 0x7f020009;
        public static final int fontWeight = 0x7f02000a;
        public static final int keylines = 0x7f02000d;
        public static final int layout_anchor = 0x7f02000e;
        public static final int layout_anchorGravity = 0x7f02000f;
        public static final int layout_behavior = 0x7f020010;
        public static final int layout_dodgeInsetEdges = 0x7f020011;
        public static final int layout_insetEdge = 0x7f020012;
        public static final int layout_keyline = 0x7f020013;
        public static final int statusBarBackground = 0x7f020051;

        private attr() {
        }
    }

    public static final class xml {
        public static final int csdk_public_files = 0x7f0f0002;

        private xml() {
        }
    }

}
