package com.cylalix.smartpos.tysmartposapi.modules.pinpad;

import android.os.Bundle;
import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.inner.model.GetSignResponseEntity;
import com.cylalix.smartpos.tysmartposapi.inner.model.X500Principal;
import java.util.ArrayList;

/** PIN pad, keys and crypto, as PinPadDeviceImpl implements it. */
public interface PinPadDevice {
    OperationResult calculateMac(byte[] messagData, int algorithm, Object... desData);
    void cancelPinPad();
    byte[] decrypt(int algorithm, String aliasPrivateKey, byte[] input);
    boolean deleteCertificate(int certificateType, String certificateID);
    boolean deleteKeyPair(String aliasPrivateKey);
    int dukptUpdateBDK(int index, String enBDK);
    int dukptUpdateIPEK(int index, String enIPEK);
    OperationResult dukptUpdateKSN(int index, String... ksn);
    byte[] encrypt(int algorithm, String aliasPrivateKey, byte[] input);
    OperationResult encryptData(int keyIndex, byte[] data, int encryptMode, byte[]... ivParameter);
    OperationResult encryptKSN(String ksn, String mainKey);
    byte[] generateCSR(String aliasPrivateKey, X500Principal principal);
    void generateKeyPair(String aliasPrivateKey, int algorithm, int keysize);
    byte[] getCertificate(int certificateType, String certificateID, int encFormat);
    OperationResult getEncPinblock(String cardNo, int keymode, byte keyIndex, String tips, String externalPan);
    OperationResult getRandom();
    GetSignResponseEntity getSignNum();
    boolean injectPrivateKey(byte[] privateKey, int encFormat);
    boolean injectPublicKeyCertificate(String signedBy, String certificateId, byte[] bufCert, int encFormat);
    boolean injectRootCertificate(int certificateType, String certificateId, byte[] bufCert, int encFormat);
    String[] queryCertificates(int certificateType);
    boolean releaseK21ScreenControl();
    int selectKeyGroup(int keySubIndex);
    int setEnAlgorithm(int algorithm);
    int setPinBlockFormat(int format);
    void startPinPad(Bundle input, PinPadResultListener listener);
    void startPinPad(Bundle input, ArrayList<Object> keyPosArr, PinPadResultListener listener);
    boolean switchScreenControlToK21(String[] disOrder, int disMode, int minLen, int maxLen);
    int updateMainKey(String mainkey, String checkData);
    int updatePlainMainKey(String mainkey);
    int updateTransKey(String transKey);
    int updateWorkKey(int workType, String workKey, String checkValue);
}
