/*
 * Wraps an Intent for the typed message classes, which read and write extras through the protected
 * field.
 */
package com.renletro.message;

import android.content.Intent;

public class IntentHolder {

    protected Intent intent = null;

    /**
     * A null argument is replaced by a fresh Intent, so the field is non-null after construction.
     */
    public IntentHolder(Intent data) {
        this.intent = (data == null) ? new Intent() : data;
    }

    /**
     * Returns the same object, not a copy.
     */
    public Intent getIntent() {
        return intent;
    }
}
