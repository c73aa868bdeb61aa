/*
 * Reads an identity card through a card reader by relaying its packets to a remote decoding
 * server, then turns the decoded reply into an IdentityCardZ for the info listener. readIdCard
 * runs readCardInfo on a worker thread and waits up to a timeout. readCardInfo opens the card,
 * keeps the open response in cardData and tries servers in rotation. For each attempt,
 * runTransaction starts a ReaderTransThread that passes packets between the server connection and
 * the reader until a final command arrives, then parseCardData decrypts and parses the body.
 * cardData, responsePackage, needReopenCard and key are shared fields that these threads write one
 * after another; the public methods after readIdCard each send single commands to a connected
 * reader.
 */
package com.renletro.reader;

import android.content.Context;
import android.util.Base64;

import com.renletro.encoding.CardDecryptor;
import com.renletro.encoding.HexUtils;
import com.renletro.encoding.IdCardParser;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.IdCardCodec;
import com.renletro.protocol.Packet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardReaderDriver {
    static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public int retryTimes = 3;
    /**
     * Cleared at the start of every readIdCard call.
     */
    public String errorMessage = "";
    private IdInfoListener infoListener;
    private StateListener stateListener;
    private RetryListener retryListener;
    private Context context;
    private ReaderManager serverManager;

    private boolean stopped;
    /**
     * Full byte image of the card-open response packet; ReaderTransThread parses it back into the
     * first packet sent to the server.
     */
    private byte[] cardData;
    /**
     * Set by the transaction thread when the reader answers a forwarded command with sub-status 1;
     * readCardInfo clears it and reopens the card before its next attempt.
     */
    private boolean needReopenCard;
    private CardReader reader = null;
    /**
     * Notified by every ReaderTransThread in its finally block, whatever the outcome.
     */
    private Object lock = new Object();
    /**
     * Shared between readCardInfo and ReaderTransThread; reset to null at the start of each read,
     * and replaced by each server or reader reply during a transaction.
     */
    private Packet responsePackage;
    private String cachedInfo = "";
    /**
     * Number of failed attempts allowed on one server before readCardInfo moves to the next one.
     */
    public int maxFailures = 2;

    /**
     * Bytes parsed from the firmware-version hex string; parseCardData recomputes it before each
     * decryption.
     */
    private byte[] key;
    
	private ReaderConfig params;
    private IDecodeIDServerListener serverListener;
    private String extraInfo = "";
    /**
     * A successful read that takes less than this many milliseconds keeps the current server as
     * the saved start index; a slower one advances it.
     */
    private final long timeoutMillis = 2000;

    public IdCardReaderDriver(Context context, IdInfoListener infoListener,
                              StateListener stateListener, RetryListener reListener, ReaderConfig params, CardReader reader) {
        this.infoListener = infoListener;
        this.stateListener = stateListener;
        this.retryListener = reListener;
        this.params = params;
        this.context = context;
        // params and stateListener are assigned first because initConnection reads both.
        this.initConnection();

        this.key = HexUtils.hexStringToBytes(params.getFirmwareVersion());
        this.reader = reader;
        // reader must not be null here, because setStateAdapter is called on it directly.
        this.reader.setStateAdapter(this.stateListener);
    }

    /**
     * Runs one server exchange on a separate ReaderTransThread and blocks in join until it ends,
     * so callers see the transaction as synchronous; returns -10102 without starting a thread when
     * there is no reader.
     */
    private int runTransaction(final ServerConnection server) {
        int res;
        if (reader == null) {
            res = -10102;
        } else {
            ReaderTransThread thread = new ReaderTransThread(reader, server);
            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // interrupt and closeId run even when join is interrupted, so the card is closed
                // after every attempt; readCardInfo reopens it only when needReopenCard is set.
                thread.interrupt();
                // 关闭身份证
                this.reader.closeId();
            }
            // If join was interrupted, the thread may still be running and this returns whatever
            // result holds at that moment, possibly the initial -10007.
            res = thread.getResult();
        }

        return res;
    }

    /**
     * Daemon thread that carries out one connect-and-exchange cycle with a single server and
     * stores a status code in result.
     */
    private class ReaderTransThread extends Thread {

        private ServerConnection serverInfo;
        /**
         * Stays -10007 when the loop runs out of passes without reaching a final command: the
         * check at the top allows failTime values 0 through 20, so there are 21 passes.
         */
        int result = -10007;
        private CardReader reader;


        public ReaderTransThread(CardReader reader, ServerConnection serverInfo) {
            super();
            setName("Reader-Trans");
            setDaemon(true);
            this.reader = reader;
            this.serverInfo = serverInfo;
        }

        int getResult() {
            return result;
        }

        @Override
        public void run() {
            int res;
            try {
                // Any non-zero connect result becomes the transaction result without touching the
                // card.
                res = serverInfo.connect(params);
                Logger.logInfo("connect sam result: " + res);
                if (res != 0) {
                    result = res;
                    return;
                }

                // An existing packet object left over from an earlier attempt is reused; parse
                // overwrites its contents with cardData.
                if (responsePackage == null) {
                    Logger.logDebug("ReadIDCardDriver", "pkg null,create new");
                    responsePackage = new Packet();
                }

                responsePackage.parse(cardData);
                stateListener.stateChanged(11);

                int failTime = 0;
                // Each pass sends the current packet to the server and checks the reply in this
                // order: non-zero sub-status gives -10317, command -1 gives -10316, -14 and -11
                // end the exchange, and -92 and -91 are forwarded to the reader. Any other command
                // gives -10317. The reader's answer becomes the next packet sent to the server.
                while (failTime <= 20) {
                    failTime++;
                    Logger.logInfo("ReadIDCardDriver", "STS:"
                            + Integer.toHexString(responsePackage.getCmd()
                            & 0x00FF) + ",SAM resStatus:"
                            + String.valueOf(responsePackage.getSubCmd()));
                    responsePackage = serverInfo.transceive(responsePackage);
                    Logger.logInfo("ReadIDCardDriver", "RFS");
                    // 服务器解析出错
                    if (responsePackage == null) {
                        result = -10012;
                        break;
                    }
                    Logger.logInfo("ReadIDCardDriver", "CMD:"
                            + Integer.toHexString(responsePackage.getCmd()
                            & 0x00FF) + ",SAM resStatus:"
                            + String.valueOf(responsePackage.getSubCmd())
                            + ",pkgLen:" + responsePackage.getBodyLength());
                    // 后续步骤
                    if (responsePackage != null && responsePackage.getSubCmd() != 0) {
                        result = -10317;
                        break;
                    }
                    if (responsePackage.getCmd() == -1) {
                        result = -10316;
                        break;
                    }

                    // -92 and -91 only report progress here; they fall through to the check below
                    // and are then forwarded to the reader.
                    if (responsePackage.getCmd() == -92) {
                        stateListener.stateChanged(12);
                        ReaderLog.writeLog("服务器处理：STATE_AUTH_ID");
                    }
                    if (responsePackage.getCmd() == -91) {
                        stateListener.stateChanged(14);
                    }
                    if (responsePackage.getCmd() == -14) {
                        stateListener.stateChanged(16);
                        if (responsePackage.getSubCmd() == 0x00) {
                            // A -14 reply reaches the final else branch of parseCardData, where it
                            // is decrypted only in verbose mode with a non-empty firmware version.
                            parseCardData(responsePackage);
                            result = 0;
                            break;
                        }
                        result = -10331;
                        break;
                    }
                    if (responsePackage.getCmd() == -11) {
                        stateListener.stateChanged(16);
                        if (responsePackage.getSubCmd() == 0x00) {
                            // A -11 reply goes through the JSON branch of parseCardData, which
                            // delivers the card and returns early.
                            parseCardData(responsePackage);
                            result = 0;
                            break;
                        }
                        result = -10331;
                        break;
                    }
                    if (responsePackage.getCmd() != -92
                            && responsePackage.getCmd() != -91) {
                        result = -10317;
                        Logger.logError(HexUtils.toHexString(responsePackage.toBytes(), 0, 0, responsePackage.toBytes().length));
                        break;
                    }
                    // Forwards the server's command to the card; the reply is checked here and
                    // then sent back to the server on the next pass.
                    responsePackage = reader.transCmd(responsePackage);
                    // The error code depends on the command in the reader's reply, not the
                    // server's; if that reply carries any other command, result keeps its previous
                    // value. A sub-status of 1 also makes the next attempt reopen the card.
                    if (responsePackage != null
                            && responsePackage.getSubCmd() != 0) {
                        Logger.logError(HexUtils.toHexString(responsePackage.toBytes(), 0, 0, responsePackage.toBytes().length));
                        if (responsePackage.getSubCmd() == 0x01) {
                            needReopenCard = true;
                        }

                        if (responsePackage.getCmd() == -92)
                            result = -10115;
                        if (responsePackage.getCmd() == -91)
                            result = -10121;
                        break;
                    }
                    if (responsePackage == null) {
                        result = -10113;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.logError("ReadIDCardDriver", "readerId exception", e);
                result = -99;
            } finally {
                getCardRandom();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

    }

    /**
     * The command code decides how the body is decoded. -12 is always decrypted. -11 is decrypted,
     * kept as JSON text in extraInfo and delivered at once. Every other code, such as -14, is
     * decrypted only when verbose mode is on and a firmware version is set; otherwise the raw body
     * is used.
     */
    private void parseCardData(Packet pkg) {
        byte[] idData;
        if (pkg.getCmd() == -12) {
            key = HexUtils.hexStringToBytes(params.getFirmwareVersion());
            idData = new CardDecryptor().decrypt(pkg.getBody(), key);
        } else if (pkg.getCmd() == -11) {
            key = HexUtils.hexStringToBytes(params.getFirmwareVersion());
            byte[] rawData = new CardDecryptor().decrypt(pkg.getBody(), key);
            // new String without a charset uses the platform default charset.
            extraInfo = new String(rawData);

            Logger.logDebug("ReadIDCardDriver",extraInfo);

            if (infoListener != null) {
                IdentityCardZ idCard = IdCardCodec.jsonToIdentityCard(extraInfo);
                infoListener.idInfo(idCard);
            }
            return;
        } else {
            if (!params.isVerbose() || params.getFirmwareVersion() == null || params.getFirmwareVersion().equals("")) {
                idData = pkg.getBody();
            } else {
                key = HexUtils.hexStringToBytes(params.getFirmwareVersion());
                idData = new CardDecryptor().decrypt(pkg.getBody(), key);
            }
        }

        IdentityCardZ idCard = new IdentityCardZ();

        // Without a firmware version the raw body is delivered as it is, and only through idInfo;
        // idInfoText and idImage are not called on this path.
        if (params.getFirmwareVersion() == null || params.getFirmwareVersion().equals("")) {
            idCard.originalStringNotDecode = new String(pkg.getBody());
            idCard.originalBytesNotDecode = pkg.getBody();

            if (infoListener != null) {
                infoListener.idInfo(idCard);
            }
            return;
        }
        // For the model string tested here, the whole decoded buffer is read as UTF-8 JSON, and
        // bytes 3 to 258 are also kept as originalBytes; at least 259 bytes are required.
        if (params.getModel().equals("china_mobile")) {
            byte[] idInfo = new byte[256];
            requireLength(idData, 3 + 256);
            System.arraycopy(idData, 3, idInfo, 0, 256);

            try {
                String decodeString = new String(idData, "UTF-8");
                Logger.logInfo(decodeString);
                JSONObject jObj = new JSONObject(decodeString);
                idCard.originalString = IdCardCodec.bytesToText(idData);
                idCard.originalBytes = idInfo;

                idCard.name = jObj.getString("name");
                idCard.address = jObj.getString("address");
                idCard.authority = jObj.getString("authority");
                idCard.birth = jObj.getString("birth");
                idCard.birthPrim = idCard.formatBirth(jObj
                        .getString("birth"));
                idCard.cardNo = jObj.getString("cardNo");
                idCard.ethnicity = jObj.getString("ethnicity");
                idCard.period = jObj.getString("period");
                // The period must contain a dash, e.g. "20200101-20300101" gives start "20200101"
                // and end "20300101"; with no dash, index 1 throws and the transaction ends with
                // -99.
                String[] tempPeriod = idCard.period.split("-");
                idCard.periodStart = tempPeriod[0];
                idCard.periodEnd = tempPeriod[1];
                idCard.periodPrim = idCard.formatPeriod(
                        idCard.periodStart, idCard.periodEnd);
                idCard.gender = jObj.getString("sex");
                // Raw period and birth are replaced by their formatted forms only after the raw
                // values have been used above.
                idCard.period = idCard.periodPrim;
                idCard.birth = idCard.birthPrim;
                // "1" maps to the character for male, and any other value maps to female.
                if (idCard.gender.equals("1")) {
                    idCard.gender = "男";
                } else {
                    idCard.gender = "女";
                }
                // A malformed Base64 picture throws IllegalArgumentException, which this catch
                // does not handle, so it reaches the transaction thread and gives -99.
                idCard.avatar = Base64.decode(jObj.getString("picture"),
                        Base64.DEFAULT);

                idCard.dn = jObj.getString("dn");
                idCard.UUID = jObj.getString("UUID");
                idCard.nfcSignature = jObj.getString("nfcSignature");
                idCard.timeTag = jObj.getString("timeTag");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Binary layout: the first 3 bytes are skipped, bytes 3 to 258 are a 256-byte text
            // block, bytes 260 and 261 hold the photo length, and the photo starts at byte 262.
            // Requiring 262 bytes covers the length field.
            byte[] idInfo = new byte[256];
            requireLength(idData, 262);
            System.arraycopy(idData, 3, idInfo, 0, 256);

            //判断证件类别
            String idTypeTemp = IdentityCardZ.extract(idInfo, 0xF8, 2);

            // The type field read from the text block selects one of three parsers: "I", "J", or
            // the default parser for any other value, including null.
            if (idTypeTemp != null && idTypeTemp.equals("I")) {
                Map<String, String> strings = IdentityCardZ.extractFPRIDInfo(idInfo, null);
                idCard.originalString = IdCardCodec.bytesToText(idData);
                idCard.originalBytes = idInfo;
                idCard.idType = "I";                                        //读取到的证件类别

                idCard.chineseName = strings.get("ID_CHINESE_NAME");
                idCard.englishName = strings.get("ID_NAME");
                idCard.authorityCode = strings.get("ID_ASSIGN_ORG");

                idCard.birth = strings.get("ID_BIRTHDAY");
                idCard.birthPrim = idCard.formatBirth(strings.get("ID_BIRTHDAY"));
                idCard.cardNo = strings.get("ID_NUMBER");
                idCard.nationality = strings.get("ID_NATION_NAME");
                idCard.gender = strings.get("ID_GENDER_NAME");
                idCard.issuanceDate = strings.get("ID_VALID_FROM");
                idCard.expiryDate = strings.get("ID_VALID_TO");
                idCard.idCardVersion = strings.get("ID_VERSION");
            } else if (idTypeTemp != null && idTypeTemp.equals("J")) {
                Map<String, String> strings = IdentityCardZ.extractGATIDInfo(idInfo, null);
                idCard.originalString = IdCardCodec.bytesToText(idData);
                idCard.originalBytes = idInfo;
                idCard.idType = "J";                                        //读取到的证件类别
                idCard.CertType="J";
                idCard.name = strings.get("ID_NAME");
                idCard.address = strings.get("ID_ADDRESS");
                idCard.authority = strings.get("ID_ASSIGN_ORG");
                idCard.birth = strings.get("ID_BIRTHDAY");
                idCard.birthPrim = idCard.formatBirth(strings.get("ID_BIRTHDAY"));
                idCard.cardNo = strings.get("ID_NUMBER");
                idCard.PassCardNo = strings.get("ID_ACESSNUM");
                idCard.PassNu = strings.get("ID_SIGNNUM");
                idCard.period = strings.get("ID_VALID_FROM") + "-" + strings.get("ID_VALID_TO");
                ReaderLog.writeLog(idCard.period);
                idCard.periodPrim = idCard.formatPeriod(strings.get("ID_VALID_FROM"), strings.get("ID_VALID_TO"));
                idCard.gender = strings.get("ID_GENDER_NAME");
                idCard.periodStart = strings.get("ID_VALID_FROM");
                idCard.periodEnd = strings.get("ID_VALID_TO");
                // For type "J", UUID and timeTag come from the reader configuration and the device
                // clock, not from card data.
                idCard.UUID = params.getAtr();
                idCard.timeTag = DeviceInfo.INSTANCE.getCurrentTime();
            } else {
                Map<String, String> strings = IdCardParser.parseIdCard(idInfo, null);
                idCard.originalString = IdCardCodec.bytesToText(idData);
                idCard.originalBytes = idInfo;

                idCard.name = strings.get("ID_NAME");
                idCard.address = strings.get("ID_ADDRESS");
                idCard.authority = strings.get("ID_ASSIGN_ORG");
                idCard.birth = strings.get("ID_BIRTHDAY");
                idCard.birthPrim = idCard.formatBirth(strings.get("ID_BIRTHDAY"));
                idCard.cardNo = strings.get("ID_NUMBER");
                idCard.ethnicity = strings.get("ID_NATION_NAME");
                idCard.period = strings.get("ID_VALID_FROM") + "-"
                        + strings.get("ID_VALID_TO");
                ReaderLog.writeLog(idCard.period);
                idCard.periodPrim = idCard.formatPeriod(
                        strings.get("ID_VALID_FROM"),
                        strings.get("ID_VALID_TO"));
                idCard.gender = strings.get("ID_GENDER_NAME");
                idCard.periodStart = strings.get("ID_VALID_FROM");
                idCard.periodEnd = strings.get("ID_VALID_TO");
            }
            // 照片长度（小端）
            int lengthTemp = 0;
            // Little-endian 16-bit length: byte 260 = 0x00 and byte 261 = 0x04 give 0 + (4 << 8) =
            // 1024, so the buffer must then hold at least 1286 bytes.
            lengthTemp = (idData[260] & 0xFF) + ((idData[261] & 0xFF) << 8);
            Logger.logDebug("ReadIDCardDriver", "len: " + lengthTemp);
            requireLength(idData, 262 + lengthTemp);
            byte[] avatars = new byte[lengthTemp];
            System.arraycopy(idData, 262, avatars, 0, avatars.length);

            idCard.avatar = avatars;
            // dn is read only when 3 skipped bytes plus 16 more follow the photo; with a 1024-byte
            // photo that means a length of at least 1305, with dn taken from bytes 1289 to 1304.
            if (idData.length >= 262 + avatars.length + 3 + 16) {
                byte[] dn = new byte[16];
                System.arraycopy(idData, 262 + avatars.length + 3, dn, 0, dn.length);
                idCard.dn = HexUtils.toHexString(dn, 0, 0, dn.length);
                Logger.logDebug(idCard.dn);
            }
        }

        // Delivers the text bytes, then the photo, then the whole card object, in that order.
        if (infoListener != null) {
            infoListener.idInfoText(idCard.originalBytes);
            infoListener.idImage(idCard.avatar);
            ReaderLog.writeLog("idImageLen:" + idCard.avatar.length);
            infoListener.idInfo(idCard);
        }

    }

    /**
     * Throws IllegalArgumentException for a null buffer or one shorter than required; inside a
     * transaction this ends as result -99.
     */
    private static void requireLength(byte[] data, int required) {
        if (data == null || data.length < required) {
            throw new IllegalArgumentException("身份证数据长度不足");
        }
    }

    /**
     * Configures the shared ReaderManager singleton with params and keeps it for server lookups,
     * then reports states 0 and 4.
     */
    private void initConnection() {
        this.serverManager = ReaderManager.getInstance().setConfig(params);
        if (stateListener != null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }

    /**
     * Starts a new session by using a freshly generated GUID as the session key, then opens the
     * card and tries servers until one decodes it. Returns 0 on success, the card-open error
     * codes, or the last transaction's result.
     */
    private int readCardInfo() {
        long startTime = System.currentTimeMillis();
        ReaderBridge.getInstance().generateGuid();
        String deviceId = ReaderBridge.getInstance().getGuid();
        Logger.logDebug("OTG正在读取,流水号:" + deviceId);
        params.setSessionKey(deviceId);
        params.setOpenMode(2);
        params.setExtra("");
        int res;

        responsePackage = null;
        cardData = null;

        // 请求寻卡打开卡片
        stateListener.stateChanged(10);
        // Card-open request. The attempt fails when there is no reply, the sub-status is non-zero,
        // or the body is empty or exactly 2 bytes long. The result is -10106 if the reply has any
        // bytes and -10104 otherwise.
        responsePackage = reader.transCmd(new Packet().setCmd((byte) -112).setSubCmd((byte) 0));

        if (responsePackage == null || responsePackage.getSubCmd() != 0x00
                || responsePackage.getBody() == null || responsePackage.getBody().length == 0 || responsePackage.getBody().length == 2) {
            Logger.logError("ReadIDCardDriver", "打开身份证: 失败");
            if (responsePackage != null && responsePackage.toBytes().length > 0) {
                res = -10106;
                Logger.logError("ReadIDCardDriver", HexUtils.toHexString(responsePackage.toBytes(), 0, 0, responsePackage.toBytes().length));
            } else {
                res = -10104;
                Logger.logError("ReadIDCardDriver", "OPENID REUTN NULL");
            }
            return res;
        }

        // Copies the full packet image from toBytes, not just the body, because the transaction
        // thread parses it back into a Packet.
        cardData = new byte[responsePackage.toBytes().length];
        System.arraycopy(responsePackage.toBytes(), 0, cardData, 0, cardData.length);

        Logger.logInfo("打开身份证: 成功");

        ServerConnection server = new ServerConnection(stateListener);
        try {
            if (serverManager == null) {
                res = -10010;
                return res;
            }

            res = AuthManager.INSTANCE.requestAuth(params);
            if (res != 0) {
                Logger.logError("ReadIDCardDriver", "reqAuth : " + res);
                return res;
            }

            List<ServerInfo> servers = params.getTags();
            if (servers == null || servers.size() == 0) {
                res = -10010;
                return res;
            }

            // Rotation example with 3 servers, a saved index of 1 and maxFailures 2: attempts use
            // servers 1, 1, 2, 2, 0, 0, and then the loop stops because idx equals lastIdx 0. A
            // saved index of 0 gives lastIdx 2.
            int idx = serverManager.getServerIndex(context);
            // 从上次保存的服务器开始轮询，到它前一个服务器为止
            int lastIdx = idx > 0 ? (idx - 1) : servers.size() - 1;
            int failTime = 0;
            int failCount = 0;
            boolean firstTry = true;

            needReopenCard = false;

            res = -10007;
            while (true) {
                if (failTime == 0) {
                    // The modulo keeps a saved index that is beyond the current list size inside
                    // its bounds.
                    server.setServer(servers.get(idx % servers.size()));
                } else {
                    // Only after maxFailures attempts in a row on one server does the index
                    // advance, wrapping to 0; failCount then restarts for the new server.
                    if (failCount >= maxFailures) {
                        if (idx == lastIdx) {
                            break;
                        }

                        idx++;
                        if (idx >= servers.size()) {
                            idx = 0;
                        }

                        Logger.logDebug("ReadIDCardDriver", "服务器 [" + server.getServer() + "] 已经连续 2 次失败，切换到下一个服务器");

                        server.setServer(servers.get(idx % servers.size()));
                        failCount = 0;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }

                Logger.logDebug("使用服务器 [" + server.getServer() + "]进行解析");
                Logger.logDebug("正在读取:" + (failTime + 1) + "次");

                // The attempt number passed here counts attempts on the current server, starting
                // at 1.
                if (serverListener != null) {
                    serverListener.getThisServer(server.getServer().getAddress(),
                            server.getServer().getPort(), failCount + 1);
                }

                // 重新寻卡打开卡片
                if (needReopenCard) {
                    needReopenCard = false;
                    // 请求寻卡打开卡片
                    responsePackage = reader.transCmd(new Packet().setCmd((byte) -112).setSubCmd((byte) 0));
                    if (responsePackage == null || responsePackage.getSubCmd() != 0x00 || responsePackage.getBody() == null || responsePackage.getBody().length == 0 || responsePackage.getBody().length == 2) {
                        Logger.logError("ReadIDCardDriver", "打开身份证: 失败");
                        if (responsePackage != null && responsePackage.toBytes().length > 0) {
                            res = -10106;
                            Logger.logError("ReadIDCardDriver", HexUtils.toHexString(responsePackage.toBytes(), 0, 0, responsePackage.toBytes().length));
                        } else {
                            res = -10104;
                            Logger.logError("ReadIDCardDriver", "OPENID REUTN NULL");
                        }
                        return res;
                    }

                    cardData = new byte[responsePackage.toBytes().length];
                    System.arraycopy(responsePackage.toBytes(), 0, cardData, 0, cardData.length);

                    Logger.logInfo("打开身份证: 成功");
                }

                res = runTransaction(server);
                server.disconnect();
                failTime++;
                failCount++;

                // On the very first attempt, the card-open codes end the read at once instead of
                // moving on to retries.
                if (firstTry && (res == -10106 || res == -10104)) {
                    return res;
                }

                // -10010 and every positive code are returned without a retry.
                if (res == -10010 || res > 0) {
                    return res;
                }
                if (res == 0) {
                    long endTime = System.currentTimeMillis();
                    long timeUse = endTime - startTime;
                    Logger.logInfo("ReadIDCardDriver", "耗时：" + timeUse);
                    // A fast success saves the current server as the next start index. A slow one
                    // saves the following index, wrapping to 0: with 3 servers and idx 2, it saves
                    // 0.
                    if (timeUse < timeoutMillis) {
                        serverManager.saveServerIndex(context, idx);
                    } else {
                        idx++;
                        serverManager.saveServerIndex(context, idx >= servers.size() ? 0 : idx);
                    }
                    return res;
                }
                // The listener receives the number of the coming attempt, e.g. 2 after the first
                // failure, and decides whether the loop goes on.
                if (retryListener != null && retryListener.tryAgain(failTime + 1)) {
                    firstTry = false;
                    continue;
                }
                break;
            }

            // When rotation ends without success, and unless the model matches the string tested
            // here, each server from the config's card list is tried once if the label is
            // non-empty. The first success is returned, otherwise the result of the last try.
            if (!params.getModel().equals("china_telecom")) {
                if (serverManager.getConfig().getLabel() != null && !serverManager.getConfig().getLabel().equals("")) {
                    List<ServerInfo> serverInfos = new ArrayList<ServerInfo>(serverManager.getConfig().getCards());
                    for (int i = 0; i < serverInfos.size(); i++) {
                        server.setServer(serverInfos.get(i));
                        res = runTransaction(server);
                        if (res == 0) {
                            return res;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("ReadIDCardDriver", "driverReaderId e", e);
            res = -99;
        } finally {
            server.disconnect();
        }
        return res;
    }

    private void checkReaderConnected() throws IOException {
        // Every reader command below requires the reader to report state 3; otherwise it throws
        // IOException.
        if (reader == null || reader.state() != 3) {
            if (reader != null) {
                ReaderLog.writeLog("reader state: " + reader.state());
            } else {
                ReaderLog.writeLog("reader null");
            }
            throw new IOException("阅读器未连接，请先连接阅读器再执行cardPowerOn");
        }
    }

    /**
     * Runs readCardInfo on a new thread and waits at most timeout milliseconds. If the time runs
     * out it returns -10007 while the worker keeps running, and a later result is not seen; an
     * interrupt gives -7. Under Object.wait, a timeout of 0 waits with no limit.
     */
    public int readIdCard(final long timeout) throws IOException {
        errorMessage = "";
        stopped = false;
        ReaderManager.getInstance().setReady(true);
        final int[] res = { -10007 };

        final Object waitLock = new Object();

        // The caller holds waitLock from before th.start() until wait releases it, so the worker's
        // notify can't run before the wait begins and is not missed.
        synchronized (waitLock) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        // If readCardInfo throws, res keeps -10007, but the waiter is still
                        // notified.
                        res[0] = readCardInfo();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };
            th.start();
            try {
                waitLock.wait(timeout);
            } catch (InterruptedException e) {
                res[0] = -7;
                e.printStackTrace();
            }
        }
        ReaderManager.getInstance().setReady(false);
        return res[0];
    }

    /**
     * Returns -2 when there is no reader. Otherwise it closes any open card and the reader
     * connection, ignoring their errors, then reattaches the state listener and returns the
     * reader's open result.
     */
    public int openReader(String deviceType, int intefaceType){
        if(this.reader == null){
            return -2;
        }

        //防止已经打开了一个
        try {
            this.reader.closeId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.reader.setStateAdapter(this.stateListener);
        int res = this.reader.open(deviceType,intefaceType);
        return res;
    }

    public Packet transCmd(final Packet pkg) {
        Packet doRes = reader.transCmd(pkg);
        return doRes;
    }

    /**
     * Sets stopped after closing the reader, even when there is no reader.
     */
    public void close() {
        if (reader != null) {
            reader.close();
        }
        stopped = true;
    }

    public void setServerListener(IDecodeIDServerListener l) {
        this.serverListener = l;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Sends data to the card as command 18 through transmitAPDU. Throws IOException when there is
     * no reply, the sub-status is non-zero, or the body is empty; otherwise it returns the body
     * bytes.
     */
    public byte[] transmitCard(final byte[] data) throws IOException {
        checkReaderConnected();
        Packet doRes = reader.transmitAPDU( new Packet()
                .setCmd((byte) 18).setSubCmd((byte) 0)
                .setBody(data) );
        if (doRes == null) {
            throw new IOException("TransmitCard失败pkg null");
        } else if (doRes != null && doRes.toBytes() != null) {
            if (doRes.getBody() != null && doRes.getBody().length > 0) {
                Logger.logDebug("ReadIDCardDriver", "transmitCard receive:"
                        + HexUtils.toHexString(doRes.toBytes(), 0, 0,
                        doRes.toBytes().length));
            }
        }
        if (doRes.getSubCmd() != 0) {
            throw new IOException("TransmitCard失败status:" + doRes.getSubCmd());
        }

        if (doRes.getBody() != null && doRes.getBody().length > 0) {
        } else {
            throw new IOException("TransmitCard失败data null");
        }
        return doRes.getBody();
    }

    /**
     * Returns null when there is no reply. Otherwise the first 10 body bytes fill positions 6 to
     * 15 of a zeroed 16-byte buffer, so the 32-character hex result always starts with twelve
     * zeros. A body shorter than 10 bytes makes arraycopy throw.
     */
    public String getCardNumber() throws IOException {
        checkReaderConnected();
        Packet doRes = reader.transCmd(new Packet()
                .setCmd((byte) 40).setSubCmd((byte) 0).setBody((byte) 40));
        if (doRes == null) {
            return null;
        }
        byte[] data = doRes.getBody();
        byte[] temp = new byte[16];
        System.arraycopy(data, 0, temp, 6, 10);
        String ICCID = HexUtils.toHexString(temp, 0, 0, 16);
        return ICCID;
    }

    public String getReaderName() throws IOException{
        checkReaderConnected();
        StringBuffer readerName = new StringBuffer("");
        String name;
        try {
            Packet doRes = reader.transCmd(new Packet().setCmd((byte) 46).setSubCmd((byte) 0).setBody((byte) 46));
            // When command 46 returns no body, the name is built from the command 40 reply
            // instead.
            if(doRes == null || doRes.getBody() == null || doRes.getBody().length < 1){
                Packet doRes1 = reader.transCmd(new Packet().setCmd((byte) 40).setSubCmd((byte) 0).setBody((byte) 40));
                if(doRes1 == null || doRes1.getBody() == null || doRes1.getBody().length < 1){
                    name = "";
                }else {
                    Logger.logInfo("ReadIDCardDriver","getReaderName success " + new String(doRes1.getBody()));
                    byte[] data = doRes1.getBody();
                    String reUID = new String(data);
                    // Example: reply "A0FFB3001F" gives "A", then "0FF" read as hex (255), then
                    // "B", then "3" read as hex (3), then "001F" read as hex (31), padded to
                    // "00031"; the final name is "SRA255B300031". Bad hex or a short reply throws,
                    // and the catch returns "".
                    readerName = readerName.append(reUID.charAt(0)).append(String.valueOf(Integer.parseInt(reUID.substring(1, 4), 16))).append(String.valueOf(reUID.charAt(4))).append(String.valueOf(Integer.parseInt(String.valueOf(reUID.charAt(5)), 16)));
                    String ee = String.valueOf(Integer.parseInt(reUID.substring(6,reUID.length()),16));
                    // Pads to at least five digits; longer values are kept whole.
                    while(ee.length() < 5){
                        ee = "0" + ee;
                    }
                    readerName.append(ee);
                    name = "SR" + readerName.toString();
                }

            }else {
                Logger.logInfo("ReadIDCardDriver","getReaderName success " + new String(doRes.getBody()));
                name = new String(doRes.getBody());
            }
        } catch (Exception e) {
            Logger.logError("ReadIDCardDriver", "getReaderName err", e);
            name = "";
        }
        return name;
    }

    /**
     * Sends command 38 and returns its body decoded with the platform default charset, or "" when
     * there is no reply or no body.
     */
    public String getReaderVersion() throws IOException {
        checkReaderConnected();
        Packet doRes = reader.transCmd(new Packet()
                .setCmd((byte) 38).setSubCmd((byte) 0).setBody((byte) 38));
        if (doRes == null) {
            return "";
        }
        byte[] data = doRes.getBody();
        String readerInfo = "";
        if (data != null) {
            readerInfo = new String(data);
        }
        return readerInfo;
    }

    /**
     * Throws IOException on no reply or a non-zero sub-status; otherwise it returns the body,
     * which may be null.
     */
    public byte[] powerOnCard() throws IOException {
        checkReaderConnected();
        Packet doRes = reader.cardPowerOn();
        if(doRes == null || doRes.getSubCmd()!=0){
            throw new IOException("SIM卡上电失败");
        }
        return doRes.getBody();
    }


    public void powerOffCard() throws  IOException{
        checkReaderConnected();
        // Sends command 19 without checking the reply.
        reader.transCmd(new Packet()
                .setCmd((byte) 19).setSubCmd((byte) 0).setBody((byte) 19));
        return;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Sends command -111 and returns the reply's full packet bytes. A null reply throws
     * NullPointerException, which the catch prints, and the method returns null; any other failure
     * also returns null.
     */
    public byte[] getCardRandom(){
        Packet doRep = null;
        byte[] res = null;
        try {
            doRep =reader.transCmd(new Packet().setCmd((byte) -111).setSubCmd((byte) 0).setBody((byte) -111));
            res = doRep.toBytes();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return res;
    }
}
