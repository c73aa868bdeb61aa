/*
 * Declares entry points whose bodies live in a native library loaded when the class initializes.
 * Every method passes its arguments straight to that library.
 */
package com.renletro.nfc;

import android.content.Context;
import android.nfc.tech.NfcB;

import com.renletro.reader.Logger;

public class Reader {

    static {
        // The error is only logged, so the class still loads, and the first native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("idReader");
        } catch (Exception e) {
            Logger.logError("err idreader so", e);
        } catch (UnsatisfiedLinkError e) {
            Logger.logError("no idreader so");
        }
    }

    public native byte[] getAuthServerKey();

    public native void setServer(byte[] address, int port);

    public native byte[] openId(Object reader);

    public native byte[] authId(Object reader, byte[] key);

    public native byte[] readInfo(Object reader, byte[] openKey);

    public native int getFailCode();

    //1获取设备注册信息
    public native int getRegisterNo(Context context);

    //2发送Apdu指令，并返回结果
    public native byte[] nfcSend(Context context, NfcB nfcB);
}
