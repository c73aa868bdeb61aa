package com.tormerix.services;

import android.os.RemoteException;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.security.PosSecurityManager;
import com.renletro.card.PbocController;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;
import com.renletro.pinpad.PinInputListener;

public class CryptoService extends BaseService {
    private PinInputListener pinInputListener;
    private EmvManager deviceState;
    private PedKeyManager cipher;
    private PosSecurityManager securityManager;
    private PinEventListener eventListener;
    private boolean keyboardShown;
    private int pinpadMode;
    private byte[] cachedBuffer;
    private int pinAttempts;
    private boolean keyLoading;

    public CryptoService() {
        this.pinInputListener = null;
        this.cipher = new PedKeyManager();
        this.securityManager = PosSecurityManager.getDefault();
        this.deviceState = EmvManager.getInstance();
        this.eventListener = new PinEventListener();
        this.pinpadMode = 1;
        this.cachedBuffer = null;
        this.pinAttempts = 0;
        this.keyboardShown = false;
        this.keyLoading = false;
    }

/**
 * 下载TDK。
 *
 * @param keyValue   TDK密钥值（HEX字符串）
 * @param checkValue 校验值（HEX字符串），可为空
 * @return true - 下载成功 false - 下载失败
 * @throws Exception
 */
@JavascriptInterface
public boolean loadTDKey(String keyValue, String checkValue) throws Exception {
    boolean result = false;
    Logger2.logInfo(this.getClass(), "loadEncKey");
    validateW9110();
    if(keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
    }
    else if(keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
    }
    else {
        if(checkValue != null) {
            result = this.loadTDKeyBytes(HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(checkValue, checkValue.length()));
        }
        else {
            result = this.loadTDKeyBytes(HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
        }
    }
    return result;
}

/**
 * 加载TDK到TMK密钥区索引的TDK密钥区间，TDK索引为"TMK密钥区索引（area）+TDK密钥区间（mkid）"。
 * area 为 0 时按 mkid 直接下载TDK。
 *
 * @param area     入参 1-60   TMK密钥区索引
 * @param mkid     入参  1-1000  TDK密钥区间
 * @param keyValue 入参 TDK密钥value值（string型）
 * @param kcv      入参 校验值（string型），可为空
 * @return true - 下载成功 false - 下载失败
 * @throws Exception
 */
@JavascriptInterface
public boolean loadTDKeyByArea(final int area, final int mkid, final String keyValue, final String kcv) throws Exception {
    boolean result = false;
    Logger2.logInfo(this.getClass(), "loadTDKeyByArea");
    if (area == 0) {
        result = this.loadTDKeyNew(mkid, keyValue, kcv);
    }
    else {
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        else {
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (this.loadTmkOfArea(area, mkid)) {
                if (kcv != null) {
                    final byte[] keydata = HexUtil2.hexToBytes(keyValue, keyValue.length());
                    final byte[] checkData = HexUtil2.hexToBytes(kcv, kcv.length());
                    result = this.LoadKey(2, 62, 6, 62, keydata.length, keydata, 1, checkData);
                    if (result) {
                        this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.packageName);
                        result = KeyManager.saveKeyString(this.computeAreaKeyIndex(area, 6, mkid), 6, keyValue);
                    }
                }
                else {
                    final byte[] keydata = HexUtil2.hexToBytes(keyValue, keyValue.length());
                    final byte[] checkData = new byte[5];
                    result = this.LoadKey(2, 62, 6, 62, keydata.length, keydata, 0, checkData);
                    if (result) {
                        this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.packageName);
                        result = KeyManager.saveKeyString(this.computeAreaKeyIndex(area, 6, mkid), 6, keyValue);
                    }
                }
            }
        }
    }
    return result;
}

/**
 * 下载TDK数据
 *
 * @param keyValue    密钥字节数组
 * @param checkValue  入参 可为空，否则取前4个字节作为校验数据
 * @return 是否下发成功
 * @throws Exception
 */
