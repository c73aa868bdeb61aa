/*
 * Writes the outcome of script processing into a wrapped Intent: an int "result", plus script,
 * reversal and TC data strings. The last two use the same keys as EmvResultIntent.
 */
package com.renletro.message;

import android.content.Intent;

public class ScriptResultIntent extends IntentHolder {

    public ScriptResultIntent() {
        super(new Intent());
    }

    public ScriptResultIntent(Intent intent) {
        super(intent);
    }

    public void setResult(int value) {
        intent.putExtra("result", value);
    }

    public void setScriptData(String data) {
        intent.putExtra("scriptData", data);
    }

    public void setReversalData(String reversalData) {
        intent.putExtra("reversalData", reversalData);
    }

    public void setTcData(String tcData) {
        intent.putExtra("tcData", tcData);
    }
}
