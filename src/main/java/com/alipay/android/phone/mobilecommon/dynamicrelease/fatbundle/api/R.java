package com.alipay.android.phone.mobilecommon.dynamicrelease.fatbundle.api;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int download = 2131231073;
        public static final int downloading = 2131231085;
        public static final int finish = 2131231128;

        private drawable() {
        }
    }

    public static final class string {
        public static final int begin_download = 2131755276;
        public static final int cancel_confirm = 2131755344;
        public static final int cancel_info = 2131755345;
        public static final int download_cancel = 2131755602;
        public static final int download_failed = 2131755608;
        public static final int download_failed_info = 2131755609;
        public static final int download_retry = 2131755613;
        public static final int download_skip = 2131755617;
        public static final int download_subtitle = 2131755618;
        public static final int download_title = 2131755626;
        public static final int downloading = 2131755633;
        public static final int exit = 2131755670;
        public static final int finish = 2131755690;
        public static final int finish_info = 2131755691;
        public static final int goon_download = 2131755750;
        public static final int install_failed = 2131756150;
        public static final int install_failed_info = 2131756151;
        public static final int install_retry = 2131756152;
        public static final int installing = 2131756154;
        public static final int installing_info = 2131756155;
        public static final int no_skip = 2131756592;
        public static final int plugin_already_download = 2131756726;
        public static final int plugin_total_size = 2131756727;
        public static final int skip_confirm = 2131757008;
        public static final int skip_info = 2131757009;
        public static final int title_bar = 2131757082;

        private string() {
        }
    }

    public static final class style {
        public static final int alipaylogintheme = 2131821016;

        private style() {
        }
    }
}
