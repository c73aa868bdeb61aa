package com.tormerix.services;

import android.content.Context;

import com.pos.sdk.security.PosSecurityManager;
import com.renletro.emv.CryptoUtil;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil2;
import com.renletro.emv.KeyManager;
import com.renletro.emv.PedKeyManager;
import com.renletro.log.Logger2;
import com.renletro.pinpad.PinInputCallback;

public class CryptoService extends com.tormerix.base.application.BaseService {

	private boolean keyLoading;         
	private PedKeyManager cipher;            // 密码键盘对象
	private PinInputCallback pinInputListener;        // 密码键盘事件监听
	private PinEventListener eventListener; // 键盘事件
	private EmvManager deviceState;// 终端状态对象
	private PosSecurityManager securityManager;
	private int keysPerArea = 6;
	private int maxKeySlots = 64; // 总密钥槽位数量
	private int masterKeyCount = maxKeySlots / keysPerArea;
	private int pinpadMode; // 键盘模式
	private byte[] cachedBuffer = null;
	private final static int allowedKeyTypes[] = {1, 4, 5, 6, 2, 3, 9, 0};
	private String clickAction = "android.intent.action.CLICK";
	private int pinAttempts;
	private boolean keyboardShown;

	public CryptoService(Context context) {
		// 初始化变量
		this.keyLoading = false;
		this.pinInputListener = null;
		this.cipher = new PedKeyManager();
		this.securityManager = PosSecurityManager.getDefault();
		this.deviceState = EmvManager.getInstance();
		this.eventListener = new PinEventListener();
		this.pinpadMode = 1;
		this.cachedBuffer = null;
		this.clickAction = "android.intent.action.CLICK";
		this.pinAttempts = 0;
		this.keyboardShown = false;
		this.keyLoading = false;

		this.androidContext = context;
		// 设置时间
		cipher.setIntervalTime(10);
		Logger2.logError(getClass(), "获取PinpadBinder");
		pinpadMode =  EmvManager.getInstance().getPinpadMode();
		try {
			KeyManager.createEncKeyIfAbsent();
		}catch (Exception e){
			e.printStackTrace();
			Logger2.logError(getClass(), "创建Enc文件失败 "+e.getMessage());
		}
	}

	/**
	 * 方法说明：新版主密钥下载，校验值可为空
	 * @return 是否成功
	 * @throws Exception
	 */
	private boolean loadMasterKey(int keyIndex, String key, String kcv) throws Exception {
		byte[] tmpKcv = null;
		byte[] aucKcv = null;
		Logger2.logInfo(getClass(), "loadMainKeyNew");
		if ( key == null ) {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("key不可为null", "Key cannot be null"));
		}
		if ( keyIndex < 0 || keyIndex > masterKeyCount) {
			throw new Exception(com.renletro.language.LanguageUtils.getInstance().localize("主密钥索引超限[1-" + masterKeyCount + "]:" + keyIndex, "Master key index overlimit [1-" + masterKeyCount + "]:" + keyIndex));
		}
		byte[] tmpKey = new byte[key.length() / 2 + key.length() % 2];
		if ( kcv != null ) {
			tmpKcv = HexUtil2.hexToBytes(kcv, kcv.length());
			aucKcv = new byte[5];
			aucKcv[0] = 0x04;
			System.arraycopy(tmpKcv, 0, aucKcv, 1, 4);
		}
		byte[] aucMainKey = HexUtil2.hexToBytes(key, key.length());
		Logger2.logInfo(getClass(),"AIDL主密钥索引为:"+keyIndex);
		Logger2.logInfo(getClass(),"AIDL主密钥为:****");
		Logger2.logInfo(getClass(),"AIDL主密钥byte为:****");
		Logger2.logInfo(getClass(),"AIDL主密钥kcv为:"+kcv);
		if(tmpKcv!=null){
			Logger2.logInfo(getClass(),"AIDL主密钥kcv byte为:"+HexUtil2.bytesToHex(tmpKcv, 0, tmpKcv.length));
		}
		int iMainResult;
		if( (iMainResult = cipher.writeKeyAndLogResult(aucMainKey, keyIndex, aucMainKey.length, aucKcv)) != 0) {
			Logger2.logInfo(getClass(),"载入主密钥失败");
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
		if(data.length()%2 != 0){
			Logger2.logInfo(getClass(),"传入计算macSM4的数据长度为 "+data.length()+"非整数，需要补齐");
			data=data+'0';
		}

		byte[] aucData = HexUtil2.hexToBytes(data, data.length());
		return computeUniqueIdMac(aucData, Idx);
	}

