/*
 * Lets a POS terminal read second-generation ID cards over NFC and read or write SIM and bank
 * cards, all through one device-specific IPOSCardReader. The constructor loads the shared config
 * and calls initReader. initReader picks the hardware reader in whichPos, builds the NFC ID and
 * SIM helpers, and on a POS reader type starts one static background thread that authenticates
 * about every 23 hours while no ID read is running. An ID read starts in readCardWithIntent; the
 * NFC helper then calls readIDSuccess or handlerError, which post the result to the UI Handler and
 * wake readCardSync waiting on mKey. SIM methods power the card on, send commands through
 * transmitCard via a SimCardReader, and most power it off afterwards, returning "-2" when power-on
 * fails.
 */
package sunrise.pos;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;

import com.renletro.encoding.HexUtils;
import com.renletro.icardreader.model.ICCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.CardChannel;
import com.renletro.icardreader.tools.IdCardReaderCallback;
import com.renletro.icardreader.tools.NfcIdCardReader;
import com.renletro.icardreader.tools.SimCardReader;
import com.renletro.nfc.Reader;
import com.renletro.reader.AuthManager;
import com.renletro.reader.AutoServerManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ObjectUtils;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.pos.BaifuPosReader;
import com.renletro.reader.pos.ESAPOSReader;
import com.renletro.reader.pos.HuazhirongPosReader;
import com.renletro.reader.pos.IPOSCardReader;
import com.renletro.reader.pos.JBPosNFC;
import com.renletro.reader.pos.YifengPosReader;

import java.util.Map;

import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;

/**
 * 说明：POS机的设备二代证读取使用代码
 * */
public class POSCardReader implements IdCardReaderCallback, CardChannel
{

	private String TAG = "POSCardReader";

	/**
	 * Build.MODEL values matched without case in whichPos; E5_FNT is instead matched as a
	 * case-sensitive prefix.
	 */
	private static final String BASEWINP2000 = "P2000";

	private static final String BASEWINP2000L = "P2000L";

	private static final String TPS537 = "TPS537";

	private static final String TPSD2 = "D2";

	private static final String TPSF2 = "F2";

	private static final String TIANYU = "TIANYU";

	private static final String TIANYU_P30 = "P30";

	private static final String PAXA920 = "A920";

	private static final String YF_F133 = "YF-F133";

	private static final String NEW9220 = "NEW9220";

	private static final String NEW9210 = "NEW9210";

	private static final String E5_FNT = "E5_FNT";

	/**
	 * Shared SIM helper used by readCardInfo, writeIMSItoUnicom, writeMSGNumber and
	 * writeScaleCard; the other SIM methods build a fresh SimCardReader per call.
	 */
	private SimCardReader simCardReader;

	/**
	 * Hardware reader chosen by whichPos; null when no model matches, so methods that call it
	 * directly require a supported device.
	 */
	private IPOSCardReader iposCardReader;

	private NfcIdCardReader nfcIDCardReader;

	/**
	 * Result of the latest ID read, set by readIDSuccess and returned by readCardSync.
	 */
	protected IdentityCardZ info;

	/**
	 * Monitor readCardSync waits on; readIDSuccess and handlerError notify it.
	 */
	private Object mKey = new Object();

	private Handler _handle;

	private Context _context;

	public boolean isEnable = false;

	/**
	 * Highest progress value forwarded for message 10001; reset to -1 at each read start so the
	 * first progress message always passes.
	 */
	private int progressTemp = -1;

	private Reader nfcReader;

	ReaderConfig mManagerInfo;

	/**
	 * Last code from handlerError; 0 means no error yet, which readCardSync uses to decide whether
	 * to wait.
	 */
	private int mErrorCode;

	/**
	 * Static, so one authentication thread is shared by every instance until stopInitThread clears
	 * it.
	 */
	private static Thread initThread = null;

	private static final Object INIT_THREAD_LOCK = new Object();

