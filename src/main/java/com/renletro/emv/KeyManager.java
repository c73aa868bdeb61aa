/*
 * Stores and loads key bytes and their owner data in the PosSecurityManager key-entry store, under
 * entry names built from a key index and a numeric type. Owner entries use the same type suffixes
 * as keys, with an "owner" prefix. String variants convert with GBK, and owner lists pass through
 * OwnerListCodec as text. A separate 16-byte entry, ENCKEY.key, is created only when it is missing
 * and no working key entries exist, and deleteAllKeyFiles removes entries whose names match those
 * working key names.
 */
package com.renletro.emv;

import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class KeyManager {

	/**
	 * Source of the random bytes for ENCKEY.key; only createEncKey uses it.
	 */
	private static PedKeyManager random = new PedKeyManager();
	
	/**
	 * Fetched once at class load and used for every store operation in this class.
	 */
	private static PosSecurityManager securityManager = PosSecurityManager.getDefault();
	/**
	 * 保存主密钥
	 * @param keyIdx
	 * @param type
	 * @param key
	 * @return
	 * @throws Exception 
	 */
	
	public static boolean saveKeyString(int keyIdx, int type, String key) throws Exception{
		boolean ret = false;
		// This check counts characters, not encoded bytes; saveKey checks the GBK byte length
		// again. An encoding failure is printed and leaves the result false.
		if(key != null && key.length() >= 16){
		try {
			ret = saveKey(keyIdx, type, key.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		}else{
			Logger.logInfo(KeyManager.class,"SaveKey[密钥数据异常，为null或者不为8的倍数]");			
		}
		return ret;
	}
	
	public static boolean saveKey(int keyIdx, int type, byte[] key) throws Exception{
		SdkVersion.check("2.0.17_20161222");
		Logger.logInfo(KeyManager.class,"SaveKey>>>>>>>");
		boolean ret = false;
		
		String fileName = getKeyFileName(keyIdx, type);
		if(key == null){
			Logger.logInfo(KeyManager.class,"SaveKey[key == null]");
		}else{
			Logger.logInfo(KeyManager.class,"SaveKey[key.length] " + key.length);
		}
		Logger.logInfo(KeyManager.class,"key ");
		// A null key or one shorter than 16 bytes is not stored and gives false. The result is
		// true only when PedSetKeyEntry returns 0. Keys pass through wrapKey here and unwrapKey in
		// loadKeyBytes, so those two must stay inverse.
		if(key != null && key.length >= 16){
			Logger.logInfo(KeyManager.class,"SaveKey[准备加密数据]");
			byte[] encKey = wrapKey(key);
			int ok = securityManager.PedSetKeyEntry(fileName, encKey);
			if(ok == 0){
				ret = true;
			}
		}else{
			Logger.logInfo(KeyManager.class,"SaveKey[密钥数据异常，为null或者小于16]");			
		}
		return ret;
	}
	
	
	public static byte[] loadKeyBytes(int keyIdx, int type) throws Exception{
		SdkVersion.check("2.0.17_20161222");
		byte[] ret = null;
		String fileName = getKeyFileName(keyIdx, type);
		PosByteArray posKey = new PosByteArray();
		int ok = securityManager.PedGetKeyEntry(fileName, posKey);
		Logger.logInfo(KeyManager.class,"SNK密钥获取成功 " + posKey.len);
		// Only a return code of 0 yields the unwrapped buffer; any other code gives null.
		if(ok == 0){
			
			byte[] key = posKey.buffer;
			key = unwrapKey(key);
			 ret = key;
		}
		return ret;
	}
	
	public static String loadKeyString(int keyIdx, int type) throws Exception{
		String ret = null;
		byte[] key = loadKeyBytes(keyIdx, type);
		if(key != null){
			try {
				// GBK here matches the encoding saveKeyString uses, so strings round-trip.
				ret = new String(key, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	
	/**
	 * 保存主密钥对应owner列表
	 * @param keyIdx
	 * @param type
	 * @param owner
	 * @return
	 * @throws Exception 
	 */
	public static boolean saveOwnerList(int keyIdx, int type, List<Object> owner) throws Exception{
		boolean ret = false;
		if(owner == null){
			Logger.logInfo(KeyManager.class,"SaveKeyOwner[密钥owner数据异常，为null]");
		}else{
			Logger.logInfo(KeyManager.class,"owner列表为 " + owner.toString());
			// The list becomes bytes here and loadOwnerList reads them back as a GBK string before
			// decoding, so the encoded form must survive that round trip.
			byte[] data = OwnerListCodec.encode(owner);
			ret = saveOwnerKey(keyIdx, type, data);
		}
		return ret;
	}

	/**
	 * 保存主密钥对应owner，字符串形式
	 * @param keyIdx
	 * @param type
	 * @param owner
	 * @return
	 * @throws Exception 
	 */
	public static boolean saveOwnerKeyString(int keyIdx, int type, String owner) throws Exception{
		boolean ret = false;
		if(owner == null){
			Logger.logInfo(KeyManager.class,"SaveKeyOwner[密钥owner数据异常，为null]");
		}else{
			try {
				ret = saveOwnerKey(keyIdx, type, owner.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * 保存密钥对应owner，字节数组形式
	 * @param keyIdx
	 * @param type
	 * @param owner
	 * @return
	 * @throws Exception
	 */
	public static boolean saveOwnerKey(int keyIdx, int type, byte[] owner) throws Exception{
		SdkVersion.check("2.0.17_20161222");
		boolean ret = false;
		
		String fileName = getOwnerKeyFileName(keyIdx,type);
		if(owner == null){
			Logger.logInfo(KeyManager.class,"SaveKeyOwner[密钥owner数据异常，为null]");
		}else{
			// Owner data is stored as given, without wrapKey and with no minimum length.
			int ok = securityManager.PedSetKeyEntry(fileName, owner);
			if(ok == 0){
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 加载密钥的owner
	 * @param keyIdx
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	public static byte[] loadOwnerKeyBytes(int keyIdx, int type) throws Exception{
		SdkVersion.check("2.0.17_20161222");
		byte[] ret = null;
		String fileName = getOwnerKeyFileName(keyIdx, type);
		PosByteArray posKey = new PosByteArray();
		int ok = securityManager.PedGetKeyEntry(fileName, posKey);
		if(ok == 0){
			ret = posKey.buffer;
		}
		return ret;
	}
	
	public static String loadOwnerKeyString(int keyIdx, int type) throws Exception{
		String ret = null;
		byte[] ownerKey = loadOwnerKeyBytes(keyIdx, type);
		if(ownerKey != null){
			try {
				ret = new String(ownerKey, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * 加载密钥的owner列表
	 * @param keyIdx
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static List<Object> loadOwnerList(int keyIdx, int type) throws Exception{
		List<Object> ret = null ;
		String data = loadOwnerKeyString(keyIdx, type);
		Logger.logInfo(KeyManager.class,"data列表为 " + data);
		// A missing entry yields null rather than an empty list.
		if(data == null){
			ret = null;
		}else{
			ret = OwnerListCodec.decode(data);
		}
		return ret;
	}


	/**
	 * 文件名是否为使用中的密钥文件
	 * @return
	 */
	private static boolean isSecureKeyFile(String f) {
		// Substring match: "3TMK.key" and "owner3TMK.key" both match, while SNK entries,
		// ENCKEY.key and default-type names like "3.key" do not.
		return f.contains("TLK.key") || 
				f.contains("TMK.key") ||
				f.contains("TAK.key") ||
				f.contains("TDK.key") ||
				f.contains("TEK.key") ||
				f.contains("TPK.key");
	}
	

	/**
	 * 加密密钥
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private static byte[] wrapKey(byte[] key) throws Exception{
		byte[] ret = null;
		ret = key;//原样返回
		return ret;
	}


	
	/**
	 * 解密密钥
	 * @param encKey
	 * @return
	 * @throws Exception
	 */
	private static byte[] unwrapKey(byte[] encKey) throws Exception{
		byte[] ret = null;
		ret = encKey;//原样返回
		return ret;
	}

	/**
	 * 获得对应的文件名
	 * @param keyIdx
	 * @param type
	 * @return
	 */
	public static String getKeyFileName(int keyIdx, int type){
		String fileName = "";
		// The index comes first, then the type suffix: keyIdx 3 with type 2 gives "3TMK.key" and
		// type 16 gives "3SNK.key". An unknown type such as 9 falls to default and gives "3.key".
		String front = keyIdx + "";
		switch (type) {
		case 1:
			front += "TLK";
			fileName = front + ".key";
			break;
		case 2:
			front += "TMK";
			fileName = front + ".key";
			break;
		case 3:
			front += "TPK";
			fileName = front + ".key";
			break;
		case 4:
			front += "TAK";
			fileName = front + ".key";
			break;
		case 5:
			front += "TDK";
			fileName = front + ".key";
			break;
		case 6:
			front += "TEK";
			fileName = front + ".key";
			break;
		case 16:
			front += "SNK";
			fileName = front + ".key";
			break;

		default:
			Logger.logInfo(KeyManager.class,"getFileName[传入异常KeyType]");
			fileName = front + ".key";
			break;
		}
		Logger.logInfo(KeyManager.class,"getFileName >>>>>" + fileName);
		return fileName;
	}
	
	/**
	 * 获得对保存owner的文件名
	 * @param keyIdx
	 * @param type
	 * @return
	 */
	public static String getOwnerKeyFileName(int keyIdx, int type){
		String fileName = "";
		// Same mapping with an "owner" prefix, so keyIdx 3 with type 2 gives "owner3TMK.key" and
		// an unknown type gives "owner3.key".
		String front = "owner" + keyIdx;
		switch (type) {
		case 1:
			front += "TLK";
			fileName = front + ".key";
			break;
		case 2:
			front += "TMK";
			fileName = front + ".key";
			break;
		case 3:
			front += "TPK";
			fileName = front + ".key";
			break;
		case 4:
			front += "TAK";
			fileName = front + ".key";
			break;
		case 5:
			front += "TDK";
			fileName = front + ".key";
			break;
		case 6:
			front += "TEK";
			fileName = front + ".key";
			break;
		case 16:
			front += "SNK";
			fileName = front + ".key";
			break;

		default:
			Logger.logInfo(KeyManager.class,"getOwnerFileName[传入异常KeyType]");
			fileName = front + ".key";
			break;
		}
		Logger.logInfo(KeyManager.class,"getOwnerFileName >>>>>" + fileName);
		return fileName;
	}
	
	/**
	 * 创建安全保护密钥
	 * @throws Exception 
	 */
	private static void createEncKey() throws Exception{
		SdkVersion.check("2.0.17_20161222");
		Logger.logInfo(KeyManager.class,"createEncKey");
		PosByteArray encKey = random.getRandomBytes(16);
		Logger.logInfo(KeyManager.class,"保护密钥成功生成  ");
		// A null result and a length other than 16 both count as failure. This and a failed store
		// each throw a localized Exception rather than returning a code.
		if(encKey == null || encKey.len != 16){
			Logger.logInfo(KeyManager.class,"保护密钥生成失败");
			throw new Exception(LanguageUtils.getInstance().localize("保护密钥生成失败", "Failed to protect key generation"));
		}else {
			int ok = securityManager.PedSetKeyEntry("ENCKEY.key", encKey.buffer);
			if(ok != 0){
				Logger.logInfo(KeyManager.class,"保护密钥载入失败");
				throw new Exception(LanguageUtils.getInstance().localize("保护密钥载入失败", "Failed to protect key load"));
			}else {
				Logger.logInfo(KeyManager.class,"保护密钥载入成功!!!");
			}
		
		}
	}



	/**
	 * 创建加密密钥key(如果已存在则不创建)
	 * @throws Exception 
	 * 
	 */
	public static void createEncKeyIfAbsent() throws Exception{
		Logger.logInfo(KeyManager.class,"createEncFile");
		SdkVersion.check("2.0.17_20161222");
		int ok = 0;
	
		PosByteArray encKey = new PosByteArray();
		ok = securityManager.PedGetKeyEntry("ENCKEY.key", encKey);
		// An existing entry counts only if it reads back with code 0 and exactly 16 bytes;
		// otherwise the store is scanned.
		if(ok == 0 && encKey.len == 16){
			Logger.logInfo(KeyManager.class,"已经存在ENCKEY文件");
		}else {
			boolean createEnc = true;
			
			String[] allFiles = securityManager.PedListKeyEntry("");
			// A null listing leaves creation allowed. Any entry that isSecureKeyFile matches,
			// owner entries included, sets createEnc to false, so a stored "1TMK.key" means no
			// ENCKEY.key is made.
			if(allFiles != null){
				Logger.logInfo(KeyManager.class,"allFiles.length" + allFiles.length);
			//不删除文件，检测是否存在TMK,TLK, TAK, TDK 等文件，如果存在，则不创建ENCKEY保护密钥
				for(String f : allFiles){
					Logger.logInfo(KeyManager.class,"deleteAllPersistFiles[" + f +"]");
					if(isSecureKeyFile(f)){
						Logger.logInfo(KeyManager.class,"存在使用中的密钥文件,终端在format之前不创建安全保护密钥");
						createEnc = false;
					}
				}			
			}
			if(createEnc){
				createEncKey();
			}			
		}
	}
	

	
	 /**
	  *  删除所有使用中的密钥文件。
	 * @throws Exception 
	  */
	 public static void deleteAllKeyFiles() throws Exception{
		 SdkVersion.check("2.0.17_20161222");
		 Logger.logInfo(KeyManager.class,"----deleteAllPersistFiles----");
		 	// Removes each listed entry that isSecureKeyFile matches, including owner entries for
		 	// those types, but leaves ENCKEY.key and SNK entries in place.
		 	String[] allFiles = securityManager.PedListKeyEntry("");
			if(allFiles != null){
				Logger.logInfo(KeyManager.class,"needDeleteFiles.length" + allFiles.length);
				for(String f : allFiles){
					Logger.logInfo(KeyManager.class,"deleteAllPersistFiles[" + f +"]");
					if(isSecureKeyFile(f)){
						Logger.logInfo(KeyManager.class,"执行删除");
						securityManager.PedDeleteKeyEntry(f);
					}
				}			
			} else{
				Logger.logInfo(KeyManager.class,"needDeleteFiles为null");
			}
	 }

}