	/**
	 * 方法说明：唯一标识计算算法
	 * @return mac
	 * @throws Exception
	 */
	private byte[] computeUniqueIdMac(byte aucData[], int Idx) throws Exception{
		byte aucTm2[] = null;
		Logger2.logInfo(getClass(),"唯一标识计算数据bytes  "+ HexUtil2.bytesToHex(aucData, 0, aucData.length));
		int iDatalLen = aucData.length;
		byte aucTmp[] = null;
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
			if(i != 0) aucBlock = CryptoUtil.xor(aucTmp, aucBlock);
			aucTmp = aucBlock;
		}
		System.out.println("TM2--edate:"+ CryptoUtil.toHexString(aucTmp));
		aucTmp = CryptoUtil.toHexString(CryptoUtil.subBytes(aucTmp, 0, 16)).getBytes();
		aucTm2=aucTmp;
		System.out.println("TM2:"+ CryptoUtil.toHexString(aucTm2));
		String Tm3 = CryptoUtil.toHexString(CryptoUtil.subBytes(aucTm2, 0, 16));
		System.out.println("TM3:"+Tm3);
		String Tm4 = encryptDataByindex(Idx, Tm3);
		System.out.println("TM4--das:"+Tm4);
		aucTmp=CryptoUtil.fromHexString(Tm4);
		System.out.println("TM4:"+ CryptoUtil.toHexString(aucTmp));
		String Tm5 = encryptDataByindex(Idx,CryptoUtil.toHexString(CryptoUtil.xor(aucTmp, CryptoUtil.subBytes(aucTm2, 16, 16 * 2))));
		System.out.println("TM5:"+Tm5);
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

