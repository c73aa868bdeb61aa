// Stand-in for com.pos.sdk.emvcore.PosEmvParam of the terminal's POS SDK: terminal parameters of the kernel.
package com.pos.sdk.emvcore;

public class PosEmvParam {
    public byte[] MerchName = new byte[40];
    public byte[] MerchCateCode = new byte[2];
    public byte[] MerchId = new byte[15];
    public byte[] TermId = new byte[8];
    public int TerminalType = 0x22;
    public byte[] Capability = {(byte) 0xE0, (byte) 0xE9, (byte) 0xC8};
    public byte[] ExCapability = {(byte) 0xE0, 0x00, (byte) 0xF0, (byte) 0xA0, 0x01};
    public byte[] CountryCode = {0x01, 0x56};
    public byte[] TransCurrCode = {0x01, 0x56};
    public int TransCurrExp = 2;
}
