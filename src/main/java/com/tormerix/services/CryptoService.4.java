package com.tormerix.services;

import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger2;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyOwnerTable;
import com.renletro.emv.PedKeyManager;
import com.renletro.emv.TerminalControl;
import java.util.List;

public class CryptoService extends BaseService{
	private PedKeyManager cipher = new PedKeyManager();
	private PinEventListener eventListener = new PinEventListener();

	private byte[] cachedBuffer = null;


	private static final int allowedKeyTypes[] = {1, 2, 3};

	@JavascriptInterface
	public boolean deleteKeyOwner(int area, int mkid, int keyType, String ownerPackName) throws Exception {
		validateNull(ownerPackName, "ownerPackName");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);

		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		validateInclude(keyType, "keyType", allowedKeyTypes);

		List list = KeyOwnerTable.getOwners(computeAreaKeyIndex(area, keyType, mkid), keyType);
		if (list != null) {
			Logger2.info(getClass(), "删除之前的owner " + list.toString());
			list.remove(ownerPackName);
			Logger2.info(getClass(), "删除之后的owner " + list.toString());
		}
		return true;
	}

	@JavascriptInterface
	public String encryptData(int keyType, String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
		}
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(data, data.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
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
			Logger2.debug(getClass(), "加密后的数据:" + HexUtil2.toHex(resultData, resultData.length));
			return HexUtil2.toHexRange(resultData, 0,resultData.length);
			
	}

	@JavascriptInterface
	public String encryptDataByindex(int index, String data) throws Exception {
		if (data == null) {
			throw new Exception("data不可为null");
		}
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(data, data.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];
		cipher.calculateDes(index, bcdData.length, bcdData, resultData, 1);
		Logger2.debug(getClass(), "加密后的数据:" + HexUtil2.toHex(resultData, resultData.length));

		return HexUtil2.toHexRange(resultData, 0, resultData.length);
	}


	@JavascriptInterface
	public String encryptMagTrack(String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
		}
		Logger2.debug(getClass(), "TrackValue length = " + data.length());
		PedKeyManager cipher = new PedKeyManager();
		String srcData = data.replace('=', 'D');
		Logger2.debug(getClass(), "等号替换为D以后的数据srcData len:" + srcData.length());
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

		Logger2.debug(getClass(), "len:" + k);
		Logger2.debug(getClass(), "加长度以后的数据srcData len:" + lenStr.length());
		k = lenStr.length();
		// 补0至16的整数倍
		if ((k % 16) != 0) {
			int Len1 = (16 - k % 16);
			String Pad16 = "0000000000000000";
			Pad16 = Pad16.substring(0, Len1);
			lenStr += Pad16;
		}
		Logger2.debug(getClass(), "补0以后的数据srcData len:" + lenStr.length());
		byte[] srcb = lenStr.getBytes();
		byte[] outDatas = new byte[lenStr.length() / 2 + lenStr.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(lenStr, lenStr.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
		int len0 = bcdData.length;
		byte[] resultData = new byte[bcdData.length];
		cipher.calculateDes(6, len0, bcdData, resultData, 1);
		Logger2.debug(getClass(), "磁道加密后的数据:" + new String(resultData));
		Logger2.debug(getClass(), HexUtil2.toHex(resultData, resultData.length));


		return HexUtil2.toHexRange(resultData, 0, resultData.length);
	}

	@JavascriptInterface
	public String encryptMagTrack(String data, int index) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception(LanguageUtils.getInstance().localize("data不可为null", "Data cannot be null"));
		}
		Logger2.debug(getClass(), "TrackValue length = " + data.length());
		PedKeyManager cipher = new PedKeyManager();
		String srcData = data.replace('=', 'D');
		Logger2.debug(getClass(), "等号替换为D以后的数据srcData len:" + srcData.length());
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
		Logger2.debug(getClass(), "len:" + k);
		Logger2.debug(getClass(), "加长度以后的数据srcData len:" + lenStr.length());
		k = lenStr.length();
		if ((k % 16) != 0) {
			int Len1 = (16 - k % 16);
			String Pad16 = "0000000000000000";
			Pad16 = Pad16.substring(0, Len1);
			lenStr += Pad16;
		}
		Logger2.debug(getClass(), "补0以后的数据srcData len:" + lenStr.length());
		byte[] srcb = lenStr.getBytes();
		byte[] outDatas = new byte[lenStr.length() / 2 + lenStr.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(lenStr, lenStr.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
		int len0 = bcdData.length;
		byte[] resultData = new byte[bcdData.length];
		cipher.calculateDes(index, len0, bcdData, resultData, 1);
		Logger2.debug(getClass(), "磁道加密后的数据:" + new String(resultData));
		Logger2.debug(getClass(), HexUtil2.toHex(resultData, resultData.length));
		return HexUtil2.toHexRange(resultData, 0, resultData.length);
	}

	/**
	 * 区域秘钥加密
	 */
	@JavascriptInterface
	public String encryptDataByArea(int area, int mkid, int keyType, String data) throws Exception
	{
		if(area == 0){
			return this.encryptDataNew(mkid, keyType, data);
		}else{
			validateNull(data, "data");
			validateMinNumber(area, "area", 1);
			validateMaxNumber(area, "area", 60);

			validateMinNumber(mkid, "mkid", 1);
			validateMaxNumber(mkid, "mkid", 1000);

			if(!this.OwnerPermission(area, mkid, keyType)){
				Logger2.info(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}

			byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
			byte bcdData[] = HexUtil2.toBcd(data, data.length());
			Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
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
			Logger2.debug(getClass(), "加密后的数据:" + HexUtil2.toHex(resultData, resultData.length));

			return HexUtil2.toHexRange(resultData, 0, resultData.length);
		}
	}

	@JavascriptInterface
	public String encryptDataNew(int mkid, int keyType, String data) throws Exception {
		validateW9110();
		validateNull(data, "data");
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(data, data.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];
		switch (keyType) {
			case 1 : 
			{
				int keyId =	computeKeyIndex(3, mkid);
				cipher.calculateDes(++keyId, bcdData.length, bcdData, resultData, 1);
				break;
			}
			case 2 :
			{
				int keyId =	computeKeyIndex(6, mkid);

				cipher.calculateDes(++keyId, bcdData.length, bcdData, resultData, 1);
				break;
			}
			case 3 : {

				int keyId =	computeKeyIndex(4, mkid);
				cipher.calculateDes(++keyId, bcdData.length, bcdData, resultData, 1);
				break;
			}
			default : throw new Exception(LanguageUtils.getInstance().localize("keyType不存在", "KeyType does not exist"));
		}
		Logger2.debug(getClass(), "加密后的数据:" + HexUtil2.toHex(resultData, resultData.length));

		return HexUtil2.toHexRange(resultData, 0, resultData.length);
	}

	/**
	 * SM4灵活密钥加密
	 * @param index   密钥索引
	 * @param data    加密数据 [0-9][a-f]
	 */
	@JavascriptInterface
	public String encryptDataSM4(int index, String data) throws Exception {
		validateW9110();
		validateNull(data, "data");
		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(data, data.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
		byte[] resultData = new byte[bcdData.length];

		cipher.calculateDes(index, bcdData.length, bcdData, resultData, 1);

		Logger2.debug(getClass(), "加密后的数据:" + HexUtil2.toHex(resultData, resultData.length));

		return HexUtil2.toHexRange(resultData, 0,resultData.length);
	}

	@JavascriptInterface
	public String encryptDataSM4ByArea(int area, int mkid, int keyType, String data) throws Exception
	{
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);

		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);


		if(!this.OwnerPermission(area, mkid, keyType)){
			Logger2.info(this.getClass(), "用户非法，请添加owner列表");
			throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
		}

		byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
		byte bcdData[] = HexUtil2.toBcd(data, data.length());
		Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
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
		Logger2.debug(getClass(), "加密后的数据:" + HexUtil2.toHex(resultData, resultData.length));

		return HexUtil2.toHexRange(resultData, 0,resultData.length);
	}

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
				Logger2.info(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}

			byte[] outDatas = new byte[data.length() / 2 + data.length() % 2];
			byte bcdData[] = HexUtil2.toBcd(data, data.length());
			Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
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
			Logger2.debug(getClass(), "解密后的数据长度:" + resultData.length);

			return HexUtil2.toHexRange(resultData, 0,resultData.length);
		}

	}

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
				Logger2.info(this.getClass(), "用户非法，请添加owner列表");
				throw new Exception(LanguageUtils.getInstance().localize("用户非法，请添加owner列表", "User is illegal, please add owner list"));
			}
			if(!this.loadTekOfArea(area, mkid)){
				throw new Exception(LanguageUtils.getInstance().localize("载入TEK失败", "Failed to load TEK"));
			}
			Logger2.debug(getClass(), "TrackValue length = " + data.length());
			PedKeyManager cipher = new PedKeyManager();
			String srcData = data.replace('=', 'D');
			Logger2.debug(getClass(), "等号替换为D以后的数据srcData len:" + srcData.length());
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

			Logger2.debug(getClass(), "len:" + k);
			Logger2.debug(getClass(), "加长度以后的数据srcData len:" + lenStr.length());
			k = lenStr.length();
			if ((k % 16) != 0) {
				int Len1 = (16 - k % 16);
				String Pad16 = "0000000000000000";
				Pad16 = Pad16.substring(0, Len1);
				lenStr += Pad16;
			}
			Logger2.debug(getClass(), "补0以后的数据srcData len:" + lenStr.length());
			byte[] srcb = lenStr.getBytes();
			byte[] outDatas = new byte[lenStr.length() / 2 + lenStr.length() % 2];
			byte bcdData[] = HexUtil2.toBcd(lenStr, lenStr.length());
			Logger2.debug(getClass(), "bcdData[" + bcdData.length + "]");
			int len0 = bcdData.length;
			byte[] resultData = new byte[bcdData.length];
			cipher.calculateDes(63, len0, bcdData, resultData, 1);
			Logger2.debug(getClass(), "磁道加密后的数据:" + new String(resultData));
			Logger2.debug(getClass(), HexUtil2.toHex(resultData, resultData.length));

			return HexUtil2.toHexRange(resultData, 0,resultData.length);
		}
	}

}
