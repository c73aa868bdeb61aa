/*
 * Implements the EmvTerminalInter callbacks by forwarding each request to the device, the
 * terminal's stored settings or the application. Cryptographic work (DES, random numbers, SHA-1,
 * SM3, RSA and SM2) is handed to DeviceApi. Card commands go to the IC or NFC pass-through, chosen
 * by PosEvent.eventType. AIDs, CAPKs and the terminal configuration come from TerminalApi and from
 * a properties asset, while application choice, PAN confirmation, amount, PIN, messages to display
 * and certificate checks go through the EMVTransListener set by setListener. Results come back as
 * int codes or byte counts, with output data written into arrays the caller supplies, and a
 * separate PinPad app is used as a blocking fallback for online PIN entry.
 */
package com.cylalix.smartpos.emv.function;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cylalix.smartpos.emv.inter.EmvInterface;
import com.cylalix.smartpos.emv.inter.EmvTerminalInter;
import com.cylalix.smartpos.emv.trade.Tag;
import com.cylalix.smartpos.tysmartposapi.ccid.model.PosEvent;
import com.cylalix.smartpos.tysmartposapi.impl.PinPadDeviceImpl;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.inner.helper.EmvHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.inner.model.PINResult;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResult;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResultListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.Tlv;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Output goes into arrays the caller allocates. Each System.arraycopy here throws
 * IndexOutOfBoundsException when the caller's array is shorter than the data being copied, so the
 * caller must size its buffers to fit.
 */
public class EmvTerminalImpl implements EmvTerminalInter, Tag {
    private final String TAG = EmvTerminalImpl.class.getSimpleName();
    private final DeviceApi mDeviceApi;
    private final TerminalApi mTerminalApi;
    private final Context mContext;
    private final EmvInterface mEmvInter;
    private EMVTransListener mEmvTransListener;
    /**
     * These flags are static and public, so they are shared by every instance, and the constructor
     * clears both. emvGetTerminalAID tests isIC before isRF, so when both are true the IC list is
     * the one used.
     */
    public static boolean isIC = false;
    public static boolean isRF = false;
    /**
     * Static count of accepted application selections, shared by every instance. Only
     * emvAppConfirm reads and increments it, and nothing in this class resets it, so isFirst is
     * true only until the first accepted selection in the process.
     */
    private static int count;
    /**
     * Shared between startPinPad's wait loop and the PinPad callback. The callback fills pinResult
     * and then sets pinFlag, which releases the loop.
     */
    PINResult pinResult = null;
    boolean pinFlag = false;

    public EmvTerminalImpl(DeviceApi deviceApi, TerminalApi terminalApi, Context context) {
        mDeviceApi = deviceApi;
        mTerminalApi = terminalApi;
        mContext = context;
        mEmvInter = EmvInterface.getInstance();
        isIC = false;
        isRF = false;
    }

    /**
     * Used both as the process name to look up a pid and as the package name for
     * killBackgroundProcesses, so the lookup finds the app only when its process name equals its
     * package name.
     */
    private static final String PINPAD_PACKAGE = "com.cylalix.tysecuritypin";
    /**
     * Several methods return a positive byte count on success instead of TY_OK (emvCardTransmit,
     * emvGetTerminalAID, emvGetTerminalCapk), so a caller should treat a negative value as failure
     * rather than test for equality with TY_OK.
     */
    private static final int TY_OK = 0;
    private static final int TY_ERR = -1;

    /**
     * Scans the running processes in order and returns the pid of the first process whose name
     * exactly equals pkg. It returns -1 for a null context, a null or empty package, or when no
     * process matches.
     */
    private int getPidByPackageName(Context ctx, String pkg) {
        if (ctx == null || pkg == null || pkg.length() == 0) return -1;

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
        Iterator<RunningAppProcessInfo> iter = runningAppList.iterator();

        while (iter.hasNext()) {
            RunningAppProcessInfo appProcess = iter.next();
            if (appProcess.processName.equals(pkg)) {
                return appProcess.pid;
            }
        }

        return -1;
    }

