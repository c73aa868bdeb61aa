/*
 * Exposes PIN-pad key loading, DES/SM4 encryption, MAC calculation, SM2/SM3 calls and PIN entry to
 * a JavaScript bridge. The hardware work goes to the PedKeyManager in cipher and to
 * PosSecurityManager. A key is addressed by raw slot index, by master-key number through
 * getKeySlotIndex (the ...New methods), or by area and mkid (the ...ByArea methods). ByArea
 * methods keep key strings in KeyManager storage under resolveKeyId ids and replay them before
 * each use: the area TLK into slot 61, the TMK into 62, and the work key into 62 with a copy in
 * 63. PIN entry registers PinEventListener, which relays events to the listener set by
 * setOnPinInputListener, so that listener must be set first.
 */
package com.tormerix.services;

import android.content.Context;

import com.pos.sdk.security.PosSecurityManager;
import com.renletro.emv.CryptoUtil;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.log.Logger;
import com.renletro.pinpad.PinInputListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.emv.ByteUtils;
import com.renletro.emv.ConfigManager;
import com.renletro.emv.KeyCipher;
import com.renletro.language.LanguageUtils;
import java.util.List;
import com.renletro.emv.BytesUtil;
import com.renletro.emv.KeyCryptoUtil;
import java.util.ArrayList;
import com.renletro.emv.TerminalControl;
import android.util.Log;
import android.os.RemoteException;
import com.renletro.card.PbocController;

/**
 * Extends BaseService, which supplies the androidContext field assigned in the Context constructor
 * and the validate helpers used to check arguments before hardware calls.
 */
public class CryptoService extends com.tormerix.base.application.BaseService {

	/**
	 * Chooses the branch in PinEventListener.onPedPinBlockRet. While false, the returned block is
	 * parsed into EMV entry storage and reported as hex text; while true, the raw buffer is
	 * forwarded unchanged. Both constructors start it at false.
	 */
	private boolean keyLoading;         
	private PedKeyManager cipher;            // 密码键盘对象
	private PinInputListener pinInputListener;        // 密码键盘事件监听
	private PinEventListener eventListener; // 键盘事件
	private EmvManager deviceState;// 终端状态对象
	private PosSecurityManager securityManager;
	private int keysPerArea = 6;
	private int maxKeySlots = 64; // 总密钥槽位数量
	/**
	 * Number of master-key groups that fit the slot table: 64 / 6 truncates to 10. getKeySlotIndex
	 * and the master-key index checks therefore accept numbers up to 10, each owning six
	 * consecutive slots starting at 6 * (number - 1). The value is computed from the two
	 * initialisers above, so changing either changes the accepted range.
	 */
	private int masterKeyCount = maxKeySlots / keysPerArea;
	/**
	 * 0 selects shuffled keys and 1 sequential keys, the two values setPinpadMode accepts. The
	 * Context constructor replaces the default 1 with the mode EmvManager saved, while the no-arg
	 * constructor keeps 1.
	 */
	private int pinpadMode; // 键盘模式
	/**
	 * Shuffled digit order captured by onKeyboardShow in shuffled mode. setPinpadLayout passes it
	 * to switchFixToRandomBytes, so in that mode a layout can only be set after the keyboard has
	 * been shown.
	 */
	private byte[] randomKeyLayout = null;
	/**
	 * Whitelist checked by validateInclude in resolveKeyId, OwnerPermission, addKeyOwner and the
	 * three LoadKey variants; deleteKeyOwner uses the narrower ownerKeyTypes instead.
	 */
	private final static int allowedKeyTypes[] = {1, 4, 5, 6, 2, 3, 9, 0};
	/**
	 * Intent action broadcast by PinBeepStart after forwarded key presses and before PIN results
	 * are reported.
	 */
	private String clickAction = "android.intent.action.CLICK";
	/**
	 * Number of keys reported by the last onKeyboardShow (keydata.length); the two-argument
	 * inputOnlinePin resets it to 0. setPinpadLayout uses it to size the layout buffer at eight
	 * bytes per key: 12 keys need 96 bytes and 13 keys allow 104.
	 */
	private int keyboardKeyCount;
	/**
	 * Cleared before each PIN request so that onKeyboardShow acts only on the first keyboard event
	 * of that request and ignores repeats.
	 */
	private boolean keyboardShown;

	/**
	 * Main constructor. Besides setting default state, it stores the Android context that
	 * judgePhysicalKeyBoard and PinBeepStart need, sets the PedKeyManager interval, and reloads
	 * the saved pinpad mode. A failure to create the encryption key file is logged and swallowed,
	 * so construction still succeeds.
	 */
	public CryptoService(Context context) {
		// 初始化变量
		this.keyLoading = false;
		this.pinInputListener = null;
		this.cipher = new PedKeyManager();
		this.securityManager = PosSecurityManager.getDefault();
		this.deviceState = EmvManager.getInstance();
		this.eventListener = new PinEventListener();
		this.pinpadMode = 1;
		this.randomKeyLayout = null;
		this.clickAction = "android.intent.action.CLICK";
		this.keyboardKeyCount = 0;
		this.keyboardShown = false;
		this.keyLoading = false;

		this.androidContext = context;
		// 设置时间
		cipher.setIntervalTime(10);
		Logger.logError(getClass(), "获取PinpadBinder");
		// Overrides the default 1 set above, so the mode last saved through setPinpadMode into
		// EmvManager applies to a new instance.
		pinpadMode =  EmvManager.getInstance().getPinpadMode();
		try {
			KeyManager.createEncKeyIfAbsent();
		}catch (Exception e){
			e.printStackTrace();
			Logger.logError(getClass(), "创建Enc文件失败 "+e.getMessage());
		}
	}

