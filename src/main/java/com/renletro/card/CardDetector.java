/*
 * Starts card detection on the EMV core and turns its asynchronous detection callbacks into
 * results for the callback listener. detectDevices builds a device mask from the card
 * configuration and transaction type, initialises the EMV environment, registers the shared static
 * listener and starts detection. The listener handles the first contact, contactless or
 * magnetic-stripe event: it records the card kind in the shared EmvManager state, unregisters
 * itself and reports through ResultNotifier. Contactless cards continue into dealWithPiccEvent,
 * which picks a short card-read path or the full flow by transaction type. getInstance must run
 * before any callback, since it fills the static config the listener reads.
 */
package com.renletro.card;

import android.content.Intent;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.emv.DataUtil;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil;
import com.renletro.emv.PedKeyManager;
import com.renletro.log.Logger;
import com.renletro.message.CardInfoIntent;
import com.renletro.message.CardTypeIntent;
import com.renletro.message.StoragePaths;
import com.renletro.message.TrackDetailIntent;

public class CardDetector {
	/** 单例模式 */
	private static CardDetector instance = null;

	/** EMV设备管理器实例 */
	private static PosEmvCoreManager emvManager = null;

	/**
	 * Set only in getInstance; the listener, dealWithPiccEvent and detectDevices all dereference
	 * it, so getInstance must have been called first.
	 */
	private static EmvManager config = null;

	private static PbocController sessionState = PbocController.getInstance();

	private static QpbocTrans flowController = QpbocTrans.getInstance();

	/** 卡片已检测 */
	public static boolean cardDetected = false;

