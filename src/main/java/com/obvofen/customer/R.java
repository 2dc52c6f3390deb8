package com.obvofen.customer;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int account_address = 2131230720;
        public static int account_language = 2131230721;
        public static int account_owner = 2131230722;
        public static int account_pincode = 2131230723;
        public static int account_saved = 2131230724;
        public static int account_shop_name = 2131230725;
        public static int account_status_lead = 2131230726;
        public static int account_title = 2131230727;
        public static int account_town = 2131230728;
        public static int app_name = 2131230730;
        public static int cart_credit_limit = 2131230739;
        public static int cart_credit_not_ready = 2131230740;
        public static int cart_empty = 2131230741;
        public static int cart_gst_note = 2131230742;
        public static int cart_notes = 2131230743;
        public static int cart_payment = 2131230744;
        public static int cart_place = 2131230745;
        public static int cart_title = 2131230746;
        public static int login_change_number = 2131230774;
        public static int login_code = 2131230775;
        public static int login_code_sent = 2131230776;
        public static int login_code_title = 2131230777;
        public static int login_dev_code = 2131230778;
        public static int login_password = 2131230779;
        public static int login_password_help = 2131230780;
        public static int login_phone = 2131230781;
        public static int login_send_code = 2131230782;
        public static int login_sign_in = 2131230783;
        public static int login_title = 2131230784;
        public static int login_use_password = 2131230785;
        public static int login_use_sms = 2131230786;
        public static int login_verify = 2131230787;
        public static int order_title = 2131230848;
        public static int orders_empty = 2131230849;
        public static int placed_done = 2131230850;
        public static int placed_text = 2131230851;
        public static int placed_title = 2131230852;
        public static int shop_add = 2131230856;
        public static int shop_all = 2131230857;
        public static int shop_cart_bar = 2131230858;
        public static int shop_empty = 2131230859;
        public static int shop_min = 2131230860;
        public static int shop_reorder = 2131230861;
        public static int shop_reorder_text = 2131230862;
        public static int shop_view_cart = 2131230863;
        public static int tab_account = 2131230871;
        public static int tab_orders = 2131230872;
        public static int tab_shop = 2131230873;
        public static int tagline = 2131230874;
    }

    public static final class xml {
        private xml() {}
        public static int locales_config = 2131427328;
    }
}
