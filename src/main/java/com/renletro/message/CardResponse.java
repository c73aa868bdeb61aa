/*
 * Reads IC data, a response code and an auth code out of a card response Intent. Each getter is
 * read-only here and returns null when that extra is absent.
 */
package com.renletro.message;

import android.content.Intent;

public class CardResponse extends IntentHolder {

    public CardResponse() {
        super(new Intent());
    }

    public CardResponse(Intent src) {
        super(src);
    }

    public String getIcData() {
        return intent.getStringExtra("icData");
    }

    public String getRespCode() {
        return intent.getStringExtra("respCode");
    }

    public String getAuthCode() {
        return intent.getStringExtra("authCode");
    }
}
