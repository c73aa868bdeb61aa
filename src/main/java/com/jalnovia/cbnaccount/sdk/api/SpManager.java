/*
 * Wraps a SharedPreferencesUtil bound to one fixed preferences name behind a lazily created
 * process-wide instance. init must run before getInstance, which otherwise returns null, and the
 * typed getters supply an empty string and 0 as defaults.
 */
package com.jalnovia.cbnaccount.sdk.api;

import android.content.Context;

import com.jalnovia.cbnaccount.sdk.util.SharedPreferencesUtil;

public class SpManager {
    public final SharedPreferencesUtil spUtil;
    public static volatile SpManager mSpManager;

    public SpManager(Context context) {
        spUtil = new SharedPreferencesUtil(context, "cba_account_api_sdk");
    }

    /**
     * Double-checked locking on the volatile field ensures concurrent callers create at most one
     * instance; later calls, even with another Context, change nothing.
     */
    public static void init(Context context) {
        if (mSpManager == null) {
            synchronized (SpManager.class) {
                if (mSpManager == null) {
                    mSpManager = new SpManager(context);
                }
            }
        }
    }

    public static SpManager getInstance() {
        return mSpManager;
    }


    public String getString(String key) {
        return spUtil.getString(key, "");
    }

    public long getLong(String key) {
        return spUtil.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        spUtil.putString(key, value);
    }

    /**
     * Returns whatever SharedPreferencesUtil.putLong reports, while putString gives the caller no
     * result.
     */
    public boolean putLong(String key, long value) {
        return spUtil.putLong(key, value);
    }

}
