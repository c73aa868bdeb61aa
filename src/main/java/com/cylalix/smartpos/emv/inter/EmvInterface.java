package com.cylalix.smartpos.emv.inter;

import android.util.Log;

/**
 * Java face of the EMV kernel library (libemvkernel). The kernel keeps the transaction's TLV data, drives the
 * card through the EmvTerminalInter callbacks given to emvImplenmentsInit, and reports each step as an int
 * (below 0 an error). emvGetKernelProcessResult gives 10 bytes: kernel type, status (16 approved, 32 declined,
 * 48 go online), CVM, command, two error codes, record number, SW1, SW2, kernel id.
 */
public class EmvInterface {
    private static EmvInterface sInstance;

    static {
        try {
            System.loadLibrary("emvkernel");
        } catch (UnsatisfiedLinkError e) {
            Log.e("EmvInterface", "WARNING: Could not load libemvkernel.so");
        }
    }

    private EmvInterface() {
    }

    public static synchronized EmvInterface getInstance() {
        if (sInstance == null) {
            sInstance = new EmvInterface();
        }
        return sInstance;
    }

    public native void emvImplenmentsInit(EmvTerminalInter terminal);

    public native int emvKernelInit();

    public native int emvApplicationInit();

    /** data: the transaction parameters as EmvProcessImpl packs them */
    public native int emvApplicationSelection(byte[] data);

    public native int emvReadApplicationData();

    public native int emvOfflineDataAuthentication();

    public native int emvProcessingRestrictions();

    public native int emvCardholderVerification();

    public native int emvTerminalRiskManagement();

    public native int emvTerminaAacionAnalysis();

    /** runs selection to the first GENERATE AC */
    public native int emvProcess(byte[] data);

    /** tlv: 8A response code and the issuer's 91/71/72 */
    public native int emvIssuerAuthentication(byte[] tlv);

    public native int emvScriptProcessing1();

    public native int emvScriptProcessing2();

    public native int emvCompletion();

    /** issuer authentication, scripts and second GENERATE AC after the online answer */
    public native int emvAfterOnlineProcess(byte[] tlv);

    public native byte[] emvGetKernelProcessResult();

    public native byte[] emvGetTlv(int tag);

    public native int emvSetTlv(int tag, byte[] value);

    public native int emvGetEcBalance(int channelType);

    public native int emvGetCardLog(int channelType);

    public native void jniEmvLogSwitch(int on);
}
