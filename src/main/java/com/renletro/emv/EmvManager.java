package com.renletro.emv;

import android.content.Context;
import android.content.SharedPreferences;

import com.renletro.message.TerminalPrefs;
import com.tormerix.verify.VerifyInfo;

/**
 * State shared by the card, EMV and key code: the current transaction, the ISO-8583 field and
 * EMV data slots, the terminal settings, the verify record and the persisted init flags.
 */
public class EmvManager {
    private static EmvManager instance;

    public Context context;
    public TransactionStore dataStore = new TransactionStore();
    public TxnStore txnStore = new TxnStore();
    public TerminalPrefs sessionStore;
    public VerifyInfo verifier = new VerifyInfo();
    public TlvField[] fields = TlvField.array(64);
    public TlvField[] aidEntries = TlvField.array(64);
    public TlvField[] capkEntries = TlvField.array(64);
    /** Entry mode of the card found: 257 none/mag fallback, 258 mag, 259 contact, 260 contactless. */
    public int entryCount;
    /** SP version of the terminal (set by Beeper). */
    public String statusText;
    public int timeoutMillis;
    public long timeoutSeconds;
    public volatile boolean paused;
    public volatile boolean busy;
    public boolean AutoInitCard;
    public boolean autoInit;
    private SharedPreferences prefs;

    public static synchronized EmvManager getInstance() {
        if (instance == null) {
            instance = new EmvManager();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        sessionStore = new TerminalPrefs(ctx);
        prefs = ctx.getSharedPreferences("emv_init", Context.MODE_PRIVATE);
    }

    public boolean isAidInit() {
        return prefs.getBoolean("aidInit", false);
    }

    public void saveAidInit(boolean b) {
        prefs.edit().putBoolean("aidInit", b).commit();
    }

    public boolean isCapkInit() {
        return prefs.getBoolean("capkInit", false);
    }

    public void saveCapkInit(boolean b) {
        prefs.edit().putBoolean("capkInit", b).commit();
    }

    /** 0 scrambled keys, 1 ordered keys. */
    public int getPinpadMode() {
        return prefs == null ? 1 : prefs.getInt("pinpadMode", 1);
    }

    public void savePinpadMode(int mode) {
        prefs.edit().putInt("pinpadMode", mode).commit();
    }

    /** One ISO-8583 field / EMV data slot. */
    public static class TlvField {
        public byte[] value;
        public byte[] data;
        public int length;
        public boolean present;
        public boolean enabled;

        static TlvField[] array(int n) {
            TlvField[] a = new TlvField[n];
            for (int i = 0; i < n; i++) a[i] = new TlvField();
            return a;
        }
    }

    /** Online message data of the current transaction. */
    public static class TxnStore {
        private String txnCode;
        private boolean eCashTrans;

        public void setTxnCode(String code) { txnCode = code; }
        public String getTxnCode() { return txnCode; }
        public boolean isECashTrans() { return eCashTrans; }
        public void setECashTrans(boolean b) { eCashTrans = b; }
    }
}
