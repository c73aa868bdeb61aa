/*
 * Drives a card terminal by building framed MposCommand requests, each with a two-byte header and
 * a payload, and passing every one through sendCommand to the CardController. Most replies are
 * judged by their first data byte, where 0 means the command was accepted. Identity card reading
 * is asynchronous. readIdCard clears state, calls requestMposCypher to get an encrypted session
 * blob and start idDecoder, then blocks on lock for up to 15 seconds until readIDSuccess or
 * handlerError records the outcome and notifies. The IdCardReaderCallback methods openId, authId
 * and readInfo probe and power slot 4 and hand transport to nfcReader. Results and errors are also
 * posted to the optional Android Handler.
 */
package com.renletro.mpos;

import android.content.Context;
import android.os.Handler;

import com.renletro.bytes.BytesCodec;
import com.renletro.bytes.ByteUtils;
import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.IdCardReaderCallback;
import com.renletro.icardreader.tools.NfcIdCardReader;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.nfc.Reader;
import com.renletro.reader.AuthManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.xgdmpos.data.CryptoUtils;
import com.renletro.reader.xgdmpos.data.IDReaderTrans;
import com.renletro.reader.xgdmpos.data.MposCommand;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MPOS 读卡驱动：通过 MPOS 指令读取身份证、银行卡及设备信息
 *
 */
public class SrmPosDriver implements IdCardReaderCallback
{
	/**
	 * Set by readIDSuccess and cleared at the start of readIdCard, so a null value after the wait
	 * means no success arrived.
	 */
	protected IdentityCardZ identityCard;
	/**
	 * Built with this driver as its IdCardReaderCallback; it runs the identity read that
	 * requestMposCypher starts and supplies the decoded text for string mode.
	 */
	private NfcIdCardReader idDecoder;
	/**
	 * Performs the open, auth and read steps, each over transport.
	 */
	private Reader nfcReader;
	/**
	 * Bound to this driver; its auth flag is raised only while authId runs.
	 */
	private IDReaderTrans transport;
	/**
	 * Maps error codes to text for handlerError; filled once from DeviceInfo in init.
	 */
	private Map<Integer, String> errorMessages;
	/**
	 * Every command frame, the connection and the status query go through this controller.
	 */
	private CardController cardController;
	/**
	 * 最终结果
	 */
	private int resultCode;
	/**
	 * Only rises, through updateProgress, and is reset to 0 by requestMposCypher.
	 */
	private int progress;
	private Callback callback;
	/**
	 * 用于控制线程阻塞等待的同步锁
	 */
	private Object lock = new Object();
	/**
	 * 控制onSuccess 返回的数据类型
	 */
	private boolean stringResult = false;
	/**
	 * 用于 handler回调用户对象
	 */
	private Handler handler;
	/**
	 * Used to read the device serial in requestMposCypher and returned by getmContext.
	 */
	private Context context;
	/**
	 * Shared with CardController; requestMposCypher writes the mode, uid and result JSON into it.
	 */
	private ReaderConfig managerInfo;


	/**
	 * Leaves handler, context and managerInfo null, so CardController is built with a null config.
	 */
	public SrmPosDriver()
	{
		init();
	}

	/**
	 * 如果读取的过程中有进度或者异常处理则需要使用该构造，其他情况可使用无参构造
	 * 
	 * @param handler
	 *            : 回调对象用于返回结果或者异常错误
	 */
	public SrmPosDriver(Handler handler, Context context, ReaderConfig managerInfo)
	{
		if (handler != null)
			this.handler = handler;
		if (context != null)
			this.context = context;
		this.managerInfo = managerInfo;
		// init must come after managerInfo is assigned because CardController receives it in its
		// constructor.
		init();

	}

	/**
	 * Sends header E1 03 with a six-byte payload of slot, 0, three zero bytes and 1. Returns true
	 * only when a reply arrives and its first byte is 0; an exception also gives false.
	 */
	private boolean cardPowerOn(byte slot)
	{
		boolean isCmdSuccess = true;
		try
		{
			MposCommand cmd = new MposCommand();
			cmd.setHeader((byte) 0xE1, (byte) 0x03);
			byte[] data = new byte[6];
			data[0] = slot;
			data[1] = 0;
			data[5] = 1;
			cmd.setData(data);
			cmd.setFrame(cmd.build());
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp == null || cmdRsp.getData()[0] != 0)
			{
				Logger.logError("SRMPOSDriver", ("cardPowerOn fail"));
				isCmdSuccess = false;
			}
			else
			{
				Logger.logInfo("SRMPOSDriver", ("cardPowerOn success"));

			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", "cardPowerOn err", e);
			isCmdSuccess = false;
		}
		return isCmdSuccess;
	}

