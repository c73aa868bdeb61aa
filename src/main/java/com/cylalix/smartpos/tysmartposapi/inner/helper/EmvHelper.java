/*
 * Gives callers one process-wide entry point to an EmvProcessImpl kernel and to the EMV parameter
 * files kept through TerminalApi. Construction gets the kernel, turns its logging on, and starts a
 * background thread that seeds the terminal config, AID and CAPK files from assets when they are
 * absent. Most transaction methods forward straight to the kernel. The parameter methods read a
 * record list from TerminalApi, compare it with the incoming record, and either append it or
 * rewrite the whole file as hex text, one record per line. The seeding thread locks the helper
 * instance, but no other method takes that lock.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.content.Context;

import com.cylalix.smartpos.emv.trade.DefaultListener;
import com.cylalix.smartpos.emv.trade.EmvProcessImpl;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;
import com.cylalix.smartpos.tysmartposapi.inner.model.AidParam;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.CapkParam;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.Tlv;
import com.cylalix.smartpos.tysmartposapi.utils.tlv.TlvUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EmvHelper {
    /**
     * Log tag taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    public static final String PATH = "/data/system/";
    /**
     * System files under PATH; the parameter setters below rewrite these files in full when they
     * replace a record.
     */
    public static final String PATH_CAPK = "/data/system/capk.txt";
    public static final String PATH_AID = "/data/system/aid.txt";
    public static final String PATH_IC_AID = "/data/system/ic_aid.txt";
    public static final String PATH_RF_AID = "/data/system/rf_aid.txt";
    public static final String PATH_TERM_CONFIG = "/data/system/termConfig.txt";
    /**
     * Asset names that saveEmvConfig loads only when the matching system file does not exist yet.
     */
    public static final String CAPK_PROP = "capk.properties";
    public static final String AID_PROP = "aid.properties";
    public static final String TERM_CONFIG_PROP = "termConfig.properties";
    private final Context mContext;
    private final EmvProcessImpl mEmvProcess;
    private final TerminalApi mTerminalApi;

    /**
     * Only getInstance calls this constructor, so there is at most one kernel binding per process.
     */
    private EmvHelper(DeviceApi deviceApi, TerminalApi terminalApi, Context context){
        mContext = context;
        mTerminalApi = terminalApi;

        mEmvProcess = EmvProcessImpl.getInstance(deviceApi, terminalApi, context);
        // Must come after mEmvProcess is assigned, because setEmvLogSwitch forwards to the kernel.
        setEmvLogSwitch(true);

        // 系统文件不存在时从assets写入默认的终端参数、aid和capk
        saveEmvConfig();
    }

    /**
     * Lazily created shared instance; see getInstance.
     */
    private static EmvHelper mEmvHelper;

    /**
     * Double-checked creation: once the instance exists, later arguments are ignored and the first
     * caller's DeviceApi, TerminalApi and Context stay in use.
     */
    public static EmvHelper getInstance(DeviceApi deviceApi, TerminalApi terminalApi, Context context){
        if(mEmvHelper == null){
            synchronized(EmvHelper.class){
                if(mEmvHelper == null){
                    mEmvHelper = new EmvHelper(deviceApi, terminalApi, context);
                }
            }
        }
        return mEmvHelper;
    }

    /**
     * Runs on its own thread, so the constructor returns before any asset is read and early
     * callers may see files that are not seeded yet.
     */
    private void saveEmvConfig(){
        (new Thread(new Runnable() {
            public void run() {
                // Holds the helper's monitor for the whole seeding run, so two runs on the same
                // instance cannot interleave.
                synchronized (EmvHelper.this){
                    TYLog.i(TAG, "--->> saveEmvConfig");
                    Properties mProps = new Properties();

                    try {
                        // 存储termConfig.properties
                        if (!mTerminalApi.isFileExist(PATH_TERM_CONFIG)) {
                            // The same Properties object is reused for all three assets; clearing
                            // it first keeps keys from an earlier asset from being fed to addAid
                            // or addCapk.
                            mProps.clear();
                            mProps.load(mContext.getAssets().open(TERM_CONFIG_PROP));
                            // The termConfig asset is expected to hold a single key "termConfig"
                            // whose value is written to the file verbatim.
                            String sTermConfig = mProps.getProperty("termConfig");
                            mTerminalApi.saveSystemFile(PATH_TERM_CONFIG, sTermConfig);
                            TYLog.i(TAG, "save termConfig file completed.");
                        } else {
                            TYLog.i(TAG, "termConfig file already exists.");
                        }

                        // 存储aid.properties
                        if (!mTerminalApi.isFileExist(PATH_AID)) {
                            mProps.clear();
                            mProps.load(mContext.getAssets().open(AID_PROP));
                            // Each value in aid.properties is one AID record; keys serve only to
                            // look values up, and Properties iterates in hash order, so records
                            // are added in no fixed order.
                            Iterator<Object> it = mProps.keySet().iterator();
                            while (it.hasNext()) {
                                String key = (String)it.next();
                                mTerminalApi.addAid(mProps.getProperty(key));
                            }
                            TYLog.i(TAG, "save aid file completed.");
                        } else {
                            TYLog.i(TAG, "aid file already exists.");
                        }

                        // 存储capk.properties
                        if (!mTerminalApi.isFileExist(PATH_CAPK)) {
                            // Cleared again so the AID values loaded above are not also added as
                            // CAPKs.
                            mProps.clear();
                            mProps.load(mContext.getAssets().open(CAPK_PROP));
                            Iterator<Object> it = mProps.keySet().iterator();
                            while (it.hasNext()) {
                                String key = (String)it.next();
                                mTerminalApi.addCapk(mProps.getProperty(key));
                            }
                            TYLog.i(TAG, "save capk file completed.");
                        } else {
                            TYLog.i(TAG, "capk file already exists.");
                        }
                    } catch (Exception e) {
                        // One exception ends the whole run, so a failing AID asset also skips CAPK
                        // seeding; it is only printed, never reported to the caller.
                        e.printStackTrace();
                    }
                }
            }
        })).start();
    }

    /**
     * 完成EMV流程
     *
     * @return
     */
    public int emvCompletion() {
        return mEmvProcess.emvCompletion();
    }

    /**
     * 以默认参数执行EMV流程
     *
     * @param channelType 通道类型,0或1
     * @param amount 交易金额
     * @param amountInfo 交易日期时间(14位,前8位为日期,后6位为时间)
     * @return 参数不合法时返回-1
     */
    public int emvProcess(int channelType, int amount, String amountInfo) {

        // Rejects a channel other than 0 or 1, a negative amount, or a date-time string that is
        // not exactly 14 characters; in a "YYYYMMDDhhmmss" string, the first 8 characters become
        // the date and the last 6 the time.
        if ((channelType != 0 && channelType != 1) || amount < 0
                || amountInfo == null || amountInfo.length() != 14) {
            return -1;
        }

        // A fresh DefaultListener is used for each call; callers that need their own callbacks use
        // process or emvApplicationSelection instead.
        DefaultListener listener = new DefaultListener();
        String transDate = amountInfo.substring(0, 8);
        String transTime = amountInfo.substring(8);
        // Channel 1 maps to flow 3 and channel 0 to flow 1; the initial 0 is never kept, because
        // the check above only admits 0 and 1.
        int flow = 0;
        if (channelType == 1) {
            flow = 3;
        } else if (channelType == 0) {
            flow = 1;
        }
        // Fixed extra fields sent to the kernel: currency exponent 2 means the amount is in
        // hundredths, so an amount of 1234 stands for 12.34.
        Map<String, Object> extField = new HashMap<>();
        extField.put("5F36", "02"); // 货币指数
        extField.put("5F2A", "0156"); // 人民币
        extField.put("FF60", "01");
        // 组装终端参数
        EMVTransData transData = new EMVTransData();
        transData.setAmount(amount);// 设置交易金额(单位后两位为小数)
        // These settings are fixed here: force online and no SM, card authentication, EC or CVM;
        // vary them by building an EMVTransData and calling process.
        transData.setTransType((byte) 0x00);// 设置交易类型
        transData.setTransDate(transDate);
        transData.setTransTime(transTime);
        transData.setSupportSM(false);// 设置是否支持国密
        transData.setCardAuth(false);
        transData.setForceOnline(true);
        transData.setSupportEC(false);
        transData.setSupportCVM(false);
        transData.setFlow(flow); // 设置EMV流程
        transData.setChannelType(channelType);// 设置通道类型
        transData.setExtField(extField);// 设置附加域

        return mEmvProcess.emvProcess(transData, listener);
    }

    /**
     * 应用初始化
     *
     * @return int
     */
    public int emvApplicationInit() {
        return mEmvProcess.emvApplicationInit();
    }

    /**
     * 取消交易
     */
    public void emvCancel() {
        mEmvProcess.emvCancel();
    }

    /**
     * 持卡人验证
     *
     * @return int
     */
    public int emvCardholderVerification() {
        return mEmvProcess.emvCardholderVerification();
    }

    /**
     * 获取卡的日志
     *
     * @return
     */
    public List<EMVCardLog> getEmvCardLog(int channelType, EMVTransListener listener) {
        List<EMVCardLog> listCardLog = new ArrayList<EMVCardLog>();
        // The listener is set on the shared kernel and stays set for later kernel calls, including
        // queryLogRecord.
        mEmvProcess.setListener(listener);
        byte[] cardLog = new byte[512];
        // Reads from record index 0 into a 512-byte buffer held only by this method.
        mEmvProcess.emvReadCardLog(channelType, 0, cardLog);
        return listCardLog;
    }

    /**
     * 获取EMV内核的hash code
     *
     * @return
     */
    public int getEmvHashCode() {
        return mEmvProcess.getEmvHashCode();
    }

    /**
     * 商户自定义利用tag获取，并组合成tlv格式的数据
     *
     * @param tagList
     * @return
     */
    public byte[] getTLVList(int[] tagList) {
        // Builds one hex string by appending each tag's packed TLV in the order of tagList, then
        // converts the whole string to bytes.
        StringBuilder TLVBuilder = new StringBuilder();
        for (int i = 0; i < tagList.length; i++) {
            //通过tag获取value
            byte[] value = mEmvProcess.emvGetTlv(tagList[i]);
            // Tags the kernel has no value for are skipped, so the result can hold fewer TLVs than
            // tagList has tags.
            if (value != null) {
                // toHexString gives lowercase digits with no leading zeros, for example 0x9F26
                // becomes "9f26" and 0x5A becomes "5a".
                String sTmpTag = Integer.toHexString(tagList[i]);
                TLVBuilder.append(TlvUtils.packet(sTmpTag, value));
            }
        }
        return GPMethods.str2bytes(TLVBuilder.toString());
    }

    /**
     * 通过tag从内核中获取数据(以tlv格式)
     *
     * @param index 需要获取的数据tag
     * @return
     */
    public byte[] getTLV(int index) {
        // The kernel value goes to TlvUtils.packet whether or not one was returned; getTLVList is
        // the variant that skips absent tags.
        byte[] value = mEmvProcess.emvGetTlv(index);
        return GPMethods.str2bytes(TlvUtils.packet(Integer.toHexString(index), value));
    }

    /**
     * 通过tag获取数据的value
     *
     * @param index 需要获取的数据tag
     * @return
     */
    public byte[] getTlvValue(int index){
        // Returns the kernel's raw value bytes with no tag or length added.
        return mEmvProcess.emvGetTlv(index);
    }

    /**
     * 向内核写入tag对应的value
     *
     * @param index 需要写入的数据tag
     * @param value 需要写入的数据
     */
    public void setTLV(int index, byte[] value) {
        mEmvProcess.emvSetTlv(index, value);
    }

    /**
     * 从系统文件读取终端参数
     *
     * @return
     */
    public EMVTermConfig getTermConfig() {
        String sTermConfig = null;
        // Reads the hex TLV text written by setTermConfig or by the seeding thread.
        sTermConfig = mTerminalApi.loadSystemFile(PATH_TERM_CONFIG);
        return getEMVTermConfig(sTermConfig);
    }

    /**
     * Parses each TLV tag as hex and fills only the fields named in the switch; any other tag is
     * ignored, and a field whose tag is missing keeps EMVTermConfig's default.
     */
    private EMVTermConfig getEMVTermConfig(String sTermConfig){
        List<Tlv> listTlv = TlvUtils.builderTlvList(sTermConfig);

        EMVTermConfig termConfig = new EMVTermConfig();
        for (Tlv tlv : listTlv) {
            int tag = Integer.parseInt(tlv.getTag(), 16);
            switch (tag) {
                case 0x9F35:
                    // Hex value parsed to an int, for example "22" gives 34.
                    termConfig.setTermType( Integer.parseInt(tlv.getValue(), 16));
                    break;
                case 0x9F1C:
                    // Text fields are stored hex-encoded; "3132" becomes bytes 0x31 0x32 and then
                    // the string "12", using the platform default charset.
                    byte[] serBin = GPMethods.str2bytes(tlv.getValue());
                    termConfig.setTermId(new String(serBin));
                    break;
                case 0x9F16:
                    byte[] idBin = GPMethods.str2bytes(tlv.getValue());
                    termConfig.setMerchId(new String(idBin));
                    break;
                case 0x9F4E:
                    byte[] nameBin = GPMethods.str2bytes(tlv.getValue());
                    termConfig.setMerchName(new String(nameBin));
                    break;
                case 0x9F1A:
                    // Country and currency codes stay as hex-digit strings and are not converted
                    // to numbers.
                    termConfig.setCountryCode(tlv.getValue());
                    break;
                case 0x9F15:
                    byte[] typeBin = GPMethods.str2bytes(tlv.getValue());
                    termConfig.setMerchCateCode(new String(typeBin));
                    break;
                case 0x9F40:
                    // Capability values are uppercased so the stored hex has one case.
                    termConfig.setExtCapability(tlv.getValue().toUpperCase());
                    break;
                case 0x9F33:
                    termConfig.setCapability(tlv.getValue().toUpperCase());
                    break;
                case 0x5F2A:
                    termConfig.setTransCurrCode(tlv.getValue());
                    break;
                case 0x5F36:
                    // Exponent is parsed as hex, so "02" gives 2.
                    termConfig.setTransCurrExp(Integer.parseInt(tlv.getValue(), 16));
                    break;
                case 0x9F3C:
                    termConfig.setReferCurrCode(tlv.getValue());
                    break;
                case 0x9F3D:
                    termConfig.setReferCurrExp(Integer.parseInt(tlv.getValue(), 16));
                    break;
                case 0xFF0C:
                    // Parsed as a long, so a value longer than 8 hex digits still fits.
                    termConfig.setReferCurrCon(Long.parseLong(tlv.getValue(), 16));
                    break;
                default:
                    break;
            }
        }
        return termConfig;
    }

    /**
     * 读取卡片交易日志
     *
     * @return
     */
    public List<EMVCardLog> queryLogRecord(int channelType) {
        // 读取终端的交易日志
        List<EMVCardLog> listCardLog = new ArrayList<EMVCardLog>();
        byte[] cardLog = new byte[512];
        // Nothing sets a listener here, so the kernel uses whichever listener was set last, for
        // example by getEmvCardLog or process.
        mEmvProcess.emvReadCardLog(channelType, 0, cardLog);
        return listCardLog;
    }

    /**
     * 发卡行脚本处理(第一次)
     *
     * @return
     */
    public int emvScriptProcessing1() {
        return mEmvProcess.emvScriptProcessing1();
    }

    /**
     * 发卡行脚本处理(第二次)
     *
     * @return
     */
    public int emvScriptProcessing2() {
        return mEmvProcess.emvScriptProcessing2();
    }

    /**
     * 读取卡应用数据
     *
     * @return
     */
    public int emvReadApplicationData() {
        return mEmvProcess.emvReadApplicationData();
    }

    /**
     * AID应用选择
     *
     * @return
     */
    public int emvApplicationSelection(EMVTransData transData, EMVTransListener listener) {
        return mEmvProcess.emvApplicationSelection(transData, listener);
    }

    /**
     * 应用处理限制
     *
     * @return
     */
    public int emvProcessingRestrictions() {
        return mEmvProcess.emvProcessingRestrictions();
    }

    /**
     * 终端风险管理
     *
     * @return
     */
    public int emvTerminalRiskManagement() {
        return mEmvProcess.emvTerminalRiskManagement();
    }

    /**
     * 终端行为分析
     *
     * @return
     */
    public int emvTerminalActionAnalysis() {
        return mEmvProcess.emvTerminalActionAnalysis();
    }

    /**
     * 脱机数据认证
     *
     * @return
     */
    public int emvOfflineDataAuthentication() {
        return mEmvProcess.emvOfflineDataAuthentication();
    }

    /**
     * 卡内余额查询
     *
     * @param channelType
     * @return
     */
    public Balance queryECBalance(int channelType) {
        Balance balance = null;
        // Buffer sizes: 2 bytes for each currency code and 6 bytes for each amount.
        byte[] sECBalanceCurrencyCode = new byte[2];
        byte[] sECBalance = new byte[6];
        byte[] sECBalanceLimitCurrencyCode = new byte[2];
        byte[] sECBalanceLimit = new byte[6];

        // The kernel's return value is not checked; any buffer it leaves untouched stays all zero
        // and parses as 0 below.
        mEmvProcess.emvGetEcBal(channelType,
                sECBalanceCurrencyCode,
                sECBalance,
                sECBalanceLimitCurrencyCode,
                sECBalanceLimit);

        // 解析电子现金余额
        String bin1 = GPMethods.bytesToHexString(sECBalanceCurrencyCode);
        // The hex text of the amount bytes is parsed as decimal, so BCD bytes 00 00 00 01 23 45
        // give "000000012345" and then 12345; a nibble above 9 makes parseLong throw
        // NumberFormatException.
        long bin2 = Long.parseLong(GPMethods.bytesToHexString(sECBalance));
        String bin3 = GPMethods.bytesToHexString(sECBalanceLimitCurrencyCode);
        long bin4 = Long.parseLong(GPMethods.bytesToHexString(sECBalanceLimit));
        balance = new Balance(bin1, bin2, bin3, bin4);
        return balance;
    }

    public List<byte[]> getCAPKParam() {
        // Reverses the list from TerminalApi in place and returns it under an unchecked cast to
        // List<byte[]>.
        List listRID = mTerminalApi.getCapks();
        Collections.reverse(listRID);
        return listRID;
    }

    /**
     * An exact byte match returns with no change; a record that CapkParam.equals says matches an
     * existing one replaces it; anything else is appended through addCapk.
     */
    public void setCAPKParam(byte[] CAPKParam) {
        List listRID = mTerminalApi.getCapks();
        int position = -1;
        for (int i = 0; i < listRID.size(); i++) {
            byte[] inRID = (byte[]) listRID.get(i);
            if (Arrays.equals(inRID, CAPKParam)) {
                // 已经存在，不要更新
                TYLog.w(TAG, "This capk is exist, no need to update.");
                return;
            } else {
                CapkParam param1 = CapkParam.unpack(inRID); // 当前存在
                // The incoming record is unpacked again on each pass, so a bad record fails on the
                // first comparison that is not an exact match.
                CapkParam param2 = CapkParam.unpack(CAPKParam); // 要存入
                if (param1.equals(param2)) {
                    // 已存在同一capk则替换
                    TYLog.i(TAG, "This capk is exist, replace it.");
                    position = i;
                    break;
                }
            }
        }

        // Example: with stored records [A, B] and a new B2 equal to B after unpacking, the file is
        // rewritten as A and then B2, each hex-encoded on its own line.
        if (position == -1) {
            // 不存在，则添加
            String sData = GPMethods.bytesToHexString(CAPKParam);
            mTerminalApi.addCapk(sData);
        } else {
            // 存在且属性不同则替换
            listRID.set(position, CAPKParam);
            StringBuilder sb = new StringBuilder();
            Iterator it = listRID.iterator();
            while (it.hasNext()) {
                byte[] bData = (byte[]) it.next();
                sb.append(GPMethods.bytesToHexString(bData)).append("\n");
            }
            mTerminalApi.saveSystemFile(PATH_CAPK, sb.toString());
        }
    }

    public void clearCAPKParam() {
        // Clearing is done entirely by TerminalApi; this helper keeps no copy of the records.
        mTerminalApi.clearCAPKParam();
    }

    public List<byte[]> getAIDParam() {
        // Same in-place reversal as getCAPKParam, here applied to the list from getAids.
        List listAID = mTerminalApi.getAids();
        Collections.reverse(listAID);
        return listAID;
    }

    /**
     * Same match, replace or append rules as setCAPKParam, comparing records with AidParam.equals
     * and rewriting PATH_AID.
     */
    public void setAIDParam(byte[] AIDParam) {
        List listAID = mTerminalApi.getAids();
        int position = -1;
        for (int i = 0; i < listAID.size(); i++) {
            byte[] inAID = (byte[]) listAID.get(i);
            if (Arrays.equals(inAID, AIDParam)) {
                // 已经存在，不要更新
                TYLog.w(TAG, "This aid is exist, no need to update.");
                return;
            } else {
                AidParam param1 = AidParam.unpack(inAID); // 当前存在
                AidParam param2 = AidParam.unpack(AIDParam); // 要存入
                if (param1.equals(param2)) {
                    // 已存在同一aid则替换
                    TYLog.i(TAG, "This aid is exist, replace it.");
                    position = i;
                    break;
                }
            }
        }

        if (position == -1) {
            // 不存在，则添加
            String sData = GPMethods.bytesToHexString(AIDParam);
            mTerminalApi.addAid(sData);
        } else {
            // 存在且属性不同则替换
            listAID.set(position, AIDParam);
            StringBuilder sb = new StringBuilder();
            Iterator it = listAID.iterator();
            while (it.hasNext()) {
                byte[] bData = (byte[]) it.next();
                sb.append(GPMethods.bytesToHexString(bData)).append("\n");
            }
            // Writes every record in getAids order, with the replaced entry at its old position.
            mTerminalApi.saveSystemFile(PATH_AID, sb.toString());
        }
    }

    public void clearAIDParam() {
        mTerminalApi.clearAIDParam();
    }

    public List<byte[]> getICAIDParam() {
        // Same in-place reversal, applied to the list from getIcAids.
        List listICAID = mTerminalApi.getIcAids();
        Collections.reverse(listICAID);
        return listICAID;
    }

    /**
     * Same rules as setAIDParam, but on the list from getIcAids; new records go through addIcAid
     * and replacements rewrite PATH_IC_AID.
     */
    public void setICAIDParam(byte[] AIDParam) {
        List listAID = mTerminalApi.getIcAids();
        int position = -1;

        for (int i = 0; i < listAID.size(); i++) {
            byte[] inAID = (byte[]) listAID.get(i);
            if (Arrays.equals(inAID, AIDParam)) {
                // 已经存在，不要更新
                TYLog.w(TAG, "This aid is exist, no need to update.");
                return;
            } else {
                AidParam param1 = AidParam.unpack(inAID); // 当前存在
                AidParam param2 = AidParam.unpack(AIDParam); // 要存入
                if (param1.equals(param2)) {
                    // 已存在同一aid则替换
                    TYLog.i(TAG, "This aid is exist, replace it.");
                    position = i;
                    break;
                }
            }
        }

        if (position == -1) {
            // 不存在，则添加
            String sData = GPMethods.bytesToHexString(AIDParam);
            mTerminalApi.addIcAid(sData);
        } else {
            // 存在且属性不同则替换
            listAID.set(position, AIDParam);
            StringBuilder sb = new StringBuilder();
            Iterator it = listAID.iterator();
            while (it.hasNext()) {
                byte[] bData = (byte[]) it.next();
                sb.append(GPMethods.bytesToHexString(bData)).append("\n");
            }
            // Only the contact AID file is rewritten; the general AID and RF files are not
            // touched.
            mTerminalApi.saveSystemFile(PATH_IC_AID, sb.toString());
        }
    }

    public void clearICAIDParam() {
        mTerminalApi.clearIcAIDParam();
    }

    public List<byte[]> getRFAIDParam() {
        // Same in-place reversal, applied to the list from getRfAids.
        List listRFAID = mTerminalApi.getRfAids();
        Collections.reverse(listRFAID);
        return listRFAID;
    }

    /**
     * Same rules as setAIDParam, but on the list from getRfAids; new records go through addRfAid
     * and replacements rewrite PATH_RF_AID.
     */
    public void setRFAIDParam(byte[] AIDParam) {
        List listAID = mTerminalApi.getRfAids();
        int position = -1;

        for (int i = 0; i < listAID.size(); i++) {
            byte[] inAID = (byte[]) listAID.get(i);
            if (Arrays.equals(inAID, AIDParam)) {
                // 已经存在，不要更新
                TYLog.w(TAG, "This aid is exist, no need to update.");
                return;
            } else {
                AidParam param1 = AidParam.unpack(inAID); // 当前存在
                AidParam param2 = AidParam.unpack(AIDParam); // 要存入
                if (param1.equals(param2)) {
                    // 已存在同一aid则替换
                    TYLog.i(TAG, "This aid is exist, replace it.");
                    position = i;
                    break;
                }
            }
        }

        if (position == -1) {
            // 不存在，则添加
            String sData = GPMethods.bytesToHexString(AIDParam);
            mTerminalApi.addRfAid(sData);
        } else {
            // 存在且属性不同则替换
            listAID.set(position, AIDParam);
            StringBuilder sb = new StringBuilder();
            Iterator it = listAID.iterator();
            while (it.hasNext()) {
                byte[] bData = (byte[]) it.next();
                sb.append(GPMethods.bytesToHexString(bData)).append("\n");
            }
            // Only the contactless AID file is rewritten.
            mTerminalApi.saveSystemFile(PATH_RF_AID, sb.toString());
        }
    }

    public void clearRFAIDParam() {
        mTerminalApi.clearRfAIDParam();
    }

    public void process(EMVTransData emvTransData, EMVTransListener listener) {
        // Runs the kernel flow with the caller's own transaction data and listener; the listener
        // stays set on the shared kernel afterwards.
        mEmvProcess.process(emvTransData, listener);
    }

    /**
     * 联机交易响应
     *
     * @param sRspCode       39域应答码
     * @param sAuthResponse  55域数据
     * @return
     */
    public int tradeResponse(final String sRspCode, final String sAuthResponse) {
        // Passes the host response code and field 55 data to the kernel unchanged; no format check
        // is done here.
        return mEmvProcess.tradeResponse(sRspCode, sAuthResponse);
    }

    /**
     * 发卡行认证
     *
     * @param respCode           39域应答码
     * @param issuerAuthenticationData 55域数据
     * @return
     */
    public int emvIssuerAuthentication(String respCode, String issuerAuthenticationData) {
        // Like tradeResponse, hands both strings to the kernel as they are and returns its result
        // code.
        return mEmvProcess.emvIssuerAuthentication(respCode, issuerAuthenticationData);
    }

    public void setTermConfig(EMVTermConfig termConfig) {
        // 先删除后保存
        if (mTerminalApi.isFileExist(PATH_TERM_CONFIG)) {
            // Deleting first means that if the save below fails, no file remains, and the next
            // seeding run would write the asset defaults again.
            mTerminalApi.deleteSystemFile(PATH_TERM_CONFIG);
        }

        // 保存透传文件
        byte[] termConfigBytes = termConfig.packVariable();
        // Stored as hex text of the packVariable bytes, which is the form that getTermConfig
        // parses back as TLVs.
        mTerminalApi.saveSystemFile(PATH_TERM_CONFIG, GPMethods.bytesToHexString(termConfigBytes));
    }

    public void setEmvLogSwitch(boolean bSwitch) {
        // The constructor calls this with true, so kernel logging is on until a caller turns it
        // off.
        mEmvProcess.emvLogSwitch(bSwitch);
    }

}
