// Stand-in for com.pos.sdk.emvcore.PosTermInfo of the terminal's POS SDK: per-transaction kernel switches.
package com.pos.sdk.emvcore;

public class PosTermInfo {
    public int bTransType;
    public int bForcedOnline;
    public int bTermEcSpt;
    public int bSurportPSESel;
    public int bBypassPIN;
    public int bHolderConfirm;
    public int bExceptionFile;
}