	private String terminalID = "";

	/**
	 * Static flag raised while an ID read runs, so the authentication thread skips a round instead
	 * of competing with the read.
	 */
	private static boolean isReadingID = false;

	/** 以错误码为key的错误描述集合 */
	private Map<Integer, String> errorMap;

	/**
	 * The context overload of getInstance runs before the no-arg one; a new ReaderConfig is used
	 * when none is stored, so mManagerInfo is never null afterwards.
	 */
	public POSCardReader( Handler uiHandler, Context context ) {

		_handle = uiHandler;
		_context = context;

		ReaderManager.getInstance( _context );
		mManagerInfo = ReaderManager.getInstance().getConfig();

		if ( mManagerInfo == null )
		{
			mManagerInfo = new ReaderConfig();
		}
		initReader();

	}

	private void initErrorMap(){
		errorMap = DeviceInfo.buildErrorMessages();
	}

	/**
	 * 初始化读卡器
	 * */
	private void initReader(){

		// Performs the ID-card exchanges behind openId, authId and readInfo.
		nfcReader = new Reader();

		initErrorMap();

		// POS机设备处理
		whichPos();

		// Created after whichPos, which must run first because getDeviceId below calls
		// iposCardReader.
		nfcIDCardReader = new NfcIdCardReader( this );

		// 读取SIM卡实例化
		simCardReader = new SimCardReader( this );

		// Only on a matched POS device are identity fields written. uid falls back to the device
		// ID when the serial is empty; E5_FNT models keep whatever uid the config already holds.
		if ( iposCardReader != null && CommonUtil.getInstance().getReaderType() == ReaderType.POS )
		{
			String uid = DeviceInfo.INSTANCE.getDeviceSerial(_context);
			String deviceID = getDeviceId( _context );
			if(!Build.MODEL.startsWith(E5_FNT)) {
				mManagerInfo.setUid( ObjectUtils.isEmpty2(uid) ? deviceID : uid );
			}
			mManagerInfo.setRegion( deviceID );
			mManagerInfo.setCardNumber( ObjectUtils.isEmpty2(uid) ? deviceID : uid  );

			// terminalID is md5 of the auth key followed by the device ID.
			terminalID = DeviceInfo.md5( AuthManager.INSTANCE.MD5KEY + deviceID );
			mManagerInfo.setCardData( terminalID );

			// Only the first construction starts a thread; later instances reuse it until
			// stopInitThread clears the field.
			if ( initThread == null )
			{

				initThread = new Thread( new Runnable() {

					@Override
					public void run(){

						while ( initThread != null && !initThread.isInterrupted() )
						{
							// While an ID read is running, authentication is skipped and the
							// thread waits a full period before checking again.
							if ( !isReadingID )
							{

								//设置Mode
								mManagerInfo.setOpenMode(0);
								mManagerInfo.setExtra(Build.MODEL);
								// Forced on every round; a nonzero result is only logged and the
								// loop continues.
								AuthManager.INSTANCE.forceAuth = true;
								int authRes = AuthManager.INSTANCE.authenticate(mManagerInfo);

								if ( authRes != 0 )
								{
									Logger.logError( TAG, "authRes err: " + authRes );
								}
							}
							synchronized (INIT_THREAD_LOCK)
							{
								try
								{
									// 1000 * 60 * 60 * 23 = 82,800,000 ms, i.e. 23 hours; a notify
									// from stopInitThread ends the wait early and the loop
									// condition then stops the thread.
									INIT_THREAD_LOCK.wait( 1000 * 60 * 60 * 23 );
								} catch ( InterruptedException e )
								{
								}
							}
						}
					}
				} );
				initThread.start();
			}

		}

	}

