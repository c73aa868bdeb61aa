/*
 * Wraps an MPOS card-reader driver behind one helper that apps call to connect, read ID cards,
 * work with IC/SIM cards, drive the reader's display and update its keys. Most IC/SIM methods
 * first pass through authFuncPermiss, which on its first call authenticates the reader and loads
 * the list of granted function IDs into the shared ReaderConfig registers. The class also
 * implements CardChannel, so SimCardReader objects built with this instance send their APDUs back
 * through the gated power-on, transmit and power-off methods here. The driver, the config and the
 * authorization flag are shared by all methods.
 */
package sunrise.mpos;

import android.content.Context;
import android.os.Handler;

import com.renletro.encoding.HexUtils;
import com.renletro.mpos.SrmPosDriver;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.reader.AuthManager;
import com.renletro.reader.AutoServerManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.xgdmpos.data.MposCommand;
import com.sunrizetech.crypto.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import sunrise.api.CommonUtil;

public class SRXGDMposReaderHelper implements CardChannel {

	/**
	 * FUNC_AUTH_FAIL holds the reason for the latest authorization failure: -30 means the function
	 * is not granted, -31 means authentication failed, -32 means the token could not be decrypted,
	 * and -34 means no reader type was found. Callers return it as their error code.
	 */
	private String TAG = "SRXGDMposReaderHelper";
	private SrmPosDriver sRMPOSDriver;
	private ReaderConfig mManagerInfo;
	private int FUNC_AUTH_FAIL = -30;
	/**
	 * This flag is set once authentication has run. disconnectReader clears it, so the next gated
	 * call authenticates again.
	 */
	private boolean alreadyFuncAuth = false;

	private Context _context;
	private Handler _handle;

	public SRXGDMposReaderHelper(Handler mHandle, Context context) {
		_handle = mHandle;
		_context = context;
		// The context overload is called first so that the singleton exists before the no-argument
		// getInstance reads its config.
		ReaderManager.getInstance(_context);
		mManagerInfo = ReaderManager.getInstance().getConfig();
		if (mManagerInfo == null) {
			mManagerInfo = new ReaderConfig();
		}
		// The driver is built last because it takes mManagerInfo, which must already hold the
		// fallback config.
		initReader();
	}

	private void initReader() {
		sRMPOSDriver = new SrmPosDriver(_handle, _context, mManagerInfo);
	}

	private void readCard(long timeout) {
		CommonUtil.getInstance().setFileLog(false);
		sRMPOSDriver.requestMposCypher();
	}

	// 断开读卡器
	public void disconnectReader() {
		// Clearing the flag forces a fresh authentication and register load after the reader is
		// reconnected.
		alreadyFuncAuth = false;
		sRMPOSDriver.notifyCallback();
	}

	/**
	 * Returns 1 when funcID is granted and 0 otherwise, and it sets FUNC_AUTH_FAIL when it returns
	 * 0. After the first run, each call is only a register lookup, so calls that pass an APDU
	 * through the CardChannel methods do not authenticate again each time.
	 */
	private int authFuncPermiss(int funcID) {
		// 校验是否授权功能是否授权
		if (!alreadyFuncAuth) {
			try {
				// Grants left from an earlier session are dropped before the new list is loaded.
				mManagerInfo.clearRegisters();
				mManagerInfo.setRetryCount(1);
				mManagerInfo.setExtra("MPOS");

				// 获取读卡器的基本信息（读卡器ID和读卡器类型）
				byte[][] deviceInfo = new byte[14][64];
				readDeviceInfo(deviceInfo);
				// Row 3 of the device info holds the reader type. trim strips the padding of the
				// fixed 64-byte row, including zero bytes.
				String strType = new String(deviceInfo[2]);
				if (strType != null) {
					mManagerInfo.setProtocolName(strType.trim());
				} else {
					FUNC_AUTH_FAIL = -34;
					return 0;
				}

				mManagerInfo.setOpenMode(1);
				mManagerInfo.setUid(DeviceInfo.INSTANCE
						.getDeviceSerial(_context));

				if (AuthManager.INSTANCE.authenticate(mManagerInfo) == 0) {
					String token = mManagerInfo.getAuthCode();
					// The auth code is a hex string, which is turned into bytes and decrypted into
					// a JSON text such as {"funcs":[0,3]}.
					byte[] tokenDes = CryptoUtil.rasDecrypt(HexUtils
							.hexStringToBytes(token));
					if (tokenDes == null) {
						FUNC_AUTH_FAIL = -32;
						return 0;
					}
					Logger.logDebug(TAG, "tokenDes:"
							+ new String(tokenDes));
					JSONObject jsonObject = new JSONObject(new String(tokenDes));
					JSONArray ids = jsonObject.getJSONArray("funcs");
					for (int i = 0; i < ids.length(); i++) {
						// Each granted ID becomes register 1. With the example above, registers 0
						// and 3 are set, so authFuncPermiss(0) then returns 1.
						mManagerInfo.setRegister(ids.getInt(i), 1);
					}
				} else {
					FUNC_AUTH_FAIL = -31;
					return 0;
				}
			} catch (Exception e) {
				Logger.logError(TAG, "已捕抓到的异常:", e);
			} finally {
				// The retry count of 1 applies only while authenticating and is reset whether or
				// not authentication succeeded.
				mManagerInfo.setRetryCount(0);
			}
			alreadyFuncAuth = true;
		}
		if (mManagerInfo.getRegister(funcID) == 1) {
			return 1;
		} else {
			FUNC_AUTH_FAIL = -30;
			return 0;
		}
	};

