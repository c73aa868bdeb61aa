/*
 * Drives an EMV card transaction through a native kernel wrapper, EmvInterface. Most public calls
 * forward straight to that wrapper. emvProcess and emvApplicationSelection instead pack
 * EMVTransData into a fixed-layout byte buffer using the private set* helpers; each helper writes
 * its field at the given offset and returns the next offset, so the call order fixes the layout.
 * After emvProcess, the kernel's result bytes are decoded into a TransResult (getQUICSRes and the
 * getCmd tables turn status words into result codes) and passed to the listener. The static
 * cardMode and processing flags and the isRestart field carry state from one call to the next, and
 * tradeResponse or emvIssuerAuthentication feed the online reply back as a TLV string.
 */
package com.cylalix.smartpos.emv.trade;

import android.content.Context;
import android.text.TextUtils;

import com.cylalix.smartpos.emv.function.EmvTerminalImpl;
import com.cylalix.smartpos.emv.inter.EmvInterface;
import com.cylalix.smartpos.emv.inter.EmvTerminalInter;
import com.cylalix.smartpos.tysmartposapi.ccid.model.PosEvent;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.emv.TransResult;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.Tlv;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Emv交易处理流程
 */
public class EmvProcessImpl implements EmvProcessInter, Tag {
	/**
	 * Single shared instance created lazily by getInstance.
	 */
	private static EmvProcessImpl posTradeProcess;
	private final EmvInterface emv;
	private final EmvTerminalInter emvTerminal;
	private final String TAG = getClass().getSimpleName();
	private EMVTransListener emvTransListener;

	/**
	 * Static busy flag: while one emvProcess call runs, any other call returns -6 at once. It is
	 * cleared in emvProcess's finally block.
	 */
	private static boolean processing = false;


	/**
	 * 0-接触，1-非接触
	 */
	public static int cardMode;

	/**
	 * Set when the kernel returns -8 from emvProcess; setKernelRestart consumes it on the next
	 * contactless packing, and setTradeProcess clears it for contact cards.
	 */
	public boolean isRestart;

	/**
	 * Maps a status word for kernel command 2 to a kernel result code; any word not listed gives
	 * -999, e.g. 0x6A82 gives -4073.
	 */
	private int getCmd02(int sw1sw2){
		int kernelRet = -999;
		switch (sw1sw2) {
			case 0x6283:
				kernelRet = -4077;
				break;
			case 0x6300:
				kernelRet = -4090;
				break;
			case 0x63C1:
				kernelRet = -4089;
				break;
			case 0x6400:
				kernelRet = -4076;
				break;
			case 0x6500:
				kernelRet = -4075;
				break;
			case 0x6983:
				kernelRet = -4088;
				break;
			case 0x6984:
				kernelRet = -4087;
				break;
			case 0x6985:
				kernelRet = -4080;
				break;
			case 0x6A81:
				kernelRet = -4097;
				break;
			case 0x6A82:
				kernelRet = -4073;
				break;
			case 0x6A83:
				kernelRet = -4079;
				break;
			case 0x6A88:
				kernelRet = -4078;
				break;
			case 0x9001:
				kernelRet = -4074;
				break;
		}
		return kernelRet;
	}

	/**
	 * Same lookup as getCmd02 but with command 3's code table, which also covers 0x6986 and
	 * 0x9408; unlisted words give -999.
	 */
	private int getCmd03(int sw1sw2){
		int kernelRet = -999;
		switch (sw1sw2) {
			case 0x6283:
				kernelRet = -4071;
				break;
			case 0x6300:
				kernelRet = -4064;
				break;
			case 0x63C1:
				kernelRet = -4063;
				break;
			case 0x6400:
				kernelRet = -4048;
				break;
			case 0x6500:
				kernelRet = -4055;
				break;
			case 0x6983:
				kernelRet = -4062;
				break;
			case 0x6984:
				kernelRet = -4047;
				break;
			case 0x6985:
				kernelRet = -4046;
				break;
			case 0x6986:
				kernelRet = -4061;
				break;
			case 0x6A81:
				kernelRet = -4059;
				break;
			case 0x6A82:
				kernelRet = -4058;
				break;
			case 0x6A83:
				kernelRet = -4057;
				break;
			case 0x6A88:
				kernelRet = -4056;
				break;
			case 0x9001:
				kernelRet = -4060;
				break;
			case 0x9408:
				kernelRet = -4031;
				break;
		}
		return kernelRet;
	}


