/*
 * Stores terminal settings in the private "term_file" shared preferences. Each setter writes one
 * key and commits it at once. Getters fall back to defaults when a key is absent: an empty
 * merchant name, and "30" for the idle timeout, kept as a string. Setting the merchant name also
 * writes it into the EMV core's terminal parameters before saving the preference.
 */
package com.renletro.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TerminalPrefs {


    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The editor is created once and reused by every setter. Each commit writes synchronously
     * before the setter returns.
     */
    public TerminalPrefs(Context context) {
        super();
        this.context = context;
        // 指定操作SharedPreferences的名字
        prefs = this.context.getSharedPreferences("term_file",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public String getMerchantName() {
        return prefs.getString("MerchantName",
                "");
    }

    public void setTermId(String str) {
        prefsEditor.putString("termId", str);
        prefsEditor.commit();
    }

    public String getIdleTimeoutSec() {
        return prefs.getString("IdleTimeoutSec", "30");
    }

    public void setMerchantId(String str) {
        prefsEditor.putString("MerchantID", str);
        prefsEditor.commit();
    }



    /**
     * EmvEnvInit is called before the terminal parameters are read. EmvSetTermPara applies the
     * edited name before the preference commit.
     */
    public void setMerchantName(String str) {

        PosEmvCoreManager posEmvCoreManager = PosEmvCoreManager.getDefault();
        posEmvCoreManager.EmvEnvInit();
        PosEmvParam posEmvParam = posEmvCoreManager.EmvGetTermPara();
        byte[] name = null;
        try {
            // gb2312 encodes each Chinese character as two bytes, so a 10-character name takes 20
            // bytes.
            name = str.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Zero-filling first clears any longer earlier name. The copy then takes at most
        // MerchName.length bytes, so a longer encoded name is cut off and a shorter one is
        // followed by zeros.
        Arrays.fill(posEmvParam.MerchName, (byte) 0);
        System.arraycopy(name, 0, posEmvParam.MerchName, 0, Math.min(name.length, posEmvParam.MerchName.length));


        posEmvCoreManager.EmvSetTermPara(posEmvParam);


        prefsEditor.putString("MerchantName", str);
        prefsEditor.commit();


    }

}