	/**
	 * 读取ID DN
	 * */
	private String readIDDN(String select){
		// Sends the three fixed commands in order, the last with select appended; for select "20"
		// it ends in "A0B0000020". Only the last response is kept as hex, and any null or empty
		// response aborts with "".
		String[] readd_n = {"A0A40000023F00", "A0A40000026002", "A0B00000" + select};
		byte[] recvBuf;
		String svalue = "";
		for ( int i = 0; i < readd_n.length; i++ )
		{
			recvBuf = iposCardReader.transceive( HexUtils.hexStringToBytes( readd_n[ i ] ) );
			if ( recvBuf == null )
			{
				svalue = "";
				break;
			}
			svalue =
					HexUtils.toHexString( recvBuf, 0, 0, recvBuf.length );
			if ( svalue == null || svalue.equals( "" ) )
			{
				svalue = "";
				break;
			}
		}

		// Removes every occurrence of "900000" in the hex text, not just a trailing one.
		svalue = svalue.replace( "900000", "" );

		return svalue;

	}

	/**
	 * 销毁初始化子线程
	 * */
	public static void stopInitThread(){

		if ( initThread != null )
		{
			// Interrupts, notifies the waiting thread, then nulls the field so the loop exits and
			// a later constructor may start a new thread.
			initThread.interrupt();
			synchronized (INIT_THREAD_LOCK)
			{
				INIT_THREAD_LOCK.notify();
			}
			initThread = null;
		}
	}

	/**
	 * 说明：初始化POS机，加载本设备读卡所需的设备器件
	 */
	private void whichPos(){

		// Checks run in this order and the first match wins; the TIANYU branch needs both
		// manufacturer and model to match.
		if ( Build.MODEL.equalsIgnoreCase( BASEWINP2000 )
				|| Build.MODEL.equalsIgnoreCase( BASEWINP2000L ) )
		{

			iposCardReader = new JBPosNFC();

		}
		else if ( BaifuPosReader.isBaifuPos() )
		{

			iposCardReader = new BaifuPosReader();

		}
		else if ( Build.MODEL.equalsIgnoreCase( YF_F133 ) )
		{

			iposCardReader = new YifengPosReader( _context  );

		}
		else if ( Build.MODEL.equalsIgnoreCase( NEW9220 )
				|| Build.MODEL.equalsIgnoreCase( NEW9210))
		{

			iposCardReader = new HuazhirongPosReader( _context );

		}
		else if (Build.MODEL.startsWith(E5_FNT))
		{

			iposCardReader = new ESAPOSReader();

		}
		else if ( Build.MODEL.equalsIgnoreCase( TPS537 ) )
		{

			iposCardReader = new TpsCardReader( _context  );
		}
		else if ( Build.MODEL.equalsIgnoreCase( TPSD2 ) )
		{

			iposCardReader = new TpsCardReader( _context );
		}
		else if ( Build.MODEL.equalsIgnoreCase( TPSF2 ) )
		{

			iposCardReader = new TpsCardReader( _context );

		}
		else if ( Build.MANUFACTURER.equalsIgnoreCase( TIANYU )
				&& Build.MODEL.equalsIgnoreCase( TIANYU_P30 ) )
		{

			iposCardReader = new WhtyCardReader( _context.getApplicationContext() );
		}
		else
		{

			isEnable = false;
			iposCardReader = null;
		}

		// init runs only for a matched reader, and isEnable becomes true without checking what
		// init did.
		if ( iposCardReader != null )
		{
			iposCardReader.init();
			isEnable = true;
		}

	}

	/**
	 * 写入IMSI
	 * */
	private int writeIMSItoUnicom(String writeIMSI){

		// Returns -2 if power-on fails, the helper's result otherwise, 0 after an exception; the
		// card stays powered here, and writeSimCard follows with writeMSGNumber, which powers off
		// in its finally.
		int irt = 0;
		try
		{
			if ( !cardPowerOn() )
				return Integer.parseInt( "-2" );

			return simCardReader.writeImsiNoRi( writeIMSI );

		} catch ( Exception e )
		{
			e.printStackTrace();
		}

		return irt;
	}

