package com.alvatix.dialoglib;

public final class R {
    public static final class anim {
        public static final int popw_close=0x7f05000c;
        public static final int popw_show=0x7f05000d;
    }
    public static final class color {
        public static final int blue_text=0x7f0a00b0;
        public static final int defalut_textcolor=0x7f0a00b1;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0015;
        public static final int activity_vertical_margin=0x7f0b0016;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200bd;
        public static final int popupwindow_one_btn_bg=0x7f020141;
        public static final int popupwindow_sure_bg=0x7f020142;
        public static final int popupwindow_sure_bottom_bg=0x7f020143;
        public static final int popupwindow_sure_btnleft_bg=0x7f020144;
        public static final int popupwindow_sure_btnright_bg=0x7f020145;
    }
    public static final class id {
        public static final int dialogMsg=0x7f080118;
        public static final int dialog_yes=0x7f08011a;
        public static final int dialog_no=0x7f08011b;
        public static final int des=0x7f080119;
        public static final int text=0x7f0800cd;
    }

    public static final class layout {
        public static final int popupwindow_one_dialog=0x7f040056;
        public static final int popupwindow_sure_dialog=0x7f040057;
    }
    public static final class menu {
        public static final int main=0x7f100000;
    }

    public static final class string {
        public static final int action_settings=0x7f0d0039;
        public static final int app_name=0x7f0d000d;
        public static final int hello_world=0x7f0d0038;
    }

    public static final class style {
        public static final int myPopupWindow=0x7f0e009a;
        public static final int AppBaseTheme=0x7f0e008d;
        public static final int AppTheme=0x7f0e0095;
    }
}
