package com.prirara.module.duapps;

public final class R {

    public static final class attr {
        public static final int adSize = 0x7f030025;
        public static final int adSizes = 0x7f030026;
        public static final int adUnitId = 0x7f030027;
        public static final int layoutManager = 0x7f030151;
        public static final int reverseLayout = 0x7f0301f5;
        public static final int spanCount = 0x7f03022f;
        public static final int stackFromEnd = 0x7f030236;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600bd;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0802ba;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f09000a;
    }

    public static final class string {
        public static final int app_name = 0x7f0e0036;
        public static final int common_google_play_services_unknown_issue = 0x7f0e0100;
        public static final int du_app_id = 0x7f0e013d;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0f015d;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f030025, 0x7f030026, 0x7f030027
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] RecyclerView = {
            android.R.attr.orientation, android.R.attr.descendantFocusability, 0x7f030151, 0x7f0301f5, 0x7f03022f,
            0x7f030236
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