	/** 寻卡事件监听 */
	private static PosEmvCoreManager.EventListener eventListener = new PosEmvCoreManager.EventListener() {
		@Override
		public void onCardDetected(PosEmvCoreManager emvMgr, int what) {
			Logger.logError(this.getClass(), "onCardDetected = "+what);
			// Only the first detection event is handled; later events return here while the flag
			// stays true, and nothing in this class clears it.
			if (cardDetected) {// 之前已经检测到卡
				Logger.logInfo(this.getClass(), "unregisterListener");
				return;
			}
			// Set before the switch, so even a code other than 1, 2 or 4 blocks later events,
			// although in that case the listener is not unregistered.
			cardDetected = true;
			Intent intent = null;
			switch (what) {
				case 1: {// 接触式
						// entryCount records which path was taken: 259 here, 260 for contactless,
						// 258 for magnetic stripe and 257 after an error.
						config.entryCount = 259;
						EmvManager.getInstance().verifier.cardType = "icc";
						config.dataStore.setFlag(StoragePaths.flagTwo);

						Logger.logError(this.getClass(), "icc");
						PosEmvCoreManager.getDefault().unregisterListener(eventListener);

						// Type 1 reaches onComplete with entryCount as its Integer and a null
						// Intent; type 2 then calls onCardState, and message 1 is posted to the
						// PbocController handler.
						ResultNotifier.getInstance().notifyResult(1, config.entryCount, null);	// 检测到接触式

						ResultNotifier.getInstance().notifyType(2);
						sessionState.getHandler().sendEmptyMessage(1);
						return;
					}

				case 2: {// 非接触式
						config.entryCount = 260;
						EmvManager.getInstance().verifier.cardType = "picc";
						config.dataStore.setFlag(StoragePaths.flagFour);
						Logger.logInfo(this.getClass(), "已检测到 PICC ");

						// The contactless result carries a CardTypeIntent with type 260 as the
						// Intent passed to onComplete.
						CardTypeIntent cardType = new CardTypeIntent(new Intent());
						cardType.setCardType(260);
						PosEmvCoreManager.getDefault().unregisterListener(eventListener);
						ResultNotifier.getInstance().notifyResult(
							1, 260, cardType.getIntent());

						// Any exception from dealWithPiccEvent is reported as a type 0 result
						// (onError) with state PBOC and code 65297, queued after the type 1 result
						// already sent.
						try {
							dealWithPiccEvent();
						} catch (Exception e) {
							Logger.logInfo(this.getClass(), "dealWithPiccEvent检测到异常 ");
							intent = new Intent();
							intent.putExtra("state", "PBOC");
							intent.putExtra("code", 65297);
							ResultNotifier.getInstance().notifyResult(
								0, intent, null);
							break;
						}

						break;
					}
				case 4: {
						Logger.logError(this.getClass(), "检测到磁条卡");

						config.entryCount = 258;
						EmvManager.getInstance().verifier.cardType = "mag";

						// 取磁条卡对应的数据并保存
						Intent intent1 = new Intent();
						TrackDetailIntent trackDetail = new TrackDetailIntent(intent1);

						// Index 0 to 2 stands for tracks 1 to 3; track[i] records whether that
						// track was read.
						String[] trackData = new String[3];							// 对应三个不同的磁道数
						boolean[] track = new boolean[3];
						track[0] = false;
						track[1] = false;
						track[2] = false;
						byte[] value = null;
						Logger.logError(this.getClass(), "处理一磁道数据");

						// Track 1 is optional, and value is overwritten by the track 2 read below.
						value = emvManager.EmvReadMagData(1);// 读一磁道数据,拿到之后是字符串,然后保存
						if (value != null) {
							trackData[0] = new String(value);
							track[0] = true;

							Logger.logError(this.getClass(), "一磁道数据长度为：" + value.length);
						}
						Logger.logError(this.getClass(), "处理二磁道数据");
						// Track 2 is required: its bytes supply the track 2 text, service code,
						// expiry date and later the PAN.
						value = emvManager.EmvReadMagData(2);// 读二磁道数据,第二磁道是必须要有的
						if (value != null) {
							trackData[1] = new String(value);
							Logger.logError(this.getClass(), "获取的二磁道数据长度为:" + value.length);
							trackDetail.setTrack2Hex(new String(value));
							trackDetail.setServiceCode(DataUtil.parseResponseCode(value));
							trackDetail.setExpiredDate(DataUtil.parseDate(value));
							track[1] = true;
							Logger.logInfo(this.getClass(),
								"Comservice::track2value length = " + value.length);
						} else {// 报错
							// Without track 2 the device is released, all track flags are false,
							// and a type 1 result with 258 and no track data ends this case;
							// cardDetected stays true.
							emvManager.EmvDevRelease();
							track[0] = false;// 有问题
							track[1] = false;
							track[2] = false;
							trackDetail.setHasTrack(track);
							PosEmvCoreManager.getDefault().unregisterListener(eventListener);
							// 返回错误消息
							ResultNotifier.getInstance().notifyResult(
								1, 258,
								trackDetail.getIntent());

							break;
						}

						// Track 3 is optional and read into its own variable, so value still holds
						// track 2 below.
						byte[] track3Value = emvManager.EmvReadMagData(3);
						if (track3Value != null) {
							trackDetail.setTrack3Hex(new String(track3Value));
							track[2] = true;
							trackData[2] = new String(track3Value);
						}else{
							track[2] = false;// 有问题
						}

						trackDetail.setHasTrack(track);// 设置tracks的值

						// The PAN is the track 2 bytes up to the delimiter that readUntilDelimiter
						// stops at, scanning at most value.length bytes; it is logged masked.
						Logger.logInfo(this.getClass(), "磁条卡cardno = "
							+ DataUtil.maskPan(DataUtil.readUntilDelimiter(value, value.length), true));
						trackDetail.setPan(DataUtil.readUntilDelimiter(value, value.length));
						Logger.logInfo(this.getClass(),
							"磁条卡maskcardno = "
								+ DataUtil.maskPan(DataUtil.readUntilDelimiter(value, value.length),
									true));
						trackDetail.setMaskedPan(DataUtil.maskPan(
							DataUtil.readUntilDelimiter(value, value.length), true));
						// The same PAN goes to the data store and verifier.cardNo, and the
						// verifier's delimited string is passed to verifyData before the result is
						// sent.
						config.dataStore.setCardNo(DataUtil.readUntilDelimiter(value, value.length));

						trackDetail.setHasTrack(track);
						trackDetail.setTracks(trackData);
						PosEmvCoreManager.getDefault().unregisterListener(eventListener);

						EmvManager.getInstance().verifier.cardNo = trackDetail.getPan();

						ServiceManager.getInstence().verifyData(EmvManager.getInstance().verifier.toDelimitedString());

						ResultNotifier.getInstance().notifyResult(
							1, 258,
							trackDetail.getIntent());

						break;
					}
			}

			// Reached after cases 2 and 4 and for unrecognised codes; case 1 returns before this.
			Logger.logInfo(this.getClass(), "unregisterListener");
		}

		@Override
		public void onError(PosEmvCoreManager emvMgr, int what, int extra) {
			Logger.logError(this.getClass(), "onError = "+what);
			Intent intent = new Intent();
			// Each branch unregisters, sets entryCount to 257 and sends an onError Intent with
			// state PBOC; code 1 gives -8, every other code gives 170.
			switch (what) {
				case 1:
					PosEmvCoreManager.getDefault().unregisterListener(eventListener);

					config.entryCount = 257;
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", -8);

					Logger.logError(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
					ResultNotifier.getInstance().notifyTypeWithData(0, intent);
					break;

				case 2:
					PosEmvCoreManager.getDefault().unregisterListener(eventListener);

					config.entryCount = 257;
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 170);

					Logger.logError(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
					ResultNotifier.getInstance().notifyTypeWithData(0, intent);
					break;

				default:
					PosEmvCoreManager.getDefault().unregisterListener(eventListener);

					config.entryCount = 257;
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 170);

					Logger.logError(this.getClass(), "PosEmvErrCode.EXCEPTION_ERR");
					ResultNotifier.getInstance().notifyTypeWithData(0, intent);
					break;
			}

			Logger.logInfo(this.getClass(), "unregisterListener");
		}

		@Override
		public void onInfo(PosEmvCoreManager emvMgr, int what, int extra) {
			Logger.logInfo(this.getClass(), "onInfo");
		}
	};

