/*
 * Writes a record count and numbered record strings into a wrapped Intent.
 */
package com.renletro.message;

import android.content.Intent;

public class RecordIntent extends IntentHolder {

    public RecordIntent() {
        super(new Intent());
    }

    public RecordIntent(Intent intent) {
        super(intent);
    }

    public RecordIntent setRecordNum(int value) {
        intent.putExtra("record_num", value);
        return this;
    }

    /**
     * The key is "record" followed by the index, so index 0 is stored as "record0". Calling again
     * with the same index overwrites that record. Returns this for chaining.
     */
    public RecordIntent setRecord(int index, String data) {
        intent.putExtra("record" + index, data);
        return this;
    }
}