	/**
	 * Uppercases the hex, converts it to bytes and sends it on channel type 6. Returns the reply
	 * as hex, which already lacks the three leading bytes that transmitCommand drops, or null when
	 * nothing comes back or the send throws.
	 */
	private String transmitHex(String apduHex)
	{
		String resp = null;
		apduHex = apduHex.toUpperCase();
		Logger.logDebug("apdu:" + apduHex);
		byte[] apdu = HexUtils.hexStringToBytes(apduHex);
		try
		{
			byte[] idcard = cardTransmitType6(apdu);
			if (idcard != null)
			{
				resp = HexUtils.toHexString(idcard, 0, 0, idcard.length);
				Logger.logInfo("result:" + resp);
			}
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
		return resp;
	}

	/**
	 * Header E1 04 with the slot byte; the reply is ignored and errors are only logged.
	 */
	private void cardPowerOff(byte slot)
	{
		MposCommand cmd = new MposCommand();
		cmd.setHeader((byte) 0xE1, (byte) 0x04);
		cmd.setData(slot);
		cmd.setFrame(cmd.build());
		try
		{
			sendCommand(cmd);
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("cardPowerOff err"));
		}
	}

	/**
	 * Keeps progress monotonic: a call with 10 after progress reached 100 leaves it at 100.
	 */
	private void updateProgress(int maxProgress)
	{
		if (maxProgress > progress)
		{
			progress = maxProgress;
		}

	}

	/**
	 * Header D1 D1 with setApdu(slot, 0, 0x0E, 0, 6). Returns a copy of the reply data, or null on
	 * no reply or an exception. checkCardInserted uses slot 0x04, and startCardSearch uses 0x02
	 * and ignores the result.
	 */
	private byte[] startSearchCard(byte slot)
	{
		byte[] sn = null;
		try
		{
			MposCommand cmd = new MposCommand();
			cmd.setHeader((byte) 0xd1, (byte) 0xd1);
			cmd.setApdu(slot, (byte) 0x00, (byte) 0x0E, (byte) 0x00, (byte) 0x06);
			cmd.setFrame(cmd.build());
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp != null)
			{
				sn = new byte[cmdRsp.getData().length];
				System.arraycopy(cmdRsp.getData(), 0, sn, 0, sn.length);
			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("startSearchCard err"), e);
		}

