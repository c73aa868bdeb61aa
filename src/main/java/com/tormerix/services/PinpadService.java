package com.tormerix.services;

import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.security.PosSecurityManager;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.EmvManager;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;

public class PinpadService extends BaseService {
    @JavascriptInterface
    public boolean loadMacKeyBytes(byte[] keyValue, byte[] check) throws Exception {
        Logger2.logInfo(getClass(), "loadMacKeyBytes");
        int iRet;
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be nul"));
        }
        byte[] bufchk = new byte[5];
        if (check != null) {
            bufchk[0] = 0x04;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil2.bytesToHex(bufchk, bufchk.length));
            iRet = this.cipher.writeTdesKeyMode32WithKcv(1, keyValue, keyValue.length, bufchk);
        } else {

            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            iRet = this.cipher.writeTdesKeyMode32WithKcv(1, keyValue, keyValue.length, null);
        }
        Logger2.logInfo(getClass(), "loadWorkKey[iRet]:" + iRet);
        boolean result = iRet == 0 ? true : false;
        return result;
    }
    @JavascriptInterface
    public boolean loadMacKeyBytesNew(int mkid, byte[] keyValue, byte[] check) throws Exception {
        Logger2.logInfo(getClass(), "loadMacKeyBytes");
        int iRet;
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufchk = new byte[5];
        if (check != null) {
            bufchk[0] = 0x04;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil2.bytesToHex(bufchk, bufchk.length));
            iRet = this.cipher.writeKeyType4(mkid, computeKeyIndex(4, mkid), keyValue, keyValue.length, bufchk);

        } else {

            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            iRet = this.cipher.writeKeyType4(mkid, computeKeyIndex(4, mkid), keyValue, keyValue.length, null);

        }
        Logger2.logInfo(getClass(), "loadWorkKey[iRet]:" + iRet);
        boolean result = iRet == 0 ? true : false;
        return result;
    }

    @JavascriptInterface
    public boolean loadMacKeyBytesSM4New(int mkid, byte[] keyValue, byte[] check) throws Exception {
        Logger2.logInfo(getClass(), "loadMacKeyBytes");
        int iRet;
        validateW9110();
        validateNull(keyValue,"keyValue");
        byte[] bufchk = new byte[5];
        if (check != null) {
            bufchk[0] = 0x04;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil2.bytesToHex(bufchk, bufchk.length));
            iRet = this.cipher.writeKeyType4Mode32WithKcv(mkid, computeKeyIndex(4, mkid), keyValue, keyValue.length, bufchk);

        } else {

            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            iRet = this.cipher.writeKeyType4Mode32WithKcv(mkid, computeKeyIndex(4, mkid), keyValue, keyValue.length, null);

        }
        Logger2.logInfo(getClass(), "loadWorkKey[iRet]:" + iRet);
        boolean result = iRet == 0 ? true : false;
        return result;
    }

    @JavascriptInterface
    public boolean loadMacKeyNew(int mkid, String keyValue, String check) throws Exception {
        Logger2.logInfo(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadMacKeyBytesNew(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(check, check.length()));
        } else {
            return loadMacKeyBytesNew(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
        }
    }


    @JavascriptInterface
    public boolean loadMacKeyNotDecrpt(String keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
        int result = this.cipher.writeMasterKey(bufIn, bufIn.length);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }
    @JavascriptInterface
    public boolean loadMacKeySM4ByArea(int area, int mkid, String keyValue, String check) throws Exception {
        Logger2.logInfo(getClass(), "loadWorkKey");
        boolean result;
        validateNull(keyValue,"keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        if (!loadTmkSm4OfArea(area, mkid)) {
            return false;
        }
        if (check != null) {
            byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
            byte[] kcv = HexUtil2.hexToBytes(check, check.length());
            if (!LoadKeySM4(2, 62, 4, 62, bufIn.length, bufIn, 1, kcv))
                return false;
            addKeyOwner(area, mkid, 4, EmvManager.getInstance().verifier.packageName);
            result = KeyManager.saveKeyString(resolveKeyId(area, 4, mkid), 4, keyValue);
        } else {
            byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
            if (!LoadKeySM4(2, 62, 4, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
            addKeyOwner(area, mkid, 4, EmvManager.getInstance().verifier.packageName);
            result = KeyManager.saveKeyString(resolveKeyId(area, 4, mkid), 4, keyValue);
        }

        return result;
    }

    @JavascriptInterface
    public boolean loadMacKeySM4New(int mkid, String keyValue, String check) throws Exception {
        Logger2.logInfo(getClass(), "loadWorkKey");
        validateW9110();
        validateNull(keyValue,"keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能被2整除", "KeyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadMacKeyBytesSM4New(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(check, check.length()));
        } else {
            return loadMacKeyBytesSM4New(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    private PedKeyManager cipher = new PedKeyManager();
    private PosSecurityManager securityManager = PosSecurityManager.getDefault();
    @JavascriptInterface
    public boolean loadMainKey(int index, String key) throws Exception {
        Logger2.logInfo(getClass(), "loadMainKey");
        boolean result = false;
        int iRet = 1;
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不能为null", "The key cannot be null"));
        }
        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];
        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());
        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);
        iRet = cipher.writeKeyDebug(bufIn, index, bufIn.length);
        if (iRet != 0) {
            Logger2.logInfo(getClass(), "载入主密钥失败");
            try {
                securityManager.SysSetWriteKeyResult(0x02);
            } catch (Exception e) {
            }
        } else {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = true;
        }
        return result;

    }

    @JavascriptInterface
    public boolean loadMainKey(String key) throws Exception {
        Logger2.logInfo(getClass(), "loadMainKey");
        boolean result = false;
        int iRet = 1;
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不能为null", "The key cannot be null"));
        }
        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];
        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());
        iRet = cipher.writeKeyDebug(bufIn, 1, bufIn.length);
        if (iRet != 0) {
            Logger2.logInfo(getClass(), "载入主密钥失败");
            try {
                securityManager.SysSetWriteKeyResult(0x02);
            } catch (Exception e) {
            }
        } else {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = true;
        }
        return result;

    }

    /**
     * W9110区域参数传0
     * @param area 区域 0-60
     * @param index 对应区域区分下的主密钥索引
     * @param key  密钥
     * @throws Exception
     */
    @JavascriptInterface
    public boolean loadMainKeyByArea(int area, int index, String key) throws Exception {
        boolean result = false;
        Logger2.logInfo(getClass(), "loadMainKeyByArea");
        if (area == 0) {
            result = loadMainKeyNew(index, key);
        } else {

        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());
        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        if (LoadKey(0, 0, 2, 62, bufIn.length, bufIn, 0, new byte[5])) {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = KeyManager.saveKeyString(resolveKeyId(area, 2, index), 2, key);
        }
        }
        return result;
    }

    @JavascriptInterface
    public boolean loadMainKeyNew(int index, String key) throws Exception {
        Logger2.logInfo(getClass(), "loadMainKeyNew");
        boolean result = false;
        validateW9110();
        int iRet;
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }

        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());

        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        iRet = cipher.writeKeyDebug(bufIn, index, bufIn.length);

        if (iRet != 0) {
            Logger2.logInfo(getClass(), "载入主密钥失败 " + iRet);
            try {
                securityManager.SysSetWriteKeyResult(0x02);
            } catch (Exception e) {
            }
        } else {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = true;
        }
        return result;

    }
    @JavascriptInterface
    public boolean loadMainKeySM4ByArea(int area, int index, String key) throws Exception {
        boolean result = false;
        Logger2.logInfo(getClass(), "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);

        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);

        validateEqual(key.length(),"key.length()",32);
        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());
        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        if (LoadKeySM4(0, 0, 2, 62, bufIn.length, bufIn, 0, new byte[5])) {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = KeyManager.saveKeyString(resolveKeyId(area, 2, index), 2, key);
        }
        return result;
    }
    @JavascriptInterface
    public boolean loadMainKeySM4New(int index, String key) throws Exception {
        Logger2.logInfo(getClass(), "loadMainKeyNew");
        boolean result = false;
        int iRet = 1;
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }

        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];
        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());

        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        iRet = cipher.writeKeyMode32(bufIn, index, bufIn.length);

        if (iRet != 0) {
            Logger2.logInfo(getClass(), "载入主密钥失败");
            try {
                securityManager.SysSetWriteKeyResult(0x02);
            } catch (Exception e) {
            }
        } else {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = true;
        }
        return result;

    }

    @JavascriptInterface
    public boolean loadMainKeyWithKcv(String key, String kcv) throws Exception {
        Logger2.logInfo(getClass(), "loadMainKeyWithKcv: key = " + key + " kcv = " + kcv);
        validateW9110();
        boolean result = false;
        int iRet = 1;
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }
        String mainKeyEncByProtect = key;
        String mainKeyTmp = decryptData(4, mainKeyEncByProtect);
        if (kcv != null) {
            byte[] keyValue = new byte[mainKeyTmp.length() / 2 + mainKeyTmp.length() % 2];
            byte[] bufIn = HexUtil2.hexToBytes(mainKeyTmp, mainKeyTmp.length());

            cipher.writeCheckedKey(bufIn, bufIn.length);
            Logger2.logInfo(getClass(), "将主密钥明文写入tmp密钥");
            String mainKeyEncSM4 = "0000000000000000";
            String dataEnc = encryptData(5, mainKeyEncSM4);
            Logger2.logInfo(getClass(), "tmp密钥计算kcv为 = " + dataEnc);
            if (dataEnc.startsWith(kcv)) {
                Logger2.logInfo(getClass(), "kcv比对正确");
                result = loadMainKey(mainKeyTmp);
            } else {
                Logger2.logInfo(getClass(), "kcv比对错误");
            }

        } else {
            Logger2.logInfo(getClass(), "kcv 为null,直接写入主密钥");
            result = loadMainKey(mainKeyTmp);
        }
        return result;
    }

    @JavascriptInterface
    public boolean loadMainKeyWithKcvByArea(int area, int tmkid, String key, String kcv) throws Exception {
        boolean result=false;
        Logger2.logInfo(getClass(), "loadMainKeyWithKcvByArea");
        if (area==0){
            result = loadMasterKey(tmkid,key,kcv);
        }else{

        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);

        validateMinNumber(tmkid, "tmkid", 1);
        validateMaxNumber(tmkid, "tmkid", 1000);

        loadAreaTlk(area);
        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];

        byte[] bufchk = null;
        if (kcv != null) {
            bufchk = HexUtil2.hexToBytes(kcv, kcv.length());
            byte[] kcvBuf = new byte[5];
            kcvBuf[0] = 0x04;
            System.arraycopy(bufchk, 0, kcvBuf, 1, 4);
        }
        byte[] bufIn = HexUtil2.hexToBytes(key, key.length());

        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + tmkid);
        Logger2.logInfo(getClass(), "AIDL主密钥为:" + key);
        Logger2.logInfo(getClass(), "AIDL主密钥byte为:" + HexUtil2.rangeToHex(bufIn, 0, bufIn.length));
        Logger2.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (bufchk != null) {
            Logger2.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil2.rangeToHex(bufchk, 0, bufchk.length));
        }
        if (bufchk != null) {
            Logger2.logInfo(getClass(), "kcv不为null");
            if (LoadKey(2, 61, 2, 62, bufIn.length, bufIn, 1, bufchk)) {
                result = KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);


            }
        } else {
            Logger2.logInfo(getClass(), "kcv为null");
            if (LoadKey(2, 61, 2, 62, bufIn.length, bufIn, 0, new byte[5])) {
                result = KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key);
            }
        }
        }
        return result;
    }
	
	

}