	String	label					= "";

	private PedKeyManager deviceService		= null;

	/**
	 * The first call also fills config and hands it to QpbocTrans through setAppState; later calls
	 * only log and return the same instance.
	 */
	public static CardDetector getInstance() {
		if (instance == null) {
			Logger.logInfo(CardDetector.class, "实例化comService");// 实例化对象
			config = EmvManager.getInstance();
			instance = new CardDetector();
			flowController.setAppState(config);
			Logger.logInfo(CardDetector.class, "获取comService");
		}
		Logger.logInfo(CardDetector.class, "初始化comService完成");
		return instance;
	}

	public static void dealWithPiccEvent() {// 这是让非接触卡的走的
		Logger.logInfo(CardDetector.class, "dealWithPiccEvent");

		// Transaction types 259, 260, 282 and 272 take the short path: readCardInfo returning 0
		// sends type 5 (onSimpleFlowSuccess) with a new CardInfoIntent; otherwise type 0 carries
		// state activate_rf_card, code 143 and the return value in err_code.
		if (config.dataStore.getTransType() == 259 ||
			config.dataStore.getTransType() == 260 ||
			config.dataStore.getTransType() == 282 ||
			config.dataStore.getTransType() == 272) {
			Logger.logInfo(CardDetector.class, "走简易流程");
			int ret = flowController.readCardInfo();
			if (ret == 0) {// 如果返回成功
				CardInfoIntent cardInfo = new CardInfoIntent(new Intent());
				ResultNotifier.getInstance().notifyTypeWithData(5, cardInfo.getIntent());
			} else {
				Intent intent = new Intent();
				intent.putExtra("state", "activate_rf_card");
				intent.putExtra("code", 143);
				intent.putExtra("err_code", ret);
				ResultNotifier.getInstance().notifyTypeWithData(0, intent);
			}
		} else {
			Logger.logInfo(CardDetector.class, "不走简易流程");
			// A null flag becomes "0" so preProcess always receives a value.
			if (config.dataStore.getFlag() == null) {
				config.dataStore.setFlag("0");
			}
			flowController.preProcess(config.dataStore.getFlag());
			flowController.runFlowWithoutHandler();
		}
	}

