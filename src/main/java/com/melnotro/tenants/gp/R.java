package com.melnotro.tenants.gp;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 0x7f0f0000;
        public static int app_icon_round = 0x7f0f0003;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f120022;
        public static int game_view_content_description = 0x7f1200b6;
        public static int google_game_services_projectId = 0x7f1200bb;
    }

    public static final class xml {
        private xml() {}

        public static int welrevio_network_security_config = 0x7f150003;
    }
}
