package com.nordemex.sdk.nfc;

import android.util.Log;

public class Logutils {
    private static final String TAG = "nordemex-nfc";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