	/**
	 * 发送检测金融卡请求
	 *
	 * @return EmvDevDetect的返回值
	 */
	public int detectDevices() {
		Logger.logInfo(this.getClass(), "SendMagCardInitCmd>>>");
		//关闭
		release();

		// release() just set emvManager to null, so the default manager is always fetched again
		// here.
		if (emvManager == null) {
			emvManager = PosEmvCoreManager.getDefault();
		}

		Logger.logInfo(this.getClass(), "registerListener");
		// Registered before detection starts; it is removed here only when EmvDevDetect returns
		// non-zero, otherwise by the callback itself.
		PosEmvCoreManager.getDefault().registerListener(eventListener);

		Logger.logInfo(this.getClass(), "进入设备检测----寻卡");
		// Bits: 1 for IC, 2 for magnetic stripe, 4 for contactless. For example, magnetic stripe
		// and contactless enabled give 2|4 = 6; nothing enabled falls back to 7.
		int DevMode = 0;

		if (config.dataStore.getCardConfig().isMagCardUsed()) {
			Logger.logInfo(this.getClass(), "isMagCardUsed");
			DevMode |= 2;
			Logger.logInfo(this.getClass(), "DevMode = " + DevMode);
		}
		if (config.dataStore.getCardConfig().isICCardUsed()) {
			Logger.logInfo(this.getClass(), "isICCardUsed");
			DevMode |= 1;
			Logger.logInfo(this.getClass(), "DevMode = " + DevMode);
		}
		if (config.dataStore.getCardConfig().isRFCardUsed()) {
			Logger.logInfo(this.getClass(), "isRFCardUsed");
			DevMode |= 4;
			Logger.logInfo(this.getClass(), "DevMode = " + DevMode);
		}

		Logger.logInfo(this.getClass(), "DevMode = " + DevMode);

		if (DevMode == 0) {
			DevMode = 1 | 4 | 2;//1,4,2 =7
		}

		// 其他交易类型不检测非接卡
		if (EmvManager.getInstance().dataStore.getTransType() != 258
			&& EmvManager.getInstance().dataStore.getTransType() != 259
			&& EmvManager.getInstance().dataStore.getTransType() != 260
			&& EmvManager.getInstance().dataStore.getTransType() != 278
			&& EmvManager.getInstance().dataStore.getTransType() != 280
			&& EmvManager.getInstance().dataStore.getTransType() != 281
			&& EmvManager.getInstance().dataStore.getTransType() != 282) {
			// Contactless is dropped for any transaction type outside 258, 259, 260, 278, 280, 281
			// and 282, so 7 becomes 3; if contactless was the only enabled source, the mask
			// becomes 0 and is passed on as is.
			DevMode &= ~4;
		}

		//初始化
		emvManager.EmvEnvInit();

		// With no configured terminal transaction attribute, the core's current value is read, its
		// first two bytes are set to 0x36 and 0x80, and it is written back; the array needs at
		// least two bytes.
		if (!config.dataStore.hasTerminalTransAttr()) {
			byte[] attr = emvManager.QPbocGetTerminalTransAttr();
			attr[0] = 0x36;
			attr[1] = (byte) 0x80;
			emvManager.QPbocSetTerminalTransAttr(attr);
		}

		Logger.logInfo(this.getClass(), "EmvGetTermInfo = " + emvManager.EmvGetTermInfo().toString());
		Logger.logInfo(this.getClass(),
			"QPbocGetTerminalTransAttr = " + HexUtil.toHexString(emvManager.QPbocGetTerminalTransAttr(),
				emvManager.QPbocGetTerminalTransAttr().length));

		// timeoutMillis is multiplied by 1000 before being passed as the detection timeout, so 60
		// becomes 60000.
		int ret = emvManager.EmvDevDetect(
			DevMode, EmvManager.getInstance().timeoutMillis * 1000);

		Logger.logInfo(this.getClass(), "EmvDevDetect() >>>> ret :" + ret);

		// On a non-zero return the listener is removed at once; the value goes back to the caller
		// unchanged.
		if (ret != 0) {
			PosEmvCoreManager.getDefault().unregisterListener(eventListener);
		}

		return ret;
	}

	/**
	 * 释放PBOC交易
	 * */
	public void release() {
		// Nulling the field makes a second call do nothing and forces detectDevices to fetch the
		// manager again.
		if (emvManager != null) {
			emvManager.EmvDevRelease();
			emvManager = null;
		}
	}
}
