package com.obvofen.core;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int ks_call_us = 2131230754;
        public static int ks_cancel = 2131230755;
        public static int ks_error = 2131230756;
        public static int ks_gst = 2131230757;
        public static int ks_loading = 2131230758;
        public static int ks_offline = 2131230759;
        public static int ks_pay_cod = 2131230760;
        public static int ks_pay_credit = 2131230761;
        public static int ks_pay_upi = 2131230762;
        public static int ks_retry = 2131230763;
        public static int ks_save = 2131230764;
        public static int ks_sign_out = 2131230765;
        public static int ks_status_cancelled = 2131230766;
        public static int ks_status_confirmed = 2131230767;
        public static int ks_status_delivered = 2131230768;
        public static int ks_status_dispatched = 2131230769;
        public static int ks_status_packed = 2131230770;
        public static int ks_status_placed = 2131230771;
        public static int ks_subtotal = 2131230772;
        public static int ks_total = 2131230773;
    }
}