@JavascriptInterface
public boolean loadTDKeyBytes(final byte[] keyValue, final byte[] checkValue) throws Exception {
    Logger2.logInfo(this.getClass(), "loadTDKeyBytes");
    boolean ret = true;
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
    }
    int iRet = -1;
    final byte[] bufchk = new byte[5];
    if (checkValue != null) {
        bufchk[0] = 4;
        System.arraycopy(checkValue, 0, bufchk, 1, 4);
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufchk]:" + HexUtil2.bytesToHex(bufchk, bufchk.length));
        iRet = this.cipher.writeKeyType6WithKcv(1, keyValue, keyValue.length, bufchk);
    }
    else {
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
        iRet = this.cipher.writeKeyType6WithKcv(1, keyValue, keyValue.length, null);
    }
    Logger2.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

@JavascriptInterface
public boolean loadTDKeyBytesNew(final int mkid, final byte[] keyValue, final byte[] checkValue) throws Exception {
    Logger2.logInfo(this.getClass(), "loadTDKeyBytes");
    boolean ret = true;
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
    }
    int iRet = -1;
    final byte[] bufchk = new byte[5];
    if (checkValue != null) {
        bufchk[0] = 4;
        System.arraycopy(checkValue, 0, bufchk, 1, 4);
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufchk]:" + HexUtil2.bytesToHex(bufchk, bufchk.length));
        iRet = this.cipher.writeKeyType6WithKcv2(mkid, this.computeKeyIndex(6, mkid), keyValue, keyValue.length, bufchk);
    }
    else {
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
        iRet = this.cipher.writeKeyType6WithKcv2(mkid, this.computeKeyIndex(6, mkid), keyValue, keyValue.length, null);
    }
    Logger2.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

@JavascriptInterface
public boolean loadTDKeyBytesSM4New(final int mkid, final byte[] keyValue, final byte[] checkValue) throws Exception {
    Logger2.logInfo(this.getClass(), "loadTDKeyBytes");
    boolean ret = true;
    validateW9110();
    validateNull(keyValue, "keyValue");
    int iRet = -1;
    final byte[] bufchk = new byte[5];
    if (checkValue != null) {
        bufchk[0] = 4;
        System.arraycopy(checkValue, 0, bufchk, 1, 4);
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufchk]:" + HexUtil2.bytesToHex(bufchk, bufchk.length));
        iRet = this.cipher.writeKeyType6Mode32WithKcv(mkid, this.computeKeyIndex(6, mkid), keyValue, keyValue.length, bufchk);
    }
    else {
        Logger2.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil2.bytesToHex(keyValue, keyValue.length));
        iRet = this.cipher.writeKeyType6Mode32WithKcv(mkid, this.computeKeyIndex(6, mkid), keyValue, keyValue.length, null);
    }
    Logger2.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

@JavascriptInterface
public boolean loadTDKeyNew(final int mkid, final String keyValue, final String kcv) throws Exception {
    boolean result = false;
    Logger2.logInfo(this.getClass(), "loadEncKey");
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
    }
    if (keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
    }
    if (kcv != null) {
        result = this.loadTDKeyBytesNew(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(kcv, kcv.length()));
    }
    else {
        result = this.loadTDKeyBytesNew(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
    }
    return result;
}

@JavascriptInterface
public boolean loadTDKeySM4ByArea(final int area, final int mkid, final String keyValue, final String kcv) throws Exception {
    boolean result = false;
    Logger2.logInfo(this.getClass(), "loadTDKeyByArea");
    this.validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
    }
    this.validateMinNumber(area, "area", 1);
    this.validateMaxNumber(area, "area", 60);
    this.validateMinNumber(mkid, "mkid", 1);
    this.validateMaxNumber(mkid, "mkid", 1000);
    if (this.loadTmkSm4OfArea(area, mkid)) {
        if (kcv != null) {
            final byte[] keydata = HexUtil2.hexToBytes(keyValue, keyValue.length());
            final byte[] checkData = HexUtil2.hexToBytes(kcv, kcv.length());
            result = this.LoadKeySM4(2, 62, 6, 62, keydata.length, keydata, 1, checkData);
            if (result) {
                this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.packageName);
                result = KeyManager.saveKeyString(this.computeAreaKeyIndex(area, 6, mkid), 6, keyValue);
            }
        }
        else {
            final byte[] keydata = HexUtil2.hexToBytes(keyValue, keyValue.length());
            final byte[] checkData = new byte[5];
            result = this.LoadKeySM4(2, 62, 6, 62, keydata.length, keydata, 0, checkData);
            if (result) {
                this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.packageName);
                result = KeyManager.saveKeyString(this.computeAreaKeyIndex(area, 6, mkid), 6, keyValue);
            }
        }
    }
    return result;
}