	/**
	 * Command 4's status-word table; unlisted words give -999.
	 */
	private int getCmd04(int sw1sw2){
		int kernelRet = -999;
		switch (sw1sw2) {
			case 0x6283:
				kernelRet = -4028;
				break;
			case 0x6300:
				kernelRet = -4027;
				break;
			case 0x63C1:
				kernelRet = -4026;
				break;
			case 0x6400:
				kernelRet = -4012;
				break;
			case 0x6500:
				kernelRet = -4011;
				break;
			case 0x6983:
				kernelRet = -4025;
				break;
			case 0x6984:
				kernelRet = -4024;
				break;
			case 0x6985:
				kernelRet = -4023;
				break;
			case 0x6A81:
				kernelRet = -4016;
				break;
			case 0x6A82:
				kernelRet = -4015;
				break;
			case 0x6A83:
				kernelRet = -4014;
				break;
			case 0x6A88:
				kernelRet = -4013;
				break;
			case 0x9001:
				kernelRet = -4010;
				break;
		}
		return kernelRet;
	}

	/**
	 * Chooses a result code from the second restore byte, only for kernel type 2 (see emvProcess).
	 * Value 1 with command 3 checks the five tags in a fixed order and reports only the first one
	 * missing, so if 0x82 and 0x9F36 are both absent the result is -4045. Value 3 defers to the
	 * command's status-word table. Values 4, 5 and 17 give fixed codes. Anything else, or all tags
	 * present, gives -999.
	 */
	private int getQUICSRes(int ucRestorePB2, int cmd, int sw1sw2){
		int kernelRet = -999;
		if (ucRestorePB2 == 1) {
			if (cmd == 3) {
				if (emv.emvGetTlv(0x82) == null) {
					kernelRet = -4045;
				} else if (emv.emvGetTlv(0x9F36) == null) {
					kernelRet = -4044;
				} else if (emv.emvGetTlv(0x57) == null) {
					kernelRet = -4043;
				} else if (emv.emvGetTlv(0x9F10) == null) {
					kernelRet = -4042;
				} else if (emv.emvGetTlv(0x9F26) == null) {
					kernelRet = -4041;
				}
			}
		} else if (ucRestorePB2 == 3) {
			if (cmd == 2) {
				kernelRet = getCmd02(sw1sw2);
			} else if(cmd == 3) {
				kernelRet = getCmd03(sw1sw2);
			} else if(cmd == 4) {
				kernelRet = getCmd04(sw1sw2);
			}
		} else if (ucRestorePB2 == 4) {
			if (cmd == 3) {
				kernelRet = -4000;
			}
		} else if (ucRestorePB2 == 5) {
			kernelRet = -4095;
		} else if (ucRestorePB2 == 17) {
			kernelRet = -4030;
		}
		return kernelRet;
	}

	/**
	 * Always writes exactly six bytes taken from the converted, left-zero-padded decimal digits of
	 * amount, and returns offset + 6.
	 */
	private int setAmount(byte[] data, int offset, long amount) {
		byte[] bytes;
		bytes = GPMethods.str2bytes(GPMethods.paddingLeft0("" + amount, 6));
		data[offset++] = bytes[0];
		data[offset++] = bytes[1];
		data[offset++] = bytes[2];
		data[offset++] = bytes[3];
		data[offset++] = bytes[4];
		data[offset++] = bytes[5];
		return offset;
	}