	/**
	 * 连接读卡器(蓝牙地址)
	 * 
	 * @param btAddress
	 *            蓝牙地址
	 */
	public int connectReader(String btAddress) {
		return sRMPOSDriver.connect(btAddress);
	}

	/**
	 * 盲读/寻卡
	 * 
	 * @param timeout
	 *            命令响应时间，单位为秒
	 *
	 */
	public void readCard(int timeout) {
		// Seconds become milliseconds, so 5 becomes 5000.
		readCard((long) (timeout * 1000));
	}

	/**
	 * 停止寻卡
	 */
	public void stopSearchCard() {
		sRMPOSDriver.stopCardSearch();
	}

	/**
	 * 获取SDK版本号
	 */
	public String getSoftVersion() {
		return mManagerInfo.getLibraryVersion();
	}

	/**
	 * 获取解码服务器API版本号
	 */
	public String getAPIVersion() {
		return mManagerInfo.getApiVersion();
	}

	/**
	 * 获取设备ID
	 */
	public String getDeviceId() {
		return DeviceInfo
				.getDeviceId2(_context);
	}

	/********************** 二代证部分 ******************************/

	/**
	 * 是否自动连接二代证解码服务器
	 */
	public void isAutoDServer(boolean b) {
		mManagerInfo.setEnabled(false);
	}

	/**
	 * 设置解码服务器
	 * 
	 * @param ip
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 */
	public void setTheServer(String ip, int port) {
		mManagerInfo.clearTags();
		// Clearing the tags first means each call replaces the server list instead of adding to
		// it.
		mManagerInfo.addTag(new ServerInfo().setAddress(ip).setPort(port));
	}

	public void setTheServer(String ip, int port, String ip2, int port2) {
		mManagerInfo.clearTags();
		mManagerInfo.addTag(new ServerInfo().setAddress(ip).setPort(port));
		// The servers are added in argument order, with the first address and port before the
		// second.
		mManagerInfo.addTag(new ServerInfo().setAddress(ip2).setPort(port2));
	}

	/**
	 * 设置解码服务器回调监听
	 * 
	 * @param listener
	 *            回调监听
	 */
	public void setDecodeServerListener(IDecodeIDServerListener listener) {
		sRMPOSDriver.setIdDecodeListener(listener);
	}

	/**
	 * 控制是否启用自动解码服务器
	 * 
	 * @param enable
	 *            是否启用
	 */
	public void enableAutoServer(boolean enable) {
		if (!enable) {
			// Passing null with port 0 turns the automatic server off.
			AutoServerManager.getInstance().setServer(null, 0);
		} else {
			AutoServerManager.getInstance().setServer(
					"decode.server.example", 6100);
		}

	}

	/**
	 * 读身份证
	 * 
	 * @return 身份证信息
	 */
	public IdentityCardZ readCardSync() {
		return sRMPOSDriver.readIdCard();
	}

