/*
 * Runs a contactless EMV (QPBOC) card transaction on a POS terminal through the PosEmvCoreManager
 * kernel. It turns kernel return codes into terminal state, LED and beeper feedback, and result
 * notifications. The synchronous entry points runFlowWithoutHandler and readCardInfo call
 * preProcess, then selectApplication (which consults checkAppList), then the kernel's
 * terminal-process, transaction and record-reading steps. Later stages are handed to msgHandler as
 * numbered messages whose cases post further messages to one another. State is shared through
 * static fields: the kernel emvCore, the EmvManager appState whose dataStore carries result codes,
 * status, messages and card data, and the result intents txnInfo and txnRecord. buildField55
 * stores its TLV output in appState.fields[55], which the online-request and result cases then
 * read.
 */
package com.renletro.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.emv.BytesUtil;
import com.renletro.emv.DataUtil;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil;
import com.renletro.emv.PedKeyManager;
import com.renletro.emv.StrUtil;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.BalanceIntent;
import com.renletro.message.CardDetailIntent;
import com.renletro.message.CardInfoIntent;
import com.renletro.message.CardResponse;
import com.renletro.message.EmvResultIntent;
import com.renletro.message.RecordIntent;
import com.renletro.message.ScriptResultIntent;
import com.renletro.message.StoragePaths;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reached as a lazily created singleton through getInstance; the synchronous flows store a code in
 * appState.dataStore and post a message, and msgHandler continues from that code.
 */
public class QpbocTrans {
	/**
	 * Each message constant is named after its value and equals the msg.what of the handler case
	 * it selects; for example, msgCodeNine dispatches the stored transaction result in case 9.
	 */
	final int msgCodeTwo = 2;
	final int msgCodeSeven = 7;
	final int msgCodeFive = 5;
	final int msgCodeFourteen = 14;
	final int msgCodeFifteen = 15;
	final int msgCodeNine = 9;
	final int msgCodeTen = 10;
	final int msgCodeFour = 4;
	final int msgCodeTwenty = 20;
	final int msgCodeTwentyTwo = 22;
	final int msgCodeThirteen = 13;
	final int msgCodeTwentyOne = 21;
	final int msgCodeThree = 3;
	final int msgCodeEleven = 11;
	final int msgCodeSix = 6;
	final int msgCodeEight = 8;
	/**
	 * Most terminal paths end by posting this code; its case also gives a double beep when the
	 * stored status is negative.
	 */
	final int msgDevRelease = 1;//设备释放
	/**
	 * Set to true once the flow turns toward online processing: the ARQC branch of case 9, the
	 * offline-to-online switch in case 12, and result -5 in case 0. Case 7 prepares online data
	 * only while it is still false.
	 */
	public boolean pinRequired = false;
	/**
	 * Shared by the handler and every method here; getInstance, and the query branches of both
	 * flows, obtain it and run EmvEnvInit when it is null.
	 */
	public static PosEmvCoreManager emvCore = null;//内核类
	private static QpbocTrans instance = null;//单例对象
	/**
	 * Holds the per-transaction state read and written throughout (dataStore, txnStore,
	 * sessionStore and the fields array); getInstance fills it lazily and setAppState can replace
	 * it.
	 */
	private static EmvManager appState = null;
	/**
	 * Card detail result built by handler case 9 on the online (result 2) branch and sent with
	 * notification code 64257.
	 */
	public static CardDetailIntent txnInfo = null;
	/**
	 * Replaced by a fresh instance at the start of every readCardInfo call, then filled with PAN,
	 * track 2, sequence number and expiry.
	 */
	public static CardInfoIntent txnRecord = null;
	/**
	 * 0 for normal flows and 1 for the detail query (type 281); it is passed to EmvCreateAppList
	 * and makes selectApplication use EmvSelectAppForLog.
	 */
	private static int logMode = 0;//log模式
	/**
	 * False only for balance (280) and detail (281) queries, which makes selectApplication select
	 * with PiccSelectAppNoGPO instead of EmvSelectApp.
	 */
	private static boolean gpoRequired = true;//是否需要GPO
	private static String activityTag = "QPbocActivity";
	private static String logTag = "AIDLQPBOC";
	/**
	 * Reset to 0 when a detail query starts and otherwise only logged by handler case 22.
	 */
	private int logIndex = 0;
	final int msgCodeTwentyThree = 23;
	/**
	 * PbocController obtained lazily by handler cases 10, 14 and 15, which hand it the kernel and
	 * post that controller's own message codes.
	 */
	private PbocController sessionHelper = null;
	final int msgCodeTen2 = 10;
	final int msgCodeTwelve = 12;
	/**
	 * Posted 750 ms after a successful balance read or offline FDDA to switch LED 112 off on the
	 * main looper.
	 */
	Runnable ledOffTask = new Runnable() {
		@Override
		public void run() {
			PosAccessoryManager.getDefault().setLed(112, false);
		}
	};
	
	/**
	 * Creates the EmvManager reference, the singleton and the kernel on first use, each guarded
	 * separately. A kernel reset to null is therefore recreated and re-initialised by the next
	 * call. Constructing the instance requires EmvManager.getInstance().context to be set, because
	 * the handler fields are built from its main looper.
	 */
	public static QpbocTrans getInstance() {
		if (appState == null) {
			appState = EmvManager.getInstance();
			
		}
		if (instance == null) {
			Logger.logInfo(QpbocTrans.class, "实例化QPbocActivity");
			instance = new QpbocTrans();
			
		}
		if (emvCore == null) {
			Logger.logInfo(QpbocTrans.class, "初始化emv内核");
			emvCore = PosEmvCoreManager.getDefault();
			// EmvEnvInit runs only when the kernel is obtained here; later calls reuse the already
			// initialised kernel.
			emvCore.EmvEnvInit();
			
		}
		
		return instance;
	}
	
	/**
	 * Bound to the main looper and used only to delay ledOffTask.
	 */
	Handler mainHandler = new Handler(EmvManager.getInstance().context.getMainLooper());
	