	/**
	 * One flag byte, 1 or 0; the same pattern holds for setEcSupport and setForceOnline.
	 */
	private int setCardAuth(byte[] data, int offset, boolean isCardAuth) {
		if (isCardAuth) {
			data[offset++] = 0x01;
		} else {
			data[offset++] = 0x00;
		}
		return offset;
	}

	/**
	 * Card confirmation is always written as 1; no caller input affects it.
	 */
	private int setCardConfirm(byte[] data, int offset) {
		data[offset++] = 0x01;
		return offset;
	}

	private int setEcSupport(byte[] data, int offset, boolean isSupportEC) {
		if (isSupportEC) {
			data[offset++] = 0x01;
		} else {
			data[offset++] = 0x00;
		}
		return offset;
	}

	/**
	 * Appends every extra tag except the four already written as fixed fields, as one length byte
	 * (hex length / 2) followed by the packed TLVs. Keys and values must be Strings or the casts
	 * throw. Map iteration order decides which tags come first. The whole hex string must stay
	 * under 320 characters, and packing stops at the first TLV that would exceed that, so later
	 * smaller tags are dropped too. With no extra tags, not even the length byte is written.
	 */
	private int setExtField(byte[] data, int offset, Map<?, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Object tag : map.keySet()) {
			//-过滤掉已单独写入的标签
			if("5F36".equals(tag)
					|| "5F2A".equals(tag)
					|| "9F16".equals(tag)
					|| "9F1C".equals(tag)){
				continue;
			}

			String tlv = TlvUtils.packet((String) tag, (String) map.get(tag));
			if ((sb.length() + tlv.length()) < 320) {
				sb.append(tlv);
			} else {
				break;
			}
		}
		// sb holds hex text, so two characters make one byte; e.g. a 20-character string gives a
		// length byte of 10.
		if (sb.length() > 0) {
			data[offset++] = (byte) (sb.length() / 2);
			byte[] extField = GPMethods.str2bytes(sb.toString());
			if (extField != null && extField.length > 0) {
				System.arraycopy(extField, 0, data, offset, extField.length);
				offset += extField.length;
			}
		}
		return offset;
	}

	private int setForceOnline(byte[] data, int offset, boolean isForceOnline) {
		if (isForceOnline) {
			data[offset++] = 0x01;
		} else {
			data[offset++] = 0x00;
		}
		return offset;
	}

	/**
	 * Online PIN forcing is always written as 0.
	 */
	private int setForceOnlinePin(byte[] data, int offset) {
		data[offset++] = 0x00;
		return offset;
	}

	/**
	 * Writes 1 only when a restart is pending and the card is contactless, and clears the flag so
	 * the restart is requested once. A pending flag on a contact card stays set until
	 * setTradeProcess clears it.
	 */
	private int setKernelRestart(byte[] data, int offset) {
		if (isRestart && cardMode == 1) {
			data[offset++] = 0x01;
			isRestart = false;
		} else {
			data[offset++] = 0x00;
		}
		return offset;
	}

	/**
	 * One zero byte followed by 40 bytes left as the buffer's initial zeros, 41 bytes in all; no
	 * merchant name is written.
	 */
	private int setMerName(byte[] data, int offset) {
		data[offset++] = 0x00;
		offset += 40;
		return offset;
	}

	/**
	 * A 30-character hex string becomes 15 bytes. Any other length, or null, leaves the 15 bytes
	 * as zeros, but the offset still advances by 15 so later fields keep their positions.
	 */
	private int setMerNo(byte[] data, int offset, String merNo) {
		if (merNo != null && merNo.length() == 30) {
			byte[] bytes = GPMethods.str2bytes(merNo);
			System.arraycopy(bytes, 0, data, offset, bytes.length);
		}
		offset += 15;
		return offset;
	}

	private int setOtherAmount(byte[] data, int offset, long amount) {
		byte[] bytes;
		bytes = GPMethods.str2bytes(GPMethods.paddingLeft0("" + amount, 6));
		data[offset++] = bytes[0];
		data[offset++] = bytes[1];
		data[offset++] = bytes[2];
		data[offset++] = bytes[3];
		data[offset++] = bytes[4];
		data[offset++] = bytes[5];
		return offset;
	}

	/**
	 * Same rule as setMerNo: 16 hex characters fill 8 bytes, otherwise the 8 bytes stay zero.
	 */
	private int setTerNo(byte[] data, int offset, String terNo) {
		if (terNo != null && terNo.length() == 16) {
			byte[] bytes = GPMethods.str2bytes(terNo);
			System.arraycopy(bytes, 0, data, offset, bytes.length);
		}
		offset += 8;
		return offset;
	}

	/**
	 * The trace number must convert to exactly 3 bytes, i.e. 6 hex digits; otherwise the 3 bytes
	 * stay zero and are only skipped.
	 */
	private int setTraceNo(byte[] data, int offset, String traceNo) {
		byte[] bytes = GPMethods.str2bytes(traceNo);
		if (bytes == null || bytes.length != 3) {
			offset += 3;
		} else {
			data[offset++] = bytes[0];
			data[offset++] = bytes[1];
			data[offset++] = bytes[2];
		}
		return offset;
	}

	/**
	 * Writes two bytes: a flow byte and a contact/contactless byte. Contact flow 2 gives 1, any
	 * other flow gives 0. Contactless flow 4 gives 3, any other gives 2. If cardMode is neither 0
	 * nor 1 nothing is written, so every later field moves two bytes earlier.
	 */
	private int setTradeProcess(byte[] data, int offset, int flow) {
		if (cardMode == 0) {
			isRestart = false;
			if (flow == 1) {
				data[offset++] = 0x00;
			} else if (flow == 2) {
				data[offset++] = 0x01;
			}else {
				data[offset++] = 0x00;
			}
			data[offset++] = 0x00;
		} else if (cardMode == 1) {
			if (flow == 3) {
				data[offset++] = 0x02;
			} else if (flow == 4) {
				data[offset++] = 0x03;
			}else {
				data[offset++] = 0x02;
			}
			data[offset++] = 0x01;
		}
		return offset;
	}

	/**
	 * Two bytes of currency code; null leaves them zero.
	 */
	private int setTransCurrCode(byte[] data, int offset, String transCurrCode) {
		byte[] bytes;
		if (transCurrCode != null) {
			bytes = GPMethods.str2bytes(GPMethods.paddingLeft0(transCurrCode, 2));
			data[offset++] = bytes[0];
			data[offset++] = bytes[1];
		} else {
			offset += 2;
		}
		return offset;
	}

	/**
	 * Parses the exponent as hex with Byte.valueOf, so text that is not hex or exceeds 7F throws
	 * NumberFormatException. emvProcess turns that into -1; emvApplicationSelection lets it
	 * propagate.
	 */
	private int setTransCurrExp(byte[] data, int offset, String transCurrExp) {
		if (transCurrExp != null) {
			data[offset++] = Byte.valueOf(transCurrExp, 16);
		} else {
			data[offset++] = (byte) 0x00;
		}
		return offset;
	}

	/**
	 * A missing or wrongly sized date is replaced by today's yyyyMMdd. Of its four converted bytes
	 * the first, the century, is dropped, leaving year, month and day in three bytes.
	 */
	private int setTransDate(byte[] data, int offset, String transDate) {
        byte[] bytes;
		if (transDate == null || transDate.length() != 8) {
			transDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
		}
		bytes = GPMethods.str2bytes(transDate);
		data[offset++] = bytes[1];
		data[offset++] = bytes[2];
		data[offset++] = bytes[3];
		return offset;
	}

	/**
	 * Like setTransDate, but an HHmmss string of length 6 maps to three bytes and all of them are
	 * written.
	 */
	private int setTransTime(byte[] data, int offset, String transTime) {
		byte[] bytes;
		if (transTime == null || transTime.length() != 6) {
			transTime = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
		}
		bytes = GPMethods.str2bytes(transTime);
		data[offset++] = bytes[0];
		data[offset++] = bytes[1];
		data[offset++] = bytes[2];
		return offset;
	}

	private int setTransType(byte[] data, int offset, byte tranType) {
		data[offset++] = tranType;
		return offset;
	}

	/**
	 * Arguments only matter on the first call; later calls return the existing instance regardless
	 * of what they pass.
	 */
	public static EmvProcessImpl getInstance(DeviceApi deviceApi,TerminalApi terminalApi,Context context) {
		if (posTradeProcess == null) {
			posTradeProcess = new EmvProcessImpl(deviceApi,terminalApi,context);
		}
		return posTradeProcess;
	}

	/**
	 * The kernel wrapper is bound to a terminal implementation built from the device APIs before
	 * any transaction call can reach it.
	 */
	private EmvProcessImpl(DeviceApi deviceApi,TerminalApi terminalApi,Context context) {
		this.emv = EmvInterface.getInstance();
		this.emvTerminal = new EmvTerminalImpl(deviceApi,terminalApi,context);
		emv.emvImplenmentsInit(emvTerminal);
	}

	@Override
	public void emvCancel() {
	}

	@Override
	public int emvApplicationInit() {
		return emv.emvApplicationInit();
	}

	@Override
	public int emvApplicationSelection(EMVTransData emvTransData, EMVTransListener emvTransListener) {
		setListener(emvTransListener);
		if (emvTransData.isSupportCVM()) ;
		Map<?, ?> extField = emvTransData.getExtField();
		if (extField == null) {
			extField = new HashMap<Object, Object>();
		}
		// The kernel is reinitialised before each packing, so TLVs from an earlier transaction are
		// not read here.
		emv.emvKernelInit();
		byte[] data = new byte[256];
		// cardMode comes from the last card event: 5 gives contactless and 3 gives contact. Any
		// other event keeps the previous mode. It must be set before setTradeProcess and
		// setKernelRestart read it.
		if (PosEvent.eventType == 5) {
			cardMode = 1;
		} else if (PosEvent.eventType == 3) {
			cardMode = 0;
		}
		int offset = 0;
		// With cardMode 0 or 1 the fixed fields span 97 bytes, followed by the optional extra-tag
		// block.
		offset = setTradeProcess(data, offset, emvTransData.getFlow());
		offset = setCardAuth(data, offset, emvTransData.isCardAuth());
		offset = setEcSupport(data, offset, emvTransData.isSupportEC());
		offset = setForceOnline(data, offset, emvTransData.isForceOnline());
		offset = setForceOnlinePin(data, offset);
		offset = setCardConfirm(data, offset);
		offset = setKernelRestart(data, offset);
		offset = setTransType(data, offset, emvTransData.getTransType());
		offset = setTransCurrExp(data, offset, (String) extField.get("5F36"));
		offset = setMerName(data, offset);
		offset = setTraceNo(data, offset, emvTransData.getTraceNo());
		offset = setAmount(data, offset, emvTransData.getAmount());
		offset = setOtherAmount(data, offset, emvTransData.getOtherAmount());
		offset = setTransCurrCode(data, offset, (String) extField.get("5F2A"));
		offset = setTransDate(data, offset, emvTransData.getTransDate());
		offset = setTransTime(data, offset, emvTransData.getTransTime());
		offset = setMerNo(data, offset, (String) extField.get("9F16"));
		offset = setTerNo(data, offset, (String) extField.get("9F1C"));
		offset = setExtField(data, offset, extField);
		return emv.emvApplicationSelection(data);
	}

	@Override
	public int emvCardholderVerification() {
		return emv.emvCardholderVerification();
	}

	@Override
	public int emvCompletion() {
		return emv.emvCompletion();
	}

	@Override
	public int emvGetEcBal(int channelType, byte[] pucEcCurrency1, byte[] pucEcBalance1, byte[] pucEcCurrency2, byte[] pucEcBalance2) {
		TYLog.i(TAG, "-->> call emvGetEcBal <<--");
		emv.emvGetEcBalance(channelType);
		byte[] value;
		if ((value = emv.emvGetTlv(0x9F51)) != null) System.arraycopy(value, 0, pucEcCurrency1, 0, 2);
		if ((value = emv.emvGetTlv(0x9F79)) != null) System.arraycopy(value, 0, pucEcBalance1, 0, 6);
		if ((value = emv.emvGetTlv(0xDF71)) != null) System.arraycopy(value, 0, pucEcCurrency2, 0, 2);
		if ((value = emv.emvGetTlv(0xDF79)) != null) System.arraycopy(value, 0, pucEcBalance2, 0, 6);
		return 0;
	}

	@Override
	public byte[] emvGetTlv(int usTag) {
		TYLog.i(TAG, "-->> call emvGetTlv <<--");
		return emv.emvGetTlv(usTag);
	}

	@Override
	public int getEmvHashCode() {
		return 0;
	}

	@Override
	public int emvIssuerAuthentication(String id91,String tag55) {
		StringBuilder tag8A = new StringBuilder();
		tag8A.append(TlvUtils.packet("8A", id91.getBytes()));
		if (!TextUtils.isEmpty(tag55)) {
			for (Tlv tlv : TlvUtils.builderTlvList(tag55)) {
				switch (Integer.parseInt(tlv.getTag(), 16)) {
				case 0x71:
					tag8A.append(TlvUtils.packet("71", tlv.getValue()));
					break;
				case 0x72:
					tag8A.append(TlvUtils.packet("72", tlv.getValue()));
					break;
				case 0x91:
					// tag91 长度为 8 时，在值末尾拼接应答码的十六进制
					int tag91length = tlv.getLength();
					String	value55 = tlv.getValue();
					if(tag91length == 8){
						value55 += GPMethods.str2HexStr(id91);
					}
					tag8A.append(TlvUtils.packet("91", value55));
					break;
				default:
					break;
				}
			}
		}
		TYLog.i(TAG, "tlv :" + tag8A.toString());
		return emv.emvIssuerAuthentication(GPMethods.str2bytes(tag8A.toString()));
	}

	@Override
	public void emvLogSwitch(boolean mode) {
		TYLog.i(TAG, "-->> call emvLogSwitch <<--");
		if (mode) {
			emv.jniEmvLogSwitch(1);
		} else {
			emv.jniEmvLogSwitch(0);
		}
	}

	@Override
	public int emvOfflineDataAuthentication() {
		return emv.emvOfflineDataAuthentication();
	}

	@Override
	public int emvProcess(EMVTransData emvTransData, EMVTransListener emvTransListener) {
		TYLog.i(TAG, "-->> call emvProcess <<--");
		if(processing){
			TYLog.w(TAG,"emv is processing");
			return -6;
		}
		int ret = 0;
		try {
			processing = true;
			setListener(emvTransListener);
			if (emvTransData.isSupportCVM()) ;
			Map<?, ?> extField = emvTransData.getExtField();
			if (extField == null) {
				extField = new HashMap<Object, Object>();
			}
			emv.emvKernelInit();
			byte[] data = new byte[256];
			if (PosEvent.eventType == 5) {
				cardMode = 1;
			} else if (PosEvent.eventType == 3) {
				cardMode = 0;
			}
			int offset = 0;
			offset = setTradeProcess(data, offset, emvTransData.getFlow());
			offset = setCardAuth(data, offset, emvTransData.isCardAuth());
			offset = setEcSupport(data, offset, emvTransData.isSupportEC());
			offset = setForceOnline(data, offset, emvTransData.isForceOnline());
			offset = setForceOnlinePin(data, offset);
			offset = setCardConfirm(data, offset);
			offset = setKernelRestart(data, offset);
			offset = setTransType(data, offset, emvTransData.getTransType());
			offset = setTransCurrExp(data, offset, (String) extField.get("5F36"));
			offset = setMerName(data, offset);
			offset = setTraceNo(data, offset, emvTransData.getTraceNo());
			offset = setAmount(data, offset, emvTransData.getAmount());
			offset = setOtherAmount(data, offset, emvTransData.getOtherAmount());
			offset = setTransCurrCode(data, offset, (String) extField.get("5F2A"));
			offset = setTransDate(data, offset, emvTransData.getTransDate());
			offset = setTransTime(data, offset, emvTransData.getTransTime());
			offset = setMerNo(data, offset, (String) extField.get("9F16"));
			offset = setTerNo(data, offset, (String) extField.get("9F1C"));
			offset = setExtField(data, offset, extField);
			ret = emv.emvProcess(data);
			// -8 means the kernel wants a restart. The listener gets event 32 with that code, and
			// the restart flag is written on the next contactless packing.
			if (ret == -8) {
				// 标记内核重启，下次组包时写入重启标志
				isRestart = true;
				if (this.emvTransListener != null) {
					TransResult transResult = new TransResult();
					transResult.setResultCode(ret);
					this.emvTransListener.onTransResult(32, transResult);
				}
				return ret;
			}
			// Result layout is ten bytes: kernel type, status, CVM, command, two restore bytes,
			// record number, a two-byte status word and kernel id.
			byte[] kernelResultData = emv.emvGetKernelProcessResult();
			byte kernelType = kernelResultData[0];
			byte ucStatus = kernelResultData[1];
			byte ucCvm = kernelResultData[2];
			byte cmd = kernelResultData[3];
			byte ucRestorePB1 = kernelResultData[4];
			byte ucRestorePB2 = kernelResultData[5];
			byte recordNum = kernelResultData[6];
			// Masking with 0xFF keeps high bytes positive, e.g. 0x6A and 0x82 give 106*256+130 =
			// 0x6A82.
			int sw1sw2Ext = (kernelResultData[7] & 0xFF) * 256 + (kernelResultData[8] & 0xFF);
			byte kernelId = kernelResultData[9];

			// For contactless with CVM 0x20, the PIN is requested through the listener. Results -1
			// and -3 set status 64 with record 2, and -2 sets status 64 with record 1. Any other
			// result leaves the kernel values unchanged.
			if (cardMode == 1 && ucCvm == 0x20 && this.emvTransListener != null) {
				int resultCode = this.emvTransListener.onCardHolderPwd(true, 3).getResultCode();
				if (resultCode == -1 || resultCode == -3) {
					ucStatus = 64;
					recordNum = 2;
				} else if (resultCode == -2) {
					ucStatus = 64;
					recordNum = 1;
				}
			}

			// Status 16, 32 and 48 map to 0, -1 and 1. Any other status keeps the kernel's return
			// value unless the kernel type is 2, in which case getQUICSRes decides.
			if (ucStatus == 16) {
				ret = 0;
			} else if (ucStatus == 32) {
				ret = -1;
			} else if (ucStatus == 48) {
				ret = 1;
			} else if (kernelType == 2) {
				ret = getQUICSRes(ucRestorePB2, cmd, sw1sw2Ext);
			}
			
			TransResult transResult = new TransResult();
			transResult.setKernelType(kernelType);
			transResult.setResultCode(ret);
			transResult.setErrL1(ucRestorePB1);
			transResult.setErrL2(ucRestorePB2);
			transResult.setSw1Sw2(sw1sw2Ext);
			transResult.setErrL3(recordNum);
			transResult.setCvm(ucCvm);
			transResult.setCmd(cmd);
			transResult.setIdentify(kernelId);
			if (this.emvTransListener != null) {
				// The listener receives the possibly rewritten status as its event code, not ret.
				this.emvTransListener.onTransResult(ucStatus, transResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			removeListener();
			processing = false;
		}
		TYLog.i(TAG, "-->> emvProcess out");
		return ret;
	}

	@Override
	public int emvProcessingRestrictions() {
		return emv.emvProcessingRestrictions();
	}

	@Override
	public int emvReadApplicationData() {
		return emv.emvReadApplicationData();
	}

	@Override
	public int emvReadCardLog(int channelType, int ucMode, byte[] pucRecord) {
		TYLog.i(TAG, "-->> call emvReadCardLog <<--");
		emv.emvGetCardLog(channelType);
		return 0;
	}

	@Override
	public int emvScriptProcessing1() {
		return emv.emvScriptProcessing1();
	}

	@Override
	public int emvScriptProcessing2() {
		return emv.emvScriptProcessing2();
	}

	@Override
	public int emvSetTlv(int usTag, byte[] pucData) {
		TYLog.i(TAG, "-->> call emvSetTlv <<--");
		return emv.emvSetTlv(usTag, pucData);
	}

	@Override
	public int emvTerminalActionAnalysis() {
		return emv.emvTerminaAacionAnalysis();
	}

	@Override
	public int emvTerminalRiskManagement() {
		return emv.emvTerminalRiskManagement();
	}

	@Override
	public void process(EMVTransData emvTransData, EMVTransListener emvTransListener) {
		TYLog.i(TAG, "-->> call process <<--");
		emvProcess(emvTransData, emvTransListener);
	}

	@Override
	public void removeListener() {
		TYLog.i(TAG, "-->> call removeListener <<--");
		if (emvTransListener != null) {
			emvTransListener = null;
		}
		emvTerminal.setListener(null);
	}

	@Override
	public void setListener(EMVTransListener emvTransListener) {
		TYLog.i(TAG, "-->> call setListener <<--");
		this.emvTransListener = emvTransListener;
		emvTerminal.setListener(emvTransListener);
	}

	@Override
	public int tradeResponse(String responseCode/* 39域 */, String field55){
		TYLog.i(TAG, "-->> call tradeResponse <<--");
		StringBuilder tag8A = new StringBuilder();
		tag8A.append(TlvUtils.packet("8A", responseCode.getBytes()));
		if (!TextUtils.isEmpty(field55)) {
			for (Tlv tlv : TlvUtils.builderTlvList(field55)) {
				switch (Integer.parseInt(tlv.getTag(), 16)) {
					case 0x71:
						tag8A.append(TlvUtils.packet("71", tlv.getValue()));
						break;
					case 0x72:
						tag8A.append(TlvUtils.packet("72", tlv.getValue()));
						break;
					case 0x91:
						// tag91 长度为 8 时，在值末尾拼接应答码的十六进制
						int tag91length = tlv.getLength();
						String	value55 = tlv.getValue();
						if(tag91length == 8){
							value55 += GPMethods.str2HexStr(responseCode);
						}
						tag8A.append(TlvUtils.packet("91", value55));
						break;
					default:
						break;
				}
			}
		}
		TYLog.i(TAG, "tlv :" + tag8A.toString());
		emv.emvAfterOnlineProcess(GPMethods.str2bytes(tag8A.toString()));
		byte[] kernelResultData = emv.emvGetKernelProcessResult();
		int kernelType = kernelResultData[0];
		int ucStatus = kernelResultData[1];
		int ucCvm = kernelResultData[2];
		int cmd = kernelResultData[3];
		int ucRestorePB1 = kernelResultData[4];
		int ucRestorePB2 = kernelResultData[5];
		int recordNum = kernelResultData[6];
		int sw1sw2Ext = kernelResultData[7]* 256 + kernelResultData[8];
		int kernelId = kernelResultData[9];
		TYLog.i(TAG, "ucStatus : " + ucStatus);
		return ucStatus;
	}
}