	@Override
	public byte[] authId( byte[] authId ){
		// authId, openId and readInfo all pass the hardware reader to nfcReader; an exception is
		// printed and null returned.
		byte[] rt = null;
		try
		{
			byte[] data = nfcReader.authId( iposCardReader, authId );
			if ( data != null )
			{
				rt = data;
			}

		} catch ( Exception e )
		{
			e.printStackTrace();
		}

		return rt;
	}

	/**
	 * SAM卡下电
	 * */
	@Override
	public void cardPowerOff(){

		iposCardReader.icCardPowerOff();
	}

	/**
	 * SAM卡上电
	 * */
	@Override
	public boolean cardPowerOn(){

		return iposCardReader.icCardPowerOn();
	}

	/**
	 * 关闭监听
	 * */
	public void closeReader(){

		iposCardReader.stopFindIDCard();
	}

	/**
	 * 使用连接服务器是否开启
	 * 
	 * @param isAuto 是否开启
	 * **/
	public void enableAutoServer(boolean isAuto){

		// false clears the auto server with null and port 0; true sets the fixed decode server on
		// port 6100.
		if ( !isAuto )
		{
			AutoServerManager.getInstance().setServer( null, 0 );
		}
		else
		{
			AutoServerManager.getInstance().setServer( "decode.server.example", 6100 );
		}
	}

	/**
	 * POS机获取API的版本号
	 * @return 版本号
	 * */
	public String getAPIVersion(){

		return mManagerInfo.getApiVersion();
	}

	/**
	 * 获取设备ID
	 * 
	 * @param context 上下文
	 */
	public String getDeviceId( Context context ){

		return iposCardReader.getDeviceId( context );
	}

	/**
	 * 获取请求的错误代码
	 * */
	public int getFailCode(){

		// Comes from nfcReader, not from mErrorCode set in handlerError.
		int rt = nfcReader.getFailCode();

		return rt;
	}

	@Override
	public ReaderConfig getManagerInfo(){

		return mManagerInfo;
	}

	public String getMsgIDInfo(){

		// Decoded text from the NFC helper, sent as the success payload in JSON mode.
		return nfcIDCardReader.getDecodedText();
	}

	/**
	 * 获取库版本号
	 * @return 版本号
	 * */
	public String getSoftVersion(){

		return mManagerInfo.getLibraryVersion();

	}

	/**
	 * 返回实执行类的Context上下文
	 * */
	@Override
	public Context getmContext(){

		return _context;
	}

	@Override
	public void handlerError(final int error){

		try
		{
			// Clears the reading flag so the authentication thread can run again.
			isReadingID = false;

			mErrorCode = error;

		 	String errorMessage = this.errorMap.get(error);
			if(null == errorMessage) errorMessage = this.errorMap.get(error);

			// what, arg1 and arg2 all carry the error code; obj is the description from
			// DeviceInfo's map, or null for an unknown code.
			this._handle.obtainMessage( error, error, error, errorMessage ).sendToTarget();
			CommonUtil.getInstance().setReturnJSON( false );

		} catch ( Exception e )
		{
			e.printStackTrace();
		}
		// Notifies outside the try so readCardSync wakes even if posting the message failed.
		synchronized ( mKey )
		{
			mKey.notifyAll();
		}

	}

	@Override
	public void handlerMessage(int what, Object msg){

		// 10001 为读卡进度消息，进度只增不减
		if ( what == 10001 )
		{
			// Example: progress 5, 3, 7 forwards 5 and 7 and drops 3; every other message type is
			// always forwarded.
			int progress = (Integer) msg;
			if( progress <= progressTemp )
			{
				return;
			}
			progressTemp =  (Integer) msg;
		}
		_handle.obtainMessage( what, what, what, msg ).sendToTarget();

	}

