package com.cylalix.smartpos.tysmartposapi.ccid.port;

/**
 * Command configuration of the current sub-application, read by DeviceApi.getCommonSubAppConfigParam.
 */
public class CommonSubAppConfigParams {
    private static byte sSwipeCardIns;
    private static byte sPinIns;
    private static byte sMacIns;
    private static byte sMasterKeyUpdateIns;
    private static byte sSwipeCardRandomLen;
    private static byte sSwipeCardDownGradeTransactionLen;
    private static byte sInputPinTimeoutLen;
    private static byte sInputPinRandomLen;
    private static byte sCalculateMacRandomLen;
    private static byte sBatchflowTag;
    private static byte sEncTrackType;
    private static byte sEncrytDataRandomLen;

    public static byte getSwipeCardIns() {
        return sSwipeCardIns;
    }

    public static void setSwipeCardIns(byte value) {
        sSwipeCardIns = value;
    }

    public static byte getPinIns() {
        return sPinIns;
    }

    public static void setPinIns(byte value) {
        sPinIns = value;
    }

    public static byte getMacIns() {
        return sMacIns;
    }

    public static void setMacIns(byte value) {
        sMacIns = value;
    }

    public static byte getMasterKeyUpdateIns() {
        return sMasterKeyUpdateIns;
    }

    public static void setMasterKeyUpdateIns(byte value) {
        sMasterKeyUpdateIns = value;
    }

    public static byte getSwipeCardRandomLen() {
        return sSwipeCardRandomLen;
    }

    public static void setSwipeCardRandomLen(byte value) {
        sSwipeCardRandomLen = value;
    }

    public static byte getSwipeCardDownGradeTransactionLen() {
        return sSwipeCardDownGradeTransactionLen;
    }

    public static void setSwipeCardDownGradeTransactionLen(byte value) {
        sSwipeCardDownGradeTransactionLen = value;
    }

    public static byte getInputPinTimeoutLen() {
        return sInputPinTimeoutLen;
    }

    public static void setInputPinTimeoutLen(byte value) {
        sInputPinTimeoutLen = value;
    }

    public static byte getInputPinRandomLen() {
        return sInputPinRandomLen;
    }

    public static void setInputPinRandomLen(byte value) {
        sInputPinRandomLen = value;
    }

    public static byte getCalculateMacRandomLen() {
        return sCalculateMacRandomLen;
    }

    public static void setCalculateMacRandomLen(byte value) {
        sCalculateMacRandomLen = value;
    }

    public static byte getBatchflowTag() {
        return sBatchflowTag;
    }

    public static void setBatchflowTag(byte value) {
        sBatchflowTag = value;
    }

    public static byte getEncTrackType() {
        return sEncTrackType;
    }

    public static void setEncTrackType(byte value) {
        sEncTrackType = value;
    }

    public static byte getEncrytDataRandomLen() {
        return sEncrytDataRandomLen;
    }

    public static void setEncrytDataRandomLen(byte value) {
        sEncrytDataRandomLen = value;
    }
}
