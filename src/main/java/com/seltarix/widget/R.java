package com.seltarix.widget;

public final class R {
    public static final class attr {
        public static final int TimePickerStyle = 0x7f030000;
        public static final int chicken_hoverDuration = 0x7f03007f;
        public static final int chicken_rippleAlpha = 0x7f030080;
        public static final int chicken_rippleAvoidTwiceTouch = 0x7f030081;
        public static final int chicken_rippleBackground = 0x7f030082;
        public static final int chicken_rippleColor = 0x7f030083;
        public static final int chicken_rippleDelayClick = 0x7f030084;
        public static final int chicken_rippleDimension = 0x7f030085;
        public static final int chicken_rippleDuration = 0x7f030086;
        public static final int chicken_rippleFadeDuration = 0x7f030087;
        public static final int chicken_rippleHover = 0x7f030088;
        public static final int chicken_rippleInAdapter = 0x7f030089;
        public static final int chicken_rippleInterceptTouchEvent = 0x7f03008a;
        public static final int chicken_rippleOverlay = 0x7f03008b;
        public static final int chicken_ripplePersistent = 0x7f03008c;
        public static final int chicken_rippleSuperTouchEvent = 0x7f03008d;
        public static final int cpbStyle = 0x7f0300c5;
        public static final int cpb_color = 0x7f0300c6;
        public static final int cpb_colors = 0x7f0300c7;
        public static final int cpb_max_sweep_angle = 0x7f0300c8;
        public static final int cpb_min_sweep_angle = 0x7f0300c9;
        public static final int cpb_rotation_speed = 0x7f0300ca;
        public static final int cpb_stroke_width = 0x7f0300cb;
        public static final int cpb_sweep_speed = 0x7f0300cc;
        public static final int currentBgColor = 0x7f0300cd;
        public static final int currentTextColor = 0x7f0300ce;
        public static final int d_currentBgColor = 0x7f0300d1;
        public static final int d_currentTextColor = 0x7f0300d2;
        public static final int d_day = 0x7f0300d3;
        public static final int d_dividerWidth = 0x7f0300d4;
        public static final int d_isEdgeWidthAlpha = 0x7f0300d5;
        public static final int d_itemFontSize = 0x7f0300d6;
        public static final int d_month = 0x7f0300d7;
        public static final int d_neighborBgColor = 0x7f0300d8;
        public static final int d_neighborSize = 0x7f0300d9;
        public static final int d_neighborTextColor = 0x7f0300da;
        public static final int d_tagBgColor = 0x7f0300db;
        public static final int d_tagHeight = 0x7f0300dc;
        public static final int d_tagTextColor = 0x7f0300dd;
        public static final int d_tagTextSize = 0x7f0300de;
        public static final int d_year = 0x7f0300df;
        public static final int dividerWidth = 0x7f0300eb;
        public static final int fontSize = 0x7f030105;
        public static final int isEdgeWidthAlpha = 0x7f030130;
        public static final int neighborBgColor = 0x7f03019d;
        public static final int neighborSize = 0x7f03019e;
        public static final int neighborTextColor = 0x7f03019f;
        public static final int rippleLayoutStyle = 0x7f030204;
        public static final int x_switchMinWidth = 0x7f0302bc;
        public static final int x_switchPadding = 0x7f0302bd;
        public static final int x_switchStyle = 0x7f0302be;
        public static final int x_thumb = 0x7f0302bf;
        public static final int x_thumbAnimateOffset = 0x7f0302c0;
        public static final int x_thumbClose = 0x7f0302c1;
        public static final int x_thumbWidth = 0x7f0302c2;
        public static final int x_track = 0x7f0302c3;
        public static final int x_trackClose = 0x7f0302c4;
    }
    public static final class color {
        public static final int cpb_default_color = 0x7f0500d7;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060057;
        public static final int activity_vertical_margin = 0x7f060058;
        public static final int cpb_default_stroke_width = 0x7f060090;
    }
    public static final class drawable {
        public static final int switch_blue_inner = 0x7f07028b;
        public static final int switch_gray_inner = 0x7f07028c;
        public static final int switch_purple_inner = 0x7f07028d;
        public static final int switch_white_inner = 0x7f07028e;
    }
    public static final class integer {
        public static final int cpb_default_max_sweep_angle = 0x7f090007;
        public static final int cpb_default_min_sweep_angle = 0x7f090008;
    }
    public static final class mipmap {
        public static final int icon_switch_blue_off_to_on_normal = 0x7f0c0086;
        public static final int icon_switch_blue_off_to_on_pressed = 0x7f0c0087;
        public static final int icon_switch_blue_on_to_off_normal = 0x7f0c0088;
        public static final int icon_switch_blue_on_to_off_normal1 = 0x7f0c0089;
        public static final int icon_switch_blue_on_to_off_pressed = 0x7f0c008a;
        public static final int icon_switch_blue_track_alpha = 0x7f0c008b;
        public static final int icon_switch_gray_off_to_on_normal = 0x7f0c008c;
        public static final int icon_switch_gray_off_to_on_pressed = 0x7f0c008d;
        public static final int icon_switch_gray_on_to_off_normal = 0x7f0c008e;
        public static final int icon_switch_gray_on_to_off_normal1 = 0x7f0c008f;
        public static final int icon_switch_gray_on_to_off_pressed = 0x7f0c0090;
        public static final int icon_switch_gray_track_alpha = 0x7f0c0091;
        public static final int icon_switch_green_off_to_on_normal = 0x7f0c0092;
        public static final int icon_switch_green_off_to_on_pressed = 0x7f0c0093;
        public static final int icon_switch_green_on_to_off_normal = 0x7f0c0094;
        public static final int icon_switch_green_on_to_off_normal1 = 0x7f0c0095;
        public static final int icon_switch_green_on_to_off_pressed = 0x7f0c0096;
        public static final int icon_switch_purple_off_to_on_normal = 0x7f0c0097;
        public static final int icon_switch_purple_off_to_on_pressed = 0x7f0c0098;
        public static final int icon_switch_purple_on_to_off_normal = 0x7f0c0099;
        public static final int icon_switch_purple_on_to_off_pressed = 0x7f0c009a;
        public static final int icon_switch_white_off_to_on_normal = 0x7f0c009b;
        public static final int icon_switch_white_off_to_on_pressed = 0x7f0c009c;
        public static final int icon_switch_white_on_to_off_normal1 = 0x7f0c009d;
    }
    public static final class string {
        public static final int cpb_default_rotation_speed = 0x7f0e010f;
        public static final int cpb_default_sweep_speed = 0x7f0e0110;
    }
    public static final class styleable {
        public static final int[] Android = {
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x01010099, 0x0101009a, 0x0101009b
        };
        public static final int Android_android_textSize = 0;
        public static final int Android_android_typeface = 1;
        public static final int Android_android_textStyle = 2;
        public static final int Android_android_textColor = 3;
        public static final int Android_android_textColorHighlight = 4;
        public static final int Android_android_textColorHint = 5;
        public static final int Android_android_textColorLink = 6;
        public static final int[] Chicken_MaterialRippleLayout = {
            0x7f03007f, 0x7f030080, 0x7f030081, 0x7f030082,
            0x7f030083, 0x7f030084, 0x7f030085, 0x7f030086,
            0x7f030087, 0x7f030088, 0x7f030089, 0x7f03008a,
            0x7f03008b, 0x7f03008c, 0x7f03008d
        };
        public static final int Chicken_MaterialRippleLayout_chicken_hoverDuration = 0;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleAlpha = 1;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleAvoidTwiceTouch = 2;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleBackground = 3;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleColor = 4;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleDelayClick = 5;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleDimension = 6;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleDuration = 7;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleFadeDuration = 8;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleHover = 9;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleInAdapter = 10;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleInterceptTouchEvent = 11;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleOverlay = 12;
        public static final int Chicken_MaterialRippleLayout_chicken_ripplePersistent = 13;
        public static final int Chicken_MaterialRippleLayout_chicken_rippleSuperTouchEvent = 14;
        public static final int[] CircularProgressBar = {
            0x7f0300c5, 0x7f0300c6, 0x7f0300c7, 0x7f0300c8,
            0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc
        };
        public static final int CircularProgressBar_cpbStyle = 0;
        public static final int CircularProgressBar_cpb_color = 1;
        public static final int CircularProgressBar_cpb_colors = 2;
        public static final int CircularProgressBar_cpb_max_sweep_angle = 3;
        public static final int CircularProgressBar_cpb_min_sweep_angle = 4;
        public static final int CircularProgressBar_cpb_rotation_speed = 5;
        public static final int CircularProgressBar_cpb_stroke_width = 6;
        public static final int CircularProgressBar_cpb_sweep_speed = 7;
        public static final int[] DatePickerView = {
            0x7f0300d1, 0x7f0300d2, 0x7f0300d3, 0x7f0300d4,
            0x7f0300d5, 0x7f0300d6, 0x7f0300d7, 0x7f0300d8,
            0x7f0300d9, 0x7f0300da, 0x7f0300db, 0x7f0300dc,
            0x7f0300dd, 0x7f0300de, 0x7f0300df
        };
        public static final int DatePickerView_d_currentBgColor = 0;
        public static final int DatePickerView_d_currentTextColor = 1;
        public static final int DatePickerView_d_day = 2;
        public static final int DatePickerView_d_dividerWidth = 3;
        public static final int DatePickerView_d_isEdgeWidthAlpha = 4;
        public static final int DatePickerView_d_itemFontSize = 5;
        public static final int DatePickerView_d_month = 6;
        public static final int DatePickerView_d_neighborBgColor = 7;
        public static final int DatePickerView_d_neighborSize = 8;
        public static final int DatePickerView_d_neighborTextColor = 9;
        public static final int DatePickerView_d_tagBgColor = 10;
        public static final int DatePickerView_d_tagHeight = 11;
        public static final int DatePickerView_d_tagTextColor = 12;
        public static final int DatePickerView_d_tagTextSize = 13;
        public static final int DatePickerView_d_year = 14;
        public static final int[] LMaterialRippleLayout = {
            0x7f030204
        };
        public static final int LMaterialRippleLayout_rippleLayoutStyle = 0;
        public static final int[] LSwitchTheme = {
            0x7f0302be
        };
        public static final int LSwitchTheme_x_switchStyle = 0;
        public static final int[] LTimePickerViewTheme = {
            0x7f030000
        };
        public static final int LTimePickerViewTheme_TimePickerStyle = 0;
        public static final int[] Switch = {
            0x7f0302bc, 0x7f0302bd, 0x7f0302bf, 0x7f0302c0,
            0x7f0302c1, 0x7f0302c2, 0x7f0302c3, 0x7f0302c4
        };
        public static final int Switch_x_switchMinWidth = 0;
        public static final int Switch_x_switchPadding = 1;
        public static final int Switch_x_thumb = 2;
        public static final int Switch_x_thumbAnimateOffset = 3;
        public static final int Switch_x_thumbClose = 4;
        public static final int Switch_x_thumbWidth = 5;
        public static final int Switch_x_track = 6;
        public static final int Switch_x_trackClose = 7;
        public static final int[] TimePickerView = {
            0x7f0300cd, 0x7f0300ce, 0x7f0300eb, 0x7f030105,
            0x7f030130, 0x7f03019d, 0x7f03019e, 0x7f03019f
        };
        public static final int TimePickerView_currentBgColor = 0;
        public static final int TimePickerView_currentTextColor = 1;
        public static final int TimePickerView_dividerWidth = 2;
        public static final int TimePickerView_fontSize = 3;
        public static final int TimePickerView_isEdgeWidthAlpha = 4;
        public static final int TimePickerView_neighborBgColor = 5;
        public static final int TimePickerView_neighborSize = 6;
        public static final int TimePickerView_neighborTextColor = 7;
    }
}
