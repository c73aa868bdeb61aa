/*
 * Drives a SIM card through a CardChannel by sending hex APDU strings and checking the status
 * words that come back. It reads identifiers such as the ICCID, IMSI, phone number, message-centre
 * number and serial numbers, writes the IMSI and numbers, and runs script strings that pair
 * commands with expected replies. Every APDU goes through transmitApdu, which returns the hex
 * reply or null; isSelectOk wraps it for select steps. The card keeps the current file selection
 * between commands, so each read or write first selects the MF, then a DF and then an EF, and
 * depends on that order. Two static TLV parsers turn hex TLV text into a map or a list, and
 * readBankCardNum uses both. Failure is reported as negative codes, "-N" strings or pipe-joined
 * messages, depending on the method.
 */
package com.renletro.icardreader.tools;

import android.annotation.SuppressLint;

import com.renletro.bytes.ByteUtils;
import com.renletro.encoding.HexUtils;
import com.renletro.reader.Logger;
import com.renletro.reader.ObjectUtils;
import com.renletro.reader.ReaderLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SimCardReader {

	private static final String TAG = SimCardReader.class.getSimpleName();
	/**
	 * Every APDU passes through this channel. queryPhoneNumberTemp and readMobileCardSn also power
	 * it off and on directly.
	 */
	CardChannel card;

	@SuppressLint("HandlerLeak")
	public SimCardReader(CardChannel card) {
		this.card = card;
	}

	/**
	 * Builds the failure string that insertCardFull returns, with the card number as op:
	 * join("ABC", "-5", msg) gives "ABC||-5||msg".
	 */
	private String join(String op, String param, String error) {
		return op + "||" + param + "||" + error;
	}

	/**
	 * Walks the hex text two characters per byte, reading a tag, then a length, then a value, and
	 * stores the value under its tag. A later duplicate tag overwrites the earlier one. Null or
	 * odd-length input is rejected before parsing. A bad hex number, or a field that runs past the
	 * end, is rethrown as RuntimeException, so the caller gets either the whole map or an
	 * exception.
	 */
	public static Map<String, String> parseTlvToMap(String tlv) {
		Logger.logInfo(tlv);
		if ((tlv == null) || (tlv.length() % 2 != 0)) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		Map<String,String> map = new HashMap<String, String>();
		int i = 0;

		while (i < tlv.length()) {
			try {
				// Parse Tag (1 byte or 2 bytes)
				String tag = tlv.substring(i, i + 2);
				i += 2;

				// Check if tag is a 2-byte tag
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					// When the low five bits of the first tag byte are all set, the next byte
					// joins the tag. For example, 5F followed by 24 gives "5F24", while 5A (low
					// bits 1A) stays a one-byte tag. At most one extra byte is taken.
					tag += tlv.substring(i, i + 2);
					i += 2;
				}

				// Parse Length (1 byte, or long form above 0x80)
				String strLen = tlv.substring(i, i + 2);
				int length = Integer.parseInt(strLen, 16);
				i += 2;

				// A length byte above 128 gives the number of length bytes that follow. For
				// example, 82 means 130 - 128 = 2, so the next four hex characters are parsed as
				// the real length. Either way, i ends just past the value.
				if (length > 128) {
					length -= 128;
					strLen = tlv.substring(i, i + (length * 2));
					i += length * 2;
					length = Integer.parseInt(strLen, 16);
					i += length * 2;
				} else {
					i += length * 2;
				}

				// Parse Value (length bytes)
				String value = tlv.substring(i - length * 2, i);

				// Print the parsed TLV
				Logger.logInfo("tag:" + tag + " len:" + strLen + " value:" + value);
				// The value was cut by stepping back length*2 characters from the advanced cursor,
				// so it is the last length bytes before i.
				map.put(tag,value);

			} catch (NumberFormatException e) {
				Logger.logDebug(e.getMessage());
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException e) {
				Logger.logDebug(e.getMessage());
				throw new RuntimeException("Error processing field", e);
			}
		}
		return map;

	}

	/**
	 * Uses the same walk as parseTlvToMap, but keeps every element in order, duplicates included,
	 * as a String[3] of tag, length text and value. In the long form, the length text is the
	 * following length bytes, not the 8x prefix byte.
	 */
	public static List parseTlvToList(String tlv) {
		Logger.logInfo(tlv);
		if ((tlv == null) || (tlv.length() % 2 != 0)) {
			Logger.logInfo("Invalid tlv, null or odd length");
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		List list = new ArrayList();
		int i = 0;

		while (i < tlv.length()) {
			try {
				// Parse Tag (1 byte or 2 bytes)
				String tag = tlv.substring(i, i + 2);
				i += 2;

				// Check if tag is a 2-byte tag
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += tlv.substring(i, i + 2);
					i += 2;
				}

				// Parse Length (1 byte, or long form above 0x80)
				String strLen = tlv.substring(i, i + 2);
				int length = Integer.parseInt(strLen, 16);
				i += 2;

				if (length > 128) {
					length -= 128;
					strLen = tlv.substring(i, i + (length * 2));
					i += length * 2;
					length = Integer.parseInt(strLen, 16);
					i += length * 2;
				} else {
					i += length * 2;
				}

				// Parse Value (length bytes)
				String value = tlv.substring(i - length * 2, i);

				// Print the parsed TLV
				Logger.logInfo("tag:" + tag + " len:" + strLen + " value:" + value);
				String[] tagLenValue = new String[3];
				tagLenValue[0] = tag;
				tagLenValue[1] = strLen;
				tagLenValue[2] = value;
				list.add(tagLenValue);

			} catch (NumberFormatException e) {
				Logger.logDebug(e.getMessage());
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException e) {
				Logger.logDebug(e.getMessage());
				throw new RuntimeException("Error processing field", e);
			}
		}
		return list;

	}


	/**
	 * Swaps each pair of characters, so "9881" becomes "8918". This turns the swapped digit bytes
	 * read from the card into digit order. The input must have even length, because the last
	 * charAt(i + 1) runs past the end on odd input.
	 */
	private static String swapDigitPairs(String str) {

		String str2 = "";

		for (int i = 0; i < str.length(); i++) {

			if (i % 2 == 0) {

				str2 = str2 + str.charAt(i + 1);

			} else {

				str2 = str2 + str.charAt(i - 1);

			}

		}

		return str2;

	}

	// Sends one hex APDU to the card; returns the hex response or null on failure
	private String transmitApdu(String apduCmd) {
		// Returns null when the channel throws or gives no reply, so callers need only a null
		// check.
		String result = null;
		// Upper-casing lets the write methods pass their lower-case a0... command strings.
		apduCmd = apduCmd.toUpperCase();
		Logger.logDebug("apdu:" + apduCmd);
		byte[] temp = HexUtil.hexToBytes(apduCmd);
		byte[] temp2;
		try {
			temp2 = card.transmitCard(temp);
			if (temp2 == null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		// The whole reply is converted, so the two status bytes end up as the last four hex
		// characters after any data.
		result = (HexUtil.bytesToHex(temp2, temp2.length));
		Logger.logInfo("result:" + result);
		return result;
	}

	// Sends a select APDU; true when the card answers with a 9F status
	private boolean isSelectOk(String apduCmd) {
		String result = transmitApdu(apduCmd);
		// A null reply counts as a failed select, the same as a wrong status.
		return result != null && result.toUpperCase().startsWith("9F");
	}

	/**
	 * Reads nine bytes from EF 6F07 under DF 7F20, then again under DF 7FF0. Returns "0" only when
	 * both reads give eighteen F characters followed by 9000; any other length, content or status
	 * returns "-1" at the first mismatch. The select replies are not checked, so a failed select
	 * shows up only as a failed read.
	 */
	private String queryImsiTemp() {
		String rt = "";
		Logger.logDebug("queryImsiTem");
		String result = transmitApdu("A0A40000023F00"); // 选择MF
		result = transmitApdu("A0A40000027F20"); // 选择DF
		result = transmitApdu("A0A40000026F07"); // 选择EF
		result = transmitApdu("A0B0000009");
		// 22 characters are the 9 data bytes (18 hex characters) plus the 4-character status.
		if (result == null || result.length() != 22) {
			Logger.logDebug("queryImsiTem 22");
			rt = "-1";
			return rt;
		}
		String str1 = result.substring(0, 18);
		String str2 = result.substring(18, 22);
		if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(str1)) {
			Logger.logDebug("queryImsiTem FFFFFFFFFFFFFFFFFF");
			rt = "-1";
			return rt;
		}
		if (!"9000".equalsIgnoreCase(str2)) {
			Logger.logDebug("queryImsiTem 9000");
			rt = "-1";
			return rt;
		}
		result = transmitApdu("A0A40000023F00"); // 选择MF
		result = transmitApdu("A0A40000027FF0"); // 选择DF
		// This command's reply is discarded before the EF is selected again.
		result = transmitApdu("A0C0000016");
		result = transmitApdu("A0A40000026F07"); // 选择EF
		result = transmitApdu("A0B0000009");
		if (result == null || result.length() != 22) {
			Logger.logDebug("imsi 22");
			rt = "-1";
			return rt;
		}
		String imsiResultPrefix = result.substring(0, 18);
		String imsiResultSuffix = result.substring(18, 22);
		if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(imsiResultPrefix)) {
			Logger.logDebug("imsiResultPrefix FFFFFFFFFFFFFFFFFF");
			rt = "-1";
			return rt;
		}
		if (!"9000".equalsIgnoreCase(imsiResultSuffix)) {
			Logger.logDebug("imsiResultSuffix 9000");
			rt = "-1";
			return rt;
		}
		rt = "0";
		return rt;
	}

	/**
	 * Selects EF 2FE2 under the MF, reads ten bytes, and returns the 20 data characters with each
	 * pair swapped. A reply that is not 24 characters long, or does not end in 9000, gives "-1";
	 * readCardIccid instead passes such a reply through unchanged.
	 */
	private String queryUsimNumberTemp() {
		String rt = "";
		Logger.logDebug("queryUsimNoTem");
		transmitApdu("A0A40000023F00"); // 选择MF
		transmitApdu("A0A40000022FE2"); // 选择EF
		String result2 = transmitApdu("A0B000000A");
		if (result2 == null || result2.length() != 24) {
			Logger.logError(TAG,"24 "+(result2 == null ? -1 : result2.length()));
			rt = "-1";
			return rt;
		}
		if (!result2.substring(20, 24).equalsIgnoreCase("9000")) {
			Logger.logError(TAG, result2.substring(20, 24));
			rt = "-1";
			return rt;
		}
		String temp = "";
		// Swaps each pair of characters within the first 20, for example "98" becomes "89".
		for (int i = 0; i < 20; i += 2) {
			temp = temp + result2.substring(i + 1, i + 2) + result2.substring(i, i + 1);

		}
		return temp;
	}
	
	/**
	 * Each select must answer with a 9F status before the next one is sent. Record 1 of EF 6F40 is
	 * then read; A0B201041C asks for 0x1C = 28 bytes, so a full reply is 56 data characters plus 4
	 * of status. Any failure along the way gives "-1".
	 */
	private String queryPhoneNumberTemp() {
		String rt = "";
		String result = "";
		Logger.logDebug("queryPhoneNumber");
		result = transmitApdu("A0A40000023F00");
		if (result != null && result.toUpperCase().startsWith("9F")) {
			result = transmitApdu("A0A40000027F10");
			if (result != null && result.toUpperCase().startsWith("9F")) {
				result = transmitApdu("A0A40000026F40");
				if (result != null && result.toUpperCase().startsWith("9F")) {
					result = transmitApdu("A0B201041C");
					result = result == null ? "" : result.trim();
					if (result.length() >= 60 && result.substring(56, 60).equals("9000")) {
						String temp = "";
						// Characters 34 to 55 are swapped pairwise and the first 11 are kept, so
						// "2143658709F1" becomes "12345678901". Eleven F characters mean the
						// record holds no number.
						for (int i = 34; i < 56; i += 2) {
							temp = temp + result.charAt(i + 1) + result.charAt(i);
						}
						temp = temp.substring(0, 11);
						if (temp.equals("FFFFFFFFFFF")) {
							rt = "-1";
						}else{
							// The card is powered off only on success, so a later call needs it
							// powered on again.
							card.cardPowerOff();
							rt = temp;
						}
					}else{
						rt = "-1";
					}
				}else{
					rt = "-1";
				}
			}else{
				rt = "-1";
			}
		}else{
			rt = "-1";
		}
		return rt;
	}

	public int writeMsgNumberSimple(String number,byte propertyValue) {
		// Delegates to writeMsgNumber with number as the command and null as cmdTemp, and returns
		// its code.
		return writeMsgNumber(number,null);
	}


	// ②写入IMSI

	public int writeImsi(String imsi, String ri) {

		// Result code: 1 when the write answers 9000 and verifyImsi reads the IMSI back; 3 when
		// the ICCID read is not 24 characters; 4 when ri has odd length; 0 for any other failure.
		int rt = 0;

		Logger.logDebug("writeIMSI");

		String str = "";

		String[] apdu = new String[3];

		// 选择MF

		apdu[0] = "A0A40000023F00";

		// 选择EF

		apdu[1] = "A0A40000022FE2";

		// 读取ICC

		apdu[2] = "A0B000000A";

		// Only the reply to the last command, the ICCID read, is kept and checked.
		for (int i = 0; i < apdu.length; i++) {

			str = transmitApdu(apdu[i]);

		}

		// 验证卡号

		if (str == null || str.length() != 24) {
			Logger.logError(TAG, "卡号长度不对");
			rt = 3;

		} else {

			if ((ri != null && ri.length() > 0) && ri.length() % 2 != 0) {
				Logger.logError(TAG, "ri长度不正确");
				rt = 4;
				return rt;
			}

			String result = "";
			// ri is swapped pairwise, so "1234" becomes "2143". A non-empty ri also switches the
			// header length byte from 0x12 to 0x16, which is four more bytes, the size of an
			// 8-character ri.
			if (ri != null && ri.length() > 0 && ri.length() % 2 == 0) {
				int ricount = ri.length() / 2;

				for (int i = 0; i < ricount; i++) {
					// Each pass swaps the first two characters and then drops them from ri.
					result = result + ri.substring(1, 2) + ri.substring(0, 1);

					ri = ri.substring(2);

				}
				str = "A0F4000016";
			} else {
				str = "A0F4000012";
			}

			Logger.logInfo("riCode:" + result);
			String imsien = "";

			// 写入IMSI

			String first = "" + "809" + imsi;
			// For a 15-digit imsi, "809" + imsi is 18 characters, or 9 bytes, and two copies make
			// the 0x12 bytes in the header. With imsi "123456789012345", the pairs 80, 91, 23
			// become "081932...". An odd total length drops the last character.
			int imsicount = first.length() / 2;

			for (int i = 0; i < imsicount; i++) {
				imsien = imsien + first.substring(1, 2) + first.substring(0, 1);

				first = first.substring(2);

			}

			// The same swapped IMSI is sent twice, after the header and the optional ri.
			String re = transmitApdu(str + result + imsien + imsien);

			// Spaces are removed so a spaced reply still matches 9000.
			re = re == null ? "" : re.replace(" ", "");

			if ("9000".equals(re)) {
				boolean fla = verifyImsi(imsien);

				if (fla) {
					Logger.logError(TAG, "写入IMSI成功");
					rt = 1;
				}

			} else {
				Logger.logError(TAG, "写入IMSI失败");
			}
		}
		return rt;

	}

	public String queryImsi() {

		// Returns queryImsiTemp's "0" or "-1".
		return queryImsiTemp();

	}

	// ③开卡/写入手机号码

	public String insertCard(String option, String simCardNo, String imsi,

			String custNum) {

		Logger.logDebug("insertCard");

		// Newlines are removed from the script before it is passed on with an empty ri, so no ri
		// bytes are written.
		option = option.replace("\n", "");

		return insertCardFull(option, simCardNo, imsi, custNum, "");

	}

	public String insertCardFull(String option, String simCardNo, String imsi,

			String custNum, String ri) {

		// Checks that the card's ICCID matches simCardNo, runs the option script, and writes the
		// IMSI. When custNum has 11 digits, it writes the number to EF 6F40 and reads back both
		// IMSI copies, the message-centre record and the number record. Returns "0" on success, or
		// join(simCardNo, code, msg) with codes: -13 input, -5 ICCID read, -2 another card, -6
		// script syntax, -7 script status, -8 IMSI write, -9 number write, -10 to -12 read-back.
		Logger.logInfo("insertCardTem");

		Logger.logInfo("option:" + option);

		Logger.logInfo("simCardNo:" + simCardNo);

		Logger.logInfo("imsi:" + imsi);

		Logger.logInfo("ri:" + ri);

		Logger.logInfo("custNum:" + custNum);

		String rt = "";

		if (ObjectUtils.isEmpty2(option) || ObjectUtils.isEmpty2(simCardNo) || ObjectUtils.isEmpty2(imsi) || ObjectUtils.isEmpty2(custNum)) {

			rt = join(simCardNo, "-13", "传入参数不全");

			return rt;

		}

		String result = "";

		String[] apdu = new String[3];

		// 选择MF

		apdu[0] = "A0A40000023F00";

		// 选择EF

		apdu[1] = "A0A40000022FE2";

		// 读取ICC

		apdu[2] = "A0B000000A";

		for (int i = 0; i < apdu.length; i++) {

			result = transmitApdu(apdu[i]);

		}

		// 验证卡号

		if (result == null || result.length() != 24) {

			Logger.logDebug("iccid.length() != 24");

			rt = join(simCardNo, "-5", "读卡失败");

			return rt;

		}

		if (!result.endsWith("9000")) {
			Logger.logDebug("!iccid.endsWith(\"9000\")");
			rt = join(simCardNo, "-5", "读卡失败");

			return rt;

		}

		// The first 20 characters are the ten ICCID data bytes; after the pair swap they are
		// compared with simCardNo, ignoring case.
		String iccid = swapDigitPairs(result.substring(0, 20));

		Logger.logInfo(iccid);

		if (!iccid.equalsIgnoreCase(simCardNo)) {

			Logger.logDebug("白卡已更换,请重新读卡");

			rt = join(simCardNo, "-2", "白卡已更换,请重新读卡");

			return rt;

		}

		// Element 0 of the split is skipped, so the script starts with "!". Each step reads
		// "command,flag,,expected": only the text before the first "," is sent. For example,
		// "!A0A40000023F00,S,,9FXX" sends A0A40000023F00 and expects a reply starting with 9F.
		String[] realOption = option.split("!");

		// After the loop, cmds holds the last command sent. The message-centre check compares
		// against it, so the script's last step must be the 90-character record update.
		String cmds = null;

		for (int i = 1; i < realOption.length; i++) {
			cmds = realOption[i];
			int index = cmds.indexOf(",,");
			if (-1 == index) {
				Logger.logDebug("写卡脚本格式解析返回字符错误！");
				rt = join(simCardNo, "-6", "写卡脚本格式解析返回字符错误！");

				return rt;

			}
			// All spaces are removed from the expected reply before it is compared.
			String errorStr = cmds.substring(index + 2).replace(" ", "");
			cmds = cmds.substring(0, index);

			index = cmds.indexOf(",");
			if (-1 == index) {
				Logger.logDebug("写卡脚本格式解析脚本命令错误！");
				rt = join(simCardNo, "-6", "写卡脚本格式解析脚本命令错误！");

				return rt;

			}
			cmds = cmds.substring(0, index);

			result = transmitApdu(cmds);
			// "9FXX" accepts any reply starting with 9F; any other expectation must equal the
			// whole reply, ignoring case.
			if (errorStr.equalsIgnoreCase("9FXX")) {

				if (result == null || !result.toUpperCase().startsWith("9F")) {
					Logger.logDebug("执行脚本指令[" + cmds + "]错误出错9F");
					rt = join(simCardNo, "-7", "执行脚本指令[" + cmds + "]错误出错");
					return rt;
				}

			} else {

				if (result == null || !result.equalsIgnoreCase(errorStr)) {
					Logger.logDebug("执行脚本指令[" + cmds + "]错误出错");
					rt = join(simCardNo, "-7", "执行脚本指令[" + cmds + "]错误出错");
					return rt;
				}
			}

		}
		//到这里脚本执行完成

		if ((ri != null && ri.length() > 0) && ri.length() % 2 != 0) {
			Logger.logError(TAG, "ri长度不正确");
			rt = join(simCardNo, "-13", "ri值长度不正确");
			return rt;

		}

		String resultRi = "";

		// 加入IMSI

		Logger.logDebug("加入IMSI");

		// ri is handled the same way as in writeImsi: swapped pairwise, with the 0x16 header
		// instead of 0x12.
		if (ri != null && ri.length() > 0 && ri.length() % 2 == 0) {

			int ricount = ri.length() / 2;

			for (int i = 0; i < ricount; i++) {

				resultRi = resultRi + ri.substring(1, 2) + ri.substring(0, 1);

				ri = ri.substring(2);

			}

			apdu[0] = "A0F4000016";

		} else {

			apdu[0] = "A0F4000012";

		}

		Logger.logInfo("riCode:" + resultRi);

		// Uses the same 809 prefix and pair swap as writeImsi. result2 also becomes the expected
		// content of both IMSI read-backs below.
		imsi = "809" + imsi;

		String result2 = "";

		int imsicount = imsi.length() / 2;

		for (int i = 0; i < imsicount; i++) {

			result2 = result2 + imsi.substring(1, 2) + imsi.substring(0, 1);

			imsi = imsi.substring(2);

		}

		String re = transmitApdu(apdu[0] + resultRi + result2 + result2);

		if (re == null || !re.equalsIgnoreCase("9000")) {

			Logger.logDebug("加入IMIS失败");

			rt = join(simCardNo, "-8", "加入IMIS失败");

			return rt;

		}

		// An empty custNum ends here with "0", after the IMSI write.
		if ("".equals(custNum) == true)
			return "0";

		if (!isSelectOk("A0A40000023F00")) { // 选择MF
			rt = join(simCardNo, "-9", "写入手机号码错误");
			return rt;
		}
		if (!isSelectOk("A0A40000027F10")) {
			rt = join(simCardNo, "-9", "写入手机号码错误");
			return rt;
		}
		if (!isSelectOk("A0A40000026F40")) {
			rt = join(simCardNo, "-9", "写入手机号码错误");
			return rt;
		}

		// The 6F40 record is fourteen FF bytes, then 089168, then the 11-digit number plus a
		// padding F as six swapped bytes, then five FF bytes. That is 14+3+6+5 = 28 bytes,
		// matching the 1C in A0DC01041C.
		String script = "FFFFFFFFFFFFFFFFFFFFFFFFFFFF089168";

		if (custNum != null && custNum.length() == 11) {

			custNum = custNum + "F";
			// "12345678901" is padded to "12345678901F" and becomes "2143658709F1".
			for (int i = 0; i < custNum.length() - 1; i += 2) {
				script = script + custNum.substring(i + 1, i + 1 + 1) + custNum.substring(i, i + 1);
			}
			script = script + "FFFFFFFFFF";
			re = transmitApdu("A0DC01041C" + script);
			if (re == null || !re.equalsIgnoreCase("9000")) {
				rt = join(simCardNo, "-9", "写入手机号码错误");
				return rt;
			}
			// 验证
			Logger.logDebug("验证IMSI");
			// Repeats verifyImsi's steps inline: under DF 7F20 and then DF 7FF0, each nine-byte
			// read must carry status 9000 and equal result2.
			if (!isSelectOk("A0A40000023F00")) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			if (!isSelectOk("A0A40000027F20")) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			if (!isSelectOk("A0A40000026F07")) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			String readResult = transmitApdu("A0B0000009");

			if (readResult == null || readResult.length() != 22) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}

			String str11 = readResult.substring(0, 18);
			String str22 = readResult.substring(18, 22);

			if (!"9000".equalsIgnoreCase(str22)) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			if (!result2.equalsIgnoreCase(str11)) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}

			if (!isSelectOk("A0A40000023F00")) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			if (!isSelectOk("A0A40000027FF0")) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			if (!isSelectOk("A0A40000026F07")) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			readResult = transmitApdu("A0B0000009");

			if (readResult == null || readResult.length() != 22) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}

			str11 = readResult.substring(0, 18);
			str22 = readResult.substring(18, 22);

			if (!"9000".equalsIgnoreCase(str22)) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}
			if (!result2.equalsIgnoreCase(str11)) {
				rt = join(simCardNo, "-10", "验证IMSI失败");
				return rt;
			}

			Logger.logDebug("校验短信中心号码");
			if (!isSelectOk("A0A40000023F00")) { // 选择MF
				rt = join(simCardNo, "-11", "验证短信中心号码失败");
				return rt;
			}
			if (!isSelectOk("A0A40000027F10")) {
				rt = join(simCardNo, "-11", "验证短信中心号码失败");
				return rt;
			}
			if (!isSelectOk("A0A40000026F42")) {
				rt = join(simCardNo, "-11", "验证短信中心号码失败");
				return rt;
			}

			// A0B2010428 reads 0x28 = 40 bytes, so a full reply is 80 data characters plus status,
			// 84 in all. The data must equal characters 10 to 89 of the last script command, which
			// is the command without its five-byte header.
			readResult = transmitApdu("A0B2010428");
			if (cmds != null && cmds.length() == 90) {

				String realData = cmds.substring(10, 90).toUpperCase();

				if (readResult == null || readResult.length() != 84) {
					rt = join(simCardNo, "-11", "验证短信中心号码失败");
					return rt;
				}

				String str1 = readResult.substring(0, 80).toUpperCase();
				String str2 = readResult.substring(80, 84);

				if (!"9000".equalsIgnoreCase(str2)) {
					rt = join(simCardNo, "-11", "验证短信中心号码失败");
					return rt;
				}
				if (!realData.equalsIgnoreCase(str1)) {
					rt = join(simCardNo, "-11", "验证短信中心号码失败");
					return rt;
				}

			} else {
				rt = join(simCardNo, "-11", "验证短信中心号码失败");
				return rt;

			}

			Logger.logDebug("电话号码验证");
			if (!isSelectOk("A0A40000023F00")) { // 选择MF
				rt = join(simCardNo, "-12", "电话号码校验失败");
				return rt;
			}
			if (!isSelectOk("A0A40000027F10")) {
				rt = join(simCardNo, "-12", "电话号码校验失败");
				return rt;
			}
			if (!isSelectOk("A0A40000026F40")) {
				rt = join(simCardNo, "-12", "电话号码校验失败");
				return rt;
			}

			// Reading back the number record must return exactly the script built above, ignoring
			// case.
			readResult = transmitApdu("A0B201041C");
			if (readResult == null || readResult.length() < 60) {
				rt = join(simCardNo, "-12", "电话号码校验失败");
				return rt;
			}

			String str1 = readResult.substring(0, 56).toUpperCase();

			String str2 = readResult.substring(56, 60);

			if (!"9000".equalsIgnoreCase(str2)) {
				rt = join(simCardNo, "-12", "电话号码校验失败");
				return rt;
			}
			if (!script.equalsIgnoreCase(str1)) {
				rt = join(simCardNo, "-12", "电话号码校验失败");
				return rt;
			}

		} else {

			// This code is returned without writing a number, but the IMSI has already been
			// written.
			rt = join(simCardNo, "-9", "写入手机号码错误");

			return rt;

		}

		rt = "0";
		return rt;

	}

	// ④校验短信中心号码

	public boolean verifyMsgNumber(String cmd) {

		// Returns true only when the three selects answer 9F and record 1 of EF 6F42 reads back as
		// cmd's characters 10 to 89 with status 9000. cmd must be the 90-character update command:
		// a 10-character header plus 40 data bytes. Each failure logs its own message and leaves
		// flag false.
		boolean flag = false;

		Logger.logDebug(TAG, "doMSGNumber");

		ReaderLog.writeLog("doMSGNumber");

		String[] list = new String[4];

		list[0] = "A0A40000023F00";

		list[1] = "A0A40000027F10";

		list[2] = "A0A40000026F42";

		list[3] = "A0B2010428";

		String result2 = "";

		result2 = transmitApdu(list[0]); // 选择MF

		if (result2 == null || !result2.toUpperCase().startsWith("9F")) {

			Logger.logError(TAG, "校验1失败");

		} else {

			result2 = transmitApdu(list[1]);

			if (result2 == null || !result2.toUpperCase().startsWith("9F")) {

				Logger.logError(TAG, "校验2失败");

			} else {

				result2 = transmitApdu(list[2]);

				if (result2 == null || !result2.toUpperCase().startsWith("9F")) {

					Logger.logError(TAG, "校验3失败");

				} else {

					result2 = transmitApdu(list[3]);

					if (cmd != null && cmd.length() == 90) {

						String realData = cmd.substring(10, 90).toUpperCase();

						if (result2 == null || result2.length() != 84) {

							Logger.logError(TAG, "写卡结果长度不对");

						} else {

							String str1 = result2.substring(0, 80).toUpperCase();

							String str2 = result2.substring(80, 84);

							if (!"9000".equalsIgnoreCase(str2)) {

								Logger.logError(TAG, "写卡结果为失败");

							} else {

								if (!realData.equalsIgnoreCase(str1)) {

									Logger.logError(TAG, "写卡结果校验不一致");

								} else {

									flag = true;

								}

							}

						}

					} else {

						Logger.logError(TAG, "写卡指令格式错误");

					}

				}

			}

		}

		return flag;

	}

	public int writeMsgNumber(String cmd,String cmdTemp) {

		// Strips a leading +86, builds a script that selects EF 6F42 and updates record 1 with the
		// swapped number, runs it, and then calls verifyMsgNumber with the last command. Returns 1
		// on success, -1 for a number under 11 characters, 3 when the ICCID read is not 24
		// characters, and 0 for any script or verify failure.
		int rt = 0;

		Logger.logDebug("writeMSGNumber");

		String[] list = new String[3];

		if (cmd.startsWith("+86")) {

			cmd = cmd.substring(3, cmd.length());

		}

		if (cmd.length() < 11) {

			Logger.logError(TAG, "短信中心号长度错误");

			ReaderLog.writeLog("短信中心号长度错误");

			rt = -1;

		} else {

			list[0] = "A0A40000023F00";

			list[1] = "A0A40000022FE2";

			list[2] = "A0B000000A";

			String result2 = "";

			for (int i = 0; i < list.length; i++)

				result2 = transmitApdu(list[i]);

			if (result2 != null && result2.length() == 24) {

				// For "12345678901", data is "80198612345678901F", 18 characters, which swaps to
				// "0891682143658709F1". Its first bytes match the 089168 used in insertCardFull's
				// number record. A longer number gives an odd total and loses its last character.
				String data = "801986" + cmd + "F";

				// 逐字节对调高低半字节

				String nusNumReal = "";

				int len = data.length() / 2;

				for (int i = 0; i < len; i++) {

					nusNumReal = nusNumReal + data.substring(1, 2) + data.substring(0, 1);

					data = data.substring(2);

				}

				String script = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX";
				// The script uses the same "!command,flag,,expected" steps that insertCardFull
				// parses, and its last step is the update that verifyMsgNumber checks by length.
				script = script + "!A0DC010428FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF"
						+ nusNumReal + "FFFFFFFFFFFF,S,,9000";
				String[] realOption = script.split("!");

				String cmds = null;
				for (int i = 1; i < realOption.length; i++) {
					String temp = realOption[i];
					int index = temp.indexOf(",,");
					if (-1 == index) {
						Logger.logError(TAG, "写卡脚本格式解析返回字符错误！");
						return rt;
					}
					// Here the expected reply is only trimmed, whereas insertCardFull removes
					// every space.
					String errorStr = temp.substring(index + 2).trim();
					cmds = temp.substring(0, index);
					
					index = cmds.indexOf(",");
					if (-1 == index) {
						Logger.logError(TAG, "写卡脚本格式解析脚本命令错误！");
						return rt;
					}
					cmds = cmds.substring(0, index);

					result2 = transmitApdu(cmds);
					if (("9FXX").equals(errorStr)) {

						if (result2 == null || !("9F").equals(result2.substring(0, 2).toUpperCase())) {
							Logger.logError(TAG, "写入脚本里的前置指令出错");
							return rt;
						}

					} else {
						// 不是9FXX则判断最终指令是否相等
						String[] strTemp = result2 == null ? new String[0] : result2.split(" ");
						// Spaces in the reply are removed before the exact, case-sensitive
						// comparison with the expected reply.
						result2 = "";
						for (int j = 0; j < strTemp.length; j++) {
							result2 = result2 + strTemp[j];
							result2 = result2.trim();
						}
						if (!result2.equals(errorStr)) {
							Logger.logError(TAG, "写入脚本里的最终指令出错");
							return rt;
						}

					}

				}

				// 验证短信中心号码
				if (!verifyMsgNumber(cmds)) {
					Logger.logError(TAG, "校验短信中心号失败");
					return rt;
				}
				// Success is reported only after verifyMsgNumber has read the record back.
				return 1;
			} else {

				Logger.logError(TAG, "卡号长度不对");

				rt = 3;

			}

		}

		return rt;

	}

	// —直接读USIM卡号

	public String queryUsimNumber() {

		// Returns queryUsimNumberTemp's swapped ICCID or "-1".
		ReaderLog.writeLog("queryUsimNo");

		return queryUsimNumberTemp();

	}

	// ①校验IMSI

	public boolean verifyImsi(String imsi) {

		// imsi must be in the form writeImsi sends, "809" plus the digits swapped pairwise,
		// because it is compared, ignoring case, with the raw 18 data characters. The same content
		// is required under DF 7F20 and DF 7FF0. The else-if chain stops at the first failing
		// step, logs it, and returns false.
		boolean flag = false;

		Logger.logDebug("doIMSI");

		ReaderLog.writeLog("doIMSI");

		// A0A4000002 3F00 (选择MF)

		// A0A4000002 7F20 (选择DEF)

		// A0A4000002 6F07 (选择EF)

		// A0B0000009

		Logger.logDebug(TAG, "开始校验imsi");

		if (!isSelectOk("A0A40000023F00")) {
			Logger.logError(TAG, "校验imsi第一步失败");
		} else if (!isSelectOk("A0A40000027F20")) {
			Logger.logError(TAG, "校验imsi第二步失败");
		} else if (!isSelectOk("A0A40000026F07")) {
			Logger.logError(TAG, "校验imsi第三步失败");
		} else {
			String result2 = transmitApdu("A0B0000009");

			if (result2 == null || result2.length() != 22) {
				Logger.logError(TAG, "校验imsi第四步失败");
			} else {
				String str1 = result2.substring(0, 18);
				String str2 = result2.substring(18, 22);
				if (!"9000".equalsIgnoreCase(str2)) {
					Logger.logError(TAG, "校验imsi第五步失败");
				} else if (!imsi.equalsIgnoreCase(str1)) {
					Logger.logError(TAG, "校验imsi第六步失败");
				} else if (!isSelectOk("A0A40000023F00")) { // 选择MF
					Logger.logError(TAG, "校验imsi第七步失败");
				} else if (!isSelectOk("A0A40000027FF0")) {
					Logger.logError(TAG, "校验imsi第八步失败");
				} else if (!isSelectOk("A0A40000026F07")) {
					Logger.logError(TAG, "校验imsi第九步失败");
				} else {
					result2 = transmitApdu("A0B0000009");

					if (result2 == null || result2.length() != 22) {
						Logger.logError(TAG, "校验imsi第十步失败");
					} else {
						str1 = result2.substring(0, 18);
						str2 = result2.substring(18, 22);

						if (!"9000".equalsIgnoreCase(str2)) {
							Logger.logError(TAG, "校验imsi第十一步失败");
						} else if (!imsi.equalsIgnoreCase(str1)) {
							Logger.logError(TAG, "校验imsi第十二步失败");
						} else {
							flag = true;
						}
					}
				}

			}

		}

		return flag;

	}

	public int writeImsiNoRi(String imsi) {
			// An empty ri makes writeImsi use the A0F4000012 header with no ri bytes.
			return writeImsi(imsi,"");
	}

	public String queryPhoneNumber() {

		ReaderLog.writeLog("queryPhoneNumber");

		return queryPhoneNumberTemp();

	}

	public String readMobileCardSn() {

		// Reads ten bytes from EF 2F02 and returns the first 20 characters; a null reply gives
		// "-4". A reply shorter than 20 characters makes the method power-cycle the card and retry
		// with readSerialNumberHb, returning "-2" if power-on fails.
		String apdu = "";

		Logger.logDebug("readMobileCardSN");

		apdu = transmitApdu("A0A40000023F00"); // 选择MF

		apdu = transmitApdu("A0A40000022F02"); // 选择EF

		// This command's reply is discarded before the read.
		apdu = transmitApdu("A0C000000F");

		String result = transmitApdu("A0B000000A");

		if (result == null) {
			Logger.logDebug("readMobileCardSN result == null");
			return "-4";
		} else if (result.length() < 20) {
			card.cardPowerOff();
			Logger.logDebug("readMobileCardSN result.length() < 20");
			if (!card.cardPowerOn()) {
				return "-2";
			}
			result = readSerialNumberHb();
			return result;
		} else {
			return result.substring(0, 20);
		}

	}

	private String readSerialNumberHb() {

		// Uses class 00 select and read commands instead of the A0 commands above. A reply of at
		// least 20 characters (8 data bytes plus status) returns its first 16 characters; null
		// gives "-4" and a shorter reply "-1".
		String resultStr;

		String cmd_str = "";

		Logger.logDebug("readMobileCardSN_hb");

		// 第一步：
		resultStr = "";
		cmd_str = "00A4000C022F02";
		resultStr = transmitApdu(cmd_str);

		resultStr = "";
		cmd_str = "00B0000008";
		resultStr = transmitApdu(cmd_str);
		if (resultStr == null) {
			Logger.logDebug("readMobileCardSN_hb result == null");
			return "-4";
		} else if (resultStr.length() < 20) {
			Logger.logDebug("readMobileCardSN_hb result.length() < 20");
			return "-1";
		}

		resultStr = resultStr.substring(0, 16);
		return resultStr;
	}

	public String writeMobileCard(String parm) {
		String apdu;
		String result = "";

		Logger.logDebug("writeMobileCard");

		// A 230- or 228-character parm gets a fixed prefix; a parm of any other length is sent as
		// given.
		if (parm.length() == 230) {
			Logger.logDebug("writeMobileCard parm.length() == 230");
			parm = "D1819402028381060891683108100005F00B81836008A1018016937FF621218190912123" + parm;
		} else if (parm.length() == 228) {
			parm = "D1819402028381060891683108100005F00B81836008A1018016937FF62121819091212372" + parm;
		}

		ArrayList arrayList1 = new ArrayList();
		arrayList1.add("a010000015ffffffffffffffffffffffffffffffffffffffffff");
		arrayList1.add("a01400000c810301250082028281030110");
		arrayList1.add("a01400000c810301050082028281030110");
		arrayList1.add("a01400000c810301030082028281030110");
		// Sends setup commands in order until one answers exactly 9000. A status starting with 91
		// triggers a0120000 plus the status's last byte, repeated while the reply still ends in
		// 91xx; for example, 9120 leads to a0120020. A reply shorter than four characters stops
		// the loop.
		for (int i = 0; !result.equals("9000") && i < arrayList1.size(); i++) {
			result = transmitApdu((String) arrayList1.get(i));
			if (result == null) {
				Logger.logDebug("writeMobileCard result == null");
				return "-4";
			}
			int index = result.length();
			if (index < 4) {
				Logger.logError(TAG, "写卡失败");
				break;
			}
			if (index >= 4 && result.substring(index - 4, index - 2).equals("91")) {
				do {

					apdu = (new StringBuilder("a0120000")).append(result.substring(index - 2, index)).toString();
					result = transmitApdu(apdu);
					if (result == null) {
						return "-4";
					}
					index = result.length();
				} while (index >= 4 && result.substring(index - 4, index - 2).equals("91"));
			}

		}

		// If setup never reached 9000, parm is not sent, and the last setup reply itself goes
		// through the length check below.
		if (result.equals("9000")) {
			result = transmitApdu("a0c2000097" + parm);
			if (result == null) {
				return "-4";
			}
			// A status other than 9000 is followed by one a0120000 command that uses its last byte
			// as length; that reply must end in 9000, or the method returns "-5".
			if (!result.equals("9000")) {
				int index = result.length();
				result = transmitApdu("a0120000" + result.substring(index - 2, index));
			}
			if (result == null || !result.substring(result.length() - 4, result.length()).equals("9000")) {
				return "-5";
			}
		}
		Logger.logError(TAG, "写卡结果:" + result + "");
		String subRes = result;
		int len = subRes.length();
		String subData;
		// Returns the reply from character 28 up to the status, or "-1" when it is shorter than 28
		// characters.
		if (subRes.length() < 28) {
			subData = "-1";
		} else {
			subData = subRes.substring(28, len - 4);
		}
		return subData;
	}

	public String readMobileCardInfo() {
		String apdu = "";
		// Reads ten bytes of EF 2FE2 and returns the data without the status and without swapping
		// pairs. Null gives "-4" and fewer than 24 characters gives "-1".
		Logger.logDebug("readMobileCardInfo");

		apdu = transmitApdu("A0A40000023F00"); // 选择MF

		apdu = transmitApdu("A0A40000022FE2"); // 选择EF

		String result = transmitApdu("A0B000000A");
		if (result == null) {
			Logger.logDebug("readMobileCardInfo result == null");
			return "-4";
		} else if (result.length() < 24) {
			Logger.logDebug("readMobileCardInfo result.length() < 24");
			return "-1";
		} else {
			return result.substring(0, result.length() - 4);
		}

	}

	public String readCardImsi() {
		// Reads nine bytes of EF 6F07 under DF 7F20. The data is swapped pairwise and its first
		// three digits are dropped, leaving 15 characters; data "081932..." becomes "809123...",
		// which leaves "123...". Null or empty gives "", and a shorter reply gives fifteen zeros.
		Logger.logDebug("readCardIMSI");
		String result = "";
		String[] apdu = new String[4];

		apdu[0] = "A0A40000023F00"; // 选择MF

		apdu[1] = "A0A40000027F20"; // 选择DF

		apdu[2] = "A0A40000026F07";

		apdu[3] = "A0B0000009";

		for (int i = 0; i < apdu.length; i++) {

			result = transmitApdu(apdu[i]);

		}

		if (result == null || result.equals("")) {
			result = "";
		} else if (result.length() < 18) {
			result = "000000000000000";
		} else {
			result = swapDigitPairs(result.substring(0, 18));
			result = result.substring(3, 18);
		}

		return result;
	}

	public String readCardMsgNumber() {
		// Reads record 1 of EF 6F42 and swaps characters 56 to 77 pairwise, keeping the first 11:
		// "2143658709F1FF..." becomes "12345678901". A non-empty reply shorter than 78 characters
		// is returned unchanged.
		Logger.logDebug("readCardMSGNumber");
		ReaderLog.writeLog("readCardMSGNumber");
		String result = "";
		String[] apdu = new String[4];

		apdu[0] = "A0A40000023F00"; // 选择MF

		apdu[1] = "A0A40000027F10"; // 选择DF

		apdu[2] = "A0A40000026F42";

		apdu[3] = "A0B2010428"; // 读取短信号码

		for (int i = 0; i < apdu.length; i++) {

			result = transmitApdu(apdu[i]);

		}

		if (result == null || result.equals("")) {
			result = "";
		} else if (result.length() >= 78) {
			result = swapDigitPairs(result.substring(56, 78));
			result = result.substring(0, 11);
		}

		return result;
	}

	public String writeMobileCardSicuan(String apduCmd) {
		// Uses the same setup loop and 91xx handling as writeMobileCard, with a different first
		// command, and sends apduCmd unchanged. On success, a fixed prefix is removed, "30" is put
		// in front, and every "9000" in the text is removed, not only the status.
		Logger.logDebug("writeMobileCard_sicuan");
		ReaderLog.writeLog("writeMobileCard");
		String result = "";
		String apdu;
		ArrayList<String> arrayList1 = new ArrayList<String>();
		arrayList1.add("a010000019ffffffffff0f1fff7f03ff1fe39fffe7030000000000000000");
		arrayList1.add("a01400000c810301250082028281030110");
		arrayList1.add("a01400000c810301050082028281030110");
		arrayList1.add("a01400000c810301030082028281030110");
		for (int i = 0; !result.equals("9000") && i < arrayList1.size(); i++) {
			result = transmitApdu(arrayList1.get(i));
			if (result == null) {
				Logger.logDebug("writeMobileCard_sicuan result == null");
				return "-4";
			}
			int index = result.length();
			if (index < 4) {
				Logger.logError(TAG, "写卡失败");
				break;
			}
			if (index >= 4 && result.substring(index - 4, index - 2).equals("91")) {
				do {

					apdu = (new StringBuilder("a0120000")).
							append(result.substring(index - 2, index)).toString();
					result = transmitApdu(apdu);
					if (result == null) {
						return "-4";
					}
					index = result.length();
				} while (index >= 4 && result.substring(index - 4, index - 2).equals("91"));
			}

		}

		if (result.equals("9000")) {
			result = transmitApdu(apduCmd);
			if (result == null) {
				return "-4";
			}
			if (!result.equals("9000")) {
				int index = result.length();
				result = transmitApdu("a0120000" + result.substring(index - 2, index));
			}
			if (result == null || !result.substring(result.length() - 4, result.length()).equals("9000")) {
				return "-5";
			}
		}
		Logger.logError(TAG, result);
		ReaderLog.writeLog("写卡结果:" + result);
		if (result.length() < 28) {
			result = "-1";
		} else {
			result = "30" + result.replace("D0118103012100820281028D060430", "");
			result = result.replace("9000", "");

		}
		return result;
	}

	public String readBankCardNum() {
		// Sends class 00 commands: a select by name, a record read, a second select built from
		// that record, and a second record read. Every reply must end in 9000, or the method
		// returns "".
		Logger.logDebug("readBankCardNum");
		String result = "";
		String[] apdu = new String[4];

		apdu[0] = "00A404000E315041592E5359532E4444463031";

		apdu[1] = "00B2010C00";

		apdu[2] = "00A40400";

		apdu[3] = "00B2011400";

		for (int i = 0; i < apdu.length; i++) {
			result = transmitApdu(apdu[i]);
			if (result == null || result.equals("")) {
				result = "";
				return result;
			} else if (!result.substring(result.length() - 4, result.length()).equals("9000")) {
				result = "";
				return result;
			} else if (i == 1) {
				// Byte 5 of the first record is read as a length n, and characters 10 up to 12 +
				// 2n, which are the length byte plus n bytes, complete the 00A40400 header. For n
				// = 7, temp is 26 and characters 10 to 25 are appended.
				int temp = 12 + (ByteUtils.readInt(true,0,1,new byte[]{HexUtils.hexStringToBytes(result)[5]})*2);
				result = result.substring(10, temp);
				apdu[i + 1] = apdu[i + 1] + result;
			}

		}

		// The last record without its status is parsed as TLV, and the first element's value is
		// parsed again. Tags 5A and 5F24 are joined with "=" and every F is removed;
		// "123456789012345F" and "251231" give "123456789012345=251231".
		if (result.length() > 20) {
			// 去掉最后的9000
			String str = result.substring(0, result.length() - 4);
			List list = parseTlvToList(str);
			String[] finalList = (String[]) list.get(0);
			Map map = parseTlvToMap(finalList[2]);
			String no = (String) map.get("5A");

			String date = (String) map.get("5F24");
			result = no + "=" + date;
			result = result.replace("F", "");
		}
		return result;
	}

	/**
	 * 验证卡厂商命令
	 */
	public String verifyCardCommands(String cmdSw) {

		// cmdSw is a "|"-separated list of "commandSWexpected" entries, such as
		// "00B0000008SW9000". The commands are sent in order, and each reply must equal its
		// expected text exactly, case included. Returns the last reply on success, "-4" at the
		// first mismatch and "-5" for empty input.
		if (!ObjectUtils.isEmpty2(cmdSw)) {

			List<String> arrayCmdList = new ArrayList<String>();
			List<String> arraySWList = new ArrayList<String>();
			String[] cmdArray = cmdSw.split("\\|");

			for (String cmd : cmdArray) {

				Logger.logInfo(cmd);
				String[] cmdArray2 = cmd.split("SW");
				arrayCmdList.add(cmdArray2[0]);
				arraySWList.add(cmdArray2[1]);

			}

			String result = "0";

			// 下标对应命令
			for (int i = 0; i < arrayCmdList.size(); i++) {

				result = transmitApdu(arrayCmdList.get(i));

				if (result == null || !result.equals(arraySWList.get(i))) {

					Logger.logInfo("写卡失败，下标" + i + "返回" + result);

					return "-4";

				}

			}

			return result;

		} else {

			Logger.logError(TAG, "传入参数为空");

			return "-5";

		}

	}

	public String readMobileCardAllInfo() {
		// Only the last reply of the fixed sequence is checked. The method returns that reply's
		// characters from 28 up to the 4-character status, "-4" for a null or empty reply, and
		// "-1" for 28 characters or fewer.
		Logger.logDebug("readMobileCardAllInfo");
		ReaderLog.writeLog("readMobileCardAllInfo");
		String result;
		transmitApdu("A010000013FFFFFFFF7F1F00DFFF00001FE2851000030900");
		transmitApdu("A012000028");
		transmitApdu("A01400000C810301250002028281030100");
		transmitApdu("A0C2000038D13602028381060891683108100005F00B266008A1018016937FF6212181909121231502700000100D00000000B000F10000000000000A00");
		result = transmitApdu("A012000026");
		// 返回校验
		if (result == null || result.equals("")) {
			Logger.logDebug("readMobileCardAllInfo result");
			return "-4";
		} else if (result.length() <= 28) {
			Logger.logDebug("readMobileCardAllInfo result.length() <= 28");
			return "-1";
		}
		return result.substring(28, result.length() - 4);
	}

	public String writeMobileCardInfo(String data) {
		ReaderLog.writeLog("writeMobileCard");
		String result = "";
		ArrayList<String> list1 = new ArrayList<String>();
		list1.add("a010000019ffffffffff0f1fff7f03ff1fe39fffe7030000000000000000");
		list1.add("a01400000c810301250082028281030110");
		list1.add("a01400000c810301050082028281030110");
		list1.add("a01400000c810301030082028281030110");

		// Uses the same setup and 91xx handling as writeMobileCardSicuan, with data appended to a
		// fixed command.
		for (int i = 0; !result.equals("9000") && i < list1.size(); i++) {
			result = transmitApdu(list1.get(i));
			if (result == null) {
				return "-4";
			}
			int resultlen = result.length();
			if (resultlen < 4) {
				Logger.logError(TAG, "写卡失败");
				break;
			}
			if (resultlen >= 4 && result.substring(resultlen - 4, resultlen - 2).equals("91")) {
				do {
					String getResponseCmd = "a0120000" + result.substring(resultlen - 2, resultlen);
					result = transmitApdu(getResponseCmd);
					if (result == null) {
						return "-4";
					}
					resultlen = result.length();
				} while (resultlen >= 4 && result.substring(resultlen - 4, resultlen - 2).equals("91"));
			}
		}

		if (result.equals("9000")) {
			result = transmitApdu("A0C200008CD18189020283810B81826005A11028F17FF66080121152142372" + data);
			if (result == null) {
				return "-4";
			}
			if (!result.equals("9000")) {
				int resultlen = result.length();
				result = transmitApdu("a0120000" + result.substring(resultlen - 2, resultlen));
			}
			if (result == null || !result.substring(result.length() - 4, result.length()).equals("9000")) {
				return "-5";
			}
		}
		Logger.logInfo(TAG, "写卡结果:" + result);
		String subRes = result;
		int len = subRes.length();
		String subData = "";
		// A result of at least 64 characters returns characters 50 up to the status, then one more
		// command is sent and its reply is ignored. A shorter result gives "-1".
		if (subRes.length() < 64) {
			subData = "-1";
		} else {
			subData = subRes.substring(50, len - 4);
			transmitApdu("A01400000C810301130002028281030100");
		}
		return subData;
	}

	public String readMobileCardAllInfoXinjiang() {
		// Uses the same shape as readMobileCardAllInfo, with two more commands sent before the
		// fixed envelope, and the same 28-character cut of the final reply.
		Logger.logDebug("readMobileCardAllInfo_xinjiang");
		ReaderLog.writeLog("readMobileCardAllInfo_xinjiang");
		String result;
		transmitApdu("A010000013FFFFFFFF7F1F00DFFF00001FE2851000030900");
		transmitApdu("A01200005E");
		transmitApdu("A01400000C810301250002028281030100");
		transmitApdu("A01200000F");
		transmitApdu("A01400000C810301050002028281030100");
		transmitApdu("A0C2000038D13602028381060891683108100005F00B266008A1018016937FF6212181909121231502700000100D00000000B000F10000000000000A00");
		result = transmitApdu("A012000026");
		// 返回校验
		if (result == null || result.equals("")) {
			Logger.logDebug("readMobileCardAllInfo_xinjiang result");
			return "-4";
		} else if (result.length() <= 28) {
			Logger.logDebug("readMobileCardAllInfo_xinjiang result.length() <= 28");
			return "-1";
		}
		return result.substring(28, result.length() - 4);
	}

	public String readMobileCardAllInfoLiaoning() {
		// Matches readMobileCardAllInfoXinjiang except for the length byte of the second command.
		String result = "";
		Logger.logDebug("readMobileCardAllInfo_liaoning");
		transmitApdu("A010000013FFFFFFFF7F1F00DFFF00001FE2851000030900");
		transmitApdu("A01200003A");
		transmitApdu("A01400000C810301250002028281030100");
		transmitApdu("A01200000F");
		transmitApdu("A01400000C810301050002028281030100");
		transmitApdu("A0C2000038D13602028381060891683108100005F00B266008A1018016937FF6212181909121231502700000100D00000000B000F10000000000000A00");
		result = transmitApdu("A012000026");
		// 返回校验
		if (result == null || result.equals("")) {
			Logger.logDebug("readMobileCardAllInfo_liaoning result");
			return "-4";
		} else if (result.length() <= 28) {
			Logger.logDebug("readMobileCardAllInfo_liaoning result.length() <= 28");
			return "-1";
		}
		return result.substring(28, result.length() - 4);
	}

	/**
	 * 读取2F99文件
	 */
	public String readCardFile2F99() {
		// Reads ten bytes of EF 2F99 and returns the first 20 characters unchanged when the reply
		// has at least 24 characters; otherwise it returns the raw reply or null.
		Logger.logDebug("readCard2F99");

		String result = "";
		String[] apdu = new String[3];

		// 选择MF
		apdu[0] = "A0A40000023F00";
		// 选择EF
		apdu[1] = "A0A40000022F99";
		// 读内容
		apdu[2] = "A0B000000A";

		for (int i = 0; i < apdu.length; i++) {
			result = transmitApdu(apdu[i]);
		}

		if (result != null && result.length() >= 24) {
			result = result.substring(0, 20);

		}
		return result;
	}

	/**
	 * 读取ICCID
	 */
	public String readCardIccid() {
		// Returns the first 20 characters of EF 2FE2 swapped pairwise. A reply shorter than 24
		// characters, or null, is passed through as it is.
		Logger.logDebug("readCardICCID");
		String result = "";
		String[] apdu = new String[3];

		// 选择MF
		apdu[0] = "A0A40000023F00";
		// 选择EF
		apdu[1] = "A0A40000022FE2";
		// 读ICCID
		apdu[2] = "A0B000000A";

		for (int i = 0; i < apdu.length; i++) {
			result = transmitApdu(apdu[i]);
		}

		if (result != null && result.length() >= 24) {
			result = swapDigitPairs(result.substring(0, 20));
		}

		return result;
	}

	/**
	 * 读取M1卡UID
	 */
	public String readM1CardUid() {
		Logger.logDebug("readM1CardUID");
		// Returns the reply without its trailing 9000; a null or empty reply gives "-1", and any
		// other status gives "-2".
		String result = transmitApdu("FFCA000000");
		if (result == null || result.equals("")) {

			return "-1";

		}

		if (result.endsWith("9000")) {
			return result.substring(0, result.length() - 4);
		}

		return "-2";
	}

}
