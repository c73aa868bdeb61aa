/*
 * Wraps an Intent and puts a currency string and an int balance into it as extras.
 */
package com.renletro.message;

import android.content.Intent;

public class BalanceIntent extends IntentHolder {

    public BalanceIntent() {
        super(new Intent());
    }

    public BalanceIntent(Intent data) {
        super(data);
    }

    /**
     * Returns this, so the call can be chained right after the constructor.
     */
    public BalanceIntent setCurrencyAndBalance(String currency, int balance) {
        intent.putExtra("currency", currency);
        intent.putExtra("balance", balance);
        return this;
    }
}
