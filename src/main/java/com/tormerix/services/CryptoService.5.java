package com.tormerix.services;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;

public class CryptoService extends BaseService {


	private PedKeyManager pedKeyManager = new PedKeyManager();
	private PosSecurityManager posecm = PosSecurityManager.getDefault();
	private EmvManager emvInstance = EmvManager.getInstance();
	private PinEventListener eventListener = new PinEventListener();
	private byte[] buffer = null;
	private int pinTryCount = 0;//计算密码尝试次数

	@JavascriptInterface
	public String encryptMagTrackNew(int index, String srcData) throws Exception{
		validateW9110();
		validateNull(srcData, "data");
		Logger2.logInfo(this.getClass(), "TrackValue length = " + srcData.length());
		PedKeyManager keyManager = new PedKeyManager();
		String track = srcData.replace('=', 'D');
		int len = track.length();
		String lenTrack;
		if (len > 50) {
			lenTrack = TerminalControl.leftPad(String.valueOf(len), 4) + track;
		} else {
			lenTrack = len + track;
		}
		Logger2.logInfo(this.getClass(), "len:" + len);
		int dataLen = lenTrack.length();
		// 补0至16的整数倍
		if (dataLen % 16 != 0) {
			lenTrack = lenTrack + "0000000000000000".substring(0, 16 - dataLen % 16);
		}
		lenTrack.getBytes();
		byte[] bcdBuffer = new byte[lenTrack.length() / 2 + lenTrack.length() % 2];
		byte[] bTrack = HexUtil2.hexToBytes(lenTrack, lenTrack.length());
		Logger2.logInfo(this.getClass(), "bcdData[" + bTrack.length + "]");
		byte[] pEncTravData = new byte[bTrack.length];
		keyManager.encrypt(computeKeyIndex(6, index), bTrack.length, bTrack, pEncTravData, 1);
		Logger2.logInfo(this.getClass(), "磁道加密后的数据:" + new String(pEncTravData));
		Logger2.logInfo(this.getClass(), HexUtil2.bytesToHex(pEncTravData, pEncTravData.length));
		return HexUtil2.toHexString(pEncTravData, 0, pEncTravData.length);
	}

