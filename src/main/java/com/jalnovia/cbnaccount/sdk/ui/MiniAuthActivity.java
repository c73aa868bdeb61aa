/*
 * Deprecated authorization page that supplies layout ID 0 and does nothing in finishActivity.
 */
package com.jalnovia.cbnaccount.sdk.ui;

@Deprecated
public class MiniAuthActivity extends BaseAuthActivity {
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void finishActivity() {

    }
}
