// Stand-in for com.pos.sdk.servicemanager.PosServiceManager of the terminal's POS SDK.
package com.pos.sdk.servicemanager;

public class PosServiceManager {
    private static final PosServiceManager INSTANCE = new PosServiceManager();

    public static PosServiceManager getDefault() {
        return INSTANCE;
    }

    /** The terminal's services keep one listener per manager. */
    public boolean isSupportMultiUsersCallback() {
        return false;
    }
}
