/*
 * Wraps an incoming transaction Intent and reads its options, using fixed defaults when an extra
 * is absent. The defaults are amount 0, timeout 60, EC off, Q on, both EMV load options off, and
 * all three card readers allowed. Reader permission comes from one "use_device" bitmask tested bit
 * by bit, and each test logs the raw value through logError.
 */
package com.renletro.message;

import android.content.Intent;

import static com.renletro.log.Logger.logError;

public class TransactionRequest extends IntentHolder {

    public TransactionRequest() {
        super(new Intent());
    }

    public TransactionRequest(Intent src) {
        super(src);
    }

    public boolean isSupportEc() {
        return intent.getBooleanExtra("isSupportEC", false);
    }

    /**
     * Accepts an amount stored as either int or long. getIntExtra yields 0 when the extra is
     * missing or stored as a long, and the long read then follows. For example, a long 1500 gives
     * 0 from the int read and then 1500; an int 1500 returns at once.
     */
    public long getAmount() {
        try {
            long amount = intent.getIntExtra("amount", 0);
            if (amount == 0) {
                amount = intent.getLongExtra("amount", 0L);
            }
            return amount;
        } catch (Exception e) {
            return intent.getLongExtra("amount", 0L);
        }
    }

    public int getTimeoutSec() {
        return intent.getIntExtra("timeout", 60);
    }

    public boolean isSupportQ() {
        return intent.getBooleanExtra("isSupportQ", true);
    }


    /**
     * The default 7 sets bits 1, 2 and 4, so every reader passes when no mask is given. A mask of
     * 5 allows magnetic and contactless but not IC.
     */
    public boolean isMagneticAllowed() {
   	int flag = intent.getIntExtra("use_device", 7);
   	logError(TransactionRequest.class, "flag = " + flag);
   	return (flag & 1) > 0;
    }

    /**
     * Tests bit 2 only. With mask 3, both this and isMagneticAllowed return true.
     */
    public boolean isIcAllowed() {
	int flag = intent.getIntExtra("use_device", 7);
	logError(TransactionRequest.class, "flag = " + flag);
	return (flag & 2) > 0;
    }

    public boolean isContactlessAllowed() {
	int flag = intent.getIntExtra("use_device", 7);
	logError(TransactionRequest.class, "flag = " + flag);
	return (flag & 4) > 0;
    }
   public boolean isEmvLoadSpec() {
   	return intent.getBooleanExtra("ifEMV_LOAD_SPEC", false);
   }

   public boolean isEmvLoadUnspec() {
   	return intent.getBooleanExtra("ifEMV_LOAD_UNSPEC", false);
   }




}
