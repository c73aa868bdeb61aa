/*
 * Ties a POS terminal's card manager and printer to one object that serves ID-card reads, SIM-card
 * reads and writes, bank-card reads and receipt printing. openReader opens the card manager,
 * registers mListener and starts card detection with a timeout. When a card is detected, the
 * listener wraps the manager in a JBPosNFC and fires the stored ReaderCallback once. That callback
 * then powers the card and exchanges APDUs through transmitCard, usually via SimCardReader, and
 * reports a string through ijbposCallback. readCardSync blocks on mKey until readIDSuccess or
 * handlerError wakes it, or 30 seconds pass. Printer settings are collected in param and applied
 * only when deviceTurnOn prints.
 */
package sunrise.jiebaopos;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.message.CardInfoIntent;
import com.renletro.message.TrackDetailIntent;
import com.renletro.message.CardDetailIntent;
import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.IdCardReaderCallback;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.NfcIdCardReader;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.nfc.Reader;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderLog;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.Logger;
import com.renletro.pboc.PbocCallback;

import java.util.List;
import java.util.Map;

/**
 * Acts as IdCardReaderCallback to receive ID-read results and errors, and as CardChannel so
 * NfcIdCardReader and SimCardReader can power the card and send APDUs through this object.
 */
public class JBPOSCardReader implements IdCardReaderCallback, CardChannel {

	private Reader nfcReader;
	/**
	 * Last code given to handlerError; readCardSync resets it to 0 before each read and copies it
	 * into the result's resCode.
	 */
	private int mErrorCode;
	/**
	 * Result of the last ID read, set by readIDSuccess; readCardSync clears it before waiting so a
	 * stale card is never returned.
	 */
	protected IdentityCardZ info;
	private Handler _handle;
	private Context _context;
	private String TAG = this.getClass().getName();
	/**
	 * Monitor that readCardSync waits on and that readIDSuccess and handlerError notify.
	 */
	private Object mKey = new Object();
	private Map<Integer, String> errorMap;// 错误信息码
	private IJBPOSBankCardCallback ijbposBankCardCallback;
	/**
	 * One-shot callback: onCardDetected fires it and then sets it to null, so a later detection
	 * does nothing until openReader stores a new one.
	 */
	private NfcAdapter.ReaderCallback nfcCallBack = null;
	/**
	 * Starts true and becomes false once the POS SDK classes fail to load; after that openReader
	 * skips the hardware and returns false.
	 */
	private boolean isJBPOS = true;
	/**
	 * Built anew on each card detection and passed to nfcReader by authId, openId and readInfo, so
	 * those calls need a detection first.
	 */
	private JBPosNFC jbPosNFC;
	/**
	 * One-shot detection timeout in milliseconds set by openReaderWithTime; 0 selects the 60000 ms
	 * default.
	 */
	private int timeoutMs = 0;
	/**
	 * Shared config taken from ReaderManager, or a fresh one if it has none; setTheServer stores
	 * server entries in it.
	 */
	ReaderConfig mManagerInfo;
	String server_ip;
	int server_port;

	/**
	 * Posts all results and errors to uiHandler; initReader also opens the printer, so
	 * construction touches both devices.
	 */
	public JBPOSCardReader(Handler uiHandler, Context mContext) {
		_handle = uiHandler;
		_context = mContext;
		mManagerInfo = ReaderManager.getInstance().getConfig();
		if (mManagerInfo == null) {
			mManagerInfo = new ReaderConfig();
		}
		// Runs after the config is set so the Reader and error map exist before any read starts.
		initReader();
	}

