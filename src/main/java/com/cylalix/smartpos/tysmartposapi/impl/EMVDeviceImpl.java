package com.cylalix.smartpos.tysmartposapi.impl;

import android.text.TextUtils;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.EmvHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVDevice;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.Arrays;
import java.util.List;

/**
 * This is a singleton facade over EmvHelper. The clear, update and set methods guard against a
 * missing helper. The EMV step methods and getters call it directly.
 */
public class EMVDeviceImpl extends BasePos implements EMVDevice {
    private final String TAG = "EMVDeviceImpl";

    private static EMVDeviceImpl emvDevice;
    private final EmvHelper mEmvHelper;

    private EMVDeviceImpl() {
        mEmvHelper = EmvHelper.getInstance(getDeviceApi(), getTerminalApi(), getContext());
    }

    public static EMVDeviceImpl getInstance() {
        if (emvDevice == null)
            synchronized (EMVDeviceImpl.class) {
                if (emvDevice == null)
                    emvDevice = new EMVDeviceImpl();
            }
        return emvDevice;
    }

    /**
     * clear aid config parameters, need call terminal interface write params to pos after config parameters
     *
     * @return values true:clear aid parameters success false: clear aid parameters failed
     */
    @Override
    public boolean clearAID() {
        // true only means a helper was present. The helper's own outcome is not checked.
        boolean res = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearAIDParam();
            res = true;
        }
        return res;

    }

    /**
     * clear capk config parameters,need call terminal interface write params to pos after config parameters
     *
     * @return values true:clear capk parameters success false: clear capk parameters failed
     */
    @Override
    public boolean clearCAPK() {
        boolean res = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearCAPKParam();
            res = true;
        }
        return res;
    }

    /**
     * clear contact ic card aid config parameters, need call terminal interface write params to pos after config parameters
     *
     * @return values true:clear ic aid parameters success false: clear ic aid parameters failed
     */
    @Override
    public boolean clearIcAID() {
        boolean res = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearICAIDParam();
            res = true;
        }
        return res;

    }

    /**
     * clear contactless rf card aid config parameters,need call terminal interface write params to pos after config parameters
     *
     * @return values true:clear rf aid parameters success false: clear rf aid parameters failed
     */
    @Override
    public boolean clearRfAID() {
        boolean res = false;
        if (mEmvHelper != null) {
            mEmvHelper.clearRFAIDParam();
            res = true;
        }
        return res;
    }

    /**
     * terminal init interface
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvApplicationInit() {
        return mEmvHelper.emvApplicationInit();
    }

    /**
     * application selection
     *
     * @param transData :setting transaction parameters,such as trasactiontype(trasactiontype use value define)
     * @return values 0: success !0: failed
     */
    @Override
    public int emvApplicationSelection(EMVTransData transData, EMVTransListener listener) {
        return mEmvHelper.emvApplicationSelection(transData, listener);
    }

    /**
     * cancel emv event
     */
    @Override
    public void emvCancel() {
        mEmvHelper.emvCancel();
    }

    /**
     * cardholder Verification
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvCardholderVerification() {
        return mEmvHelper.emvCardholderVerification();
    }

    /**
     * completion emv event
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvCompletion() {
        return mEmvHelper.emvCompletion();
    }

    /**
     * issuer Authentication
     *
     * @param field39 host return tag 39
     * @param field55 host return tag 55
     * @return values 0: success !0: failed
     */
    @Override
    public int emvIssuerAuthentication(String field39, String field55) {
        return mEmvHelper.emvIssuerAuthentication(field39, field55);
    }

    /**
     * emv offline  Authentication
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvOfflineDataAuthentication() {
        return mEmvHelper.emvOfflineDataAuthentication();
    }

    /**
     * emv event process interface
     * use callback receive emv device message
     *
     * @param transData :setting transaction parameters
     */
    @Override
    public void emvProcess(EMVTransData transData, EMVTransListener listener) {
        // With no helper the call returns silently, and the listener is never invoked.
        if (mEmvHelper != null)
            mEmvHelper.process(transData, listener);
    }

    /**
     * processing Restrictions
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvProcessingRestrictions() {
        return mEmvHelper.emvProcessingRestrictions();
    }

    /**
     * read application data
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvReadApplicationData() {
        return mEmvHelper.emvReadApplicationData();
    }

    /**
     * emv script processing 1
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvScriptProcessing1() {
        return mEmvHelper.emvScriptProcessing1();
    }

    /**
     * emv script processing 2
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvScriptProcessing2() {
        return mEmvHelper.emvScriptProcessing2();
    }

    /**
     * terminal action analysis
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvTerminalActionAnalysis() {
        return mEmvHelper.emvTerminalActionAnalysis();
    }

    /**
     * terminal risk management
     *
     * @return values 0: success !0: failed
     */
    @Override
    public int emvTerminalRiskManagement() {
        return mEmvHelper.emvTerminalRiskManagement();
    }

    /**
     * get the terminal aid parameters
     *
     * @return values terminal aid parameters
     */
    @Override
    public List<byte[]> getAID() {
        return mEmvHelper.getAIDParam();
    }

    /**
     * get the terminal capk parameters
     *
     * @return values terminal capk parameters
     */
    @Override
    public List<byte[]> getCAPK() {
        return mEmvHelper.getCAPKParam();
    }

    /**
     * get emv trans card log recode
     */
    @Override
    public List<EMVCardLog> getEmvCardLog(int icType, EMVTransListener emvTransListener) {
        return mEmvHelper.getEmvCardLog(icType, emvTransListener);
    }

    /**
     * get EMVTransData transData hash code
     *
     * @return current transData  hash code
     */
    @Override
    public int getEmvHashCode() {
        return mEmvHelper.getEmvHashCode();
    }

    /**
     * get the terminal IC aid parameters
     *
     * @return values terminal ic aid parameters
     */
    @Override
    public List<byte[]> getIcAID() {
        return mEmvHelper.getICAIDParam();
    }

    /**
     * get the terminal RF aid parameters
     *
     * @return values terminal rf aid parameters
     */
    @Override
    public List<byte[]> getRfAID() {
        return mEmvHelper.getRFAIDParam();
    }

    /**
     * get emv terminal config
     *
     * @return values emv terminal config
     */
    @Override
    public EMVTermConfig getTermConfig() {
        // This returns null when no helper was created, not an empty config.
        if (mEmvHelper != null)
            return mEmvHelper.getTermConfig();
        else
            return null;
    }

    /**
     * get tlv value
     *
     * @return value is tlv value
     */
    @Override
    public byte[] getTlv(int iTag) {
        return mEmvHelper.getTLV(iTag);
    }

    /**
     * get encrypted tlv value
     *
     * @return values encrypted tlv value (hex string)
     */
    @Override
    public String getTlvEncrypted(int tlv, int indexKey, int loadkeyMode, byte[]... DUKPTData) {
        // This returns null when the tag has no value or is empty, or when encryption fails or
        // reports a non-zero status. DUKPTData is forwarded unchanged.
        String strEncryptedTlv = null;
        byte[] nTlvVal = getTlv(tlv);
        if (nTlvVal != null && nTlvVal.length > 0) {
            OperationResult encryptedRes = getPinPadDevice().encryptData(indexKey, nTlvVal, loadkeyMode, DUKPTData);
            if (encryptedRes != null && encryptedRes.getStatusCode() == 0) {
                strEncryptedTlv = encryptedRes.getData();
            }
        }
        return strEncryptedTlv;
    }

    /**
     * get tlv list
     *
     * @return values tlv list
     */
    @Override
    public byte[] getTlvList(int[] iTagList) {
        return mEmvHelper.getTLVList(iTagList);
    }

    /**
     * get encrypted tlv list, encrypted in blocks of 240 bytes
     *
     * @return values encrypted tlv list (hex string)
     */
    @Override
    public String getTlvListEncrypted(int[] tLVList, int indexKey, int loadkeyMode, byte[]... DUKPTData) {
        String encryptedData = null;
        byte[] nTlvVal = getTlvList(tLVList);
        if (nTlvVal != null && nTlvVal.length > 0) {
            StringBuilder encryptedDataBuilder = new StringBuilder();
            int nTotalLen = nTlvVal.length;
            // This is the number of 240-byte blocks, rounded up. For example, 500 bytes gives 500
            // / 240 + 1 = 3 blocks, and 480 bytes gives exactly 2.
            int _16n = (nTlvVal.length % 240 == 0) ? (nTlvVal.length / 240) : (nTlvVal.length / 240 + 1);
                // Only DUKPTData[0] is used as the first IV. Any further elements are ignored.
                byte[] iv = null;
                if (DUKPTData!=null && DUKPTData.length>0 )
                    iv = DUKPTData[0];
                for (int i = 0; i < _16n; i++) {

                    // The slice end is (i + 1) * 240 for full blocks. For the last partial block
                    // it is i * 240 + total % 240. With 500 bytes, the blocks are 0–240, 240–480
                    // and 480–500, so the final block holds 20 bytes.
                    byte[] arrayInStart = Arrays.copyOfRange(nTlvVal, i * 240, (nTotalLen >= (i + 1) * 240 ? 240 : nTotalLen % 240) + i * 240);
                    OperationResult encryptedRes;
                    // With a null IV the overload without IV data is used. This also happens for
                    // the first block when DUKPTData[0] is null.
                    if(iv != null)
                        encryptedRes = getPinPadDevice().encryptData(indexKey, arrayInStart, loadkeyMode , new byte[][]{iv});
                    else
                        encryptedRes = getPinPadDevice().encryptData(indexKey, arrayInStart, loadkeyMode);
                    if (encryptedRes != null && encryptedRes.getStatusCode() == 0) {
                        // The result is expected to be a hex string of at least 16 characters. A
                        // shorter string makes the substring below throw.
                        String encryptedBlock = encryptedRes.getData();
                        // chain the last 8 bytes of the block as the next iv
                        if(DUKPTData!=null && DUKPTData.length>0 )
                            iv = GPMethods.str2bytes(encryptedBlock.substring(encryptedBlock.length()-16));
                        encryptedDataBuilder.append(encryptedBlock);
                } else {
                    // A single failed block discards all blocks already encrypted, so the caller
                    // never sees partial output.
                    return null;
                }
            }

            TYLog.i(TAG, "encryptedData:" + encryptedDataBuilder.toString());
            // The output is the concatenation of each block's hex, in block order.
            encryptedData = encryptedDataBuilder.toString();
        }

        return encryptedData;
    }

    /**
     * get tlv content
     *
     * @param Tag emv tag
     * @return values tlv content
     */
    @Override
    public byte[] getTlvValue(int Tag) {
        return mEmvHelper.getTlvValue(Tag);
    }

    /**
     * get encrypted tlv content
     *
     * @return values encrypted tlv content (hex string)
     */
    @Override
    public String getTlvValueEncrypted(int iTag, int indexKey, int loadkeyMode, byte[]... ktsn) {
        // This has the same null rules as getTlvEncrypted, but it works on the bare value of the
        // tag rather than the full TLV.
        String strEncryptedTlvValue = null;
        byte[] nTlvVal = getTlvValue(iTag);
        if (nTlvVal != null && nTlvVal.length > 0) {
            OperationResult encryptedRes = getPinPadDevice().encryptData(indexKey, nTlvVal, loadkeyMode, ktsn);
            if (encryptedRes != null && encryptedRes.getStatusCode() == 0)
                strEncryptedTlvValue = encryptedRes.getData();
        }
        return strEncryptedTlvValue;
    }

    /**
     * query ec balance
     */
    @Override
    public Balance queryECBalance(int icType) {
        return mEmvHelper.queryECBalance(icType);
    }

    /**
     * set terminal config emv
     *
     * @param termConfig emv
     * @return values true:set emv terminal config success false: set emv terminal config failed
     */
    @Override
    public boolean setTermConfig(EMVTermConfig termConfig) {
        boolean res = false;
        // A null config returns false and leaves the current terminal config untouched.
        if (termConfig != null && mEmvHelper != null) {
            mEmvHelper.setTermConfig(termConfig);
            res = true;
        }
        return res;
    }

    /**
     * set tlv
     *
     * @return values 0: success 1: failed 2: invalid parameter
     */
    @Override
    public int setTlv(int tag, byte[] value) {
        // The result is 2 for a null value, 1 when there is no helper, and 0 otherwise. An empty
        // array is accepted and passed on.
        int res = 1;
        if (value == null) {
            res = 2;
            TYLog.e(TAG, "value is null !");
        }else
            if (mEmvHelper != null) {
                mEmvHelper.setTLV(tag, value);
                res = 0;
            }
        return res;
    }

    /**
     * when completed emv event pass host trade result to pos
     *
     * @param field39 host tag 39
     * @param field55 host tag 55
     * @return values 0: success !0: failed
     */
    @Override
    public int tradeResponse(String field39, String field55) {
        // The result is 2 when field39 is null or empty, and 1 when there is no helper. field55
        // may be null or empty and is passed through as is.
        int res = 1;
        if (TextUtils.isEmpty(field39)) {
            res = 2;
        } else
            if (mEmvHelper != null) {
                res = mEmvHelper.tradeResponse(field39, field55);
            }
        return res;
    }

    /**
     * update aid
     *
     * @return values true:update aid success false: update aid failed
     */
    @Override
    public boolean updateAID(byte[] AID) {
        boolean res = false;
        // A null or empty AID is rejected with false. true means only that the bytes were handed
        // to the helper.
        if (AID != null && AID.length > 0 && mEmvHelper != null) {
            mEmvHelper.setAIDParam(AID);
            res = true;
        }
        return res;
    }

    /**
     * update capk
     *
     * @return values true:update capk success false: update capk failed
     */
    @Override
    public boolean updateCAPK(byte[] CAPK) {
        boolean res = false;

        // A null or empty CAPK is rejected with false before the helper is reached.
        if (CAPK != null && CAPK.length > 0 && mEmvHelper != null) {
            mEmvHelper.setCAPKParam(CAPK);
            res = true;
        }
        return res;
    }

    /**
     * update ic aid
     *
     * @return values true:update ic aid success false: update ic aid failed
     */
    @Override
    public boolean updateIcAID(byte[] AID) {
        boolean res = false;

        if (AID != null && AID.length > 0 && mEmvHelper != null) {
            mEmvHelper.setICAIDParam(AID);
            res = true;
        }
        return res;
    }

    /**
     * update rf aid
     *
     * @return values true:update rf aid success false: update rf aid failed
     */
    @Override
    public boolean updateRfAID(byte[] AID) {
        boolean res = false;

        if (AID != null && AID.length > 0 && mEmvHelper != null) {
            mEmvHelper.setRFAIDParam(AID);
            res = true;
        }
        return res;
    }
}