@JavascriptInterface
public boolean loadTDKeySM4New(final int mkid, final String keyValue, final String kcv) throws Exception {
    boolean result = false;
    Logger2.logInfo(this.getClass(), "loadEncKey");
    validateW9110();
    validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能被2整除", "KeyValue cannot be divisible by 2"));
    }
    if (kcv != null) {
        result = this.loadTDKeyBytesSM4New(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(kcv, kcv.length()));
    }
    else {
        result = this.loadTDKeyBytesSM4New(mkid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
    }
    return result;
}

/**
 * 下载明文TDK
 *
 * @param keyValue 密钥数据
 * @return 是否下发成功
 * @throws Exception
 */
@JavascriptInterface
public boolean loadTDKeyWithoutEncrypt(final byte[] keyValue) throws Exception {
    boolean ret = true;
    Logger2.logInfo(this.getClass(), "loadTDKeyWithoutEncrypt");
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
    }
    int iRet = -1;
    // 明文密钥不写入日志，只记录长度
    Logger2.logInfo(this.getClass(), "loadTDKeyWithoutEncrypt[bufIn] length:" + keyValue.length);
    iRet = this.cipher.writeTdesKey(6, keyValue, keyValue.length);
    Logger2.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

/**
 * 下载工作密钥
 *
 * @param tmkid    传入TMK的索引
 * @param keyType  工作密钥类型
 * @param keyid    密钥对应的索引号
 * @param keyValue 密钥值 HEX字符串，长度为奇数时返回 false
 * @param kcv      密钥的校验值 可为空
 * @return true - 下载成功 false - 下载失败
 * @throws Exception
 */
@JavascriptInterface
public boolean loadWorkKey(final int tmkid, final int keyType, final int keyid, final String keyValue, final String kcv) throws Exception {
    Logger2.logInfo(this.getClass(), "loadWorkKey tmkid = " + tmkid + " keytype = " + keyType + " keyid = " + keyid + " keyValue = " + keyValue + " kcv = " + kcv);
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
    }
    if (keyValue.length() % 2 > 0) {
        return false;
    }
    if (kcv != null) {
        return loadWorkKeyBytes(tmkid, keyType, keyid, HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(kcv, kcv.length()));
    }
    return loadWorkKeyBytes(tmkid, keyType, keyid, HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
}

/**
 * 下载工作密钥
 *
 * @param keyValue   密钥内容
 * @throws Exception
 */
@JavascriptInterface
public boolean loadWorkKey(final String keyValue) throws Exception {
    Logger2.logInfo(this.getClass(), "loadWorkKey");
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
    }
    loadKey(keyValue);
    return true;
}

/**
 * 设置输入密码的回调
 *
 * @param listener 输入密码完成后，密码回调数据
 * @throws Exception
 */
@JavascriptInterface
public void setOnPinInputListener(final PinInputListener listener) throws Exception {
    Logger2.logInfo(this.getClass(), "setOnPinInputListener---0");
    if (listener == null) {
        throw new Exception(LanguageUtils.getInstance().localize("OnPinInputListener不能为null", "The OnPinInputListener cannot be null"));
    }
    if (this.pinInputListener == null) {
        Logger2.logInfo(this.getClass(), "pinpad_listener为空");
        this.pinInputListener = listener;
    }
    else {
        Logger2.logInfo(this.getClass(), "pinpad_listener不为空");
        this.pinInputListener = listener;
    }
}

/**
 * 下载按键布局，布局数组长度为96或104字节，具体允许的长度取决于机型和键盘数据长度。
 * 乱序模式下，布局会先按键盘返回的乱序按键转换后再下发。
 *
 * @throws Exception
 */