	/**
	 * 刷卡  使能函数
	 */
	public boolean openReader(NfcAdapter.ReaderCallback nfcCallBackArg) {
		// Returns true only when the manager opened with code 0 and detection started; every other
		// path, including a missing manager, returns false.
		try {
			if (isJBPOS) {
				mPosCardManager = PosCardManager.getDefault();
				if (mPosCardManager != null) {
					// Closes any earlier session first, so the old listener is unregistered before
					// the listener is registered again.
					closeReader();
					int ret = mPosCardManager.open(7, null);
					if (ret == 0) {
						if (nfcReader != null) {
							nfcCallBack = nfcCallBackArg;
						}
						mPosCardManager.registerListener(mListener);
						int timeout;
						// Example: openReaderWithTime(5000, cb) detects for 5000 ms; because
						// timeoutMs is then reset, the next plain openReader uses 60000 ms.
						if (timeoutMs==0) {
							timeout = 60*1000;
						}else{
							timeout = timeoutMs;
						}
						Bundle feature = new Bundle();
						feature.putInt("picccard-mode", 1);
						mPosCardManager.detectCard(feature, timeout);
						timeoutMs =0;
						return true;
					}
				}
			}
		} catch (ExceptionInInitializerError e){
			// A class-loading failure means the POS SDK is absent; clearing isJBPOS makes every
			// later openReader return false at once.
			Logger.logDebug(TAG, "not shengben_pos");
			isJBPOS = false;
		} catch (NoClassDefFoundError e) {
			Logger.logDebug(TAG, "no shengben_pos");
			isJBPOS = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}




	/**
	 * Null until openReader runs; cardPowerOn and cardPowerOff use it without a null check, so
	 * they need an earlier openReader.
	 */
	private PosCardManager mPosCardManager;
	/**
	 * Only onCardDetected acts; errors and info events are just logged.
	 */
	private PosCardManager.EventListener mListener = new PosCardManager.EventListener() {

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void onCardDetected(PosCardManager posCardManager, int category) {
			Logger.logDebug(TAG, "onCardDetected category="+ category);
			// The tag passed on is null; the callbacks here ignore it and talk to the card through
			// mPosCardManager and jbPosNFC.
			if (nfcCallBack != null)
			{
				jbPosNFC = new JBPosNFC(posCardManager);
				nfcCallBack.onTagDiscovered(null);
			}
			// Runs on every detection, stored callback or not, and also clears the bank-card
			// callback, which must be set again before the next bank-card read.
			nfcCallBack = null;
			setBankCardCallback(null);
		}

		@Override
		public void onError(PosCardManager posCardManager, int what, int extra) {
			Logger.logDebug(TAG, "onError what= " + what + ", extra= " + extra);
		}

		@Override
		public void onInfo(PosCardManager posCardManager, int what, int extra) {
			Logger.logDebug(TAG, "onInfo what=" + what + ", extra= " + extra);
		}
	};



	/**
	 * 读取id卡
	 */
	public void readCardWithIntent() {
		// Passes this as both callback and channel; the result arrives later through readIDSuccess
		// or handlerError.
		NfcIdCardReader idCardReader = new NfcIdCardReader(this);
		idCardReader.readIdCard();

	}

	/**
	 * 非异步阻塞式读取IDCARD
	 */
	public IdentityCardZ readCardSync() {
		// Resetting before the wait keeps results and codes from an earlier read out of this one.
		info = null;
		mErrorCode = 0;
		// Starting the read while holding mKey means a callback on another thread cannot notify
		// until wait has released the lock.
		synchronized (mKey) {
			readCardWithIntent();
			try {
				// 会读取30秒，超过30秒自动终止

				mKey.wait(30000);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 可能未return getInfo 导致 info==null 赋值
		if (info != null && info.avatar != null) {
		} else {
			// Three outcomes: a result with an avatar is returned as is; a result without one gets
			// mErrorCode, or -8 if no error was reported; no result gives an empty card whose
			// resCode is mErrorCode, which stays 0 on a plain timeout.
			if (info == null) {
				info = new IdentityCardZ();
				info.resCode = mErrorCode;
			} else {
				if (mErrorCode == 0) {
					mErrorCode = -8 ;
				}
				info.resCode = mErrorCode;
			}
		}
		return info;
	}


	// 打开设备电源
	@Override
	public boolean cardPowerOn() {
		// A resetCard result of 0 counts as powered; every SIM operation below checks this before
		// sending commands.
		if (mPosCardManager.resetCard() == 0) {
			return true;
		} else
			return false;
	}

	// 关闭设备电源
	@Override
	public void cardPowerOff() {
		// Removes the card in the mode given by the "picccard-mode" entry.
		Bundle mode = new Bundle();
		mode.putString("picccard-mode", "h");
		mPosCardManager.removeCard(mode);
	}

	//关闭设备
	public void closeReader() {
		// Unregisters before closing so no more events reach mListener; openReader, readIDSuccess
		// and handlerError all use it.
		if (mPosCardManager != null) {
			mPosCardManager.unregisterListener(mListener);
			mPosCardManager.close();
		}
	}

	public void closedReader() {
		//关闭

		try {
			// Only closes, leaving the listener registered, and ignores any exception; the SIM
			// helpers call it in finally blocks.
			mPosCardManager.close();
		} catch (Exception e) {

		}

	}

	@Override
	public byte[] transmitCard(byte[] apdu) {
		// Returns response data followed by the status word, for example 2 data bytes and 2 status
		// bytes give a 4-byte array; without data only the status word is returned. It stays null
		// when there is no manager or when an exception is thrown before result is set.
		byte[] result = null;
		try {
			if (mPosCardManager != null) {
				PosByteArray data = new PosByteArray();
				PosByteArray sw = new PosByteArray();
				mPosCardManager
						.transmitApduToCard(apdu, apdu.length, data, sw);
				// 如果有命令执行成功  回数据
				if (data.buffer != null) {
					result = new byte[data.buffer.length + sw.buffer.length];
					System.arraycopy(data.buffer, 0, result, 0, data.buffer.length);
					System.arraycopy(sw.buffer, 0, result, data.buffer.length, sw.buffer.length);
				} else {
					result = sw.buffer;
				}
				ReaderLog.writeLog(HexUtils.toHexString(result, 0, 0, result.length));
			}
		} catch (Exception e) {
			ReaderLog.writeLog((e.getMessage()));
			if (result != null) {
				ReaderLog.writeLog(HexUtils.toHexString(result, 0, 0, result.length));
			}
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置服务器地址
	 **/
	public void setTheServer(String ip, int prot) {
		// Clearing first means each call replaces all earlier servers instead of adding to them.
		mManagerInfo.clearTags();
		mManagerInfo.addTag(new ServerInfo().setAddress(ip).setPort(prot));
	}

	/**
	 * Stores two servers in the order given, after removing any earlier ones.
	 */
	public void setTheServer(String ip, int prot, String ip1, int prot1) {
		mManagerInfo.clearTags();
		mManagerInfo.addTag(new ServerInfo().setAddress(ip).setPort(prot));
		mManagerInfo.addTag(new ServerInfo().setAddress(ip1).setPort(prot1));
	}

	public int getFailCode() {
		return nfcReader.getFailCode();
	}

	/**
	 * 处理错误码
	 */

	@Override
	public void handlerError(int errorCode) {
		try {
			// Records the code for readCardSync, then posts it as what, arg1 and arg2 with the
			// text from errorMap, which is null for unknown codes.
			mErrorCode = errorCode;
			String msg = errorMap.get(errorCode);
			if (msg == null)
				msg = errorMap.get(errorCode);
			_handle.obtainMessage(errorCode, errorCode, errorCode, msg).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally so the reader is closed and any readCardSync waiter is woken even if
			// posting fails.
			closeReader();
			synchronized (mKey) {
				mKey.notifyAll();
			}
		}
	}
	@Override
	public void handlerMessage(int id, Object msg) {
		// Forwards progress messages to the UI handler with the id in what, arg1 and arg2.
		_handle.obtainMessage(id, id, id, msg).sendToTarget();
	}
	@Override
	public void readIDSuccess(IdentityCardZ info) {
		// Stores the result before notifying so readCardSync sees it once it wakes; the UI message
		// uses what 0.
		this.info = info;
		_handle.obtainMessage(0, 0, 0, this.info).sendToTarget();
		closeReader();
		synchronized (mKey) {
			mKey.notifyAll();
		}
	}

	private void initErrorMap() {
		// Fills the code-to-text table that handlerError reads.
		errorMap = DeviceInfo.buildErrorMessages();
	}
	public String getSoftVersion() {
		return mManagerInfo.getLibraryVersion();
	}
	public String getAPIVersion(){
		return mManagerInfo.getApiVersion();
	}
	public String getDeviceId() {
		return DeviceInfo.getDeviceId2(_context);
	}


	// ************************************ 设备端初始化 *****************************************************/

	/**
	 * 初始化读取器
	 */
	private void initReader() {

		// The Reader is created before the SDK calls, so nfcReader exists even when the POS SDK is
		// missing.
		nfcReader = new Reader();

		initErrorMap();

		try {
			//开启频率
			PosAccessoryManager.getDefault().setRFRegister(0x3e,0x27,0x00);


			//打印
			int number = PosPrinter.getNumberOfPrinters();
			// The printer is opened only when at least one is reported; otherwise mPrinter and
			// param stay null and the print methods below have nothing to act on.
			if (number > 0) {
				mPrinter = PosPrinter.open();
				mPrinter.setOnEventListener(mPrintListener);
				param = mPrinter.getParameters();
			}

		} catch (Exception e) {

		} //判断打开
		catch (NoClassDefFoundError e) {
			Logger.logDebug(TAG, "no shengben_pos");
			isJBPOS = false;
		} catch (Throwable e) {
			Logger.logDebug(TAG, "no shengben_pos");
			isJBPOS = false;
		}

	}



	/**
	 * Delegates to nfcReader with the card from the last detection; both an exception and a null
	 * reply give null.
	 */
	@Override
	public byte[] authId(byte[] data) {
		try {
			byte[] ret = nfcReader.authId(jbPosNFC, data);
			if (ret != null) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] openId() {
		try {
			// Same pattern as authId: null on exception or empty reply.
			byte[] ret = nfcReader.openId(jbPosNFC);
			if (ret != null) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public byte[] readInfo(byte[] data) {
		try {
			// Same pattern as authId, passing data through to the card read.
			byte[] ret = nfcReader.readInfo(jbPosNFC, data);
			if (ret != null) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

   /***********************************控制接口*****************************************************************************************/

	private PosPrinter mPrinter;
	/**
	 * Each setter below replaces param with what getParameters returns and changes one value;
	 * nothing reaches the printer until deviceTurnOn calls setParameters.
	 */
	private PosPrinter.Parameters param=null;


	/**
	 * 打印头加热档数
	 */
	public void printHeatPoint(int l){
		param = mPrinter.getParameters();
		param.setPrintHeatPoint(l);
	}


	/**
	 * 灰度等级
	 */
	public void printGray(int l){
		param = mPrinter.getParameters();
		param.setPrintGray(l);
	}

	/**
	 * 打印步长
	 */
	public void printStepByKeyStroke(int l){
		param = mPrinter.getParameters();
		param.setPrintStepByKeyStroke(l);
	}
	/**
	 * 黑标设置
	 */
	public void detectBlackMark(int enable, int distance){
		param = mPrinter.getParameters();
		param.setDetectBlackMark(enable,distance);
	}



	/**
	 * 字体库设置
	 * @param name 字库名
	 */
	public void fontName(String name){
		param = mPrinter.getParameters();
		param.setFontName(name);
	}


	/**
	 * 打印字体大小
	 */
	public void fontSize(int l){
		param = mPrinter.getParameters();
		param.setFontSize(l);
	}

	/**
	 * 字体特效设置
	 * @param l ：0(无特效)，1(粗体)，2(斜体)，3(粗斜体)
	 */
	public void fontEffet(int l){
		param = mPrinter.getParameters();
		param.setFontEffet(l);
	}

	/**
	 * 字体其他特效
	 */
	public void fontFlags(int l){
		param = mPrinter.getParameters();
		param.setFontFlags(l);
	}

    /**
     * 字符间距
     */
	public void charSpace(int l)
	{
		param = mPrinter.getParameters();
		param.setCharSpace(l);
	}
	//--------------------------------------------------

	/**
	 * 打印行间距
	 */
	public void printLineSpac(int l){
		param = mPrinter.getParameters();
		param.setLineSpace(l);
	}


	/**
	 * 打印对齐方式
	 */
	public void printAlign(int l){
		param = mPrinter.getParameters();
		param.setPrintAlign(l);
	}

	public static  final  int ALIGH_LEFT = 0;
	public static  final  int ALIGH_CENTER = 1;
	public static  final  int ALIGH_RIGHT = 2;
	//--------------------------------------------------


	public void printText(String text, String imgpath)
	{

		try {
			// Print errors are printed to the log, never thrown to the caller.
			deviceTurnOn(text, imgpath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void deviceTurnOff(){
		if (mPrinter != null) {
			// Detaches the listener before release so no events arrive for a released printer;
			// mPrinter is then null.
			mPrinter.setOnEventListener(null);
			mPrinter.release();
			mPrinter = null;
		}
	}

	private PosPrinter.EventListener mPrintListener = new PosPrinter.EventListener() {

		@Override
		public void onError(PosPrinter printer, int what, int extra) {
			// Codes 1 and 2 are both logged as out of paper; other codes are logged by number.
			switch (what) {
				case 1:
				case 2:
					Log.e(TAG, "PRINTER_ERROR: PRINTER_ERROR_NO_PAPER");
					break;
				default:
					Log.e(TAG, "PRINTER_ERROR: " + what);
					break;
			}
		}

		@Override
		public void onInfo(PosPrinter printer, int what, int extra) {
			Log.i(TAG, "onInfo: what= " + what + ", extra= " + extra);
		}

		@Override
		public void onCursorChanged(PosPrinter printer, int x, int y, int lastX, int lastY) {
			Logger.logDebug(TAG, "onCursorChanged: x= " + x + ", y= " + ", lastX= " + ", lastY=" + lastY);

		}
	};


	//启动打印机
	private void deviceTurnOn(String text, String imgpath)
	{
		try {
			// Applies param, clears the cache so earlier content is not printed again, adds text
			// then image, then prints; null or empty text or image is skipped.
			mPrinter.setParameters(param);
		mPrinter.cleanCache();

		if (text != null && !text.equals("")) {
			mPrinter.addTextToCurCache(text);
		}

		if (imgpath != null && !imgpath.equals("")) {
			mPrinter.addBmpToCurCache(imgpath);
		}

			mPrinter.print();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printStep(int line)
	{
		// Each line is a separate print job of one newline: printStep(3) runs three prints, and 0
		// or a negative value prints nothing.
		param = mPrinter.getParameters();
		for (int i = 0; i < line; i++) {
			printText("\n", null);
		}

	}
	
	/**
	 * 发送apduBuffer数据将返回数据转换成字符串
	 */
	public String transmitAPDUtoString(String str) {
		Logger.logDebug("transmitAPDU", "apdu:" + str);
		ReaderLog.writeLog("transmitAPDU apdu:" + str);
		// Spaces are removed before hex decoding, so "00 A4 04 00" is sent as the four bytes of
		// "00A40400"; no response gives an empty string.
		byte[] readerBuffer = transmitCard(HexUtils.hexStringToBytes(str.replaceAll(" ", "")));
		if(readerBuffer != null){
			Logger.logDebug("transmitAPDU", "result:" + HexUtils.toHexString(readerBuffer, 0, 0, readerBuffer.length));
			ReaderLog.writeLog("transmitAPDU result:" + HexUtils.toHexString(readerBuffer, 0, 0, readerBuffer.length));
			return HexUtils.toHexString(readerBuffer, 0, 0, readerBuffer.length);
		}else{
			Logger.logDebug("transmitAPDU", "result:null");
			ReaderLog.writeLog("transmitAPDU result:null");
			return "";
		}
	}

	
	public static final int EFFECT_NONE = 0;
    public static final int EFFECT_BOLD = 1;
    public static final int EFFECT_LEAN = 2;
    public static final int EFFECT_BOLD_LEAN = 3;

	public void getICBankCardInfo(){
		// Starts a PBOC transfer whose results come back through pboc_callback; 258 is also the
		// card type that onFindingCard handles.
		Intent intent = new Intent();
		intent.putExtra("amount", 123);
		intent.putExtra("use_device", 7);
		//并合所有参数
		try {
			ServiceManager.getInstence().getPboc().startTransfer(258, intent, pboc_callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Each read callback reports "PAN:<pan>,TRACK:<value>" to ijbposBankCardCallback and then
	 * stops the transfer, so that callback must be set before a read.
	 */
	private PbocCallback pboc_callback = new PbocCallback() {

		@Override
		public void onFinish() throws RemoteException {

		}

		@Override
		public void onStart() throws RemoteException {

		}


		@Override
		public void onCardDetailRead(int cardtype, Intent intent) throws RemoteException {
			CardDetailIntent cardIntent = new CardDetailIntent(intent);
			// Here the TRACK part holds getExpiredDate, while onCardInfoRead uses getTrack.
			ijbposBankCardCallback.getInfo("PAN:"+cardIntent.getPan()+",TRACK:"+cardIntent.getExpiredDate());
			Logger.logDebug(TAG, "onCardDetailRead: cardtype=" + cardtype);
			try {
				ServiceManager.getInstence().getPboc().stopTransfer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCardInfoRead(Intent intent) throws RemoteException {
			CardInfoIntent cardInfoIntent = new CardInfoIntent(intent);
			ijbposBankCardCallback.getInfo("PAN:"+cardInfoIntent.getPan()+",TRACK:"+cardInfoIntent.getTrack());
			Logger.logDebug(TAG, "onCardInfoRead");
			try {
				ServiceManager.getInstence().getPboc().stopTransfer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFindingCard(int cardtype, Intent intent) throws RemoteException {
			Logger.logDebug(TAG, "onFindingCard:cardType = " + cardtype);
			// Only type 258 reports card data; 260 is just logged.
			switch (cardtype) {
				case 258:
					TrackDetailIntent mCardIntent = new TrackDetailIntent(intent);
					ijbposBankCardCallback.getInfo("PAN:"+mCardIntent.getPan()+",TRACK:"+mCardIntent.getExpiredDate());
					Logger.logDebug(TAG, "onFindingCard: track detail read");
					try {
						ServiceManager.getInstence().getPboc().stopTransfer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
                case 260:
                	Logger.logDebug(TAG, "非接方式读卡");
                	break;
				default:
					break;
			}
		}

		@Override
		public void onRequestOnline(Intent arg0) throws RemoteException {


		}


		@Override
		public void onBalanceRead(Intent arg0) throws RemoteException {

		}

		@Override
		public void onTransactionResult(Intent arg0) throws RemoteException {


		}

		@Override
		public void onSelectApplication(List<String> list) throws RemoteException {
			try {
				// Always picks application 1, whatever the list holds.
				ServiceManager.getInstence().getPboc().selectApplication(1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onTransferEnd(Intent arg0) throws RemoteException {
			try {
				ServiceManager.getInstence().getPboc().stopTransfer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestPin(boolean arg0, int arg1) throws RemoteException {

		}

		@Override
		public void onPrompt(String arg0, String arg1) throws RemoteException {


		}

	};



    /***********************************控制接口*****************************************************************************************/




	/**
	 * 读取卡片ICCID，结果通过回调返回
	 */
	public void readICCID(){
		// The SIM reader is made before detection and used inside the callback; the result is the
		// ICCID, or "-2" when power-on fails.
		final SimCardReader simCardReader = new SimCardReader(this);
		openReader(new NfcAdapter.ReaderCallback() {
           @Override
              public void onTagDiscovered(Tag tag) {
             if(cardPowerOn()==true){

			   ijbposCallback.callback(simCardReader.queryUsimNumber());
	         }else{
		       ijbposCallback.callback("-2");
	         }

		     }
         });
	}

	public void readCardAllInfo(){
		final SimCardReader simCardReader = new SimCardReader(this);
		openReader(new NfcAdapter.ReaderCallback() {

			@Override
			public void onTagDiscovered(Tag tag) {
				// Reports "ICCID:CARDTYPE", for example an ICCID followed by ":0" when an IMSI was
				// read, or ":1" when the IMSI query gave "-1".
				cardPowerOn();
			    ICCardInfo iCCardInfo = readCardInfoTem();
					ijbposCallback.callback(iCCardInfo.ICCID+":"+iCCardInfo.CARDTYPE);
			}
		});




	}

	private  ICCardInfo readCardInfoTem(){
		// Card type is "1" when the IMSI query returns "-1", else "0"; an ICCID of "-1" marks
		// failure and leaves ICCID empty.
		ICCardInfo iCCardInfo = new ICCardInfo();
          try {
        	  if(cardPowerOn()==true){
        		  SimCardReader simCardReader = new SimCardReader(this);
        		  String imsi = simCardReader.queryImsi();
            	  //读ICCID
            	  String iccid = simCardReader.queryUsimNumber();
            	  if("-1".equalsIgnoreCase(imsi)){
            		  iCCardInfo.CARDTYPE="1";
            	  }else{
            		  iCCardInfo.CARDTYPE="0";
            	  }

            	  if("-1".equalsIgnoreCase(iccid)){
            		  iCCardInfo.retCode =  ICCardInfo.RES_CARD_FAILED;
            		  iCCardInfo.ICCID="";
            	  }else{
            		  iCCardInfo.retCode =  ICCardInfo.RES_CARD_SUCCESS;
            		  iCCardInfo.ICCID = iccid;
            	  }
        	  }else{
        		  iCCardInfo.retCode =  ICCardInfo.RES_CARD_FAILED;
        		  return iCCardInfo;
        	  }
		} catch (Exception e) {
			e.printStackTrace();
			 iCCardInfo.retCode =  ICCardInfo.RES_CARD_FAILED;
		}finally{
			// In finally so the manager is closed on success, failure and the early return alike.
			closedReader();
		}
          return iCCardInfo;
	}

	public void readCardInfo(){

		final SimCardReader simCardReader = new SimCardReader(this);
		openReader(new NfcAdapter.ReaderCallback() {
           @Override
              public void onTagDiscovered(Tag tag) {
             cardPowerOn();
             // Powers the card here and again inside readCardInfoTem; only the ICCID is reported,
             // empty when the read fails.
             ICCardInfo iCCardInfo = readCardInfoTem();
			 ijbposCallback.callback(iCCardInfo.ICCID);

		     }
         });
	}


	/**
	 * 获取qimsi
	 * @return String qimsi
	 */
	@SuppressWarnings("unused")
	private String queryImsi(){
		try {

			// Returns RES_CARD_FAILED when power-on fails and "-1" only when an exception is
			// thrown; the manager is closed either way.
			if(cardPowerOn()==true){
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.queryImsi();
			}else{
				return ICCardInfo.RES_CARD_FAILED;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closedReader();
		}
		return "-1";
	}

	private String queryUsimNo(){
		try {
			// Same structure as queryImsi, for the ICCID.
			if(cardPowerOn()==true){
				SimCardReader simCardReader = new SimCardReader(this);
				return simCardReader.queryUsimNumber();
			}else{
				return ICCardInfo.RES_CARD_FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closedReader();
		}
		return "-1";
	}



	/*************************************************************************************************************/

	/**
	 * 写入IMSI与短信号码，结果通过回调返回："0"成功，"-1"失败
	 * @param imsi 用户的 IMSI
	 */
	public void writeSimCard(final String imsi,final String smsNo){

		// Writes the IMSI first, then the SMS number, and stops with "-1" at the first step that
		// does not return 1; "0" means both succeeded.
		Logger.logInfo("写入IMSI:" + imsi +",smsNo:" + smsNo);


		openReader(new
						   NfcAdapter.ReaderCallback() {
							   @Override
							   public void onTagDiscovered(Tag tag) {
								   // Order matters: writeIMSItoUnicom leaves the manager open,
								   // while writeMSG closes it in finally, so the IMSI must be
								   // written first.
								   int status = writeIMSItoUnicom(imsi);
								   if(status!=1){
									   ijbposCallback.callback("-1");
									   return;
								   }
								   String status2 = writeMSG(smsNo);
								   // writeMSG may return "-3", which parses to -3 and is reported
								   // as "-1".
								   if(Integer.parseInt(status2)!=1){
									   ijbposCallback.callback("-1");
									   return;
								   }
								   ijbposCallback.callback("0");

							   }
						   });
	}
	
	
	/**
	 * 电子秤卡写入操作
	 */
	public void wtiteCard(final String type,
							 final String iccid,
							 final String qimsi,
							 final String imsiori)
	{
		openReader(new NfcAdapter.ReaderCallback() {
					@Override
					public void onTagDiscovered(Tag tag) {
						// Reports the writeScaleCard result string through the shared callback.
						ijbposCallback.callback(writeScaleCard(type, iccid, qimsi,
								imsiori));
					}
				});
	}
	
	/**
	 * 电子秤卡写入操作
	 */
	private String writeScaleCard(String type,
							String iccid,
							String qimsi,
							String imsiori) {

		try {
			if(cardPowerOn()==true){
				SimCardReader simCardReader = new SimCardReader(this);
				String out = simCardReader.insertCard(type,iccid,qimsi,imsiori);
				Logger.logDebug("DEBUG",out+"");
				// A non-"0" reply is read as "info||code||msg", the layout transmitCardError
				// builds, and its middle part is returned: "X||5||msg" gives "5".
				if("0".equals(out)){
					return "0";
				}else{
					String[] outArr = out.split("\\|\\|");
					return outArr[1];
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedReader();
		}
		// Reached when power-on fails or an exception is thrown, including a reply with no "||"
		// part.
		return "-3";
	}
	


	
	public String transmitCardError(String errorInfo,
									String errorCode,
									String errorMsg) {
	 // Example: ("a", "5", "b") gives "a||5||b".
	 StringBuilder builder = new StringBuilder();
	 builder.append(errorInfo);builder.append("||");
	 builder.append(errorCode);builder.append("||");
	 builder.append(errorMsg);
		return builder.toString();
	}

	
	/**
	 * 通过apduBuffer指令写入imsi
	 * @return int 0，不成功  1成功
	 */
	private int writeIMSItoUnicom(String imsi) {
		// Returns the writeImsiNoRi result, RES_CARD_FAILED as an int when power-on fails, or 0
		// after an exception; it does not close the manager.
		int flag = 0;
		try {

			if(cardPowerOn()==true){
				SimCardReader simCardReader = new SimCardReader(this);
				flag = simCardReader.writeImsiNoRi(imsi);
			}else{
				return Integer.parseInt(ICCardInfo.RES_CARD_FAILED);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private String writeMSG(String msgdesc) {
		try {
			if(cardPowerOn()==true){
				SimCardReader simCardReader = new SimCardReader(this);
				// Returns the write result as text, or "-3" on power failure or exception; the
				// manager is always closed afterwards.
				return String.valueOf(simCardReader.writeMsgNumber(msgdesc,null));
			}else{
				return "-3";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closedReader();
		}
		return "-3";
	}

	//JBPOSCallback
	private IJBPOSCallback ijbposCallback =null;




	//写入消息
	public void writeMsg(final String msgdesc){

		openReader(new
						   NfcAdapter.ReaderCallback() {
							   @Override
							   public void onTagDiscovered(Tag tag) {
								   // Reports the writeMSG status string unchanged.
								   String status = writeMSG(msgdesc);
								   ijbposCallback.callback(status);
							   }
						   });

	}


	public boolean openReaderWithTime(int time, NfcAdapter.ReaderCallback nfcCallBack){
		// The timeout affects only this open, because openReader resets timeoutMs after starting
		// detection.
		timeoutMs = time;
		return openReader(nfcCallBack);
	}


	//设置bankCard回调
	public void setBankCardCallback(IJBPOSBankCardCallback callback){
		ijbposBankCardCallback = callback;
	}



	//设置回调
	public void setJBPOScallbackListener(IJBPOSCallback callbackListener) {
		ijbposCallback = callbackListener;
	}

	@Override
	public ReaderConfig getManagerInfo() {
		return mManagerInfo;
	}



	@Override
	public Context getmContext() {
		return _context;
	}

}