	/**
	 * 是否读取成功后使用自动连接服务器解析
	 * 
	 * @param arg 是否开启
	 * */
	public void isAutoDServer(boolean arg){

		mManagerInfo.setEnabled( false );
	}

	@Override
	public byte[] openId(){

		byte[] rt = null;
		try
		{
			byte[] data = nfcReader.openId( iposCardReader );
			if ( data != null )
			{
				rt = data;
			}

		} catch ( Exception e )
		{
			e.printStackTrace();
		}

		return rt;
	}

	/**
	 * 开始查找身份证
	 * 
	 * @param nfcCallBack 回调函数
	 * */
	public boolean openReader(android.nfc.NfcAdapter.ReaderCallback nfcCallBack){

		// Hands the callback to the hardware reader to start card discovery; closeReader stops it.
		return iposCardReader.findIDCard( nfcCallBack );

	}

	/**
	 * 读取银行卡数据，基于SAM卡上电，调用完后需要下电
	 * */
	public String readBankCardNum(){

		String rt = null;

		// On power-on failure returns RES_CARD_FAILED without powering off; otherwise reads with a
		// fresh helper and powers off.
		if ( !cardPowerOn() )
		{
			rt = ICCardInfo.RES_CARD_FAILED;
			return rt;
		}

		SimCardReader bankReader = new SimCardReader( this );

		rt = bankReader.readBankCardNum();
		cardPowerOff();
		return rt;
	}

	/**
	 * 卡读取IMSI
	 * 
	 * @return 上电失败返回-2，其他返回IMSI号码，读取失败返回：-1
	 * */
	public String readCardIMSI(){

		// "-1" is returned when an exception occurs; finally powers off even on the "-2" early
		// return.
		String sImsi = "-1";

		try
		{

			if ( !cardPowerOn() )
			{
				return Integer.parseInt( "-2" ) + "";
			}
			sImsi = new SimCardReader( this ).readCardImsi();

			return sImsi;
		} catch ( Exception e )
		{
			e.printStackTrace();
		} finally
		{
			cardPowerOff();
		}
		return sImsi;
	}

	/**
	 * 读取手机卡信息，主要获取ICCID和卡类型
	 * 
	 * @return 参考ICCardInfo类的属性，对象实例化
	 * */
	public ICCardInfo readCardInfo(){

		// CARDTYPE is "1" when queryImsi returns "-1" and "0" otherwise; retCode is success only
		// when an ICCID was read.
		ICCardInfo cardInfo = new ICCardInfo();

		try
		{
			if ( !cardPowerOn() )
			{
				cardInfo.retCode = Integer.parseInt( "-2" ) + "";
				return cardInfo;
			}

			String imsi = simCardReader.queryImsi();

			String iccid = simCardReader.queryUsimNumber();

			if ( "-1".equalsIgnoreCase( imsi ) )
			{
				cardInfo.CARDTYPE = "1";
			}
			else
			{
				cardInfo.CARDTYPE = "0";
			}

			if ( "-1".equalsIgnoreCase( iccid ) )
			{
				cardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
				cardInfo.ICCID = "";
			}
			else
			{
				cardInfo.retCode = ICCardInfo.RES_CARD_SUCCESS;
				cardInfo.ICCID = iccid;
			}

			return cardInfo;
		} catch ( Exception e )
		{
			Logger.logError( TAG, "readCardInfo err", e );
		} finally
		{
			cardPowerOff();
		}
		// Reached only after an exception; finally has already powered the card off.
		cardInfo.retCode = ICCardInfo.RES_CARD_FAILED;
		return cardInfo;
	}

	/**
	 * 读取手机卡短信号码
	 * 
	 * @return 返回结果：-1：读取失败，-2：上电失败，其他返回短信号码
	 * */
	public String readCardMSGNumber(){

		try
		{
			if ( !cardPowerOn() )
			{
				return Integer.parseInt( "-2" ) + "";
			}

			return new SimCardReader( this ).readCardMsgNumber();
		} catch ( Exception e )
		{
			e.printStackTrace();
		} finally
		{
			cardPowerOff();
		}
		return "-1";
	}