	/**
	 * 方法说明：新版主密钥下载，校验值可为空
	 * @return 是否成功
	 * @throws Exception
	 */
	private boolean loadMasterKey(int keyIndex, String key, String kcv) throws Exception {
		// Writes a hex master key into hardware index keyIndex through writeKeyAndLogResult, with
		// an optional check value, and reports the outcome to PosSecurityManager. Reached from
		// loadMainKeyWithKcvByArea when area is 0. The index check accepts 0 through
		// masterKeyCount (10) inclusive. A null key throws before any write. Nothing is persisted
		// to KeyManager, unlike the ByArea loaders.
		byte[] tmpKcv = null;
		byte[] aucKcv = null;
		Logger.logInfo(getClass(), "loadMainKeyNew");
		if ( key == null ) {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
		}
		if ( keyIndex < 0 || keyIndex > masterKeyCount) {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("主密钥索引超限[1-" + masterKeyCount + "]:" + keyIndex, "Master key index overlimit [1-" + masterKeyCount + "]:" + keyIndex));
		}
		byte[] tmpKey = new byte[key.length() / 2 + key.length() % 2];
		// The hardware check buffer is five bytes: a length byte 0x04 followed by the first four
		// KCV bytes. A kcv of "A1B2C3D4E5" gives {04 A1 B2 C3 D4}. A kcv shorter than eight hex
		// digits makes arraycopy throw IndexOutOfBoundsException. Without a kcv, null is passed to
		// the write.
		if ( kcv != null ) {
			tmpKcv = HexUtil.hexToBytes(kcv, kcv.length());
			aucKcv = new byte[5];
			aucKcv[0] = 0x04;
			System.arraycopy(tmpKcv, 0, aucKcv, 1, 4);
		}
		byte[] aucMainKey = HexUtil.hexToBytes(key, key.length());
		Logger.logInfo(getClass(),"AIDL主密钥索引为:"+keyIndex);
		Logger.logInfo(getClass(),"AIDL主密钥为:****");
		Logger.logInfo(getClass(),"AIDL主密钥byte为:****");
		Logger.logInfo(getClass(),"AIDL主密钥kcv为:"+kcv);
		if(tmpKcv!=null){
			Logger.logInfo(getClass(),"AIDL主密钥kcv byte为:"+HexUtil.bytesToHex(tmpKcv, 0, tmpKcv.length));
		}
		int iMainResult;
		if( (iMainResult = cipher.writeKeyAndLogResult(aucMainKey, keyIndex, aucMainKey.length, aucKcv)) != 0) {
			Logger.logInfo(getClass(),"载入主密钥失败");
			// The write result is reported to PosSecurityManager as 2 on failure and 0 on success.
			// Exceptions from that report are swallowed so they cannot change the boolean
			// returned.
			try {
				securityManager.SysSetWriteKeyResult(2);
			}catch (Exception e){}
			return false;
		}
		try {
			securityManager.SysSetWriteKeyResult(0);
		}catch (Exception e){}
		return true;
	}

	/**
	 * 方法说明：sm4 Mac算法，奇数长度数据补'0'
	 * @return mac
	 * @throws Exception
	 */
	private byte[] computeMacSm4(String data, int Idx) throws Exception{
		// Odd-length hex is padded on the right with '0' so it decodes to whole bytes: "ABC"
		// becomes "ABC0", the two bytes AB C0. The bytes then go through computeUniqueIdMac with
		// key slot Idx.
		if(data.length()%2 != 0){
			Logger.logInfo(getClass(),"传入计算macSM4的数据长度为 "+data.length()+"非整数，需要补齐");
			data=data+'0';
		}

		byte[] aucData = HexUtil.hexToBytes(data, data.length());
		return computeUniqueIdMac(aucData, Idx);
	}

	/**
	 * 方法说明：唯一标识计算算法
	 * @return mac
	 * @throws Exception
	 */
	private byte[] computeUniqueIdMac(byte aucData[], int Idx) throws Exception{
		// Computes an eight-character MAC over 16-byte blocks. It XORs all blocks together,
		// expands the 16-byte result to 32 hex characters, and encrypts the ASCII codes of the
		// first 16 characters with slot Idx. It then XORs that ciphertext with the codes of the
		// last 16, encrypts again, and keeps the first eight hex characters of the final result as
		// ASCII bytes. Callers hex-encode those bytes again into 16 characters.
		byte aucTm2[] = null;
		Logger.logInfo(getClass(),"唯一标识计算数据bytes  "+ HexUtil.bytesToHex(aucData, 0, aucData.length));
		int iDatalLen = aucData.length;
		byte aucTmp[] = null;
		// Rounds up to whole 16-byte blocks. For example, 20 bytes give (20 + 15) / 16 = 2 blocks;
		// the second holds bytes 16-19 followed by twelve zero bytes from the fresh array.
		int iBlockLoop = (iDatalLen + 16 -1)/ 16;
		for(int i = 0, iUsedLen = 0; i < iBlockLoop; ++i){
			byte[] aucBlock = new byte[16];
			if(i != iBlockLoop - 1) {
				System.arraycopy(aucData, iUsedLen, aucBlock, 0, 16);
				iUsedLen += 16;
			}
			else {
				System.arraycopy(aucData, iUsedLen, aucBlock, 0, iDatalLen - iUsedLen);
			}
			// The first block is taken as is and each later block is XORed into the running value,
			// so the result is the XOR of all zero-padded blocks.
			if(i != 0) aucBlock = CryptoUtil.xor(aucTmp, aucBlock);
			aucTmp = aucBlock;
		}
		System.out.println("TM2--edate:"+ CryptoUtil.toHexString(aucTmp));
		// Hex-encodes the 16-byte XOR result into 32 characters and keeps their ASCII codes, so
		// aucTm2 is 32 bytes. Both later halves are slices of this text, not of the raw XOR.
		aucTmp = CryptoUtil.toHexString(CryptoUtil.subBytes(aucTmp, 0, 16)).getBytes();
		aucTm2=aucTmp;
		System.out.println("TM2:"+ CryptoUtil.toHexString(aucTm2));
		String Tm3 = CryptoUtil.toHexString(CryptoUtil.subBytes(aucTm2, 0, 16));
		System.out.println("TM3:"+Tm3);
		// First encryption: the ASCII codes of the first 16 hex characters, written as 32 hex
		// digits, are encrypted with slot Idx through encryptDataByindex.
		String Tm4 = encryptDataByindex(Idx, Tm3);
		System.out.println("TM4--das:"+Tm4);
		aucTmp=CryptoUtil.fromHexString(Tm4);
		System.out.println("TM4:"+ CryptoUtil.toHexString(aucTmp));
		// Second encryption: the 16-byte ciphertext is XORed with the ASCII codes of characters
		// 16-31, re-encoded as hex and encrypted again with the same slot.
		String Tm5 = encryptDataByindex(Idx,CryptoUtil.toHexString(CryptoUtil.xor(aucTmp, CryptoUtil.subBytes(aucTm2, 16, 16 * 2))));
		System.out.println("TM5:"+Tm5);
		// Keeps the first eight characters of the final hex string as ASCII bytes. A result
		// beginning "3F9A0C71..." returns the bytes of "3F9A0C71".
		aucTmp = CryptoUtil.subBytes(Tm5.getBytes(), 0, 8);
		return aucTmp;
	}

	/**
	 * 将区域TLK下载进密钥键盘(SM4)
	 * @param areaIdx 区域索引 1~60
	 * @return true -- 成功
	 * 			false -- 失败
	 * @throws Exception
	 */
	private boolean loadAreaTlkSm4(int areaIdx) throws Exception {

		// Reloads the area's stored SM4 TLK, saved by loadTlkSm4 under the area number and type
		// 0x01, into slot 61. Area must be 1..60. When nothing is stored it returns false without
		// touching the hardware.
		boolean ret = false;
		Logger.logInfo(getClass(),"LoadTlkOfArea [area] = "+areaIdx);
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		String akeymap = KeyManager.loadKeyString(areaIdx, 0x01);
		Logger.logInfo(getClass(),areaIdx+"区域TLK = " + (akeymap != null ? "****" : null));
		if (akeymap != null) {
			byte[] aucDkTlk = HexUtil.hexToBytes(akeymap, akeymap.length());

			// Source type and index 0 name no source slot. The result, type 2 in slot 61, is what
			// loadTmkSm4OfArea and loadMainKeyWithKcvSM4ByArea name as their source slot.
			if (LoadKeySM4(0, 0, 2, 61, aucDkTlk.length, aucDkTlk, 0, new byte[5]) == true) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 将密钥下载进TMK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTmkOfArea(int areaIdx, int keyIndex) throws Exception {
		// Replays the stored TMK for (areaIdx, keyIndex) into slot 62 as type 2; every ByArea
		// work-key operation runs this first. It returns false for area 0, for a missing TMK, for
		// a malformed havetlk string, or when the hardware rejects the write. An out-of-range area
		// or index throws from the validators.
		Logger.logInfo(getClass(),"LoadTmkOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		validateMinNumber(keyIndex, "mkid", 1);
		validateMaxNumber(keyIndex, "mkid", 1000);
		// Storage id example: area 3 with keyIndex 25 gives (3 - 1) * 1000 + 25 = 2025.
		int tmpKeyIndex = resolveKeyId(areaIdx, 0x02, keyIndex);
		String tmkdata = KeyManager.loadKeyString(tmpKeyIndex, 0x02);
		Logger.logInfo(getClass(),areaIdx+"区域TMK = "+(tmkdata != null ? "****" : null));
		if (tmkdata != null) {//"havetlk&TMK&KCV" "TMK"
			// Two kinds of stored value exist. A value starting "havetlk" was written by
			// loadMainKeyWithKcvByArea through the area TLK, so it must be loaded back through
			// slot 61. Anything else is the plain form saved by loadMainKeyByArea and is written
			// directly.
			if(tmkdata.startsWith("havetlk")){
				// The area TLK has to be in slot 61 before the LoadKey below names 61 as its
				// source.
				boolean tlkflag = loadAreaTlk(areaIdx);
				String tmklist[] = tmkdata.split("&");
				Logger.logInfo(getClass(),"tmklist.length = "+tmklist.length);
				Logger.logInfo(getClass(),"tmklist.toString = "+tmklist.toString());
				// "havetlk&K&C" splits into three parts and is replayed with its check value in
				// mode 1. "havetlk&K" splits into two and uses mode 0. Any other part count
				// returns false.
				if(tmklist.length == 3){//havetlk & tmk & kcv
					Logger.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					Logger.logInfo(getClass(),"tmklist[2] = "+tmklist[2]);
					byte[] aucTmk = HexUtil.hexToBytes(tmklist[1], tmklist[1].length());
					byte[] aucKcv = HexUtil.hexToBytes(tmklist[2], tmklist[2].length());
					if (LoadKey(2, 61, 2, 62, aucTmk.length, aucTmk, 0x01, aucKcv) == true) {
						return true;
					}else{
						return false;
					}
				}else if(tmklist.length == 2){//havetlk & tmk
					Logger.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					byte[] aucTmk = HexUtil.hexToBytes(tmklist[1], tmklist[1].length());
					if (LoadKey(2, 61, 2, 62, aucTmk.length, aucTmk, 0, new byte[5]) == true) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{//tmk
				// Plain form: no source slot, so the stored hex goes straight into type 2, slot
				// 62.
				byte[] aucTmk = HexUtil.hexToBytes(tmkdata, tmkdata.length());
				if (LoadKey(0, 0, 2, 62, aucTmk.length, aucTmk, 0, new byte[5]) == true) {
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 将密钥下载进TLK(SM4)
	 * @param keyIndex 密钥索引
	 * @return true -- 成功
	 * 			false -- 失败
	 * @throws Exception
	 */
	private boolean loadTlkSm4(int keyIndex, String key) throws Exception {

		// SM4 form of loadTlk. It writes the hex TLK to slot 0x3D (61) through writeKeyMode32.
		// Only when the write succeeds does it store the key under keyIndex (the area number) and
		// type 0x01, so loadAreaTlkSm4 can replay it. A null key returns false without reporting a
		// result.
		Logger.logInfo(getClass(), "loadTlkSM4");
		if(key != null) {
			validateNull(key, "key");
			byte[] aucTak = HexUtil.hexToBytes(key, key.length());
			Logger.logInfo(getClass(),"AIDLtlk索引为:"+keyIndex);
			Logger.logInfo(getClass(),"AIDLtlk为:****");
			Logger.logInfo(getClass(),"AIDLtlkbyte为:****");
			int iTlkWriteResult;
			if ( (iTlkWriteResult = cipher.writeKeyMode32(aucTak, 0x3d, aucTak.length))!= 0) {
				Logger.logInfo(getClass(), "载入主密钥失败 " + iTlkWriteResult);
				try {
					securityManager.SysSetWriteKeyResult(2);
				} catch (Exception e) {}
				return false;
			} else {
				KeyManager.saveKeyString(keyIndex, 0x01, key);
				try {
					securityManager.SysSetWriteKeyResult(0);
				} catch (Exception e) {}
				return true;
			}
		}
		return false;
	}

	/**
	 * 将密钥下载进TMK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTmkSm4OfArea(int areaIdx, int keyIndex) throws Exception {
		// SM4 counterpart of loadTmkOfArea, using LoadKeySM4 and loadAreaTlkSm4. It has no area-0
		// shortcut, so area 0 fails the area validation and throws rather than returning false.
		Logger.logInfo(getClass(),"LoadTmkSM4OfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		validateMinNumber(keyIndex, "mkid", 1);
		validateMaxNumber(keyIndex, "mkid", 1000);
		int tmpKeyIndex = resolveKeyId(areaIdx, 0x02, keyIndex);
		String tmkdata = KeyManager.loadKeyString(tmpKeyIndex, 0x02);
		Logger.logInfo(getClass(),areaIdx+"区域TMK = "+(tmkdata != null ? "****" : null));
		if (tmkdata != null) {//"havetlk&TMK&KCV" "TMK"
			if(tmkdata.startsWith("havetlk")){
				boolean tlkflag = loadAreaTlkSm4(areaIdx);
				String tmklist[] = tmkdata.split("&");
				Logger.logInfo(getClass(),"tmklist.length = "+tmklist.length);
				Logger.logInfo(getClass(),"tmklist.toString = "+tmklist.toString());
				if(tmklist.length == 3){//havetlk & tmk & kcv
					Logger.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					Logger.logInfo(getClass(),"tmklist[2] = "+tmklist[2]);
					byte[] aucTmk = HexUtil.hexToBytes(tmklist[1], tmklist[1].length());
					byte[] aucKcv = HexUtil.hexToBytes(tmklist[2], tmklist[2].length());
					if (LoadKeySM4(2, 61, 2, 62, aucTmk.length, aucTmk, 0x01, aucKcv) == true) {
						return true;
					}else{
						return false;
					}
				}else if(tmklist.length == 2){//havetlk & tmk
					Logger.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					byte[] aucTmk = HexUtil.hexToBytes(tmklist[1], tmklist[1].length());
					if (LoadKeySM4(2, 61, 2, 62, aucTmk.length, aucTmk, 0, new byte[5]) == true) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{//tmk
				byte[] aucTmk = HexUtil.hexToBytes(tmkdata, tmkdata.length());
				if (LoadKeySM4(0, 0, 2, 62, aucTmk.length, aucTmk, 0, new byte[5]) == true) {
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 将密钥"下载"进TAK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTakOfArea(int areaIdx, int keyIndex) throws Exception {
		// Prepares slots for a ByArea MAC, encryption or decryption. It replays the TMK into slot
		// 62, then loads the TAK stored under type 4 through it twice: as type 5 in slot 63 and as
		// type 4 in slot 62. Returns false for area 0 or when the type 4 write fails, and throws
		// when the TMK cannot be loaded.
		Logger.logInfo(getClass(),"LoadTakOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		if (loadTmkOfArea(areaIdx, keyIndex) == true) {
			Logger.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x04, keyIndex);
			// The stored TAK is the hex string saved by loadMacKeyByArea or loadMacKeySM4ByArea
			// for the same area and mkid, under id (area - 1) * 1000 + mkid.
			String alsk = KeyManager.loadKeyString(tmpKeyIndex, 0x04);
			byte[] aucDkTak = HexUtil.hexToBytes(alsk, alsk.length());
			Logger.logInfo(getClass(),"TAK = "+alsk);
			// Copy into type 5, slot 63; its result is not checked. Callers later encrypt or run
			// the software MAC on slot 63 and run calculateMac on slot 62, so both copies are
			// used.
			LoadKey(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKey(2, 62, 4, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger.logInfo(getClass(),"ret = "+ret);
			if (ret == true) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("载入TMK失败", "Failed to load TMK"));
		}
	}

	/**
	 * 将密钥"下载"进TAK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTakSm4OfArea(int areaIdx, int keyIndex) throws Exception {
		// SM4 form of loadTakOfArea. Without the area-0 shortcut, area 0 fails validation inside
		// loadTmkSm4OfArea and throws.
		Logger.logInfo(getClass(),"LoadTakOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (loadTmkSm4OfArea(areaIdx, keyIndex) == true) {
			Logger.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x04, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex, 0x04);
			byte[] aucDkTak = HexUtil.hexToBytes(alsk, alsk.length());
			Logger.logInfo(getClass(),"TAK = "+alsk);
			LoadKeySM4(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKeySM4(2, 62, 4, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger.logInfo(getClass(),"ret = "+ret);
			if (ret == true) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("载入TMK失败", "Failed to load TMK"));
		}
	}

	/**
	 * 将密钥"下载"进TPK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTpkOfArea(int areaIdx, int keyIndex) throws Exception {
		// Replays the TMK, then loads the TPK stored under type 3 (by loadPinKeyByArea) as type 5
		// in slot 63 and as type 3 in slot 62. inputOnlinePinByArea asks for a PIN block with key
		// 62, and encryptDataByArea with keyType 1 encrypts with slot 63.
		Logger.logInfo(getClass(),"LoadTpkOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		if (loadTmkOfArea(areaIdx, keyIndex) == true) {
			Logger.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x03, keyIndex);
			String lsk = KeyManager.loadKeyString(tmpKeyIndex, 0x03);
			byte[] aucDkTpk = HexUtil.hexToBytes(lsk, lsk.length());
			Logger.logInfo(getClass(),"TPK = "+lsk);
			LoadKey(2, 62, 5, 63, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			boolean ret = LoadKey(2, 62, 3, 62, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			Logger.logInfo(getClass(),"ret = "+ret);
			if (ret == true) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("载入TMK失败", "Failed to load TMK"));
		}
	}

	/**
	 * 将密钥"下载"进TPK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTpkSm4OfArea(int areaIdx, int keyIndex) throws Exception {
		// SM4 form of loadTpkOfArea. It feeds inputOnlinePinSM4ByArea (key 62) and
		// encryptDataSM4ByArea with keyType 1 (slot 63).
		Logger.logInfo(getClass(),"LoadTpkSM4OfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (loadTmkSm4OfArea(areaIdx, keyIndex) == true) {
			Logger.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x03, keyIndex);
			String lsk = KeyManager.loadKeyString(tmpKeyIndex, 0x03);
			byte[] aucDkTpk = HexUtil.hexToBytes(lsk, lsk.length());
			Logger.logInfo(getClass(),"TPK = "+lsk);
			LoadKeySM4(2, 62, 5, 63, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			boolean ret = LoadKeySM4(2, 62, 3, 62, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			Logger.logInfo(getClass(),"ret = "+ret);
			if (ret == true) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("载入TMK失败", "Failed to load TMK"));
		}
	}

	/**
	 * 将密钥"下载"进TEK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTekOfArea(int areaIdx, int keyIndex) throws Exception {
		// Replays the TMK, then loads the TEK stored under type 6 (by loadTDKeyByArea) as type 5
		// in slot 63 and as type 6 in slot 62. Encryption, decryption and track encryption by area
		// then run on slot 63.
		Logger.logInfo(getClass(),"LoadTekOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		if (loadTmkOfArea(areaIdx, keyIndex) == true) {
			Logger.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x06, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex,0x06);
			byte[] aucDkTak = HexUtil.hexToBytes(alsk, alsk.length());
			Logger.logInfo(getClass(),"TEK = "+alsk);
			LoadKey(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKey(2, 62, 6, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger.logInfo(getClass(),"ret = "+ret);
			if (ret == true) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("载入TMK失败", "Failed to load TMK"));
		}
	}

	/**
	 * 将密钥"下载"进TEK
	 * @param areaIdx		区域索引 1—60
	 * @param keyIndex		密钥索引 1—1000
	 * @return
	 * @throws Exception
	 */
	private boolean loadTekSm4OfArea(int areaIdx, int keyIndex) throws Exception {
		// SM4 form of loadTekOfArea, used by the SM4 ByArea encrypt, decrypt and track methods
		// before they work on slot 63.
		Logger.logInfo(getClass(),"LoadTekOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (loadTmkSm4OfArea(areaIdx, keyIndex) == true) {
			Logger.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x06, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex,0x06);
			byte[] aucDkTak = HexUtil.hexToBytes(alsk, alsk.length());
			Logger.logInfo(getClass(),"TEK = "+alsk);
			LoadKeySM4(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKeySM4(2, 62, 6, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger.logInfo(getClass(),"ret = "+ret);
			if (ret == true) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("载入TMK失败", "Failed to load TMK"));
		}
	}

	/**
	 * 方法说明：按工作密钥类型和主密钥索引计算密钥槽位，非法时返回-1
	 * @return int
	 */
	private int getKeySlotIndex(int keyType, int masterKeyId) {
		// Maps a work-key type and a master-key number 1..masterKeyCount to a slot inside that
		// master key's group of six. Type 4 gives offset 1, type 3 offset 3 and type 6 offset 5;
		// number 2 with type 3 gives 6 * 1 + 3 = 9. Any other type or number returns -1 after
		// logging, and callers that add 1 then use slot 0.
		int keyId = -1;
		Logger.logInfo(getClass(), "getKeyIndex");
		if (keyType != 4 && keyType != 3 && keyType != 6) {
			Logger.logError(getClass(), "工作密钥类型错误!");
		} else if (masterKeyId >= 1 && masterKeyId <= masterKeyCount) {
			switch (keyType) {
				case 3:
					keyId = keysPerArea * (masterKeyId - 1) + 3;
					break;
				case 4:
					keyId = keysPerArea * (masterKeyId - 1) + 1;
					break;
				case 6:
					keyId = keysPerArea * (masterKeyId - 1) + 5;
					break;
				default:
					break;
			}
			Logger.logInfo(getClass(), "mkid:" + masterKeyId + " keytype:" + keyType + " keyid:" + keyId);
		} else {
			Logger.logError(getClass(), "主密钥索引非法!");
		}
		return keyId;
	}

	/**
	 * 方法说明：计算区域内密钥存储编号
	 * @throws Exception  
	 * @return int
	 */
	private int resolveKeyId(int areaIdx, int keyType, int keyIndex) throws Exception {

		// Turns area and key index into the KeyManager storage id; both must be in range even for
		// the TLK type. Type 0x01 keeps the index unchanged, because a TLK is stored per area
		// under the area number. Every other type gets (areaIdx - 1) * 1000 + keyIndex, so area 60
		// with index 1000 gives 60000 and ids of different areas do not overlap.
		Logger.logInfo(getClass(), "getKeyIndex");
		validateInclude(keyType, "keyType", allowedKeyTypes);
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		validateMinNumber(keyIndex, "mkid", 1);
		validateMaxNumber(keyIndex, "mkid", 1000);
		if (keyType != 0x01)
			keyIndex = (areaIdx-1)*1000 + keyIndex;
		Logger.logInfo(getClass(),"keyid:"+keyIndex);
		return keyIndex;
	}


	// 从区域存储载入TLK
	private boolean loadAreaTlk(int areaIdx) throws Exception {

		// Non-SM4 counterpart of loadAreaTlkSm4: replays the TLK saved by loadTlk into type 2,
		// slot 61 with LoadKey. Area 0 returns false before validation.
		boolean ret = false;
		Logger.logInfo(getClass(),"LoadTlkOfArea [area] = "+areaIdx);
		if (areaIdx == 0)	return false;
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		String akeymap = KeyManager.loadKeyString(areaIdx, 0x01);
		Logger.logInfo(getClass(),areaIdx+"区域TLK = " + (akeymap != null ? "****" : null));
		if (akeymap != null) {
			byte[] aucDkTlk = HexUtil.hexToBytes(akeymap, akeymap.length());

			if (LoadKey(0, 0, 2, 61, aucDkTlk.length, aucDkTlk, 0, new byte[5]) == true) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 将密钥下载进TLK
	 * @param keyIndex 密钥索引
	 * @return true -- 成功
	 * 			false -- 失败
	 * @throws Exception
	 */
	private boolean loadTlk(int keyIndex, String key) throws Exception {

		// Writes a hex TLK to slot 0x3D (61) through writeKeyDebug and reports the result to
		// PosSecurityManager. Only on success does it store the hex under keyIndex and type 0x01,
		// so loadAreaTlk can put it back into slot 61 later. loadProtectKeyByArea passes the area
		// number as keyIndex. A null key returns false without reporting.
		Logger.logInfo(getClass(), "loadTlk");
		if(key != null) {
			validateNull(key, "key");
			byte[] aucTak = HexUtil.hexToBytes(key, key.length());
			Logger.logInfo(getClass(),"AIDLtlk索引为:"+keyIndex);
			Logger.logInfo(getClass(),"AIDLtlk为:****");
			Logger.logInfo(getClass(),"AIDLtlkbyte为:****");
			int iTlkWriteResult = cipher.writeKeyDebug(aucTak, 0x3d, aucTak.length);

			if(iTlkWriteResult != 0) {
				Logger.logInfo(getClass(), "载入主密钥失败 " + iTlkWriteResult);
				try {
					securityManager.SysSetWriteKeyResult(2);
				} catch (Exception e) {}

				return false;
			} else {
				KeyManager.saveKeyString(keyIndex, 0x01, key);
				try {
					securityManager.SysSetWriteKeyResult(0);
				} catch (Exception e) {}
				return true;
			}
		}
		return false;
	}

    /**
     * Reports whether the device declares the "com.pos.service.keypad" system feature; true is
     * logged as a physical keypad and false as a virtual one. Needs androidContext, which only the
     * Context constructor assigns.
     */
    @JavascriptInterface
    private boolean judgePhysicalKeyBoard() {
        Logger.logInfo(getClass(), "judgePhysicalKeyBoard1");
        PackageManager packageManager = this.androidContext.getPackageManager();
        Logger.logInfo(getClass(), "judgePhysicalKeyBoard2");
        boolean state = false;
        if (packageManager.hasSystemFeature("com.pos.service.keypad")) {
            state = true;
            Logger.logInfo(getClass(), "judgePhysicalKeyBoard--physical");
        } else {
            Logger.logInfo(getClass(), "judgePhysicalKeyBoard--virtual");
        }
        return state;
    }

    /**
     * Replaces an area TMK with a new one sent encrypted under the current TMK. The stored TMK
     * decrypts the incoming key, and loadMainKeyByArea loads and stores the plain result. It
     * throws when no TMK is stored yet, so the first TMK must go in through loadMainKeyByArea in
     * clear.
     */
    @JavascriptInterface
    public boolean UpdateMainKeyByArea(int area, int index, String key) throws Exception {
        Logger.logInfo(getClass(), "UpdateMainKeyByArea");
        validateNull(key, "key");
        // resolveKeyId requires area 1..60, so area 0 throws here and this method never reaches
        // the area-0 branch of loadMainKeyByArea.
        int keyid = resolveKeyId(area, 2, index);
        boolean state = false;
        String oldTmk = KeyManager.loadKeyString(keyid, 2);
        if (oldTmk != null) {
            Logger.logInfo(getClass(), "原tmk明文为 ******");
            Logger.logInfo(getClass(), "待更新key为  " + key);
            // A TMK stored in the "havetlk&..." form holds a prefix and the TLK-wrapped key rather
            // than a plain key, so it cannot serve as the decryption key.
            if (oldTmk.startsWith("havetlk")) {
                throw new Exception(LanguageUtils.getInstance().localize("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
            }
            // KeyCipher.decrypt turns the incoming hex into the new plain TMK using the old one.
            // The later save overwrites the old TMK at the same storage id.
            String newKey = KeyCipher.decrypt(key, oldTmk, 1);
            Logger.logInfo(getClass(), "解密完密钥为  ******");
            state = loadMainKeyByArea(area, index, newKey);
        } else {
            throw new Exception(LanguageUtils.getInstance().localize("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        }
        return state;
    }

    /**
     * Loads a stream of fixed-width key records. A 108-character input holds two records, at
     * offsets 0 and 54. Trailing characters short of a full record are ignored, and input shorter
     * than 54 characters returns false.
     */
    @JavascriptInterface
    private boolean loadKey(String strFeild) throws Exception {
        boolean iRet = false;
        validateW9110();
        if (strFeild.length() >= 54) {
            Logger.logInfo(getClass(), "需要载入的密钥数据为 :" + strFeild);
            int ret = 0;
            int i = 0;
            String strTempStream = strFeild;
            // each record spans 54 characters: 4 prefix, 32 data, 2 separator, 16 check
            while (i + 54 <= strFeild.length()) {
                // For the record at i = 54, the key digits are characters 58-89 and the check
                // digits are characters 92-107.
                String strData = strFeild.substring(4 + i, 4 + i + 32);
                String strChk = strFeild.substring(4 + i + 32 + 2, 4 + i + 32 + 2 + 16);
                byte[] strDataBuffer = HexUtil.hexToBytes(strData, strData.length());
                byte[] strChkBuffer = HexUtil.hexToBytes(strChk, strChk.length());
                Logger.logInfo(getClass(), "strData :" + strData);
                Logger.logInfo(getClass(), "strChk :" + strChk);
                // The record prefix picks loadKey97, loadKey98 or loadKey99. strTempStream always
                // starts at the current record, so each record chooses its own loader. A prefix
                // matching none of the three leaves ret at its previous value, so that record is
                // skipped without a write.
                if (strTempStream.startsWith("97")) {
                    Logger.logInfo(getClass(), " 准备载入97密钥");
                    ret = cipher.loadKey97(1, strDataBuffer, 16, strChkBuffer);
                    Logger.logInfo(getClass(), " iRet97>>>>>>>>>" + ret);
                }
                if (strTempStream.startsWith("98")) {
                    Logger.logInfo(getClass(), " 准备载入98密钥");
                    ret = cipher.loadKey98(1, strDataBuffer, 16, strChkBuffer);
                    Logger.logInfo(getClass(), "iRet98>>>>>>>>>" + ret);
                }
                if (strTempStream.startsWith("99")) {
                    Logger.logInfo(getClass(), " 准备载入99密钥");
                    ret = cipher.loadKey99(1, strDataBuffer, 16, strChkBuffer);
                    Logger.logInfo(getClass(), "iRet99>>>>>>>>>" + ret);
                }
                // The first failing record returns false at once; records written before it stay
                // in the hardware.
                if (ret != 0) return iRet;
                i += 54;
                strTempStream = strFeild.substring(i, strFeild.length());
            }
            return true;
        }
        return iRet;
    }

    /**
     * Writes a plain protect key for the area-0 path of loadProtectKeyByArea. There is no source
     * slot, the destination is type 2 index 64, and the null check value makes LoadKeyI pass a
     * zero-filled check buffer. A null argument returns false, and so does any nonzero hardware
     * code.
     */
    @JavascriptInterface
    private boolean loadProtectKeyNew2(String strTMK) throws Exception {
        Logger.logInfo(getClass(), "loadProtectKeyNew");
        boolean iRet = false;
        if (strTMK != null) {
            int keylen = strTMK.length();
            byte[] strTMKByte = HexUtil.hexToBytes(strTMK, keylen);
            int ret = LoadKeyI(0, 0, 2, 64, strTMKByte.length, strTMKByte, 0, null);
            Logger.logError(getClass(), "loadProtectKeyNewTMK [ret] = " + ret);
            if (ret != 0) {
                return iRet;
            } else {
                iRet = true;
            }
        }
        return iRet;
    }

    /**
     * Loads a work key of the given type into keyid under master key tmkid. With a KCV, the check
     * buffer is 0x04 plus its first four bytes and the mode is 1; without one, the mode is 0 and
     * null is passed. Only return code 0 counts as success.
     */
    @JavascriptInterface
    private boolean loadWorkKeyBytes(int tmkid, int keytype, int keyid, byte[] keyValue, byte[] kcv) throws Exception {
        Logger.logInfo(getClass(), "loadWorkKeyBytes tmkid = " + tmkid + " keytype = " + keytype + " keyid = " + keyid);
        validateW9110();
        if (keyValue == null)
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
        byte[] bytes = new byte[5];
        int state;
        if (kcv != null) {
            bytes[0] = 0x04;
            System.arraycopy(kcv, 0, bytes, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKeyBytes" + "[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKeyBytes" + "[bufchk]:" + HexUtil.bytesToHex(bytes, bytes.length));
            state = cipher.loadWorkKey(keytype, keyid, tmkid, keyValue, 1, bytes);
        } else {
            Logger.logInfo(getClass(), "loadWorkKeyBytes" + "[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            state = cipher.loadWorkKey(keytype, keyid, tmkid, keyValue, 0, kcv);
        }
        Logger.logInfo(getClass(), "loadWorkKeyBytes" + "[iRet]:" + state);
        return state == 0 ? true : false;
    }

    /**
     * Asks PosSecurityManager to cancel a PIN-block request started by one of the inputOnlinePin
     * methods.
     */
    @JavascriptInterface
    public void ClosePinpad() {
        securityManager.PedCancelPinBlock();
    }

    /**
     * Passes raw data to the SM chip through GmTransmitData. ret starts at -1, so a thrown
     * exception (no such interface on the device) ends in the same null result as a nonzero
     * return; only 0 yields the output buffer. The other GM_ methods follow the same pattern.
     */
    @JavascriptInterface
    public PosByteArray GM_RAW(byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmTransmitData(inData, outData);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    /**
     * SM2 decryption of inData with cipherKey; returns null on any failure, including an
     * exception.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Decrypt(byte[] cipherKey, byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Decrypt(cipherKey, inData, outData);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    /**
     * SM2 digest over inHash with cipherKey and z; returns null unless the call returns 0.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Digest(byte[] cipherKey, byte[] z, byte[] inHash) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Digest(cipherKey, z, inHash, outData);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    /**
     * SM2 encryption of inData; returns null unless the call returns 0.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Encrypt(byte[] cipherKey, byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Encrypt(cipherKey, inData, outData);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    /**
     * SM2 signature over inHash; returns null unless the call returns 0.
     */
    @JavascriptInterface
    public PosByteArray GM_SM2_Sign(byte[] cipherKey, byte[] inHash) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM2Sign(cipherKey, inHash, outData);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    /**
     * SM2 verification returns only a boolean: true when GmSM2Verify returns 0, false on any other
     * code or when the call throws.
     */
    @JavascriptInterface
    public boolean GM_SM2_Verify(byte[] cipherKey, byte[] inHash, byte[] signature) {
        int ret = -1;
        try {
            ret = securityManager.GmSM2Verify(cipherKey, inHash, signature);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
        }
        return ret == 0;
    }

    /**
     * SM3 digest of inData; returns null unless the call returns 0.
     */
    @JavascriptInterface
    public PosByteArray GM_SM3_Digest(byte[] inData) {
        int ret = -1;
        PosByteArray outData = new PosByteArray();
        try {
            ret = securityManager.GmSM3Digest(inData, outData);
        } catch (Exception e) {
            Logger.logError(getClass(), "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            outData = null;
        }
        return outData;
    }

    /**
     * Writes bufIn into slot dstKeyIdx of type dstKeyType, using srcKeyType/srcKeyIdx as the
     * source key and 0 as the fifth argument to writeKeyWithCheck. LoadKeySM4 differs only by
     * passing 32 there, and LoadKeyI returns the raw code instead of a boolean. Both key types
     * must be in allowedKeyTypes. In the ByArea chain, LoadKey(0,0,2,62,...) writes a plain TMK
     * and LoadKey(2,62,4,62,...) loads a TAK through it.
     */
    @JavascriptInterface
    public boolean LoadKey(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstKeyLen, byte[] bufIn,
            int mode, byte[] aucCheckBufIn) throws Exception {
        byte[] checkBuf = new byte[5];
        Logger.logInfo(getClass(), "LoadKey:");
        Logger.logInfo(getClass(),
                "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:"
                + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn length:" + bufIn.length);
        Logger.logInfo(getClass(), "mode:" + mode);
        validateInclude(srcKeyType, "srcKeyType", allowedKeyTypes);
        validateInclude(dstKeyType, "dstKeyType", allowedKeyTypes);
        // Check buffer framing: the length byte 0x04, then the first four check bytes. Callers
        // that pass new byte[5] with mode 0 produce {04 00 00 00 00}. Null leaves all five bytes
        // zero, and fewer than four check bytes make arraycopy throw.
        if (aucCheckBufIn != null) {
            Logger.logInfo(getClass(), "aucCheckBufIn:" + HexUtil.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
            checkBuf[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        int ret = cipher.writeKeyWithCheck(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen, bufIn, mode, checkBuf);
        boolean state;
        if (ret == 0) {
            Logger.logInfo(getClass(), "LoadKey:true");
            state = true;
        } else {
            Logger.logInfo(getClass(), "LoadKey:false " + ret);
            state = false;
        }
        return state;
    }

    /**
     * Same as LoadKey but returns writeKeyWithCheck's code, so callers such as loadProtectKeyNew
     * can react to a specific value.
     */
    @JavascriptInterface
    public int LoadKeyI(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstKeyLen, byte[] bufIn,
            int mode, byte[] aucCheckBufIn) throws Exception {
        byte[] checkBuf = new byte[5];
        Logger.logInfo(getClass(), "LoadKey:");
        Logger.logInfo(getClass(),
                "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:"
                + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn length:" + bufIn.length);
        Logger.logInfo(getClass(), "mode:" + mode);
        validateInclude(srcKeyType, "srcKeyType", allowedKeyTypes);
        validateInclude(dstKeyType, "dstKeyType", allowedKeyTypes);
        if (aucCheckBufIn != null) {
            Logger.logInfo(getClass(), "aucCheckBufIn:" + HexUtil.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
            checkBuf[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        return cipher.writeKeyWithCheck(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 0, dstKeyLen, bufIn, mode, checkBuf);
    }

    /**
     * SM4 form of LoadKey: identical validation and check framing, with 32 as the fifth argument
     * to writeKeyWithCheck.
     */
    @JavascriptInterface
    public boolean LoadKeySM4(int srcKeyType, int srcKeyIdx, int dstKeyType, int dstKeyIdx, int dstKeyLen, byte[] bufIn,
            int mode, byte[] aucCheckBufIn) throws Exception {
        byte[] checkBuf = new byte[5];
        Logger.logInfo(getClass(), "LoadKey:");
        Logger.logInfo(getClass(),
                "srcKeyType:" + srcKeyType + " srcKeyIdx:" + srcKeyIdx + " dstKeyType:" + dstKeyType + " dstKeyIdx:"
                + dstKeyIdx + " dstKeyLen:" + dstKeyLen + " bufIn length:" + bufIn.length);
        Logger.logInfo(getClass(), "mode:" + mode);
        validateInclude(srcKeyType, "srcKeyType", allowedKeyTypes);
        validateInclude(dstKeyType, "dstKeyType", allowedKeyTypes);
        if (aucCheckBufIn != null) {
            Logger.logInfo(getClass(), "aucCheckBufIn:" + HexUtil.bytesToHex(aucCheckBufIn, aucCheckBufIn.length));
            checkBuf[0] = 0x04;
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        int ret = cipher.writeKeyWithCheck(srcKeyType, srcKeyIdx, dstKeyType, dstKeyIdx, 32, dstKeyLen, bufIn, mode, checkBuf);
        boolean state;
        if (ret == 0) {
            Logger.logInfo(getClass(), "LoadKey:true");
            state = true;
        } else {
            Logger.logInfo(getClass(), "LoadKey:false " + ret);
            state = false;
        }
        return state;
    }

    /**
     * Decides whether ConfigManager's configured owner may use a stored key; the arguments are
     * range-checked first. An absent or empty owner list allows use. A non-empty list allows it
     * only when the list contains config.owner. The ByArea load methods add EmvManager's
     * verifier.appPackageName through addKeyOwner, so the list fills as keys are loaded.
     */
    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int keyType) throws Exception {
        boolean state = true;
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", allowedKeyTypes);
        List<Object> owners = KeyManager.loadOwnerList(resolveKeyId(area, keyType, mkid), keyType);
        if (owners != null && owners.size() > 0 && !owners.contains(ConfigManager.getInstance().config.owner)) {
            Logger.logError(getClass(),
                    "[area] " + area + " [mkid] " + mkid + " [keyType] " + keyType
                    + "密钥owner设置，不包含" + ConfigManager.getInstance().config.owner);
            state = false;
        }
        return state;
    }

    /**
     * Broadcasts clickAction through androidContext. PinEventListener calls this after forwarding
     * key presses and before passing on PIN results.
     */
    @JavascriptInterface
    public void PinBeepStart() {
        androidContext.sendBroadcast(new Intent(clickAction));
    }

    /**
     * Pads odd-length hex with '0' and runs the byte MAC, which encrypts with keyType 3 (slot 11
     * through encryptData). "12345" becomes "123450", three bytes.
     */
    @JavascriptInterface
    private byte[] mac(String macdate) throws Exception {
        if (macdate.length() % 2 != 0) {
            Logger.logInfo(getClass(), "传入计算mac的数据长度为 " + macdate.length() + "非整数，需要补齐");
            macdate += "0";
        }
        Logger.logInfo(getClass(), "传入计算mac的数据为 " + macdate);
        return mac(HexUtil.hexToBytes(macdate, macdate.length()));
    }

    /**
     * Same padding as mac(String), but the byte MAC encrypts with the caller's slot index.
     */
    @JavascriptInterface
    private byte[] mac(String macdate, int index) throws Exception {
        if (macdate.length() % 2 != 0) {
            Logger.logInfo(getClass(), "传入计算mac的数据长度为 " + macdate.length() + "非整数，需要补齐");
            macdate += "0";
        }
        return mac(HexUtil.hexToBytes(macdate, macdate.length()), index);
    }

    /**
     * Software MAC over 8-byte blocks. It XORs all zero-padded blocks, hex-expands the 8-byte
     * result to 16 characters, and encrypts the ASCII codes of the first eight characters with
     * encryptData keyType 3. It then XORs with the codes of the last eight characters, encrypts
     * again, and returns the first eight characters of the final hex string as ASCII bytes.
     */
    @JavascriptInterface
    private byte[] mac(byte[] macdate) throws Exception {
        byte[] lastEncryptData = null;
        byte[] m4;
        byte[] nmacdate;
        // Block count example: 12 input bytes give (12 + 7) / 8 = 2 blocks, bytes 0-7 and then
        // bytes 8-11 with four zero bytes.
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
        // The XOR result is 8 bytes, so this keeps all of it and replaces it with the ASCII codes
        // of its 16 hex characters. The slices 0-8 and 8-16 below are the two halves of that text.
        lastEncryptData = ByteUtils.toHex(ByteUtils.subBytes(lastEncryptData, lastEncryptData.length - 8, lastEncryptData.length)).getBytes();
        System.out.println("TM2:" + ByteUtils.toHex(lastEncryptData));
        //TM3
        String tm3 = ByteUtils.toHex(ByteUtils.subBytes(lastEncryptData, 0, 8));
        System.out.println("TM3:" + tm3);
        //TM4
        String das = encryptData(3, tm3);
        System.out.println("TM4--das:" + das);
        // das is the hex ciphertext of the first eight characters; decoding it gives the 8 bytes
        // that are XORed with the second half.
        m4 = ByteUtils.fromHex(das);
        System.out.println("TM4:" + ByteUtils.toHex(m4));
        //TM5
        byte[] t3 = ByteUtils.subBytes(lastEncryptData, 8, 16);
        // XOR of the first ciphertext with the ASCII codes of hex characters 8-15; the result is
        // hex-encoded and encrypted again with the same key type.
        byte[] xor = ByteUtils.xor(m4, t3);
        tm3 = ByteUtils.toHex(xor);

        das = encryptData(3, tm3);
        System.out.println("TM5:" + das);
        // Keeps the first eight hex characters of the final ciphertext as ASCII bytes, so
        // calcMAC's later hex encoding yields 16 characters.
        return ByteUtils.subBytes(das.getBytes(), 0, 8);
    }

    /**
     * Same algorithm as mac(byte[]), but both encryptions go through encryptDataByindex with the
     * given slot. calcMACByArea passes 63, and calcMACNew passes the TAK slot plus 1.
     */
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

    /**
     * Builds the layout for shuffled mode. It first copies the whole sequential layout, then, for
     * key positions 0-8 and 10, copies in the 8-byte block of the digit the device shows at that
     * position. If position 0 shows '5' (53), bytes 32-39 of fixSource go into bytes 0-7.
     * Positions 9 and 11 onward keep the sequential bytes.
     */
    @JavascriptInterface
    private void switchFixToRandomBytes(byte[] newRandom, byte[] fixSource, byte[] random) {
        Logger.logInfo(getClass(), "switchFixToRandomBytes");
        Logger.logInfo(getClass(), "random>>>" + HexUtil.bytesToHex(random, random.length));
        //填充固定值
        System.arraycopy(fixSource, 0, newRandom, 0, fixSource.length);
        Logger.logInfo(getClass(), "step1>>>" + HexUtil.bytesToHex(newRandom, newRandom.length));
        //交换数值
        int i = 0;
        int pos;
        while (i < random.length) {
            // Positions 9 and 11 onward are not digit keys in the layout built by onKeyboardShow,
            // which puts '1'-'9' at positions 0-8 and '0' at 10.
            if (i == 9 || i > 10) {
                i++;
                continue;
            }

            Logger.logInfo(getClass(), "i = " + i + " random[i] = " + random[i]);
            // the digit '0' selects the tenth block
            pos = random[i] - 48 != 0 ? 8 * ((random[i] - 48) - 1) : 8 * 9;
            Logger.logInfo(getClass(), "pos = " + 8 * ((random[i] - 48) - 1));

            System.arraycopy(fixSource, pos, newRandom, i * 8, 8);
            i++;
        }
    }


    /**
     * SM4 form of UpdateMainKeyByArea. The new key must be 32 hex digits; it is decrypted with the
     * stored TMK through KeyCryptoUtil, and loadMainKeySM4ByArea loads and saves the plain result.
     * Throws when no TMK is stored or the stored one has the "havetlk" form; area 0 throws inside
     * resolveKeyId.
     */
    @JavascriptInterface
    public boolean UpdateMainKeySM4ByArea(int area, int index, String key) throws Exception {
        Logger.logInfo(this.getClass(), "UpdateMainKeySM4ByArea");
        validateNull(key, "key");
        validateEqual(key.length(), "key.length()", 32);
        int keyId = resolveKeyId(area, 2, index);
        String originalKey = KeyManager.loadKeyString(keyId, 2);
        if (originalKey == null)
            throw new Exception(LanguageUtils.getInstance().localize("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        Logger.logInfo(this.getClass(), "待更新key为  " + key);
        if (originalKey.startsWith("havetlk")) {
            throw new Exception(
                    LanguageUtils.getInstance().localize("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
        }
        // decrypt the new key with the current main key
        byte[] desKey = KeyCryptoUtil.decrypt(HexUtil.hexToBytes(key, key.length()),
                HexUtil.hexToBytes(originalKey, originalKey.length()));
        // The plain key goes back out as hex, which loadMainKeySM4ByArea requires to be 32 digits
        // before it writes slot 62 and overwrites the stored TMK.
        return this.loadMainKeySM4ByArea(area, index, HexUtil.bytesToHex(desKey, 0, desKey.length));
    }

    /**
     * Adds ownerPackName to a stored key's owner list and saves the list. A missing list is
     * created with this single owner. An existing entry is not added twice, but the list is saved
     * either way and the result of the save is returned.
     */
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

    /**
     * MAC over hex data. Modes 0-3 are accepted and anything else throws. Mode 3 runs the software
     * mac(String) with keyType 3. Modes 0-2 pass the encoded data to the hardware calculateMac
     * with fixed key 2, which fills 16 bytes; the first eight are returned as 16 hex digits.
     */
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
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(mac, mac.length));
            retval = HexUtil.bytesToHex(mac, 0, mac.length);
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil.encodeBytes(dataArray, 0, dataArray.length, false);

            cipher.calculateMac(2, bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil.bytesToHex(data3Des, 0, data3Des.length);
        }
        return retval;
    }

    /**
     * Like calcMAC(String, int), but with an explicit key index for both paths. An exception in
     * mode 3 is printed and swallowed, so the method then returns null instead of throwing.
     */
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
                retval = HexUtil.bytesToHex(mac, 0, mac.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil.encodeBytes(dataArray, 0, dataArray.length, false);

            cipher.calculateMac(index, bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    /**
     * Byte-array form: data is used as given, with no padding or character encoding, and modes 0-2
     * run calculateMac with key 2.
     */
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
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(mac, mac.length));
            retval = HexUtil.bytesToHex(mac, 0, mac.length);
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];


            cipher.calculateMac(2, data.length, data, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    /**
     * Area MAC. Area 0 goes to calcMACNew with mkid as the master-key number and skips the owner
     * check. Otherwise the arguments are checked, the configured owner must be allowed for the
     * TAK, and loadTakOfArea puts the TAK into slots 62 and 63. A TMK load failure or a TAK write
     * failure throws.
     */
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
                            Logger.logException(this.getClass(), new Exception("MAC加密模式错误"));
                            throw new Exception(
                                    LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                        }
                    }
                }
            }

            // The owner list checked is the TAK's (type 4), the same list that loadMacKeyByArea
            // adds to.
            if (!OwnerPermission(area, mkid, 4)) {
                Logger.logError(this.getClass(), "用户非法，请添加owner列表");
                throw new Exception(
                        LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            if (!loadTakOfArea(area, mkid)) {
                throw new Exception(LanguageUtils.getInstance().localize("载入TAK失败", "Failed to load TAK"));
            }

            // Mode 3 runs the software MAC on slot 63, the type 5 copy. Modes 0-2 run calculateMac
            // on 63 - 1 = 62, the type 4 copy. These match the two writes in loadTakOfArea.
            int necessaryMacKeySlotIndex = 63;

            if (3 == mode) {
                try {
                    byte[] mac = mac(data, necessaryMacKeySlotIndex);
                    retval = HexUtil.bytesToHex(mac, 0, mac.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                byte[] desBuf = new byte[16];
                byte[] data3Des = new byte[8];
                byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                byte[] dataArray = data.toString().getBytes();

                bcdData = BytesUtil.encodeBytes(dataArray, 0, dataArray.length, false);

                cipher.calculateMac(necessaryMacKeySlotIndex - 1, bcdData.length, bcdData, desBuf, mode);
                System.arraycopy(desBuf, 0, data3Des, 0, 8);
                Logger.logInfo(this.getClass(),
                        "计算MAC后的数据：" + HexUtil.bytesToHex(data3Des, data3Des.length));
                retval = HexUtil.bytesToHex(data3Des, 0, data3Des.length);
            }
        }
        return retval;
    }


    /**
     * MAC with the TAK of master key mkid. With mkid 2, the TAK slot is getKeySlotIndex(4, 2) = 7:
     * mode 3 encrypts with slot 8, and modes 0-2 call calculateMac with 7. An mkid outside 1..10
     * makes the slot -1, so 0 and -1 are used instead. Mode 3 errors are swallowed into a null
     * return.
     */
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
                byte[] mac = mac(data, getKeySlotIndex(4, mkid) + 1);
                retval = HexUtil.bytesToHex(mac, 0, mac.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil.encodeBytes(dataArray, 0, dataArray.length, false);
            cipher.calculateMac(getKeySlotIndex(4, mkid), bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    /**
     * SM4 area MAC: same checks and owner rule as calcMACByArea, but without an area-0 path. The
     * TAK is loaded by loadTakSm4OfArea. Mode 3 uses computeMacSm4, with 16-byte blocks, on slot
     * 63; modes 0-2 call calculateMac with 62.
     */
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
                        Logger.logException(this.getClass(), new Exception("MAC加密模式错误"));
                        throw new Exception(
                                LanguageUtils.getInstance().localize("MAC加密模式错误", "MAC encryption mode error"));
                    }
                }
            }
        }

        if (!OwnerPermission(area, mkid, 4)) {
            Logger.logError(this.getClass(), "用户非法，请添加owner列表");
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
                retval = HexUtil.bytesToHex(mac, 0, mac.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            byte[] desBuf = new byte[16];
            byte[] data3Des = new byte[8];
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            byte[] dataArray = data.toString().getBytes();

            bcdData = BytesUtil.encodeBytes(dataArray, 0, dataArray.length, false);

            cipher.calculateMac(necessaryMacKeySlotIndex - 1, bcdData.length, bcdData, desBuf, mode);
            System.arraycopy(desBuf, 0, data3Des, 0, 8);
            Logger.logInfo(this.getClass(),
                    "计算MAC后的数据：" + HexUtil.bytesToHex(data3Des, data3Des.length));
            retval = HexUtil.bytesToHex(data3Des, 0, data3Des.length);
        }

        return retval;
    }

    /**
     * Decrypts hex data with a fixed slot per key type: type 2 uses slot 6, 3 slot 11, 4 slot 9
     * and 5 slot 12. These are the slots encryptData uses, with 0 instead of 1 as the last
     * argument. Type 1 is refused and any other type throws. The result has the decoded input's
     * length and is returned as hex.
     */
    @JavascriptInterface
    public String decryptData(int keyType, String data) throws Exception {
        String retval = null;
        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil.hexToBytes(data, data.length());

        Logger.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil.bytesToHex(bcdData, bcdData.length));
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

        Logger.logInfo(this.getClass(), "解密后的数据长度:" + result.length);

        Logger.logInfo(this.getClass(), "解密后的数据:****");

        retval = HexUtil.bytesToHex(result, 0, result.length);

        return retval;
    }

    /**
     * Area decryption. Area 0 goes to decryptDataNew. Otherwise the owner must be allowed for
     * keyType; keyType 2 then loads the TEK and 3 the TAK through the area chain, and both decrypt
     * with slot 63. A failed work-key write returns null, while a failed TMK load throws from the
     * loader.
     */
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
                Logger.logError(this.getClass(), "用户非法，请添加owner列表");
                throw new Exception(
                        LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }

            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = HexUtil.hexToBytes(data, data.length());

            Logger.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                    + HexUtil.bytesToHex(bcdData, bcdData.length));
            byte[] result = new byte[bcdData.length];
            switch (keyType) {
                case 1:
                    throw new Exception(
                            LanguageUtils.getInstance().localize("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
                case 2:
                    // 61 + 2 is slot 63, the type 5 copy that loadTekOfArea writes.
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

            Logger.logInfo(this.getClass(), "解密后的数据:" + new String(result));

            Logger.logInfo(this.getClass(), HexUtil.bytesToHex(result, result.length));

            retval = HexUtil.bytesToHex(result, 0, result.length);
        }
        return retval;

    }

    /**
     * Decrypts with the caller's slot index directly, without key-type mapping or owner checks.
     */
    @JavascriptInterface
    public String decryptDataByindex(int index, String data) throws Exception {
        String retval = null;
        validateW9110();
        if (data == null)
            throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil.hexToBytes(data, data.length());

        Logger.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        cipher.calculateDes(index, bcdData.length, bcdData, result, 0);
        Logger.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger.logInfo(this.getClass(), HexUtil.bytesToHex(result, result.length));

        retval = HexUtil.bytesToHex(result, 0, result.length);

        return retval;
    }


    /**
     * Decrypts with a master key's work key: keyType 2 uses the TEK slot plus 1, and keyType 3 the
     * TAK slot plus 1. For mkid 2 these are 6 + 5 + 1 = 12 and 6 + 1 + 1 = 8.
     */
    @JavascriptInterface
    public String decryptDataNew(int mkid, int keyType, String data) throws Exception {
        String retval = null;
        validateW9110();
        validateNull(data, "data");

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil.hexToBytes(data, data.length());

        Logger.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        switch (keyType) {
            case 1:
                throw new Exception(LanguageUtils.getInstance().localize("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
            case 2:
                cipher.calculateDes(getKeySlotIndex(6, mkid) + 1, bcdData.length, bcdData, result, 0);
                break;
            case 3:
                cipher.calculateDes(getKeySlotIndex(4, mkid) + 1, bcdData.length, bcdData, result, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
        }

        Logger.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger.logInfo(this.getClass(), HexUtil.bytesToHex(result, result.length));

        retval = HexUtil.bytesToHex(result, 0, result.length);

        return retval;
    }

    /**
     * Same steps as decryptDataByindex: calculateDes on slot index with 0 as the last argument,
     * returned as hex.
     */
    @JavascriptInterface
    public String decryptDataSM4(int index, String data) throws Exception {
        String retval = null;
        validateW9110();
        validateNull(data, "data");

        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = HexUtil.hexToBytes(data, data.length());

        Logger.logInfo(this.getClass(), "bcdData[" + bcdData.length + "] :"
                + HexUtil.bytesToHex(bcdData, bcdData.length));
        byte[] result = new byte[bcdData.length];
        cipher.calculateDes(index, bcdData.length, bcdData, result, 0);
        Logger.logInfo(this.getClass(), "解密后的数据:" + new String(result));

        Logger.logInfo(this.getClass(), HexUtil.bytesToHex(result, result.length));

        retval = HexUtil.bytesToHex(result, 0, result.length);

        return retval;
    }

	/**
	 * Key types that deleteKeyOwner accepts; a narrower set than the allowedKeyTypes used by
	 * addKeyOwner and OwnerPermission.
	 */
	private static final int ownerKeyTypes[] = {1, 2, 3};

	/**
	 * Removes ownerPackName from a stored key's owner list and saves the result. With no list, it
	 * returns true without saving. Removing the last owner leaves an empty list, which
	 * OwnerPermission treats as open to all.
	 */
	@JavascriptInterface
	public boolean deleteKeyOwner(int area, int mkid, int keyType, String ownerPackName) throws Exception {
		validateNull(ownerPackName, "ownerPackName");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);

		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		validateInclude(keyType, "keyType", ownerKeyTypes);

		List list = KeyManager.loadOwnerList(resolveKeyId(area, keyType, mkid), keyType);
		if (list != null) {
			Logger.info(getClass(), "删除之前的owner " + list.toString());
			list.remove(ownerPackName);
			Logger.info(getClass(), "删除之后的owner " + list.toString());
			return KeyManager.saveOwnerList(resolveKeyId(area, keyType, mkid), keyType, list);
		}
		return true;
	}

	/**
	 * Encrypts hex data with a fixed slot per key type: 1 uses slot 10, 2 slot 6, 3 slot 11, 4
	 * slot 9 and 5 slot 12, with 1 as the last argument. mac uses keyType 3, and
	 * loadMainKeyWithKcv uses keyType 5 to compute its check value. The output length equals the
	 * packed input length.
	 */
	@JavascriptInterface
	public String encryptData(int keyType, String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
		}
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil.toBcd(data, data.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];
		switch (keyType) {
			case 1 : 
				cipher.calculateDes(10, bcdData.length, bcdData, resultData, 1); 
				break;
			case 2 : 
				cipher.calculateDes(6, bcdData.length, bcdData, resultData, 1); 
				break;
			case 3 : 
				cipher.calculateDes(11, bcdData.length, bcdData, resultData, 1); 
				break;
			case 4 : 
				cipher.calculateDes(9, bcdData.length, bcdData, resultData, 1); 
				break;
			case 5 : 
				cipher.calculateDes(12, bcdData.length, bcdData, resultData, 1); 
				break;
			default : 
				throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
			}
			Logger.debug(getClass(), "加密后的数据:" + HexUtil.toHex(resultData, resultData.length));
			return HexUtil.toHexRange(resultData, 0,resultData.length);
			
	}

	/**
	 * Encrypts with a raw slot index. Unlike the other public methods, it skips validateW9110 and
	 * throws an unlocalised message for null. mac(…, index) and computeUniqueIdMac call it for
	 * both of their encryption steps.
	 */
	@JavascriptInterface
	public String encryptDataByindex(int index, String data) throws Exception {
		if (data == null) {
			throw new Exception("data不可为null");
		}
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil.toBcd(data, data.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];
		cipher.calculateDes(index, bcdData.length, bcdData, resultData, 1);
		Logger.debug(getClass(), "加密后的数据:" + HexUtil.toHex(resultData, resultData.length));

		return HexUtil.toHexRange(resultData, 0, resultData.length);
	}


	/**
	 * Formats and encrypts a magnetic-track string with slot 6. '=' becomes 'D', a decimal length
	 * prefix is added, and the text is right-padded with '0' to a multiple of 16 characters before
	 * packing and encryption.
	 */
	@JavascriptInterface
	public String encryptMagTrack(String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
		}
		Logger.debug(getClass(), "TrackValue length = " + data.length());
		// A new PedKeyManager shadows the field for this call.
		PedKeyManager cipher = new PedKeyManager();
		String srcData = data.replace('=', 'D');
		Logger.debug(getClass(), "等号替换为D以后的数据srcData len:" + srcData.length());
		// Example: a 37-character track gets the prefix "37" (39 characters) and nine '0's (48
		// characters). Packed, that is 24 bytes, encrypted to 24 bytes and returned as 48 hex
		// digits. Above 50 characters the length is formatted to four characters by
		// TerminalControl.formatLength.
		int k = srcData.length();
		String lenStr;
		// 长度前缀：超过50时格式化为4位
		if (k > 50) {
			String HexLen = k + "";
			HexLen = TerminalControl.formatLength(HexLen, 4);
			lenStr = HexLen + srcData;
		} else {
			String HexLen = k + "";
			lenStr = HexLen + srcData;
		}

		Logger.debug(getClass(), "len:" + k);
		Logger.debug(getClass(), "加长度以后的数据srcData len:" + lenStr.length());
		k = lenStr.length();
		// 补0至16的整数倍
		if ((k % 16) != 0) {
			int Len1 = (16 - k % 16);
			String Pad16 = "0000000000000000";
			Pad16 = Pad16.substring(0, Len1);
			lenStr += Pad16;
		}
		Logger.debug(getClass(), "补0以后的数据srcData len:" + lenStr.length());
		byte[] srcb = lenStr.getBytes();
		byte[] outDatas = new byte[lenStr.length() / 2 + lenStr.length() % 2];
		byte bcdData[] = HexUtil.toBcd(lenStr, lenStr.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		int len0 = bcdData.length;
		byte[] resultData = new byte[bcdData.length];
		cipher.calculateDes(6, len0, bcdData, resultData, 1);
		Logger.debug(getClass(), "磁道加密后的数据:" + new String(resultData));
		Logger.debug(getClass(), HexUtil.toHex(resultData, resultData.length));


		return HexUtil.toHexRange(resultData, 0, resultData.length);
	}

	/**
	 * Same formatting as encryptMagTrack(String), but encrypted with slot index instead of 6.
	 */
	@JavascriptInterface
	public String encryptMagTrack(String data, int index) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
		}
		Logger.debug(getClass(), "TrackValue length = " + data.length());
		PedKeyManager cipher = new PedKeyManager();
		String srcData = data.replace('=', 'D');
		Logger.debug(getClass(), "等号替换为D以后的数据srcData len:" + srcData.length());
		int k = srcData.length();
		String lenStr;
		if (k > 50) {
			String HexLen = k + "";
			HexLen = TerminalControl.formatLength(HexLen, 4);
			lenStr = HexLen + srcData;
		} else {
			String HexLen = k + "";
			lenStr = HexLen + srcData;
		}
		Logger.debug(getClass(), "len:" + k);
		Logger.debug(getClass(), "加长度以后的数据srcData len:" + lenStr.length());
		k = lenStr.length();
		if ((k % 16) != 0) {
			int Len1 = (16 - k % 16);
			String Pad16 = "0000000000000000";
			Pad16 = Pad16.substring(0, Len1);
			lenStr += Pad16;
		}
		Logger.debug(getClass(), "补0以后的数据srcData len:" + lenStr.length());
		byte[] srcb = lenStr.getBytes();
		byte[] outDatas = new byte[lenStr.length() / 2 + lenStr.length() % 2];
		byte bcdData[] = HexUtil.toBcd(lenStr, lenStr.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		int len0 = bcdData.length;
		byte[] resultData = new byte[bcdData.length];
		cipher.calculateDes(index, len0, bcdData, resultData, 1);
		Logger.debug(getClass(), "磁道加密后的数据:" + new String(resultData));
		Logger.debug(getClass(), HexUtil.toHex(resultData, resultData.length));
		return HexUtil.toHexRange(resultData, 0, resultData.length);
	}

	/**
	 * 区域秘钥加密
	 */
	@JavascriptInterface
	public String encryptDataByArea(int area, int mkid, int keyType, String data) throws Exception
	{
		// Area encryption. Area 0 goes to encryptDataNew. Otherwise the owner must be allowed for
		// keyType; keyType 1, 2 or 3 then loads the TPK, TEK or TAK through the area chain and
		// encrypts with slot 63. A failed work-key write returns null, while a failed TMK load
		// throws.
		if(area == 0){
			return this.encryptDataNew(mkid, keyType, data);
		}else{
			validateNull(data, "data");
			validateMinNumber(area, "area", 1);
			validateMaxNumber(area, "area", 60);

			validateMinNumber(mkid, "mkid", 1);
			validateMaxNumber(mkid, "mkid", 1000);

			if(!this.OwnerPermission(area, mkid, keyType)){
				Logger.info(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}

			byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
			byte bcdData[] = HexUtil.toBcd(data, data.length());
			Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
			byte[] resultData = new byte[bcdData.length];
			switch (keyType) {
				case 1 : {
					if(this.loadTpkOfArea(area, mkid) ) {
						cipher.calculateDes(63, bcdData.length, bcdData, resultData, 1);
					}else{
						return null;
					}
					break;
				}
				case 2 : {
					if(this.loadTekOfArea(area, mkid)){
						cipher.calculateDes(63, bcdData.length, bcdData, resultData, 1);
					}else{
						return null;
					}
					break;
				}
				case 3 : {
					if(this.loadTakOfArea(area, mkid)){
						cipher.calculateDes(63, bcdData.length, bcdData, resultData, 1);
					}else{
						return null;
					}
					break;
				}
				default : throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
			}
			Logger.debug(getClass(), "加密后的数据:" + HexUtil.toHex(resultData, resultData.length));

			return HexUtil.toHexRange(resultData, 0, resultData.length);
		}
	}

	/**
	 * Encrypts with a master key's work key, using the slot from getKeySlotIndex plus 1. For mkid
	 * 1, keyType 1 uses 3 + 1 = 4, keyType 2 uses 5 + 1 = 6 and keyType 3 uses 1 + 1 = 2.
	 */
	@JavascriptInterface
	public String encryptDataNew(int mkid, int keyType, String data) throws Exception {
		validateW9110();
		validateNull(data, "data");
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil.toBcd(data, data.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];
		switch (keyType) {
			case 1 : 
			{
				int keyId =	getKeySlotIndex(3, mkid);
				cipher.calculateDes(++keyId, bcdData.length, bcdData, resultData, 1);
				break;
			}
			case 2 :
			{
				int keyId =	getKeySlotIndex(6, mkid);

				cipher.calculateDes(++keyId, bcdData.length, bcdData, resultData, 1);
				break;
			}
			case 3 : {

				int keyId =	getKeySlotIndex(4, mkid);
				cipher.calculateDes(++keyId, bcdData.length, bcdData, resultData, 1);
				break;
			}
			default : throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
		}
		Logger.debug(getClass(), "加密后的数据:" + HexUtil.toHex(resultData, resultData.length));

		return HexUtil.toHexRange(resultData, 0, resultData.length);
	}

	/**
	 * SM4灵活密钥加密
	 * @param index   密钥索引
	 * @param data    加密数据 [0-9][a-f]
	 */
	@JavascriptInterface
	public String encryptDataSM4(int index, String data) throws Exception {
		// Encrypts with slot index directly: the steps of encryptDataByindex plus the
		// validateW9110 and null checks.
		validateW9110();
		validateNull(data, "data");
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil.toBcd(data, data.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];

		cipher.calculateDes(index, bcdData.length, bcdData, resultData, 1);

		Logger.debug(getClass(), "加密后的数据:" + HexUtil.toHex(resultData, resultData.length));

		return HexUtil.toHexRange(resultData, 0,resultData.length);
	}

	/**
	 * SM4 area encryption: like encryptDataByArea without an area-0 path, except that a failed
	 * work-key load throws instead of returning null.
	 */
	@JavascriptInterface
	public String encryptDataSM4ByArea(int area, int mkid, int keyType, String data) throws Exception
	{
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);

		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);


		if(!this.OwnerPermission(area, mkid, keyType)){
			Logger.info(this.getClass(), "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}

		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil.toBcd(data, data.length());
		Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];
		switch (keyType) {
			case 1 : {
				if(this.loadTpkSm4OfArea(area, mkid)){
					cipher.calculateDes(63, bcdData.length, bcdData, resultData, 1);
				}else{
					throw new Exception(LanguageUtils.getInstance().localize("载入tpk失败", "Load TPK failure"));
				}
				break;
			}
			case 2 : {
				if(this.loadTekSm4OfArea(area, mkid)){
					cipher.calculateDes(63, bcdData.length, bcdData, resultData, 1);
				}else{
					throw new Exception(LanguageUtils.getInstance().localize("载入tek失败", "Failed to load tek"));
				}
				break;
			}
			case 3 : {
				if(this.loadTakSm4OfArea(area, mkid)){
					cipher.calculateDes(63, bcdData.length, bcdData, resultData, 1);
				}else{
					throw new Exception(LanguageUtils.getInstance().localize("载入tak失败", "Failed to load tak"));
				}
				break;
			}
			default : throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
		}
		Logger.debug(getClass(), "加密后的数据:" + HexUtil.toHex(resultData, resultData.length));

		return HexUtil.toHexRange(resultData, 0,resultData.length);
	}

	/**
	 * SM4 area decryption. After the owner check, keyType 2 loads the TEK and 3 the TAK through
	 * the SM4 chain, and both decrypt slot 63. keyType 1 is refused only after the owner check,
	 * and load failures throw.
	 */
	@JavascriptInterface
	public String decryptDataSM4ByArea(int area, int mkid, int keyType, String data) throws Exception
	{
		{
			validateNull(data, "data");
			validateMinNumber(area, "area", 1);
			validateMaxNumber(area, "area", 60);

			validateMinNumber(mkid, "mkid", 1);
			validateMaxNumber(mkid, "mkid", 1000);

			if(!this.OwnerPermission(area, mkid, keyType)){
				Logger.info(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}

			byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
			byte bcdData[] = HexUtil.toBcd(data, data.length());
			Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
			byte[] resultData = new byte[bcdData.length];
			switch (keyType) {
				case 1 : {
					throw new Exception(LanguageUtils.getInstance().localize("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
				}
				case 2 : {
					if(this.loadTekSm4OfArea(area, mkid)){
						cipher.calculateDes(63, bcdData.length, bcdData, resultData,  0);
					}else{
						throw new Exception(LanguageUtils.getInstance().localize("载入tek失败", "Failed to load tek"));
					}
					break;
				}
				case 3 : {
					if(this.loadTakSm4OfArea(area, mkid)){
						cipher.calculateDes(63, bcdData.length, bcdData, resultData,  0);
					}else{
						throw new Exception(LanguageUtils.getInstance().localize("载入tak失败", "Failed to load tak"));
					}
					break;
				}
				default : throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
			}
			Logger.debug(getClass(), "解密后的数据长度:" + resultData.length);

			return HexUtil.toHexRange(resultData, 0,resultData.length);
		}

	}

	/**
	 * Area track encryption. Area 0 goes to encryptMagTrackNew with mkid as the master-key number.
	 * Otherwise the owner must be allowed for type 6 and the TEK is loaded through the area chain,
	 * where a failure throws. The track then gets the same formatting as in encryptMagTrack before
	 * being encrypted.
	 */
	@JavascriptInterface
	public String encryptMagTrackByArea(int area, int mkid, String data) throws Exception{
		if(area == 0){
			return this.encryptMagTrackNew(mkid, data);
		}else{
			validateNull(data, "data");
			validateMinNumber(area, "area", 1);
			validateMaxNumber(area, "area", 60);

			validateMinNumber(mkid, "mkid", 1);
			validateMaxNumber(mkid, "mkid", 1000);

			if(!this.OwnerPermission(area, mkid, 6)){
				Logger.info(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}
			if(!this.loadTekOfArea(area, mkid)){
				throw new Exception(LanguageUtils.getInstance().localize("载入TEK失败", "Failed to load TEK"));
			}
			Logger.debug(getClass(), "TrackValue length = " + data.length());
			PedKeyManager cipher = new PedKeyManager();
			String srcData = data.replace('=', 'D');
			Logger.debug(getClass(), "等号替换为D以后的数据srcData len:" + srcData.length());
			int k = srcData.length();
			String lenStr;
			if (k > 50) {
				String HexLen = k + "";
				HexLen = TerminalControl.formatLength(HexLen, 4);
				lenStr = HexLen + srcData;
			} else {
				String HexLen = k + "";
				lenStr = HexLen + srcData;
			}

			Logger.debug(getClass(), "len:" + k);
			Logger.debug(getClass(), "加长度以后的数据srcData len:" + lenStr.length());
			k = lenStr.length();
			if ((k % 16) != 0) {
				int Len1 = (16 - k % 16);
				String Pad16 = "0000000000000000";
				Pad16 = Pad16.substring(0, Len1);
				lenStr += Pad16;
			}
			Logger.debug(getClass(), "补0以后的数据srcData len:" + lenStr.length());
			byte[] srcb = lenStr.getBytes();
			byte[] outDatas = new byte[lenStr.length() / 2 + lenStr.length() % 2];
			byte bcdData[] = HexUtil.toBcd(lenStr, lenStr.length());
			Logger.debug(getClass(), "bcdData[" + bcdData.length + "]");
			int len0 = bcdData.length;
			byte[] resultData = new byte[bcdData.length];
			// Slot 63 holds the TEK copy that loadTekOfArea writes as type 5.
			cipher.calculateDes(63, len0, bcdData, resultData, 1);
			Logger.debug(getClass(), "磁道加密后的数据:" + new String(resultData));
			Logger.debug(getClass(), HexUtil.toHex(resultData, resultData.length));

			return HexUtil.toHexRange(resultData, 0,resultData.length);
		}
	}


	/**
	 * Track encryption with the TEK of master key index, in slot getKeySlotIndex(6, index) + 1;
	 * index 1 gives 6. Formatting matches encryptMagTrack, except that the long-track prefix comes
	 * from TerminalControl.leftPad and the text is decoded with hexToBytes.
	 */
	@JavascriptInterface
	public String encryptMagTrackNew(int index, String srcData) throws Exception{
		validateW9110();
		validateNull(srcData, "data");
		Logger.logInfo(this.getClass(), "TrackValue length = " + srcData.length());
		PedKeyManager keyManager = new PedKeyManager();
		String track = srcData.replace('=', 'D');
		int len = track.length();
		String lenTrack;
		if (len > 50) {
			lenTrack = TerminalControl.leftPad(String.valueOf(len), 4) + track;
		} else {
			lenTrack = len + track;
		}
		Logger.logInfo(this.getClass(), "len:" + len);
		int dataLen = lenTrack.length();
		// 补0至16的整数倍
		if (dataLen % 16 != 0) {
			lenTrack = lenTrack + "0000000000000000".substring(0, 16 - dataLen % 16);
		}
		lenTrack.getBytes();
		byte[] bcdBuffer = new byte[lenTrack.length() / 2 + lenTrack.length() % 2];
		byte[] bTrack = HexUtil.hexToBytes(lenTrack, lenTrack.length());
		Logger.logInfo(this.getClass(), "bcdData[" + bTrack.length + "]");
		byte[] pEncTravData = new byte[bTrack.length];
		keyManager.calculateDes(getKeySlotIndex(6, index) + 1, bTrack.length, bTrack, pEncTravData, 1);
		Logger.logInfo(this.getClass(), "磁道加密后的数据:" + new String(pEncTravData));
		Logger.logInfo(this.getClass(), HexUtil.bytesToHex(pEncTravData, pEncTravData.length));
		return HexUtil.toHexString(pEncTravData, 0, pEncTravData.length);
	}

	/**
	 * SM4 area track encryption with a different block rule. The owner must be allowed for type 6
	 * and the TEK is loaded through the SM4 chain. After '=' becomes 'D' and an odd length is
	 * padded with '0', exactly one 16-byte block is encrypted with slot 63.
	 */
	@JavascriptInterface
	public String encryptMagTrackSM4ByArea(int area, int mKID, String srcData) throws Exception {
		validateNull(srcData, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mKID, "mkid", 1);
		validateMaxNumber(mKID, "mkid", 1000);
		if (OwnerPermission(area, mKID, 6) == false) {
			Logger.logError(this.getClass(), "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}
		if(loadTekSm4OfArea(area, mKID) == false) {
			throw new Exception(LanguageUtils.getInstance().localize("载入TEK失败", "Failed to load TEK"));
		}
		Logger.logInfo(this.getClass(), "TrackValue length = " + srcData.length());
		int enTrackKeyIdx = 63;
		PedKeyManager keyManager = new PedKeyManager();
		srcData = srcData.replace('=', 'D');
		int len = srcData.length();
		if (len % 2 != 0) {
			srcData = srcData + "0";
			len++;
		}
		Logger.logInfo(this.getClass(), "len:" + len);

		byte[] bTrack = new byte[0];

		bTrack = HexUtil.hexToBytes(srcData, srcData.length());
		Logger.logInfo(this.getClass(), "bcdData[" + bTrack.length + "]");

		byte[] pEncTravData = new byte[16];
		byte[] enctrack = new byte[16];
		HexUtil.fill(enctrack, (byte) 0xff, 16);

		// 去掉最后一个字节，最多取其前的16字节，不足部分保持0xFF
		if (bTrack.length >= 17) {
			// For 20 bytes this takes bytes 3-18, the 16 bytes that end just before the last byte.
			System.arraycopy(bTrack, (bTrack.length-17), enctrack, 0, 16);
		} else {
			// For 10 bytes it copies bytes 0-8 and leaves the last seven positions 0xFF. An empty
			// track gives a length of -1 here, and arraycopy throws.
			System.arraycopy(bTrack, 0, enctrack, 0, (bTrack.length-1));
		}

		// pEncTravData is 16 bytes, so the hex result is 32 digits.
		keyManager.calculateDes(enTrackKeyIdx, enctrack.length, enctrack, pEncTravData, 1);

		Logger.logInfo(this.getClass(), "enCodeTrack " + HexUtil.toHexString(pEncTravData,0, pEncTravData.length));
		return HexUtil.toHexString(pEncTravData, 0, pEncTravData.length);

	}

	/**
	 * 格式化全部密钥
	 */
	@JavascriptInterface
	public boolean format() throws Exception{
		// Erases all hardware keys, then deletes every stored key file, so ByArea replays have
		// nothing left to restore. File deletion errors are ignored, and only the erase code
		// decides the result. loadProtectKeyNew also calls this when it gets code 0xFEC7.
		boolean result = false;


		int ret = this.cipher.erase();
		try {
			KeyManager.deleteAllKeyFiles();
		} catch (Exception e) {
		}

		if (ret == 0) {
			Logger.logInfo(this.getClass(), "format() sucess");
			result = true;
		} else {
			result = false;
		}

		return result;

	}

	/**
	 * 获取随机数
	 */
	@JavascriptInterface
	public String getRandom(int randomLenth) throws Exception{
		// Requests randomLenth random bytes from the hardware and returns the first randomLenth of
		// them as hex, twice as many characters.
		PosByteArray pba = this.cipher.getRandomBytes(randomLenth);
		Log.d("AIDLPinpad", "获取随机数byte为："+ HexUtil.toHexString(pba.buffer, 0 , pba.buffer.length));
		return HexUtil.toHexString(pba.buffer, 0 , randomLenth);

	}

	/**
	 * Starts offline PIN verification. The event listener is registered first so that
	 * onPedVerifyPin can deliver the result to pinInputListener. A pinLenArray of {4, 6} becomes
	 * the length list "4,6".
	 */
	@JavascriptInterface
	public void inputOfflinePin(byte[] pinLenArray, int timeout) throws Exception {

		securityManager.registerListener(this.eventListener);
		keyboardShown = false;
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger.logInfo(this.getClass(), "设置长度为  "+lenstring);
		Logger.logInfo(this.getClass(), "卡槽为  "+1);
		Logger.logInfo(this.getClass(), "timeout "+timeout);

		int iRet = -1;
		// A negative timeout means 5 * 60 * 1000 = 300000 ms.
		if(timeout < 0) {
			iRet = securityManager.PedVerifyPlainPin(0, 0, 5 * 60  * 1000, lenstring);
		} else {
			// 不超过1000时按秒处理
			if(timeout <= 1000) {
				// Values up to 1000 are treated as seconds: 30 becomes 30000 ms, while 5000 stays
				// 5000 ms.
				timeout = timeout * 1000;
			}
			iRet = securityManager.PedVerifyPlainPin(0, 0, timeout, lenstring);

		}
		

		Logger.logInfo(this.getClass(), "PedVerifyPlainPin iRet = " + iRet);
	
	}


	/**
	 * Starts online PIN entry with key index 1 and a 60000 ms timeout. Only this overload calls
	 * TerminalControl.prepare and resets keyboardKeyCount to 0, so setPinpadLayout sizes its
	 * buffer by device model until onKeyboardShow reports the key count. The PIN block comes back
	 * through PinEventListener.onPedPinBlockRet.
	 */
	@JavascriptInterface
	public void inputOnlinePin(String panBlock, byte[] pinLenArray) throws Exception {
		Logger.logInfo(this.getClass(), "进入inputOnlinePin");
		Logger.logInfo(this.getClass(), "panBlock为 "+panBlock);
		validateW9110();
		keyboardShown = false;
		TerminalControl.prepare();
		securityManager.registerListener(this.eventListener);
		keyboardKeyCount = 0;
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger.logInfo(this.getClass(), "设置卡号为 "+deviceState.dataStore.getCardNumber());
		int iRet = -1;

			// A null panBlock becomes sixteen '0's. A value shorter than 13 characters is
			// left-padded with '0' to 16; for "12345" the format string becomes "%011d", giving
			// eleven zeros.
			if (panBlock == null) {
				panBlock = "0000000000000000";
			} else if (panBlock.length() < 13) {
				String format = String.format("%%0%dd", Integer.valueOf(16 - panBlock.length()));
				format = String.format(format, Integer.valueOf(0));
				panBlock = format + panBlock;
			}
			// Takes the 12 digits before the last one: "1234567890123456" gives substring(3, 15) =
			// "456789012345".
			String cardNumber = panBlock.substring(panBlock.length() - 13,panBlock.length() - 1);

			byte[] pan_na = new byte[24];
			// The 12 digits are left-padded to "0000456789012345". Its 16 ASCII bytes fill
			// pan_na[0..15], and bytes 16-23 stay zero.
			int numLen = 16 - cardNumber.length();
			for (int i1=0; i1<numLen; i1++) {
				cardNumber = "0" + cardNumber;
			}

			System.arraycopy(cardNumber.getBytes(), 0, pan_na, 0, 16);
			System.arraycopy(new byte[8], 0, pan_na, 16, 8);

			// The result code is only logged; the PIN block itself reaches the registered
			// listener.
			iRet = securityManager.PedGetPinBlock(1, 1, 0, 60000, pan_na, lenstring);

		Logger.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);
	}

	/**
	 * Same PAN formatting as the two-argument overload, but with the caller's keyIndex. It neither
	 * calls TerminalControl.prepare nor resets keyboardKeyCount.
	 */
	@JavascriptInterface
	public void inputOnlinePin(String panBlock, byte[] pinLenArray, int keyIndex) throws Exception{
		Logger.logInfo(this.getClass(), "进入inputOnlinePin");
		Logger.logInfo(this.getClass(), "panBlock为 "+panBlock);
		validateW9110();
		keyboardShown = false;
		securityManager.registerListener(this.eventListener);
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger.logInfo(this.getClass(), "设置卡号为 "+deviceState.dataStore.getCardNumber());

		int iRet = -1;

		if (panBlock == null) {
			panBlock = "0000000000000000";
		} else if (panBlock.length() < 13) {
			String format = String.format("%%0%dd", Integer.valueOf(16 - panBlock.length()));
			format = String.format(format, Integer.valueOf(0));
			panBlock = format + panBlock;
		}
		String cardNumber = panBlock.substring(panBlock.length() - 13,panBlock.length() - 1);

		byte[] pan_na = new byte[24];
		int numLen = 16 - cardNumber.length();
		for (int i1=0; i1<numLen; i1++) {
			cardNumber = "0" + cardNumber;
		}

		System.arraycopy(cardNumber.getBytes(), 0, pan_na, 0, 16);
		System.arraycopy(new byte[8], 0, pan_na, 16, 8);

		iRet = securityManager.PedGetPinBlock(1, keyIndex, 0, 60000, pan_na, lenstring);

		Logger.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);

	}

	/**
	 * Area PIN entry. Index 0 goes to inputOnlinePinNew. Otherwise the owner must be allowed for
	 * type 3, and loadTpkOfArea puts the TPK in slot 62, which the PIN-block request then uses. A
	 * TPK load failure throws before the listener is registered.
	 */
	@JavascriptInterface
	public void inputOnlinePinByArea(int index, int mKID, String panBlock, byte[] pinLenArray) throws Exception {

		if (index == 0) {
			inputOnlinePinNew(mKID, panBlock, pinLenArray);
		} else {
			validateMinNumber(index, "area", 1);
			validateMaxNumber(index, "area", 60);
			validateMinNumber(mKID, "mkid", 1);
			validateMaxNumber(mKID, "mkid", 1000);

			if (OwnerPermission(index, mKID, 3) == false) {
				Logger.logError(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}
			if(loadTpkOfArea(index, mKID) == false) {
				throw new Exception(LanguageUtils.getInstance().localize("载入TPK失败", "Load TPK failure"));
			}

			Logger.logInfo(this.getClass(), "进入inputOnlinePin");
			Logger.logInfo(this.getClass(), "panBlock为 "+panBlock);
			keyboardShown = false;
			securityManager.registerListener(this.eventListener);

			String lenstring = "";
			for(int i = 0 ; i < pinLenArray.length ; i ++){
				lenstring = lenstring + pinLenArray[i];
				if(i < (pinLenArray.length - 1)){
					lenstring = lenstring + ',';
				}
			}
			Logger.logInfo(this.getClass(), "设置长度为 "+lenstring);
			Logger.logInfo(this.getClass(), "设置卡号为 "+deviceState.dataStore.getCardNumber());


			int iRet = -1;

			if (panBlock == null) {
				panBlock = "0000000000000000";
			} else if (panBlock.length() < 13) {
				String format = String.format("%%0%dd", Integer.valueOf(16 - panBlock.length()));
				format = String.format(format, Integer.valueOf(0));
				panBlock = format + panBlock;
			}
			String cardNumber = panBlock.substring(panBlock.length() - 13,panBlock.length() - 1);

			byte[] pan_na = new byte[24];
			int numLen = 16 - cardNumber.length();
			for (int i1=0; i1<numLen; i1++) {
				cardNumber = "0" + cardNumber;
			}

			System.arraycopy(cardNumber.getBytes(), 0, pan_na, 0, 16);
			System.arraycopy(new byte[8], 0, pan_na, 16, 8);

			// Slot 62 holds the TPK that loadTpkOfArea has just loaded as type 3.
			int pinkeyindex = 62;

			Logger.logInfo(this.getClass(), "pinkeyindex = " + pinkeyindex);


			iRet = securityManager.PedGetPinBlock(1, pinkeyindex, 0, 60000, pan_na, lenstring);
			Logger.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);
		}

	}

	/**
	 * PIN entry with master key mKID's PIN key, at getKeySlotIndex(3, mKID) without adding 1: mKID
	 * 1 uses slot 3 and mKID 2 uses slot 9.
	 */
	@JavascriptInterface
	public void inputOnlinePinNew(int mKID, String panBlock, byte[] pinLenArray) throws Exception {
		Logger.logInfo(this.getClass(), "进入inputOnlinePin");
		Logger.logInfo(this.getClass(), "panBlock为 "+panBlock);
		validateW9110();
		keyboardShown = false;
		securityManager.registerListener(this.eventListener);
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger.logInfo(this.getClass(), "设置卡号为 "+deviceState.dataStore.getCardNumber());

		int iRet = -1;

		if (panBlock == null) {
			panBlock = "0000000000000000";
		} else if (panBlock.length() < 13) {
			String format = String.format("%%0%dd", Integer.valueOf(16 - panBlock.length()));
			format = String.format(format, Integer.valueOf(0));
			panBlock = format + panBlock;
		}
		String cardNumber = panBlock.substring(panBlock.length() - 13,panBlock.length() - 1);

		byte[] pan_na = new byte[24];
		int numLen = 16 - cardNumber.length();
		for (int i1=0; i1<numLen; i1++) {
			cardNumber = "0" + cardNumber;
		}

		System.arraycopy(cardNumber.getBytes(), 0, pan_na, 0, 16);
		System.arraycopy(new byte[8], 0, pan_na, 16, 8);
		int keyIndex = getKeySlotIndex(3, mKID);
		Logger.logInfo(this.getClass(), "pinkeyindex = " + keyIndex);


		iRet = securityManager.PedGetPinBlock(1, keyIndex, 0, 60000, pan_na, lenstring);
		Logger.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);

	}

	/**
	 * SM4 area PIN entry: like inputOnlinePinByArea without the index-0 path. It loads the TPK
	 * with loadTpkSm4OfArea before requesting the PIN block with key 62.
	 */
	@JavascriptInterface
	public void inputOnlinePinSM4ByArea(int index, int mKID, String panBlock, byte[] pinLenArray) throws Exception {
		validateMinNumber(index, "area", 1);
		validateMaxNumber(index, "area", 60);
		validateMinNumber(mKID, "mkid", 1);
		validateMaxNumber(mKID, "mkid", 1000);

		if (OwnerPermission(index, mKID, 3) == false) {
			Logger.logError(this.getClass(), "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}
		if(loadTpkSm4OfArea(index, mKID) == false) {
			throw new Exception(LanguageUtils.getInstance().localize("载入TPK失败", "Load TPK failure"));
		}

		Logger.logInfo(this.getClass(), "进入inputOnlinePinSM4ByArea");
		Logger.logInfo(this.getClass(), "panBlock为 "+panBlock);
		keyboardShown = false;
		securityManager.registerListener(this.eventListener);

		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger.logInfo(this.getClass(), "设置卡号为 "+deviceState.dataStore.getCardNumber());



		int iRet = -1;

		if (panBlock == null) {
			panBlock = "0000000000000000";
		} else if (panBlock.length() < 13) {
			String format = String.format("%%0%dd", Integer.valueOf(16 - panBlock.length()));
			format = String.format(format, Integer.valueOf(0));
			panBlock = format + panBlock;
		}
		String cardNumber = panBlock.substring(panBlock.length() - 13,panBlock.length() - 1);

		byte[] pan_na = new byte[24];
		int numLen = 16 - cardNumber.length();
		for (int i1=0; i1<numLen; i1++) {
			cardNumber = "0" + cardNumber;
		}

		System.arraycopy(cardNumber.getBytes(), 0, pan_na, 0, 16);
		System.arraycopy(new byte[8], 0, pan_na, 16, 8);


		int pinkeyindex = 62;
		Logger.logInfo(this.getClass(), "pinkeyindex = " + pinkeyindex);

		iRet = securityManager.PedGetPinBlock(1, pinkeyindex, 0, 60000, pan_na, lenstring);
		Logger.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);

	}

	/**
	 * Loads a MAC key from hex with an optional hex check value. An odd length throws; otherwise
	 * loadMacKeyBytes writes the key.
	 */
	@JavascriptInterface
	public  boolean loadMacKey(String keyValue, String checkValue) throws Exception {
		Logger.logInfo(this.getClass(), "loadWorkKey");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
		}
		
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
		}

		if (checkValue != null) {
			return loadMacKeyBytes(HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(checkValue, checkValue.length()));
		} else {
			return loadMacKeyBytes(HexUtil.hexToBytes(keyValue, keyValue.length()), null);
		}
		
		
	}
	
	/**
	 * Area MAC key load; area 0 goes to loadMacKeyNew. Otherwise the TMK is replayed into slot 62
	 * and the key is loaded through it as type 4 into slot 62, with mode 1 when there is a check
	 * value and mode 0 without. The owner is added, and the hex is stored as received under type 4
	 * for loadTakOfArea to replay. A failed TMK or key write returns false.
	 */
	@JavascriptInterface
	public boolean loadMacKeyByArea(int area, int mKID, String keyValue, String keyCheckValue) throws Exception {
		Logger.logInfo(this.getClass(), "loadWorkKey");
		if (area == 0) {
			return loadMacKeyNew(mKID, keyValue, keyCheckValue);
		}
		
		validateNull(keyValue, "keyValue");
		
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
		}
		
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mKID, "mkid", 1);
		validateMaxNumber(mKID, "mkid", 1000);
		if (loadTmkOfArea(area, mKID) == false) {//先载入TMK 再载入TAK
			return false;
		}
		
		if (keyCheckValue != null) {
			byte[] keyVal = HexUtil.hexToBytes(keyValue, keyValue.length());
			byte[] chkVal = HexUtil.hexToBytes(keyCheckValue, keyCheckValue.length());
			if (LoadKey(2, 62, 4, 62, keyVal.length, keyVal, 1, chkVal) == false) {
				return false;
			}
			
			// The owner is added before the key is saved, so a failed save still leaves the owner
			// entry.
			addKeyOwner(area, mKID, 4, EmvManager.getInstance().verifier.appPackageName);
			
			int id = resolveKeyId(area, 4, mKID);
			return KeyManager.saveKeyString(id, 4, keyValue);
		} else {
			byte[] keyVal = HexUtil.hexToBytes(keyValue, keyValue.length());
			if (LoadKey(2, 62, 4, 62, keyVal.length, keyVal, 0, new byte[5]) == false) {
				return false;
			}
			
			addKeyOwner(area, mKID, 4, EmvManager.getInstance().verifier.appPackageName);
			
			int id = resolveKeyId(area, 4, mKID);
			return KeyManager.saveKeyString(id, 4, keyValue);
		}
		
		
	}

	
	

    // ======================== 主密钥 ========================

    @JavascriptInterface
    public boolean loadMainKeyWithKcvNew(final int index, final String key, final String kcv) throws Exception {
        // Public form of loadMasterKey, with validateW9110. It writes the master key through
        // writeKeyAndLogResult with an optional check value framed as 0x04 plus four bytes. The
        // index must be 0..masterKeyCount, and the result is reported to PosSecurityManager.
        byte[] byt_kcv = null;
        Logger.logInfo(getClass(), "loadMainKeyNew");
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
            byt_kcv = HexUtil.hexToBytes(kcv, kcv.length());
            aucCheckBufIn = new byte[5];
            aucCheckBufIn[0] = 0x04;// 首字节为KCV长度
            System.arraycopy(byt_kcv, 0, aucCheckBufIn, 1, 4);
        }
        bufIn = HexUtil.hexToBytes(key, key.length());
        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);
        Logger.logInfo(getClass(), "AIDL主密钥为:****");
        Logger.logInfo(getClass(), "AIDL主密钥byte为:****");
        Logger.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (null != byt_kcv) {
            Logger.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil.bytesToHex(byt_kcv, 0, byt_kcv.length));
        }
        int iRet = cipher.writeKeyAndLogResult(bufIn, index, bufIn.length, aucCheckBufIn);
        if (0 != iRet) {
            Logger.logInfo(getClass(), "载入主密钥失败");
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

    /**
     * Loads an SM4 TMK for an area through its TLK. The stored SM4 TLK is replayed into slot 61,
     * and the 32-digit key is loaded from 0x3D (61) into type 2, slot 0x3E (62). On success the
     * string "havetlk&key&kcv" or "havetlk&key" is stored, the form that loadTmkSm4OfArea parses.
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4ByArea(int area, int tmkid,String key, String kcv) throws Exception {
        Logger.logInfo(getClass(), "loadMainKeyWithKcvByArea");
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
            aucCheckBufIn = HexUtil.hexToBytes(kcv, kcv.length());
            byte[] checkBuf = new byte[5];
            checkBuf[0] = 0x04;// 首字节为KCV长度
            System.arraycopy(aucCheckBufIn, 0, checkBuf, 1, 4);
        }
        bufIn = HexUtil.hexToBytes(key, key.length());
        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + tmkid);
        Logger.logInfo(getClass(), "AIDL主密钥为:****");
        Logger.logInfo(getClass(), "AIDL主密钥byte为:****");
        Logger.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (null != aucCheckBufIn) {
            Logger.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil.bytesToHex(aucCheckBufIn, 0, aucCheckBufIn.length));
        }
        if (null != aucCheckBufIn) {
            Logger.logInfo(getClass(), "kcv不为null");
            // LoadKeySM4 frames the raw KCV bytes itself, taking their first four.
            if (LoadKeySM4(2, 0x3D, 2, 0x3E, bufIn.length, bufIn, 1, aucCheckBufIn)) {
                return KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
            } else {
                return false;
            }
        } else {
            Logger.logInfo(getClass(), "kcv为null");
            if (LoadKeySM4(2, 0x3D, 2, 0x3E, bufIn.length, bufIn, 0, new byte[5])) {
                return KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key);
            } else {
                return false;
            }
        }
    }
    /**
     * SM4 form of loadMainKeyWithKcvNew, writing through writeKeyModeFlag32WithKcv with the same
     * index range and check framing.
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4New(final int index, final String key, final String kcv) throws Exception {
        byte[] byt_kcv = null;
        Logger.logInfo(getClass(), "loadMainKeyNew");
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
            byt_kcv = HexUtil.hexToBytes(kcv, kcv.length());
            aucCheckBufIn = new byte[5];
            aucCheckBufIn[0] = 0x04;// 首字节为KCV长度
            System.arraycopy(byt_kcv, 0, aucCheckBufIn, 1, 4);
        }
        bufIn = HexUtil.hexToBytes(key, key.length());
        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);
        Logger.logInfo(getClass(), "AIDL主密钥为:****");
        Logger.logInfo(getClass(), "AIDL主密钥byte为:****");
        Logger.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (null != byt_kcv) {
            Logger.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil.bytesToHex(byt_kcv, 0, byt_kcv.length));
        }
        int iRet = cipher.writeKeyModeFlag32WithKcv(bufIn, index, bufIn.length, aucCheckBufIn);
        if (0 != iRet) {
            Logger.logInfo(getClass(), "载入主密钥失败");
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
        // Loads a PIN key from hex, with an optional hex check value, through loadPinKeyBytes; an
        // odd length throws.
        Logger.logInfo(getClass(), "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除",
                    "The length of keyValue cannot be divisible by 2"));
        }

        if (check != null) {
            return loadPinKeyBytes(HexUtil.hexToBytes(keyValue, keyValue.length()),
                    HexUtil.hexToBytes(check, check.length()));
        } else {
            return loadPinKeyBytes(HexUtil.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    /**
     * Area PIN key load; area 0 goes to loadPinKeyNew. Otherwise the TMK is replayed into slot 62
     * and the key is loaded through it as type 3 into slot 62. The owner is added and the hex
     * stored under type 3 for loadTpkOfArea. A failure of the TMK or key write returns false.
     */
    @JavascriptInterface
    public boolean loadPinKeyByArea(int area, int mkid, String keyValue, String check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKeyByArea");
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
                byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
                byte[] aucCheckBufIn = HexUtil.hexToBytes(check, check.length());
                if (LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 1, aucCheckBufIn)) {
                    addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.appPackageName);
                    return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                            3, keyValue);
                } else {
                    return false;
                }
            } else {
                byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
                if (LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 0, new byte[5])) {
                    addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.appPackageName);
                    return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                            3, keyValue);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Loads a PIN key with cipher.loadWorkKey and type 1. A check value becomes 0x04 plus its
     * first four bytes; otherwise null is passed. Only 0 counts as success.
     */
    @JavascriptInterface
    public boolean loadPinKeyBytes(final byte[] keyValue, final byte[] check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKeyBytes");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufchk = new byte[5];
        final int iRet;
        if (check != null) {
            bufchk[0] = 4;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.toHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil.toHex(bufchk, bufchk.length));
            iRet = cipher.loadWorkKey(1, keyValue, keyValue.length, bufchk);
        } else {
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.toHex(keyValue, keyValue.length));
            iRet = cipher.loadWorkKey(1, keyValue, keyValue.length, null);
        }
        Logger.logInfo(getClass(), "loadPinKey[iRet]:" + iRet);
        return iRet == 0;
    }

    /**
     * Loads the PIN key of master key mkid into slot getKeySlotIndex(3, mkid); mkid 1 gives slot
     * 3.
     */
    @JavascriptInterface
    public boolean loadPinKeyBytesNew(final int mkid, final byte[] keyValue, final byte[] check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKeyBytes");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufchk = new byte[5];
        final int iRet;
        if (check != null) {
            bufchk[0] = 4;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.toHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil.toHex(bufchk, bufchk.length));
            iRet = cipher.loadWorkKeyByMainKey(mkid, getKeySlotIndex(3, mkid), keyValue, keyValue.length, bufchk);
        } else {
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.toHex(keyValue, keyValue.length));
            iRet = cipher.loadWorkKeyByMainKey(mkid, getKeySlotIndex(3, mkid), keyValue, keyValue.length, null);
        }
        Logger.logInfo(getClass(), "loadPinKey[iRet]:" + iRet);
        return iRet == 0;
    }

    /**
     * SM4 area PIN key load. The SM4 chain replays the TMK, then the key goes from 0x3E (62) into
     * type 3 at 0x3E. Owner and storage updates follow, as in loadPinKeyByArea.
     */
    @JavascriptInterface
    public boolean loadPinKeySM4ByArea(int area, int mkid,String keyValue, String check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKeyByArea");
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
            byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
            byte[] aucCheckBufIn = HexUtil.hexToBytes(check, check.length());
            if (LoadKeySM4(2, 0x3E, 3, 0x3E, bufIn.length, bufIn, 1, aucCheckBufIn)) {
                addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.appPackageName);
                return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                        3, keyValue);
            } else {
                return false;
            }
        } else {
            byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
            if (LoadKeySM4(2, 0x3E, 3, 0x3E, bufIn.length, bufIn, 0, new byte[5])) {
                addKeyOwner(area, mkid, 3, EmvManager.getInstance().verifier.appPackageName);
                return KeyManager.saveKeyString(resolveKeyId(area, 3, mkid),
                        3, keyValue);
            } else {
                return false;
            }
        }
    }

    /**
     * SM4 form of loadPinKeyBytesNew, through loadWorkKeySM4ByMainKey, with the same slot rule.
     */
    @JavascriptInterface
    public boolean loadPinKeyBytesSM4New(int mkid,final byte[] keyValue, final byte[] check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKeyBytes");
        validateW9110();
        validateNull(keyValue, "keyValue");
        byte[] bufchk = new byte[5];
        final int iRet;
        if (check != null) {
            bufchk[0] = 4;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.toHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil.toHex(bufchk, bufchk.length));
            iRet = cipher.loadWorkKeySM4ByMainKey(mkid, getKeySlotIndex(3, mkid), keyValue, keyValue.length, bufchk);
        } else {
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.toHex(keyValue, keyValue.length));
            iRet = cipher.loadWorkKeySM4ByMainKey(mkid, getKeySlotIndex(3, mkid), keyValue, keyValue.length, null);
        }
        Logger.logInfo(getClass(), "loadPinKey[iRet]:" + iRet);
        return iRet == 0;
    }

    /**
     * Hex wrapper over loadPinKeyBytesNew; an odd length throws.
     */
    @JavascriptInterface
    public boolean loadPinKeyNew(final int mkid, final String keyValue, final String check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除",
                    "The length of keyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadPinKeyBytesNew(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()),
                    HexUtil.hexToBytes(check, check.length()));
        } else {
            return loadPinKeyBytesNew(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    /**
     * Hex wrapper over loadPinKeyBytesSM4New; an odd length throws.
     */
    @JavascriptInterface
    public boolean loadPinKeySM4New(int mkid,final String keyValue, final String check) throws Exception {
        Logger.logInfo(getClass(), "loadPinKey");
        validateW9110();
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能被2整除",
                    "KeyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadPinKeyBytesSM4New(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()),
                    HexUtil.hexToBytes(check, check.length()));
        } else {
            return loadPinKeyBytesSM4New(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    // ======================== 保护密钥 ========================

    @JavascriptInterface
    public boolean loadProtectKey(String keyValue) throws Exception {
        // Writes a protect key from hex through writeKeyType9; only 0 counts as success.
        Logger.logInfo(getClass(), "loadProtectKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }

        byte[] bufIn = new byte[keyValue.length() / 2 + keyValue.length() % 2];
        bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());

        int iRet = cipher.writeKeyType9(bufIn, bufIn.length);
        Logger.logInfo(getClass(), "loadProtectKey " + iRet);
        return iRet == 0;
    }

    /**
     * Area 0 writes the key through loadProtectKeyNew2 (type 2, index 64). Areas 1..60 go to
     * loadTlk, which writes slot 61 and stores the hex under the area number so later TMK loads
     * for that area can replay it.
     */
    @JavascriptInterface
    public boolean loadProtectKeyByArea(int area, String keyValue) throws Exception {
        Logger.logInfo(getClass(), "loadProtectKeyByArea");
        if (area == 0) {
            return loadProtectKeyNew2(keyValue);
        } else {
            validateNull(keyValue, "keyValue");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            return loadTlk(area, keyValue);
        }
    }

    /**
     * Writes a protect key as type 1, index 1. It refuses when an SN key is stored at id 1 with
     * type 0x10; a storage error there counts as no key. On return code 0xFEC7 it formats all keys
     * and stored files and calls itself again, so a repeated 0xFEC7 repeats the cycle.
     */
    @JavascriptInterface
    public boolean loadProtectKeyNew(String keyValue) throws Exception {
        Logger.logInfo(getClass(), "loadProtectKeyNew");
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

        byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());

        int ret= LoadKeyI(0, 0, 1, 1, bufIn.length, bufIn, 0, null);
        Logger.logError(getClass(), "loadProtectKeyNew [ret] = " + ret);
        if(0==ret)
            return true;
        else
        {
            if(0xFEC7==ret)
            {
                Logger.logError(getClass(), "原来设备存在TLK，准备执行format操作");
                format();
                return loadProtectKeyNew(keyValue);
            }
            else
                return false;
        }
    }

    /**
     * SM4 area protect key. The key must be 32 hex digits and goes through loadTlkSm4, which
     * writes slot 61 and stores the key under the area number.
     */
    @JavascriptInterface
    public boolean loadProtectKeySM4ByArea(int area, String keyValue) throws Exception {
        Logger.logInfo(getClass(), "loadProtectKeyByArea");
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateEqual(keyValue.length(), "keyValue长度", 32);
        return loadTlkSm4(area, keyValue);
    }

    /**
     * Writes an SM4 protect key as type 1, index 1, with no source key and no check value.
     */
    @JavascriptInterface
    public boolean loadProtectKeySM4New(String keyValue) throws Exception {
        Logger.logInfo(getClass(), "loadProtectKeyNew");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
        return LoadKeySM4(0, 0, 1, 1, bufIn.length, bufIn, 0, null);
    }

    // ======================== SM4 ========================

    @JavascriptInterface
    public boolean loadSM4KeyWithoutEncrypt(int index, byte[] keyValue) throws Exception {
        // Writes a plain SM4 key to slot index through loadPlainSM4Key; only 0 counts as success.
        Logger.logInfo(getClass(), "loadSM4KeyWithoutEncrypt");
        validateW9110();
        validateNull(keyValue, "keyValue");
        // 明文密钥，只记录长度
        Logger.logInfo(getClass(), "loadSM4KeyWithoutEncrypt[bufIn] length:" + keyValue.length);
        final int iRet = cipher.loadPlainSM4Key(index, keyValue, keyValue.length);
        Logger.logInfo(getClass(), "loadSM4KeyWithoutEncrypt[iRet]:" + iRet);
        return iRet == 0;
    }


    /**
     * No-argument constructor. It sets the same defaults as the Context constructor but assigns no
     * context, does not set the PedKeyManager interval, does not create the encryption key file,
     * and keeps pinpadMode at 1.
     */
    public CryptoService() {
        this.pinInputListener = null;
        this.cipher = new PedKeyManager();
        this.securityManager = PosSecurityManager.getDefault();
        this.deviceState = EmvManager.getInstance();
        this.eventListener = new PinEventListener();
        this.pinpadMode = 1;
        this.randomKeyLayout = null;
        this.keyboardKeyCount = 0;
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
    // Hex wrapper over loadTDKeyBytes; an odd length throws before any hardware call.
    boolean result = false;
    Logger.logInfo(this.getClass(), "loadEncKey");
    validateW9110();
    if(keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
    }
    else if(keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
    }
    else {
        if(checkValue != null) {
            result = this.loadTDKeyBytes(HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(checkValue, checkValue.length()));
        }
        else {
            result = this.loadTDKeyBytes(HexUtil.hexToBytes(keyValue, keyValue.length()), null);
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
    // Area TDK load; area 0 goes to loadTDKeyNew. Otherwise the TMK is replayed into slot 62 and
    // the key is loaded through it as type 6 into slot 62. The owner is added under type 6 and the
    // hex stored for loadTekOfArea.
    boolean result = false;
    Logger.logInfo(this.getClass(), "loadTDKeyByArea");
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
            // A TMK that cannot be replayed leaves result false and nothing is written, since
            // loadTmkOfArea returns rather than throws.
            if (this.loadTmkOfArea(area, mkid)) {
                if (kcv != null) {
                    final byte[] keydata = HexUtil.hexToBytes(keyValue, keyValue.length());
                    final byte[] checkData = HexUtil.hexToBytes(kcv, kcv.length());
                    result = this.LoadKey(2, 62, 6, 62, keydata.length, keydata, 1, checkData);
                    if (result) {
                        this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.appPackageName);
                        result = KeyManager.saveKeyString(this.resolveKeyId(area, 6, mkid), 6, keyValue);
                    }
                }
                else {
                    final byte[] keydata = HexUtil.hexToBytes(keyValue, keyValue.length());
                    final byte[] checkData = new byte[5];
                    result = this.LoadKey(2, 62, 6, 62, keydata.length, keydata, 0, checkData);
                    if (result) {
                        this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.appPackageName);
                        result = KeyManager.saveKeyString(this.resolveKeyId(area, 6, mkid), 6, keyValue);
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
    // Writes a TDK with writeKeyType6WithKcv and index 1. A check value becomes 0x04 plus its
    // first four bytes; otherwise null is passed.
    Logger.logInfo(this.getClass(), "loadTDKeyBytes");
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
        Logger.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
        Logger.logInfo(this.getClass(), "loadWorkKey[bufchk]:" + HexUtil.bytesToHex(bufchk, bufchk.length));
        iRet = this.cipher.writeKeyType6WithKcv(1, keyValue, keyValue.length, bufchk);
    }
    else {
        Logger.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
        iRet = this.cipher.writeKeyType6WithKcv(1, keyValue, keyValue.length, null);
    }
    Logger.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

@JavascriptInterface
public boolean loadTDKeyBytesNew(final int mkid, final byte[] keyValue, final byte[] checkValue) throws Exception {
    // Writes master key mkid's TDK into slot getKeySlotIndex(6, mkid); mkid 1 gives slot 5 and
    // mkid 2 gives slot 11.
    Logger.logInfo(this.getClass(), "loadTDKeyBytes");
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
        Logger.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
        Logger.logInfo(this.getClass(), "loadWorkKey[bufchk]:" + HexUtil.bytesToHex(bufchk, bufchk.length));
        iRet = this.cipher.writeKeyType6WithKcv2(mkid, this.getKeySlotIndex(6, mkid), keyValue, keyValue.length, bufchk);
    }
    else {
        Logger.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
        iRet = this.cipher.writeKeyType6WithKcv2(mkid, this.getKeySlotIndex(6, mkid), keyValue, keyValue.length, null);
    }
    Logger.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

@JavascriptInterface
public boolean loadTDKeyBytesSM4New(final int mkid, final byte[] keyValue, final byte[] checkValue) throws Exception {
    // SM4 form of loadTDKeyBytesNew, through writeKeyType6Mode32WithKcv, with the same slot rule.
    Logger.logInfo(this.getClass(), "loadTDKeyBytes");
    boolean ret = true;
    validateW9110();
    validateNull(keyValue, "keyValue");
    int iRet = -1;
    final byte[] bufchk = new byte[5];
    if (checkValue != null) {
        bufchk[0] = 4;
        System.arraycopy(checkValue, 0, bufchk, 1, 4);
        Logger.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
        Logger.logInfo(this.getClass(), "loadWorkKey[bufchk]:" + HexUtil.bytesToHex(bufchk, bufchk.length));
        iRet = this.cipher.writeKeyType6Mode32WithKcv(mkid, this.getKeySlotIndex(6, mkid), keyValue, keyValue.length, bufchk);
    }
    else {
        Logger.logInfo(this.getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
        iRet = this.cipher.writeKeyType6Mode32WithKcv(mkid, this.getKeySlotIndex(6, mkid), keyValue, keyValue.length, null);
    }
    Logger.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
    if (iRet != 0) {
        ret = false;
    }
    return ret;
}

@JavascriptInterface
public boolean loadTDKeyNew(final int mkid, final String keyValue, final String kcv) throws Exception {
    // Hex wrapper over loadTDKeyBytesNew; an odd length throws.
    boolean result = false;
    Logger.logInfo(this.getClass(), "loadEncKey");
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
    }
    if (keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
    }
    if (kcv != null) {
        result = this.loadTDKeyBytesNew(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(kcv, kcv.length()));
    }
    else {
        result = this.loadTDKeyBytesNew(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
    }
    return result;
}

@JavascriptInterface
public boolean loadTDKeySM4ByArea(final int area, final int mkid, final String keyValue, final String kcv) throws Exception {
    // SM4 area TDK load. It replays the TMK with loadTmkSm4OfArea, where area 0 throws, then loads
    // type 6 into slot 62 through it. Owner and stored hex are recorded as in loadTDKeyByArea.
    boolean result = false;
    Logger.logInfo(this.getClass(), "loadTDKeyByArea");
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
            final byte[] keydata = HexUtil.hexToBytes(keyValue, keyValue.length());
            final byte[] checkData = HexUtil.hexToBytes(kcv, kcv.length());
            result = this.LoadKeySM4(2, 62, 6, 62, keydata.length, keydata, 1, checkData);
            if (result) {
                this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.appPackageName);
                result = KeyManager.saveKeyString(this.resolveKeyId(area, 6, mkid), 6, keyValue);
            }
        }
        else {
            final byte[] keydata = HexUtil.hexToBytes(keyValue, keyValue.length());
            final byte[] checkData = new byte[5];
            result = this.LoadKeySM4(2, 62, 6, 62, keydata.length, keydata, 0, checkData);
            if (result) {
                this.addKeyOwner(area, mkid, 6, EmvManager.getInstance().verifier.appPackageName);
                result = KeyManager.saveKeyString(this.resolveKeyId(area, 6, mkid), 6, keyValue);
            }
        }
    }
    return result;
}

@JavascriptInterface
public boolean loadTDKeySM4New(final int mkid, final String keyValue, final String kcv) throws Exception {
    // Hex wrapper over loadTDKeyBytesSM4New; an odd length throws.
    boolean result = false;
    Logger.logInfo(this.getClass(), "loadEncKey");
    validateW9110();
    validateNull(keyValue, "keyValue");
    if (keyValue.length() % 2 > 0) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能被2整除", "KeyValue cannot be divisible by 2"));
    }
    if (kcv != null) {
        result = this.loadTDKeyBytesSM4New(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(kcv, kcv.length()));
    }
    else {
        result = this.loadTDKeyBytesSM4New(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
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
    // Writes a plain TDK with writeTdesKey and type 6; only its length is logged.
    boolean ret = true;
    Logger.logInfo(this.getClass(), "loadTDKeyWithoutEncrypt");
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
    }
    int iRet = -1;
    // 明文密钥不写入日志，只记录长度
    Logger.logInfo(this.getClass(), "loadTDKeyWithoutEncrypt[bufIn] length:" + keyValue.length);
    iRet = this.cipher.writeTdesKey(6, keyValue, keyValue.length);
    Logger.logInfo(this.getClass(), "loadTDKey[iRet]:" + iRet);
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
    // Hex wrapper over loadWorkKeyBytes. Unlike the other wrappers, odd-length key text returns
    // false instead of throwing.
    Logger.logInfo(this.getClass(), "loadWorkKey tmkid = " + tmkid + " keytype = " + keyType + " keyid = " + keyid + " keyValue = " + keyValue + " kcv = " + kcv);
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
    }
    if (keyValue.length() % 2 > 0) {
        return false;
    }
    if (kcv != null) {
        return loadWorkKeyBytes(tmkid, keyType, keyid, HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(kcv, kcv.length()));
    }
    return loadWorkKeyBytes(tmkid, keyType, keyid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
}

/**
 * 下载工作密钥
 *
 * @param keyValue   密钥内容
 * @throws Exception
 */
@JavascriptInterface
public boolean loadWorkKey(final String keyValue) throws Exception {
    // Passes the record stream to loadKey after the null check; loadKey holds the 54-character
    // record layout.
    Logger.logInfo(this.getClass(), "loadWorkKey");
    validateW9110();
    if (keyValue == null) {
        throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
    }
    return loadKey(keyValue);
}

/**
 * 设置输入密码的回调
 *
 * @param listener 输入密码完成后，密码回调数据
 * @throws Exception
 */
@JavascriptInterface
public void setOnPinInputListener(final PinInputListener listener) throws Exception {
    // Stores the listener that PinEventListener calls. It must be set before any PIN entry,
    // because the callbacks call it without a null check. A newer listener replaces an older one.
    Logger.logInfo(this.getClass(), "setOnPinInputListener---0");
    if (listener == null) {
        throw new Exception(LanguageUtils.getInstance().localize("OnPinInputListener不能为null", "The OnPinInputListener cannot be null"));
    }
    if (this.pinInputListener == null) {
        Logger.logInfo(this.getClass(), "pinpad_listener为空");
        this.pinInputListener = listener;
    }
    else {
        Logger.logInfo(this.getClass(), "pinpad_listener不为空");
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
    // Sends a key layout to the PIN pad, eight bytes per key. A keyboardKeyCount of 12 needs
    // exactly 96 bytes, and 13 accepts 96 or 104 into a 104-byte buffer. A count of 0 or any other
    // value falls back to the model check: small-keypad models need 96, others accept 96 or 104. A
    // 96-byte layout in a 104-byte buffer leaves the last 8 bytes zero.
    int iRet = 0;
    byte[] keybuffer = null;
    if (this.keyboardKeyCount == 0) {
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
    else if (this.keyboardKeyCount == 12) {
        keybuffer = new byte[96];
        if (keyValue.length != 96) {
            throw new Exception(LanguageUtils.getInstance().localize("setPinpadLayout下送键值长度错误", "SetPinpadLayout error of key-value length"));
        }
    }
    else if (this.keyboardKeyCount == 13) {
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
    // In shuffled mode, the layout given in sequential key order is rearranged into the order
    // captured by onKeyboardShow, so that event must come before this call.
    if (this.pinpadMode == 0) {
        final byte[] keybufferRandom = new byte[keybuffer.length];
        switchFixToRandomBytes(keybufferRandom, keybuffer, this.randomKeyLayout);
        Logger.logInfo(this.getClass(), "inputOnlinePin:转换完成的乱序按键位置为 = " + HexUtil.bytesToHex(keybufferRandom, keybufferRandom.length));
        iRet = this.securityManager.PedSetKeyLayout(keybufferRandom, 0);
    }
    else {
        iRet = this.securityManager.PedSetKeyLayout(keybuffer, 0);
    }
    Logger.logInfo(this.getClass(), "inputOnlinePin:PedSetKeyLayout iret = " + iRet);
}

/**
 * 设置Pinpad输入模式
 *
 * @param mode pinpad模式 0：乱序模式 1：顺序模式
 * @throws Exception
 */
@JavascriptInterface
public void setPinpadMode(final int mode) throws Exception {
    // Only 0 and 1 are kept, both in EmvManager and in the field; anything else throws without
    // changing either.
    if(mode == 0 || mode == 1) {
        EmvManager.getInstance().savePinpadMode(mode);
        this.pinpadMode = mode;
        return;
    }
    throw new Exception(LanguageUtils.getInstance().localize("pinpad模式出错", "The pinpad mode went wrong"));
}

/**
 * Receives PosSecurityManager events for one PIN request. The input methods register it, and the
 * completion callbacks unregister it and release the pinpad before notifying pinInputListener, so
 * each later request registers it again.
 */
private class PinEventListener implements PosSecurityManager.EventListener {
    @Override
    public void onHwSensorTriggered(final PosSecurityManager arg0, final int arg1, final byte[] arg2, final byte[] arg3) {
        Logger.logInfo(this.getClass(), "onHwSensorTriggered:" + arg1);
    }

    /**
     * PIN block returned. With keyLoading false, bufOut holds a length byte followed by the PIN
     * block. The block is copied into EMV entry 52 and marked present, the online PIN result is
     * set to 0, and the block's hex text goes to the listener as ASCII bytes. For example, {08
     * followed by 8 bytes} becomes 16 hex characters.
     */
    @Override
    public void onPedPinBlockRet(final PosSecurityManager arg0, final int arg1, final byte[] bufOut) {
        Logger.logInfo(this.getClass(), "onPedPinBlockRet:" + HexUtil.bytesToHex(bufOut, bufOut.length));
        if (!CryptoService.this.keyLoading) {
            // 首字节为PIN数据长度，其后为PIN数据
            final byte pinLen = bufOut[0];
            // The length byte sizes the copy: a value of 8 copies bufOut[1..8].
            final byte[] pin = new byte[pinLen];
            System.arraycopy(bufOut, 1, pin, 0, pinLen);
            PbocController.emvManager.EmvSetOnlinePinResult(0);
            CryptoService.this.deviceState.aidEntries[52].present = true;
            CryptoService.this.deviceState.aidEntries[52].value = new byte[pinLen];
            System.arraycopy(pin, 0, CryptoService.this.deviceState.aidEntries[52].value, 0, pinLen);
            CryptoService.this.deviceState.aidEntries[52].length = pinLen;
            final String pinStr = HexUtil.bytesToHex(CryptoService.this.deviceState.aidEntries[52].value, 0, pinLen);
            try {
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
                CryptoService.this.PinBeepStart();
                CryptoService.this.pinInputListener.onInputResult(pinStr.getBytes(), false);
            } catch (RemoteException e) {
                // If the listener throws RemoteException, the event listener and pinpad are
                // released once more.
                e.printStackTrace();
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
            }
        }
        else {
            // With keyLoading true, the buffer is passed on unparsed and EMV data is left
            // untouched.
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

    /**
     * Only event code 131 is handled; any other code is just logged and the listener stays
     * registered.
     */
    @Override
    public void onError(final PosSecurityManager arg0, final int eventCode, final int result) {
        Logger.logInfo(this.getClass(), "onError:" + eventCode + " " + result);
        if (eventCode == 131) {
            try {
                CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
                TerminalControl.releasePinpad();
                // Result 65231 is passed on as an input result with no data and the flag set, and
                // 64524 as an abort, both with a beep. Any other result goes to onError without a
                // beep.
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
        Logger.logInfo(this.getClass(), "onKeyboardonInfo:" + eventCode + " " + arg2);
    }

    /**
     * Offline PIN verification result. The listener and pinpad are released and the beep sent
     * before reporting; an arg1 of 0 passes arg2 on as the result.
     */
    @Override
    public void onPedVerifyPin(final PosSecurityManager arg0, final int arg1, final byte[] arg2) {
        Logger.logInfo(this.getClass(), "onPedVerifyPin:" + arg1);
        try {
            CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
            TerminalControl.releasePinpad();
            CryptoService.this.PinBeepStart();
            if (arg1 == 0) {
                CryptoService.this.pinInputListener.onInputResult(arg2, false);
            }
            else {
                // 脱机PIN验证失败，返回剩余尝试次数
                CryptoService.this.pinInputListener.onError(arg2[0]);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            CryptoService.this.securityManager.unregisterListener(CryptoService.this.eventListener);
            TerminalControl.releasePinpad();
        }
    }

    @Override
    public void onHwSelfCheckRet(final PosSecurityManager arg0, final int arg1, final int arg2) {
        Logger.logInfo(this.getClass(), "onHwSelfCheckRet:" + arg1);
    }

    /**
     * Keyboard shown; only the first event after an input method reset keyboardShown is handled.
     * keyboardKeyCount records keydata.length for setPinpadLayout. In shuffled mode, the device
     * order is saved in randomKeyLayout, and the listener gets a copy with '1'-'9' at positions
     * 0-8 and '0' at 10. This is the order setPinpadLayout expects back; positions 9 and 11 onward
     * keep the device bytes.
     */
    @Override
    public void onKeyboardShow(final PosSecurityManager posSecurityManager, final byte[] keydata, final int keynum) {
        Logger.logInfo(this.getClass(), "onKeyboardShow: length = " + keydata.length + " data = " + HexUtil.bytesToHex(keydata, keydata.length));
        Logger.logInfo(this.getClass(), "onKeyboardShow: timeout = " + keynum);
        if (!CryptoService.this.keyboardShown) {
            CryptoService.this.keyboardShown = true;
            try {
                CryptoService.this.keyboardKeyCount = keydata.length;
                if (CryptoService.this.pinpadMode == 0) {
                    // 保存乱序按键，并向上层返回顺序按键布局（'1'-'9' 和 '0'）
                    CryptoService.this.randomKeyLayout = new byte[keydata.length];
                    final byte[] fixLayout = new byte[keydata.length];
                    System.arraycopy(keydata, 0, CryptoService.this.randomKeyLayout, 0, keydata.length);
                    System.arraycopy(keydata, 0, fixLayout, 0, keydata.length);
                    // 49 to 57 are the ASCII codes of '1' to '9', and 48 is '0'.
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
                    Logger.logInfo(this.getClass(), "onKeyboardShow: 乱序按键 " + HexUtil.bytesToHex(CryptoService.this.randomKeyLayout, CryptoService.this.randomKeyLayout.length));
                    Logger.logInfo(this.getClass(), "onKeyboardShow: 顺序按键" + HexUtil.bytesToHex(fixLayout, fixLayout.length));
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

    /**
     * Key press: values 0 to 36 are forwarded with a beep as onKeyInput(ret, 0); anything outside
     * that range is only logged.
     */
    @Override
    public void onKeyboardInput(final PosSecurityManager posSecurityManager, final int ret) {
        Logger.logInfo(this.getClass(), "onKeyboardInput:" + ret);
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
        Logger.logInfo(this.getClass(), "onPedKeyManageRet:" + arg1);
    }
}

    /**
     * Writes a MAC key through writeTdesKeyMode32WithKcv with index 1, with the check value framed
     * as 0x04 plus four bytes, or null. Only 0 counts as success.
     */
    @JavascriptInterface
    public boolean loadMacKeyBytes(byte[] keyValue, byte[] check) throws Exception {
        Logger.logInfo(getClass(), "loadMacKeyBytes");
        int iRet;
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be nul"));
        }
        byte[] bufchk = new byte[5];
        if (check != null) {
            bufchk[0] = 0x04;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil.bytesToHex(bufchk, bufchk.length));
            iRet = this.cipher.writeTdesKeyMode32WithKcv(1, keyValue, keyValue.length, bufchk);
        } else {

            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            iRet = this.cipher.writeTdesKeyMode32WithKcv(1, keyValue, keyValue.length, null);
        }
        Logger.logInfo(getClass(), "loadWorkKey[iRet]:" + iRet);
        return iRet == 0 ? true : false;
    }
    /**
     * Writes master key mkid's MAC key into slot getKeySlotIndex(4, mkid) through writeKeyType4;
     * mkid 1 gives slot 1 and mkid 3 gives slot 13.
     */
    @JavascriptInterface
    public boolean loadMacKeyBytesNew(int mkid, byte[] keyValue, byte[] check) throws Exception {
        Logger.logInfo(getClass(), "loadMacKeyBytes");
        int iRet;
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        byte[] bufchk = new byte[5];
        if (check != null) {
            bufchk[0] = 0x04;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil.bytesToHex(bufchk, bufchk.length));
            iRet = this.cipher.writeKeyType4(mkid, getKeySlotIndex(4, mkid), keyValue, keyValue.length, bufchk);

        } else {

            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            iRet = this.cipher.writeKeyType4(mkid, getKeySlotIndex(4, mkid), keyValue, keyValue.length, null);

        }
        Logger.logInfo(getClass(), "loadWorkKey[iRet]:" + iRet);
        return iRet == 0 ? true : false;
    }

    /**
     * SM4 form of loadMacKeyBytesNew, through writeKeyType4Mode32WithKcv, with the same slot rule.
     */
    @JavascriptInterface
    public boolean loadMacKeyBytesSM4New(int mkid, byte[] keyValue, byte[] check) throws Exception {
        Logger.logInfo(getClass(), "loadMacKeyBytes");
        int iRet;
        validateW9110();
        validateNull(keyValue,"keyValue");
        byte[] bufchk = new byte[5];
        if (check != null) {
            bufchk[0] = 0x04;
            System.arraycopy(check, 0, bufchk, 1, 4);
            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            Logger.logInfo(getClass(), "loadWorkKey[bufchk]:" + HexUtil.bytesToHex(bufchk, bufchk.length));
            iRet = this.cipher.writeKeyType4Mode32WithKcv(mkid, getKeySlotIndex(4, mkid), keyValue, keyValue.length, bufchk);

        } else {

            Logger.logInfo(getClass(), "loadWorkKey[bufIn]:" + HexUtil.bytesToHex(keyValue, keyValue.length));
            iRet = this.cipher.writeKeyType4Mode32WithKcv(mkid, getKeySlotIndex(4, mkid), keyValue, keyValue.length, null);

        }
        Logger.logInfo(getClass(), "loadWorkKey[iRet]:" + iRet);
        return iRet == 0 ? true : false;
    }

    /**
     * Hex wrapper over loadMacKeyBytesNew; an odd length throws.
     */
    @JavascriptInterface
    public boolean loadMacKeyNew(int mkid, String keyValue, String check) throws Exception {
        Logger.logInfo(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不可为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadMacKeyBytesNew(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(check, check.length()));
        } else {
            return loadMacKeyBytesNew(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
        }
    }


    /**
     * Writes the hex through writeMasterKey. Unlike the other loaders, it counts any positive
     * return as success; 0 and negative codes give false.
     */
    @JavascriptInterface
    public boolean loadMacKeyNotDecrpt(String keyValue) throws Exception {
        Logger.logInfo(getClass(), "loadWorkKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
        int result = this.cipher.writeMasterKey(bufIn, bufIn.length);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * SM4 area MAC key load. The SM4 chain replays the TMK and the key goes into type 4, slot 62
     * through it. Owner and stored hex are updated as in loadMacKeyByArea, and a failed TMK load
     * returns false.
     */
    @JavascriptInterface
    public boolean loadMacKeySM4ByArea(int area, int mkid, String keyValue, String check) throws Exception {
        Logger.logInfo(getClass(), "loadWorkKey");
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
            byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
            byte[] kcv = HexUtil.hexToBytes(check, check.length());
            if (!LoadKeySM4(2, 62, 4, 62, bufIn.length, bufIn, 1, kcv))
                return false;
            addKeyOwner(area, mkid, 4, EmvManager.getInstance().verifier.appPackageName);
            result = KeyManager.saveKeyString(resolveKeyId(area, 4, mkid), 4, keyValue);
        } else {
            byte[] bufIn = HexUtil.hexToBytes(keyValue, keyValue.length());
            if (!LoadKeySM4(2, 62, 4, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
            addKeyOwner(area, mkid, 4, EmvManager.getInstance().verifier.appPackageName);
            result = KeyManager.saveKeyString(resolveKeyId(area, 4, mkid), 4, keyValue);
        }

        return result;
    }

    /**
     * Hex wrapper over loadMacKeyBytesSM4New; an odd length throws.
     */
    @JavascriptInterface
    public boolean loadMacKeySM4New(int mkid, String keyValue, String check) throws Exception {
        Logger.logInfo(getClass(), "loadWorkKey");
        validateW9110();
        validateNull(keyValue,"keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstance().localize("keyValue不能被2整除", "KeyValue cannot be divisible by 2"));
        }
        if (check != null) {
            return loadMacKeyBytesSM4New(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), HexUtil.hexToBytes(check, check.length()));
        } else {
            return loadMacKeyBytesSM4New(mkid, HexUtil.hexToBytes(keyValue, keyValue.length()), null);
        }
    }

    /**
     * Writes a plain master key into index through writeKeyDebug and reports 2 or 0 to
     * PosSecurityManager. Nothing is stored in KeyManager, and the index is not range-checked.
     */
    @JavascriptInterface
    public boolean loadMainKey(int index, String key) throws Exception {
        Logger.logInfo(getClass(), "loadMainKey");
        boolean result = false;
        int iRet = 1;
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不能为null", "The key cannot be null"));
        }
        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];
        byte[] bufIn = HexUtil.hexToBytes(key, key.length());
        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);
        iRet = cipher.writeKeyDebug(bufIn, index, bufIn.length);
        if (iRet != 0) {
            Logger.logInfo(getClass(), "载入主密钥失败");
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
     * Same as loadMainKey(int, String) with index 1; loadMainKeyWithKcv uses it after decrypting.
     */
    @JavascriptInterface
    public boolean loadMainKey(String key) throws Exception {
        Logger.logInfo(getClass(), "loadMainKey");
        boolean result = false;
        int iRet = 1;
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不能为null", "The key cannot be null"));
        }
        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];
        byte[] bufIn = HexUtil.hexToBytes(key, key.length());
        iRet = cipher.writeKeyDebug(bufIn, 1, bufIn.length);
        if (iRet != 0) {
            Logger.logInfo(getClass(), "载入主密钥失败");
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
        // Area 0 goes to loadMainKeyNew with index as the master-key number. Otherwise the plain
        // key is written as type 2 into slot 62 and the success is reported. The hex is then
        // stored under type 2 in the plain form that loadTmkOfArea writes back directly. A failed
        // write returns false without reporting.
        boolean result = false;
        Logger.logInfo(getClass(), "loadMainKeyByArea");
        if (area == 0) {
            result = loadMainKeyNew(index, key);
        } else {

        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        byte[] bufIn = HexUtil.hexToBytes(key, key.length());
        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);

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

    /**
     * Writes a plain master key to index through writeKeyDebug and reports the result, with no
     * range check and no storage.
     */
    @JavascriptInterface
    public boolean loadMainKeyNew(int index, String key) throws Exception {
        Logger.logInfo(getClass(), "loadMainKeyNew");
        boolean result = false;
        validateW9110();
        int iRet;
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }

        byte[] bufIn = HexUtil.hexToBytes(key, key.length());

        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        iRet = cipher.writeKeyDebug(bufIn, index, bufIn.length);

        if (iRet != 0) {
            Logger.logInfo(getClass(), "载入主密钥失败 " + iRet);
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
     * SM4 area TMK. The 32-digit plain key goes into type 2, slot 62 with LoadKeySM4 and, on
     * success, is stored in plain form for loadTmkSm4OfArea. There is no area-0 path.
     */
    @JavascriptInterface
    public boolean loadMainKeySM4ByArea(int area, int index, String key) throws Exception {
        boolean result = false;
        Logger.logInfo(getClass(), "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);

        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);

        validateEqual(key.length(),"key.length()",32);
        byte[] bufIn = HexUtil.hexToBytes(key, key.length());
        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        if (LoadKeySM4(0, 0, 2, 62, bufIn.length, bufIn, 0, new byte[5])) {
            try {
                securityManager.SysSetWriteKeyResult(0x00);
            } catch (Exception e) {
            }
            result = KeyManager.saveKeyString(resolveKeyId(area, 2, index), 2, key);
        }
        return result;
    }
    /**
     * Writes an SM4 plain master key to index through writeKeyMode32, with the same reporting as
     * loadMainKeyNew.
     */
    @JavascriptInterface
    public boolean loadMainKeySM4New(int index, String key) throws Exception {
        Logger.logInfo(getClass(), "loadMainKeyNew");
        boolean result = false;
        int iRet = 1;
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }

        byte[] keyValue = new byte[key.length() / 2 + key.length() % 2];
        byte[] bufIn = HexUtil.hexToBytes(key, key.length());

        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + index);

        iRet = cipher.writeKeyMode32(bufIn, index, bufIn.length);

        if (iRet != 0) {
            Logger.logInfo(getClass(), "载入主密钥失败");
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
     * Loads a master key that arrives encrypted; decryptData with keyType 4 (slot 9) recovers it.
     * With a KCV, writeKeyType12 writes the plain key to the temporary key and sixteen '0' digits
     * are encrypted with keyType 5 (slot 12). The key is loaded into index 1 only when that
     * ciphertext starts with kcv, and a mismatch returns false. Without a KCV, the key is loaded
     * directly.
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcv(String key, String kcv) throws Exception {
        Logger.logInfo(getClass(), "loadMainKeyWithKcv: kcv = " + kcv);
        validateW9110();
        boolean result = false;
        int iRet = 1;
        if (key == null) {
            throw new Exception(LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
        }
        String mainKeyTmp = decryptData(4, key);
        if (kcv != null) {
            byte[] keyValue = new byte[mainKeyTmp.length() / 2 + mainKeyTmp.length() % 2];
            byte[] bufIn = HexUtil.hexToBytes(mainKeyTmp, mainKeyTmp.length());

            cipher.writeKeyType12(bufIn, bufIn.length);
            Logger.logInfo(getClass(), "将主密钥明文写入tmp密钥");
            String dataEnc = encryptData(5, "0000000000000000");
            Logger.logInfo(getClass(), "tmp密钥计算kcv为 = " + dataEnc);
            // startsWith compares only as many characters as kcv has, so an eight-digit kcv checks
            // the first four ciphertext bytes.
            if (dataEnc.startsWith(kcv)) {
                Logger.logInfo(getClass(), "kcv比对正确");
                result = loadMainKey(mainKeyTmp);
            } else {
                Logger.logInfo(getClass(), "kcv比对错误");
            }

        } else {
            Logger.logInfo(getClass(), "kcv 为null,直接写入主密钥");
            result = loadMainKey(mainKeyTmp);
        }
        return result;
    }

    /**
     * Area 0 goes to loadMasterKey with tmkid as the index 0..10. Otherwise the area TLK is
     * replayed into slot 61 and the TLK-wrapped key is loaded from 61 into type 2, slot 62. On
     * success it is stored as "havetlk&key&kcv" or "havetlk&key", which tells loadTmkOfArea to
     * reload the TLK before replaying it.
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvByArea(int area, int tmkid, String key, String kcv) throws Exception {
        boolean result=false;
        Logger.logInfo(getClass(), "loadMainKeyWithKcvByArea");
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
            bufchk = HexUtil.hexToBytes(kcv, kcv.length());
            byte[] kcvBuf = new byte[5];
            kcvBuf[0] = 0x04;
            System.arraycopy(bufchk, 0, kcvBuf, 1, 4);
        }
        byte[] bufIn = HexUtil.hexToBytes(key, key.length());

        Logger.logInfo(getClass(), "AIDL主密钥索引为:" + tmkid);
        Logger.logInfo(getClass(), "AIDL主密钥为:****");
        Logger.logInfo(getClass(), "AIDL主密钥byte为:****");
        Logger.logInfo(getClass(), "AIDL主密钥kcv为:" + kcv);
        if (bufchk != null) {
            Logger.logInfo(getClass(), "AIDL主密钥kcv byte为:" + HexUtil.rangeToHex(bufchk, 0, bufchk.length));
        }
        if (bufchk != null) {
            Logger.logInfo(getClass(), "kcv不为null");
            // LoadKey frames the raw check bytes itself, using their first four, in mode 1.
            if (LoadKey(2, 61, 2, 62, bufIn.length, bufIn, 1, bufchk)) {
                result = KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);


            }
        } else {
            Logger.logInfo(getClass(), "kcv为null");
            if (LoadKey(2, 61, 2, 62, bufIn.length, bufIn, 0, new byte[5])) {
                result = KeyManager.saveKeyString(resolveKeyId(area, 2, tmkid), 2, "havetlk&" + key);
            }
        }
        }
        return result;
    }
}