		boolean ret = false;
		Logger2.logInfo(getClass(),"LoadTlkOfArea [area] = "+areaIdx);
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		String akeymap = KeyManager.loadKeyString(areaIdx, 0x01);
		Logger2.logInfo(getClass(),areaIdx+"区域TLK = " + (akeymap != null ? "****" : null));
		if (akeymap != null) {
			byte[] aucDkTlk = HexUtil2.hexToBytes(akeymap, akeymap.length());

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
		Logger2.logInfo(getClass(),"LoadTmkOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		validateMinNumber(keyIndex, "mkid", 1);
		validateMaxNumber(keyIndex, "mkid", 1000);
		int tmpKeyIndex = resolveKeyId(areaIdx, 0x02, keyIndex);
		String tmkdata = KeyManager.loadKeyString(tmpKeyIndex, 0x02);
		Logger2.logInfo(getClass(),areaIdx+"区域TMK = "+(tmkdata != null ? "****" : null));
		if (tmkdata != null) {//"havetlk&TMK&KCV" "TMK"
			if(tmkdata.startsWith("havetlk")){
				boolean tlkflag = loadAreaTlk(areaIdx);
				String tmklist[] = tmkdata.split("&");
				Logger2.logInfo(getClass(),"tmklist.length = "+tmklist.length);
				Logger2.logInfo(getClass(),"tmklist.toString = "+tmklist.toString());
				if(tmklist.length == 3){//havetlk & tmk & kcv
					Logger2.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger2.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					Logger2.logInfo(getClass(),"tmklist[2] = "+tmklist[2]);
					byte[] aucTmk = HexUtil2.hexToBytes(tmklist[1], tmklist[1].length());
					byte[] aucKcv = HexUtil2.hexToBytes(tmklist[2], tmklist[2].length());
					if (LoadKey(2, 61, 2, 62, aucTmk.length, aucTmk, 0x01, aucKcv) == true) {
						return true;
					}else{
						return false;
					}
				}else if(tmklist.length == 2){//havetlk & tmk
					Logger2.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger2.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					byte[] aucTmk = HexUtil2.hexToBytes(tmklist[1], tmklist[1].length());
					if (LoadKey(2, 61, 2, 62, aucTmk.length, aucTmk, 0, new byte[5]) == true) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{//tmk
				byte[] aucTmk = HexUtil2.hexToBytes(tmkdata, tmkdata.length());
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

		Logger2.logInfo(getClass(), "loadTlkSM4");
		if(key != null) {
			validateNull(key, "key");
			byte[] aucTak = HexUtil2.hexToBytes(key, key.length());
			Logger2.logInfo(getClass(),"AIDLtlk索引为:"+keyIndex);
			Logger2.logInfo(getClass(),"AIDLtlk为:****");
			Logger2.logInfo(getClass(),"AIDLtlkbyte为:****");
			int iTlkWriteResult;
			if ( (iTlkWriteResult = cipher.writeKeyMode32(aucTak, 0x3d, aucTak.length))!= 0) {
				Logger2.logInfo(getClass(), "载入主密钥失败 " + iTlkWriteResult);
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
		Logger2.logInfo(getClass(),"LoadTmkSM4OfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		validateMinNumber(keyIndex, "mkid", 1);
		validateMaxNumber(keyIndex, "mkid", 1000);
		int tmpKeyIndex = resolveKeyId(areaIdx, 0x02, keyIndex);
		String tmkdata = KeyManager.loadKeyString(tmpKeyIndex, 0x02);
		Logger2.logInfo(getClass(),areaIdx+"区域TMK = "+(tmkdata != null ? "****" : null));
		if (tmkdata != null) {//"havetlk&TMK&KCV" "TMK"
			if(tmkdata.startsWith("havetlk")){
				boolean tlkflag = loadAreaTlkSm4(areaIdx);
				String tmklist[] = tmkdata.split("&");
				Logger2.logInfo(getClass(),"tmklist.length = "+tmklist.length);
				Logger2.logInfo(getClass(),"tmklist.toString = "+tmklist.toString());
				if(tmklist.length == 3){//havetlk & tmk & kcv
					Logger2.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger2.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					Logger2.logInfo(getClass(),"tmklist[2] = "+tmklist[2]);
					byte[] aucTmk = HexUtil2.hexToBytes(tmklist[1], tmklist[1].length());
					byte[] aucKcv = HexUtil2.hexToBytes(tmklist[2], tmklist[2].length());
					if (LoadKeySM4(2, 61, 2, 62, aucTmk.length, aucTmk, 0x01, aucKcv) == true) {
						return true;
					}else{
						return false;
					}
				}else if(tmklist.length == 2){//havetlk & tmk
					Logger2.logInfo(getClass(),"tmklist[0] = "+tmklist[0]);
					Logger2.logInfo(getClass(),"tmklist[1] = "+tmklist[1]);
					byte[] aucTmk = HexUtil2.hexToBytes(tmklist[1], tmklist[1].length());
					if (LoadKeySM4(2, 61, 2, 62, aucTmk.length, aucTmk, 0, new byte[5]) == true) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{//tmk
				byte[] aucTmk = HexUtil2.hexToBytes(tmkdata, tmkdata.length());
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
		Logger2.logInfo(getClass(),"LoadTakOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		if (loadTmkOfArea(areaIdx, keyIndex) == true) {
			Logger2.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x04, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex, 0x04);
			byte[] aucDkTak = HexUtil2.hexToBytes(alsk, alsk.length());
			Logger2.logInfo(getClass(),"TAK = "+alsk);
			LoadKey(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKey(2, 62, 4, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger2.logInfo(getClass(),"ret = "+ret);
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
		Logger2.logInfo(getClass(),"LoadTakOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (loadTmkSm4OfArea(areaIdx, keyIndex) == true) {
			Logger2.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x04, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex, 0x04);
			byte[] aucDkTak = HexUtil2.hexToBytes(alsk, alsk.length());
			Logger2.logInfo(getClass(),"TAK = "+alsk);
			LoadKeySM4(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKeySM4(2, 62, 4, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger2.logInfo(getClass(),"ret = "+ret);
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
		Logger2.logInfo(getClass(),"LoadTpkOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		if (loadTmkOfArea(areaIdx, keyIndex) == true) {
			Logger2.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x03, keyIndex);
			String lsk = KeyManager.loadKeyString(tmpKeyIndex, 0x03);
			byte[] aucDkTpk = HexUtil2.hexToBytes(lsk, lsk.length());
			Logger2.logInfo(getClass(),"TPK = "+lsk);
			LoadKey(2, 62, 5, 63, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			boolean ret = LoadKey(2, 62, 3, 62, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			Logger2.logInfo(getClass(),"ret = "+ret);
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
		Logger2.logInfo(getClass(),"LoadTpkSM4OfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (loadTmkSm4OfArea(areaIdx, keyIndex) == true) {
			Logger2.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x03, keyIndex);
			String lsk = KeyManager.loadKeyString(tmpKeyIndex, 0x03);
			byte[] aucDkTpk = HexUtil2.hexToBytes(lsk, lsk.length());
			Logger2.logInfo(getClass(),"TPK = "+lsk);
			LoadKeySM4(2, 62, 5, 63, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			boolean ret = LoadKeySM4(2, 62, 3, 62, aucDkTpk.length, aucDkTpk, 0, new byte[5]);
			Logger2.logInfo(getClass(),"ret = "+ret);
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
		Logger2.logInfo(getClass(),"LoadTekOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (areaIdx == 0)	return false;
		if (loadTmkOfArea(areaIdx, keyIndex) == true) {
			Logger2.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x06, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex,0x06);
			byte[] aucDkTak = HexUtil2.hexToBytes(alsk, alsk.length());
			Logger2.logInfo(getClass(),"TEK = "+alsk);
			LoadKey(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKey(2, 62, 6, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger2.logInfo(getClass(),"ret = "+ret);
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
		Logger2.logInfo(getClass(),"LoadTekOfArea [area] = "+areaIdx+" [mkid] = "+keyIndex);
		if (loadTmkSm4OfArea(areaIdx, keyIndex) == true) {
			Logger2.logInfo(getClass(),"载入TMK成功");
			int tmpKeyIndex = resolveKeyId(areaIdx, 0x06, keyIndex);
			String alsk = KeyManager.loadKeyString(tmpKeyIndex,0x06);
			byte[] aucDkTak = HexUtil2.hexToBytes(alsk, alsk.length());
			Logger2.logInfo(getClass(),"TEK = "+alsk);
			LoadKeySM4(2, 62, 5, 63, aucDkTak.length, aucDkTak, 0, new byte[5]);
			boolean ret = LoadKeySM4(2, 62, 6, 62, aucDkTak.length, aucDkTak, 0, new byte[5]);
			Logger2.logInfo(getClass(),"ret = "+ret);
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
		int keyId = -1;
		Logger2.logInfo(getClass(), "getKeyIndex");
		if (keyType != 4 && keyType != 3 && keyType != 6) {
			Logger2.logError(getClass(), "工作密钥类型错误!");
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
			Logger2.logInfo(getClass(), "mkid:" + masterKeyId + " keytype:" + keyType + " keyid:" + keyId);
		} else {
			Logger2.logError(getClass(), "主密钥索引非法!");
		}
		return keyId;
	}

	/**
	 * 方法说明：计算区域内密钥存储编号
	 * @throws Exception  
	 * @return int
	 */
	private int resolveKeyId(int areaIdx, int keyType, int keyIndex) throws Exception {

		Logger2.logInfo(getClass(), "getKeyIndex");
		validateInclude(keyType, "keyType", allowedKeyTypes);
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		validateMinNumber(keyIndex, "mkid", 1);
		validateMaxNumber(keyIndex, "mkid", 1000);
		if (keyType != 0x01)
			keyIndex = (areaIdx-1)*1000 + keyIndex;
		Logger2.logInfo(getClass(),"keyid:"+keyIndex);
		return keyIndex;
	}


	// 从区域存储载入TLK
	private boolean loadAreaTlk(int areaIdx) throws Exception {

		boolean ret = false;
		Logger2.logInfo(getClass(),"LoadTlkOfArea [area] = "+areaIdx);
		if (areaIdx == 0)	return false;
		validateMinNumber(areaIdx, "area", 1);
		validateMaxNumber(areaIdx, "area", 60);
		String akeymap = KeyManager.loadKeyString(areaIdx, 0x01);
		Logger2.logInfo(getClass(),areaIdx+"区域TLK = " + (akeymap != null ? "****" : null));
		if (akeymap != null) {
			byte[] aucDkTlk = HexUtil2.hexToBytes(akeymap, akeymap.length());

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

		Logger2.logInfo(getClass(), "loadTlk");
		if(key != null) {
			validateNull(key, "key");
			byte[] aucTak = HexUtil2.hexToBytes(key, key.length());
			Logger2.logInfo(getClass(),"AIDLtlk索引为:"+keyIndex);
			Logger2.logInfo(getClass(),"AIDLtlk为:****");
			Logger2.logInfo(getClass(),"AIDLtlkbyte为:****");
			int iTlkWriteResult = cipher.writeKeyDebug(aucTak, 0x3d, aucTak.length);

			if(iTlkWriteResult != 0) {
				Logger2.logInfo(getClass(), "载入主密钥失败 " + iTlkWriteResult);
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
}