		return sn;
	}

	// 初始化各组件
	private void init()
	{
		// CardController is created first because later commands depend on it; idDecoder and
		// transport both get this driver as their callback.
		cardController = new CardController(managerInfo);
		idDecoder = new NfcIdCardReader(this);
		nfcReader = new Reader();
		transport = new IDReaderTrans(this);
		loadErrorMessages();
	}

	private int queryStatus()
	{
		return cardController.getStatus();
	}

	private void loadErrorMessages()
	{
		errorMessages = DeviceInfo.buildErrorMessages();
	}

	/**
	 * Sends four APDUs in order on channel 6 and stops with "" at the first reply that is empty or
	 * does not end in "9000". After the second reply, the byte at index 5 is read as L, and hex
	 * chars 10 up to 12+2L, covering bytes 5 to 5+L, are appended to the third command. For
	 * example, L=7 gives substring(10, 26): the length byte plus 7 bytes.
	 */
	private String readBankCardNum()
	{
		Logger.logDebug("readBankCardNum");
		String numHex = "00A404000E315041592E5359532E4444463031";
		String cmd1 = numHex;
		String cmd2 = "00B2010C00";
		String cmd3 = "00A40400";
		String cmd4 = "00B2011400";
		String[] cmds =
		{ cmd1, cmd2, cmd3, cmd4 };
		String resp = "";
		for (int i = 0; i < cmds.length; i++)
		{
			resp = transmitHex(cmds[i]);
			if ((resp == null) || resp.equals(""))
			{
				resp = "";
				break;
			}
			else if (!resp.substring(resp.length() - 4, resp.length()).equals("9000"))
			{
				resp = "";
				break;
			}
			else
			{
				if (i == 1)
				{
					resp = resp
							.substring(
									10,
									(12 + 2 * ByteUtils.readInt(true, 0, 1,
											new byte[]
											{ HexUtils.hexStringToBytes(resp)[5] })));
					cmds[i + 1] = (cmds[i + 1] + resp);
				}
			}
		}
		// Replies of 20 hex chars or fewer, including "" from a failure, are returned unchanged.
		// Otherwise the status is cut off, the value of the first TLV is parsed, and tags 5A and
		// 5F24 are joined by "=" with every 'F' removed.
		if (resp.length() > 20)
		{
			resp = resp.substring(0, resp.length() - 4);
			List<String[]> tlvList = SimCardReader.parseTlvToList(resp);
			String[] lastTlv = tlvList.get(0);
			Map<String, String> map = SimCardReader.parseTlvToMap(lastTlv[2]);
			String bankid = map.get("5A");
			String validdate = map.get("5F24");
			resp = bankid + "=" + validdate;
			resp = resp.replace("F", "");
		}
		return resp;
	}

	// ----------------------------------------------------------------------------------
	// API :

	/**
	 * 连接设备
	 * 
	 * @param btDeviceAddr
	 *            目标设备地址
	 */
	public int connect(String btDeviceAddr)
	{
		// Returns the controller's connect code unchanged.
		return cardController.connect(btDeviceAddr);
	}

	/**
	 * 查询阅读器信息
	 * 
	 * @param param
	 *            用于存放读取到的各项信息
	 */
	public int readDeviceInfo(byte[][] param)
	{
		// Header F1 D1 with no payload; a missing reply or one under 18 bytes gives -1. The caller
		// must allocate 14 rows of at least 1,1,16,20,20,20,64,2,20,16,1,1,1,1 bytes, filled from
		// offsets 0 to 183, 184 bytes in all. A shorter reply throws inside the try, which is
		// logged, and the result stays 0 with only the earlier rows filled.
		int result = 0;

		MposCommand cmd = new MposCommand();
		cmd.setHeader((byte) 0xf1, (byte) 0xd1);

		cmd.setFrame(cmd.build());
		MposCommand cmdRsp = sendCommand(cmd);
		if ((cmdRsp == null) || (cmdRsp.getData().length < 18))
		{
			result = -1;
		}
		else
		{
			try
			{
				byte[] data = cmdRsp.getData();
				System.arraycopy(data, 0, param[0], 0, 1);
				System.arraycopy(data, 1, param[1], 0, 1);
				System.arraycopy(data, 2, param[2], 0, 16);
				System.arraycopy(data, 18, param[3], 0, 20);
				System.arraycopy(data, 38, param[4], 0, 20);
				System.arraycopy(data, 58, param[5], 0, 20);
				System.arraycopy(data, 78, param[6], 0, 64);
				System.arraycopy(data, 142, param[7], 0, 2);
				System.arraycopy(data, 144, param[8], 0, 20);
				System.arraycopy(data, 164, param[9], 0, 16);
				System.arraycopy(data, 180, param[10], 0, 1);
				System.arraycopy(data, 181, param[11], 0, 1);
				System.arraycopy(data, 182, param[12], 0, 1);
				System.arraycopy(data, 183, param[13], 0, 1);
			}
			catch (Exception e)
			{
				Logger.logError("SRMPOSDriver", ("已捕抓的异常"), e);
			}
			Logger.logInfo(
					"SRMPOSDriver",
					("readDeviceInfo data:" + HexUtils.toHexString(cmdRsp.getData(), 0, 0,
							cmdRsp.getData().length)));
		}
		return result;

	}

	/**
	 * 发送指令并接收响应
	 */
	public MposCommand sendCommand(MposCommand cmd)
	{
		// Single path for every frame the driver sends.
		return cardController.send(cmd);
	}

	/**
	 * The status value is read and discarded before the callback is fired.
	 */
	public void notifyCallback()
	{
		queryStatus();
		if (callback != null)
		{
			callback.onFinish();
		}
	}

	/**
	 * 
	 * @param listener
	 *            设置计算服务器接口
	 */
	public void setIdDecodeListener(IDecodeIDServerListener listener)
	{
		idDecoder.setServerListener(listener);
	}

	/**
	 * onSuccess(Object result) 方法返回String 或者IdentityCard 对象 ,默认返回IdentityCard
	 * 
	 * @param isStringRsp
	 */
	public void setStringMode(boolean isStringRsp)
	{
		// When true, readIDSuccess posts the text from getIdInfo instead of the IdentityCardZ.
		stringResult = isStringRsp;
	}

	/**
	 * 写系统信息INFO，块长度512字节
	 */
	public boolean writeRecordData(byte[] data, int index)
	{
		// Header C1 D4 with a 531-byte payload: 1, index cast to a byte (256 becomes 0), zeros
		// through byte 16, the BCD length 512 at bytes 17 and 18, then the data from byte 19. Data
		// over 512 bytes throws and returns false; shorter data leaves zero padding. Returns true
		// only when the first reply byte is 0.
		try
		{
			MposCommand cmd = new MposCommand();
			cmd.setHeader((byte) 0xC1, (byte) 0xD4);

			byte[] crdData = new byte[531];

			byte[] alen = HexUtils.intToBcd(512, 2);

			crdData[0] = 1;
			crdData[1] = (byte) index;
			System.arraycopy(alen, 0, crdData, 17, 2);
			System.arraycopy(data, 0, crdData, 19, data.length);

			cmd.setData(crdData);
			cmd.setFrame(cmd.build());
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp.getData() == null || cmdRsp.getData()[0] != 0)
			{
				return false;
			}
			else
				return true;
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("writeRecordData err"), e);
		}
		return false;
	}

	/**
	 * Null or empty data returns false without sending. Header F1 D7 with payload 3,1,2,0, a
	 * length byte, the data, 4, then checkdata, 6+n+m bytes in all.
	 */
	public boolean updateWorkKey(byte[] data, byte[] checkdata)
	{
		boolean result = true;
		if ((data == null) || (data.length < 1))
		{
			result = false;
		}
		else
		{
			try
			{
				MposCommand cmd = new MposCommand();
				cmd.setHeader((byte) 0xF1, (byte) 0xD7);

				byte[] utData = new byte[6 + data.length + checkdata.length];
				utData[0] = 3;
				utData[1] = 1;
				utData[2] = 2;
				utData[3] = 0;
				// The decimal digits of the length are parsed as hex, so a 16-byte key gives the
				// length byte 0x16.
				utData[4] = HexUtils.hexStringToBytes(data.length + "")[0];

				System.arraycopy(data, 0, utData, 5, data.length);
				utData[5 + data.length] = 4;
				System.arraycopy(checkdata, 0, utData, 5 + data.length + 1, checkdata.length);
				cmd.setData(utData);
				cmd.setFrame(cmd.build());
				MposCommand cmdRsp = sendCommand(cmd);
				if (cmdRsp.getData() == null || cmdRsp.getData()[0] != 0)
				{
					result = false;
				}
			}
			catch (Exception e)
			{
				Logger.logError("SRMPOSDriver", ("updateWorkKey err"), e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * 读取系统信息INFO，块长度512字节
	 * 
	 * @param index
	 *            记录索引
	 */
	public byte[] readRecordData(int index)
	{

		// Header C1 D5 with a 17-byte payload of 2, index, then zeros. Copies 512 bytes from reply
		// offset 4. With no reply the zeroed buffer is returned; an exception, such as a reply
		// under 516 bytes, returns null.
		byte[] recordData = new byte[512];
		try
		{
			MposCommand cmd = new MposCommand();
			cmd.setHeader((byte) 0xC1, (byte) 0xD5);

			byte[] crdData = new byte[17];

			crdData[0] = 2;
			crdData[1] = (byte) index;

			cmd.setData(crdData);
			cmd.setFrame(cmd.build());
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp != null)
			{
				System.arraycopy(cmdRsp.getData(), 4, recordData, 0, recordData.length);
			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("readRecordData err"), e);
			recordData = null;
		}
		return recordData;

	}

	/**
	 * Channel type 0.
	 */
	public byte[] cardTransmit(byte[] reqApdu)
	{
		return transmitCommand(reqApdu, (byte) 0);
	}

	/**
	 * Header E1 05 with payload cardType, the two-byte BCD APDU length, then the APDU; a 5-byte
	 * APDU gives 8 bytes. When the first reply byte is 0, the first three reply bytes are dropped
	 * and the rest returned. Otherwise both raw frames are logged and null is returned, as also
	 * happens on an exception.
	 */
	public byte[] transmitCommand(byte[] reqApdu, byte cardType)
	{
		byte[] resp = null;

		MposCommand cmd = new MposCommand();
		cmd.setHeader((byte) 0xe1, (byte) 0x05);

		byte[] utData = new byte[reqApdu.length + 3];
		utData[0] = cardType;
		byte[] clen = HexUtils.intToBcd(reqApdu.length, 2);
		System.arraycopy(clen, 0, utData, 1, 2);
		System.arraycopy(reqApdu, 0, utData, 3, reqApdu.length);
		cmd.setData(utData);

		cmd.setFrame(cmd.build());
		try
		{
			String sendStr = HexUtils.toHexString(cmd.getRawFrame(), 0, 0, cmd.getRawFrame().length);
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp.getData()[0] == 0)
			{
				Logger.logInfo("SRMPOSDriver", ("CardTransmit success"));
				resp = new byte[cmdRsp.getData().length - 1 - 2];
				System.arraycopy(cmdRsp.getData(), 3, resp, 0, resp.length);
			}
			else
			{
				String recieStr = "";
				if (cmdRsp != null && cmdRsp.getRawFrame() != null)
				{
					recieStr = HexUtils.toHexString(cmdRsp.getRawFrame(), 0, 0,
							cmdRsp.getRawFrame().length);
				}
				else
				{
					recieStr = "null";
				}
				Logger.logError("SRMPOSDriver", "CardTransmit fail send: " + sendStr
						+ "\n recive: " + recieStr);

			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("cardTransmit err"), e);
		}
		return resp;
	}

	@Override
	public byte[] authId(byte[] readerC)
	{
		// Raised only around nfcReader.authId so transport can tell these commands apart.
		transport.setAuth(true);
		byte[] authMsg = nfcReader.authId(transport, readerC);
		// 该标记只用于标识授权期间的指令
		transport.setAuth(false);
		return authMsg;
	}

	/**
	 * The session id is the configured region plus a 17-digit millisecond timestamp. The device
	 * encrypts it, and "mpos_cypher" stores the encoded cipher followed by the encoded timestamp;
	 * both format calls use the same Date, so the two timestamps match. A null cipher or an
	 * exception reports -10130 through handlerError, which also releases readIdCard's wait.
	 * Progress then goes to 10 and the decoder starts.
	 */
	public void requestMposCypher()
	{
		progress = 0;
		managerInfo.setExtra("MPOS");
		managerInfo.setOpenMode(1);
		managerInfo.setUid(DeviceInfo.INSTANCE.getDeviceSerial(context));
		JSONObject resultJson = new JSONObject();
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		byte[] sessionid = (ReaderManager.getInstance().getConfig().getRegion() + sdf
				.format(nowTime)).getBytes();
		try
		{
			byte[] mposCypher = generateEncryptData(sessionid);
			if (mposCypher == null)
			{
				Logger.logError("SRMPOSDriver", "mposCypher null");
				handlerError(-10130);
				return;
			}
			else
			{
				resultJson.put("mpos_cypher", BytesCodec.encode(mposCypher) + AuthManager.encode(sdf.format(nowTime)));
			}

		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", e);
			handlerError(-10130);
			return;
		}
		managerInfo.setResultJson(resultJson);
		updateProgress(10);
		idDecoder.readIdCard();
	}

	// 重载： send[] to mpos, 返回byte[]
	public byte[] cardTransmitType6(byte[] reqApdu)
	{
		// Channel type 6, used by transmitHex and the bank card APDUs.
		return transmitCommand(reqApdu, (byte) 6);
	}

	/**
	 * Blocking entry point that waits up to 15000 ms for readIDSuccess or handlerError.
	 */
	public IdentityCardZ readIdCard()
	{
		identityCard = null;
		resultCode = 0;
		requestMposCypher();
		synchronized (lock)
		{
			try
			{
				lock.wait(15000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// With no card, an empty one carries resultCode, which stays 0 on a plain timeout. A card
		// without an avatar gets -8 unless an error code was already recorded.
		if (identityCard == null || identityCard.avatar == null)
		{
			if (identityCard == null)
			{
				identityCard = new IdentityCardZ();
				identityCard.resCode = resultCode;
			}
			else
			{
				if (resultCode == 0)
				{
					resultCode = -8;
				}
				identityCard.resCode = resultCode;
			}
		}
		return identityCard;
	}

	// 通过 NFC 通道（类型6）发送指令，并附带指令 0084000008
	public byte[] rfCardTransmitAuthId(byte[] reqApdu)
	{
		// Payload is 6, BCD length, the APDU, then 0, 5 and the five bytes below: n+10 bytes, so
		// 15 for a 5-byte APDU. Unlike transmitCommand, only the first reply byte is stripped.
		byte[] resp = null;

		MposCommand cmd = new MposCommand();
		cmd.setHeader((byte) 0xe1, (byte) 0x05);

		int tempLen = reqApdu.length + 3 + 2 + 5;
		byte[] utData = new byte[tempLen];
		utData[0] = 6; // nfc
		byte[] clen = HexUtils.intToBcd(reqApdu.length, 2);
		System.arraycopy(clen, 0, utData, 1, 2);
		System.arraycopy(reqApdu, 0, utData, 3, reqApdu.length);
		utData[3 + reqApdu.length] = 0;
		utData[4 + reqApdu.length] = 5;

		byte[] privK = HexUtils.hexStringToBytes("0084000008");
		System.arraycopy(privK, 0, utData, 5 + reqApdu.length, 5);
		cmd.setData(utData);

		cmd.setFrame(cmd.build());
		try
		{
			String sendStr = HexUtils.toHexString(cmd.getRawFrame(), 0, 0, cmd.getRawFrame().length);
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp.getData()[0] == 0)
			{
				Logger.logInfo("SRMPOSDriver", ("CardTransmit success"));
				resp = new byte[cmdRsp.getData().length - 1];
				System.arraycopy(cmdRsp.getData(), 1, resp, 0, resp.length);
				Logger.logDebug("SRMPOSDriver",
						HexUtils.toHexString(resp, 0, 0, resp.length));
			}
			else
			{
				String recieStr = "";
				if (cmdRsp != null && cmdRsp.getRawFrame() != null)
				{
					recieStr = HexUtils.toHexString(cmdRsp.getRawFrame(), 0, 0,
							cmdRsp.getRawFrame().length);
				}
				else
				{
					recieStr = "null";
				}
				Logger.logError("SRMPOSDriver", "CardTransmit fail send: " + sendStr
						+ "\n recive: " + recieStr);

			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("rfCardTransmitAuthid err"), e);
		}
		return resp;
	}

	public boolean powerOnCard()
	{
		return cardPowerOn((byte) 0);
	}

	/**
	 * Requires a key of at least 16 bytes. Encrypts the fixed 8-byte constant with the whole key
	 * and sends header F1 F1 with a 20-byte payload of 3, 1, the BCD ciphertext length and the
	 * ciphertext from byte 4. A ciphertext over 16 bytes throws and yields false.
	 */
	public boolean sendMessageKey(byte[] sessionKey)
	{
		boolean result = true;
		if ((sessionKey == null) || (sessionKey.length < 16))
		{
			result = false;
		}
		else
		{
			try
			{
				byte[] message = HexUtils.hexStringToBytes("6D65737361676520");
				byte[] encryData = CryptoUtils.encrypt(message, sessionKey, 0, sessionKey.length);
				MposCommand cmd = new MposCommand();
				cmd.setHeader((byte) 0xF1, (byte) 0xF1);

				byte[] sessionData = new byte[20];

				sessionData[0] = 3;
				sessionData[1] = 1;

				byte[] encLen = HexUtils.intToBcd(encryData.length, 2);

				System.arraycopy(encLen, 0, sessionData, 2, 2);
				System.arraycopy(encryData, 0, sessionData, 4, encryData.length);

				cmd.setData(sessionData);
				cmd.setFrame(cmd.build());
				MposCommand cmdRsp = sendCommand(cmd);

				if (cmdRsp.getData() == null || cmdRsp.getData()[0] != 0)
				{
					result = false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	public void powerOffCard()
	{
		cardPowerOff((byte) 0);
	}

	/**
	 * Pads the id with zeros to a multiple of 16; a 21-byte id gets 11 zeros, making 32. Header F1
	 * D4 with payload 0,0,2,3, zeros to byte 19, the BCD padded length at bytes 20 and 21, then
	 * the data. The result is a 4-byte length followed by the reply minus its first three bytes,
	 * or null on no reply or an exception.
	 */
	public byte[] generateEncryptData(byte[] sessionid)
	{
		byte[] encryData = null;
		try
		{
			// Taken before padding, so the prefix carries the unpadded length, 21 in the example.
			byte[] len = ByteUtils.intToBytes(sessionid.length, true);
			if (sessionid.length % 16 != 0)
			{
				// 补零至16字节的整数倍
				int addLen = 16 - (sessionid.length % 16);
				addLen += sessionid.length;
				byte[] temp = new byte[addLen];
				Arrays.fill(temp, (byte) 0x00);
				System.arraycopy(sessionid, 0, temp, 0, sessionid.length);
				sessionid = temp;
			}
			MposCommand cmd = new MposCommand();
			cmd.setHeader((byte) 0xF1, (byte) 0xD4);

			byte[] sessionData = new byte[22 + sessionid.length];

			sessionData[0] = 0;
			sessionData[1] = 0;
			sessionData[2] = 2;
			sessionData[3] = 3;

			byte[] encLen = HexUtils.intToBcd(sessionid.length, 2);
			System.arraycopy(encLen, 0, sessionData, 20, 2);
			System.arraycopy(sessionid, 0, sessionData, 22, sessionid.length);

			cmd.setData(sessionData);
			cmd.setFrame(cmd.build());
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp != null && cmdRsp.getData() != null)
			{
				int rspLen = cmdRsp.getData().length - 3;
				encryData = new byte[rspLen + 4];
				System.arraycopy(len, 0, encryData, 0, 4);
				System.arraycopy(cmdRsp.getData(), 3, encryData, 4, rspLen);
			}

		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("generateEncryptData err"), e);
		}
		return encryData;

	}

	public boolean powerOnType4()
	{
		return cardPowerOn((byte) 4);
	}

	/**
	 * Same header as generateEncryptData but with first payload byte 1 and no padding. Returns the
	 * reply minus three bytes, or null on any exception.
	 */
	public byte[] generateDecryptData(byte[] encryData)
	{
		byte[] decryData = null;
		try
		{
			MposCommand cmd = new MposCommand();
			cmd.setHeader((byte) 0xF1, (byte) 0xD4);
			byte[] sessionData = new byte[22 + encryData.length];
			sessionData[0] = 1;
			sessionData[1] = 0;
			sessionData[2] = 2;
			sessionData[3] = 3;

			byte[] encLen = HexUtils.intToBcd(encryData.length, 2);
			System.arraycopy(encLen, 0, sessionData, 20, 2);
			System.arraycopy(encryData, 0, sessionData, 22, encryData.length);

			cmd.setData(sessionData);
			cmd.setFrame(cmd.build());
			MposCommand cmdRsp = sendCommand(cmd);
			decryData = new byte[cmdRsp.getData().length - 3];
			System.arraycopy(cmdRsp.getData(), 3, decryData, 0, decryData.length);

		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("generateDecryptData err"), e);
		}
		return decryData;

	}

	public void powerOffType4()
	{
		cardPowerOff((byte) 4);
	}

	@Override
	public ReaderConfig getManagerInfo()
	{
		return managerInfo;
	}

	@Override
	public Context getmContext()
	{
		return context;
	}

	/**
	 * 探卡
	 */
	public boolean checkCardInserted()
	{
		// Probes slot 4 and counts a card as present only when the first reply byte echoes 0x04.
		byte[] sn = startSearchCard((byte) 0x04);
		return sn != null && sn[0] == 0x04;
	}

	/**
	 * Powers off slot 4 and stops the search, then records the code so readIdCard returns it. It
	 * posts the code as what, arg1 and arg2 with the text, which is null for unknown codes, and
	 * notifies last so the waiter sees resultCode.
	 */
	@Override
	public void handlerError(int errCode)
	{
		try
		{
			powerOffType4();
			stopCardSearch();
			resultCode = errCode;
			String errMessage = errorMessages.get(errCode);
			if (errMessage == null)
			{
				errMessage = errorMessages.get(errCode);
			}
			if (handler != null)
			{
				handler.obtainMessage(errCode, errCode, errCode, errMessage).sendToTarget();
			}
			synchronized (lock)
			{
				lock.notify();
			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", "handlerError exce", e);
		}
	}

	@Override
	public void handlerMessage(int errCode, Object message)
	{
		if (handler != null)
		{
			handler.obtainMessage(errCode, errCode, errCode, message).sendToTarget();
		}
	}

	/**
	 * 发出探卡请求
	 */
	public void startCardSearch()
	{
		startSearchCard((byte) 0x02);
	}

	/**
	 * 停止探卡
	 */
	public void stopCardSearch()
	{
		// Header D1 D2 with data byte 0x07; failures are only logged.
		MposCommand cmd = new MposCommand();
		cmd.setHeader((byte) 0xd1, (byte) 0xd2);
		cmd.setData((byte) 0x07);
		cmd.setFrame(cmd.build());
		try
		{
			sendCommand(cmd);
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("stopSearchCard err"), e);
		}
	}

	/**
	 * 读卡磁道号及有效期
	 */
	public String readBankMagneticCard()
	{
		// Header D1 D1 with setApdu(1, 0, 0x1E, 0, 1). When the first byte is 0x01 or 0x21,
		// returns 19 chars from offset 1, then "=", then 4 chars from offset 45. Any other first
		// byte gives "-2". No reply, empty data or a reply under 49 bytes, which throws, gives
		// "-99".
		MposCommand cmd = new MposCommand();
		cmd.setHeader((byte) 0xd1, (byte) 0xd1);
		cmd.setApdu((byte) 0x01, (byte) 0x00, (byte) 0x1e, (byte) 0x00, (byte) 0x01);
		cmd.setFrame(cmd.build());
		try
		{
			MposCommand cmdRsp = sendCommand(cmd);
			if (cmdRsp != null)
			{
				byte[] buffer = new byte[cmdRsp.getData().length];
				if (buffer.length > 0)
				{
					System.arraycopy(cmdRsp.getData(), 0, buffer, 0, buffer.length);
					if ((buffer[0] == 0x01) || (buffer[0] == 0x21))
					{
						byte[] ctTrackBuf = new byte[19];
						System.arraycopy(buffer, 1, ctTrackBuf, 0, ctTrackBuf.length);
						String ctTrack = new String(ctTrackBuf);
						byte[] ctValidityBuf = new byte[4];
						System.arraycopy(buffer, 45, ctValidityBuf, 0, ctValidityBuf.length);
						String ctValidity = new String(ctValidityBuf);
						ctTrack += "=" + ctValidity;
						return ctTrack;
					}
					return "-2";
				}
			}
		}
		catch (Exception e)
		{
			Logger.logError("SRMPOSDriver", ("readBankMagneticCard err"), e);
		}
		return "-99";
	}

	/**
	 * 读IC卡卡号及有效期
	 */
	public String readBankCard()
	{
		// Returns "-2" when no card is found, "-3" when power-on fails, else the chip result,
		// which is "" on an APDU failure; slot 4 is left powered.
		String bankId = "";
		if (checkCardInserted())
		{
			if (powerOnType4())
			{
				bankId = readBankCardNum();
			}
			else
			{
				bankId = "-3";
			}
		}
		else
		{
			bankId = "-2";
		}
		return bankId;
	}

	public String getIdInfo()
	{
		return idDecoder.getDecodedText();
	}

	/**
	 * 探卡并上电后打开身份证读取
	 */
	@Override
	public byte[] openId()
	{
		// Short-circuit means power-on happens only after a card is detected.
		if (checkCardInserted() && powerOnType4())
			return nfcReader.openId(transport);
		else
			return null;
	}

	@Override
	public void readIDSuccess(IdentityCardZ idCardReport)
	{
		powerOffType4();
		stopCardSearch();
		identityCard = idCardReport;
		if (handler != null)
		{
			if (stringResult)
			{
				String idStr = getIdInfo();
				handler.obtainMessage(0, 0, 0, idStr).sendToTarget();
			}
			else
			{
				handler.obtainMessage(0, 0, 0, identityCard).sendToTarget();
			}
		}
		updateProgress(100);
		synchronized (lock)
		{
			lock.notify();
		}
	}

	@Override
	public byte[] readInfo(byte[] bizPwd)
	{
		// Passes bizPwd through to the reader over transport.
		return nfcReader.readInfo(transport, bizPwd);
	}

}
