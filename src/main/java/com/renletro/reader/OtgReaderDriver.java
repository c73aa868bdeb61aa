/*
 * Reads an identity card through a reader device and hands the decoded card to an IdInfoListener,
 * and also sends single framed commands to that device. readCard runs readCardOnce on a worker
 * thread with a time limit. readCardOnce opens the card with command 0x90, obtains authorization,
 * and then walks the configured servers. Each attempt runs a ReaderThread that relays packets
 * between the server and the device until a result packet arrives, which parseIdCard decodes. The
 * fields response, samData and needReopen are shared between readCardOnce and ReaderThread. The
 * single-command methods first call checkReaderConnected, so openReader must have succeeded before
 * them.
 */
package com.renletro.reader;

import android.content.Context;
import android.util.Base64;

import com.renletro.crypto.BootCipher;
import com.renletro.encoding.HexUtils;
import com.renletro.encoding.IdCardParser;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.ICCardType;
import com.renletro.icardreader.tools.IdCardCodec;
import com.renletro.protocol.Packet;
import com.renletro.reader.update.IUpdateProgressListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtgReaderDriver {
    /**
     * Cut-off for how long a whole successful read may take before the next read starts on the
     * following server; see the index saving in readCardOnce.
     */
    private final long timeoutMillis = 2000L;
    private ReaderManager manager;
    private IdInfoListener idInfoListener;
    private StateListener stateListener;
    private RetryListener retryHandler;
    private ReaderConfig config;
    private Context context;
    private OtgCardReader device = null;
    /**
     * Last packet of the current exchange, shared by readCardOnce and ReaderThread; readCardOnce
     * resets it to null at the start of every read.
     */
    private Packet response;
    /**
     * Full bytes of the device's reply to the open command; ReaderThread parses them into the
     * first packet it sends to the server, and a reopen refreshes them.
     */
    private byte[] samData;
    /**
     * Notified by each ReaderThread when its run ends, whatever the result.
     */
    private final Object lock = new Object();
    public String statusText = "";
    /**
     * Set by ReaderThread when the device answers a forwarded packet with sub-command 1;
     * readCardOnce then resends the open command before its next attempt.
     */
    private boolean needReopen;
    /**
     * Decides whether ReaderThread forwards server packets to the device and which closing step
     * readCardOnce runs; nothing in this class assigns it, so it stays false.
     */
    private boolean keepOpen = false;
    private String pendingText = "";
    private String[] commands = { "0100000500", "0200000500",
            "0300000500", "0400000500", "0500000500" };

    /**
     * Number of attempts in a row on one server before readCardOnce moves to the next server.
     */
    public int maxFailures = 2;

    public long startTime = 0, endTime = 0;

    /**
     * Decrypted text of an 0xF5 result packet, or whatever setResultText last stored.
     */
    private String readerResult = "";

    /**
     * First byte of the body sent by transmitCard, powerOnSim and resetCard; setSlotType maps the
     * slot enum to 0, 2 or 3.
     */
    private byte slotType = 0;

    private final BootCipher cipher = new BootCipher();

    /**
     * Decryption key passed to BootCipher, built from the hex text of the configured firmware
     * version; the 0xF5 path in parseIdCard builds it again before use.
     */
    private byte [] key;

    private IDecodeIDServerListener serverListener;

    /**
     * Creates the device wrapper before initManager, so listeners receive states 0 and 4 during
     * construction; the key is derived last from the config's firmware version.
     */
    public OtgReaderDriver(Context context, IdInfoListener idInfoListener,
                           StateListener stateListener, RetryListener retryHandler,
                           ReaderConfig config) {
        this.idInfoListener = idInfoListener;
        this.stateListener = stateListener;
        this.retryHandler = retryHandler;
        this.config = config;
        this.context = context;
        this.device = new OtgCardReader(context);
        initManager();

        key = HexUtils.hexStringToBytes(config.getFirmwareVersion());
    }

    /**
     * Runs one relay attempt on a ReaderThread and returns its result code, or -10102 when there
     * is no device.
     */
    private int connectSam(ServerConnection connector) {
        if (device == null) {
            return -10102;
        }

        ReaderThread readerThread = new ReaderThread(device,connector);
        try {
            readerThread.start();
            // join makes the attempt synchronous, so getResult reads a value set by a finished
            // thread; if the wait is interrupted, the value may still be the default -10007.
            readerThread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            readerThread.interrupt();
        }

        return readerThread.getResult();
    }

    /**
     * Picks how to turn the result body into plain bytes from the packet's command byte, then
     * fills an IdentityCardZ and passes it to the listener.
     */
    private void parseIdCard(Packet pkg) {
        byte [] data;

        // Bodies of command 0xF4 are always decrypted with the current key.
        if (pkg.getCmd() == (byte)0xF4){
            data = cipher.decrypt(pkg.getBody(),key);
        }else if (pkg.getCmd() == (byte)0xF5){
            // The 0xF5 body is JSON text: the key is rebuilt from the firmware version, the
            // decrypted text is kept in readerResult, and only idInfo is called before returning
            // early.
            key = HexUtils.hexStringToBytes
                    (config.getFirmwareVersion());
            byte[] buffer = cipher.decrypt(pkg.getBody(), key);
            readerResult = new String(buffer);
            Logger.logDebug("OTGReaderDrvier",readerResult);
            if (idInfoListener != null)
                idInfoListener.idInfo(IdCardCodec.jsonToIdentityCard(readerResult));
            return;
        }else {
            // For any other command, the body is decrypted only when verbose mode is on and a
            // firmware version is set; otherwise it is used as received.
            if (config.isVerbose() && (config.getFirmwareVersion() != null && !config.getFirmwareVersion().equals(""))){
                data = cipher.decrypt(pkg.getBody(),key);

            }else {
                data = pkg.getBody();
            }

        }

        IdentityCardZ idCard = new IdentityCardZ();
        byte[] buffer;
        // With a non-empty firmware version, the card fields are filled and all listener callbacks
        // run; without one, only the undecoded body is passed on.
        if (config.getFirmwareVersion() != null && !config.getFirmwareVersion().equals("")) {
            // In this model, the decoded bytes as a whole are a UTF-8 JSON object, while buffer
            // only keeps a 256-byte copy as the original bytes.
            if (config.getModel().equals("china_mobile")){
                buffer = new byte[256];
                // Copies data[3] through data[258]; data shorter than 259 bytes makes arraycopy
                // throw, which neither catch here handles, so ReaderThread ends with -99.
                System.arraycopy(data,3,buffer,0,buffer.length);
                try {
                    String model = new String(data, "UTF-8");
                    Logger.logInfo(model);

                    JSONObject jsonObject = new JSONObject(model);

                    /**
                     * 原始资料
                     */
                    idCard.originalString = IdCardCodec.bytesToText(data);
                    // 原始字节
                    idCard.originalBytes = buffer;

                    /**
                     * 姓名
                     */
                    idCard.name = jsonObject.getString("name");

                    /**
                     * 住址
                     */
                    idCard.address = jsonObject.getString("address");

                    /**
                     * 签发机关
                     */
                    idCard.authority = jsonObject.getString("authority");


                    /**
                     * 出生年月日
                     */
                    idCard.birth = jsonObject.getString("birth");

                    //格式化日期
                    idCard.birthPrim = idCard.formatBirth(jsonObject
                            .getString("birth"));

                    /**
                     * 公民身份证号码
                     */
                    idCard.cardNo = jsonObject.getString("cardNo");
                    /**
                     * 民族
                     */
                    idCard.ethnicity = jsonObject.getString("ethnicity");

                    /**
                     * 有效期限
                     */
                    idCard.period = jsonObject.getString("period");

                    //格式化日期
                    String[] splits = idCard.period.split("-");
                    // The period must contain a dash: "A-B" gives start "A" and end "B". Without a
                    // dash, splits[1] throws an exception that the two catches below do not
                    // handle.
                    idCard.periodStart = splits[0];
                    idCard.periodEnd = splits[1];
                    idCard.periodPrim = idCard.formatPeriod(idCard.periodStart,
                            idCard.periodEnd);
                    idCard.gender = jsonObject.getString("sex");

                    // Raw period and birth are replaced by their formatted forms only after those
                    // forms have been derived from the raw values.
                    idCard.period = idCard.periodPrim;
                    idCard.birth = idCard.birthPrim;


                    // Only the value "1" maps to the first gender text; any other value, including
                    // an empty one, maps to the second.
                    if (idCard.gender.equals("1")){
                        idCard.gender = "男";
                    }else {
                        idCard.gender = "女";
                    }

                    /**
                     * 头像原始照片，经过base64解码后的数据
                     */
                    idCard.avatar = Base64.decode(jsonObject.getString("picture"),0);

                    idCard.dn = jsonObject.getString("dn");
                    idCard.UUID = jsonObject.getString("UUID");
                    idCard.nfcSignature = jsonObject.getString("nfcSignature");
                    idCard.timeTag = jsonObject.getString("timeTag");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }else {
                /**
                 * 首先检查证件类型
                 */
                buffer = new byte[256];
                // Outside that model the decoded bytes are a binary layout: buffer holds
                // data[3..258], and the card type is read from two bytes at buffer offset 248.
                System.arraycopy(data,3,buffer,0,buffer.length);

                String cardType = IdentityCardZ.extract(
                        buffer,
                        248, // 卡类型
                        2);

                // Type "I" is decoded with extractFPRIDInfo and fills the Chinese and English
                // names, nationality and separate issuance and expiry dates instead of a combined
                // period.
                if (cardType != null && cardType.equals("I")) {
                    Map<String, String> map = IdentityCardZ
                            .extractFPRIDInfo(buffer, null);

                    /**
                     * 原始资料
                     */
                    idCard.originalString = IdCardCodec.bytesToText(data);
                    // 原始字节
                    idCard.originalBytes = buffer;

                    idCard.idType = "I";

                    /**
                     * 姓名
                     */
                    idCard.chineseName = map
                            .get("ID_CHINESE_NAME");

                    /**
                     * 姓名
                     */
                    idCard.englishName = map.get("ID_NAME");

                    /**
                     * 签发机关
                     */
                    idCard.authorityCode = map
                            .get("ID_ASSIGN_ORG");

                    /**
                     * 出生年月日
                     */
                    idCard.birth = map.get("ID_BIRTHDAY");

                    //格式化日期
                    idCard.birthPrim = idCard.formatBirth(map
                            .get("ID_BIRTHDAY"));

                    /**
                     * 公民身份证号码
                     */
                    idCard.cardNo = map.get("ID_NUMBER");

                    /**
                     * 国籍
                     */
                    idCard.nationality = map.get("ID_NATION_NAME");

                    /**
                     * 性别
                     */
                    idCard.gender = map.get("ID_GENDER_NAME");

                    /**
                     * 有效期开始
                     */
                    idCard.issuanceDate = map.get("ID_VALID_FROM");

                    /**
                     * 有效期结束
                     */
                    idCard.expiryDate = map.get("ID_VALID_TO");

                    // 版本
                    idCard.idCardVersion = map.get("ID_VERSION");

                } else if (cardType != null && cardType.equals("J")) {
                    // Type "J" is decoded with extractGATIDInfo and also fills the pass-card
                    // number and issue count.
                    Map<String, String> map = IdentityCardZ
                            .extractGATIDInfo(buffer, null);

                    /**
                     * 原始资料
                     */
                    idCard.originalString = IdCardCodec.bytesToText(data);
                    // 原始字节
                    idCard.originalBytes = buffer;

                    idCard.idType = "J";

                    /**
                     * 证件类别
                     */
                    idCard.CertType = "J";

                    /**
                     * 姓名
                     */
                    idCard.name = map.get("ID_NAME");

                    /**
                     * 住址
                     */
                    idCard.address = map.get("ID_ADDRESS");

                    /**
                     * 签发机关
                     */
                    idCard.authority = map.get("ID_ASSIGN_ORG");

                    /**
                     * 出生年月日
                     */
                    idCard.birth = map.get("ID_BIRTHDAY");

                    //格式化日期
                    idCard.birthPrim = idCard.formatBirth(map
                            .get("ID_BIRTHDAY"));

                    /**
                     * 公民身份证号码
                     */
                    idCard.cardNo = map.get("ID_NUMBER");

                    /**
                     * 通行证号码
                     */
                    idCard.PassCardNo = map.get("ID_ACESSNUM");

                    /**
                     * 签发次数
                     */
                    idCard.PassNu = map.get("ID_SIGNNUM");

                    /**
                     * 有效期限
                     */
                    idCard.period = map.get("ID_VALID_FROM")
                            + "-" + map.get("ID_VALID_TO");

                    ReaderLog.writeLog(idCard.period);

                    //格式化日期
                    idCard.periodPrim = idCard.formatPeriod(map
                            .get("ID_VALID_FROM"), map
                            .get("ID_VALID_TO"));

                    /**
                     * 性别
                     */
                    idCard.gender = map.get("ID_GENDER_NAME");

                    /**
                     * 有效期开始
                     */
                    idCard.periodStart = map
                            .get("ID_VALID_FROM");

                    /**
                     * 有效期结束
                     */
                    idCard.periodEnd = map.get("ID_VALID_TO");

                    // Only the "J" branch takes UUID from the config's ATR and stamps timeTag with
                    // the current device time.
                    idCard.UUID = config.getAtr();

                    idCard.timeTag = DeviceInfo.INSTANCE.getCurrentTime();

                } else {
                    // Any other or missing type is decoded with IdCardParser.parseIdCard using the
                    // same 256-byte buffer.
                    Map<String, String> map = IdCardParser.parseIdCard(
                            buffer, null);
                    /**
                     * 原始资料
                     */
                    idCard.originalString = IdCardCodec.bytesToText(data);
                    // 原始字节
                    idCard.originalBytes = buffer;

                    /**
                     * 姓名
                     */
                    idCard.name = map.get("ID_NAME");

                    /**
                     * 住址
                     */
                    idCard.address = map.get("ID_ADDRESS");

                    /**
                     * 签发机关
                     */
                    idCard.authority = map.get("ID_ASSIGN_ORG");

                    /**
                     * 出生年月日
                     */
                    idCard.birth = map.get("ID_BIRTHDAY");

                    //格式化日期
                    idCard.birthPrim = idCard.formatBirth(map
                            .get("ID_BIRTHDAY"));

                    /**
                     * 公民身份证号码
                     */
                    idCard.cardNo = map.get("ID_NUMBER");

                    /**
                     * 民族
                     */
                    idCard.ethnicity = map.get("ID_NATION_NAME");

                    /**
                     * 有效期限
                     */
                    idCard.period = map.get("ID_VALID_FROM")
                            + "-" + map.get("ID_VALID_TO");

                    ReaderLog.writeLog(idCard.period);

                    //格式化日期
                    idCard.periodPrim = idCard.formatPeriod(map
                            .get("ID_VALID_FROM"), map
                            .get("ID_VALID_TO"));

                    /**
                     * 性别
                     */
                    idCard.gender = map.get("ID_GENDER_NAME");

                    /**
                     * 有效期开始
                     */
                    idCard.periodStart = map
                            .get("ID_VALID_FROM");

                    /**
                     * 有效期结束
                     */
                    idCard.periodEnd = map.get("ID_VALID_TO");

                }

                // The image length is two little-endian bytes at offsets 260 and 261. For example,
                // 0x00 and 0x04 give 0 + (4 << 8) = 1024 bytes, copied from offset 262.
                int originImageLen = (((0xff & data[260]) + ((data[261] & 0xff) << 8)));
                com.renletro.reader.Logger.logDebug("OTGReaderDrvier","len: " + originImageLen);
                byte [] imageData = new byte[originImageLen];

                System.arraycopy(data,262,imageData,0,imageData.length);

                idCard.avatar = imageData;

                // An optional 16-byte trailer begins three bytes after the image and is stored in
                // dn as hex. With a 1024-byte image it starts at 262 + 1024 + 3 = 1289, so data
                // must be longer than 1289; the copy itself reads 16 bytes from there.
                if (data.length > 262 + originImageLen + 3) {
                    byte[] idNumData = new byte[16];
                    System.arraycopy(data, 262 + originImageLen + 3, idNumData,
                            0, idNumData.length);
                    String idNum = HexUtils.toHexString(idNumData,0,0,16);

                    idCard.dn = idNum;

                    Logger.logInfo(idNum);
                }

            }

            // Callback order is raw bytes, then image, then the full card; avatar must be non-null
            // here, or its length in the log line throws.
            if (idInfoListener != null) {
                idInfoListener.idInfoText(idCard.originalBytes);
                idInfoListener.idImage(idCard.avatar);
                ReaderLog.writeLog("idImageLen:" + idCard.avatar.length);
                idInfoListener.idInfo(idCard);
            }
        }else {

            // Without a firmware version, only the undecoded body, as text and as bytes, reaches
            // the listener.
            idCard.originalStringNotDecode = new String(pkg.getBody());
            idCard.originalBytesNotDecode = pkg.getBody();
            if (idInfoListener != null)
                idInfoListener.idInfo(idCard);
        }
    }

    /**
     * Gives the shared ReaderManager this driver's config and reports states 0 then 4 to the state
     * listener, when there is one.
     */
    private void initManager() {
        manager = ReaderManager.getInstance().setConfig(config);
        if (stateListener != null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }

    /**
     * State 3 is the value openReader sets after a successful open; any other state, or no device,
     * throws an IOException.
     */
    private void checkReaderConnected() throws IOException {
        if (device == null || device.getReaderState() != 3) {
            if (device != null) {
                Logger.logInfo("reader state: "+device.getReaderState());
            } else {
                Logger.logInfo("reader null");
            }
            throw new IOException("阅读器未连接");
        }
    }

    /**
     * Performs one complete read: it opens the card on the device, obtains authorization, then
     * retries servers until one returns a result code that ends the read. It returns 0 on success
     * or a negative code.
     */
    private int readCardOnce() {

        int result;
        long currentTime = System.currentTimeMillis();
        // A fresh GUID becomes this read's session key in the config, so each read carries its own
        // key.
        ReaderBridge.getInstance().generateGuid();
        String sessionKey = ReaderBridge.getInstance().getGuid();
        Logger.logDebug("OTG正在读取,流水号:" + sessionKey);
        config.setSessionKey(sessionKey);
        config.setOpenMode(2);
        config.setExtra("");
        // Clearing both means a packet from an earlier read is never relayed in this one.
        response = null;
        samData = null;

        stateListener.stateChanged(10);

        response = device.sendCommandShortTimeout(
                new Packet().setCmd((byte) 0x90).setSubCmd((byte) 0x00));

        // An open counts as valid only with sub-command 0 and a body that is present and whose
        // length is neither 0 nor 2.
        if (response != null && response.getSubCmd() == 0x00 && response.getBody() != null && response.getBody().length != 0 && response.getBody().length != 2) {
            samData = new byte[response.toBytes().length];
            System.arraycopy(response.toBytes(), 0, samData, 0, samData.length);
            Logger.logInfo("打开身份证: 成功");

            ServerConnection connector = new ServerConnection(stateListener);
            try {
                if (manager == null) {
                    result = -10010;
                } else {
                    // A non-zero authorization code is returned at once; the finally block still
                    // runs the closing step and disconnects.
                    result = AuthManager.INSTANCE.requestAuth(config);
                    if (result != 0) {
                        Logger.logError("OTGReaderDrvier","reqAuth : " +result);
                        return result;
                    }
                    List<ServerInfo> tags = config.getTags();
                    if (tags == null || tags.size() == 0) {
                        result = -10010;
                    } else {

                        // Starts from the server index the manager saved after an earlier success.
                        int index = manager.getServerIndex(context);

                        // lastIndex is the server just before the start, cyclically. For example,
                        // with 4 servers a start of 2 gives 1 and a start of 0 gives 3, so the
                        // rotation stops after reaching the server before its start.
                        int lastIndex = index > 0 ? index - 1 : tags.size() - 1;

                        needReopen = false;
                        result = -10007;
                        // 总共尝试次数
                        int totalTries = 0;
                        // 当前服务器连续尝试次数
                        int currentTry = 0;
                        // Only the first attempt may end the read at once with an open error
                        // (-10106 or -10104); later attempts with those codes go on retrying.
                        boolean canRetry = true;
                        while (true) {
                            // Each server gets maxFailures attempts before the next one. With 3
                            // servers, a start of 1 and maxFailures 2, the order is 1, 1, 2, 2, 0,
                            // 0, and then the loop stops because 0 is lastIndex.
                            if (totalTries == 0) {
                                connector.setServer(tags.get(index % tags.size()));
                            } else if (currentTry >= maxFailures) {
                                if (index == lastIndex) {
                                    break;
                                } else {
                                    index++;
                                    if (index >= tags.size()) {
                                        index = 0;
                                    }
                                    Logger.logDebug("OTGReaderDrvier","服务器 [" + connector.getServer()
                                            + "] 已经连续 2 次失败，切换到下一个服务器");
                                    connector.setServer(tags.get(index % tags.size()));
                                    currentTry = 0;
                                }
                            }
                            try {
                                // A short pause between attempts; an interruption here is ignored
                                // and the attempt goes ahead.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }

                            Logger.logDebug("使用服务器 ["+connector.getServer()+"]进行解析");
                            Logger.logDebug("正在读取:"+(totalTries+1)+"次");
                            // Reports the server about to be used and the 1-based attempt number
                            // on that server.
                            if (serverListener != null) {
                                serverListener.getThisServer(connector.getServer().getAddress(),
                                        connector.getServer().getPort(), currentTry + 1);
                            }
                            // After the device asked for a reopen, the open command is sent again
                            // and samData is refreshed; a failed reopen ends the read with the
                            // same codes as a failed first open.
                            if (needReopen) {
                                needReopen = false;
                                response = device.sendCommandShortTimeout(
                                        new Packet().setCmd((byte) 0x90)
                                                .setSubCmd((byte) 0x00));
                                if (response == null
                                        || response.getSubCmd() != 0x00
                                        || response.getBody() == null
                                        || response.getBody().length == 0
                                        || response.getBody().length == 2) {
                                    Logger.logError("OTGReaderDrvier","打开身份证: 失败");
                                    if (response != null && response.toBytes().length > 0){
                                        result = -10106;
                                        Logger.logError("OTGReaderDrvier",HexUtils.toHexString(response.toBytes(),0,0,response.toBytes().length));
                                    }else {
                                        Logger.logError("OTGReaderDrvier","OPENID REUTN NULL");
                                        result = -10104;
                                    }
                                    return result;
                                }
                                samData = new byte[response.toBytes().length];
                                System.arraycopy(response.toBytes(), 0,
                                        samData, 0, samData.length);
                                Logger.logInfo("打开身份证: 成功");
                            }
                            result = connectSam(connector);

                            // Each attempt gets its own connection; it is closed before the result
                            // is judged.
                            connector.disconnect();
                            totalTries++;
                            currentTry++;
                            if (canRetry && (result == -10106 || result == -10104)){
                                return result;
                            }
                            canRetry = false;

                            // -10010 and any positive code end the read without further retries.
                            if (result == -10010 || result > 0) {
                                return result;
                            }
                            if (result == 0) {
                                long elapsedTime = System.currentTimeMillis()-currentTime;
                                com.renletro.reader.Logger.logInfo("OTGReaderDrvier","耗时："+ elapsedTime);
                                // A read that took under the cut-off keeps the current server for
                                // next time; a slower one saves the next index instead. For
                                // example, with 3 servers, a slow read on index 2 saves 0.
                                if (elapsedTime < timeoutMillis){
                                    manager.saveServerIndex(context,index);
                                }else {
                                    int in = index;
                                    in ++;
                                    manager.saveServerIndex(context,in >= tags.size() ? 0 : in);
                                }
                                return result;
                            } else {
								// Without a retry handler, the first failed attempt ends the loop;
								// otherwise the handler gets the number of the attempt about to be
								// made.
								if (retryHandler == null || !retryHandler.tryAgain(totalTries+1)) {
                                    break;
                                }
                            }
                        }

                        // When rotation fails and the model is not the excluded one and a label is
                        // set, each card server from the manager's config is tried once, stopping
                        // at the first success.
                        if (!config.getModel().equals("china_telecom")
                                && manager.getConfig().getLabel() != null
                                && !manager.getConfig().getLabel()
                                .equals("")) {
                            List<ServerInfo> severList = new ArrayList<>(
                                    manager.getConfig().getCards());
                            for (int i = 0; i < severList.size(); i++) {
                                connector.setServer(severList.get(i));
                                result = connectSam(connector);
                                if (result == 0) {
                                    break;
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception during authorization or the attempts ends the read with -99.
                Logger.logError("OTGReaderDrvier","driverReaderId e", e);
                result = -99;
            } finally {
                // The closing step runs on every path after a valid open; with keepOpen false it
                // reads device info, otherwise it sends a fixed five-byte frame.
                if (!keepOpen) {
                    device.readDeviceInfo();
                } else {
                    device.sendAndReceive(new byte[]{0x0A, 0x00, 0x00, 0x05, 0x00});
                }
                connector.disconnect();
            }
        }else {
            Logger.logError("OTGReaderDrvier","打开身份证: 失败");
            if (response != null && response.toBytes().length > 0){
                result = -10106;
                Logger.logError("OTGReaderDrvier",HexUtils.toHexString(response.toBytes(),0,0,response.toBytes().length));
            }else {
                Logger.logError("OTGReaderDrvier","OPENID REUTN NULL");
                result = -10104;
            }
        }
        return result;
    }

    /**
     * Runs readCardOnce on a new thread and waits up to timeout milliseconds; Object.wait treats 0
     * as no limit.
     */
    public int readCard(final long timeout) throws IOException {
        statusText = "";
        final int[] result = new int[] { -10007 };
        final Object monitor = new Object();

        // The caller holds monitor from before the worker starts until wait releases it, so the
        // worker's notify cannot happen before the wait begins.
        synchronized (monitor) {
            new Thread() {
                @Override
                public void run() {
                    result[0] = readCardOnce();
                    try {
                        synchronized (monitor) {
                            monitor.notify();
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
            try {
                monitor.wait(timeout);
            } catch (InterruptedException e) {
                // An interrupted wait reports -10007.
                result[0] = -10007;
            }
        }
        // If the wait ends first, -10007 is returned while the worker keeps running and may still
        // change the shared fields and call the listeners.
        return result[0];
    }

    public int upgrade(String firmwareVersion,
                        final IUpdateProgressListener listener) {
        // Firmware flashing is delegated entirely to the device, which reports progress to the
        // listener.
        return device.flashFirmware(firmwareVersion, listener);

    }

    public Packet sendPacket(Packet packet) {
        // Sends the caller's packet unchanged and returns the device's reply.
        return device.sendCommand(packet);
    }

    public void disconnect() {
        device.closeConnection();
    }

    /**
     * ICC and SIM slots both use 0, NFC uses 2, and NFC_ID uses 3; any other enum value leaves the
     * previous slot byte in place.
     */
    public void setSlotType(ICCardType slotType) {
        switch (slotType) {
            case ICC_SLOT:
            case SIM_SLOT:
                this.slotType = 0;
                break;
            case NFC_SLOT:
                this.slotType = 2;
                break;
            case NFC_ID_SLOT:
                this.slotType = 3;
                break;
        }
    }

    public void setServerListener(IDecodeIDServerListener serverListener) {
        this.serverListener = serverListener;
    }

    public void setResultText(String text){
        this.readerResult = text;
    }

    /**
     * Sends an APDU with command 0xF3, with the slot byte in front. For example, slot 2 and APDU
     * {0x11, 0x22} give body {0x02, 0x11, 0x22}. A null APDU returns null without contacting the
     * device.
     */
    public byte [] transmitCard(byte [] apdu) throws IOException {
        byte [] retData;
        checkReaderConnected();

        if (null == apdu){
            Logger.logError("OTGReaderDrvier","APDU is null");
            retData = null;
        }else {
            byte [] buffer = new byte[apdu.length + 1];
            System.arraycopy(apdu,0,buffer,1,apdu.length);
            buffer[0] = slotType;
            Packet pkg = device.sendCommand(new Packet().setCmd((byte) 0xF3)
                    .setSubCmd((byte) 0x00).setBody(buffer));

            // A missing reply, a non-zero sub-command and an empty body each throw an IOException,
            // so a returned array is never empty.
            if (pkg == null){
                throw new IOException("TransmitCard失败pkg null");
            }

            if (pkg != null && pkg.toBytes() != null && pkg.getBody() != null && pkg.getBody().length > 0){
                Logger.logDebug("OTGReaderDrvier","transmitCard receive:" + HexUtils.toHexString(pkg.toBytes(),0,0,pkg.toBytes().length));
            }

            if (pkg.getSubCmd() != 0){
                throw new IOException("TransmitCard失败status:"+ pkg.getSubCmd());
            }

            if (pkg.getBody() == null || pkg.getBody().length <= 0){
                throw new IOException("TransmitCard失败data null");
            }
            retData = pkg.getBody();
        }
        return retData;
    }

    /**
     * Requests the device's identifier with command 0x28 and returns it as hex, or null when there
     * is no reply.
     */
    public String getSerialNumber() throws IOException {
        checkReaderConnected();
        Packet pkg = device.sendCommand(new Packet().setCmd((byte) 0x28)
                .setSubCmd((byte) 0x00).setChecksum((byte) 0x28));
        String sn;
        if (pkg == null) // 操作失败
            sn = null;
        else {
            byte[] rfid = pkg.getBody();
            byte[] uid = new byte[16];
            // The first 10 body bytes go to offsets 6..15 of a 16-byte array, so the first six
            // bytes stay zero; a body shorter than 10 bytes throws.
            System.arraycopy(rfid, 0, uid, 6, 10);
            sn = HexUtils.toHexString(uid, 0, 0x0, 16);
        }

        return sn;
    }

    /**
     * Returns the body of the 0x26 reply as text in the platform charset, or an empty string when
     * there is no reply or no body.
     */
    public String getVersion() throws IOException {
        checkReaderConnected();
        Packet pkg = device.sendCommand(new Packet().setCmd((byte) 0x26)
                .setSubCmd((byte) 0x00).setChecksum((byte) 0x26));
        String sn = "";
        if (pkg == null) // 操作失败
            sn = "";
        else {
            if ( pkg.getBody() != null){
                sn = new String( pkg.getBody());
            }
        }
        return sn;
    }

    /**
     * Records state 3 on success, which checkReaderConnected requires, and state 0 with a return
     * of -1 on failure.
     */
    public int openReader() {
        int retCode = 0;
        if (device.findAndOpenDevice()) {
            device.setReaderState(3);
            retCode = 0;
        } else {
            device.setReaderState(0);
            retCode = -1;
        }

        return retCode;
    }



    /**
     * Returns the reply body when the sub-command is 0; otherwise it logs any reply and throws.
     */
    public byte [] powerOnSim() throws IOException {
        checkReaderConnected();
        Packet pkg = device
                .sendCommand(new Packet().setCmd((byte) 0xF1)
                        .setSubCmd((byte) 0x00)
                        .setBody(new byte[]{slotType}).setChecksum((byte) 0xF1));
        if (pkg != null && pkg.getSubCmd() == 0x00) // 操作成功
        {
            return pkg.getBody();
        }

        if (pkg != null) {
            ReaderLog.writeLog("OTG上电返回: "
                    + HexUtils.toHexString(pkg.toBytes(), 0, 0x0, pkg.toBytes().length));
        }
        throw new IOException("SIM卡上电失败");
    }

    public void resetCard() throws IOException {
        checkReaderConnected();
        // The reply is not checked, so a failed reset raises nothing beyond the connection check.
        device
                .sendCommand(new Packet().setCmd((byte) 0xF2)
                        .setSubCmd((byte) 0x00)
                        .setBody(new byte[]{slotType}).setChecksum((byte) 0xF2));
    }

    /**
     * Prefers the name text from command 0x2E; when that is empty, it builds a name from the 0x28
     * reply. Any parsing exception gives an empty name.
     */
    public String getReaderName() throws IOException {
        checkReaderConnected();
        String readerName = "";
        StringBuffer deviceSn = new StringBuffer("");
        try {
            Packet pkg = device.sendCommand(new Packet()
                    .setCmd((byte) 0x2E)
                    .setSubCmd((byte) 0x00)
                    .setChecksum((byte) 0x2E));
            if (pkg != null && pkg.getBody() != null
                    && pkg.getBody().length >= 1) {
                Logger.logInfo("OTGReaderDrvier","getReaderName success "+ new String(pkg.getBody()));
                readerName = new String(pkg.getBody());
            } else {
                pkg = device.sendCommand(new Packet()
                        .setCmd((byte) 0x28)
                        .setSubCmd((byte) 0x00)
                        .setChecksum((byte) 0x28));
                if (pkg != null && pkg.getBody() != null
                        && pkg.getBody().length >= 1) {
                    Logger.logInfo("OTGReaderDrvier","getReaderName success "+ new String(pkg.getBody()));
                    byte[] deviceInfoByte = pkg.getBody();
                    String deviceInfo = new String(deviceInfoByte);
                    // Layout is char 0, hex chars 1..3 as decimal, char 4, hex char 5 as decimal,
                    // then the rest as a decimal serial. For example, "S00AB0001F" gives S, 10, B,
                    // 0 and 31, which becomes "SRS10B000031".
                    deviceSn.append(deviceInfo.charAt(0));

                    deviceSn.append(String.valueOf(Integer.parseInt(
                            deviceInfo.substring(1, 4), 16)));
                    deviceSn.append(String.valueOf(deviceInfo.charAt(4)));
                    deviceSn.append(String.valueOf(Integer.parseInt(String
                            .valueOf(deviceInfo.charAt(5)), 16)));
                    // 序号部分不足5位时前面补0
                    String sn = String.valueOf(Integer.parseInt(deviceInfo
                            .substring(6, deviceInfo.length()), 16));
                    // Left-pads the serial with zeros to five digits, so 31 becomes "00031";
                    // longer serials are kept whole.
                    while (sn.length() < 5) {
                        sn = "0" + sn;
                    }
                    readerName = "SR" + deviceSn.append(sn).toString();
                }
            }
        }catch (Exception e){
            Logger.logError("OTGReaderDrvier","getReaderName err",e);
            readerName = "";
        }

        return readerName;
    }

    /**
     * Maps the voltage from the 0xF4 reply linearly onto 3.4–4.7 volts.
     */
    public double getBatteryLevel() throws IOException {
        checkReaderConnected();
        Packet pkg = device.sendCommand(new Packet().setCmd((byte) 0xF4)
                .setChecksum((byte) 0xF4));
        if (pkg != null && pkg.getSubCmd() == 0x00) // 操作成功
        {
            float voltage = DeviceInfo.readFloat(pkg.getBody(), 0);
            // For example, 4.05 volts gives (4.05 - 3.4) / 1.3 = 0.5; voltages outside the range
            // give values below 0 or above 1.
            return (voltage - 3.4) / (4.7 - 3.4);
        } else {
            if (pkg != null) {
                Logger.logDebug("OTGReaderDrvier", "电量返回: "
                        + HexUtils.toHexString(pkg.toBytes(), 0, 0x0, pkg.toBytes().length));
                ReaderLog.writeLog("电量返回: "
                        + HexUtils.toHexString(pkg.toBytes(), 0, 0x0, pkg.toBytes().length));
            } else {
                Logger.logDebug("OTGReaderDrvier","电量返回为空 ");
                ReaderLog.writeLog("电量返回为空 ");
            }
            throw new IOException("获取电量失败");
        }
    }

    public String getResultText(){
        return readerResult;
    }

    /**
     * Returns true only when ObjectUtils.isEmpty2 accepts the hardware version read from the
     * device.
     */
    public boolean isCardReady() throws IOException {
        checkReaderConnected();
        boolean retVal = false;
        String versionStr = device.readHardwareVersion();
        if (ObjectUtils.isEmpty2(versionStr)){
            retVal = true;
        }
        return retVal;
    }

    /**
     * Relays packets between the server connection and the device for one attempt and stores a
     * result code that connectSam reads after join.
     */
    private class ReaderThread extends Thread {

        /**
         * Kept if the thread ends without setting another code.
         */
        private int result = -10007;

        private OtgCardReader reader;
        private ServerConnection connector;

        public ReaderThread(OtgCardReader reader, ServerConnection connector) {
            setName("Reader-Trans");
            setDaemon(true);
            this.reader = reader;
            this.connector = connector;
        }

        int getResult() {
            return result;
        }

        @Override
        public void run() {
            try {
                try {
                    // A non-zero connect code becomes the result without any relay.
                    int connectResult = connector.connect(config);
                    Logger.logInfo("connect sam result: "+connectResult);
                    if (connectResult == 0) {
                        // The open reply in samData is parsed into response to form the first
                        // packet sent to the server.
                        if (response == null){
                            Logger.logDebug("OTGReaderDrvier","pkg null,create new");
                            response = new Packet();
                        }
                        response.parse(samData);

                        stateListener.stateChanged(11);

                        // The check comes before the increment, so at most 21 round trips run
                        // before the loop ends with the current result.
                        int retryCount = 0;
                        while (true) {
                            if (retryCount > 20) {
                                break;
                            }
                            retryCount++;
                            Logger.logInfo("OTGReaderDrvier","STS:"
                                    + Integer.toHexString(response.getCmd() & 0xFF) + ","
                                    + "SAM resStatus:" + response.getSubCmd());
                            // Each pass sends the current packet to the server and replaces
                            // response with the server's answer.
                            response = connector.transceive(response);
                            Logger.logInfo("OTGReaderDrvier","RFS");
                            if (response == null) {
                                result = -10012;
                                break;
                            } else {
                                Logger.logInfo("OTGReaderDrvier","CMD:"
                                        + Integer.toHexString(response.getCmd() & 0xFF)
                                        + "," + "SAM resStatus:"
                                        + response.getSubCmd() + ",pkgLen:"
                                        + response.getBodyLength());
                            }
                            // A server error sub-command gives -10317 and command 0xFF gives
                            // -10316, both ending the attempt.
                            if (response != null && response.getSubCmd() != 0x00) {
                                result = -10317;
                                break;
                            }
                            if (response.getCmd() == (byte) 0xFF) {
                                result = -10316;
                                break;
                            }

                            // Commands 0xA4 and 0xA5 only raise state changes here; they are
                            // forwarded to the device below.
                            if (response.getCmd() == (byte) 0xA4)
                            {
                                stateListener.stateChanged(12);
                                ReaderLog.writeLog("服务器处理：STATE_AUTH_ID");
                            }

                            if (response.getCmd() == (byte) 0xA5){
                                stateListener.stateChanged(14);
                            }

                            // 0xF2 and 0xF5 are result packets: they are decoded by parseIdCard
                            // and end the attempt with 0.
                            if (response.getCmd() == (byte)0xF2){
                                stateListener.stateChanged(16);
                                if (response.getSubCmd() == 0x00) {
                                    parseIdCard(response);
                                    result = 0x00;
                                } else {
                                    result = -10331;
                                }
                                break;
                            }

                            if (response.getCmd() == (byte)0xF5){
                                stateListener.stateChanged(16);
                                if (response.getSubCmd() == 0x00) {
                                    parseIdCard(response);
                                    result = 0x00;
                                } else {
                                    result = -10331;
                                }
                                break;
                            }

                            // With keepOpen false, only 0xA4 and 0xA5 go to the device and its
                            // reply becomes the next packet for the server; any other command ends
                            // the attempt with -10317.
                            if (!keepOpen) {

                                if (response.getCmd() == (byte)0xA4 || response.getCmd() == (byte)0xA5){
                                    response = reader.sendCommandShortTimeout(response);
                                }else {
                                    result = -10317;
                                    Logger.logError(HexUtils.toHexString(response.toBytes(),0,0,response.toBytes().length));
                                    break;
                                }

                                // A device error of sub-command 1 also asks readCardOnce to
                                // reopen; the code is -10115 for 0xA4 and -10121 for 0xA5.
                                if (response != null && response.getSubCmd() != 0x00) {
                                    Logger.logError(HexUtils.toHexString(response.toBytes(),0,0,response.toBytes().length));
                                    if (response.getSubCmd() == 0x01) {
                                        needReopen = true;
                                    }
                                    if (response.getCmd() == (byte)0xA4)
                                        result = -10115;
                                    if (response.getCmd() == (byte) 0xA5)
                                        result = -10121;
                                    break;
                                }
                                // A missing device reply ends the attempt with -10113.
                                if (response == null) {
                                    result = -10113;
                                    break;
                                }
                            }
                        }
                    } else {
                        result = connectResult;
                    }
                } catch (Exception e) {
                    Logger.logError("OTGReaderDrvier","readerId exception",e);
                    // Any exception during connect, relay or decoding gives -99.
                    result = -99;
                }
            }finally {
                // Runs on every exit path, so code waiting on lock is always woken.
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }
}
