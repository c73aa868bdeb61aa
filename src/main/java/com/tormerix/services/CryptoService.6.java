package com.tormerix.services;

import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.security.PosSecurityManager;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;

public class CryptoService extends BaseService {

    private PedKeyManager cipher = new PedKeyManager();
    private PosSecurityManager securityManager=PosSecurityManager.getDefault();

    private int masterKeyCount = maxKeySlots / keysPerArea;

    // ======================== 主密钥 ========================

    @JavascriptInterface
    public boolean loadMainKeyWithKcvNew(final int index, final String key, final String kcv) throws Exception {
        byte[] byt_kcv = null;
        Logger2.logInfo(getClass(), "loadMainKeyNew");
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }
        if (index < 0 || index > masterKeyCount) {
            throw new Exception(LanguageUtils.getInstance().localize(
                    "主密钥索引超限[1-" + masterKeyCount + "]:" + index,
                    "Master key index overlimit [1-" + masterKeyCount + "]:" + index));
        }

        byte[] bufIn = new byte[key.length() / 2 + key.length() % 2];
        byte[] aucCheckBufIn = null;
        if (kcv != null) {
            byt_kcv = HexUtil2.hexToBytes(kcv, kcv.length());
            aucCheckBufIn = new byte[5];
            aucCheckBufIn[0] = 0x04;// 首字节为KCV长度
            System.arraycopy(byt_kcv, 0, aucCheckBufIn, 1, 4);
        }
        bufIn = HexUtil2.hexToBytes(key, key.length());
        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);
        Logger2.logInfo(getClass(), "AIDL主密钥为:" + key);
        Logger2.logInfo(getClass(), "AIDL主密钥byte为:" + HexUtil2.bytesToHex(bufIn, 0, bufIn.length));
        Logger2.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (null != byt_kcv) {
            Logger2.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil2.bytesToHex(byt_kcv, 0, byt_kcv.length));
        }
        int iRet = cipher.loadMainKey(bufIn, index, bufIn.length, aucCheckBufIn);
        if (0 != iRet) {
            Logger2.logInfo(getClass(), "载入主密钥失败");
            try {
                securityManager.SysSetWriteKeyResult(2);
            }
            catch(Exception e)
            {

            }
            return false;
        } else {
            try {
                securityManager.SysSetWriteKeyResult(0);
            }
            catch(Exception e)
            {

            }
            return true;
        }
    }

    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4ByArea(int area, int tmkid,String key, String kcv) throws Exception {
        Logger2.logInfo(getClass(), "loadMainKeyWithKcvByArea");
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(tmkid, "tmkid", 1);
        validateMaxNumber(tmkid, "tmkid", 1000);
        validateEqual(key.length(), "key.length()", 32);

        loadAreaTlkSm4(area);
        byte[] bufIn = new byte[key.length() / 2 + key.length() % 2];
        byte[] aucCheckBufIn = null;
        if (kcv != null) {
            aucCheckBufIn = HexUtil2.hexToBytes(kcv, kcv.length());
            byte[] checkBuf = new byte[5];
            checkBuf[0] = 0x04;// 首字节为KCV长度
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        bufIn = HexUtil2.hexToBytes(key, key.length());
        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + tmkid);
        Logger2.logInfo(getClass(), "AIDL主密钥为:" + key);
        Logger2.logInfo(getClass(), "AIDL主密钥byte为:" + HexUtil2.bytesToHex(bufIn, 0, bufIn.length));
        Logger2.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (null != aucCheckBufIn) {
            Logger2.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil2.bytesToHex(aucCheckBufIn, 0, aucCheckBufIn.length));
        }
        if (null != aucCheckBufIn) {
            Logger2.logInfo(getClass(), "kcv不为null");
            if (LoadKeySM4(2, 0x3D, 2, 0x3E, bufIn.length, bufIn, 1, aucCheckBufIn)) {
                return KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
            } else {
                return false;
            }
        } else {
            Logger2.logInfo(getClass(), "kcv为null");
            if (LoadKeySM4(2, 0x3D, 2, 0x3E, bufIn.length, bufIn, 0, new byte[5])) {
                return KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key);
            } else {
                return false;
            }
        }
    }
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4New(final int index, final String key, final String kcv) throws Exception {
        byte[] byt_kcv = null;
        Logger2.logInfo(getClass(), "loadMainKeyNew");
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }
        if (index < 0 || index > masterKeyCount) {
            throw new Exception(LanguageUtils.getInstance().localize(
                    "主密钥索引超限[1-" + masterKeyCount + "]:" + index,
                    "Master key index overlimit [1-" + masterKeyCount + "]:" + index));
        }

        byte[] bufIn = new byte[key.length() / 2 + key.length() % 2];
        byte[] aucCheckBufIn = null;
        if (kcv != null) {
            byt_kcv = HexUtil2.hexToBytes(kcv, kcv.length());
            aucCheckBufIn = new byte[5];
            aucCheckBufIn[0] = 0x04;// 首字节为KCV长度
            System.arraycopy(byt_kcv, 0, aucCheckBufIn, 1, 4);
        }
        bufIn = HexUtil2.hexToBytes(key, key.length());
        Logger2.logInfo(getClass(), "AIDL主密钥索引为:" + index);
        Logger2.logInfo(getClass(), "AIDL主密钥为:" + key);
        Logger2.logInfo(getClass(), "AIDL主密钥byte为:" + HexUtil2.bytesToHex(bufIn, 0, bufIn.length));
        Logger2.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (null != byt_kcv) {
            Logger2.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil2.bytesToHex(byt_kcv, 0, byt_kcv.length));
        }
        int iRet = cipher.loadMainKeySM4(bufIn, index, bufIn.length, aucCheckBufIn);
        if (0 != iRet) {
            Logger2.logInfo(getClass(), "载入主密钥失败");
            try {
                securityManager.SysSetWriteKeyResult(2);
            }
            catch(Exception e)
            {

            }
            return false;
        } else {
            try {
                securityManager.SysSetWriteKeyResult(0);
            }
            catch(Exception e)
            {

            }
            return true;
        }
    }


    // ======================== PIN密钥 ========================

    @JavascriptInterface
    public boolean loadPinKey(String keyValue, String check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除",
                    "The length of keyValue cannot be divisible by 2"));
        }

        if (check != null) {
            return loadPinKeyBytes(HexUtil2.hexToBytes(keyValue, keyValue.length()),
                    HexUtil2.hexToBytes(check, check.length()));
        } else {
            return loadPinKeyBytes(HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    @JavascriptInterface
    public boolean loadPinKeyByArea(int area, int mkid, String keyValue, String check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKeyByArea");
        if (area == 0) {
            return loadPinKeyNew(mkid, keyValue, check);
        } else {
            validateNull(keyValue, "keyValue");
            if (keyValue.length() % 2 > 0) {
                throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除",
                        "The length of keyValue cannot be divisible by 2"));
            }
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            boolean exsit = loadTmkOfArea(area, mkid);
            if (!exsit) {
                return false;
            }
            if (check != null) {
                byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
                byte[] aucCheckBufIn = HexUtil2.hexToBytes(check, check.length());
                if (LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 1, aucCheckBufIn)) {
                    addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.owner);
                    return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                            3, keyValue);
                } else {
                    return false;
                }
            } else {
                byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
                if (LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 0, new byte[5])) {
                    addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.owner);
                    return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                            3, keyValue);
                } else {
                    return false;
                }
            }
        }
    }

    @JavascriptInterface
    public boolean loadPinKeyBytes(final byte[] keyValue, final byte[] check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKeyBytes");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufchk = new byte[5];
        final int iRet;
        if (check != null) {
            bufchk[0] = 4;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.toHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil2.toHex(bufchk, bufchk.length));
            iRet = cipher.loadWorkKey(1, keyValue, keyValue.length, bufchk);
        } else {
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.toHex(keyValue, keyValue.length));
            iRet = cipher.loadWorkKey(1, keyValue, keyValue.length, null);
        }
        Logger2.logInfo(getClass(), "loadPinKey[iRet]:" + iRet);
        return iRet == 0;
    }

    @JavascriptInterface
    public boolean loadPinKeyBytesNew(final int mkid, final byte[] keyValue, final byte[] check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKeyBytes");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufchk = new byte[5];
        final int iRet;
        if (check != null) {
            bufchk[0] = 4;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.toHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil2.toHex(bufchk, bufchk.length));
            iRet = cipher.loadWorkKeyByMainKey(mkid, computeKeyIndex(3, mkid), keyValue, keyValue.length, bufchk);
        } else {
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.toHex(keyValue, keyValue.length));
            iRet = cipher.loadWorkKeyByMainKey(mkid, computeKeyIndex(3, mkid), keyValue, keyValue.length, null);
        }
        Logger2.logInfo(getClass(), "loadPinKey[iRet]:" + iRet);
        return iRet == 0;
    }

    @JavascriptInterface
    public boolean loadPinKeySM4ByArea(int area, int mkid,String keyValue, String check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKeyByArea");
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除",
                    "The length of keyValue cannot be divisible by 2"));
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        boolean exsit = loadTmkSm4OfArea(area, mkid);
        if (!exsit) {
            return false;
        }
        if (check != null) {
            byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
            byte[] aucCheckBufIn = HexUtil2.hexToBytes(check, check.length());
            if (LoadKeySM4(2, 0x3E, 3, 0x3E, bufIn.length, bufIn, 1, aucCheckBufIn)) {
                addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.owner);
                return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                        3, keyValue);
            } else {
                return false;
            }
        } else {
            byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
            if (LoadKeySM4(2, 0x3E, 3, 0x3E, bufIn.length, bufIn, 0, new byte[5])) {
                addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.owner);
                return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                        3, keyValue);
            } else {
                return false;
            }
        }
    }

    @JavascriptInterface
    public boolean loadPinKeyBytesSM4New(int mkid,final byte[] keyValue, final byte[] check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKeyBytes");
        validateW9110();
        validateNull(keyValue, "keyValue");
        byte[] bufchk = new byte[5];
        final int iRet;
        if (check != null) {
            bufchk[0] = 4;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.toHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil2.toHex(bufchk, bufchk.length));
            iRet = cipher.loadWorkKeySM4ByMainKey(mkid, computeKeyIndex(3, mkid), keyValue, keyValue.length, bufchk);
        } else {
            Logger2.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil2.toHex(keyValue, keyValue.length));
            iRet = cipher.loadWorkKeySM4ByMainKey(mkid, computeKeyIndex(3, mkid), keyValue, keyValue.length, null);
        }
        Logger2.logInfo(getClass(), "loadPinKey[iRet]:" + iRet);
        return iRet == 0;
    }

    @JavascriptInterface
    public boolean loadPinKeyNew(final int mkid, final String keyValue, final String check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除",
                    "The length of keyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadPinKeyBytesNew(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()),
                    HexUtil2.hexToBytes(check, check.length()));
        } else {
            return loadPinKeyBytesNew(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    @JavascriptInterface
    public boolean loadPinKeySM4New(int mkid,final String keyValue, final String check) throws Exception {
        Logger2.logInfo(getClass(), "loadPinKey");
        validateW9110();
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能被2整除",
                    "KeyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadPinKeyBytesSM4New(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()),
                    HexUtil2.hexToBytes(check, check.length()));
        } else {
            return loadPinKeyBytesSM4New(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    // ======================== 保护密钥 ========================

    @JavascriptInterface
    public boolean loadProtectKey(String keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadProtectKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }

        byte[] bufIn = new byte[keyValue.length() / 2 + keyValue.length() % 2];
        bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());

        int iRet = cipher.loadTransportKey(bufIn, bufIn.length);
        Logger2.logInfo(getClass(), "loadProtectKey " + iRet);
        return iRet == 0;
    }

    @JavascriptInterface
    public boolean loadProtectKeyByArea(int area, String keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadProtectKeyByArea");
        if (area == 0) {
            return loadProtectKeyNew2(keyValue);
        } else {
            validateNull(keyValue, "keyValue");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            return loadTlk(area, keyValue);
        }
    }

    @JavascriptInterface
    public boolean loadProtectKeyNew(String keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadProtectKeyNew");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }

        String sn = null;
        try {
            sn = KeyManager.loadKeyString(1, 0x10);
        } catch (Exception e) {
            // 未存储SN密钥
        }
        if (sn != null) {
            throw new Exception(LanguageUtils.getInstance().localize(
                    "存在SN序列号密钥，无法使用此接口，请使用第三套ByArea密钥接口替代!",
                    "With the SN serial number key, this interface cannot be used. Please use the third set of ByArea key interface instead!"
            ));
        }

        byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());

        int ret2= LoadKeyI(0, 0, 1, 1, bufIn.length, bufIn, 0, null);
        Logger2.logError(getClass(), "loadProtectKeyNew [ret] = " + ret2);
        if(0==ret2)
            return true;
        else
        {
            if(0xFEC7==ret2)
            {
                Logger2.logError(getClass(), "原来设备存在TLK，准备执行format操作");
                format();
                return loadProtectKeyNew(keyValue);
            }
            else
                return false;
        }
    }

    @JavascriptInterface
    public boolean loadProtectKeySM4ByArea(int area, String keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadProtectKeyByArea");
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateEqual(keyValue.length(), "keyValue长度", 32);
        return loadTlkSm4(area, keyValue);
    }

    @JavascriptInterface
    public boolean loadProtectKeySM4New(String keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadProtectKeyNew");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufIn = HexUtil2.hexToBytes(keyValue, keyValue.length());
        return LoadKeySM4(0, 0, 1, 1, bufIn.length, bufIn, 0, null);
    }

    // ======================== SM4 ========================

    @JavascriptInterface
    public boolean loadSM4KeyWithoutEncrypt(int index, byte[] keyValue) throws Exception {
        Logger2.logInfo(getClass(), "loadSM4KeyWithoutEncrypt");
        validateW9110();
        validateNull(keyValue, "keyValue");
        // 明文密钥，只记录长度
        Logger2.logInfo(getClass(), "loadSM4KeyWithoutEncrypt[bufIn] length:" + keyValue.length);
        final int iRet = cipher.loadPlainSM4Key(index, keyValue, keyValue.length);
        Logger2.logInfo(getClass(), "loadSM4KeyWithoutEncrypt[iRet]:" + iRet);
        return iRet == 0;
    }

}
