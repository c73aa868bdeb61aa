/*
 * Turns TLV-encoded EMV parameter records into SDK objects and registers them with the EMV core.
 * Each call to addAidParams or addCapkParams handles one record and builds one application entry
 * or one CA public key. writeAidParams and writeCapkParams pack each hex string in EmvParams into
 * bytes and pass it to those adders. Both adders use the static emvCoreManager, which only
 * getInstance creates and initialises, so an instance should come from getInstance before any
 * adder runs.
 */
package com.renletro.emv;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.log.Logger;

import java.math.BigInteger;

public class EmvParamWriter {
	
	private static EmvParamWriter instance = null;
	
	/**
	 * Core handle shared by every instance: getInstance fetches it, and both adders call it as
	 * their last step.
	 */
	private static PosEmvCoreManager emvCoreManager = null;
	
	public static EmvParamWriter getInstance() {
		if(instance == null) {
			instance = new EmvParamWriter();
		}
		// The manager is checked apart from the instance, so EmvEnvInit runs only when the handle
		// is fetched while still null.
		if(emvCoreManager == null) {
			emvCoreManager = PosEmvCoreManager.getDefault();
			emvCoreManager.EmvEnvInit();
		}
		return instance;
	}
	
	/**
	 * 添加应用参数
	 * 
	 * @param aidParam
	 * @param length
	 *            参数长度
	 * @return 0：成功
	 */
	public int addAidParams(byte[] aidParam, int length){
		// Walks the record from offset 0, one tag at a time, copying each value into aidTermParam.
		// A tag seen twice overwrites the earlier value, and unlisted tags fall to default and are
		// ignored. Returns -1 as soon as a TLV can't be parsed or its value runs past the array,
		// so nothing is registered; otherwise returns the code from EmvAddTermSptApp.
		Logger.logInfo(getClass(),"AID[" + length + "]" + HexUtil.toHexString(aidParam, length));
		int ret = -1;
		int j = 0;
		PosEmvAppList aidTermParam = new PosEmvAppList();
		while (j < length){
			Logger.logInfo(getClass(),"TLVParse start i=" + j);
			short[] info = TerminalControl.parseTlv(aidParam, j); //tlv [0] tag [1]value开始位置 [2]value长度
			Logger.logInfo(getClass(),"tagInfo.length=" + info.length);
			// Rejecting a value that would end beyond aidParam keeps the arraycopy below inside
			// the source array.
			if (info == null || info.length != 3 || aidParam.length < info[1] + info[2]) {
				return ret;
			}
			short tlvValueIndex = info[1];
			short tlvValueLength = info[2];
			Logger.logInfo(getClass(),"TLVParse tagInfo[0]=" + StrUtil.toHexString(TerminalControl.tagToBytes(info[0]), false) + " tagInfo[1]=" + info[1] + " tagInfo[2]=" + info[2]);
			byte[] buffer = new byte[tlvValueLength];
			System.arraycopy(aidParam, tlvValueIndex, buffer, 0, tlvValueLength);
			Logger.logInfo(getClass(),"TLVParse buffer[" + StrUtil.toHexString(buffer) + "]");
			switch (info[0]) {
			case (short) 0x9f06:
				System.arraycopy(buffer, 0, aidTermParam.AID, 0, info[2]);
				aidTermParam.AidLen = (byte) info[2];
				break;
			case (short) 0x9f09:			//应用版本号
			case (short) 0x9f08:
				System.arraycopy(buffer, 0, aidTermParam.Version, 0, info[2]);
				break;
			
			case (short) 0x9f1b:			//终端最低限额 就是Floor Limit
				// BigInteger reads the value as signed big-endian binary, and intValue keeps the
				// low 32 bits: bytes 00 00 27 10 give 10000, while a first byte of 0x80 or more
				// gives a negative limit.
				String valueString = new BigInteger(buffer).intValue()+"";
				aidTermParam.FloorLimit = Integer.parseInt(valueString);
				break;
			case (short)0x9f7b:								//电子现金 终端交易限额
				// The value is turned into text and parsed in base 10, so its nibbles act as
				// decimal digits: bytes 00 00 01 00 00 00 give "000001000000", that is 1000000.
				// Results above Integer.MAX_VALUE are clamped, and a nibble from A to F makes
				// parseLong throw.
				String valueStr = HexUtil.toHexString(buffer, 0, buffer.length);
				// The three EC flags are set whenever this tag is present, whatever its value.
				aidTermParam.ucECTSIFlg=1;
				aidTermParam.ucECTSIVal=1;
				aidTermParam.ucECTTLFlg=1;
				long ecTTlVal = Long.parseLong(valueStr, 10);
				if(ecTTlVal>Integer.MAX_VALUE) aidTermParam.ulECTTLVal = Integer.MAX_VALUE;
				else aidTermParam.ulECTTLVal = (int) ecTTlVal;
				Logger.logInfo(getClass(),"[0x9F7B]"+aidTermParam.ulECTTLVal);
				break;
			case (short) 0xdf01:
				aidTermParam.SelFlag = buffer[0];
			break;
			case (short) 0xdf11:	//TAC-Default
				System.arraycopy(buffer, 0, aidTermParam.TACDefault, 0, info[2]);
			break;
			case (short) 0xdf12:	//TAC-Online
				System.arraycopy(buffer, 0, aidTermParam.TACOnline, 0, info[2]);
			break;
			case (short) 0xdf13:	//TAC-Denial
				System.arraycopy(buffer, 0, aidTermParam.TACDenial, 0, info[2]);
			break;
			case (short) 0xdf14:	//缺省DDOL
				System.arraycopy(buffer, 0, aidTermParam.dDOL, 0, info[2]);
			break;
			case (short) 0xdf15:
					// Same signed big-endian reading as the floor limit.
					aidTermParam.Threshold = new BigInteger(buffer).intValue();
			break;
			case (short) 0xdf16:
				// Same text-to-decimal reading, but into a byte: a single value byte 0x50 gives
				// 50, and anything above 127 makes parseByte throw NumberFormatException.
				aidTermParam.MaxTargetPer = Byte.parseByte(HexUtil.toHexString(buffer, 0, buffer.length), 10);		
			break;
			case (short) 0xdf17:
				aidTermParam.TargetPer = Byte.parseByte(HexUtil.toHexString(buffer, 0, buffer.length), 10);	
			break;
			case (short) 0xdf18:	//联机PIN支持
				aidTermParam.OnlinePinSpt = buffer[0];
			break;
			case (short) 0xdf19: //非接EC终端脱机交易限额
				// DF19, DF20 and DF21 share one pattern: set the matching Exist flag, read the
				// value as decimal text, and clamp it to Integer.MAX_VALUE.
				long t1 = 0l;
				aidTermParam.IfContactlessOfflineTransMoneyLimitExist = 1;
				t1 = Long.parseLong(HexUtil.toHexString(buffer, 0, buffer.length), 10);
				if(t1>Integer.MAX_VALUE) aidTermParam.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
				else aidTermParam.ContactlessOfflineTransMoneyLimit =(int) t1;
				Logger.logInfo(getClass(),"[0xDF19]"+aidTermParam.ContactlessOfflineTransMoneyLimit);
			break;
			case (short) 0xdf20: //非接交易限额
				long t2 = 0l;
				aidTermParam.IfContactlessTransMoneyLimitExist = 1;
				t2 = Long.parseLong(HexUtil.toHexString(buffer, 0, buffer.length), 10);
				if(t2>Integer.MAX_VALUE) aidTermParam.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
				else aidTermParam.ContactlessTransMoneyLimit = (int) t2 ;
				Logger.logInfo(getClass(),"[0xDF20]"+aidTermParam.ContactlessTransMoneyLimit);
			break;
			case (short) 0xdf21: //持卡人验证方法CVM限额
				long t3 = 0l;
				aidTermParam.IfTermDoCvmMoneyLimitExist = 1;
				t3 = Long.parseLong(HexUtil.toHexString(buffer, 0, buffer.length), 10);
				if(t3>Integer.MAX_VALUE) aidTermParam.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
				else aidTermParam.TermDoCvmMoneyLimit = (int) t3;
				Logger.logInfo(getClass(),"[0xDF21]"+aidTermParam.TermDoCvmMoneyLimit);
			break;
			default:
			break;
			}
			// Moves j to the byte right after this value. For example, a two-byte tag with a
			// one-byte length of 5 at j=0 has its value at bytes 3 to 7, so j becomes 8. The loop
			// stops once j reaches length, so length must cover only filled bytes.
			j = info[1] + info[2];
			Logger.logInfo(getClass(),"TLVParse end i=" + j);
		}
		Logger.logError(getClass(), "save aidParam");
		// These four settings are applied to every application after the loop, so no tag in the
		// record can change them.
		aidTermParam.RandTransSel = 1;
		aidTermParam.VelocityCheck = 1;
		aidTermParam.FloorLimitCheck = 1;
		aidTermParam.TermLeastTransLimit = 10000;
		// saveAidInit(true) runs before the core add, whatever that add returns.
		EmvManager.getInstance().saveAidInit(true);
		ret = emvCoreManager.EmvAddTermSptApp(aidTermParam);
		return ret;
	}
	/**
	 * 添加公钥
	 * 
	 * @param capkParam 公钥tlv组合
	 * @param length 公钥tlv组合长度
	 * @return 0：成功
	 */
	public int addCapkParams(byte[] capkParam, int length){
		Logger.logInfo(getClass(),"CAPK[" + length + "]" + HexUtil.toHexString(capkParam, length));
		// Same walk as addAidParams, filling one PosEmvCapk; tags with no case are skipped.
		// Returns -1 on a bad TLV or an oversized modulus, otherwise the code from EmvAddCapk.
		int ret = -1;
		PosEmvCapk mkeyParam = new PosEmvCapk();
		PosEmvCapk termKey = new PosEmvCapk();
		int j = 0;
		while (j < length) {
			short[] info = TerminalControl.parseTlv(capkParam, j); // tlv [0] tag [1]value开始位置 [2]value长度
			Logger.logInfo(getClass(),"tagInfo.length=" + info.length);
			if (info == null || info.length != 3 || capkParam.length < info[1] + info[2]) {
				return ret;
			}
			short tlvValueIndex = info[1];
			short tlvValueLength = info[2];
			Logger.logInfo(getClass(),"TLVParse tagInfo[0]=" 
					+ StrUtil.toHexString(TerminalControl.tagToBytes(info[0]), false) + " tagInfo[1]=" + info[1] + " tagInfo[2]=" + info[2]);
			byte[] buffer = new byte[tlvValueLength];
			System.arraycopy(capkParam, tlvValueIndex, buffer, 0, tlvValueLength);
			Logger.logInfo(getClass(),"TLVParse buffer[" + StrUtil.toHexString(buffer) + "]");
			switch (info[0]) {
			case (short) 0x9f06:
				System.arraycopy(buffer, 0, mkeyParam.RID, 0, info[2]);
				break;
				
			case (short) 0x9f22: // 认证中心CA公钥索引
				mkeyParam.KeyID = buffer[0];
				break;
			case (short) 0xdf02: // CA公钥模
				// A modulus over 248 bytes ends the call before any copy, and ModulLen records the
				// real length for the core.
				if (buffer.length > 248) {
					return -1;
				}
				mkeyParam.ModulLen = buffer.length;
				System.arraycopy(buffer, 0, mkeyParam.Modul, 0, buffer.length);
				break;
			case (short) 0xdf03: // CA公钥校验和
				System.arraycopy(buffer, 0, mkeyParam.CheckSum, 0, info[2]);
				break;
			case (short) 0xdf04: // CA公钥指数
				mkeyParam.ExponentLen = buffer.length;
				System.arraycopy(buffer, 0, mkeyParam.Exponent, 0, buffer.length);
				break;
			case (short) 0xdf05: // CA公钥有效期
				// Only 8-byte and 4-byte values are handled. The 8-byte form drops its first 2
				// bytes and converts the other 6 with asciiToBcd; the 4-byte form drops its first
				// byte and copies the last 3 as they are. Any other length leaves ExpDate unset.
				if(info[2] == 8) {
					byte[] expiredBCD = new byte[6];
					System.arraycopy(buffer, 2, expiredBCD, 0, 6);
					byte[] expiredBCD1 = BytesUtil.asciiToBcd(expiredBCD, 0, 6, false);
					System.arraycopy(expiredBCD1, 0, mkeyParam.ExpDate, 0, expiredBCD1.length);
				} else if(info[2] == 4) {
					byte[] expiredBCD = new byte[3];
					System.arraycopy(buffer, 1, expiredBCD, 0, 3);
					System.arraycopy(expiredBCD, 0, mkeyParam.ExpDate, 0, expiredBCD.length);
				}
				break;
			case (short) 0xdf06: // 哈希算法表示
				mkeyParam.HashInd = buffer[0];
				break;
			case (short) 0xdf07: // 数字签名算法表示
				mkeyParam.ArithInd = buffer[0];
				break;
			}
			j = info[1] + info[2];
			Logger.logInfo(getClass(),"TLVParse end i=" + j);
		}
		EmvManager.getInstance().saveCapkInit(true);
		ret = emvCoreManager.EmvAddCapk(mkeyParam);
		return ret;
	}
	
	
	/**
	 * 写入Aid参数
	 */
	public void writeAidParams() {
		
		Logger.logInfo(getClass(),"writeAid() >> ");
		int ret;
		EmvParamWriter mParamWriter = EmvParamWriter.getInstance();
		int len = 0;
		// Each entry is hex text whose byte count rounds up: 9 characters give 4 + 1 = 5 bytes.
		// Every entry goes to addAidParams on its own, so a bad record affects only that entry.
		for (int i = 0; i < EmvParams.aids.length; i++) {
			len = EmvParams.aids[i].length() / 2
					+ EmvParams.aids[i].length() % 2;
			byte[] buffer = new byte[len];
			
			BytesUtil.asciiToBcd(EmvParams.aids[i].getBytes(), 0, EmvParams.aids[i]
					.length(), buffer, 0, false);
			Logger.logInfo(getClass(),"AID[" + i + "]" + BytesUtil.toHexString(buffer, len));
			ret = mParamWriter.addAidParams(buffer, len);
		}
		Logger.logInfo(getClass()," END writeAid() %%%%%");
	}

	/**
	 * 写入公钥参数
	 */
	public void writeCapkParams() {

		Logger.logInfo(getClass(),"writeCapk() >> ");
		int ret;
		EmvParamWriter mParamWriter = EmvParamWriter.getInstance();
		int len = 0;
		// Same packing and rounding as writeAidParams, applied to each CAPK string.
		for (int i = 0; i < EmvParams.capks.length; i++) {
			len = EmvParams.capks[i].length() / 2
					+ EmvParams.capks[i].length() % 2;
			byte[] buffer = new byte[len];
			
			BytesUtil.asciiToBcd(EmvParams.capks[i].getBytes(), 0, EmvParams.capks[i]
					.length(), buffer, 0, false);
			Logger.logInfo(getClass(),"CAPK[" + i + "]" + BytesUtil.toHexString(buffer, len));
			ret = mParamWriter.addCapkParams(buffer, len);
		}
		Logger.logInfo(getClass()," END writeCapk() %%%%%");
	}
	
}
