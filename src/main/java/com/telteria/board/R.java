package com.telteria.board;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static int black_semi_transparent = 2130903040;
        public static int colorAccent = 2130903041;
        public static int colorDivide = 2130903042;
        public static int colorPrimary = 2130903043;
        public static int colorPrimaryDark = 2130903044;
        public static int cover = 2130903045;
        public static int green = 2130903046;
        public static int grey_3e = 2130903047;
        public static int light_red = 2130903048;
        public static int orange = 2130903049;
        public static int primary_black = 2130903050;
        public static int primary_purple = 2130903051;
        public static int transparent = 2130903052;
        public static int transparent_50 = 2130903053;
        public static int white = 2130903054;
        public static int white_board_drawtext_back = 2130903055;
    }

    public static final class drawable {
        public static int fab_bg_normal = 2130837504;
        public static int leak_canary_icon = 2130837505;
        public static int pencil = 2130837506;
    }

    public static final class string {
        public static int app_name = 2130968576;
    }

    public static final class style {
        public static int progress_dialog = 2131034112;
    }
}