	/**
	 * 读取身份证信息
	 */
	public void readIDCardInfo() {
		CommonUtil.getInstance().setFileLog(false);
		sRMPOSDriver.requestMposCypher();
	}

	// 以JSON格式读取身份证信息
	public void readIDCardByJson() {
		// Both flags stay set after this call, so later readIDCardInfo calls also return the JSON
		// or string form.
		CommonUtil.getInstance().setReturnJSON(true);
		sRMPOSDriver.setStringMode(true);
		readIDCardInfo();
	}

	/** **************IC卡,SIM卡部分************************** */

	/**
	 * IC卡上电
	 */
	public boolean icCardPowerOn() {
		// Every IC and SIM call in this class asks for function 0.
		if (authFuncPermiss(0) == 0) {
			Logger.logError(TAG, "功能未授权");
			return false;
		}
		return sRMPOSDriver.powerOnCard();
	}

	/**
	 * IC卡下电
	 */
	public void icCardPowerOff() {
		if (authFuncPermiss(0) == 0)
			return;
		sRMPOSDriver.powerOffCard();
	}

	/**
	 * IC卡传动数据
	 * 
	 * @param capdu
	 *            APDU指令
	 */
	public byte[] icCardTransmit(byte[] capdu) {
		if (authFuncPermiss(0) == 0)
			return null;
		return sRMPOSDriver.cardTransmit(capdu);
	}

	

