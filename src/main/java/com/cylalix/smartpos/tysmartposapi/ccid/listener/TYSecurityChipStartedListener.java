package com.cylalix.smartpos.tysmartposapi.ccid.listener;

/** Called when the security chip has started (POS event 11). */
public interface TYSecurityChipStartedListener {
    void onSecurityChipStarted(byte[] data);
}