@JavascriptInterface
public void setPinpadLayout(final byte[] keyValue) throws Exception {
    int iret12 = 0;
    byte[] keybuffer = null;
    if (this.pinAttempts == 0) {
        if (TerminalControl.isSmallKeypadModel(this.deviceState.statusText)) {
            keybuffer = new byte[96];
            if (keyValue.length != 96) {
                throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
            }
        }
        else {
            keybuffer = new byte[104];
            if (keyValue.length != 96 && keyValue.length != 104) {
                throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
            }
        }
    }
    else if (this.pinAttempts == 12) {
        keybuffer = new byte[96];
        if (keyValue.length != 96) {
            throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
        }
    }
    else if (this.pinAttempts == 13) {
        keybuffer = new byte[104];
        if (keyValue.length != 96 && keyValue.length != 104) {
            throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
        }
    }
    else if (TerminalControl.isSmallKeypadModel(this.deviceState.statusText)) {
        keybuffer = new byte[96];
        if (keyValue.length != 96) {
            throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
        }
    }
    else {
        keybuffer = new byte[104];
        if (keyValue.length != 96 && keyValue.length != 104) {
            throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
        }
    }
    System.arraycopy(keyValue, 0, keybuffer, 0, keyValue.length);
    if (this.pinpadMode == 0) {
        final byte[] keybufferRandom = new byte[keybuffer.length];
        switchFixToRandomBytes(keybufferRandom, keybuffer, this.cachedBuffer);
        Logger2.logInfo(this.getClass(), "inputOnlinePin:转换完成的乱序按键位置为 = " + HexUtil2.bytesToHex(keybufferRandom, keybufferRandom.length));
        iret12 = this.securityManager.PedSetKeyLayout(keybufferRandom, 0);
    }
    else {
        iret12 = this.securityManager.PedSetKeyLayout(keybuffer, 0);
    }
    Logger2.logInfo(this.getClass(), "inputOnlinePin:PedSetKeyLayout iret = " + iret12);
}

/**
 * 设置Pinpad输入模式
 *
 * @param mode pinpad模式 0：乱序模式 1：顺序模式
 * @throws Exception
 */
@JavascriptInterface
public void setPinpadMode(final int mode) throws Exception {
    if(mode == 0 || mode == 1) {
        EmvManager.getInstance().savePinpadMode(mode);
        this.pinpadMode = mode;
        return;
    }
    throw new Exception(LanguageUtils.getInstance().localize("pinpad模式出错", "The pinpad mode went wrong"));
}

private class PinEventListener implements PosSecurityManager.EventListener {
    @Override
    public void onHwSensorTriggered(final PosSecurityManager arg0, final int arg1, final byte[] arg2, final byte[] arg3) {
        Logger2.logInfo(this.getClass(), "onHwSensorTriggered:" + arg1);
    }

    @Override
    public void onPedPinBlockRet(final PosSecurityManager arg0, final int arg1, final byte[] bufOut) {
        Logger2.logInfo(this.getClass(), "onPedPinBlockRet:" + HexUtil2.bytesToHex(bufOut, bufOut.length));
        if (!CryptoService.this.keyLoading) {
            // 首字节为PIN数据长度，其后为PIN数据
            final byte pinLen = bufOut[0];
            final byte[] pin = new byte[pinLen];
            System.arraycopy(bufOut, 1, pin, 0, pinLen);
            PbocController.emvManager.EmvSetOnlinePinResult(0);
            CryptoService.this.deviceState.aidEntries[52].present = true;
            CryptoService.this.deviceState.aidEntries[52].value = new byte[pinLen];
            System.arraycopy(pin, 0, CryptoService.this.deviceState.aidEntries[52].value, 0, pinLen);
            CryptoService.this.deviceState.aidEntries[52].length = pinLen;
            final String pinStr = HexUtil2.bytesToHex(CryptoService.this.deviceState.aidEntries[52].value, 0, pinLen);
            try {
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
                CryptoService.this.PinBeepStart();
                CryptoService.this.pinInputListener.onInputResult(pinStr.getBytes(), false);
            } catch (RemoteException e) {
                e.printStackTrace();
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
            }
        }
        else {
            try {
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
                CryptoService.this.PinBeepStart();
                CryptoService.this.pinInputListener.onInputResult(bufOut, false);
            }
            catch (RemoteException e2) {
                e2.printStackTrace();
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
            }
        }
    }

