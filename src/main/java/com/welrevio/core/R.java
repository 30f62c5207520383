package com.welrevio.core;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int welrevio_dialog_entor = 0x7f01001f;
        public static int welrevio_dialog_exit = 0x7f010020;
    }

    public static final class color {
        private color() {}

        public static int welrevio_button_text_secondary = 0x7f0600e4;
        public static int welrevio_modal_button_text = 0x7f0600e5;
    }

    public static final class drawable {
        private drawable() {}

        public static int alert_button_bg1_welrevio = 0x7f080063;
        public static int alert_button_bg2_welrevio = 0x7f080064;
        public static int bg1_welrevio = 0x7f080095;
        public static int bg2_welrevio = 0x7f080096;
        public static int close_inset_welrevio = 0x7f08013a;
        public static int close_welrevio = 0x7f08013b;
        public static int editext_selector_welrevio = 0x7f080163;
        public static int free_dialog_bg_welrevio_black = 0x7f0801c3;
        public static int free_dialog_bg_welrevio_white = 0x7f0801c4;
        public static int loading_welrevio = 0x7f0801e0;
        public static int logo_welrevio = 0x7f0801e2;
        public static int pay_button_bg1_welrevio = 0x7f080299;
        public static int pay_log_welrevio = 0x7f08029a;
        public static int pay_sure_button_welrevio = 0x7f08029b;
        public static int radio_button_background = 0x7f0802a0;
        public static int radio_selected_welrevio = 0x7f0802a1;
        public static int radio_unselected_welrevio = 0x7f0802a2;
        public static int return_welrevio = 0x7f0802a3;
        public static int welrevio_button_close = 0x7f0802a5;
        public static int welrevio_button_primary = 0x7f0802a6;
        public static int welrevio_button_secondary = 0x7f0802a7;
        public static int welrevio_content_focus = 0x7f0802a8;
        public static int welrevio_custom_cursor = 0x7f0802a9;
        public static int welrevio_default_button_bg = 0x7f0802aa;
        public static int welrevio_edittext_border = 0x7f0802ab;
        public static int welrevio_focus_ring = 0x7f0802ac;
        public static int welrevio_logo = 0x7f0802ad;
        public static int welrevio_modal_bg = 0x7f0802ae;
        public static int welrevio_modal_button_bg = 0x7f0802af;
        public static int welrevio_pay_logo = 0x7f0802b0;
        public static int shape_edit_focus_welrevio = 0x7f0802b1;
        public static int shape_edit_normal_welrevio = 0x7f0802b2;
        public static int shimmer_games = 0x7f0802b3;
        public static int shimmer_joy = 0x7f0802b4;
        public static int switch_off_welrevio = 0x7f0802b5;
        public static int switch_on_welrevio = 0x7f0802b6;
        public static int switch_selector_welrevio = 0x7f0802b7;
    }

    public static final class id {
        private id() {}

        public static int btn_close = 0x7f0a00b9;
        public static int btn_value = 0x7f0a00bc;
        public static int closeBtn = 0x7f0a00cd;
        public static int edit_search = 0x7f0a00ed;
        public static int ib_sure = 0x7f0a013c;
        public static int iv_loading = 0x7f0a022d;
        public static int iv_return = 0x7f0a0231;
        public static int linearLayout = 0x7f0a023c;
        public static int linearLayout_content = 0x7f0a023e;
        public static int ll_channels = 0x7f0a0242;
        public static int ll_content = 0x7f0a0243;
        public static int logo_im = 0x7f0a024d;
        public static int menu_value = 0x7f0a030d;
        public static int message = 0x7f0a030e;
        public static int modal_container = 0x7f0a0310;
        public static int recyclerview = 0x7f0a033b;
        public static int scroll_content_alert = 0x7f0a034c;
        public static int sw_value = 0x7f0a0378;
        public static int tf_value = 0x7f0a038e;
        public static int title = 0x7f0a0390;
        public static int tv_content = 0x7f0a039a;
        public static int tv_game_name = 0x7f0a039c;
        public static int tv_name = 0x7f0a039e;
        public static int tv_product_name = 0x7f0a03a8;
        public static int tv_product_pay_price = 0x7f0a03a9;
        public static int tv_product_price = 0x7f0a03aa;
        public static int tv_title = 0x7f0a03ab;
        public static int tv_value = 0x7f0a03ac;
        public static int webview = 0x7f0a03ba;
    }

    public static final class layout {
        private layout() {}

        public static int activity_debugger_welrevio = 0x7f0d001c;
        public static int activity_pay_welrevio = 0x7f0d001d;
        public static int activity_sgweb = 0x7f0d001f;
        public static int alert_dialog_welrevio = 0x7f0d0020;
        public static int informaion_dialog_welrevio = 0x7f0d0100;
        public static int loading_dialog_welrevio = 0x7f0d0104;
        public static int modal_dialog_welrevio = 0x7f0d0146;
        public static int sheet_dialog_welrevio = 0x7f0d016e;
        public static int stack_button_welrevio = 0x7f0d016f;
        public static int stack_label_welrevio = 0x7f0d0170;
        public static int stack_menu_welrevio = 0x7f0d0171;
        public static int stack_switch_welrevio = 0x7f0d0172;
        public static int stack_textfiled_welrevio = 0x7f0d0173;
        public static int toast_dialog_welrevio = 0x7f0d0175;
    }

    public static final class string {
        private string() {}

        public static int welrevio_agree = 0x7f120151;
        public static int welrevio_exit_game = 0x7f120152;
        public static int welrevio_refuse = 0x7f120168;
        public static int welrevio_roger = 0x7f120169;
        public static int welrevio_warm_reminder = 0x7f12016a;
    }

    public static final class style {
        private style() {}

        public static int WELREVIODialogAnimation = 0x7f13010e;
        public static int welrevio_Theme_Normal = 0x7f1301e4;
    }

    public static final class xml {
        private xml() {}

        public static int welrevio_dialog = 0x7f150005;
    }
}
