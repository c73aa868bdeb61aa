/*
 * Singleton Java side of a native library that is loaded once, when the class initialises. It
 * exposes IC card power-on, power-off and command transmit, plus a hardware-info query. Each
 * native call returns a status code and fills caller-supplied arrays; the one-element int arrays
 * act as output lengths.
 */
package com.newland.sunrizetech.id.jni;

/**
 * JNI接口
 */
public class SRJni {

    static {
        System.loadLibrary("nptsr");
    }

    private static SRJni sSRJni;

    private SRJni() {
    }

    public static SRJni getInstance() {
        if (null == sSRJni) {
            synchronized (SRJni.class) {
                if (null == sSRJni) {
                    sSRJni = new SRJni();
                }
            }
        }
        return sSRJni;
    }

    public native int ICPowerOn(int slot, int cardType, int mode, int voltage, byte[] atr, int[] len, int[] ZoneLen);

    public native int ICPowerOff(int slot, int cardType);

    public native int ICTransmit(int slot, int cardType, byte[] snd, byte[] out, int[] Len);

    private native int NDK_SysGetPosInfo_m(int emFlag, int[] punLen, byte[] psBuf);

    public int NDK_SysGetPosInfo(SR_EM_SYS_HWINFO emFlag, int[] punLen, byte[] psBuf) {
        // The enum's ordinal is the value passed to native code, so reordering SR_EM_SYS_HWINFO
        // constants changes which information is requested.
        return NDK_SysGetPosInfo_m(emFlag.ordinal(), punLen, psBuf);
    }

}