    /**
     * Returns true when any running process has this pid, and false when the ActivityManager is
     * unavailable. startPinPad uses it to wait until a killed process has disappeared.
     */
    private boolean isProcessExist(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<RunningAppProcessInfo> appProcessLists = manager
                    .getRunningAppProcesses();
            for (RunningAppProcessInfo appProcess : appProcessLists) {
                if (appProcess.pid == pid) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Blocks the calling thread until the PinPad app reports a result through its listener. Any
     * PinPad process already running is killed first and waited out, so every call starts a fresh
     * pad. It must not run on the thread that delivers the listener callbacks, because the wait
     * loop would then never end.
     */
    private PINResult startPinPad() {
        int pidByPackageName = getPidByPackageName(mContext, PINPAD_PACKAGE);
        // The PinPad is killed only if its pid is found and still listed. The loop then polls
        // every 10 ms with no upper bound until that pid no longer appears among the running
        // processes.
        if (pidByPackageName == -1 || !isProcessExist(mContext, pidByPackageName)) {
            TYLog.d(TAG, "PinPad not running, start PinPad");
        } else {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(PINPAD_PACKAGE);

            while (isProcessExist(mContext, pidByPackageName)) {
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Cleared before the pad starts so that the wait loop below cannot return a flag or result
        // left over from an earlier call.
        pinResult = null;
        pinFlag = false;

        Bundle detailBundle = new Bundle();
        detailBundle.putString("timeout", "60");// PIN输入时间(String)
        detailBundle.putBoolean("isHasSound", true);// 输入按键是否有声音(boolean)
        // Always online mode, since emvInputPIN calls startPinPad only when isOfflinePin is false.
        detailBundle.putBoolean("isOfflinePin", false);
        detailBundle.putBoolean("withDisplayBar", true);
        PinPadDeviceImpl.getInstance().startPinPad(detailBundle,
                new PinPadResultListener() {

                    @Override
                    public void onKeyDown(int inputCount) {
                        TYLog.d(TAG, "input count : " + inputCount);
                    }

                    @Override
                    public void onGetPinPadResult(
                            PinPadResult pinPadResult) {
                        TYLog.d(TAG, "PinPadResult : "
                                + pinPadResult.toString());

                        // A new PINResult is built for each callback. The hex pin block is
                        // converted to bytes only when it is non-empty, so a bypass or cancel
                        // result leaves pindata unset.
                        pinResult = new PINResult();
                        pinResult.setResultCode(pinPadResult.getResultCode());

                        if (!TextUtils.isEmpty(pinPadResult.getPinBlock()))
                            pinResult.setPindata(GPMethods.str2bytes(pinPadResult.getPinBlock()));

                        pinFlag = true;
                    }
                });

        // Polls every 10 ms and has no timeout of its own, so it waits for as long as the PinPad
        // takes to report. An interrupt is logged and the loop keeps waiting.
        while (!pinFlag) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return pinResult;
    }

    /**
     * Logs the vector, key, data and mode, then returns TY_OK without writing to pucData.
     */
    @Override
    public int emvAlgAes(byte[] pucVector, byte[] pucKey, byte[] pucData, int ucMode) {
        TYLog.d(TAG, "^^ JAVA emvAlgDes IN ^^");

        TYLog.d(TAG, "pucVector : " + GPMethods.bytesToHexString(pucVector));
        TYLog.d(TAG, "pucKey : " + GPMethods.bytesToHexString(pucKey));
        TYLog.d(TAG, "pucData in : " + GPMethods.bytesToHexString(pucData));
        TYLog.d(TAG, "ucMode : " + ucMode);

        TYLog.d(TAG, "pucData out : " + Arrays.toString(pucData));
        TYLog.d(TAG, "^^ JAVA emvAlgDes OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvAlgDes(byte[] pucVector, byte[] pucKey, byte[] pucData, int ucMode) {
        TYLog.d(TAG, "^^ JAVA emvAlgDes IN ^^");

        TYLog.d(TAG, "pucVector : " + GPMethods.bytesToHexString(pucVector));
        TYLog.d(TAG, "pucKey : " + GPMethods.bytesToHexString(pucKey));
        TYLog.d(TAG, "pucData in : " + GPMethods.bytesToHexString(pucData));
        TYLog.d(TAG, "ucMode : " + ucMode);
        // The key and data are passed to desecb as hex strings with mode 0, and the result comes
        // back as a hex string. It must be non-null, non-empty and a multiple of 8 characters
        // long. For example, 8 input bytes give 16 hex characters, which pass the check and are
        // written back as 8 bytes over the start of pucData, so the output replaces the input in
        // place.
        String decrypt = GPMethods.desecb(GPMethods.bytesToHexString(pucKey), GPMethods.bytesToHexString(pucData), 0);
        if (decrypt == null || decrypt.length() <= 0 || (decrypt.length() % 8 != 0)) {
            TYLog.e(TAG, "^^ JAVA emvAlgDes ERROR ^^");
            return TY_ERR;
        }

        byte[] temp = GPMethods.str2bytes(decrypt);
        System.arraycopy(temp, 0, pucData, 0, temp.length);

        TYLog.d(TAG, "pucData out : " + Arrays.toString(pucData));
        TYLog.d(TAG, "^^ JAVA emvAlgDes OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvAlgGetRandom(byte[] pucRandom) {
        TYLog.d(TAG, "^^ JAVA emvAlgGetRandom IN ^^");

        // 0x9000 is the ISO 7816 success status word. Any other status returns TY_ERR and leaves
        // pucRandom untouched; on success the whole returned array is copied into the front of
        // pucRandom.
        CommandResponseData result = mDeviceApi.getEmvRandom();
        if (result.getStatusCode() == 0x9000) {
            byte[] ret = (byte[]) result.getData();
            System.arraycopy(ret, 0, pucRandom, 0, ret.length);
        } else {
            TYLog.e(TAG, "^^ JAVA emvAlgGetRandom ERROR ^^");
            return TY_ERR;
        }

        TYLog.d(TAG, "pucRandom : " + GPMethods.bytesToHexString(pucRandom));
        TYLog.d(TAG, "^^ JAVA emvAlgGetRandom OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvAlgHashSha1(byte[] pHashSrc, byte[] pucHashResult) {
        TYLog.d(TAG, "^^ JAVA emvAlgHashSha1 IN ^^");

        TYLog.d(TAG, "pHashSrc : " + GPMethods.bytesToHexString(pHashSrc));
        // The device computes the digest. A null or empty result returns TY_ERR; otherwise
        // pucHashResult must hold at least the returned digest, which is 20 bytes for SHA-1.
        byte[] result = mDeviceApi.getSha1Hash(pHashSrc);
        if (result == null || result.length == 0) {
            TYLog.e(TAG, "^^ JAVA emvAlgHashSha1 ERROR ^^");
            return TY_ERR;
        }
        System.arraycopy(result, 0, pucHashResult, 0, result.length);
        TYLog.d(TAG, "pucHashResult : " + GPMethods.bytesToHexString(pucHashResult));

        TYLog.d(TAG, "^^ JAVA emvAlgHashSha1 OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvAlgHashSm3(byte[] pHashSrc, byte[] pucHashResult) {
        TYLog.d(TAG, "^^ JAVA emvAlgHashSm3 IN ^^");

        TYLog.d(TAG, "pHashSrc : " + GPMethods.bytesToHexString(pHashSrc));
        // Same flow as emvAlgHashSha1, but the device computes SM3, whose digest is 32 bytes, so
        // pucHashResult needs at least that much room.
        byte[] result = mDeviceApi.emvGetSm3Hash(pHashSrc);
        if (result == null || result.length == 0) {
            TYLog.e(TAG, "^^ JAVA emvAlgHashSm3 ERROR ^^");
            return TY_ERR;
        }
        System.arraycopy(result, 0, pucHashResult, 0, result.length);
        TYLog.d(TAG, "pucHashResult : " + GPMethods.bytesToHexString(pucHashResult));
        TYLog.d(TAG, "^^ JAVA emvAlgHashSm3 OUT ^^");

        return TY_OK;
    }

    @Override
    public int emvAlgRsaPuk(byte[] pucDes, byte[] pucSrc, byte[] pucE, byte[] pucN) {
        int result = TY_OK;
        TYLog.d(TAG, "^^ JAVA emvAlgRsaPuk IN ^^");
        TYLog.d(TAG, "pucSrc : " + GPMethods.bytesToHexString(pucSrc));
        TYLog.d(TAG, "pucE : " + GPMethods.bytesToHexString(pucE));
        TYLog.d(TAG, "pucN : " + GPMethods.bytesToHexString(pucN));

        // Each input is wrapped as a TLV hex string: pucSrc under DF03, the modulus under DF02 and
        // the exponent under DF04. They are concatenated in that order, converted to bytes and
        // sent as one request. The returned block is copied into the front of pucDes, and an empty
        // or null result returns TY_ERR.
        String tlvSign = TlvUtils.packet("DF03", pucSrc);
        String tlvN = TlvUtils.packet("DF02", pucN);
        String tlvE = TlvUtils.packet("DF04", pucE);

        byte[] decrypt = mDeviceApi.getRsaDecrypt(GPMethods.str2bytes(tlvSign + tlvN + tlvE));
        if (decrypt == null || decrypt.length == 0) {
            result = TY_ERR;
        } else {
            System.arraycopy(decrypt, 0, pucDes, 0, decrypt.length);
            TYLog.d(TAG, "pucDes : " + GPMethods.bytesToHexString(pucDes));
            TYLog.d(TAG, "^^ JAVA emvAlgRsaPuk OUT ^^");
        }

        return result;
    }

    @Override
    public int emvAlgSm2VerifySign(byte[] pucPuk, byte[] pHashSrc, byte[] pucSign) {
        int ret = TY_OK;
        TYLog.d(TAG, "^^ JAVA emvAlgSm2VerifySign IN ^^");

        TYLog.d(TAG, "pucPuk : " + GPMethods.bytesToHexString(pucPuk));
        TYLog.d(TAG, "pHashSrc : " + GPMethods.bytesToHexString(pHashSrc));

        // The key, hash and signature are joined back to back with no separators or length
        // prefixes, so the parts can be told apart only by their positions. For example, lengths
        // 64, 32 and 64 give a 160-byte buffer with the hash at offset 64 and the signature at
        // offset 96.
        byte[] data = new byte[pucPuk.length + pHashSrc.length + pucSign.length];
        System.arraycopy(pucPuk, 0, data, 0, pucPuk.length);
        System.arraycopy(pHashSrc, 0, data, pucPuk.length, pHashSrc.length);
        System.arraycopy(pucSign, 0, data, (pucPuk.length + pHashSrc.length), pucSign.length);

        // A false result from the device gives TY_ERR and a true result gives TY_OK.
        if (!mDeviceApi.emvGetSm2VerifySign(data)) {
            TYLog.d(TAG, "pucSign : " + GPMethods.bytesToHexString(pucSign));
            TYLog.d(TAG, "^^ JAVA emvAlgSm2VerifySign OUT ^^");
            ret = TY_ERR;
        }
        return ret;
    }

    @Override
    public int emvAppConfirm(int ucAppNum, byte[] pucAppData, byte[] pucIndex) {
        TYLog.d(TAG, "^^ JAVA emvAppConfirm IN ^^");

        int ret = TY_OK;
        TYLog.d(TAG, "Param In ucAppNum:" + ucAppNum);
        TYLog.d(TAG, "Param In pucAppData:" + GPMethods.bytesToHexString(pucAppData));
        // pucAppData is parsed as a TLV list. Each value's hex is decoded to bytes and read as a
        // US-ASCII label, and the tags are ignored. The order of the list is the order of the
        // index the listener returns.
        List<Tlv> tlvs = TlvUtils.builderTlvList(GPMethods.bytesToHexString(pucAppData));
        List<String> appLists = new ArrayList<>();
        for (Tlv tlv : tlvs) {
            appLists.add(new String(GPMethods.str2bytes(tlv.getValue()), StandardCharsets.US_ASCII));
        }

        // The listener needs setListener to have been called, since it is used here without a null
        // check.
        boolean isFirst = count == 0;
        int select = mEmvTransListener.onWaitAppSelect(appLists, isFirst);
        // An index from 0 to ucAppNum inclusive is accepted, and pucIndex needs at least one byte.
        // A negative or larger index returns TY_ERR and leaves count unchanged.
        if (select < 0 || select > ucAppNum || pucIndex == null || pucIndex.length < 1) {
            ret = TY_ERR;
            TYLog.e(TAG, "^^ JAVA emvAppConfirm ERROR ^^");
        } else {
            pucIndex[0] = (byte) select;
            count++;
            TYLog.d(TAG, "^^ JAVA emvAppConfirm OUT ^^");
        }

        return ret;
    }

    @Override
    public int emvCardNoConfirm(byte[] pszPAN) {
        TYLog.d(TAG, "^^ JAVA emvCardNoConfirm IN ^^");
        int ret = TY_ERR;
        if (mEmvTransListener != null) {
            // A trailing NUL is removed only when the array holds more than one byte. The text is
            // then upper-cased and one trailing 'F' is dropped. For example, bytes "1234f\0"
            // become "1234f", then "1234F", then "1234". With no listener, the method returns
            // TY_ERR.
            if (pszPAN != null && pszPAN.length > 1 && pszPAN[pszPAN.length - 1] == 0x00)
                pszPAN = Arrays.copyOfRange(pszPAN, 0, pszPAN.length - 1);
            String pan = new String(pszPAN).toUpperCase(Locale.getDefault());
            if (pan.endsWith("F")) {
                pan = pan.substring(0, pan.length() - 1);
            }

            ret = mEmvTransListener.onConfirmCardNo(pan);
        }

        TYLog.d(TAG, "^^ JAVA emvCardNoConfirm OUT ^^");
        return ret;
    }

    @Override
    public int emvCardTransmit(int ucChannelType, byte[] pucSend, byte[] pucRecv) {
        TYLog.d(TAG, "^^ JAVA emvCardTransmit IN ^^");

        TYLog.d(TAG, "Param In ucChannelType: " + ucChannelType);
        TYLog.d(TAG, "pucSend : " + GPMethods.bytesToHexString(pucSend));

        byte[] result = null;
        int ret = TY_OK;
        // 3: IC card event, 5: NFC card event
        if (PosEvent.eventType == 3) {
            result = mDeviceApi.emvIcCardPassThrough(pucSend);
        }
        // The route is chosen from the static PosEvent.eventType; ucChannelType is only logged.
        // Any event type other than 3 or 5 leaves result null, so the method returns TY_ERR.
        if (PosEvent.eventType == 5) {
            result = mDeviceApi.emvNfcPassThrough(pucSend);
        }

        // On success the method returns the response length instead of TY_OK. For example, a
        // 2-byte response consisting only of a status word returns 2.
        if (result == null || result.length == 0) {
            TYLog.e(TAG, "^^ JAVA emvCardTransmit ERROR ^^");
            ret = TY_ERR;
        } else {
            System.arraycopy(result, 0, pucRecv, 0, result.length);

            TYLog.d(TAG, "pucRecv : " + GPMethods.bytesToHexString(pucRecv));
            TYLog.d(TAG, "^^ JAVA emvCardTransmit OUT ^^");
            ret = result.length;
        }

        return ret;
    }

    /**
     * Returns TY_OK for every RID, index and serial, and writes an error-level log line on each
     * call.
     */
    @Override
    public int emvCertRevolutionCheck(byte[] aucRID, int ucCaIndex, byte[] aucCertSerial) {
        TYLog.e(TAG, "^^ JAVA emvCertRevolutionCheck ERROR ^^");

        return TY_OK;
    }

    @Override
    public int emvDeleteAllTornLog() {
        TYLog.d(TAG, "^^ JAVA emvDeleteAllTornLog IN ^^");

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvDeleteAllTornLog OUT ^^");

        return TY_OK;
    }

    @Override
    public int emvDeleteFailLog(byte[] pucTraceNo) {
        TYLog.d(TAG, "^^ JAVA emvDeleteFailLog IN ^^");
        TYLog.d(TAG, "pucTraceNo : " + GPMethods.bytesToHexString(pucTraceNo));

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvDeleteFailLog OUT ^^");

        return TY_OK;
    }

    @Override
    public int emvDeleteTornLogByIndex(int uiIndex) {
        TYLog.d(TAG, "^^ JAVA emvDeleteTornLogByIndex IN ^^");
        TYLog.d(TAG, "uiIndex : " + uiIndex);

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvDeleteTornLogByIndex OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvDispMsg(byte[] pucUird, int ucOpsStatus) {

        TYLog.d(TAG, "^^ JAVA emvDispMsg IN ^^");

        TYLog.d(TAG, "Param In pucUird: " + GPMethods.bytesToHexString(pucUird));
        TYLog.d(TAG, "Param In ucOpsStatus: " + ucOpsStatus);

        byte[] dispBytes = new byte[9];
        if (pucUird != null && pucUird.length >= 1) {
            dispBytes[0] = pucUird[0];
        }

        if (ucOpsStatus == 0x20 || ucOpsStatus == 0x40 || ucOpsStatus == 0x60) {
            dispBytes[1] = 0x02;
            dispBytes[2] = 0x02;
            dispBytes[3] = 0x02;
            dispBytes[4] = 0x01;
        } else {
            if (pucUird != null && pucUird.length >= 2) {
                switch (pucUird[1]) {
                    case 0x02:
                        dispBytes[1] = 0x01;
                        dispBytes[2] = 0x02;
                        dispBytes[3] = 0x02;
                        dispBytes[4] = 0x02;
                        break;
                    case 0x03:
                        dispBytes[1] = 0x01;
                        dispBytes[2] = 0x01;
                        dispBytes[3] = 0x02;
                        dispBytes[4] = 0x02;
                        break;
                    case 0x04:
                        dispBytes[1] = 0x01;
                        dispBytes[2] = 0x01;
                        dispBytes[3] = 0x01;
                        dispBytes[4] = 0x02;
                        break;
                    case 0x05:
                        dispBytes[1] = 0x02;
                        dispBytes[2] = 0x02;
                        dispBytes[3] = 0x02;
                        dispBytes[4] = 0x01;
                        break;
                    default:
                        break;
                }
            }
        }

        // Byte 5 depends on ucOpsStatus only when pucUird has fewer than two bytes. For example,
        // status 0x20 with pucUird[1] equal to 0x03 leaves byte 5 at 0.
        if (pucUird != null && pucUird.length >= 2) {
            switch (pucUird[1]) {
                case 0x04:
                    dispBytes[5] = 0x01;
                    break;
                case 0x05:
                    dispBytes[5] = 0x02;
                    break;
                default:
                    break;
            }
        } else {
            if (ucOpsStatus == 0x20 || ucOpsStatus == 0x40 || ucOpsStatus == 0x60) {
                dispBytes[5] = 0x02;
            }
        }

        // All three bytes are copied only when pucUird holds at least five bytes; otherwise bytes
        // 6 to 8 stay 0.
        if (pucUird != null && pucUird.length >= 5) {
            dispBytes[6] = pucUird[2];
            dispBytes[7] = pucUird[3];
            dispBytes[8] = pucUird[4];
        }

        if (mEmvTransListener != null) {
            mEmvTransListener.onEmvTerGetInputDisp(dispBytes);
        }

        TYLog.d(TAG, "^^ JAVA emvDispMsg OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvExceptionFileCheck(byte[] pucPanBcd, int ucPanSerial) {
        TYLog.e(TAG, "^^ JAVA emvExceptionFileCheck ERROR ^^");

        return TY_OK;
    }

    @Override
    public int emvGetProgramId(byte[] pucProgramId, byte[] pucDrl) {
        TYLog.e(TAG, "^^ JAVA emvGetProgramId ERROR ^^");

        return TY_ERR;
    }

    @Override
    public int emvGetSysTimer() {
        TYLog.d(TAG, "^^ JAVA emvGetSysTimer IN ^^");

        TYLog.d(TAG, "^^ JAVA emvGetSysTimer OUT ^^");

        // Milliseconds since boot, including time spent asleep. The int cast keeps the low 32
        // bits, so the value turns negative after about 24.8 days of uptime.
        return (int) SystemClock.elapsedRealtime();
    }

    @Override
    public int emvGetTerminalAID(int uiAidIndex, byte[] pucTerAid) {
        TYLog.d(TAG, "^^ JAVA emvGetTerminalAID IN ^^");

        TYLog.d(TAG, "Param In uiAidIndex:" + uiAidIndex);
        TYLog.d(TAG, "IsIC:" + isIC);
        TYLog.d(TAG, "IsRF:" + isRF);
        int ret = TY_ERR;

        List<byte[]> aids = null;
        if (isIC) {
            // When the IC list is empty, the general list is bounds-checked here and the method
            // returns early on failure. This lets the else branch below index the general list
            // without a second check.
            List<byte[]> icAids = mTerminalApi.getIcAids();
            if (icAids == null || icAids.size() == 0) {
                aids = mTerminalApi.getAids();
                if (aids.size() == 0 || uiAidIndex < 0 || uiAidIndex >= aids.size()) {
                    TYLog.e(TAG, "^^ JAVA emvGetTerminalAID ERROR ^^");

                    return ret;
                }
            }

            if (icAids != null && icAids.size() != 0) {
                if (uiAidIndex < 0 || uiAidIndex >= icAids.size()) {
                    TYLog.e(TAG, "^^ JAVA emvGetTerminalAID ERROR ^^");
                } else {
                    byte[] aid = icAids.get(uiAidIndex);

                    TYLog.e(TAG, "第" + uiAidIndex + "条数据：" + GPMethods.bytesToHexString(aid));

                    ret = aid.length;
                    System.arraycopy(aid, 0, pucTerAid, 0, ret);

                    TYLog.d(TAG, "^^ JAVA emvGetTerminalAID OUT ^^");
                }
            } else {
                byte[] aid = aids.get(uiAidIndex);

                ret = aid.length;
                System.arraycopy(aid, 0, pucTerAid, 0, ret);

                TYLog.d(TAG, "^^ JAVA emvGetTerminalAID OUT ^^");
            }
        } else if (isRF) {
            // The same variable holds the RF list and then, if that list is empty, the general
            // list. The branch below therefore indexes whichever list remains, after the same
            // early bounds check.
            aids = mTerminalApi.getRfAids();
            if (aids == null || aids.size() == 0) {
                aids = mTerminalApi.getAids();
                if (aids.size() == 0 || uiAidIndex < 0 || uiAidIndex >= aids.size()) {
                    TYLog.e(TAG, "^^ JAVA emvGetTerminalAID ERROR ^^");
                    return ret;
                }
            }

            if (aids != null && aids.size() != 0) {
                if (uiAidIndex < 0 || uiAidIndex >= aids.size()) {
                    TYLog.e(TAG, "^^ JAVA emvGetTerminalAID ERROR ^^");
                } else {
                    byte[] aid = aids.get(uiAidIndex);

                    ret = aid.length;
                    System.arraycopy(aid, 0, pucTerAid, 0, ret);

                    TYLog.d(TAG, "^^ JAVA emvGetTerminalAID OUT ^^");
                }
            } else {
                byte[] aid = aids.get(uiAidIndex);

                ret = aid.length;
                System.arraycopy(aid, 0, pucTerAid, 0, ret);

                TYLog.d(TAG, "^^ JAVA emvGetTerminalAID OUT ^^");
            }

        } else {
            // Neither flag is set, so only the general list is used, and an empty or null list
            // returns TY_ERR.
            aids = mTerminalApi.getAids();
            if (aids == null || aids.size() == 0) {
                TYLog.e(TAG, "^^ JAVA emvGetTerminalAID ERROR ^^");
            } else {
                if (uiAidIndex < 0 || uiAidIndex >= aids.size()) {
                    TYLog.e(TAG, "^^ JAVA emvGetTerminalAID ERROR ^^");
                } else {
                    byte[] aid = aids.get(uiAidIndex);

                    ret = aid.length;
                    System.arraycopy(aid, 0, pucTerAid, 0, ret);

                    TYLog.d(TAG, "^^ JAVA emvGetTerminalAID OUT ^^");
                }
            }
        }

        return ret;
    }

    @Override
    public int emvGetTerminalCapk(byte[] pucRid, int ucCapkIndex, byte[] pucCapk, byte[] pucExp) {
        TYLog.d(TAG, "^^ JAVA emvGetTerminalCapk IN ^^");

        TYLog.d(TAG, "Param In ucCapkIndex:" + ucCapkIndex);
        TYLog.d(TAG, "Param In pucRid Len:" + pucRid.length);
        TYLog.d(TAG, GPMethods.bytesToHexString(pucRid));

        List<byte[]> capks = null;

        if (capks == null || capks.size() == 0) {
            capks = mTerminalApi.getCapks();
        }

        if (capks == null || capks.size() == 0) {
            TYLog.e(TAG, "^^ JAVA emvGetTerminalCapk ERROR ^^");
            return TY_ERR;
        }

        List<Tlv> tlvs = null;
        byte[] capk = null;
        int index;
        byte[] rid;

        for (byte[] str : capks) {
            capk = str;
            tlvs = TlvUtils.builderTlvList(GPMethods.bytesToHexString(str));
            index = -1;
            rid = null;
            for (Tlv tlv : tlvs) {
                // Tags are parsed as hex, so "9F22" becomes 0x9F22, and the 9F22 value is also
                // read in base 16, so "08" becomes 8. The inner loop stops as soon as both the
                // index and the RID are found.
                int tag = Integer.parseInt(tlv.getTag(), 16);

                if (tag == 0x9f22) {
                    index = Integer.parseInt(tlv.getValue(), 16);
                }

                if (tag == 0x9F06) {
                    rid = GPMethods.str2bytes(tlv.getValue());
                }

                if (index != -1 && rid != null) break;
            }

            // On a match, break leaves both capk and tlvs pointing at the matching entry, and the
            // copy loop below relies on that. Otherwise capk is cleared, so a list with no match
            // ends with capk null.
            if (index == ucCapkIndex && Arrays.equals(pucRid, rid)) {
                break;
            } else {
                capk = null;
            }
        }

        if (capk == null) {
            TYLog.e(TAG, "^^ JAVA emvGetTerminalCapk ERROR ^^");
            return TY_ERR;
        }

        // Stays -1, which equals TY_ERR, when the matched entry has no DF02 tag, even though
        // pucExp may already have been filled from DF04.
        int capkLength = -1;
        for (Tlv tlv : tlvs) {
            int tag = Integer.parseInt(tlv.getTag(), 16);
            byte[] value = GPMethods.str2bytes(tlv.getValue());
            if (tag == 0xDF02) {
                capkLength = value.length;
                System.arraycopy(value, 0, pucCapk, 0, capkLength);
            }

            if (tag == 0xDF04) {
                System.arraycopy(value, 0, pucExp, 0, value.length);
            }
        }

        TYLog.d(TAG, "^^ JAVA emvGetTerminalCapk OUT ^^");
        return capkLength;
    }

    @Override
    public int emvGetTornLogSum() {
        TYLog.d(TAG, "^^ JAVA emvGetTornLogSum IN ^^");

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvGetTornLogSum OUT ^^");
        return TY_OK;
    }

    /**
     * The listener's amount becomes its decimal text and is padded by paddingLeft0 to width 6.
     * str2bytes, which this class also applies to hex TLV values, then packs each pair of digit
     * characters into one byte. For example, 1234 becomes "001234" and then 00 12 34, which is
     * copied into the front of pucAmount. The listener must be set before this is called.
     */
    public int emvInputAmount(byte[] pucAmount) {
        TYLog.d(TAG, "^^ JAVA emvInputAmount IN ^^");

        TYLog.d(TAG, "pucAmount in : " + GPMethods.bytesToHexString(pucAmount));
        String amount = mEmvTransListener.onInputAmount() + "";
        amount = GPMethods.paddingLeft0(amount, 6);
        byte[] temp = GPMethods.str2bytes(amount);

        System.arraycopy(temp, 0, pucAmount, 0, temp.length);

        TYLog.d(TAG, "pucAmount out : " + GPMethods.bytesToHexString(pucAmount));
        TYLog.d(TAG, "^^ JAVA emvInputAmount OUT ^^");

        return TY_OK;
    }

    @Override
    public int emvInputPIN(int ucPinType, byte[] pucPinBlock, int ucIsLastTime) {
        boolean isOfflinePin;
        int ret = TY_ERR;
        TYLog.d(TAG, "^^ JAVA emvInputPIN IN ^^");

        // Only type 1 means offline PIN. Type 0 and any other value are handled as online PIN.
        if (ucPinType == 1) {
            isOfflinePin = true;
        } else if (ucPinType == 0) {
            isOfflinePin = false;
        } else {
            isOfflinePin = false;
        }

        // The listener gets the first chance to supply the PIN. A null answer for an online PIN
        // falls back to the PinPad app, while a null answer for an offline PIN ends with TY_ERR.
        PINResult pinResult = mEmvTransListener.onCardHolderPwd(isOfflinePin, ucIsLastTime);

        if (!isOfflinePin && pinResult == null) {
            pinResult = startPinPad();
        }

        if (pinResult == null) {
            TYLog.e(TAG, "^^ JAVA emvInputPIN ERROR ^^");
            return ret;
        }

        int resultCode = pinResult.getResultCode();
        byte[] pindata = pinResult.getPindata();

        // 0: success, 1: bypass
        if (resultCode == 0) {
            // A success code still returns TY_ERR when no pin block was supplied. Otherwise the
            // block is copied into the front of pucPinBlock.
            if (pindata != null) {
                System.arraycopy(pindata, 0, pucPinBlock, 0, pindata.length);
                ret = TY_OK;
            } else {
                ret = TY_ERR;
            }
        } else {
            // On bypass, the first 8 bytes of pucPinBlock are zeroed, so that buffer needs at
            // least 8 bytes, and the method still returns TY_ERR. For any other code, the buffer
            // is left as it is.
            if (resultCode == 1) {
                for (int i = 0; i < 8; i++) {
                    pucPinBlock[i] = 0;
                }
            }
            ret = TY_ERR;
        }
        TYLog.d(TAG, "^^ JAVA emvInputPIN OUT ^^");
        return ret;
    }

    @Override
    public int emvKernelConfig(byte[] pucData) {
        TYLog.d(TAG, "^^ JAVA emvKernelConfig IN ^^");

        // A fixed 17-byte default is written first, so pucData needs at least 17 bytes. Slots for
        // tags missing from the configuration keep these defaults, and bytes 14 to 16 are never
        // overwritten by the loop below.
        pucData[0] = 0x22;
        pucData[1] = 0x60;
        pucData[2] = (byte) 0xd8;
        pucData[3] = (byte) 0xc8;
        pucData[4] = 0x60;
        pucData[5] = 0x00;
        pucData[6] = (byte) 0xf0;
        pucData[7] = 0x20;
        pucData[8] = 0x01;
        pucData[9] = 0x01;
        pucData[10] = 0x56;
        pucData[11] = 0x01;
        pucData[12] = 0x56;
        pucData[13] = 0x00;
        pucData[14] = 0x00;
        pucData[15] = 0x00;
        pucData[16] = 0x00;

        List<Tlv> tlvs = null;
        int ret = TY_OK;

        // A saved system file takes priority over the bundled properties asset and its termConfig
        // entry. An IOException leaves tlvs null, which returns TY_ERR, but the defaults stay
        // written in pucData.
        if (mTerminalApi.isFileExist(EmvHelper.PATH_TERM_CONFIG)) {
            tlvs = TlvUtils.builderTlvList(mTerminalApi.loadSystemFile(EmvHelper.PATH_TERM_CONFIG));
        } else {
            try {
                Properties pros = new Properties();
                pros.load(mContext.getAssets().open(EmvHelper.TERM_CONFIG_PROP));
                String str = pros.getProperty("termConfig");
                tlvs = TlvUtils.builderTlvList(str);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (tlvs == null || tlvs.size() <= 0) {
            ret = TY_ERR;
        } else {
            for (Tlv tlv : tlvs) {
                int tag = Integer.parseInt(tlv.getTag(), 16);
                byte[] termConfig = GPMethods.str2bytes(tlv.getValue());
                // Known tags overwrite fixed slots: 9F35 goes to byte 0, 9F33 to bytes 1 to 3,
                // 9F40 to bytes 4 to 8, 9F1A to bytes 9 and 10, 5F2A to bytes 11 and 12, and DF69
                // to byte 13. Each value must be at least as long as its slots, or indexing
                // termConfig throws ArrayIndexOutOfBoundsException.
                switch (tag) {
                    case 0x9F33:
                        pucData[1] = termConfig[0];
                        pucData[2] = termConfig[1];
                        pucData[3] = termConfig[2];
                        break;
                    case 0x9F40:
                        pucData[4] = termConfig[0];
                        pucData[5] = termConfig[1];
                        pucData[6] = termConfig[2];
                        pucData[7] = termConfig[3];
                        pucData[8] = termConfig[4];
                        break;
                    case 0x9F1A:
                        pucData[9] = termConfig[0];
                        pucData[10] = termConfig[1];
                        break;
                    case 0x9F35:
                        pucData[0] = termConfig[0];
                        break;
                    case 0x5F2A:
                        pucData[11] = termConfig[0];
                        pucData[12] = termConfig[1];
                        break;
                    case 0xDF69:
                        pucData[13] = termConfig[0];
                        break;
                    default:
                        // Any other tag is handed to the shared EmvInterface. A negative result
                        // stops the loop and is returned, so later tags are not applied. A
                        // non-negative result becomes ret, so the method returns the last such
                        // value, or TY_OK when no tag reached this branch.
                        ret = mEmvInter.emvSetTlv(tag, termConfig);
                        if (ret < 0) {
                            TYLog.e(TAG, "^^ JAVA emvKernelConfig ERROR ^^");
                            return ret;
                        }
                        break;
                }
            }
        }

        TYLog.d(TAG, "^^ JAVA emvKernelConfig OUT ^^");
        return ret;
    }

    @Override
    public int emvLicenseConfirm(int ucLicenseType, byte[] pszLicense) {
        TYLog.d(TAG, "^^ JAVA emvLicenseConfirm IN ^^");

        TYLog.d(TAG, "Param In ucLicenseType:" + ucLicenseType);
        TYLog.d(TAG, "Param In pszLicense:" + new String(pszLicense));

        int ret = TY_ERR;
        // A null or empty license returns TY_ERR without calling the listener. The type is passed
        // as decimal text, so 1 becomes "1".
        if (pszLicense != null && pszLicense.length > 0)
            ret = mEmvTransListener.onCertVerfiy(String.valueOf(ucLicenseType), new String(pszLicense));

        TYLog.d(TAG, "^^ JAVA emvLicenseConfirm OUT ^^");
        return ret;
    }

    @Override
    public int emvReadTornLogByIndex(int uiIndex, byte[] pucTornLog) {
        TYLog.d(TAG, "^^ JAVA emvReadTornLogByIndex IN ^^");
        TYLog.d(TAG, "uiIndex : " + uiIndex);

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvReadTornLogByIndex OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvRecvPack(byte[] pucCmd, byte[] pucData) {
        TYLog.d(TAG, "^^ JAVA emvRecvPack IN ^^");

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvRecvPack OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvSaveFailLog(byte[] pucTraceNo) {
        TYLog.d(TAG, "^^ JAVA emvSaveFailLog IN ^^");
        TYLog.d(TAG, "pucTraceNo : " + GPMethods.bytesToHexString(pucTraceNo));

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvSaveFailLog OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvSaveTornLog(byte[] pucRecord) {
        TYLog.d(TAG, "^^ JAVA emvSaveTornLog IN ^^");
        TYLog.d(TAG, "pucRecord : " + GPMethods.bytesToHexString(pucRecord));

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvSaveTornLog OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvSendPack(int ucCmd, byte[] pucData) {
        TYLog.d(TAG, "^^ JAVA emvSendPack IN ^^");
        TYLog.d(TAG, "ucCmd : " + ucCmd);
        TYLog.d(TAG, "pucData : " + GPMethods.bytesToHexString(pucData));

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvSendPack OUT ^^");
        return TY_OK;
    }

    @Override
    public int emvSetDelayMs(int uiDelayMs) {
        TYLog.d(TAG, "^^ JAVA emvSetDelayMs IN ^^");
        TYLog.d(TAG, "uiDelayMs : " + uiDelayMs);

        TYLog.w(TAG, "not implements");

        TYLog.d(TAG, "^^ JAVA emvSetDelayMs OUT ^^");
        return TY_OK;
    }

    @Override
    public void setListener(EMVTransListener emvTransListener) {
        TYLog.d(TAG, "^^ JAVA setListener IN ^^");
        mEmvTransListener = emvTransListener;

        TYLog.d(TAG, "^^ JAVA setListener OUT ^^");
    }
}