	@JavascriptInterface
	public String encryptMagTrackSM4ByArea(int area, int mKID, String srcData) throws Exception {
		validateNull(srcData, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mKID, "mkid", 1);
		validateMaxNumber(mKID, "mkid", 1000);
		if (OwnerPermission(area, mKID, 6) == false) {
			Logger2.logError(this.getClass(), "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}
		if(loadTekSm4OfArea(area, mKID) == false) {
			throw new Exception(LanguageUtils.getInstance().localize("载入TEK失败", "Failed to load TEK"));
		}
		Logger2.logInfo(this.getClass(), "TrackValue length = " + srcData.length());
		int enTrackKeyIdx = 63;
		PedKeyManager keyManager = new PedKeyManager();
		srcData = srcData.replace('=', 'D');
		int len = srcData.length();
		if (len % 2 != 0) {
			srcData = srcData + "0";
			len++;
		}
		Logger2.logInfo(this.getClass(), "len:" + len);

		byte[] bTrack = new byte[0];

		bTrack = HexUtil2.hexToBytes(srcData, srcData.length());
		Logger2.logInfo(this.getClass(), "bcdData[" + bTrack.length + "]");

		byte[] pEncTravData = new byte[16];
		byte[] enctrack = new byte[16];
		HexUtil2.fill(enctrack, (byte) 0xff, 16);

		// 去掉最后一个字节，最多取其前的16字节，不足部分保持0xFF
		if (bTrack.length >= 17) {
			System.arraycopy(bTrack, (bTrack.length-17), enctrack, 0, 16);
		} else {
			System.arraycopy(bTrack, 0, enctrack, 0, (bTrack.length-1));
		}

		keyManager.encrypt(enTrackKeyIdx, len, enctrack, pEncTravData, 1);

		Logger2.logInfo(this.getClass(), "enCodeTrack " + HexUtil2.toHexString(pEncTravData,0, pEncTravData.length));
		return HexUtil2.toHexString(pEncTravData, 0, pEncTravData.length);

	}

	/**
	 * 格式化全部密钥
	 */
	@JavascriptInterface
	public boolean format() throws Exception{
		boolean result = false;


		int ret = this.pedKeyManager.formatKeys();
		try {
			KeyManager.deleteAllKeyFiles();
		} catch (Exception e) {
		}

		if (ret == 0) {
			Logger2.logInfo(this.getClass(), "format() sucess");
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
		PosByteArray pba = this.pedKeyManager.getRandom(randomLenth);
		Log.d("AIDLPinpad", "获取随机数byte为："+ HexUtil2.toHexString(pba.buffer, 0 , pba.buffer.length));
		String pin = HexUtil2.toHexString(pba.buffer, 0 , randomLenth);
		return pin;

	}

	@JavascriptInterface
	public void inputOfflinePin(byte[] pinLenArray, int timeout) throws Exception {

		posecm.registerListener(this.eventListener);
		needShowUI = false;
		waitingForPin = false;
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger2.logInfo(this.getClass(), "设置长度为  "+lenstring);
		Logger2.logInfo(this.getClass(), "卡槽为  "+1);
		Logger2.logInfo(this.getClass(), "timeout "+timeout);

		int iRet = -1;
		if(timeout < 0) {
			iRet = posecm.PedVerifyPlainPin(0, 0, 5 * 60  * 1000, lenstring);
		} else {
			// 不超过1000时按秒处理
			if(timeout <= 1000) {
				timeout = timeout * 1000;
			}
			iRet = posecm.PedVerifyPlainPin(0, 0, timeout, lenstring);

		}
		

		Logger2.logInfo(this.getClass(), "PedVerifyPlainPin iRet = " + iRet);
	
	}

	private boolean needShowUI = false;
	private boolean waitingForPin = false;

	@JavascriptInterface
	public void inputOnlinePin(String panBlock, byte[] pinLenArray) throws Exception {
		Logger2.logInfo(this.getClass(), "进入inputOnlinePin");
		Logger2.logInfo(this.getClass(), "panBlock为 "+panBlock);
		validateW9110();
		needShowUI = false;
		waitingForPin = false;
		TerminalControl.prepare();
		posecm.registerListener(this.eventListener);
		pinTryCount = 0;
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger2.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger2.logInfo(this.getClass(), "设置卡号为 "+emvInstance.dataStore.getCardNumber());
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

			iRet = posecm.PedGetPinBlock(1, 1, 0, 60000, pan_na, lenstring);

		Logger2.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);
	}

	@JavascriptInterface
	public void inputOnlinePin(String panBlock, byte[] pinLenArray, int keyIndex) throws Exception{
		Logger2.logInfo(this.getClass(), "进入inputOnlinePin");
		Logger2.logInfo(this.getClass(), "panBlock为 "+panBlock);
		validateW9110();
		needShowUI = false;
		waitingForPin = false;
		posecm.registerListener(this.eventListener);
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger2.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger2.logInfo(this.getClass(), "设置卡号为 "+emvInstance.dataStore.getCardNumber());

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

		iRet = posecm.PedGetPinBlock(1, keyIndex, 0, 60000, pan_na, lenstring);

		Logger2.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);

	}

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
				Logger2.logError(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}
			if(loadTpkOfArea(index, mKID) == false) {
				throw new Exception(LanguageUtils.getInstance().localize("载入TPK失败", "Load TPK failure"));
			}

			Logger2.logInfo(this.getClass(), "进入inputOnlinePin");
			Logger2.logInfo(this.getClass(), "panBlock为 "+panBlock);
			needShowUI = false;
			waitingForPin = false;
			posecm.registerListener(this.eventListener);

			String lenstring = "";
			for(int i = 0 ; i < pinLenArray.length ; i ++){
				lenstring = lenstring + pinLenArray[i];
				if(i < (pinLenArray.length - 1)){
					lenstring = lenstring + ',';
				}
			}
			Logger2.logInfo(this.getClass(), "设置长度为 "+lenstring);
			Logger2.logInfo(this.getClass(), "设置卡号为 "+emvInstance.dataStore.getCardNumber());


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

			Logger2.logInfo(this.getClass(), "pinkeyindex = " + pinkeyindex);


			iRet = posecm.PedGetPinBlock(1, pinkeyindex, 0, 60000, pan_na, lenstring);
			Logger2.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);
		}

	}

	@JavascriptInterface
	public void inputOnlinePinNew(int mKID, String panBlock, byte[] pinLenArray) throws Exception {
		Logger2.logInfo(this.getClass(), "进入inputOnlinePin");
		Logger2.logInfo(this.getClass(), "panBlock为 "+panBlock);
		validateW9110();
		needShowUI = false;
		waitingForPin = false;
		posecm.registerListener(this.eventListener);
		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger2.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger2.logInfo(this.getClass(), "设置卡号为 "+emvInstance.dataStore.getCardNumber());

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
		int keyIndex = computeKeyIndex(3, mKID);
		Logger2.logInfo(this.getClass(), "pinkeyindex = " + keyIndex);


		iRet = posecm.PedGetPinBlock(1, keyIndex, 0, 60000, pan_na, lenstring);
		Logger2.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);

	}

	@JavascriptInterface
	public void inputOnlinePinSM4ByArea(int index, int mKID, String panBlock, byte[] pinLenArray) throws Exception {
		validateMinNumber(index, "area", 1);
		validateMaxNumber(index, "area", 60);
		validateMinNumber(mKID, "mkid", 1);
		validateMaxNumber(mKID, "mkid", 1000);

		if (OwnerPermission(index, mKID, 3) == false) {
			Logger2.logError(this.getClass(), "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}
		if(loadTpkSm4OfArea(index, mKID) == false) {
			throw new Exception(LanguageUtils.getInstance().localize("载入TPK失败", "Load TPK failure"));
		}

		Logger2.logInfo(this.getClass(), "进入inputOnlinePinSM4ByArea");
		Logger2.logInfo(this.getClass(), "panBlock为 "+panBlock);
		needShowUI = false;
		waitingForPin = false;
		posecm.registerListener(this.eventListener);

		String lenstring = "";
		for(int i = 0 ; i < pinLenArray.length ; i ++){
			lenstring = lenstring + pinLenArray[i];
			if(i < (pinLenArray.length - 1)){
				lenstring = lenstring + ',';
			}
		}
		Logger2.logInfo(this.getClass(), "设置长度为 "+lenstring);
		Logger2.logInfo(this.getClass(), "设置卡号为 "+emvInstance.dataStore.getCardNumber());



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
		Logger2.logInfo(this.getClass(), "pinkeyindex = " + pinkeyindex);

		iRet = posecm.PedGetPinBlock(1, pinkeyindex, 0, 60000, pan_na, lenstring);
		Logger2.logInfo(this.getClass(), "setPinLengthLimit iRet = " + iRet);

	}

	@JavascriptInterface
	public  boolean loadMacKey(String keyValue, String checkValue) throws Exception {
		Logger2.logInfo(this.getClass(), "loadWorkKey");
		validateW9110();
		if (keyValue == null) {
			throw new Exception(LanguageUtils.getInstance().localize("keyValue不能为null", "KeyValue cannot be null"));
		}
		
		if (keyValue.length() % 2 > 0) {
			throw new Exception(LanguageUtils.getInstance().localize("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
		}

		if (checkValue != null) {
			return loadMacKeyBytes(HexUtil2.hexToBytes(keyValue, keyValue.length()), HexUtil2.hexToBytes(checkValue, checkValue.length()));
		} else {
			return loadMacKeyBytes(HexUtil2.hexToBytes(keyValue, keyValue.length()), null);
		}
		
		
	}
	
	@JavascriptInterface
	public boolean loadMacKeyByArea(int area, int mKID, String keyValue, String keyCheckValue) throws Exception {
		Logger2.logInfo(this.getClass(), "loadWorkKey");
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
			byte[] keyVal = HexUtil2.hexToBytes(keyValue, keyValue.length());
			byte[] chkVal = HexUtil2.hexToBytes(keyCheckValue, keyCheckValue.length());
			if (LoadKey(2, 62, 4, 62, keyVal.length, keyVal, 1, chkVal) == false) {
				return false;
			}
			
			addKeyOwner(area, mKID, 4, EmvManager.getInstance().verifier.packageName);
			
			int id = resolveKeyId(area, 4, mKID);
			return KeyManager.saveKeyString(id, 4, keyValue);
		} else {
			byte[] keyVal = HexUtil2.hexToBytes(keyValue, keyValue.length());
			if (LoadKey(2, 62, 4, 62, keyVal.length, keyVal, 0, new byte[5]) == false) {
				return false;
			}
			
			addKeyOwner(area, mKID, 4, EmvManager.getInstance().verifier.packageName);
			
			int id = resolveKeyId(area, 4, mKID);
			return KeyManager.saveKeyString(id, 4, keyValue);
		}
		
		
	}

	
	
}