	/**
	 * 读取IC卡ICCID 同步
	 * 
	 * @param out
	 *            返回ICCID
	 * @return -1 失败, 1 或 0 为卡类型, 其他为授权失败错误码
	 */
	public int readSimICCID(byte[] out) {
		// Returns 0 or 1 as the card type and copies the ICCID into out. If out is shorter than
		// the ICCID, the copy throws, the exception is caught, and -1 is returned.
		try {
			if (authFuncPermiss(0) == 0) {
				return FUNC_AUTH_FAIL;
			}
			ICCardInfo icCardInfo = readICCardInfo();
			// A retCode other than "0", or a card type other than "0" or "1", falls through to -1.
			// An authorization failure reported by readICCardInfo also ends as -1.
			if (icCardInfo.retCode.equals("0")) {
				if (icCardInfo.CARDTYPE.equals("0")) {
					byte[] icciddata = icCardInfo.ICCID.getBytes();
					System.arraycopy(icciddata, 0, out, 0, icciddata.length);
					return 0;
				} else if (icCardInfo.CARDTYPE.equals("1")) {
					byte[] icciddata = icCardInfo.ICCID.getBytes();
					System.arraycopy(icciddata, 0, out, 0, icciddata.length);
					return 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 读移动IC卡的信息
	 */
	public String readMobileICCardSN() {
		String rest = "";
		if (authFuncPermiss(0) == 0) {
			rest = FUNC_AUTH_FAIL + "";
		} else {

			// The card is powered on for the read and powered off again after it; "-2" means
			// power-on failed.
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				rest = simCardReader.readMobileCardSn();
				cardPowerOff();
			} else {
				rest = "-2";
			}
		}
		return rest;
	}

	/**
	 * 写入SIM卡(包含IMSI号及短信中心号码)
	 * 
	 * @param imsi
	 *            IMSI号
	 * @param msgid
	 *            短信中心号
	 * @return 写卡状态 true success; false failed.
	 */
	public boolean writeSimCard(String imsi, String msgid) {
		Logger.logInfo("写入IMSI:" + imsi + ",smsNo:" + msgid);
		// The && chain writes the IMSI first and tries the SMS center number only if that write
		// returned 1. A negative FUNC_AUTH_FAIL is not 1, so it also yields false.
		return authFuncPermiss(0) != 0
				&& writeIMSI(imsi) == 1
				&& writeMSGNumber(msgid, (byte) 0) == 1;
	}

	public String writeMobileCard(String parm) {
		String rest = "";
		if (authFuncPermiss(0) == 0) {
			rest = FUNC_AUTH_FAIL + "";
		} else {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				rest = simCardReader.writeMobileCard(parm);
				cardPowerOff();
			} else {
				rest = "-2";
			}
		}
		return rest;
	}

	/**
	 * 写入IMSI号
	 * 
	 * @param imsi
	 *            IMSI号
	 * @return 写卡状态 1 success; 0 failed.
	 */
	public int writeIMSI(String imsi) {
		if (authFuncPermiss(0) == 0) {
			return FUNC_AUTH_FAIL;
		}
		try {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.writeImsi(imsi, "");
			} else {
				// A power-on failure is reported as the numeric value of RES_CARD_FAILED, while an
				// exception yields 0.
				return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 写sms number
	 * 
	 * @param MSGNumber
	 *            短信中心号
	 */
	public int writeMSGNumber(String MSGNumber, byte msgtype) {
		if (authFuncPermiss(0) == 0) {
			return FUNC_AUTH_FAIL;
		}
		try {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.writeMsgNumberSimple(MSGNumber, msgtype);
			} else {
				Logger.logError(TAG, "上电失败");
				return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 获取SIM卡 IMSI号码信息
	 * 
	 * @return 失败时返回错误码
	 */
	public String queryImsi() {
		String imsFailedCode = "-1";
		try {
			if (authFuncPermiss(0) == 0) {
				return FUNC_AUTH_FAIL + "";
			}
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.queryImsi();
			} else {
				return ICCardInfo.RES_CARD_FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return imsFailedCode;
		}
	}

	/**
	 * 查询SIM卡号
	 * 
	 * @return 失败时返回错误码
	 */
	public String queryUsimNo() {
		String usimnoFailedCode = "-1";
		if (authFuncPermiss(0) == 0) {
			return FUNC_AUTH_FAIL + "";
		}
		try {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.queryUsimNumber();
			} else {
				return ICCardInfo.RES_CARD_FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return usimnoFailedCode;
		}
	}

	/**
	 * 查询手机号码
	 * 
	 * @return 失败时返回错误码
	 */
	public String queryPhoneNumber() {
		// "-4" is returned only when the SIM read throws. The authorization failure code and
		// RES_CARD_FAILED are returned as they are.
		String phoneNoFailedCode = "-4";
		String rest = "";
		if (authFuncPermiss(0) == 0) {
			rest = FUNC_AUTH_FAIL + "";
		} else {
			try {
				if (cardPowerOn()) {
					SimCardReader simCardReader = new SimCardReader(this);
					return simCardReader.queryPhoneNumber();
				} else {
					return ICCardInfo.RES_CARD_FAILED;
				}
			} catch (Exception e) {
				Logger.logError(TAG, "queryPhoneNumber err", e);
				return phoneNoFailedCode;
			}
		}
		return rest;
	}

	/**
	 * 读银行IC卡
	 */
	public String readBankICCard() {
		String phoneNoFailedCode = "-4";
		try {
			// This method has no direct authorization call, but cardPowerOn still goes through
			// icCardPowerOn and so through the check for function 0.
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.readBankCardNum();
			} else {
				return ICCardInfo.RES_CARD_FAILED;
			}
		} catch (Exception e) {
			Logger.logError(TAG, "readBankICCard err", e);
			return phoneNoFailedCode;
		}
	}

	/**
	 * 读取移动IC卡的信息 (卡号及卡类型)
	 */
	public ICCardInfo readICCardInfo() {
		ICCardInfo icCard = new ICCardInfo();
		if (authFuncPermiss(0) == 0) {
			icCard.retCode = FUNC_AUTH_FAIL + "";
			return icCard;
		}
		try {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				String imsi = simCardReader.queryImsi();

				String usimno = simCardReader.queryUsimNumber();
				// An IMSI result of "-1" sets card type "1", and any other result sets "0". Only
				// the USIM number decides whether the read counts as a success.
				if ("-1".equalsIgnoreCase(imsi)) {
					icCard.CARDTYPE = "1";
				} else {
					icCard.CARDTYPE = "0";
				}
				if ("-1".equalsIgnoreCase(usimno)) {
					icCard.retCode = ICCardInfo.RES_CARD_FAILED;
					icCard.ICCID = "";
				} else {
					icCard.retCode = ICCardInfo.RES_CARD_SUCCESS;
					icCard.ICCID = usimno;
				}
			} else {
				icCard.retCode = ICCardInfo.RES_CARD_FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			icCard.retCode = ICCardInfo.RES_CARD_FAILED;
		}
		return icCard;
	}

	/**
	 * 读移动卡的全部信息
	 */
	public String readMobileCardAllInfo() {
		String rest = "";
		if (authFuncPermiss(0) == 0) {
			rest = FUNC_AUTH_FAIL + "";
		} else {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				rest = simCardReader.readMobileCardAllInfo();
				// The reads are tried in order, and each fallback runs only when the one before it
				// returned "-1".
				if (rest.equals("-1")) {
					rest = simCardReader.readMobileCardAllInfoXinjiang();
				}
				if (rest.equals("-1")) {
					rest = simCardReader.readMobileCardAllInfoLiaoning();
				}
				cardPowerOff();
			} else {
				rest = "-2";
			}
		}
		return rest;
	}

	/**
	 * 读取SIM卡IMSI号及短信中心号码，以"&"分隔
	 */
	public String readSimIMSIAndMSGNumber() {
		String rest = "";
		if (authFuncPermiss(0) == 0) {
			rest = FUNC_AUTH_FAIL + "";
		} else {
			if (cardPowerOn()) {
				SimCardReader simCardReader = new SimCardReader(this);
				// Both values are read in the same power-on session and joined as imsi&msgNumber.
				rest = simCardReader.readCardImsi() + "&" + simCardReader.readCardMsgNumber();
				cardPowerOff();
			} else {
				rest = "-2";
			}
		}
		return rest;
	}

	/**
	 * 写读卡器相关联号卡
	 * 
	 * @param option
	 * @param iccid
	 * @param imsi
	 * @param number
	 * @return 0 成功，其他为错误码
	 */
	public String writeScaleCard(String option, String iccid, String imsi,
			String number) {
		String rest = "";
		try {
			if (authFuncPermiss(0) == 0) {
				// 卡权限失败
				rest = FUNC_AUTH_FAIL + "";
			} else {
				if (cardPowerOn()) {
					SimCardReader mSimReader = new SimCardReader(this);
					String r = mSimReader.insertCard(option, iccid, imsi,
							number);
					Logger.logInfo(TAG, r + "");
					// Any result other than "0" is expected in the form code||detail, and the part
					// after the first || is returned. For example, "1||-5" returns "-5". A result
					// without || makes index 1 go out of bounds, and the catch below returns "-3".
					if ("0".equals(r)) {
						rest = "0";
					} else {
						rest = r.split("\\|\\|")[1];
					}
				} else {
					rest = ICCardInfo.RES_CARD_FAILED;
				}
			}
		} catch (Exception e) {
			Logger.logError(TAG, "writeScaleCard err", e);
			rest = "-3";
		}
		return rest;
	}

	/** **************IC卡，SIM卡部分结束************************** */

	/** *************读卡器信息，设备信息************************** */

	/**
	 * 初始化和读取读卡器设备信息
	 * 
	 * @param result
	 *            设备信息，其中第3项为读卡器型号
	 */
	public int readDeviceInfo(byte[][] result) {
		return sRMPOSDriver.readDeviceInfo(result);
	}

	/**
	 * 设置应用密钥
	 * 
	 * @param appSecretKey
	 *            应用密钥
	 */
	public void setAppSecretKey(String appSecretKey) {
		// Stores the SHA-1 of reader serial, session key and app key joined in that order, through
		// setCardType.
		mManagerInfo.setCardType(DeviceInfo.sha1(mManagerInfo.getReaderSerial() + mManagerInfo.getSessionKey() + appSecretKey));
	}

	/** *************读卡器信息，设备信息结束************************** */

	/**
	 * 卡权限失败返回错误码，否则返回卡片响应的十六进制字符串
	 */
	public String transmitAPDUtoString(String spdu) {
		Logger.logDebug("transmitAPDU", "apdu:" + spdu);
		String rest = "";
		if (authFuncPermiss(0) == 0) {
			rest = FUNC_AUTH_FAIL + "";
		} else {
			// Spaces are removed before hex parsing, so "00 A4 04 00" is sent as the four bytes of
			// "00A40400". A null response leaves the empty string as the result.
			byte[] result = transmitCard(HexUtils.hexStringToBytes(spdu
					.replaceAll(" ", "")));
			if (result != null) {
				Logger.logDebug("transmitAPDU",
						"result:" + HexUtils.toHexString(result, 0, 0, result.length));
				rest = HexUtils.toHexString(result, 0, 0, result.length);
			} else {
				Logger.logDebug("transmitAPDU", "result:null");
			}
		}
		return rest;
	}

	/** 密钥更新部分 */
	/**
	 * 更新主密钥
	 */
	public boolean updateMasterKey(byte[] key) {
		return sRMPOSDriver.sendMessageKey(key);
	}

	/**
	 * 更新工作密钥
	 */
	public boolean updateWorkKey(byte[] key, byte[] checkValue) {
		return sRMPOSDriver.updateWorkKey(key, checkValue);
	}

	/** 密钥更新部分结束 */

	// MPOS ***********************

	public void getReaderInfo() {
		MposCommand conment = new MposCommand();
		conment.setHeader((byte) 0xF1, (byte) 0xD1);
		// The frame is built after the header and any data are set, so that it contains them. The
		// same order is used by each command method below.
		conment.setFrame(conment.build());
		try {
			MposCommand response = sRMPOSDriver.sendCommand(conment);

			// If the response or its data is null, the exception is caught and printed instead of
			// being logged.
			Logger.logInfo(
					TAG,
					HexUtils.toHexString(response.getData(), 0, 0,
							response.getData().length));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示文本
	 * 
	 * @param text
	 *            文本内容
	 */
	public void displayText(byte[] text) {
		try {
			MposCommand conment = new MposCommand();
			conment.setHeader((byte) 0xA1, (byte) 0xD8);

			// The payload is five fixed bytes followed by the text. A 12-byte text gives a 17-byte
			// array.
			byte[] datas = new byte[text.length + 5];
			datas[0] = 0x01;
			datas[1] = 0x01;
			datas[2] = 0x01;
			datas[3] = 0x31;
			// The decimal string of the length is parsed by hexStringToBytes, and its first byte
			// is kept, so 12 is passed as the string "12".
			datas[4] = HexUtils.hexStringToBytes(text.length + "")[0];
			System.arraycopy(text, 0, datas, 5, text.length);

			conment.setData(datas);
			conment.setFrame(conment.build());

			sRMPOSDriver.sendCommand(conment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 清屏
	public void clearDisplay() {
		MposCommand conment = new MposCommand();
		conment.setHeader((byte) 0xA1, (byte) 0x01);
		conment.setFrame(conment.build());
		try {
			sRMPOSDriver.sendCommand(conment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取显示器信息
	public void getDisplayInfo() {
		MposCommand conment = new MposCommand();
		conment.setHeader((byte) 0xA1, (byte) 0x06);
		conment.setFrame(conment.build());
		try {
			sRMPOSDriver.sendCommand(conment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SimCardReader calls this CardChannel method, so each of its power-on requests still passes
	 * the function-0 authorization check.
	 */
	@Override
	public boolean cardPowerOn() {
		return icCardPowerOn();
	}

	@Override
	public byte[] transmitCard(byte[] command) {
		return icCardTransmit(command);
	}

	@Override
	public void cardPowerOff() {
		icCardPowerOff();
	}

	public String readBankRFCard() {
		return sRMPOSDriver.readBankCard();
	}

	public boolean startSearchRFCard() {
		// Returns the driver's check of whether a card is inserted; it starts no search of its
		// own.
		return sRMPOSDriver.checkCardInserted();
	}

	public void startSearchICCard() {
		sRMPOSDriver.startCardSearch();
	}

	public String readBankMagneticCard() {
		return sRMPOSDriver.readBankMagneticCard();
	}

	// 写文件
	public boolean writeFile(byte[] input, int kind) {
		// kind selects the record area passed to the driver, and the same value is used by
		// readFile.
		return sRMPOSDriver.writeRecordData(input, kind);
	}

	// 读文件
	public byte[] readFile(int kind) {
		return sRMPOSDriver.readRecordData(kind);
	}

	// 加密数据
	public byte[] encrypData(byte[] input) {
		// Encryption and decryption are both done by the driver, with whatever keys
		// updateMasterKey and updateWorkKey have loaded into it.
		return sRMPOSDriver.generateEncryptData(input);
	}

	// 解密数据
	public byte[] decrypData(byte[] input) {
		return sRMPOSDriver.generateDecryptData(input);
	}
}
