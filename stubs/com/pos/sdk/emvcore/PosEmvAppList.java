// Stand-in for com.pos.sdk.emvcore.PosEmvAppList of the terminal's POS SDK: one terminal-supported
// application (AID) with its EMV parameters.
package com.pos.sdk.emvcore;

public class PosEmvAppList {
    public byte[] AppName = new byte[33];
    public byte[] AID = new byte[17];
    public int AidLen;
    public int SelFlag;
    public int Priority;
    public int TargetPer;
    public int MaxTargetPer;
    public int FloorLimitCheck;
    public int RandTransSel;
    public int VelocityCheck;
    public int FloorLimit;
    public int Threshold;
    public byte[] TACDenial = new byte[6];
    public byte[] TACOnline = new byte[6];
    public byte[] TACDefault = new byte[6];
    public byte[] dDOL = new byte[256];
    public byte[] Version = new byte[3];
    public int OnlinePinSpt;
    public int ucECTSIFlg;
    public int ucECTSIVal;
    public int ucECTTLFlg;
    public int ulECTTLVal;
    public int IfContactlessOfflineTransMoneyLimitExist;
    public int ContactlessOfflineTransMoneyLimit;
    public int IfContactlessTransMoneyLimitExist;
    public int ContactlessTransMoneyLimit;
    public int IfTermDoCvmMoneyLimitExist;
    public int TermDoCvmMoneyLimit;
    public int TermLeastTransLimit;
}
