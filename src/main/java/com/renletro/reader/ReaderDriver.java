/*
 * Drives a Bluetooth card reader: it connects over a classic or BLE link, opens an identity card
 * on the reader, relays packets between the reader and a remote decoding server until decoded card
 * data comes back, then parses that data and passes it to listener callbacks. readIdCard runs
 * readIdentityCard on a worker thread and waits with a timeout; readIdentityCard opens the card,
 * authorizes, then walks the configured servers, calling runServerSession, which runs a
 * TransactionThread that does the relay and calls handleResponse. The fields packet, openResponse,
 * closed and key are shared across these steps and threads. openReader must connect a reader
 * first, because every other command goes through the reader field. The class also offers direct
 * commands for APDU transfer, card power, serial number, name, firmware version and battery level.
 */
package com.renletro.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.renletro.btservice.BtReaderService;
import com.renletro.btservice.ReaderLink;
import com.renletro.encoding.CardDecryptor;
import com.renletro.encoding.HexUtils;
import com.renletro.encoding.IdCardParser;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.ICCardType;
import com.renletro.icardreader.tools.IdCardCodec;
import com.renletro.protocol.Packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReaderDriver {

    public int openRetryCount = 3;
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ReaderConfig config;
    private ReaderLink reader = null;
    /**
     * Monitor that TransactionThread notifies on every exit from run, through its finally block.
     */
    private Object lock = new Object();
    private StateListener stateListener;
    /**
     * Set by closeReader, or by the relay loop when the server answers with subcommand 0xa1. Both
     * the relay loop and the retry loop check it so they stop early. readIdCard and
     * readIdentityCard reset it to false before a new read.
     */
    private boolean closed;
    private Context context;
    private String appId = "";
    private int lastResult = -7;
    private RetryListener retryListener;
    private IdInfoListener infoListener;
    public int maxServerFailures = 2; // switch to the next server after this many consecutive failures


    /**
     * Key bytes decoded from the hex string config.getFirmwareVersion(); handleResponse derives it
     * again before each decrypt, so a changed config takes effect on the next card.
     */
    private byte[] key;


    /**
     * Shared ReaderManager obtained in initServer; it supplies and stores the preferred server
     * index and the backup server list.
     */
    private ReaderManager serverManager;
    private String readerInfo = "";


    /**
     * Current protocol message of a read: readIdentityCard clears it, then sets it to the reader's
     * open reply, and TransactionThread replaces it with every server or reader reply it receives.
     */
    private Packet packet;
    /**
     * Raw bytes of the reader's successful open reply. Each server session parses these into
     * packet again, so every retry starts from the same first message.
     */
    private byte[] openResponse;

    /**
     * Bluetooth device type recorded by openReader; getFirmwareVersion picks the reply layout by
     * it. The default 1 equals BluetoothDevice.DEVICE_TYPE_CLASSIC.
     */
    private int readerType = 1;


    /**
     * Stores the listeners and config, then calls initServer, which reports states 0 and 4. It
     * then derives key from the config, so config must not be null.
     */
    public ReaderDriver(Context context, String appSecret, IdInfoListener infoListener, StateListener stateListener, RetryListener retryListener, ReaderConfig config) {
        this.appId = appSecret;
        this.infoListener = infoListener;
        this.stateListener = stateListener;
        this.retryListener = retryListener;
        this.config = config;
        this.context = context;
        initServer();

        key = HexUtils.hexStringToBytes(config.getFirmwareVersion());
    }


    /**
     * Optional callback told which server address and port is about to be used, and the attempt
     * number on that server, before each main-loop session in readIdentityCard.
     */
    private IDecodeIDServerListener serverListener;

    /**
     * Runs one server session on a TransactionThread and blocks in join until it ends, then
     * returns its resultCode. Returns -10101 at once when no reader has been opened.
     */
    private int runServerSession(ServerConnection config) {
        int retVal = 0;
        if (reader == null)
            return (-10101);
        TransactionThread transactionThread = new TransactionThread(reader, config);

        try {
            transactionThread.start();
            transactionThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // After a normal join the thread has already ended, so this only matters when the join
            // was interrupted. In that case resultCode is read right away and stays -99 unless the
            // worker already set it.
            transactionThread.interrupt();
        }
        retVal = transactionThread.getResultCode();
        return retVal;
    }

    /**
     * Slot byte sent with powerOnCard, powerOffCard and transmitCard; setSlotType sets it to 0 for
     * ICC and SIM slots, 2 for NFC and 3 for NFC ID.
     */
    private byte slotType = 0;


    /**
     * One relay session between the decoding server and the reader. It is a daemon thread, so it
     * does not keep the process alive, and it reports its outcome only through resultCode.
     */
    private class TransactionThread extends Thread {
        private ServerConnection config;
        private ReaderLink reader;
        /**
         * Starts at -99, so a session that returns before setting it, for example because closed
         * is already true, reports -99.
         */
        int resultCode = -99;

        public TransactionThread(ReaderLink reader, ServerConnection config) {
            this.setName("Reader-Trans");
            this.setDaemon(true);
            this.reader = reader;
            this.config = config;
        }

        int getResultCode() {
            return resultCode;
        }

        @Override
        public void run() {
            try {
                if (closed) return;
                if (packet == null) {
                    Logger.logDebug("BTReaderDriver", "pkg null,create new");
                    packet = new Packet();
                }

                // The card open reply becomes the first packet sent to the server; a new Packet is
                // created only if readIdentityCard cleared the old one.
                packet.parse(openResponse);
                stateListener.stateChanged(10);
                // Connects with the driver's ReaderConfig, not the ServerConnection parameter. A
                // nonzero connect result becomes the session result unchanged.
                int result = config.connect(ReaderDriver.this.config);
                Logger.logInfo("BTReaderDriver", "connect sam result: " + result);
                if (result == 0) {

                    // Relay packets between the SAM server and the reader until the card data arrives
                    do {
                        // Checked on every round, so closeReader or an earlier 0xa1 reply ends the
                        // relay without another network exchange.
                        if (closed) return;
                        Logger.logInfo("BTReaderDriver", "STS:" + Integer.toHexString(packet.getCmd() & 0xff) + ",SAM resStatus:" + packet.getSubCmd());
                        // Sends the current packet to the server and takes its reply as the next
                        // packet. A null reply ends the session with -10012.
                        packet = config.transceive(packet);
                        Logger.logInfo("BTReaderDriver", "RFS");
                        if (packet == null) {
                            resultCode = -10012;
                            return;
                        }
                        Logger.logInfo("BTReaderDriver", "CMD:" + Integer.toHexString(packet.getCmd() & 0xff) + ",SAM resStatus:" + packet.getSubCmd());

                        // Any nonzero server status ends the session with -10317. Status 0xa1 also
                        // sets closed, which stops the retry loop in readIdentityCard and makes
                        // readIdCard skip stopRadio.
                        if (packet != null && packet.getSubCmd() != 0) {
                            if (packet.getSubCmd() == (byte) 0xa1) {
                                closed = true;
                            }
                            resultCode = -10317;
                            return;
                        }

                        // Command -11 is the byte 0xf5, which handleResponse treats as an
                        // encrypted JSON card record. Both final-reply branches report state 16
                        // before decoding the data.
                        if (packet.getCmd() == -11) {
                            stateListener.stateChanged(16);
                            if (packet.getSubCmd() == 0) {
                                handleResponse(packet);
                                resultCode = 0;
                                return;
                            } else {
                                Logger.logError("\u8bc6\u522b\u5931\u8d25:SAM\u5904\u7406\u5931\u8d25");
                                resultCode = (-10331);
                                return;
                            }
                        } else if (packet.getCmd() == -14) {
                            stateListener.stateChanged(16);
                            if (packet.getSubCmd() == 0) {
                                handleResponse(packet);
                                resultCode = 0;
                                return;
                            } else {
                                Logger.logError("\u8bc6\u522b\u5931\u8d25:SAM\u5904\u7406\u5931\u8d25");
                                resultCode = (-10331);
                                return;
                            }
                        } else if (packet.getCmd() == (byte) 0xa4 || packet.getCmd() == (byte) 0xa5) {

                            packet = reader.exchange(packet);
                            if (packet != null && packet.getSubCmd() != 0) {
                                Logger.logError(HexUtils.toHexString(packet.toBytes(), 0, 0, packet.toBytes().length));
                                if (packet.getCmd() == (byte) 0xa4) {
                                    resultCode = -10115;
                                }
                                if (packet.getCmd() == (byte) 0xa5) {
                                    resultCode = -10121;
                                }
                                return;
                            }

                            if (packet == null) {
                                resultCode = -10113;
                                return;
                            }

                        } else {
                            // Any other server command is unexpected: the raw bytes are logged and
                            // the session fails with -10317.
                            resultCode = -10317;
                            Logger.logError(HexUtils.toHexString(packet.toBytes(), 0, 0, packet.toBytes().length));
                            return;
                        }
                    }
                    while (true);
                } else {
                    resultCode = result;
                }

            } catch (Exception e) {
                Logger.logError("idread err", e);
                resultCode = -99;
            } finally {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * Turns a final server reply into card data for the listeners. 0xf5 replies are decrypted to
     * JSON text, stored in readerInfo and delivered as one identity object. 0xf4 replies are
     * decrypted and then parsed as binary. Other replies are decrypted only when verbose mode is
     * on and a version string is set; otherwise the body is used as it is.
     */
    private void handleResponse(Packet packet) {
        byte[] data;


        if (packet.getCmd() == (byte) 0xf4) {
            key = HexUtils.hexStringToBytes(config.getFirmwareVersion());
            data = new CardDecryptor().decrypt(packet.getBody(), key);
        } else if (packet.getCmd() == (byte) 0xf5) {
            key = HexUtils.hexStringToBytes(config.getFirmwareVersion());
            data = new CardDecryptor().decrypt(packet.getBody(), key);
            // Decodes with the platform default charset; readerInfo keeps this text for
            // getReaderInfo.
            readerInfo = new String(data);
            Logger.logDebug("BTReaderDriver", readerInfo);

            if (infoListener != null)
                infoListener.idInfo(IdCardCodec.jsonToIdentityCard(readerInfo));

            return;
        } else if (config.isVerbose() && config.getFirmwareVersion() != null && !config.getFirmwareVersion().equals("")) {
            key = HexUtils.hexStringToBytes(config.getFirmwareVersion());
            data = new CardDecryptor().decrypt(packet.getBody(), key);
        } else {
            data = packet.getBody();
        }

        IdentityCardZ idInfo = new IdentityCardZ();

        // The binary layout is parsed only when the config version string is non-empty; otherwise
        // the undecoded body is delivered as it is.
        if (config.getFirmwareVersion() != null && !config.getFirmwareVersion().equals("")) {
            // Needs at least 262 bytes: a 3-byte prefix, 256 text bytes at offsets 3 to 258, one
            // unused byte at 259, and the 2-byte photo length at 260 and 261.
            if (data == null || data.length < 262) {
                throw new IllegalArgumentException("card data too short: " + (data == null ? 0 : data.length));
            }
            byte[] idbyte = new byte[256];
            System.arraycopy(data, 3, idbyte, 0, idbyte.length);
            // Two characters at offset 248 of the text block select the field map: "I" and "J"
            // have their own extractors, and any other value, including null, uses IdCardParser.
            String cardType = IdentityCardZ.extract(idbyte, 248, 2);

            if (cardType != null && cardType.equals("I")) {

                // Type "I" fills the Chinese and English names, the authority code, nationality
                // and version, and does not set name, address or period.
                Map<String, String> mapFPRID = IdentityCardZ.extractFPRIDInfo(idbyte, null);
                idInfo.originalString = IdCardCodec.bytesToText(data);
                idInfo.originalBytes = idbyte;
                idInfo.idType = "I";

                idInfo.chineseName = mapFPRID.get("ID_CHINESE_NAME");
                idInfo.englishName = mapFPRID.get("ID_NAME");
                idInfo.authorityCode = mapFPRID.get("ID_ASSIGN_ORG");
                idInfo.birth = mapFPRID.get("ID_BIRTHDAY");
                idInfo.birthPrim = idInfo.formatBirth(mapFPRID.get("ID_BIRTHDAY"));
                idInfo.cardNo = mapFPRID.get("ID_NUMBER");
                idInfo.nationality = mapFPRID.get("ID_NATION_NAME");
                idInfo.gender = mapFPRID.get("ID_GENDER_NAME");
                idInfo.issuanceDate = mapFPRID.get("ID_VALID_FROM");
                idInfo.expiryDate = mapFPRID.get("ID_VALID_TO");
                idInfo.idCardVersion = mapFPRID.get("ID_VERSION");

            } else if (cardType != null && cardType.equals("J")) {


                // Type "J" also sets CertType, the pass numbers, the period range, the ATR from
                // the config as UUID, and the current time as timeTag.
                Map<String, String> mapGATID = IdentityCardZ.extractGATIDInfo(idbyte, null);
                idInfo.originalString = IdCardCodec.bytesToText(data);
                idInfo.originalBytes = idbyte;
                idInfo.idType = "J";
                idInfo.CertType = "J";

                idInfo.name = mapGATID.get("ID_NAME");
                idInfo.address = mapGATID.get("ID_ADDRESS");
                idInfo.authority = mapGATID.get("ID_ASSIGN_ORG");
                idInfo.birth = mapGATID.get("ID_BIRTHDAY");
                idInfo.birthPrim = idInfo.formatBirth(mapGATID.get("ID_BIRTHDAY"));
                idInfo.cardNo = mapGATID.get("ID_NUMBER");
                idInfo.PassCardNo = mapGATID.get("ID_ACESSNUM");
                idInfo.PassNu = mapGATID.get("ID_SIGNNUM");
                // String concatenation turns a missing date into the text "null", for example
                // "20200101-null".
                idInfo.period = mapGATID.get("ID_VALID_FROM") + "-" + mapGATID.get("ID_VALID_TO");
                ReaderLog.writeLog(idInfo.period);
                idInfo.periodPrim = idInfo.formatPeriod(mapGATID.get("ID_VALID_FROM"), mapGATID.get("ID_VALID_TO"));
                idInfo.gender = mapGATID.get("ID_GENDER_NAME");
                idInfo.periodStart = mapGATID.get("ID_VALID_FROM");
                idInfo.periodEnd = mapGATID.get("ID_VALID_TO");
                idInfo.UUID = config.getAtr();
                idInfo.timeTag = DeviceInfo.INSTANCE.getCurrentTime();

            } else {
                // The default layout fills ethnicity and address and leaves idType unset.
                Map<String, String> map = IdCardParser.parseIdCard(idbyte, null);
                idInfo.originalString = IdCardCodec.bytesToText(data);
                idInfo.originalBytes = idbyte;
                idInfo.name = map.get("ID_NAME");
                idInfo.address = map.get("ID_ADDRESS");
                idInfo.authority = map.get("ID_ASSIGN_ORG");
                idInfo.birth = map.get("ID_BIRTHDAY");
                idInfo.birthPrim = idInfo.formatBirth(map.get("ID_BIRTHDAY"));
                idInfo.cardNo = map.get("ID_NUMBER");
                idInfo.ethnicity = map.get("ID_NATION_NAME");
                idInfo.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                idInfo.periodPrim = idInfo.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                idInfo.gender = map.get("ID_GENDER_NAME");
                idInfo.periodStart = map.get("ID_VALID_FROM");
                idInfo.periodEnd = map.get("ID_VALID_TO");
            }


            /* photo: little-endian length at 260, image bytes from 262 */
            int aLen = (data[260] & 0xff) + ((data[261] & 0xff) << 8);

            // The photo length is little-endian: bytes 0x00 at 260 and 0x04 at 261 give 0 + (4 <<
            // 8) = 1024.
            Logger.logDebug("BTReaderDriver", "len: " + aLen);
            // The photo must fit between offset 262 and the end: with a length of 1024, data of
            // 1286 bytes passes exactly, since 1286 - 262 = 1024.
            if (aLen > data.length - 262) {
                throw new IllegalArgumentException("photo length " + aLen + " exceeds card data length " + data.length);
            }
            byte[] idImage = new byte[aLen];
            System.arraycopy(data, 262, idImage, 0, idImage.length);
            idInfo.avatar = idImage;

            /* DN follows the photo when present */
            if ((data.length >= (262 + aLen + 3 + 16))) {
                // The DN is 16 bytes starting 3 bytes after the photo. With a photo length of 1024
                // it sits at offsets 1289 to 1304, so data needs at least 1305 bytes; shorter data
                // leaves dn unset.
                byte[] dnBytes = new byte[16];
                System.arraycopy(data, 262 + aLen + 3, dnBytes, 0, dnBytes.length);
                String dn = HexUtils.toHexString(dnBytes, 0, 0, dnBytes.length);
                idInfo.dn = dn;
                Logger.logDebug(dn);
            }
            // Listeners receive the 256 text bytes, then the photo, then the full object, in that
            // order.
            if (infoListener != null) {
                infoListener.idInfoText(idInfo.originalBytes);
                infoListener.idImage(idInfo.avatar);
                infoListener.idInfo(idInfo);
            }
        } else {

            // Without a version string the body is not parsed; it is stored both as bytes and as
            // text in the default charset.
            idInfo.originalStringNotDecode = new String(packet.getBody());
            idInfo.originalBytesNotDecode = packet.getBody();
            if (infoListener != null) {
                infoListener.idInfo(idInfo);
            }
        }

    }


    /**
     * Applies the config to the shared ReaderManager and keeps it, then reports state 0 followed
     * by state 4 when a state listener exists.
     */
    private void initServer() {

        serverManager = ReaderManager.getInstance().setConfig(config);

        if (stateListener != null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }

    }

    /**
     * Sends command -111 (0x91) to the reader and ignores the reply. It needs a non-null reader,
     * so readIdCard calls it inside a try.
     */
    private void stopRadio() {
        reader.exchange(new Packet().setCmd((byte) -111).setSubCmd((byte) 0x00));
    }


    /**
     * Runs one full read and returns 0 on success or an error code otherwise. It prepares the
     * session fields in config, opens the card on the reader with up to three attempts,
     * authorizes, then tries the configured servers in rotation and, if none succeeds, the backup
     * list. The ServerConnection is always disconnected at the end.
     */
    private int readIdentityCard() {

        // A new GUID serves as the session key; open mode 1, an empty extra and the device serial
        // complete the session fields in config.
        ReaderBridge.getInstance().generateGuid();
        String sessionKey = ReaderBridge.getInstance().getGuid();
        config.setSessionKey(sessionKey);
        config.setOpenMode(1);
        config.setExtra("");
        config.setUid(DeviceInfo.INSTANCE.getDeviceSerial(context));

        try {
            // Only a null reader fails here, giving -10101; a reader in a state other than 3 is
            // just logged, and the read goes on.
            checkReaderConnected();
        } catch (Exception e1) {
            Logger.logError("BTReaderDriver", "driverReaderId err", e1);
            return -10101;
        }

        // Cleared so that an open reply from an earlier read can never be sent to a server.
        packet = null;
        openResponse = null;

        int retVal;
        // Open the card on the reader, up to three attempts
        for (int n = 0; n < 3; n++) {
            // Command -112 (0x90) opens the card. A reply counts as failed when it is null, has a
            // nonzero status, or has a body that is null, empty or exactly 2 bytes long. A reply
            // with bytes gives -10106, a missing reply gives -10104, and the third failure returns
            // that code.
            packet = reader.exchange(new Packet().setCmd((byte) -112).setSubCmd((byte) 0x00));

            if (packet == null || packet.getSubCmd() != 0 || packet.getBody() == null || packet.getBody().length == 0 || packet.getBody().length == 2) {

                if (packet != null && packet.toBytes().length > 0) {
                    Logger.logError("BTReaderDriver", HexUtils.toHexString(packet.toBytes(), 0, 0, packet.toBytes().length));
                    retVal = -10106;
                } else {
                    Logger.logError("BTReaderDriver", "OPENID REUTN NULL");
                    Logger.logError("BTReaderDriver", "\u6253\u5f00\u8eab\u4efd\u8bc1: \u5931\u8d25null");
                    retVal = -10104;
                }

                if ((n + 1) == 3) {
                    Logger.logError("BTReaderDriver", "\u6253\u5f00\u8eab\u4efd\u8bc1: \u5931\u8d25");
                    return retVal;
                } else {
                    continue;
                }
            }

            // A copy of the reply bytes is kept, so later changes to packet do not alter what each
            // server session starts from.
            openResponse = new byte[packet.toBytes().length];
            System.arraycopy(packet.toBytes(), 0, openResponse, 0, openResponse.length);
            Logger.logInfo("BTReaderDriver", "\u6253\u5f00\u8eab\u4efd\u8bc1: \u6210\u529f");
            break;
        }

        // One connection object is reused for every server attempt, with only its target server
        // changed.
        ServerConnection serverConnection = new ServerConnection(stateListener);
        try {
            if (serverManager == null) {
                return -10010;
            }

            // Authorization must succeed before any server is contacted; its nonzero code is
            // returned as it is.
            if ((retVal = AuthManager.INSTANCE.authorize(config)) != 0) {
                Logger.logError("BTReaderDriver", "reqAuth : " + retVal);
                return retVal;
            }

            List<ServerInfo> servers = config.getTags();
            if (servers == null || servers.size() == 0) {
                return -10010;
            }

            // Starts at the saved index modulo the list size, and lastServer is the entry before
            // it, wrapping around. With 3 servers and a saved index of 5, the loop starts at 2
            // with lastServer 1; a saved index of 0 gives lastServer 2.
            int thisServer = serverManager.getServerIndex(context) % servers.size();

            int thisServerFailures = 0;
            int lastServer = thisServer - 1;
            if (lastServer < 0) {
                lastServer = servers.size() - 1;
            }

            int tryCountPServ = 0;
            boolean firstTry = true;
            this.closed = false; // reset it

            // Each server gets maxServerFailures attempts in a row before the loop moves to the
            // next one, and the loop stops when it would move on from lastServer. With 3 servers,
            // a start of 2 and a limit of 2, the order is 2, 2, 0, 0, 1, 1, then a break, provided
            // retryListener keeps agreeing.
            while (true) {
                if (tryCountPServ == 0) {
                    serverConnection.setServer(servers.get(thisServer));
                } else if (thisServerFailures >= maxServerFailures) {
                    if (thisServer == lastServer) break;
                    thisServer++;
                    if (thisServer >= servers.size()) {
                        thisServer = 0;
                    }

                    Logger.logDebug("BTReaderDriver", "\u670d\u52a1\u5668 [" + serverConnection.getServer() + "] \u5df2\u7ecf\u8fde\u7eed 2 \u6b21\u5931\u8d25\uff0c\u5207\u6362\u5230\u4e0b\u4e00\u4e2a\u670d\u52a1\u5668");
                    serverConnection.setServer(servers.get(thisServer % servers.size()));
                    thisServerFailures = 0;
                }

                // Slight delay...
                try {
                    // A 50 ms pause comes before every attempt; an interrupt only shortens it.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Not important
                }

                Logger.logDebug("\u4f7f\u7528\u670d\u52a1\u5668 [" + serverConnection.getServer() + "]\u8fdb\u884c\u89e3\u6790");
                Logger.logDebug("\u6b63\u5728\u8bfb\u53d6:" + (tryCountPServ + 1) + "\u6b21");
                if (serverListener != null) {
                    serverListener.getThisServer(serverConnection.getServer().getAddress(), serverConnection.getServer().getPort(), thisServerFailures + 1);
                }

                // Both counters grow after each session: tryCountPServ counts all attempts, and
                // thisServerFailures counts attempts on the current server since the last switch.
                retVal = runServerSession(serverConnection);
                tryCountPServ = tryCountPServ + 1;
                thisServerFailures = thisServerFailures + 1;
                Logger.logDebug("BTReaderDriver", "tryCountPServ:" + thisServerFailures);

                // These two codes end the read only when they come from the first attempt.
                if (firstTry && (retVal == -10106 || retVal == -10104)) {
                    return retVal;
                }

                // -10010 and any positive code end the read without retries or the backup list.
                if (retVal == -10010 || retVal > 0) {
                    return retVal;
                }

                // On success the index of the server that worked is saved, so the next read starts
                // there.
                if (retVal == 0) {
                    serverManager.saveServerIndex(context, thisServer);
                    return retVal;
                }

                // The listener is asked about the next attempt number, for example tryAgain(2)
                // after the first failure. Without a listener there is only a single attempt.
                if (retryListener == null || !retryListener.tryAgain(tryCountPServ + 1)) {
                    break;
                }

                // closed is set by closeReader or by a 0xa1 server status, and then no further
                // attempt is made.
                if (closed) {
                    break;
                }

                firstTry = false;
            }


            // Fall back to the backup server list
            if (!config.getModel().equals("china_telecom") && serverManager.getConfig().getLabel() != null && !serverManager.getConfig().getLabel().equals("")) {
                // The backup list is used only when the model is not "china_telecom" and the label
                // is non-empty. Each backup server is tried once, in order, until one succeeds,
                // and no server index is saved for it.
                List<ServerInfo> svrlist = new ArrayList<>(serverManager.getConfig().getCards());

                for (int n = 0; n < svrlist.size(); n++) {
                    serverConnection.setServer(svrlist.get(n));
                    retVal = runServerSession(serverConnection);

                    if (retVal == 0) {
                        break;
                    }
                }
            }

            // Returns the last session result, from the backup list when it ran and from the main
            // loop otherwise.
            return retVal;
        } catch(Exception e){
            Logger.logError("BTReaderDriver","driverReaderId exception",e);
            return -99;
        } finally{
            serverConnection.disconnect();
        }


    }


    /**
     * Throws IOException only when no reader was opened. A reader in any state other than 3 is
     * only logged, so callers go on and send commands anyway.
     */
    private void checkReaderConnected() throws IOException {
        if (reader == null || reader.getState() != 3) {
            if (reader == null) {
                Logger.logInfo("reader null");
                throw new IOException("\u9605\u8bfb\u5668\u672a\u8fde\u63a5\uff0c\u8bf7\u5148\u8fde\u63a5\u9605\u8bfb\u5668\u518d\u6267\u884ccardPowerOn");
            } else {
                Logger.logInfo("reader state: " + reader.getState());
            }
        }
    }


    /* Reads an ID card on a worker thread and waits at most timeout milliseconds for the result. */
    public int readIdCard(final long timeout) throws IOException {
        // Log text only.
        Logger.logInfo("BTReaderDriver", "\u8c03\u7528\u84dd\u7259\u65b9\u5f0f\u8bfb\u8eab\u4efd\u8bc1");
        // Cleared so that a close from an earlier read does not stop this one.
        closed = false;
        // Ready is cleared again as soon as the wait ends, including on a timeout while the worker
        // is still running.
        ReaderManager.getInstance().setReady(true);
        final Object available = new Object();

        // The worker writes the result into this array; it stays -99 if the timeout ends the wait
        // first or readIdentityCard throws.
        final int[] res = new int[]{-99};
        // The caller holds the monitor while it starts the worker, and wait releases it. The
        // worker's notify can therefore only run once the caller is waiting or has left this
        // block, so the notify is never lost. A timeout of 0 waits until notified.
        synchronized (available) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        res[0] = readIdentityCard();
                        Logger.logInfo("BTReaderDriver", "driverReaderId res:" + res[0]);
                    } catch (Exception e) {
                        Logger.logError("BTReaderDriver", e);
                    }

                    // The radio stop is skipped when closed is set, since the link was closed or
                    // the server ended the session with 0xa1.
                    if (!closed) {
                        try {
                            stopRadio();
                        } catch (Exception ignore) {
                        }
                        Logger.logDebug("BTReaderDriver", "\u5173\u95ed\u5c04\u9891");
                    }

                    try {
                        synchronized (available) {
                            available.notify();
                        }
                    } catch (Exception e) {
                        Logger.logError("BTReaderDriver", e);
                    }
                }
            }.start();

            try {
                available.wait(timeout);
            } catch (InterruptedException e) {
                Logger.logError("BTReaderDriver", e);
            }

        }
        ReaderManager.getInstance().setReady(false);
        return res[0];
    }

    /* Connects to the Bluetooth reader with the given MAC address.
     * Returns 0 on success, -1 if there is no adapter or device, -4 for an unsupported device type. */
    public int openReader(String address) {

        // Any previous link is disconnected first; errors are logged and opening goes on.
        if (reader != null) {
            try {
                reader.disconnect();
            } catch (Exception e) {
                Logger.logError("BTReaderDriver", "openReader err", e);
            }
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int ret = -1;
        if (bluetoothAdapter != null) {
            // getRemoteDevice throws IllegalArgumentException for a string that is not a valid MAC
            // address, and this method does not catch it.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device != null) {
                // Defaults to classic (1) on API levels below 18, where BluetoothDevice.getType is
                // not available.
                int type = 1;

                if (Build.VERSION.SDK_INT >= 18) {
                    try {
                        type = device.getType();
                    } catch (Exception e) {
                        Logger.logError("BTReaderDriver", "openReader err", e);
                    }
                }

                Logger.logInfo("BTReaderDriver", "bluetoothDevice:" + device.getName() + ",type" + type);
                // The device name is stored in the config as its region.
                config.setRegion(device.getName());
                // Dual-mode and classic devices use ClassicReaderLink, and LE devices use
                // BtReaderService; any other type, such as DEVICE_TYPE_UNKNOWN, returns -4 and
                // leaves the reader field unchanged.
                if (type == BluetoothDevice.DEVICE_TYPE_DUAL || type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    Logger.logInfo("BTReaderDriver", "\u84dd\u7259\u7c7b\u578b\uff1a\u4f20\u7edf");
                    reader = new ClassicReaderLink(stateListener);
                    ret = reader.connect(address);
                } else if (type == BluetoothDevice.DEVICE_TYPE_LE) {
                    Logger.logInfo("BTReaderDriver", "\u84dd\u7259\u7c7b\u578b\uff1aBLE");
                    reader = new BtReaderService(context, stateListener);
                    ret = reader.connect(address);
                    // A failed BLE connect is retried once after disconnecting and waiting 800 ms,
                    // unless the code was -7.
                    if ((ret < 0) && (ret != -7)) {
                        Logger.logInfo("BTReaderDriver", "fail,openr ble again");
                        reader.disconnect();
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ret = reader.connect(address);
                        Logger.logInfo("BTReaderDriver", "fail,open ble again res:" + ret);
                    }

                    if (ret == 0) {
                        try {
                            // The name is queried once after a successful BLE connect, and the
                            // result is discarded.
                            getReaderName();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Logger.logInfo("BTReaderDriver", "\u84dd\u7259\u7c7b\u578b\uff1a\u672a\u77e5");
                    ret = -4;
                }
                // Recorded for any device found, including unknown types.
                readerType = type;

            }
        }
        Logger.logInfo("BTReaderDriver", "openreader address res:" + ret);
        return ret;
    }

    /**
     * Sends a raw packet without the connection check, so it needs a reader opened by openReader.
     */
    public Packet sendPacket(Packet packet) {
        return reader.exchange(packet);
    }


    /**
     * If disconnect throws, the exception skips the assignment and closed keeps its previous
     * value; a null reader still sets closed.
     */
    public void closeReader() {
        try {
            if (reader != null) {
                reader.disconnect();
            }
            closed = true;
        } catch (Exception e) {
            Logger.logError("BTReaderDriver", "closeReader err", e);
        }

    }


    /**
     * Slot values not listed in the switch leave slotType unchanged, and a null argument makes the
     * switch throw.
     */
    public void setSlotType(ICCardType cardBoxType) {
        switch (cardBoxType) {
            case ICC_SLOT:
            case SIM_SLOT:
                slotType = 0;
                break;
            case NFC_SLOT:
                slotType = 2;
                break;
            case NFC_ID_SLOT:
                slotType = 3;
                break;
        }
    }


    public void setServerListener(IDecodeIDServerListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * Sends an APDU to the card in the selected slot and returns the response data.
     */
    public byte[] transmitCard(byte[] apdu) throws IOException {
        // The body is the slot byte followed by the APDU: APDU 00 A4 04 00 with slot 2 becomes 02
        // 00 A4 04 00, sent as command -13 (0xf3). A null reply, a nonzero status or an empty body
        // throws IOException, while a null APDU returns null.
        checkReaderConnected();
        if (apdu == null) {
            Logger.logError("BTReaderDriver", "APDU is null");
            return null;
        }

        byte[] body = new byte[apdu.length + 1];
        System.arraycopy(apdu, 0, body, 1, apdu.length);
        body[0] = slotType;
        Packet pkg = reader.exchange(new Packet().setCmd((byte) -13).setSubCmd((byte) 0x00).setBody(body));
        if (pkg == null) {
            throw new IOException("TransmitCard\u5931\u8d25pkg null");
        }
        if (pkg != null && pkg.toBytes() != null && pkg.getBody() != null && pkg.getBody().length > 0) {
            Logger.logDebug("BTReaderDriver", "transmitCard receive:" + HexUtils.toHexString(pkg.toBytes(), 0, 0, pkg.toBytes().length));
        }
        if (pkg.getSubCmd() != 0x00)
            throw new IOException("TransmitCard\u5931\u8d25status:" + pkg.getSubCmd());

        if (pkg.getBody() == null || pkg.getBody().length <= 0)
            throw new IOException("TransmitCard\u5931\u8d25data null");

        return pkg.getBody();
    }

    /**
     * Sends command 40 with body 40 and copies the first 10 reply bytes into positions 6 to 15 of
     * a zeroed 16-byte array. The result is 32 hex characters whose first 12 are '0'; a body
     * shorter than 10 bytes makes the copy throw.
     */
    public String getSerialNo() throws IOException {
        checkReaderConnected();

        Packet pkg = reader.exchange(new Packet().setCmd((byte) 40).setSubCmd((byte) 0x0).setBody((byte) 40));

        if (pkg == null) return null;

        byte[] body = pkg.getBody();
        byte[] temp = new byte[16];
        System.arraycopy(body, 0, temp, 6, 10);
        Logger.logInfo("BTReaderDriver", HexUtils.toHexString(temp, 0, 0, temp.length));

        return HexUtils.toHexString(temp, 0, 0, temp.length);
    }


    public void setReaderInfo(String readerInfo) {
        this.readerInfo = readerInfo;
    }

    /* Returns the reader name, built from the device signature if the reader reports no name. */
    public String getReaderName() throws IOException {
        checkReaderConnected();

        String deviceId = "";
        byte[] body = null;
        String temp = "";
        StringBuffer sb = new StringBuffer("");
        try {
            // Command 46 asks for a stored name. When it returns nothing, command 40's reply text
            // is turned into an "SR" id: the first char, hex chars 1 to 3 as decimal, char 4, hex
            // char 5 as decimal, then the rest as decimal padded to 5 digits. For example
            // "A1F2B3000A" gives "SR" + "A" + "498" + "B" + "3" + "00010" = "SRA498B300010". Text
            // that is too short or not hex is caught and yields "".
            Packet pkg = reader.exchange(new Packet().setCmd((byte) 46).setSubCmd((byte) 0x0).setBody((byte) 46));


            if (pkg == null || pkg.getBody() == null || pkg.getBody().length < 1) {

                pkg = reader.exchange(new Packet().setCmd((byte) 40).setSubCmd((byte) 0x0).setBody((byte) 40));

                if (pkg == null || pkg.getBody() == null || pkg.getBody().length < 1) {
                    return deviceId;
                } else {

                    Logger.logInfo("BTReaderDriver", "getReaderName success " + new String(pkg.getBody()));

                    body = pkg.getBody();
                    temp = new String(body);

                    sb.append(temp.charAt(0))
                            .append(String.valueOf(Integer.parseInt(temp.substring(1, 4), 16)))
                            .append(String.valueOf(temp.charAt(4)))
                            .append(String.valueOf(Integer.parseInt(String.valueOf(temp.charAt(5)), 16)));
                    temp = String.valueOf(Integer.parseInt(temp.substring(6, temp.length()), 16));

                    while (temp.length() < 5) temp = "0" + temp;
                    deviceId = "SR" + sb.append(temp).toString();

                }
            } else {
                Logger.logInfo("BTReaderDriver", "getReaderName success " + new String(pkg.getBody()));
                deviceId = new String(pkg.getBody());
            }

        } catch (Exception e) {
            Logger.logError("BTReaderDriver", "getReaderName err", e);
        }
        return deviceId;
    }

    /**
     * Returns the firmware version reported by the reader.
     */
    public String getFirmwareVersion() throws IOException {
        // Sends command 38. A null reply gives null, and a null body gives "". For a BLE reader
        // with more than 19 body bytes, the version is "V" plus bytes 16 and 17 in lowercase hex,
        // so 0x01 and 0x0A give "V1.a". For other readers, the whole body is read as text.
        checkReaderConnected();

        Packet pkg = reader.exchange(new Packet().setCmd((byte) 38).setSubCmd((byte) 0x0).setBody((byte) 38));

        if (pkg == null)
            return null;

        byte[] body = pkg.getBody();

        String version = "";

        if (body != null) {
            if (readerType == BluetoothDevice.DEVICE_TYPE_LE) {
                if (body.length > 19) {
                    int value1 = (int) body[16];
                    int value2 = (int) body[17];
                    version = "V" + Integer.toHexString(value1) + "." + Integer.toHexString(value2);
                }
            } else {
                version = new String(body);
            }

        }

        return version;
    }


    /**
     * Powers on the card in the selected slot and returns its response.
     */
    public byte[] powerOnCard() throws IOException {
        checkReaderConnected();

        // Command -15 (0xf1) carries the slot byte and a checksum of -15. Only status 0 returns
        // the body; any other reply, or none at all, is logged and then thrown as IOException.
        Packet pkg = reader.exchange(new Packet().setCmd((byte) -15).setSubCmd((byte) 0x00).setBody(new byte[]{slotType}).setChecksum((byte) -15));
        if (pkg != null && pkg.getSubCmd() == 0x00)
            return pkg.getBody();

        if (pkg != null) {
            Logger.logDebug("BTReaderDriver", "\u4e0a\u7535\u8fd4\u56de: " + HexUtils.toHexString(pkg.toBytes(), 0, 0, pkg.toBytes().length));
            ReaderLog.writeLog("\u4e0a\u7535\u8fd4\u56de: " + HexUtils.toHexString(pkg.toBytes(), 0, 0, pkg.toBytes().length));
        } else {
            Logger.logDebug("BTReaderDriver", "\u4e0a\u7535\u8fd4\u56de\u4e3a\u7a7a ");
            ReaderLog.writeLog("\u4e0a\u7535\u8fd4\u56de\u4e3a\u7a7a ");
        }
        throw new IOException("SIM\u5361\u4e0a\u7535\u5931\u8d25");
    }

    public void powerOffCard() throws IOException {
        checkReaderConnected();

        // Command -14 (0xf2) with the slot byte; the reply is not checked.
        reader.exchange(new Packet().setCmd((byte) -14).setSubCmd((byte) 0x00).setBody(new byte[]{slotType}).setChecksum((byte) -14));
    }

    /**
     * Returns the battery level derived from the reader's voltage.
     */
    public double getBatteryLevel() throws IOException {
        checkReaderConnected();

        // Command -12 (0xf4); status 0 means the body starts with a float voltage.
        Packet pkg = reader.exchange(new Packet().setCmd((byte) -12).setBody((byte) -12));
        if (pkg != null && pkg.getSubCmd() == 0x00) {
            double voltage = DeviceInfo.readFloat(pkg.getBody(), 0);
            // maps the 3.4 V .. 4.7 V range onto 0 .. 1
            return (voltage - 3.4) / 1.3000000000000003;
        }

        if (pkg != null) {
            Logger.logDebug("BTReaderDriver", "\u7535\u91cf\u8fd4\u56de: " + HexUtils.toHexString(pkg.toBytes(), 0, 0, pkg.toBytes().length));
        } else {
            Logger.logDebug("BTReaderDriver", "\u7535\u91cf\u8fd4\u56de\u4e3a\u7a7a ");
        }

        throw new IOException("\u83b7\u53d6\u7535\u91cf\u5931\u8d25");
    }


    /**
     * Holds the decrypted JSON text from the last 0xf5 reply, or the value passed to
     * setReaderInfo.
     */
    public String getReaderInfo() {
        return readerInfo;
    }
}
