package com.tormerix.services;

import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.renletro.emv.BytesUtil2;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyCryptoUtil;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CryptoService extends BaseService {
    private static final int[] allowedKeyTypes;
    private PedKeyManager cipher = new PedKeyManager();
    private PinEventListener eventListener = new PinEventListener();

    @JavascriptInterface
    public boolean UpdateMainKeySM4ByArea(int area, int index, String key) throws Exception {
        Logger2.logInfo(this.getClass(), "UpdateMainKeySM4ByArea");
        validateNull(key, "key");
        validateEqual(key.length(), "key.length()", 32);
        int keyId = resolveKeyId(area, 2, index);
        String originalKey = KeyManager.loadKeyString(keyId, 2);
        if (originalKey == null)
            throw new Exception(LanguageUtils.getInstance().localize("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        Logger2.logInfo(this.getClass(), "待更新key为  " + key);
        if (originalKey.startsWith("havetlk")) {
            throw new Exception(
                    LanguageUtils.getInstance().localize("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
        }
        // decrypt the new key with the current main key
        byte[] desKey = KeyCryptoUtil.decrypt(HexUtil2.hexToBytes(key, key.length()),
                HexUtil2.hexToBytes(originalKey, originalKey.length()));
        return this.loadMainKeySM4ByArea(area, index, HexUtil2.bytesToHex(desKey, 0, desKey.length));
    }

    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, String ownerPackName) throws Exception {

        validateNull(ownerPackName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", allowedKeyTypes);
        List<Object> list = KeyManager.loadOwnerList(resolveKeyId(area, keyType, mkid), keyType);
        if (list != null) {
            if (!list.contains(ownerPackName))
                list.add(ownerPackName);
        } else {
            list = new ArrayList<Object>();
            list.add(ownerPackName);
        }
        return KeyManager.saveOwnerList(resolveKeyId(area, keyType, mkid), keyType, list);
    }

    @JavascriptInterface
    public String calcMAC(String data, int mode) throws Exception {
        String retval = null;
        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));

        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        throw new Exception(LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                    }
                }
            }
        }

        if (3 == mode) {
            byte[] mac = mac(data);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(mac, mac.length));
            retval = HexUtil2.bytesToHex(mac, 0, mac.length);
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil2.encodeBytes(dataArray, 0, dataArray.length, false);

            cipher.calculateMac(2, bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil2.bytesToHex(data3Des, 0, data3Des.length);
        }
        return retval;
    }

    @JavascriptInterface
    public String calcMAC(String data, int mode, int index) throws Exception {
        String retval = null;

        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));

        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        throw new Exception(LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                    }
                }
            }
        }

        if (3 == mode) {
            try {
                byte[] mac = mac(data, index);
                retval = HexUtil2.bytesToHex(mac, 0, mac.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil2.encodeBytes(dataArray, 0, dataArray.length, false);

            cipher.calculateMac(index, bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil2.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    @JavascriptInterface
    public String calcMAC(byte[] data, int mode) throws Exception {
        String retval = null;
        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        throw new Exception(LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                    }
                }
            }
        }


        if (3 == mode) {
            byte[] mac = mac(data);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(mac, mac.length));
            retval = HexUtil2.bytesToHex(mac, 0, mac.length);
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];


            cipher.calculateMac(2, data.length, data, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil2.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    @JavascriptInterface
    public String calcMACByArea(int area, int mkid, String data, int mode) throws Exception {
        String retval = null;
        if (area == 0) {
                retval = calcMACNew(mkid, data, mode);
        } else {
            validateNull(data, "data");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);

            if (mode != 0) {
                if (mode != 1) {
                    if (mode != 2) {
                        if (mode != 3) {
                            Logger2.logException(this.getClass(), new Exception("MAC加密模式错误"));
                            throw new Exception(
                                    LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                        }
                    }
                }
            }

            if (!OwnerPermission(area, mkid, 4)) {
                Logger2.logError(this.getClass(), "用户非法，请添加owner列表");
                throw new Exception(
                        LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            if (!loadTakOfArea(area, mkid)) {
                throw new Exception(LanguageUtils.getInstance().localize("载入TAK失败", "Failed to load TAK"));
            }

            int necessaryMacKeySlotIndex = 63;

            if (3 == mode) {
                try {
                    byte[] mac = mac(data, necessaryMacKeySlotIndex);
                    retval = HexUtil2.bytesToHex(mac, 0, mac.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                byte[] desBuf = new byte[16];
                byte[] data3Des = new byte[8];
                byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                byte[] dataArray = data.toString().getBytes();

                bcdData = BytesUtil2.encodeBytes(dataArray, 0, dataArray.length, false);

                cipher.calculateMac(necessaryMacKeySlotIndex - 1, bcdData.length, bcdData, desBuf, mode);
                System.arraycopy(desBuf, 0, data3Des, 0, 8);
                Logger2.logInfo(this.getClass(),
                        "计算MAC后的数据：" + HexUtil2.bytesToHex(data3Des, data3Des.length));
                retval = HexUtil2.bytesToHex(data3Des, 0, data3Des.length);
            }
        }
        return retval;
    }


    @JavascriptInterface
    public String calcMACNew(int mkid, String data, int mode) throws Exception {
        String retval = null;
        validateW9110();
        validateNull(data, "data");

        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        throw new Exception(LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                    }
                }
            }
        }

        if (3 == mode) {
            try {
                byte[] mac = mac(data, computeKeyIndex(4, mkid) + 1);
                retval = HexUtil2.bytesToHex(mac, 0, mac.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil2.encodeBytes(dataArray, 0, dataArray.length, false);
            cipher.calculateMac(computeKeyIndex(4, mkid), bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil2.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    @JavascriptInterface
    public String calcMACSM4ByArea(int area, int mkid, String data, int mode) throws Exception {
        String retval = null;
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);

        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        Logger2.logException(this.getClass(), new Exception("MAC加密模式错误"));
                        throw new Exception(
                                LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                    }
                }
            }
        }

        if (!OwnerPermission(area, mkid, 4)) {
            Logger2.logError(this.getClass(), "用户非法，请添加owner列表");
            throw new Exception(
                    LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
        }
        if (!loadTakSm4OfArea(area, mkid)) {
            throw new Exception(LanguageUtils.getInstance().localize("载入TAK失败", "Failed to load TAK"));
        }

        int necessaryMacKeySlotIndex = 63;

        if (3 == mode) {
            try {

                byte[] mac = computeMacSm4(data, necessaryMacKeySlotIndex);
                retval = HexUtil2.bytesToHex(mac, 0, mac.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil2.encodeBytes(dataArray, 0, dataArray.length, false);

            cipher.calculateMac(necessaryMacKeySlotIndex - 1, bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger2.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil2.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil2.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    @JavascriptInterface
    public String decryptData(int keyType, String data) throws Exception {
        String retval = null;
        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil2.hexToBytes(data, data.length());

        Logger2.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil2.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        switch (keyType) {
            case 1:
                throw new Exception(LanguageUtils.getInstance().localize("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used to decrypt"));
            case 2:
                cipher.calculateDes(6, bcdData.length, bcdData, result, 0);
                break;
            case 3:
                cipher.calculateDes(11, bcdData.length, bcdData, result, 0);
                break;
            case 4:
                cipher.calculateDes(9, bcdData.length, bcdData, result, 0);
                break;
            case 5:
                cipher.calculateDes(12, bcdData.length, bcdData, result, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
        }

        Logger2.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger2.logInfo(this.getClass(), HexUtil2.bytesToHex(result, result.length));

        retval = HexUtil2.bytesToHex(result, 0, result.length);

        return retval;
    }

    @JavascriptInterface
    public String decryptDataByArea(int area, int mkid, int keyType, String data) throws Exception {
        String retval = null;
        if (area == 0) {
                retval = decryptDataNew(mkid, keyType, data);
        } else {
            validateNull(data, "data");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);

            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (!OwnerPermission(area, mkid, keyType)) {
                Logger2.logError(this.getClass(), "用户非法，请添加owner列表");
                throw new Exception(
                        LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }

            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = HexUtil2.hexToBytes(data, data.length());

            Logger2.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                    + HexUtil2.bytesToHex(bcdData, bcdData.length));
            byte[] result = new byte[bcdData.length];
            switch (keyType) {
                case 1:
                    throw new Exception(
                            LanguageUtils.getInstance().localize("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
                case 2:
                    if (loadTekOfArea(area, mkid)) {
                        cipher.calculateDes(61 + 2, bcdData.length, bcdData, result, 0);
                    } else {
                        return retval;
                    }
                    break;
                case 3:
                    if (loadTakOfArea(area, mkid)) {
                        cipher.calculateDes(61 + 2, bcdData.length, bcdData, result, 0);
                    } else {
                        return retval;
                    }
                    break;
                default:
                    throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
            }

            Logger2.logInfo(this.getClass(), "解密后的数据:" + new String(result));

            Logger2.logInfo(this.getClass(), HexUtil2.bytesToHex(result, result.length));

            retval = HexUtil2.bytesToHex(result, 0, result.length);
        }
        return retval;

    }

    @JavascriptInterface
    public String decryptDataByindex(int index, String data) throws Exception {
        String retval = null;
        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil2.hexToBytes(data, data.length());

        Logger2.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil2.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        cipher.calculateDes(index, bcdData.length, bcdData, result, 0);
        Logger2.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger2.logInfo(this.getClass(), HexUtil2.bytesToHex(result, result.length));

        retval = HexUtil2.bytesToHex(result, 0, result.length);

        return retval;
    }


    @JavascriptInterface
    public String decryptDataNew(int mkid, int keyType, String data) throws Exception {
        String retval = null;
        validateW9110();
        validateNull(data, "data");

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil2.hexToBytes(data, data.length());

        Logger2.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil2.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        switch (keyType) {
            case 1:
                throw new Exception(LanguageUtils.getInstance().localize("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
            case 2:
                cipher.calculateDes(computeKeyIndex(6, mkid) + 1, bcdData.length, bcdData, result, 0);
                break;
            case 3:
                cipher.calculateDes(computeKeyIndex(4, mkid) + 1, bcdData.length, bcdData, result, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
        }

        Logger2.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger2.logInfo(this.getClass(), HexUtil2.bytesToHex(result, result.length));

        retval = HexUtil2.bytesToHex(result, 0, result.length);

        return retval;
    }

    @JavascriptInterface
    public String decryptDataSM4(int index, String data) throws Exception {
        String retval = null;
        validateW9110();
        validateNull(data, "data");

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil2.hexToBytes(data, data.length());

        Logger2.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil2.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        cipher.calculateDes(index, bcdData.length, bcdData, result, 0);
        Logger2.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger2.logInfo(this.getClass(), HexUtil2.bytesToHex(result, result.length));

        retval = HexUtil2.bytesToHex(result, 0, result.length);

        return retval;
    }
}
