/*
 * Stores transaction settings in the private "tran_file" shared preferences. It uses one editor
 * and commits after every write, so each value is saved when its setter returns.
 */
package com.renletro.message;

import android.content.Context;
import android.content.SharedPreferences;

public class TranPrefs {


    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public TranPrefs(Context context) {
        super();
        this.context = context;
        // 指定操作SharedPreferences的名字
        prefs = this.context.getSharedPreferences("tran_file",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * The flag is stored as a string, under a key separate from the boolean tradeWayBtn.
     */
    public void setReverseFlag(String str) {
        prefsEditor.putString("ReverseFlag", str);
        prefsEditor.commit();
    }


    public void setTradeWayBtn(boolean flag) {
        prefsEditor.putBoolean("tradeWayBtn", flag);
        prefsEditor.commit();
    }

    /**
     * Returns false until setTradeWayBtn has stored a value.
     */
    public boolean isTradeWayBtn() {
        return prefs.getBoolean("tradeWayBtn", false);
    }
}