    @Override
    public void onError(final PosSecurityManager arg0, final int eventCode, final int result) {
        Logger2.logInfo(this.getClass(), "onError:" + eventCode + " " + result);
        if (eventCode == 131) {
            try {
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
                if(result == 65231) {
                    CryptoService.this.PinBeepStart();
                    CryptoService.this.pinInputListener.onInputResult(null, true);
                }
                else if(result == 64524) {
                    CryptoService.this.PinBeepStart();
                    CryptoService.this.pinInputListener.onInputAborted();
                }
                else {
                    CryptoService.this.pinInputListener.onError(result);
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
            }
        }
    }

    @Override
    public void onInfo(final PosSecurityManager arg0, final int eventCode, final int arg2) {
        Logger2.logInfo(this.getClass(), "onKeyboardonInfo:" + eventCode + " " + arg2);
    }

    @Override
    public void onPedVerifyPin(final PosSecurityManager arg0, final int arg1, final byte[] arg2) {
    }

    @Override
    public void onHwSelfCheckRet(final PosSecurityManager arg0, final int arg1, final int arg2) {
        Logger2.logInfo(this.getClass(), "onHwSelfCheckRet:" + arg1);
    }

    @Override
    public void onKeyboardShow(final PosSecurityManager posSecurityManager, final byte[] keydata, final int keynum) {
        Logger2.logInfo(this.getClass(), "onKeyboardShow: length = " + keydata.length + " data = " + HexUtil2.bytesToHex(keydata, keydata.length));
        Logger2.logInfo(this.getClass(), "onKeyboardShow: timeout = " + keynum);
        if (!CryptoService.this.keyboardShown) {
            CryptoService.this.keyboardShown = true;
            try {
                CryptoService.this.pinAttempts = keydata.length;
                if (CryptoService.this.pinpadMode == 0) {
                    // 保存乱序按键，并向上层返回顺序按键布局（'1'-'9' 和 '0'）
                    CryptoService.this.cachedBuffer = new byte[keydata.length];
                    final byte[] fixLayout = new byte[keydata.length];
                    System.arraycopy(keydata, 0, CryptoService.this.cachedBuffer, 0, keydata.length);
                    System.arraycopy(keydata, 0, fixLayout, 0, keydata.length);
                    fixLayout[0] = 49;
                    fixLayout[1] = 50;
                    fixLayout[2] = 51;
                    fixLayout[3] = 52;
                    fixLayout[4] = 53;
                    fixLayout[5] = 54;
                    fixLayout[6] = 55;
                    fixLayout[7] = 56;
                    fixLayout[8] = 57;
                    fixLayout[10] = 48;
                    Logger2.logInfo(this.getClass(), "onKeyboardShow: 乱序按键 " + HexUtil2.bytesToHex(CryptoService.this.cachedBuffer, CryptoService.this.cachedBuffer.length));
                    Logger2.logInfo(this.getClass(), "onKeyboardShow: 顺序按键" + HexUtil2.bytesToHex(fixLayout, fixLayout.length));
                    CryptoService.this.pinInputListener.onKeyboardShow(fixLayout);
                }
                else {
                    CryptoService.this.pinInputListener.onKeyboardShow(keydata);
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onKeyboardInput(final PosSecurityManager posSecurityManager, final int ret) {
        Logger2.logInfo(this.getClass(), "onKeyboardInput:" + ret);
        if(ret >= 0 && ret <= 36) {
            try {
                CryptoService.this.PinBeepStart();
                CryptoService.this.pinInputListener.onKeyInput(ret, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPedKeyManageRet(final PosSecurityManager arg0, final int arg1) {
        Logger2.logInfo(this.getClass(), "onPedKeyManageRet:" + arg1);
    }
}
}