	/**
	 * State machine for the later transaction stages. handleMessage runs on the main looper; each
	 * case reads codes that the synchronous flows stored in appState.dataStore, acts on the kernel
	 * or device, and posts the next case.
	 */
	private Handler msgHandler = new Handler(EmvManager.getInstance().context.getMainLooper()) {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			int iret;
			Intent intent;
			PosAccessoryManager manager = PosAccessoryManager.getDefault();
			try {
				switch (msg.what) {
				// Receives codes already mapped by selectApplication's scheme or by
				// runFlowWithoutHandler's record-read failures. -2 falls back to the contact
				// interface (14), -3 to magnetic stripe (15), -5 is checked against the AID, -6
				// ends as blacklisted, and other non-zero codes ask for another interface. A code
				// of 0 does nothing.
				case 0:
					iret = appState.dataStore.getResultCode();
					if (iret == -2) {
						msgHandler.sendEmptyMessage(msgCodeFourteen);
					} else if (iret == -3) {
						msgHandler.sendEmptyMessage(msgCodeFifteen);
					} else if (iret == -5) {
						// For -5, the first 8 bytes of tag 4F are compared as hex with one fixed
						// AID. A match ends with a lack-of-balance message; any other AID goes on
						// to the online path.
						if ("A000000333010106".equals(HexUtil.toHexString(emvCore.EmvGetTlvData(0x4F), 0,
								8))) {
							appState.dataStore.setMessage(LanguageUtils.getInstance()
									.localize("余额不足", "Lack of balance"));
							appState.dataStore.setStatus(-1);
							msgHandler.sendEmptyMessage(msgDevRelease);
						} else {
							// Posting before setResultCode still works because the queued message
							// runs only after this handleMessage returns. By then the stored code
							// is 2, so case 9 takes its online (ARQC) branch.
							msgHandler.sendEmptyMessage(msgCodeNine);
							appState.dataStore.setResultCode(2);
							pinRequired = true;
						}
					} else if (iret == -6) {
						appState.dataStore.setMessage(LanguageUtils.getInstance()
								.localize("该卡被列入黑名单", "The card was blacklisted"));
						appState.dataStore.setStatus(-1);
						msgHandler.sendEmptyMessage(msgDevRelease);
					} else if (iret != 0) {

						appState.dataStore.setMessage(LanguageUtils.getInstance()
								.localize("请选择其他界面", "Please select other interfaces"));
						appState.dataStore.setStatus(-1);
						msgHandler.sendEmptyMessage(msgDevRelease);
					}
					break;

				// Ends a transaction: releases the kernel's card device and clears LED 240. For
				// failures (negative status) it calls setBeep twice, 200 ms apart, with the sleep
				// running on the main looper thread.
				case msgDevRelease:
					emvCore.EmvDevRelease();
					manager.setLed(240, false);
					if (appState.dataStore.getStatus() < 0) {
						manager.setBeep(true, 1500, 500);
						
						try {
							Thread thread = Thread.currentThread();
							thread.sleep((long) 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.setBeep(true, 1500, 500);
					}
					break;

				// Handles the QPbocTerminalProcess code that runFlowWithoutHandler stored when it
				// was not -70008. The code also becomes the status. -70009 hands over to
				// PbocController (case 10), -70008 continues in case 9, and anything else is a
				// failure.
				case msgCodeFour:
					Logger.logError(getClass(), "TODOTERMPROCES");
					iret = appState.dataStore.getResultCode();
					appState.dataStore.setStatus(iret);
					switch (iret) {
					case -70009:
						msgHandler.sendEmptyMessage(msgCodeTen);
						break;
					case -70008:
						msgHandler.sendEmptyMessage(msgCodeNine);
						break;
					default:
						appState.dataStore.setMessage(LanguageUtils.getInstance()
								.localize("交易失败", "Transaction failure"));
						// The device is released here, and case 1 releases it again 10 ms later.
						emvCore.EmvDevRelease();
						msgHandler.sendEmptyMessageDelayed(msgDevRelease, 10);
						break;
					}
					break;

				// Reads the stored result code. With 0, it records the available offline amount as
				// the balance and marks electronic cash approved only when tag 9F74 is present.
				// Any other value goes to case 12, which asks the kernel whether to go online.
				case msgCodeFive: {
					Logger.logError(getClass(), "TODOFDDA");
					iret = appState.dataStore.getResultCode();
					Logger.logError(getClass(), "QPbocFdda return: " + iret);
					if (iret == 0) {
						long lOffSpdAmt = emvCore.QPbocGetAvailableOffSpdAmt();
						appState.dataStore.setBalance(lOffSpdAmt+"");
						byte[] b557 = emvCore.EmvGetTlvData((short) 0x9F74);
						if (null != b557) {
							appState.dataStore.setECashApproved(true);
						} else {
							appState.dataStore.setECashApproved(false);
						}
						appState.dataStore.setMessage(LanguageUtils
								.getInstance().localize("交易成功", "A successful deal"));
						appState.dataStore.setStatus(0);
						msgHandler.sendEmptyMessageDelayed(msgDevRelease, 0);
					} else {
						msgHandler.sendEmptyMessageDelayed(msgCodeTwelve, 0);
					}
					break;
				}
				// Marks success and stores the offline amount as balance unless the kernel returns
				// -1, which is treated as "no amount" here and elsewhere.
				case msgCodeSix: {
					emvCore.EmvDevRelease();
					appState.dataStore.setMessage(LanguageUtils
							.getInstance().localize("交易成功", "A successful deal"));
					appState.dataStore.setStatus(0);
					long OffSpdAmt1 = emvCore.QPbocGetAvailableOffSpdAmt();
					if (OffSpdAmt1 != -1) {
						appState.dataStore.setBalance(OffSpdAmt1+"");
					}
					msgHandler.sendEmptyMessageDelayed(msgDevRelease, 10);
					break;
				}
				// Runs cardholder verification and records the code with the PBOC service. The
				// outcome picks online preparation (case 21), a PIN failure notification with code
				// 770, or notifyResult(6, true, 3) for electronic-cash transactions.
				case msgCodeSeven:
					iret = emvCore.QPbocDoCvm();
					Logger.logError(getClass(), "TODOCVM");
					Logger.logError(getClass(), "ret = " + iret);
					try {
						// setLastErrCode failures are only printed, here and at every similar
						// call, so the transaction flow continues regardless.
						ServiceManager.getInstence().getPboc()
								.setLastErrCode(iret);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (iret != -70005 && !pinRequired) {
						msgHandler.sendEmptyMessage(msgCodeTwentyOne);// 准备联机处理
					} else if(iret < 0){// 输入联机pin失败
						Logger.logError(getClass(), "输入联机pin失败");
						intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 770);
						ResultNotifier.getInstance().notifyTypeWithData(0, intent);
					}else {
						if (appState.txnStore.isECashTrans()) {
							ResultNotifier.getInstance().notifyResult(6, true, 3);
						}
					}
					break;
				// Processes the host response carried in pendingIntent, which CardResponse parses
				// for the response code.
				case msgCodeEight: {
					Logger.logError(getClass(), "TOSENDFINALREQ");
					CardResponse cr = new CardResponse(pendingIntent);
					String strRespCode = cr.getRespCode();
					Logger.logError(getClass(), "PosRspCode = " + strRespCode);
					Logger.logError(getClass(), "联机后处理---1");
					// Codes 00, 10, 11, A2, A4, A5 and A6 are all reassigned the literal "00"
					// before the success test below.
					if ("01".equals(strRespCode)) {
						byte[] f38 = emvCore.EmvGetTlvData(0x5A);
						String strLowFID38 = new String(f38, 0, f38.length);
					} else if ("00".equals(strRespCode)
							|| "10".equals(strRespCode)
							|| "11".equals(strRespCode)) {
						strRespCode = "00";
					} else if ("A2".equals(strRespCode)
							|| "A4".equals(strRespCode)
							|| "A5".equals(strRespCode)
							|| "A6".equals(strRespCode)) {
						strRespCode = "00";
					}
					// The kernel amount is in minor units and is divided by 100 for display; for
					// example, 12345 is shown as 123.45. The value -1 sets status -1 with a
					// failure message instead.
					long OffSpdAmt = emvCore.QPbocGetAvailableOffSpdAmt();
					if (OffSpdAmt != -1) {
						appState.dataStore.setMessage(LanguageUtils.getInstance()
								.localize("可用脱机消余额:" + OffSpdAmt / 100.00 + "元",
										("The unbalance can be used offline:") + OffSpdAmt / 100.00 + "yuan"));
						appState.dataStore.setStatus(0);
					} else {
						appState.dataStore.setMessage(LanguageUtils.getInstance()
								.localize("获取可用脱机消余额失败",
										"Obtain the available offline cancellation balance failed"));
						appState.dataStore.setStatus(-1);
					}
					String EMV_TVR = null;
					String EMV_TSI = null;
					String EMV_TC = null;
					String EMV_AID = null;
					String EMV_ATC = null;
					String EMV_APP_LABEL = null;
					String EMV_APN = null;
					String EMV_IAD = null;
					String EMV_AIP = null;
					String EMV_CSN = null;
					String EMV_UNPRNUM = null;
					String EMV_CVMR = null;
					String EMV_TERMCAP = null;
					// 交易成功
					if (strRespCode == "00") {
						// On success, each listed tag is read and hex-encoded, except label 50 and
						// tag FF21, which are decoded as GBK text. Each value goes under a fixed
						// intent key, and an absent tag leaves its extra null.
						byte[] byteTVR = emvCore.EmvGetTlvData(0x95);
						if (byteTVR != null) {
							EMV_TVR = HexUtil.toHexString(byteTVR, 0, byteTVR.length);
						}
						byte[] byteTSI = emvCore.EmvGetTlvData(0x9B);
						if (byteTSI != null) {
							EMV_TSI = HexUtil.toHexString(byteTSI, 0, byteTSI.length);
						}
						byte[] byteTC = emvCore.EmvGetTlvData((short) 0x9F26);
						if (byteTC != null) {
							EMV_TC = HexUtil.toHexString(byteTC, 0, byteTC.length);
						}
						byte[] byteAID = emvCore.EmvGetTlvData(0x84);
						if (byteAID != null) {
							EMV_AID = HexUtil.toHexString(byteAID, 0, byteAID.length);
						}
						byte[] byteATC = emvCore.EmvGetTlvData((short) 0x9F36);
						if (byteATC != null) {
							EMV_ATC = HexUtil.toHexString(byteATC, 0, byteATC.length);
						}
						byte[] bytelable = emvCore.EmvGetTlvData(0x50);
						if (bytelable != null) {
							try {
								EMV_APP_LABEL = new String(bytelable, "GBK");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
						byte[] byteAPN = emvCore.EmvGetTlvData((short) 0xFF21);
						if (byteAPN != null) {
							try {
								EMV_APN = new String(byteAPN, "GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						byte[] byteIAD = emvCore.EmvGetTlvData((short) 0x9F10);
						if (byteIAD != null) {
							EMV_IAD = HexUtil.toHexString(byteIAD, 0, byteIAD.length);
						}
						byte[] byteAIP = emvCore.EmvGetTlvData(0x82);
						if (byteAIP != null) {
							EMV_AIP = HexUtil.toHexString(byteAIP, 0, byteAIP.length);
						}
						byte[] byteCSN = emvCore.EmvGetTlvData(0x5F34);
						if (byteCSN != null) {
							EMV_CSN = HexUtil.toHexString(byteCSN, 0, byteCSN.length);
						}
						byte[] byteUNPRNUM = emvCore.EmvGetTlvData((short) 0x9F37);
						if (byteUNPRNUM != null) {
							EMV_UNPRNUM = HexUtil.toHexString(byteUNPRNUM, 0, byteUNPRNUM.length);
						}
						byte[] byteCVMR = emvCore.EmvGetTlvData((short) 0x9F34);
						if (byteCVMR != null) {
							EMV_CVMR = HexUtil.toHexString(byteCVMR, 0, byteCVMR.length);
						}
						byte[] byteTERMCAP = emvCore.EmvGetTlvData((short) 0x9F33);
						if (byteTERMCAP != null) {
							EMV_TERMCAP = HexUtil.toHexString(byteTERMCAP, 0, byteTERMCAP.length);
						}
						intent = new Intent();
						intent.putExtra("TC", EMV_TC);
						intent.putExtra("TVR", EMV_TVR);
						intent.putExtra("AID", EMV_AID);
						intent.putExtra("ATC", EMV_ATC);
						intent.putExtra("TSI", EMV_TSI);
						intent.putExtra("APP_LABEL", EMV_APP_LABEL);
						intent.putExtra("APN", EMV_APN);
						intent.putExtra("IAD", EMV_IAD);
						intent.putExtra("AIP", EMV_AIP);
						intent.putExtra("CSN", EMV_CSN);
						intent.putExtra("Unpr Num", EMV_UNPRNUM);
						intent.putExtra("CVMR", EMV_CVMR);
						intent.putExtra("Term Cap", EMV_TERMCAP);
						// The same intent is wrapped as a script result so that TC, issuer script
						// and reversal data travel with the tag values.
						ScriptResultIntent script  = new ScriptResultIntent(intent);
						script.setResult(0);
						// Only the first 8 bytes of tag 9F26 are formatted, matching the fixed
						// cryptogram length used in buildField55.
						byte[] tcData  = emvCore.EmvGetTlvData((short) 0x9F26);
						if(tcData != null){
							Logger.logInfo(getClass(), "0x9F26[outdata]:"+tcData);
							script.setTcData(HexUtil.toHexString(tcData, 0,8));
						}
					
						
						Logger.logInfo(getClass(), "[getIssuerScript]:"+appState.dataStore.getIssuerScript());
						// The issuer script stored in dataStore is attached as hex only when one
						// was kept.
						if(appState.dataStore.getIssuerScript() != null){
							script.setScriptData(HexUtil.toHexString(appState.dataStore.getIssuerScript(), 0,appState.dataStore.getIssuerScript().length));
						}
						Logger.logInfo(getClass(), "onTransactionResult----11");	
						
						Logger.logInfo(getClass(), "onTransactionResult----22");
						
						byte[] rData = buildReversalField55(); // 生成55域冲正数据
						Logger.logInfo(getClass(), "onTransactionResult----33");
						// Here the reversal data is the plain hex of buildReversalField55's TLV
						// blob. The offline path in runFlowWithoutHandler converts it with
						// bcdToAscii instead.
						script.setReversalData(HexUtil.toHexString(rData, 0, rData.length));
						Logger.logInfo(getClass(), "onTransactionResult----44");
					
						// Notification code 513 carries the script result intent; the other branch
						// reports 516 with no data.
						ResultNotifier.getInstance().notifyResult(8, 513, script.getIntent());
					} else {
						ResultNotifier.getInstance().notifyResult(8, 516, null);
					}
					msgHandler.sendEmptyMessageDelayed(msgDevRelease, 10);
					break;
				}
				// Dispatches the stored transaction result. Balance (280) and detail (281) queries
				// are routed first, regardless of the code, because their flows skip the kernel
				// transaction step.
				case msgCodeNine:
					Logger.logError(getClass(), "TODOQPBOCTRANS");
					iret = appState.dataStore.getResultCode();//交易结果
					if (appState.dataStore.getTransType() == 280) {
						msgHandler.sendEmptyMessage(msgCodeTwenty);// 获取Ic卡余额流程
						break;
					}
					if (appState.dataStore.getTransType() == 281) {// 明细查询
						msgHandler.sendEmptyMessage(msgCodeTwentyTwo);//获取Ic卡明细
						break;
					}
					switch (iret) {
					// Result 0 is handled as a decline. The offline amount is only logged, not
					// stored.
					case 0: {// 拒绝
						emvCore.EmvDevRelease();
						Logger.logError(getClass(), "trans denil");
						long OffSpdAmt = emvCore.QPbocGetAvailableOffSpdAmt();
						if (OffSpdAmt != -1) {
							Logger.logInfo(QpbocTrans.class, "可用脱机消余额: "
									+ OffSpdAmt);
						}
						appState.dataStore.setMessage(LanguageUtils
								.getInstance().localize("交易拒绝", "Transaction declined to"));
						appState.dataStore.setStatus(-1);
						msgHandler.sendEmptyMessageDelayed(msgDevRelease, 10);
						break;
					}
					// Result 1 finishes offline. It runs CVM, reads the card records and releases
					// the device. Then 80 or 81 fall back to contact or stripe, 0 beeps and
					// continues in case 5, and any other code fails the transaction.
					case 1: {
						Logger.logError(getClass(), "AC_TC");
						emvCore.QPbocDoCvm();
						int iRet = emvCore.QPbocReadRecordData();// 读记录
						emvCore.EmvDevRelease();
						Logger.logError(getClass(), "QPbocReadRecordData return :" + iRet);
						try {
							ServiceManager.getInstence().getPboc()
									.setLastErrCode(iRet);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (iRet == 80) {
							msgHandler.sendEmptyMessageDelayed(
									msgCodeFourteen, 10);
						} else if (iRet == 81) { 
							msgHandler.sendEmptyMessageDelayed(
									msgCodeFifteen, 10);
						} else if (iRet == 0) {
							manager.setBeep(true, 1500, 500);
							Logger.logError(getClass(), "请移卡 TC");
							msgHandler.sendEmptyMessageDelayed(msgCodeFive,
									10);
						} else
						{
							appState.dataStore
									.setMessage(LanguageUtils.getInstance()
											.localize("交易失败", "Transaction failure"));
							appState.dataStore.setStatus(-1);
							msgHandler.sendEmptyMessageDelayed(msgDevRelease, 10);
						}
						break;
					}
					// Result 2 goes online. It builds field 55, copies TVR and TSI into dataStore,
					// and packs the card tags plus field 55 hex into a CardDetailIntent.
					case 2: {
						Logger.logError(getClass(), "请移卡 ARQC");
						buildField55();
						String f55Tc = null;
						byte[] bTc = emvCore.EmvGetTlvData(0x9F26);
						if (bTc != null) {
							f55Tc = HexUtil.toHexString(bTc, 0, bTc.length);
							
						}
						byte[] bTvr = emvCore.EmvGetTlvData(0x95);
						String f55Tvr = null;
						if (bTvr != null) {
							f55Tvr = HexUtil.toHexString(bTvr, 0, bTvr.length);
							
						}
						byte[] bTsi = emvCore.EmvGetTlvData(0x9B);
						String f55Tsi = null;
						if (bTsi != null) {
							f55Tsi = HexUtil.toHexString(bTsi, 0, bTsi.length);
							
						}
						byte[] bAid = emvCore.EmvGetTlvData(0x84);
						String f55Aid = null;
						if (bAid != null) {
							f55Aid = HexUtil.toHexString(bAid, 0, bAid.length);
						}
						
						byte[] bAtc = emvCore.EmvGetTlvData(0x9F36);
						String f55Atc = null;
						if (bAtc != null) {
							f55Atc = HexUtil.toHexString(bAtc, 0, bAtc.length);
						}
						byte[] bLabel = emvCore.EmvGetTlvData(0x50);//应用标签
						String f55AppLabel = null;
						if (bLabel != null) {
							try {
								f55AppLabel = new String(bLabel, "GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						byte[] bAPN = emvCore.EmvGetTlvData(0xFF21);
						String f55APN= null;
						if (bAPN != null) {
							try {
								f55APN = new String(bAPN, "GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						byte[] bIAD = emvCore.EmvGetTlvData(0x9F10);
						String f55IAD = null;
						if (bIAD != null) {
							f55IAD = HexUtil.toHexString(bIAD, 0, bIAD.length);
						}
						byte[] bAIP = emvCore.EmvGetTlvData(0x82);
						String f55AIP = null;
						if (bAIP != null) {
							f55AIP = HexUtil.toHexString(bAIP, 0, bAIP.length);
						}
						byte[] bCSN = emvCore.EmvGetTlvData(0x5F34);
						String f55CSN = null;
						if (bCSN != null) {
							f55CSN = HexUtil.toHexString(bCSN, 0, bCSN.length);
						}
						byte[] bUnpr_Num = emvCore.EmvGetTlvData(0x9F37);
						String f55UnprNum = null;
						if (bUnpr_Num != null) {
							f55UnprNum = HexUtil.toHexString(bUnpr_Num, 0, bUnpr_Num.length);
						}
						byte[] bCVMR = emvCore.EmvGetTlvData(0x9F34);
						String f55CVMR = null;
						if (bCVMR != null) {
							f55CVMR = HexUtil.toHexString(bCVMR, 0, bCVMR.length);
						}
						byte[] bTermCap = emvCore.EmvGetTlvData(0x9F33);
						String f55TermCap = null;
						if (bTermCap != null) {
							f55TermCap = HexUtil.toHexString(bTermCap, 0, bTermCap.length);
						}

						// TVR and TSI are kept in dataStore as well as in the intent, replacing
						// the zero values that selectApplication set.
						appState.dataStore.setTvr(f55Tvr);
						appState.dataStore.setTsi(f55Tsi);
						intent = new Intent();
						intent.putExtra("TC", f55Tc);
						intent.putExtra("TVR", f55Tvr);
						intent.putExtra("AID", f55Aid);
						intent.putExtra("ATC", f55Atc);
						intent.putExtra("TSI", f55Tsi);
						Logger.logInfo(getClass(), "APP_LABEL = "+f55AppLabel);
						intent.putExtra("APP_LABEL", f55AppLabel);
						intent.putExtra("APN", f55APN);
						intent.putExtra("IAD", f55IAD);
						intent.putExtra("AIP", f55AIP);
						intent.putExtra("CSN", f55CSN);
						intent.putExtra("Unpr Num", f55UnprNum);
						intent.putExtra("CVMR", f55CVMR);
						intent.putExtra("Term Cap", f55TermCap);
						
						// txnInfo is replaced here; its IC data is the hex of appState.fields[55]
						// as buildField55 just stored it.
						txnInfo = new CardDetailIntent(intent);
						txnInfo.setIcData(HexUtil.toHexString(appState.fields[55].value, 0, appState.fields[55].length));
						
						appState.dataStore.setECashApproved(false);
						appState.dataStore.setPinMode(0);
						pinRequired = true;
						
						byte[] track2Byte = emvCore.EmvGetTlvData(0x57);
						// Tag 57 is unpacked from BCD into twice as many digit bytes.
						// readUntilDelimiter takes the PAN from them, and the PAN is copied to the
						// verifier, to dataStore and, masked, to txnInfo.
						byte[] strac2 = BytesUtil.unpackBcd(track2Byte, 0, track2Byte.length * 2, false);
						if (strac2 != null) {
							Logger.logInfo(getClass(), "0x57[strac2] length = " + strac2.length);
							txnInfo.setPan(DataUtil.readUntilDelimiter(strac2,strac2.length));
							EmvManager.getInstance().verifier.pan = txnInfo.getPan();
							appState.dataStore.setPan(DataUtil.readUntilDelimiter(strac2,strac2.length));
							txnInfo.setMaskedPan(DataUtil.maskPan(DataUtil.readUntilDelimiter(strac2,strac2.length), true));
							String awExpireStr = StrUtil.extractExpireDate(new String(strac2));
							txnInfo.setExpiredDate(awExpireStr);
							txnInfo.setTrack2(DataUtil.parseDate(strac2));
							Logger.logInfo(QpbocTrans.class, "pan length = "+
							(txnInfo.getPan() != null ? txnInfo.getPan().length() : 0));
							Logger.logInfo(QpbocTrans.class, "maskedpan = "+
							txnInfo.getMaskedPan());
							Logger.logInfo(QpbocTrans.class, "expireddate present = "+
							(txnInfo.getExpiredDate() != null));
							
						}else{
							appState.dataStore.setPan((String)null);
						}
						byte[] cardSeqnoByte = emvCore.EmvGetTlvData(0x5F34);
						if (cardSeqnoByte != null){
							Logger.logInfo(getClass(), "0x5F34[cardseqno]:"+HexUtil.toHexString(cardSeqnoByte, 0, cardSeqnoByte.length));
							txnInfo.setCardSeqNum(HexUtil.toHexString(cardSeqnoByte, 0, cardSeqnoByte.length));
						}

						// The verifier's delimited string is handed to ServiceManager before the
						// 64257 notification goes out.
						ServiceManager.getInstence().verifyData(EmvManager.getInstance().verifier.toDelimitedString());
						ResultNotifier.getInstance().notifyResult(8, 64257, txnInfo.getIntent());
						break;
					}
					// Codes 80 and 81 release the device and fall back to the contact interface
					// (14) or magnetic stripe (15), matching the -2/-3 handling in case 0.
					case 80:
						emvCore.EmvDevRelease();
						msgHandler.sendEmptyMessageDelayed(msgCodeFourteen, 10);
						break;
					case 81:
						emvCore.EmvDevRelease();
						msgHandler.sendEmptyMessageDelayed(msgCodeFifteen, 10);
						break;
					default:
						msgHandler.sendEmptyMessage(msgCodeEleven);
						break;
					}
					break;
				// Passes the kernel to PbocController and posts that controller's message 51.
				case msgCodeTen:
					if (sessionHelper == null) {
						sessionHelper = PbocController.getInstance();
					}
					sessionHelper.setEmvManager(emvCore);
					sessionHelper.getHandler().sendEmptyMessage(51);
					break;
				// Asks the kernel whether a failed offline transaction should go online. -70010
				// switches the type to 258 and collects PAN, sequence number, expiry and card org
				// for the online request. -70001 posts 11. Other codes decline, with the offline
				// amount stored as balance.
				case msgCodeTwelve: {
					int ret = emvCore.QPbocIfOffToOnline();
					
					switch (ret) {
					case -70010:
						Logger.logError(getClass(), "脱机交易失败,转联机");
						appState.dataStore.setTransType(258);
						appState.dataStore.setECashApproved(false);
						
						
						// The PAN taken from tag 5A is overwritten below whenever tag 57 is
						// present.
						byte[] track2Byte2 = emvCore.EmvGetTlvData(0x5A);
						String str2;
						if (track2Byte2 != null) {
							str2 = TerminalControl.trimPan(HexUtil.toHexString(track2Byte2, 0, track2Byte2.length));
							appState.dataStore.setPan(str2);
						}
						
						byte[] track1Data = emvCore.EmvGetTlvData(0x57);
						if (track1Data != null) {
							String strAc12 = HexUtil.toHexString(track1Data, 0, track1Data.length);
							appState.dataStore.setTrack2(HexUtil.toHexString(track1Data, 0, track1Data.length).getBytes());
							// The PAN is the hex of tag 57 up to the first 'D' separator; for
							// example, "1234567890D2512" gives "1234567890".
							String ss = strAc12.substring(0, strAc12.indexOf("D"));
							appState.dataStore.setPan(ss);
						} else {
							appState.dataStore.setPan((String)null);
						}
						// PAN SEQ NUMBER
						byte[] bPanSeq = emvCore.EmvGetTlvData(0x5F34);
						if (bPanSeq != null) {
							Logger.logError(getClass(), " " + HexUtil.toHexString(bPanSeq, 0, bPanSeq.length));
							appState.dataStore.setPanSeqNo(HexUtil.toHexString(bPanSeq, 0, bPanSeq.length));
						}
						else{
							appState.dataStore.setPanSeqNo(null);
						}
						// CUP is only a default used when no card org has been set, for example by
						// case 21.
						if(appState.dataStore.getCardOrg() == null){
							appState.dataStore.setCardOrg("CUP");
						}
						//  IC卡有效期
						byte[] bIcExpire = emvCore.EmvGetTlvData(0x5F24);
						if(bIcExpire != null)
						{
							Logger.logError(getClass(), " " + HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
							appState.dataStore.setExpireDate(HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
						}
						// PIN mode 0 and pinRequired prepare the following online PIN and CVM
						// steps.
						appState.dataStore.setPinMode(0);
						pinRequired = true;
						break;
					case -70001:
						msgHandler.sendEmptyMessage(msgCodeEleven);
						break;
					default:
						Logger.logError(getClass(), "交易拒绝");
						Logger.logError(getClass(), "trans denil");
						emvCore.EmvDevRelease();
						long OffSpdAmt2 = emvCore
								.QPbocGetAvailableOffSpdAmt();
						if (OffSpdAmt2 != -1) {
							appState.dataStore
									.setBalance(OffSpdAmt2+"");
						}
						appState.dataStore.setMessage(LanguageUtils
								.getInstance().localize("交易拒绝", "Transaction declined to"));
						appState.dataStore.setStatus(-1);
						msgHandler.sendEmptyMessageDelayed(msgDevRelease, 10);
						break;
					}
					break;
				}
				// Switches the kernel to channel 1, records StoragePaths.flagTwo as the channel
				// flag, and lets PbocController restart with its message 1.
				case msgCodeFourteen:// 使用接触界面
					if(sessionHelper==null)
					{
						sessionHelper = PbocController.getInstance();
					}
					emvCore.EmvSetTransChannel(1);
					sessionHelper.setEmvManager(emvCore);
					appState.dataStore.setChannelFlag(StoragePaths.flagTwo);
					sessionHelper.getHandler().sendEmptyMessage(1);
					break;
				// Stores the stripe-fallback message, then posts PbocController's message 9998.
				case msgCodeFifteen:// 使用磁条卡交易
					if(sessionHelper==null)
					{
						sessionHelper = PbocController.getInstance();
					}
					appState.dataStore
							.setMessage(LanguageUtils.getInstance()
									.localize("被磁条打断，请使用磁条进行交易",
											"To be interrupted by a magnetic stripe, use a magnetic stripe for the transaction"));
					sessionHelper.setEmvManager(emvCore);
					sessionHelper.getHandler().sendEmptyMessage(9998);
					break;
				// Reached from case 9 for balance queries. The balance is tag 9F79, read through
				// the card service.
				case msgCodeTwenty: {// 获取IC卡余额流程
					byte[] bytesCardNum = ServiceManager.getInstence().getCard().emvGetData(0x9F79);
					Logger.logInfo(getClass(), "9F79为:" + (bytesCardNum != null ? HexUtil.toHex(bytesCardNum, bytesCardNum.length) : null));
					long balance;
					if (bytesCardNum!=null) {
						// The tag's hex digits are parsed as a decimal number; for example, bytes
						// 00 00 00 01 23 45 give "000000012345" and a balance of 12345. An absent
						// tag gives -1 and notification code 65292.
						balance = Integer.parseInt(HexUtil.toHexString(bytesCardNum, 0, bytesCardNum.length));
					} else {
						balance = -1;
					}
					Logger.logInfo(getClass(), "查询余额为:" + balance);
					if (balance < 0) {
						intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65292);
						ResultNotifier.getInstance().notifyTypeWithData(0, intent);
					} else {
						mainHandler.postDelayed(ledOffTask, 750);
						BalanceIntent balanceIntent = new BalanceIntent(new Intent());
						appState.dataStore.setBalance(new StringBuilder(String.valueOf(balance)).toString());
						// The currency is the hex of tag 9F51, or "0156" when the tag is absent;
						// the balance is narrowed to int for the intent.
						byte[] tagBlance = ServiceManager.getInstence().getCard().emvGetData(0x9F51);
						if (tagBlance != null) {
							Logger.logInfo(getClass(), "9F51tagbytes:" + HexUtil.toHex(tagBlance, tagBlance.length));
							balanceIntent.setCurrencyAndBalance(HexUtil.toHexString(tagBlance, 0, tagBlance.length), (int) balance);
						} else {
							Logger.logInfo(getClass(), "9F51获取为null");
							balanceIntent.setCurrencyAndBalance("0156", (int) balance);
						}
						ResultNotifier.getInstance().notifyTypeWithData(10, balanceIntent.getIntent());
					}
					break;
				}
				// Builds the online request data. The card org comes from the AID prefix in tag
				// 4F, for example A000000333 gives CUP. It flashes LED 32, builds field 55, and
				// collects TC, the first byte of DF31, card sequence number, PAN and field 55 into
				// an EmvResultIntent sent with type 7.
				case msgCodeTwentyOne: {// 准备联机处理
					String f55Aid = "";
					EmvResultIntent emvResult = new EmvResultIntent(new Intent());
					byte[] aidData = emvCore.EmvGetTlvData(0x4F);//获取AID
					if (aidData != null) {
						f55Aid = HexUtil.toHexString(aidData, 0, aidData.length);
					}
					// The prefixes are distinct, so at most one of these checks sets the card org;
					// with no 4F the AID stays "" and none match.
					if (f55Aid.startsWith("A000000003")) {//设置卡类型
						appState.dataStore.setCardOrg("VIS");
					}
					if (f55Aid.startsWith("A000000004")) {
						appState.dataStore.setCardOrg("MCC");
					}
					if (f55Aid.startsWith("A000000005")) {
						appState.dataStore.setCardOrg("MAE");
					}
					if (f55Aid.startsWith("A000000065")) {
						appState.dataStore.setCardOrg("JCB");
					}
					if (f55Aid.startsWith("A000000333")) {
						appState.dataStore.setCardOrg("CUP");
					}
					Logger.logError(getClass(), "准备联机!");
					manager.setLedFlash(32, 500, 500);
					buildField55();// 得到55域
					Logger.logError(getClass(), "准备数据1");
					byte[] bytesTc = emvCore.EmvGetTlvData((short) 0x9F26);
					if (bytesTc != null) {
						emvResult.setTcData(HexUtil.toHexString(bytesTc, 0, bytesTc.length));
					}
					Logger.logError(getClass(), "准备数据2");
					// Only the first byte of tag DF31 is passed on as the result value.
					byte[] dAA = emvCore.EmvGetTlvData((short) 0xDF31);
					if (dAA != null) {
						emvResult.setAaResult(dAA[0]);
					}
					Logger.logError(getClass(), "准备数据3");
					byte[] bytesDate = emvCore.EmvGetTlvData(0x5F34);
					if (bytesDate != null) {
						emvResult.setCardSeqNum(HexUtil.toHexString(bytesDate, 0, bytesDate.length));
					}
					Logger.logError(getClass(), "准备数据4");
					byte[] bytesPan = emvCore.EmvGetTlvData(0x5A);
					if (bytesPan != null) {
						emvResult.setPan(HexUtil.toHexString(bytesPan, 0, bytesPan.length));
					} 
					Logger.logError(getClass(), "准备数据5");
					emvResult.setIcDataValue(HexUtil.toHexString(appState.fields[55].value, 0, appState.fields[55].length));
					Logger.logError(getClass(), "准备数据6");
					// Reversal data is the field 55 hex followed by the kernel's script result
					// hex, and is set only when a script result exists.
					byte[] reversal = emvCore.EmvGetScriptResult();
					if (reversal != null) {
						emvResult.setReversalData(new StringBuilder(HexUtil
								.toHexString(appState.fields[55].value, 0, appState.fields[55].length))
								.append(HexUtil.toHexString(reversal, 0, reversal.length)).toString());
					}
					ResultNotifier.getInstance().notifyTypeWithData(7, emvResult.getIntent());
					break;
				}
				// Collects card log entries through getLastTenDetails and stores each under its
				// list index, with the count, in a RecordIntent sent with type 11.
				case msgCodeTwentyTwo: {// 明细查询
					RecordIntent recordIntent = new RecordIntent(new Intent());
					Logger.logInfo(getClass(), "开始读取交易明细数据");
					Logger.logInfo(getClass(), "iLogIndex :" + logIndex);
					List<String> list = getLastTenDetails();
					for (int i = 0; i < list.size(); i++) {
						recordIntent.setRecord(i, list.get(i));
					}
					recordIntent.setRecordNum(list.size());
					ResultNotifier.getInstance().notifyTypeWithData(11, recordIntent.getIntent());
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception inside a case, including one from a kernel call, is reported to
				// listeners as state PBOC with code 65297 instead of propagating to the looper.
				intent = new Intent();
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 65297);
				ResultNotifier.getInstance().notifyTypeWithData(0, intent);
			}

		}
	};
	/**
	 * 获取最近的交易日志
	 * @return
	 */
	private List<String> getLastTenDetails() {
		// Reads card log records 1 to 99 in order and stops at the first null, so the list keeps
		// card order and holds at most 99 entries.
		Logger.logInfo(getClass(), "getLastTenDetailInquiryInfo() >>>>>");
		List<String> list = new ArrayList<String>();
		String log = null;
		for (int i = 1; i < 100; i++) {
			Logger.logInfo(getClass(), "读取第" + i + "条记录");
			try {
				log = emvCore.EmvReadCardLog(i);
			} catch (Exception e) {
				Logger.logInfo(getClass(), "读取日志出现异常 = " + e.getMessage());
			}
			Logger.logInfo(getClass(), "detailLog = " + log);
			if (log == null) {
				Logger.logInfo(getClass(), "log is null ....");
				break;
			}
			list.add(log);
		}
		Logger.logInfo(getClass(), "end getLastTenDetailInquiryInfo()");
		return list;
	}
	/**
	 * 转换字节位
	 * @param v
	 * @return
	 */
	public byte convertTagBits(byte v) {
		// Maps bits 5 and 4 (mask 0x30) of the byte to a cryptogram information value: 01 gives
		// 0x40, 10 gives 0x80, 11 gives 0x20, and 00 gives 0. For example, 0x90 & 0x30 = 0x10,
		// which shifts to 1 and returns 0x40.
		byte bRet = 0;
		switch ((byte) ((v & 0x30) >> 4)) {
		case 1:
			bRet = 0x40;
			break;
		case 2:
			bRet = (byte) 0x80;
			break;
		case 3:
			bRet = 0x20;
			break;
		default:
			break;
		}
		return bRet;
	}
	/**
	 * 前置处理
	 * @return
	 */
	public int preProcess(String strAmt) {
		// Configures the kernel for a contactless transaction before application selection. It
		// sets channel 4, QPBOC functions (plus PICC unless autoInit is set), online attributes
		// for type 258, terminal info, parameters and merchant name, and then the amount. Returns
		// -1 if EmvPreProc fails, otherwise 0.
		Logger.logInfo(this.getClass(), "DoPreProc>>>>>>  strAmt :" + strAmt);
		emvCore.EmvSetTransChannel(4);
		if (EmvManager.getInstance().autoInit) {
			emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC);
		} else {
			emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC | PosEmvCoreManager.SUPPORT_PICC);
		}
		// Electronic-cash marking is cleared for each new transaction; case 7 reads it after CVM.
		appState.txnStore.setECashTrans(false);

		Logger.logInfo(getClass(), "mApp.mCurrTran.getType() = " + appState.dataStore.getTransType());

		if (appState.dataStore.getTransType() == 258) {//联机
			if (appState.dataStore.isNotForceOnline()) {
				Logger.logInfo(getClass(), "不强制联机");
				//设置交易属性，不强制联机
				byte[] terninalTransAttr = emvCore.QPbocGetTerminalTransAttr();
				// When online is not forced, only bit 0x80 of byte 1 is cleared, for example 0xC0
				// becomes 0x40, and contact support is enabled alongside QPBOC.
				terninalTransAttr[1] &= 0x7f;
				emvCore.QPbocSetTerminalTransAttr(terninalTransAttr);
				emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC | PosEmvCoreManager.SUPPORT_ICC);
			} else {
				Logger.logInfo(getClass(), "强制联机");
				Logger.logInfo(getClass(),
						"mPosEmv.QPbocGetTerminalTransAttr() "
								+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
										emvCore.QPbocGetTerminalTransAttr().length));

				appState.dataStore.setTransType(258);
				byte[] terninalTransAttr = emvCore.QPbocGetTerminalTransAttr();
				// When online is forced, byte 0 gains bits 0x36 and byte 1 gains bit 0x80. The
				// modified array is written back to the kernel.
				terninalTransAttr[0] |= 0x36;
				terninalTransAttr[1] |= 0x80;
				emvCore.QPbocSetTerminalTransAttr(terninalTransAttr);
			}
		}
		PosTermInfo termInfo = emvCore.EmvGetTermInfo();//获取终端信息
		// bTransType is set to 2 on every call, whatever transaction type is stored.
		termInfo.bTransType = 2;
		emvCore.EmvSetTermInfo(termInfo);
		
		PosEmvParam params = emvCore.EmvGetTermPara();//获取终端参数
		// These capability changes depend only on the forced-online flag, not on the transaction
		// type, so they also apply to queries.
		if (!appState.dataStore.isNotForceOnline()) {
			params.ExCapability[3] |= 0x40;
			params.Capability[1] = (byte) 0xE9;
			params.Capability[1] |= 0x20;
		}
		String strMchName = appState.sessionStore.getMerchantName();//商户名称
		try {
			// The name is encoded in GB2312, the field is filled with spaces, and the name is
			// copied over it. Longer names are therefore truncated and shorter ones space-padded:
			// a 4-byte name in a 20-byte field leaves 16 trailing spaces. An encoding failure
			// skips EmvSetTermPara entirely.
			byte []name = strMchName.getBytes("gb2312");
			Arrays.fill(params.MerchName, " ".getBytes("gb2312")[0]);
			System.arraycopy(name, 0, params.MerchName, 0, Math.min(name.length, params.MerchName.length));
			Logger.logInfo(getClass(), "设置商户信息  name:"+strMchName);
			emvCore.EmvSetTermPara(params);
			Logger.logInfo(getClass(), "emv内核参数:"+emvCore.EmvGetTermPara().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The amount string is given to the kernel before EmvPreProc, which receives the same
		// string again.
		emvCore.EmvInputAmt(strAmt, null);//设置交易金额
		int ret = emvCore.EmvPreProc(strAmt);//交易预处理
		if ( ret!= 0) {
			Logger.logInfo(getClass(), "mPosEmv.EmvPreProc(strAmt) 失败");
			return -1;
		} else {
			Logger.logInfo(getClass(),
					"mPosEmv.QPbocGetTerminalTransAttr() "
							+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
									emvCore.QPbocGetTerminalTransAttr().length));

		}
		return 0;
	}
	/**
	 * 解析Field55域
	 * @param field55
	 * @return
	 */
	public int parseField55(byte[] field55) {
		// Walks a TLV buffer only to log each element. parseTlv returns the tag, the value offset
		// and the value length. For example, an element reported at offset 3 with length 8 moves
		// the cursor to 11.
		Logger.logInfo(getClass(), "parseF55 ..");
		Logger.logInfo(getClass(), "F55 len = " + field55.length);
		int iCur = 0;
		while (iCur < field55.length) {
			short[] tags = TerminalControl.parseTlv(field55, iCur);
			// Stops at the first malformed entry, at one that runs past the buffer, or at one that
			// would not move the cursor forward, which prevents an endless loop. The method
			// returns 0 in every case.
			if (tags == null || tags.length != 3
					|| tags[1] < 0 || tags[2] < 0
					|| field55.length < tags[1] + tags[2]
					|| tags[1] + tags[2] <= iCur)
				break;

			short offset = tags[1];
			short length = tags[2];
			byte[] data = new byte[length];
			System.arraycopy(field55, offset, data, 0, length);
			Logger.logInfo(QpbocTrans.class,
					"TLVParse ["
							+ StrUtil.formatTag(TerminalControl.tagToBytes(tags[0]),
									false) + "][" + tags[2] + "]["
							 + StrUtil.formatData(data) + "]");
			iCur = tags[1] + tags[2];
		}
		return 0;

	}
	
	/**
	 * 设置应用参数
	 */
	public void setAppState(  EmvManager emvManager) {
		// Replaces the shared static state object, so it affects every later call and handler
		// case.
		appState = emvManager;
	}
	
	/**
	 * 执行不使用handler的闪付流程
	 */
	public void runFlowWithoutHandler(){
		// Runs the contactless flow in the calling thread up to the kernel's transaction decision
		// and then hands off to msgHandler. The offline-approved path is the exception: it is
		// completed here through CVM, record reading, exception-file check, FDDA and the 513
		// result.
		Intent intent;
		Logger.logInfo(getClass(), "DoQPbocFlowWithoutHandler");
		PosAccessoryManager manager = PosAccessoryManager.getDefault();
		logMode = 0;
		/**
		 * 查余额和明细不需要GPO
		 */
		if (appState.dataStore.getTransType() != 280
				&& appState.dataStore.getTransType() != 281) {
			gpoRequired = true;
		} else {
			Logger.logInfo(this.getClass(), "查询余额或者明细");

			// Balance and detail queries skip GPO and, further down, the kernel transaction step;
			// their result goes straight to handler case 9.
			gpoRequired = false;
			if (emvCore == null) {
				emvCore =  PosEmvCoreManager.getDefault();
				emvCore.EmvEnvInit();
			}

			// preProcess runs here only for queries, with amount "0".
			preProcess("0");
			
			if (appState.dataStore.getTransType() == 281) {
				logMode = 1;
				logIndex = 0;
			}
		}
		// selectApplication returns codes already folded into its small set, so only -7, -5, -9
		// and the rest need distinguishing below.
		int ret = selectApplication();//选择应用
		
		Logger.logInfo(this.getClass(), "DoQpbocTrans() >>>>>  iret : " + ret);
		Logger.logInfo(getClass(),
				"DoQpbocTrans   QPbocGetTerminalTransAttr() "
						+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
								emvCore.QPbocGetTerminalTransAttr().length));
		if (ret != 0) {
			intent = new Intent();
			// Failures are reported directly: -7 and -5 as 65292, -9 (no ready application with
			// the A000000333 prefix) as 1001, and anything else as 771. The card is then removed
			// and closed.
			if (ret == -7 || ret == -5) {
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 65292);
			}else if(ret == -9){
				Logger.logInfo(getClass(), "外卡，请刷卡支付");
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 1001);
			} else {
				intent.putExtra("state", "PBOC");
				intent.putExtra("code", 771);
			}
			ResultNotifier.getInstance().notifyTypeWithData(0, intent);
			PedKeyManager ped = new PedKeyManager();
			ped.removeCard();
			ped.closeCard();
			return;
		}
		if (appState.dataStore.getTransType() != 280
				&& appState.dataStore.getTransType() != 281) {
			ret = emvCore.QPbocTerminalProcess();//获取交易结果
			Logger.logInfo(getClass(),
					"DoQpbocTrans   QPbocGetTerminalTransAttr() "
							+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
									emvCore.QPbocGetTerminalTransAttr().length));
			Logger.logInfo(this.getClass(), "QPbocTerminalProcess() >>>>>  iret : " + ret);
			try {
				ServiceManager.getInstence().getPboc().setLastErrCode(ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only -70008 from QPbocTerminalProcess continues here. Any other code reaches handler
			// case 4 through dataStore's next-message field.
			if (ret != -70008) {
				appState.dataStore.setNextMsg(4);
				appState.dataStore.setResultCode(ret);
				int msg = appState.dataStore.getNextMsg();
				getHandler().sendEmptyMessage(msg);
				return;
			}
			
			ret = emvCore.QPbocTrans();//pboc交易处理
			Logger.logInfo(this.getClass(),
					"QPbocTrans   QPbocGetTerminalTransAttr() "
							+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
									emvCore.QPbocGetTerminalTransAttr().length));
			Logger.logInfo(this.getClass(), "QPbocTrans() >>>>>  iret : " + ret);
			try {
				ServiceManager.getInstence().getPboc().setLastErrCode(ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any QPbocTrans result other than 1 is passed to handler case 9, where 0 declines, 2
			// goes online, and 80/81 fall back. Result 1 is completed below as an offline
			// approval.
			if (ret != 1) {
				Logger.logInfo(this.getClass(), "QPbocTrans() >>>>>  Msg.AC_TC");
				appState.dataStore.setNextMsg(9);
				appState.dataStore.setResultCode(ret);
				int msg = appState.dataStore.getNextMsg();
				getHandler().sendEmptyMessage(msg);
			} else {
				int iRet;
				Logger.logInfo(this.getClass(), "准备终端认证QPbocDoCvm");
				// An exception from CVM stops the transaction with status -9 and notification code
				// 65283.
				try {
					emvCore.QPbocDoCvm();
				} catch (Exception e) {

					Logger.logInfo(this.getClass(), "QPbocDoCvm() >>>>>  出错");
					appState.dataStore.setMessage(LanguageUtils.getInstance()
							.localize("发生错误,交易终止", "An error occurred and the transaction terminated"));

					appState.dataStore.setStatus(-9);
					intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 65283);
					ResultNotifier.getInstance().notifyTypeWithData(
							0, intent);
					return;
				}
				iRet = emvCore.QPbocReadRecordData();// 读记录
				Logger.logInfo(this.getClass(), "QPbocReadRecordData() >>>>>  iret : " + iRet);
				try {
					ServiceManager.getInstence().getPboc()
							.setLastErrCode(iRet);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Record-read failures: 80 and 81 become -2 and -3 and go to case 0 for contact or
				// stripe fallback, and -70004 is a blacklisted card (65283). -33 sends 65298 and
				// then also goes to case 0, with -33. Other codes fail with 65282.
				if (iRet != 0) {
					if (iRet == 80) {
						iRet = -2;
					} else if (iRet == 81) {
						iRet = -3;
					} else if (iRet == -70004) {
						//黑名单卡
						manager.setBeep(true, 1500, 500);
						
						try {
							Thread thread = Thread.currentThread();
							thread.sleep((long) 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.setBeep(true, 1500, 500);

						appState.dataStore
								.setMessage(LanguageUtils.getInstance().localize("该卡被列入黑名单",
												"The card was blacklisted"));

						appState.dataStore.setStatus(-1);
						intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65283);
						ResultNotifier.getInstance().notifyTypeWithData(
								0, intent);
						PedKeyManager ped = new PedKeyManager();
						ped.removeCard();
						ped.closeCard();
						return;
					} else if (iRet == -33) {
						Logger.logInfo(this.getClass(), "QPbocReadRecordData() >>>>>闪卡错误返回");
						intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65298);
						ResultNotifier.getInstance().notifyTypeWithData(
								0, intent);
					} else {
						appState.dataStore
								.setMessage(LanguageUtils.getInstance().localize("交易失败",
										"Transaction failure"));
						appState.dataStore.setStatus(-1);
						manager.setBeep(true, 1500, 500);	
						
						try {
							Thread thread = Thread.currentThread();
							thread.sleep((long) 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.setBeep(true, 1500, 500);
						
						PedKeyManager ped = new PedKeyManager();
						ped.removeCard();
						ped.closeCard();
						intent = new Intent();
						intent.putExtra("state", "PBOC");
						intent.putExtra("code", 65282);
						ResultNotifier.getInstance().notifyTypeWithData(
								0, intent);
						return;
					}
					// Only the -2, -3 and -33 cases reach here; the card is removed and closed
					// after case 0 is queued.
					appState.dataStore.setResultCode(iRet);
					appState.dataStore.setNextMsg(0);
					getHandler().sendEmptyMessage(appState.dataStore.getNextMsg());
					PedKeyManager ped = new PedKeyManager();
					ped.removeCard();
					ped.closeCard();
				} else {
					// When tag 9F74 is present, the exception file is enabled in the terminal info
					// and checked first. A -70004 result stops with the blacklist result.
					byte[] T9F74 = emvCore.EmvGetTlvData((short) 0x9F74);
					if (T9F74 != null) {
						PosTermInfo termInfo = emvCore.EmvGetTermInfo();
						termInfo.bExceptionFile = 1;
						emvCore.EmvSetTermInfo(termInfo);
						iRet = emvCore.EmvCheckException();
						if (iRet == -70004) {
							manager.setBeep(true, 1500, 500);
							
							try {
								Thread thread = Thread.currentThread();
								thread.sleep((long) 200);
							} catch (Exception e) {
								e.printStackTrace();
							}
							manager.setBeep(true, 1500, 500);

							appState.dataStore.setMessage(LanguageUtils
									.getInstance().localize("该卡被列入黑名单", "The card was blacklisted"));
							appState.dataStore.setStatus(-1);
							PedKeyManager ped = new PedKeyManager();
							ped.removeCard();
							ped.closeCard();
							intent = new Intent();
							intent.putExtra("state", "PBOC");
							intent.putExtra("code", 65283);
							ResultNotifier.getInstance()
									.notifyTypeWithData(
											0,
											intent);
							return;
						}
					}
					manager.setBeep(true, 1500, 500);
					
					// An FDDA failure is reported as notifyResult(8, 64261) with no data. Success
					// records balance, card data and tags for the 513 result.
					iRet = emvCore.QPbocFdda();
					Logger.logInfo(this.getClass(), "QPbocFdda() >>>>>  iret : " + iRet);
					try {
						ServiceManager.getInstence().getPboc()
								.setLastErrCode(iRet);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (iRet != 0) {// 失败
						ResultNotifier.getInstance().notifyResult(8, 64261, null);
					} else {
						mainHandler.postDelayed(ledOffTask, 750);
						long OffSpdAmt = emvCore.QPbocGetAvailableOffSpdAmt();
						Logger.logInfo(this.getClass(), "QPbocGetAvailableOffSpdAmt() >>>>>  "
								+ OffSpdAmt);
						appState.dataStore.setBalance(OffSpdAmt+"");

						// Electronic cash counts as approved only when tag 9F74 is present after
						// FDDA.
						byte[] b557 = emvCore.EmvGetTlvData((short) 0x9F74);
						if (null != b557) {
							appState.dataStore.setECashApproved(true);
						} else {
							appState.dataStore.setECashApproved(false);
						}
						byte[] bytesTrack2 = emvCore.EmvGetTlvData(0x5A);
						if (bytesTrack2 != null) {
							String s90 = TerminalControl
									.trimPan(HexUtil.toHexString(bytesTrack2, 0, bytesTrack2.length));
							appState.dataStore.setPan(s90);
						}
						else{
							appState.dataStore.setPan((String)null);
						}
						byte[] bytesPanSeq = emvCore.EmvGetTlvData(0x5F34);
						if (bytesPanSeq != null) {
							Logger.logError(getClass(), " "
									+ HexUtil.toHexString(bytesPanSeq, 0, bytesPanSeq.length));
							appState.dataStore.setPanSeqNo(HexUtil.toHexString(bytesPanSeq, 0, bytesPanSeq.length));
						}
						else{
							appState.dataStore.setPanSeqNo(null);
						}
					
						//  IC卡有效期
						byte[] bIcExpire = emvCore.EmvGetTlvData(0x5F24);
						if(bIcExpire != null)
						{
							Logger.logError(getClass(), " " + HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
							appState.dataStore.setExpireDate(HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
						}
						if(appState.dataStore.getCardOrg() == null){
							appState.dataStore.setCardOrg("CUP");
						}
						// Result code 0 and status 0 mark the offline approval in dataStore before
						// the result intent is built.
						appState.dataStore.setResultCode(0);
						appState.dataStore
								.setMessage(LanguageUtils.getInstance().localize("交易成功",
										"A successful deal"));
						appState.dataStore.setStatus(0);

						String field_tvr = null;
						String field_tsi = null;
						String field_tc = null;
						String field_aid = null;
						String field_atc = null;
						String field_Label = null;
						String field_app_name = null;
						String field_IAD = null;
						String field_AIP = null;
						String field_CSN = null;
						String field_UNPRNUM = null;
						String field_CVMR = null;
						String field_TERMCAP = null;

						byte[] byteTVR = emvCore.EmvGetTlvData(0x95);
						if (byteTVR != null) {
							field_tvr = HexUtil.toHexString(byteTVR, 0, byteTVR.length);
						}

						byte[] byteTSI = emvCore.EmvGetTlvData(0x9B);
						if (byteTSI != null) {
							field_tsi = HexUtil.toHexString(byteTSI, 0, byteTSI.length);
						}
						byte[] byteTC = emvCore.EmvGetTlvData((short) 0x9F26);
						if (byteTC != null) {
							field_tc = HexUtil.toHexString(byteTC, 0, byteTC.length);
						}

						byte[] byteAID = emvCore.EmvGetTlvData(0x84);
						if (byteAID != null) {
							field_aid = HexUtil.toHexString(byteAID, 0, byteAID.length);
						}

						byte[] byteATC = emvCore.EmvGetTlvData((short) 0x9F36);
						if (byteATC != null) {
							field_atc = HexUtil.toHexString(byteATC, 0, byteATC.length);
						}

						byte[] bytelable = emvCore.EmvGetTlvData(0x50);
						if (bytelable != null) {
							try {
								field_Label = new String(bytelable, "GBK");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
						byte[] byteAPN = emvCore.EmvGetTlvData((short) 0xFF21);
						if (byteAPN != null) {
							try {
								field_app_name = new String(byteAPN, "GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						byte[] byteIAD = emvCore.EmvGetTlvData((short) 0x9F10);
						if (byteIAD != null) {
							field_IAD = HexUtil.toHexString(byteIAD, 0, byteIAD.length);
						}

						byte[] byteAIP = emvCore.EmvGetTlvData(0x82);
						if (byteAIP != null) {
							field_AIP = HexUtil.toHexString(byteAIP, 0, byteAIP.length);
						}

						byte[] byteCSN = emvCore.EmvGetTlvData(0x5F34);
						if (byteCSN != null) {
							field_CSN = HexUtil.toHexString(byteCSN, 0, byteCSN.length);
						}

						byte[] byteUNPRNUM = emvCore.EmvGetTlvData((short) 0x9F37);
						if (byteUNPRNUM != null) {
							field_UNPRNUM = HexUtil.toHexString(byteUNPRNUM, 0, byteUNPRNUM.length);
						}

						byte[] byteCVMR = emvCore.EmvGetTlvData((short) 0x9F34);
						if (byteCVMR != null) {
							field_CVMR = HexUtil.toHexString(byteCVMR, 0, byteCVMR.length);
						}

						byte[] byteTERMCAP = emvCore.EmvGetTlvData((short) 0x9F33);
						if (byteTERMCAP != null) {
							field_TERMCAP = HexUtil.toHexString(byteTERMCAP, 0, byteTERMCAP.length);
						}
						intent = new Intent();
						intent.putExtra("TC", byteTC == null ? null : field_tc);
						intent.putExtra("TVR", field_tvr);
						intent.putExtra("AID", field_aid);
						intent.putExtra("ATC", field_atc);
						intent.putExtra("TSI", field_tsi);
						intent.putExtra("APP_LABEL", field_Label);
						intent.putExtra("APN", field_app_name);
						intent.putExtra("IAD", field_IAD);
						intent.putExtra("AIP", field_AIP);
						intent.putExtra("CSN", field_CSN);
						intent.putExtra("Unpr Num", field_UNPRNUM);
						intent.putExtra("CVMR", field_CVMR);
						intent.putExtra("Term Cap", field_TERMCAP);
						Logger.logError(getClass(), "TC"+field_tc);
						Logger.logError(getClass(), "TVR"+field_tvr);
						Logger.logError(getClass(), "AID"+field_aid);
						Logger.logError(getClass(), "ATC"+field_atc);
						Logger.logError(getClass(), "TSI"+field_tsi);
						Logger.logError(getClass(), "APP_LABEL"+field_Label);
						Logger.logError(getClass(), "APN"+field_app_name);
						Logger.logError(getClass(), "IAD"+field_IAD);
						Logger.logError(getClass(), "AIP"+field_AIP);
						Logger.logError(getClass(), "CSN"+field_CSN);
						Logger.logError(getClass(), "Unpr Num"+field_UNPRNUM);
						Logger.logError(getClass(), "CVMR"+field_CVMR);
						Logger.logError(getClass(), "Term Cap"+field_TERMCAP);
						// Field 55 is built here because its hex becomes the script data of the
						// offline result.
						buildField55();
						ScriptResultIntent result  = new ScriptResultIntent(intent);
						Logger.logError(getClass(), "电子现金交易成功");
						int intScriptLeng = appState.fields[55].length;
						result.setScriptData(HexUtil.toHexString(appState.fields[55].value, 0,intScriptLeng));
						result.setResult(0);
						Logger.logError(getClass(), "setResult(0)");
						// Only the first 8 bytes of tag 9F26 are formatted as TC data.
						byte []tcData  = emvCore.EmvGetTlvData((short) 0x9F26);
						result.setTcData(HexUtil.toHexString(tcData, 0,8));
						
						
						byte[] rData1 = buildReversalField55(); // 生成55域冲正数据			
						// bcdToAscii writes two characters per input byte, so a 20-byte reversal
						// TLV becomes a 40-character string.
						byte[] rData = new byte[rData1.length*2];
						BytesUtil.bcdToAscii(rData1, 0, rData, 0, rData.length, true);
						result.setReversalData(new String(rData ,0,rData.length));
						Logger.logError(getClass(), "setReversalData");
						
						ResultNotifier.getInstance().notifyResult(8, 513, result.getIntent());
					}
				}
			}
		} else {
			// Queries reach here with ret 0; case 9 then routes them to the balance (20) or detail
			// (22) case.
			appState.dataStore.setNextMsg(9);
			appState.dataStore.setResultCode(ret);
			int msg = appState.dataStore.getNextMsg();
			getHandler().sendEmptyMessage(msg);

		}
	
	}

	/**
	 * 读取卡片信息(卡号、二磁道、卡序号、有效期)
	 * @return 0 成功, 其他 失败
	 */
	public int readCardInfo() {
		// Reads only the card's identifying data without completing a payment. It runs selection,
		// terminal process and transaction, then QPbocReadPanByReadRecord, and fills txnRecord and
		// dataStore. Returns the selection code when selection fails, -1 when terminal process is
		// not -70008 or the transaction returns -70001 or -9, and 0 otherwise.
		txnRecord = new CardInfoIntent(new Intent());
		logMode = 0;
		// preProcess always runs first with amount "0", and query types run it a second time
		// below.
		preProcess("0");
		if (appState.dataStore.getTransType() != 280
				&& appState.dataStore.getTransType() != 281) {
			gpoRequired = true;
		} else {
			Logger.logInfo(getClass(), "简易流程查询余额或者明细");
			gpoRequired = false;
			if (emvCore == null) {
				emvCore = PosEmvCoreManager.getDefault();
				emvCore.EmvEnvInit();
			}
			preProcess("0");
			if (appState.dataStore.getTransType() == 281) {
				logMode = 1;
				logIndex = 0;
			}
		}
		int ret = selectApplication();
		if (ret == 0) {
			if (appState.dataStore.getTransType() != 280
					&& appState.dataStore.getTransType() != 281) {
				int termRet = emvCore.QPbocTerminalProcess();
				try {
					ServiceManager.getInstence().getPboc().setLastErrCode(termRet);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only -70008 lets the read continue, matching the gate in runFlowWithoutHandler.
				if (termRet != -70008) {
					ret = -1;
				} else {
					int transRet = emvCore.QPbocTrans();
					try {
						ServiceManager.getInstence().getPboc().setLastErrCode(transRet);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (transRet != -70001 && transRet != -9) {
						// The record-read code is only recorded with the PBOC service; the tags
						// are then used as far as they are present.
						int readRet = emvCore.QPbocReadPanByReadRecord();
						try {
							ServiceManager.getInstence().getPboc().setLastErrCode(readRet);
						} catch (Exception e) {
							e.printStackTrace();
						}
						byte[] bytesPan = emvCore.EmvGetTlvData(0x5A);
						if (bytesPan != null) {
							String pan = TerminalControl.trimPan(HexUtil.toHexString(bytesPan, 0, bytesPan.length));
							appState.dataStore.setPan(pan);
							txnRecord.setPan(pan);
							txnRecord.setMaskedPan(DataUtil.maskPan(pan, true));
						}
						byte[] track2Data = emvCore.EmvGetTlvData(0x57);
						if (track2Data != null) {
							String track2 = HexUtil.toHexString(track2Data, 0, track2Data.length);
							appState.dataStore.setTrack2(HexUtil.toHexString(track2Data, 0, track2Data.length).getBytes());
							txnRecord.setTrack2(HexUtil.toHexString(track2Data, 0, track2Data.length));
							// As in case 12, the track 2 hex up to the first 'D' replaces the PAN
							// taken from tag 5A.
							String pan = track2.substring(0, track2.indexOf("D"));
							appState.dataStore.setPan(pan);
						} else {
							appState.dataStore.setPan((String) null);
						}
						byte[] bytesPanSeq = emvCore.EmvGetTlvData(0x5F34);
						if (bytesPanSeq != null) {
							Logger.logError(getClass(), " " + HexUtil.toHexString(bytesPanSeq, 0, bytesPanSeq.length));
							appState.dataStore.setPanSeqNo(HexUtil.toHexString(bytesPanSeq, 0, bytesPanSeq.length));
							txnRecord.setCardSequenceNumber(HexUtil.toHexString(bytesPanSeq, 0, bytesPanSeq.length));
						} else {
							appState.dataStore.setPanSeqNo(null);
							txnRecord.setCardSequenceNumber(null);
						}
						if (appState.dataStore.getCardOrg() == null) {
							appState.dataStore.setCardOrg("CUP");
						}
						//  IC卡有效期
						byte[] bIcExpire = emvCore.EmvGetTlvData(0x5F24);
						if (bIcExpire != null) {
							Logger.logError(getClass(), " " + HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
							appState.dataStore.setExpireDate(HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
							txnRecord.setExpiredDate(HexUtil.toHexString(bIcExpire, 0, bIcExpire.length));
						}
						ret = 0;
					} else {
						ret = -1;
					}
				}
			} else {
				// Queries hand off to handler case 9 and report 0 here, since their data arrives
				// through later notifications.
				appState.dataStore.setNextMsg(9);
				appState.dataStore.setResultCode(ret);
				int msg = appState.dataStore.getNextMsg();
				getHandler().sendEmptyMessage(msg);
				ret = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Entry point for posting into the handler state machine; both flows use it to start a case
	 * from dataStore's next-message value.
	 */
	public Handler getHandler() {
		return msgHandler;
	}
	/**
	 * Host response read by handler case 8 through CardResponse.
	 */
	private Intent pendingIntent = null;
	private Intent pendingIntentAlt = null;
	
	/**
	 * 选择应用
	 * @return 0 成功, -9 外卡
	 * 
	 */
	public int selectApplication(){
		// Builds the application list and selects an application, folding kernel codes into a
		// small set. The results are 0 for success, -2 and -3 for 80 and 81, -5 for -70022, -6 for
		// -70004, -7 for -70001, -9 when checkAppList finds no A000000333 application, and -4 for
		// anything else. ret starts at -9, which is also the result when the selection call throws
		// after sending code 65282.
		int ret = -9;
		Intent intent;
		// TVR and TSI are reset to all-zero hex strings (5 and 2 bytes) before each selection.
		appState.dataStore.setTvr("0000000000");
		appState.dataStore.setTsi("0000");
		Logger.logError(getClass(), "DoQpbocTrans>>>>>");
		int listRet = emvCore.EmvCreateAppList(logMode);//构造应用列表
		Logger.logError(getClass(), "EmvCreateAppList[ret]: " + listRet);
		try {
			ServiceManager.getInstence().getPboc()
					.setLastErrCode(listRet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch (listRet) {
		case 0:
			// Only a checkAppList result of -1 or -9 skips selection; -1 becomes -4, while -9
			// keeps the initial value.
			switch (checkAppList()) {
			case -9:
				Log.e(logTag, "外卡");
				break;

			case -1:
				Log.e(logTag, "选择应用出错");
				ret = -4;
				break;

			default:
				Logger.logError(getClass(), "goto EmvSelect App");
				Logger.logInfo(getClass(),
						"EmvCreateAppList   QPbocGetTerminalTransAttr() "
								+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
										emvCore.QPbocGetTerminalTransAttr().length));
				try {
					// logMode 1 uses the log-reading selection; otherwise gpoRequired chooses
					// between selection with and without GPO.
					if (logMode == 0) {
						if (!gpoRequired) {
							Logger.logInfo(getClass(), "无读取log无GPO选择应用");
							ret = emvCore.PiccSelectAppNoGPO(0);
						}else {
							Logger.logInfo(getClass(), "无读取log有GPO选择应用");
							ret = emvCore.EmvSelectApp(0, 0);
						}
					} else {
						Logger.logInfo(getClass(), "有读取log有GPO选择应用");
						ret = emvCore.EmvSelectAppForLog(0, 1, 0);
					}
				} catch (Exception e) {
					intent = new Intent();
					intent.putExtra("state", "PBOC");
					intent.putExtra("code", 65282);
					ResultNotifier.getInstance().notifyTypeWithData(0, intent);
					break;
				}
				try {
					ServiceManager.getInstence().getPboc()
							.setLastErrCode(ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.logInfo(getClass(),
						"EmvSelectApp   QPbocGetTerminalTransAttr() "
								+ HexUtil.toHex(emvCore.QPbocGetTerminalTransAttr(),
										emvCore.QPbocGetTerminalTransAttr().length));
				Logger.logError(getClass(), "EmvSelect App[ret]:" + ret);
				
				try {
					// Tag 9F68 is read through the card service only for logging; failures are
					// printed and do not affect ret.
					byte [] a9F68 = ServiceManager.getInstence().getCard()
							.emvGetData(0x9F68);
					if(a9F68!=null){
						Logger.logError(getClass(), "[9f68]:" + HexUtil
								.toHex(a9F68, a9F68.length));
					}else{
						Logger.logError(getClass(), "[9f68]:" + "null");
					}
						
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The mapping keeps 80 and 81 distinct because case 0 and the flows turn them into
				// contact and stripe fallback.
				if (ret == 80) {
					ret = -2;
				} else if (ret == 81) {
					ret = -3;
				} else if (ret == -70022) {
					ret = -5;
				} else if (ret == -70004) {// 黑名单
					ret = -6;
				} else if (ret == -70001) {
					ret = -7;
				} else if (ret != 0) {
					ret = -4;
				} else {
					ret = 0;
				}
				break;
			}
		break;

		// List-building codes 80 and 81 map the same way as selection codes; any other non-zero
		// code is -4.
		case 80:
			ret = -2;
			break;
		case 81:
			ret = -3;
			break;
		default:
			ret = -4;
			break;
		}
		return ret;
	}
	/**
	 * 校验应用列表
	 * @return 0 成功
	 *         -1 应用列表不存在
	 *         -9 外卡
	 */
	public int checkAppList()
	{
		// Returns -1 with a message when the kernel lists no application, and 0 when the ready
		// list is null. Otherwise it returns -9 when no ready application's first 5 AID bytes read
		// A000000333 in hex, and 0 when at least one does.
		int ret = -1;
		int numOfApp = emvCore.EmvGetAppListNum();
		Log.d(logTag, "appnum = "+numOfApp);
		if(numOfApp == 0){
			Log.e(logTag,"no app in Applist");
			appState.dataStore.setMessage(LanguageUtils.getInstance()
					.localize("应用列表不存在", "The application list does not exist"));
			return ret;
		}else{//查看应用列表
			PosEmvAppList []appLists = emvCore.EmvGetReadyAppList();
			if(appLists == null)
			{
				ret = 0;
			}
			else
			{
				int index = -1;
				int numOfUniqueCard = 0;
				Log.d(logTag,"EMV_APPLIST-------1");
				for(int i=0;i<appLists.length;i++)
				{
					// Each AID must hold at least 5 bytes, because the hex prefix is taken from a
					// fixed 5-byte range.
					String strAid = HexUtil.toHexString(appLists[i].AID, 0, 5);
					Log.d(logTag,"strAid = "+strAid);
					if("A000000333".equals(strAid))
					{
						Log.d(logTag,"EMV_APPLIST(i = "+i+")");
						numOfUniqueCard++;
						index = i;
					}
				}
				if(index==-1)
				{
					Log.e(logTag,"外卡");
					return -9;
				}
			}
			ret =0;
		}
		return ret;
	}
	
	/**
	 * 生成55域
	 * @return 0 成功, -1 不支持的交易类型
	 */
	public int buildField55(){
		// Assembles field 55 as TLV in a 256-byte buffer for the transaction types listed below
		// and stores a trimmed copy in appState.fields[55]. Other types return -1 and leave that
		// field as it was, and cases 2 and 21 and the offline path read it afterwards. Each putTlv
		// returns the new end offset, which becomes the offset for the next tag.
		int ret = 0;
		Logger.logInfo(getClass(), "setF55_BILL...");
		byte[] data = new byte[256];
		int funType = appState.dataStore.getTransType();
		Logger.logInfo(this.getClass(), "funType = " + funType);
		switch (appState.dataStore.getTransType()) {
		case 258:
		case 259:
		case 260:
		case 261:
		case 270:
		case 274:
		case 275:
		case 276:
		case 278:
		case 279:
		case 283:
		case 287:
		case 288:
		case 289:
		case 290: {
			Logger.logInfo(getClass(), " %%%%     mPosEmv : " + emvCore);
			int len;
			// If 9F26 is absent, writing starts at offset 0; otherwise the cryptogram is written
			// with a fixed length of 8.
			byte[] appCryp = emvCore.EmvGetTlvData((short) 0x9F26);
			if (appCryp != null) {
				Logger.logInfo(getClass(), "0x9F26[appCryp]:" + HexUtil.toHex(appCryp, appCryp.length));
				len = TerminalControl.putTlv((short) 0x9F26, appCryp, 0, data, 0, 8);
			} else {
				len = 0;
			}
			byte[] iad = emvCore.EmvGetTlvData((short) 0x9F10);
			if (iad != null) {
				Logger.logInfo(getClass(), "0x9F10[IAD]:" + HexUtil.toHexString(iad, 0, iad.length));
				len = TerminalControl.putTlv((short) 0x9F10, iad, 0, data, len, iad.length);
			}
			// Without tag 9F27, the CID is derived from IAD byte 4 through convertTagBits; for
			// example, 0x90 gives 0x40. This requires an IAD of at least 5 bytes.
			byte[] cid = emvCore.EmvGetTlvData((short) 0x9F27);
			if (cid != null) {
				Logger.logInfo(getClass(), "1>>>>0x9F27[CID]:" + HexUtil.toHexString(cid, 0, cid.length));
				len = TerminalControl.putTlv((short) 0x9F27, cid, 0, data, len, 1);
			} else if (iad != null) {
				// 由IAD推算CID
				byte[] cidFromIad = {convertTagBits(iad[4])};
				Logger.logInfo(getClass(), "2>>>>0x9F27[CID]:" + HexUtil.toHexString(cidFromIad, 0, cidFromIad.length));
				len = TerminalControl.putTlv((short) 0x9F27, cidFromIad, 0, data, len, 1);
			}
			byte[] unpredNum = emvCore.EmvGetTlvData((short) 0x9F37);
			if (unpredNum != null) {
				Logger.logInfo(getClass(), "0x9F37[unpredNum]:" + HexUtil.toHexString(unpredNum, 0, unpredNum.length));
				len = TerminalControl.putTlv((short) 0x9F37, unpredNum, 0, data, len, 4);
			}
			byte[] atc = emvCore.EmvGetTlvData((short) 0x9F36);
			if (atc != null) {
				Logger.logInfo(getClass(), "0x9F36[ATC]:" + HexUtil.toHexString(atc, 0, atc.length));
				len = TerminalControl.putTlv((short) 0x9F36, atc, 0, data, len, 2);
			}
			byte[] tvr = emvCore.EmvGetTlvData(0x95);
			if (tvr != null) {
				Logger.logInfo(getClass(), "0x95[TVR]:" + HexUtil.toHexString(tvr, 0, tvr.length));
				len = TerminalControl.putTlv((short) 0x95, tvr, 0, data, len, 5);
			}
			byte[] transDate = emvCore.EmvGetTlvData(0x9A);
			if (transDate != null) {
				Logger.logInfo(getClass(), "0x9A[transDate]: " + HexUtil.toHex(transDate, transDate.length));
				len = TerminalControl.putTlv((short) 0x9A, transDate, 0, data, len, 3);
			}
			byte[] transType = emvCore.EmvGetTlvData(0x9C);
			if (transType != null) {
				Logger.logInfo(getClass(), "0x9C[transType]:" + HexUtil.toHexString(transType, 0, transType.length));
				len = TerminalControl.putTlv((short) 0x9C, transType, 0, data, len, 1);
			}
			// An absent amount (9F02) writes nothing; its position in the buffer is simply
			// skipped.
			byte[] transAmount = emvCore.EmvGetTlvData((short) 0x9F02);
			if (transAmount == null) {
				Logger.logInfo(getClass(), "0x9F02 is null");
				"000000".getBytes();
			} else {
				Logger.logInfo(getClass(), "0x9F02[transAmount]:" + HexUtil.toHexString(transAmount, 0, transAmount.length));
				len = TerminalControl.putTlv((short) 0x9F02, transAmount, 0, data, len, 6);
			}
			byte[] currencyCode = emvCore.EmvGetTlvData(0x5F2A);
			if (currencyCode != null) {
				Logger.logInfo(getClass(),
						"0x5F2A[currencyCode]:" + HexUtil.toHexString(currencyCode, 0, currencyCode.length));
				len = TerminalControl.putTlv((short) 0x5F2A, currencyCode, 0, data, len, 2);
			}
			byte[] appInter = emvCore.EmvGetTlvData(0x82);
			if (appInter != null) {
				Logger.logInfo(getClass(), "0x82[appInter]:" + HexUtil.toHexString(appInter, 0, appInter.length));
				len = TerminalControl.putTlv((short) 0x82, appInter, 0, data, len, 2);
			}
			byte[] terCounCode = emvCore.EmvGetTlvData((short) 0x9F1A);
			if (terCounCode != null) {
				Logger.logInfo(getClass(),
						"0x9F1A[terCounCode]:" + HexUtil.toHexString(terCounCode, 0, terCounCode.length));
				len = TerminalControl.putTlv((short) 0x9F1A, terCounCode, 0, data, len, 2);
			}
			// Amount other (9F03) is always written, as six zero bytes when absent.
			byte[] amountOther = emvCore.EmvGetTlvData((short) 0x9F03);
			if (amountOther == null) {
				amountOther = new byte[6];
			}
			Logger.logInfo(getClass(), "0x9F03[amountOther]:" + HexUtil.toHexString(amountOther, 0, amountOther.length));
			len = TerminalControl.putTlv((short) 0x9F03, amountOther, 0, data, len, 6);
			byte[] terCapab = emvCore.EmvGetTlvData((short) 0x9F33);
			Logger.logInfo(getClass(), "0x9F33[terCapab]:" + HexUtil.toHexString(terCapab, 0, terCapab.length));
			len = TerminalControl.putTlv((short) 0x9F33, terCapab, 0, data, len, 3);
			byte[] temp;
			// Quick-pass transactions add their own tag set and end with 8A, defaulting to "Y1".
			// Other transactions always include 9F34 (three zero bytes if absent), plus tags 91,
			// 71, 72, DF31 and 9F63 when present.
			if (appState.dataStore.isQuickPass()) {
				Logger.logInfo(getClass(), "获取电子现金快速支付TAG");
				temp = emvCore.EmvGetTlvData((short) 0x9F1E);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F1E[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F1E, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData(0x84);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x84[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x84, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F09);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F09[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F09, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F41);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F41[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F41, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F34);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F34[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F34, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F35);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F35[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F35, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F74);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F74[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F74, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F63);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F63[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F63, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData(0x8A);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x8A[authResCode]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x8A, temp, 0, data, len, 2);
				} else {
					len = TerminalControl.putTlv((short) 0x8A, "Y1".getBytes(), 0, data, len, 2);
				}
			} else {
				temp = emvCore.EmvGetTlvData((short) 0x9F34);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F34[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F34, temp, 0, data, len, temp.length);
				} else {
					len = TerminalControl.putTlv((short) 0x9F34, new byte[3], 0, data, len, 3);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F35);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F35[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F35, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F1E);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F1E[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F1E, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData(0x84);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x84[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x84, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F09);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F09[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F09, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F41);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F41[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F41, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData(0x91);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x91[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x91, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData(0x71);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x71[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x71, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData(0x72);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x72[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x72, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0xDF31);
				if (temp != null) {
					Logger.logInfo(getClass(), "0xDF31[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0xDF31, temp, 0, data, len, temp.length);
				}
				temp = emvCore.EmvGetTlvData((short) 0x9F63);
				if (temp != null) {
					Logger.logInfo(getClass(), "0x9F63[DataOut]:" + HexUtil.toHexString(temp, 0, temp.length));
					len = TerminalControl.putTlv((short) 0x9F63, temp, 0, data, len, temp.length);
				}
			}
		    
		    // Only the first len bytes are kept; parseField55 just logs them, and the copy becomes
		    // field 55's value and length.
		    temp = new byte[len];
		    System.arraycopy(data, 0, temp, 0, temp.length);
		    Logger.logInfo(this.getClass(), "Field55: " + HexUtil.toHex(temp, temp.length));
		    parseField55(temp);
			appState.fields[55].enabled = true;
			appState.fields[55].value = temp;
			appState.fields[55].length = temp.length;
			
			break;
		}
		default:
			ret = -1;
			break;
		}
		return ret;
	}
	
	/**
	 * 生成55域冲正数据
	 */
	public byte[] buildReversalField55() {
		// Builds reversal TLV data from TVR (95, fixed length 5), then 9F1E and IAD (9F10) when
		// present. It returns a copy trimmed to the written length, which callers hex-encode into
		// their result.
		Logger.logInfo(this.getClass(), "setReverseF55 ....");
		byte[] reveserF55 = new byte[256];
		int reveserF55Len = TerminalControl.putTlv((short) 0x95, emvCore.EmvGetTlvData(0x95), 0, reveserF55, 0, 5);
		byte[] Data = emvCore.EmvGetTlvData((short) 0x9F1E);
		if (Data != null) {
			reveserF55Len = TerminalControl.putTlv((short) 0x9F1E, Data, 0, reveserF55, reveserF55Len, Data.length);
		}
		byte[] iad = emvCore.EmvGetTlvData((short) 0x9F10);
		if (iad != null) {
			reveserF55Len = TerminalControl.putTlv((short) 0x9F10, iad, 0, reveserF55, reveserF55Len, iad.length);
		}
		// The copy is sized to the offset returned by the last putTlv, so unused buffer bytes are
		// dropped.
		byte[] reversF55 = new byte[reveserF55Len];
		System.arraycopy(reveserF55, 0, reversF55, 0, reveserF55Len);
	
		Logger.logInfo(this.getClass(), "revers55 = " + HexUtil.toHex(reversF55, reveserF55Len));        

		return reversF55;
	}
	
	
}
