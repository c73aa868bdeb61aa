// Stand-in for com.pos.sdk.PosConstants of the terminal's POS SDK.
package com.pos.sdk;

public class PosConstants {
    public static final boolean DEBUG = false;
}
