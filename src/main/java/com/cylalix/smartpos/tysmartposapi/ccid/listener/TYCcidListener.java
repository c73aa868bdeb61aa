package com.cylalix.smartpos.tysmartposapi.ccid.listener;

/** CCID message from the security chip; the returned bytes are the answer sent back. */
public interface TYCcidListener {
    byte[] onCcidReceived(byte first, byte second, byte[] payload);
}
