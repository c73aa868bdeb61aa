package com.tormerix.services;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.emv.ByteUtils;
import com.renletro.emv.ConfigManager;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyCipher;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;
import java.util.List;

public class CryptoService extends BaseService {
    private static final int[] allowedKeyTypes;
    private PedKeyManager cipher = new PedKeyManager();
    private PosSecurityManager securityManager = PosSecurityManager.getDefault();
    private String clickAction = "android.intent.action.CLICK";

    @JavascriptInterface
    private boolean judgePhysicalKeyBoard() {
        Logger2.logInfo(getClass(), "judgePhysicalKeyBoard1");
        PackageManager packageManager = this.androidContext.getPackageManager();
        Logger2.logInfo(getClass(), "judgePhysicalKeyBoard2");
        boolean state = false;
        if (packageManager.hasSystemFeature("com.pos.service.keypad")) {
            state = true;
            Logger2.logInfo(getClass(), "judgePhysicalKeyBoard--physical");
        } else {
            Logger2.logInfo(getClass(), "judgePhysicalKeyBoard--virtual");
        }
        return state;
    }

    @JavascriptInterface
    public boolean UpdateMainKeyByArea(int area, int index, String key) throws Exception {
        Logger2.logInfo(getClass(), "UpdateMainKeyByArea");
        validateNull(key, "key");
        int keyid = resolveKeyId(area, 2, index);
        boolean state = false;
        String oldTmk = KeyManager.getPlainKey(keyid, 2);
        if (oldTmk != null) {
            Logger2.logInfo(getClass(), "原tmk明文为 ******");
            Logger2.logInfo(getClass(), "待更新key为  " + key);
            if (oldTmk.startsWith("havetlk")) {
                throw new Exception(LanguageUtils.getInstance().localize("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
            }
            String newKey = KeyCipher.decrypt(key, oldTmk, 1);
            Logger2.logInfo(getClass(), "解密完密钥为  ******");
            state = loadMainKeyByArea(area, index, newKey);
        } else {
            throw new Exception(LanguageUtils.getInstance().localize("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        }
        return state;
    }

    @JavascriptInterface
    private boolean loadKey(String strFeild) throws Exception {
        boolean iRet = false;
        validateW9110();
        if (strFeild.length() >= 55) {
            Logger2.logInfo(getClass(), "需要载入的密钥数据为 :" + strFeild);
            int ret = 0;
            int i = 0;
            String strTempStream = strFeild;
            // each record spans 54 characters: 4 prefix, 32 data, 2 separator, 16 check
            while (i < strFeild.length()) {
                String strData = strFeild.substring(4 + i, 4 + i + 32);
                String strChk = strFeild.substring(4 + i + 32 + 2, 4 + i + 32 + 2 + 16);
                byte[] strDataBuffer = HexUtil2.hexToBytes(strData, strData.length());
                byte[] strChkBuffer = HexUtil2.hexToBytes(strChk, strChk.length());
                Logger2.logInfo(getClass(), "strData :" + strData);
                Logger2.logInfo(getClass(), "strChk :" + strChk);
                if (strTempStream.startsWith("97")) {
                    Logger2.logInfo(getClass(), " 准备载入97密钥");
                    ret = cipher.loadKey97(1, strDataBuffer, 16, strChkBuffer);
                    Logger2.logInfo(getClass(), " iRet97>>>>>>>>>" + ret);
                }
                if (strTempStream.startsWith("98")) {
                    Logger2.logInfo(getClass(), " 准备载入98密钥");
                    ret = cipher.loadKey98(1, strDataBuffer, 16, strChkBuffer);
                    Logger2.logInfo(getClass(), "iRet98>>>>>>>>>" + ret);
                }
                if (strTempStream.startsWith("99")) {
                    Logger2.logInfo(getClass(), " 准备载入99密钥");
                    ret = cipher.loadKey99(1, strDataBuffer, 16, strChkBuffer);
                    Logger2.logInfo(getClass(), "iRet99>>>>>>>>>" + ret);
                }
                if (ret != 0) return iRet;
                i += 54;
                strTempStream = strFeild.substring(i, strFeild.length());
            }
            return true;
        }
        return iRet;
    }

    @JavascriptInterface
    private boolean loadProtectKeyNew2(String strTMK) throws Exception {
        Logger2.logInfo(getClass(), "loadProtectKeyNew");
        boolean iRet = false;
        if (strTMK != null) {
            int keylen = strTMK.length();
            byte[] strTMKByte = HexUtil2.hexToBytes(strTMK, keylen);
            int ret = LoadKeyI(0, 0, 2, 64, strTMKByte.length, strTMKByte, 0, null);
            Logger2.logError(getClass(), "loadProtectKeyNewTMK [ret] = " + ret);
            if (ret != 0) {
                return iRet;
            } else {
                iRet = true;
            }
        }
        return iRet;
    }

    @JavascriptInterface
    private boolean loadWorkKeyBytes(int tmkid, int keytype, int keyid, byte[] keyValue, byte[] kcv) throws Exception {
        Logger2.logInfo(getClass(), "loadWorkKeyBytes tmkid = " + tmkid + " keytype = " + keytype + " keyid = " + keyid);
        validateW9110();
        if (keyValue == null)
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
        byte[] bytes = new byte[5];
        int state;
        if (kcv != null) {
            bytes[0] = 0x04;
            System.arraycopy(kcv, 0, bytes, 1, 4);
            Logger2.logInfo(getClass(), "loadWorkKeyBytes" + "[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            Logger2.logInfo(getClass(), "loadWorkKeyBytes" + "[bufchk]:" + HexUtil2.bytesToHex(bytes, bytes.length));
            state = cipher.loadWorkKey(keytype, keyid, tmkid, keyValue, 1, bytes);
        } else {
            Logger2.logInfo(getClass(), "loadWorkKeyBytes" + "[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
            state = cipher.loadWorkKey(keytype, keyid, tmkid, keyValue, 0, kcv);
        }
        Logger2.logInfo(getClass(), "loadWorkKeyBytes" + "[iRet]:" + state);
        return state == 0 ? true : false;
    }

    @JavascriptInterface
    public void ClosePinpad() {
        securityManager.PedCancelPinBlock();
    }

    @JavascriptInterface
    public PosByteArray GM_RAW(byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmTransmitData(inData, outData);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Decrypt(byte[] cipherKey, byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Decrypt(cipherKey, inData, outData);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Digest(byte[] cipherKey, byte[] z, byte[] inHash) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Digest(cipherKey, z, inHash, outData);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Encrypt(byte[] cipherKey, byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Encrypt(cipherKey, inData, outData);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Sign(byte[] cipherKey, byte[] inHash) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Sign(cipherKey, inHash, outData);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    @JavascriptInterface
    public boolean GM_SM2_Verify(byte[] cipherKey, byte[] inHash, byte[] signature) {
        int ret = -1;
        try {
            ret = securityManager.GmSM2Verify(cipherKey, inHash, signature);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
        }
        return ret == 0;
    }

    @JavascriptInterface
    public PosByteArray GM_SM3_Digest(byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM3Digest(inData, outData);
        } catch (Exception e) {
            Logger2.logError(getClass(), "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    @JavascriptInterface
    public boolean LoadKey(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstKeyLen, byte[] bufIn,
            int mode, byte[] aucCheckBufIn) throws Exception {
        byte[] checkBuf = new byte[5];
        Logger2.logInfo(getClass(), "LoadKey:");
        Logger2.logInfo(getClass(),
                "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:"
                + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn:" + HexUtil2.bytesToHex(bufIn, bufIn.length));
        Logger2.logInfo(getClass(), "mode:" + mode);
        validateInclude(srcKeyType, "srcKeyType", allowedKeyTypes);
        validateInclude(dstKeyType, "dstKeyType", allowedKeyTypes);
        if (aucCheckBufIn != null) {
            Logger2.logInfo(getClass(), "aucCheckBufIn:" + HexUtil2.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
            checkBuf[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        int ret = cipher.loadKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen, bufIn, mode, checkBuf);
        boolean state;
        if (ret == 0) {
            Logger2.logInfo(getClass(), "LoadKey:true");
            state = true;
        } else {
            Logger2.logInfo(getClass(), "LoadKey:false " + ret);
            state = false;
        }
        return state;
    }

    @JavascriptInterface
    public int LoadKeyI(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstKeyLen, byte[] bufIn,
            int mode, byte[] aucCheckBufIn) throws Exception {
        byte[] checkBuf = new byte[5];
        Logger2.logInfo(getClass(), "LoadKey:");
        Logger2.logInfo(getClass(),
                "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:"
                + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn:" + HexUtil2.bytesToHex(bufIn, bufIn.length));
        Logger2.logInfo(getClass(), "mode:" + mode);
        validateInclude(srcKeyType, "srcKeyType", allowedKeyTypes);
        validateInclude(dstKeyType, "dstKeyType", allowedKeyTypes);
        if (aucCheckBufIn != null) {
            Logger2.logInfo(getClass(), "aucCheckBufIn:" + HexUtil2.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
            checkBuf[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        return cipher.loadKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen, bufIn, mode, checkBuf);
    }

    @JavascriptInterface
    public boolean LoadKeySM4(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstKeyLen, byte[] bufIn,
            int mode, byte[] aucCheckBufIn) throws Exception {
        byte[] checkBuf = new byte[5];
        Logger2.logInfo(getClass(), "LoadKey:");
        Logger2.logInfo(getClass(),
                "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:"
                + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn:" + HexUtil2.bytesToHex(bufIn, bufIn.length));
        Logger2.logInfo(getClass(), "mode:" + mode);
        validateInclude(srcKeyType, "srcKeyType", allowedKeyTypes);
        validateInclude(dstKeyType, "dstKeyType", allowedKeyTypes);
        if (aucCheckBufIn != null) {
            Logger2.logInfo(getClass(), "aucCheckBufIn:" + HexUtil2.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
            checkBuf[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        int ret = cipher.loadKey(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 32, dstKeyLen, bufIn, mode, checkBuf);
        boolean state;
        if (ret == 0) {
            Logger2.logInfo(getClass(), "LoadKey:true");
            state = true;
        } else {
            Logger2.logInfo(getClass(), "LoadKey:false " + ret);
            state = false;
        }
        return state;
    }

    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int keyType) throws Exception {
        boolean state = true;
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", allowedKeyTypes);
        List<Object> owners = KeyManager.getKeyOwners(resolveKeyId(area, keyType, mkid), keyType);
        if (owners != null && owners.size() > 0 && !owners.contains(ConfigManager.getInstance().config.owner)) {
            Logger2.logError(getClass(),
                    "[area] " + area + " [mkid] " + mkid + " [keyType] " + keyType
                    + "密钥owner设置，不包含" + ConfigManager.getInstance().config.owner);
            state = false;
        }
        return state;
    }

    @JavascriptInterface
    public void PinBeepStart() {
        androidContext.sendBroadcast(new Intent(clickAction));
    }

    @JavascriptInterface
    private byte[] mac(String macdate) throws Exception {
        if (macdate.length() % 2 != 0) {
            Logger2.logInfo(getClass(), "传入计算mac的数据长度为 " + macdate.length() + "非整数，需要补齐");
            macdate += "0";
        }
        Logger2.logInfo(getClass(), "传入计算mac的数据为 " + macdate);
        return mac(HexUtil2.hexToBytes(macdate, macdate.length()));
    }

    @JavascriptInterface
    private byte[] mac(String macdate, int index) throws Exception {
        if (macdate.length() % 2 != 0) {
            Logger2.logInfo(getClass(), "传入计算mac的数据长度为 " + macdate.length() + "非整数，需要补齐");
            macdate += "0";
        }
        return mac(HexUtil2.hexToBytes(macdate, macdate.length()), index);
    }

    @JavascriptInterface
    private byte[] mac(byte[] macdate) throws Exception {
        byte[] lastEncryptData = null;
        byte[] m4;
        byte[] nmacdate;
        int len = (macdate.length + 7) / 8;
        int srcPos = 0;
        for (int i = 0; i < len; i++) {
            nmacdate = new byte[8];
            if (i != len - 1) {
                System.arraycopy(macdate, srcPos, nmacdate, 0, 8);
                srcPos += 8;
            } else {
                System.arraycopy(macdate, srcPos, nmacdate, 0, macdate.length - srcPos);
            }
            if (i == 0) {
                lastEncryptData = nmacdate;
                continue;
            }
            lastEncryptData = ByteUtils.xor(lastEncryptData, nmacdate);
        }
        //TM2
        System.out.println("TM2--edate:" + ByteUtils.toHex(lastEncryptData));
        lastEncryptData = ByteUtils.toHex(ByteUtils.subBytes(lastEncryptData, lastEncryptData.length - 8, lastEncryptData.length)).getBytes();
        System.out.println("TM2:" + ByteUtils.toHex(lastEncryptData));
        //TM3
        String tm3 = ByteUtils.toHex(ByteUtils.subBytes(lastEncryptData, 0, 8));
        System.out.println("TM3:" + tm3);
        //TM4
        String das = encryptData(3, tm3);
        System.out.println("TM4--das:" + das);
        m4 = ByteUtils.fromHex(das);
        System.out.println("TM4:" + ByteUtils.toHex(m4));
        //TM5
        byte[] t3 = ByteUtils.subBytes(lastEncryptData, 8, 16);
        byte[] xor = ByteUtils.xor(m4, t3);
        tm3 = ByteUtils.toHex(xor);

        das = encryptData(3, tm3);
        System.out.println("TM5:" + das);
        return ByteUtils.subBytes(das.getBytes(), 0, 8);
    }

    @JavascriptInterface
    private byte[] mac(byte[] macdate, int index) throws Exception {
        byte[] lastEncryptData = null;
        byte[] m4;
        byte[] nmacdate;
        int len = (macdate.length + 7) / 8;
        int srcPos = 0;
        for (int i = 0; i < len; i++) {
            nmacdate = new byte[8];
            if (i != len - 1) {
                System.arraycopy(macdate, srcPos, nmacdate, 0, 8);
                srcPos += 8;
            } else {
                System.arraycopy(macdate, srcPos, nmacdate, 0, macdate.length - srcPos);
            }
            if (i == 0) {
                lastEncryptData = nmacdate;
                continue;
            }
            lastEncryptData = ByteUtils.xor(lastEncryptData, nmacdate);
        }
        //TM2
        System.out.println("TM2--edate:" + ByteUtils.toHex(lastEncryptData));
        lastEncryptData = ByteUtils.toHex(ByteUtils.subBytes(lastEncryptData, lastEncryptData.length - 8, lastEncryptData.length)).getBytes();
        System.out.println("TM2:" + ByteUtils.toHex(lastEncryptData));
        //TM3
        String tm3 = ByteUtils.toHex(ByteUtils.subBytes(lastEncryptData, 0, 8));
        System.out.println("TM3:" + tm3);
        //TM4
        System.out.println("encryptDataByindex:[index] = " + index + " [data] = " + tm3);
        String das = encryptDataByindex(index, tm3);
        System.out.println("TM4--das:" + das);
        m4 = ByteUtils.fromHex(das);
        System.out.println("TM4:" + ByteUtils.toHex(m4));
        //TM5
        byte[] t3 = ByteUtils.subBytes(lastEncryptData, 8, 16);
        byte[] xor = ByteUtils.xor(m4, t3);
        tm3 = ByteUtils.toHex(xor);

        das = encryptDataByindex(index, tm3);
        System.out.println("TM5:" + das);
        return ByteUtils.subBytes(das.getBytes(), 0, 8);
    }

    @JavascriptInterface
    private void switchFixToRandomBytes(byte[] newRandom, byte[] fixSource, byte[] random) {
        Logger2.logInfo(getClass(), "switchFixToRandomBytes");
        Logger2.logInfo(getClass(), "random>>>" + HexUtil2.bytesToHex(random, random.length));
        //填充固定值
        System.arraycopy(fixSource, 0, newRandom, 0, fixSource.length);
        Logger2.logInfo(getClass(), "step1>>>" + HexUtil2.bytesToHex(newRandom, newRandom.length));
        //交换数值
        int i = 0;
        int pos;
        while (i < random.length) {
            if (i == 9 || i > 10) {
                i++;
                continue;
            }

            Logger2.logInfo(getClass(), "i = " + i + " random[i] = " + random[i]);
            // the digit '0' selects the tenth block
            pos = random[i] - 48 != 0 ? 8 * ((random[i] - 48) - 1) : 8 * 9;
            Logger2.logInfo(getClass(), "pos = " + 8 * ((random[i] - 48) - 1));

            System.arraycopy(fixSource, pos, newRandom, i * 8, 8);
            i++;
        }
    }

}