	/**
	 * 开始读身份证，获取到读取结果后才返回，使用同步读取的方式
	 * 
	 * @return 读取身份证信息
	 * */
	public IdentityCardZ readCardSync(){

		// Both fields are reset before starting. The check inside the lock skips the wait when a
		// callback already fired, otherwise waits at most 30 s.
		info = null;
		mErrorCode = 0;
		this.readCardWithIntent();
		synchronized ( mKey )
		{
			try
			{
				if ( info == null && mErrorCode == 0 )
					mKey.wait( 30 * 1000 );
			} catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
		}

		// An info with an avatar is returned unchanged. A null info becomes a new one carrying
		// mErrorCode, 0 after a timeout; an info without avatar gets mErrorCode, or -8 when no
		// error was recorded.
		if(null != info && null != info.avatar) return this.info;

		if ( null == info )
		{
			info = new IdentityCardZ();
			info.resCode = mErrorCode;
		}
		else
		{
			if(0 == mErrorCode)
				mErrorCode = -8;
			info.resCode = mErrorCode;
		}

		return info;
	}
	
	/**
	 * 开始读身份证，使用异步获取结果，读取到结果后，通过调用Handler
	 * */
	public void readCardWithIntent(){

		// A non-POS reader type reports -100 through handlerError, which also wakes a waiting
		// readCardSync.
		if ( CommonUtil.getInstance().getReaderType() != ReaderType.POS )
		{
			handlerError( -100 );
			return;
		}

		isReadingID = true;

		CommonUtil.getInstance().setFileLog( false );

		progressTemp = -1;

		// The outcome arrives later through readIDSuccess or handlerError.
		nfcIDCardReader.readIdCard();

	}

	/**
	 * 读取身份证
	 */
	public void readIDCardByJson(){

		// readIDSuccess checks this flag to send decoded text instead of the IdentityCardZ object.
		CommonUtil.getInstance().setReturnJSON( true );
		readCardWithIntent();

	}

	@Override
	public void readIDSuccess(final IdentityCardZ datas){

		isReadingID = false;

		// readIDDN runs on the same reader before the result is posted; its hex, or "" if any
		// command failed, becomes dn.
		String select = "20";
		String recvBuf = readIDDN( select );

		datas.dn = recvBuf;
		info = datas;

		if(CommonUtil.getInstance().isReturnJSON())
		{
			// what 0 marks a successful read in both modes.
			this._handle.obtainMessage( 0, 0, 0, this.getMsgIDInfo() ).sendToTarget();

		}
		else
		{
			this._handle.obtainMessage( 0, 0, 0, this.info ).sendToTarget();

		}
		CommonUtil.getInstance().setReturnJSON( false );
		synchronized ( mKey )
		{
			mKey.notifyAll();
		}
	}

	@Override
	public byte[] readInfo( byte[] readID ){

		byte[] rt = null;
		try
		{
			byte[] data = nfcReader.readInfo( iposCardReader, readID );
			if ( data != null )
			{
				rt = data;
			}
		} catch ( Exception e )
		{
			e.printStackTrace();
		}

		return rt;
	}

	/**
	 * NFC读取移动手机卡信息，依次尝试不同的读取方式
	 * 
	 * @return 以“||”串接的返回字符串
	 * */
	public String readMobileCardAllInfo(){

		// Each fallback read runs only when the previous one returned "-1"; the last result is
		// returned whatever it is.
		if ( !cardPowerOn() )
		{
			return Integer.parseInt( "-2" ) + "";
		}

		SimCardReader bankReader = new SimCardReader( this );

		String rt = bankReader.readMobileCardAllInfo();

		if ( rt.equals( Integer.parseInt( "-1" ) + "" ) )
			rt = bankReader.readMobileCardAllInfoXinjiang();

		if ( rt.equals( Integer.parseInt( "-1" ) + "" ) )
			rt = bankReader.readMobileCardAllInfoLiaoning();

		cardPowerOff();
		return rt;

	}

