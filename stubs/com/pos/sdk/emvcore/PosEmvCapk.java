// Stand-in for com.pos.sdk.emvcore.PosEmvCapk of the terminal's POS SDK: one CA public key.
package com.pos.sdk.emvcore;

public class PosEmvCapk {
    public byte[] RID = new byte[5];
    public int KeyID;
    public int HashInd;
    public int ArithInd;
    public int ModulLen;
    public byte[] Modul = new byte[248];
    public int ExponentLen;
    public byte[] Exponent = new byte[3];
    public byte[] ExpDate = new byte[3];
    public byte[] CheckSum = new byte[20];
}
