package com.cylalix.smartpos.tysmartposapi.ccid.model;

/**
 * The last event the POS service pushed (TYPosServiceListenerV30.onPosEvent) and the card status it carried.
 */
public class PosEvent {
    public static int eventType;
    public static int icStatus;
    public static int nfcStatus;
}