	/**
	 * NFC读取移动手机卡信息
	 * 
	 * @return 以“||”串接的返回字符串
	 * */
	public String readMobileCardInfo(){

		if ( !cardPowerOn() )
		{
			return Integer.parseInt( "-2" ) + "";
		}

		SimCardReader bankReader = new SimCardReader( this );
		String rt = bankReader.readMobileCardInfo();
		cardPowerOff();
		return rt;

	}

	/**
	 * 读取手机卡序列号
	 * 
	 * @return -2，表示上电失败；其他返回读取结果
	 * */
	public String readMobileICCardSN(){

		if ( !cardPowerOn() )
		{
			return Integer.parseInt( "-2" ) + "";
		}

		SimCardReader bankReader = new SimCardReader( this );
		String rt = bankReader.readMobileCardSn();

		cardPowerOff();
		return rt;

	}

	/**
	 * 读取SIM ICCID
	 * */
	public int readSimICCID(byte[] bICCID){

		// readCardInfo powers the card on and off itself. Only retCode "0" with CARDTYPE "1" or
		// "0" returns that type; the ICCID bytes in the platform charset are copied to bICCID from
		// index 0, and a buffer too short throws inside the try, giving -1.
		int iResult = -1;
		try
		{
			ICCardInfo cardInfo = readCardInfo();

			if ( cardInfo.retCode.equals( "0" ) )
			{
				if ( cardInfo.CARDTYPE.equals( "1" ) )
				{
					iResult = 1;
					byte[] strbuff = cardInfo.ICCID.getBytes();
					System.arraycopy( strbuff, 0, bICCID, 0, strbuff.length );
					return iResult;
				}
				else if ( cardInfo.CARDTYPE.equals( "0" ) )
				{
					iResult = 0;
					byte[] strbuff = cardInfo.ICCID.getBytes();
					System.arraycopy( strbuff, 0, bICCID, 0, strbuff.length );
					return iResult;
				}
			}
		} catch ( Exception e )
		{
			Logger.logError( TAG, "readSimICCID err", e );
		}
		return -1;
	}

	public void setAppSecretKey(String key){

		// cardType becomes sha1 of reader serial, session key and key joined in that order.
		String sTerminalID = mManagerInfo.getReaderSerial()
				+ mManagerInfo.getSessionKey() + key;

		mManagerInfo.setCardType( DeviceInfo.sha1( sTerminalID ) );

	}

	public void setDecodeServerListener(IDecodeIDServerListener decodeServer){

		nfcIDCardReader.setServerListener( decodeServer );
	}

	/**
	 * 设置解析服务器地址
	 * 
	 * @param address 解析服务器地址
	 * @param port 解析服务器端口
	 * */
	public void setTheServer(String address, int port){

		// Replaces all server tags; the two-server overload adds them in the given order.
		mManagerInfo.clearTags();
		mManagerInfo.addTag(new ServerInfo().setAddress(address).setPort(port));

	}

	public void setTheServer(String add1, int port1, String add2, int port2)
	{
		mManagerInfo.clearTags();
		mManagerInfo.addTag(new ServerInfo().setAddress(add1).setPort(port1));
		mManagerInfo.addTag(new ServerInfo().setAddress(add2).setPort(port2));

	}

	public String transmitAPDUtoString(String apdu){

		Logger.logDebug( "transmitAPDU", "apdu:" + apdu );
		// Spaces are removed before hex parsing, so "00 A4" becomes "00A4"; a null response gives
		// "".
		byte[] rt = transmitCard( HexUtils.hexStringToBytes(apdu.replaceAll(" ", "")));
		String result = "";
		if ( rt != null )
		{
			Logger.logDebug( "transmitAPDU",
					"result:" + HexUtils.toHexString( rt, 0, 0, rt.length ) );

			result = HexUtils.toHexString( rt, 0, 0, rt.length );
		}
		else
		{
			Logger.logError( "transmitAPDU", "result:null" );
		}

		return result;
	}

