package com.alipay.mobile.framework.fatbundle.api;

public final class R {

    public static final class id {
        public static final int body = 2131230870;

        public static final int message = 2131231277;
    }

    public static final class layout {
        public static final int generic_progress_dialog = 2131427447;

        public static final int transient_notification = 2131427548;
    }

    public static final class string {
        public static final int businessStop = 2131624037;

        public static final int confirm = 2131624051;
        public static final int extract_failed_default = 2131624071;
        public static final int extract_failed_no_space = 2131624072;

    }

    public static final class drawable {
        public static final int simple_toast_bg = 2131165669;
    }
}
