package com.zenteria.progressindicator;

public final class R {
    public static final class color {
        public static final int black=0x7f0d0011;
        public static final int circleProgressCompleteEndGradient=0x7f0d0021;
        public static final int circleProgressCompleteStartGradient=0x7f0d0022;
        public static final int circleProgressIncompleteEndGradient=0x7f0d0023;
        public static final int circleProgressIncompleteStartGradient=0x7f0d0024;
        public static final int coral_blue=0x7f0d0050;
        public static final int dark_blue=0x7f0d0051;
        public static final int light_gray=0x7f0d006a;
        public static final int text_gray=0x7f0d008b;
        public static final int white=0x7f0d008c;
    }
    public static final class dimen {
        public static final int circleProgressRadius=0x7f09007d;
        public static final int circleProgressThickness=0x7f09007e;
        public static final int curvedTextPadding=0x7f090095;
        public static final int curvedTextRadius=0x7f090096;
        public static final int curvedTextViewTextSize=0x7f090097;
    }
    public static final class drawable {
        public static final int cardinal_bird=0x7f02005a;
        public static final int circle_progress_background=0x7f02005b;
        public static final int circle_progress_foreground=0x7f02005c;
    }
    public static final class layout {
        public static final int activity_main=0x7f040020;
    }
    public static final class string {
        public static final int app_name=0x7f080053;
        public static final int content_description=0x7f080105;
        public static final int curved_text_value=0x7f080106;
        public static final int home_screen_observations=0x7f08010f;
        public static final int home_screen_observed_compliance=0x7f080110;
        public static final int percent_value=0x7f08011b;
        public static final int total_observations=0x7f08011c;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a000d;
    }
}
