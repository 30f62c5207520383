package com.welrevio.googleadapter.playgames;

public final class R {
    private R() {}

    public static final class id {
        // 主弹窗
        public static int tv_playgames_conflict_title_welrevio = 0x7f0a03a1;
        public static int tv_playgames_conflict_message_welrevio = 0x7f0a03a0;
        public static int sv_playgames_conflict_scroll_welrevio = 0x7f0a0377;
        public static int tv_playgames_conflict_cancel_welrevio = 0x7f0a039f;

        public static int ll_playgames_conflict_card_welrevio = 0x7f0a0245;
        public static int ll_playgames_conflict_header_welrevio = 0x7f0a0248;
        public static int ll_playgames_conflict_content_welrevio = 0x7f0a0246;
        public static int ll_playgames_conflict_footer_welrevio = 0x7f0a0247;

        // 存档选项
        public static int ll_playgames_option_root_welrevio = 0x7f0a024b;
        public static int ll_playgames_option_local_welrevio = 0x7f0a024a;
        public static int ll_playgames_option_cloud_welrevio = 0x7f0a0249;
        public static int iv_playgames_option_icon_welrevio = 0x7f0a0230;
        public static int tv_playgames_option_title_welrevio = 0x7f0a03a7;
        public static int tv_playgames_option_tag_welrevio = 0x7f0a03a5;
        public static int tv_playgames_option_time_welrevio = 0x7f0a03a6;
        public static int tv_playgames_option_played_welrevio = 0x7f0a03a4;
        public static int tv_playgames_option_device_welrevio = 0x7f0a03a3;
        public static int tv_playgames_option_desc_welrevio = 0x7f0a03a2;

        private id() {}
    }

    public static final class layout {
        public static int dialog_playgames_conflict_welrevio = 0x7f0d00ec;
        public static int item_playgames_conflict_option_welrevio = 0x7f0d0102;
        private layout() {}
    }

    public static final class drawable {
        public static int bg_playgames_dialog_accent_welrevio = 0x7f080097;
        public static int bg_playgames_dialog_cancel_welrevio = 0x7f080098;
        public static int bg_playgames_dialog_hint_welrevio = 0x7f080099;
        public static int bg_playgames_option_icon_welrevio = 0x7f08009a;
        public static int bg_playgames_option_tag_welrevio = 0x7f08009b;
        public static int selector_playgames_conflict_option_welrevio = 0x7f0802a4;
        private drawable() {}
    }

    public static final class string {
        public static int welrevio_playgames_conflict_title = 0x7f120160;
        public static int welrevio_playgames_conflict_message = 0x7f12015b;
        public static int welrevio_playgames_conflict_local_title = 0x7f12015a;
        public static int welrevio_playgames_conflict_cloud_title = 0x7f120154;
        public static int welrevio_playgames_conflict_line_time = 0x7f120159;
        public static int welrevio_playgames_conflict_line_played = 0x7f120158;
        public static int welrevio_playgames_conflict_line_device = 0x7f120157;
        public static int welrevio_playgames_conflict_line_desc = 0x7f120156;
        public static int welrevio_playgames_conflict_no_info = 0x7f12015c;
        public static int welrevio_playgames_conflict_icon = 0x7f120155;
        public static int welrevio_playgames_conflict_tag_more_progress = 0x7f12015e;
        public static int welrevio_playgames_conflict_tag_newer = 0x7f12015f;
        public static int welrevio_playgames_conflict_unknown = 0x7f120161;
        public static int welrevio_playgames_conflict_cancel = 0x7f120153;
        public static int welrevio_playgames_select_title = 0x7f120162;
        public static int welrevio_playgames_conflict_played_minutes = 0x7f12015d;
        private string() {}
    }
}
