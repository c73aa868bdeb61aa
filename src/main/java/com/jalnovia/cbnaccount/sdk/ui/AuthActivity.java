/*
 * Concrete authorization page: the layout comes from the shared AuthPageConfig, and a static field
 * holds the live instance from onCreate to onDestroy for callers of getAuthActivity.
 */
package com.jalnovia.cbnaccount.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;

public class AuthActivity extends BaseAuthActivity {
    @SuppressLint("StaticFieldLeak")
    private static AuthActivity mAuthActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (AuthActivity.class) {
            mAuthActivity = this;
        }
    }

    public static synchronized AuthActivity getAuthActivity() {
        return mAuthActivity;
    }

    @Override
    public int getLayoutResId() {
        return CbnAccountHandler.getInstance().getAuthPageConfig().getLayoutId();
    }

    @Override
    public void finishActivity() {
        // Clearing the flag means a later onBackPressed does not substitute the user-close JSON
        // when the SDK itself closes the page.
        isUserClose = false;
        finish();
    }

    @Override
    public void onDestroy() {
        mAuthActivity = null;
        super.onDestroy();
    }
}