	/**
	 * 向卡片发送APDU指令
	 * 
	 * @param byteCmd APDU指令
	 * @return 卡片响应
	 * */
	@Override
	public byte[] transmitCard(byte[] byteCmd){

		// SimCardReader sends every SIM command through this channel method.
		return iposCardReader.icCardTransmitApdu( byteCmd );
	}

	/**
	 * 写入短信号码
	 * 
	 * @param MSGNumber 短信号码
	 * @return 结果
	 * */
	public int writeMSGNumber(String MSGNumber, byte number){

		// Returns -2 on power-on failure and 0 after an exception; finally powers off in both
		// cases.
		try
		{
			if ( !cardPowerOn() )
				return Integer.parseInt( "-2" );

			return simCardReader.writeMsgNumberSimple( MSGNumber, number );

		} catch ( Exception e )
		{
			e.printStackTrace();
		} finally
		{

			cardPowerOff();
		}
		return 0;
	}

	/**
	 * 开户接口写业务
	 * 
	 * @param _PhoneNumber 手机号码
	 * @return 参考接口说明
	 * */
	public String writeMobileCard(String _PhoneNumber){

		if ( !cardPowerOn() )
		{
			return Integer.parseInt( "-2" ) + "";
		}

		SimCardReader bankReader = new SimCardReader( this );
		String rt = bankReader.writeMobileCard( _PhoneNumber );
		cardPowerOff();
		return rt;
	}

	/**
	 * 开户接口写业务
	 * 
	 * @param _PhoneNumber 手机号码
	 * @return 参考接口说明
	 * */
	public String writeMobileCardSicuan(String _PhoneNumber){

		if ( !cardPowerOn() )
		{
			return Integer.parseInt( "-2" ) + "";
		}
		SimCardReader bankReader = new SimCardReader( this );
		String rt = bankReader.writeMobileCard( _PhoneNumber );
		cardPowerOff();
		return rt;
	}
	
	/**
	 * 写卡，返回“||”分隔结果中的第二段，成功时返回0
	 * @param option 操作类型
	 * @param iccid ICCID
	 * @param imsi IMSI
	 * @param number 号码
	 * @return 参考接口说明
	 * */
	public String writeScaleCard(String option, String iccid, String imsi, String number)
	{
		try
		{
			if ( !cardPowerOn() )
				return Integer.parseInt( "-2" ) + "";

			// "0" is returned as is; otherwise the second "||" field, so "1||5||x" gives "5". A
			// result without "||" throws inside the try and yields "-3".
			String result = simCardReader.insertCard( option, iccid, imsi, number );
			Logger.logInfo( TAG, result + "" );

			if("0".equals(result)) return "0";
			else
			{
				String[] tmpResult = result.split("\\|\\|");
				return tmpResult[1];
			}
		} catch ( Exception e )
		{
			e.printStackTrace();
		} finally
		{
			cardPowerOff();
		}
		
		return "-3";
	}
	

	/**
	 * POS机写IMSI
	 * 
	 * @param writeIMSI IMSI
	 * @param MSGNumber 短信号码
	 * @return 是否写入成功
	 * */
	public boolean writeSimCard(String writeIMSI, String MSGNumber){

		// && short-circuits, so the message number is written only when the IMSI write returned 1.
		Logger.logInfo( "写入IMSI:" + writeIMSI + ",smsNo:" + MSGNumber );

		// 写入IMSI失败时不再写短信号码
		return writeIMSItoUnicom( writeIMSI ) == 1 && writeMSGNumber( MSGNumber, (byte) 0 ) == 1;
	}
}
