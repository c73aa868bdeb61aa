package com.jalnovia.cbnaccount.sdk;

public final class R {

    public static final class string {
        public static final int cbn_account_auth_custom_privacy_text = 2131623987;
        public static final int cbn_account_auth_privacy_text = 2131623988;
        public static final int cbn_account_auth_privacy_text_1 = 2131623989;
        public static final int cbn_account_auth_privacy_text_2 = 2131623990;
        public static final int cbn_account_brand_text = 2131623991;
    }

    public static final class drawable {
        public static final int cbn_account_logo = 2131165264;
    }

    public static final class style {
        public static final int CbnAuthDialog = 2131689622;
    }
}
