package com.renletro.icardreader.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renletro.encoding.CardDecryptor;
import com.renletro.encoding.HexUtils;
import com.renletro.encoding.IdCardParser;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.image.ImageDecoder;
import com.renletro.logging.LogcatHelper;
import com.renletro.protocol.Packet;
import com.renletro.reader.AuthManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ReaderLog;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderBridge;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ServerConnection;
import com.renletro.reader.ServerInfo;
import com.renletro.reader.StateListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcIdCardReader implements StateListener {
    private String logTag = "NfcIDCardReader";
    private int errorCode = -7;
    public Object syncLock = new Object();
    private Runnable readTask;
    private byte[] keyBytes;

    /**
     * 服务器列表
     */
    List<ServerInfo> servers = new ArrayList<ServerInfo>();

    private final long timeoutMillis = 3000;    // 超时时间 单位为毫秒

    /**
     * 读卡操作尝试次数，大于1表示多次尝试
     */
    public int attemptsPerServer = 3;
    private String decodedText = "";
    private boolean isEncrypted = false;
    private int timeoutSeconds = 14;
    private Packet openIdResult;
    private IDecodeIDServerListener serverListener;
    private boolean stopRequested;
    private static boolean isReading = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private IdCardReaderCallback callback;
    private ReaderConfig managerInfo;
    private CardDecryptor cryptoHelper = new CardDecryptor();
    int status = 0;
    final Object lock = new Object();
    private byte[] infoCache;    // A5命令（读信息）返回的信息缓存，每次刷卡都通过A5命令获取

    public NfcIdCardReader(IdCardReaderCallback idCallback) {
        callback = idCallback;
        managerInfo = callback.getManagerInfo();
        context = callback.getmContext();
        if (managerInfo != null) {
            keyBytes = HexUtils.hexStringToBytes(managerInfo.getFirmwareVersion());
            managerInfo.setReaderSerial(getAppPackageName());
            managerInfo.setToken(DeviceInfo.INSTANCE.getImei(context));
            managerInfo.setFirmwareName(DeviceInfo.INSTANCE.getPhoneIp(context));
            managerInfo.setUser(DeviceInfo.INSTANCE.getMeid(context));
            managerInfo.setServerUrl(DeviceInfo.getWlanMac());
            managerInfo.setHost(DeviceInfo.INSTANCE.getAppName(context));
            serverPreference = ReaderManager.getInstance().setConfig(managerInfo);
            LogcatHelper.INSTANCSE.init(context, managerInfo);
        }
    }

    public String getAppPackageName() {
        String packageName = context.getPackageName();
        String result = null;
        try {
            result = context.getPackageManager().getApplicationInfo(
                    packageName, 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getDecodedText() {
        return decodedText;
    }

    @Override
    public void stateChanged(int state) {
        if (state > maxState) maxState = state;
    }

    /**
     * 连接远程服务器
     *
     * @param ss 服务器连接
     * @return 返回连接结果
     */
    private int connectSam(ServerConnection ss) {
        int ret = ss.connect(managerInfo);
        Logger.logDebug(logTag, "connect sam" + ":" + ss.getServer().getAddress() + ",result: " + ret);
        Logger.logInfo(logTag, "connect sam result: " + ret);
        return ret;
    }

    private ReaderManager serverPreference;
    private byte[] readIdFromServer(ServerInfo remoteServer) {
        Logger.logInfo(logTag, "readid");
        byte[] ret = null;
        ServerConnection ss = new ServerConnection(null);
        try {
            ss.setServer(remoteServer);
            int result = connectSam(ss);
            if (result != 0) {
                errorCode = result;
                return ret;
            }
            Packet localEv = new Packet();
            localEv.parse(openIdResult.toBytes());
            stateChanged(11);
            callback.handlerMessage(10001, 30);

            while (true) {
                Logger.logDebug("Sent to Server:" + HexUtils.toHexString(localEv.toBytes(), 0, 0, localEv.toBytes().length));
                Logger.logInfo(logTag, "Sent to Server");
                Packet rev = ss.transceive(localEv);
                Logger.logInfo(logTag, "Recive from Server");
                if (rev == null) {
                    Logger.logError(logTag, "SAM ERROR:" + (rev != null ? Integer.toHexString(rev.getSubCmd()) : ""));
                    errorCode = -10012;
                    return null;
                }

                if (rev.getSubCmd() != 0) {
                    Logger.logError("Recive from Server:" + HexUtils.toHexString(rev.toBytes(), 0, 0, rev.toBytes().length));
                    Logger.logError(logTag, "SAM ERROR:" + (rev != null ? Integer.toHexString(rev.getSubCmd()) : ""));
                    errorCode = -10317;
                    Logger.logDebug("Recive from Server:" + HexUtils.toHexString(rev.toBytes(), 0, 0, rev.toBytes().length));
                    return null;
                }
                Logger.logDebug("Recive from Server:" + HexUtils.toHexString(rev.toBytes(), 0, 0, rev.toBytes().length));
                byte cmd = rev.getCmd();
                if (cmd == -14) {
                    stateChanged(16);
                    if (managerInfo.isVerbose()) {
                        if (managerInfo.getFirmwareVersion() != null
                                && !managerInfo.getFirmwareVersion().equals("")) {
                            keyBytes = HexUtils.hexStringToBytes(managerInfo
                                    .getFirmwareVersion());
                            ret = cryptoHelper.decrypt(rev.getBody(), keyBytes);
                        } else {
                            ret = rev.getBody();
                        }
                    } else {
                        ret = rev.getBody();
                    }
                    return ret;
                } else if (cmd == -11) {
                    isEncrypted = true;
                    stateChanged(16);
                    keyBytes = HexUtils.hexStringToBytes(managerInfo.getFirmwareVersion());
                    ret = cryptoHelper.decrypt(rev.getBody(), keyBytes);
                    Logger.logDebug(new String(ret, "UTF-8"));
                    return ret;
                } else if (cmd == -92) {
                    stateChanged(13);
                    Logger.logDebug("Reader AuthID");
                    localEv = requestAuth(rev.toBytes());
                    callback.handlerMessage(10001, 50);
                    if (localEv == null || localEv.getSubCmd() != 0) {
                        stopRequested = true; // 设置停止标志
                        Logger.logError("Reader A4 ERROR");
                        if (localEv != null) {
                            errorCode = -10115;
                            return null;
                        }
                        errorCode = -10113;
                        return null;
                    }
                } else if (cmd == -91) {
                    stateChanged(15);
                    Logger.logInfo("Reader ReadInfo");
                    if (infoCache != null) {
                        localEv.parse(infoCache);
                        callback.handlerMessage(10001, 75);
                    } else {
                        int retry = 0;
                        localEv = null;
                        while (localEv == null && retry < 2) {
                            Logger.logDebug(logTag, "A5Reader Try:" + retry);
                            localEv = requestReadInfo(rev.toBytes());
                            retry++;
                        }
                        callback.handlerMessage(10001, 75);
                        if (localEv != null && localEv.getSubCmd() == 0) {
                            infoCache = localEv.toBytes();
                        } else {
                            Logger.logError("Reader A5 ERROR:" + (
                                    localEv != null ? Integer
                                            .toHexString(localEv.getSubCmd()) : ""));
                            if (localEv != null) {
                                errorCode = -10121;
                                return null;
                            }
                            errorCode = -10119;
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorCode = -99;
            Logger.logError("readid exception", e);
        } finally {
            ss.disconnect();
        }
        return ret;
    }

    private Packet requestAuth(byte[] auth4) throws Exception {
        Logger.logInfo(logTag, "authid");
        Packet packet;
        byte[] auth5 = callback.authId(auth4);
        Logger.logInfo(logTag, "authid end");
        if (auth5 == null) {
            return null;
        } else {
            byte[] t = new byte[(auth5.length - 7) / 16 * 16];
            System.arraycopy(auth5, 6, t, 0, t.length);
            System.arraycopy(t, 0, auth5, 6, t.length);
            packet = new Packet();
            packet.parse(auth5);
        }
        return packet;
    }

    private Packet requestReadInfo(byte[] auth5) throws Exception {
        Logger.logInfo(logTag, "readinfo");
        Packet packet;
        byte[] auth6 = callback.readInfo(auth5);
        Logger.logInfo(logTag, "readinfo end");
        if (auth6 == null) {
            return null;
        } else {
            byte[] t = new byte[(auth6.length - 7) / 16 * 16];
            System.arraycopy(auth6, 6, t, 0, t.length);
            System.arraycopy(t, 0, auth6, 6, t.length);
            packet = new Packet();
            packet.parse(auth6);
        }
        return packet;
    }


    private Packet requestOpenId() throws Exception {
        Logger.logInfo(logTag, "openid");
        Packet packet = null;
        byte[] aby = callback.openId();
        if (aby == null) {
            return null;
        } else {
            byte[] t = new byte[(aby.length - 7) / 16 * 16];
            System.arraycopy(aby, 6, t, 0, t.length);
            System.arraycopy(t, 0, aby, 6, t.length);
            packet = new Packet();
            packet.parse(aby);
            Logger.logInfo(logTag, "openid end");

        }
        return packet;
    }

    int maxState;

    /**
     * 启动读卡操作
     */
    public void readIdCard() {
        Logger.logInfo(logTag, "调用非接方式读身份证");
        callback.handlerMessage(10001, 0);
        infoCache = null; // 每次都重新请求
        if (!isReading) {
            isReading = true;
            if (readTask == null) {
                readTask = new Runnable() {
                    @Override
                    public void run() {
                        ReaderBridge.getInstance().generateGuid();

                        long readStart = System.currentTimeMillis();
                        try {
                            maxState = 0;
                            stateChanged(10);

                            int j = 0;
                            while (j < 3) {
                                openIdResult = requestOpenId();
                                callback.handlerMessage(10001, 10);
                                if ((openIdResult != null && openIdResult.getSubCmd() == 0 && openIdResult.getBody() != null && openIdResult.getBody().length != 0 && openIdResult.getBody().length != 2)) {
                                    break;
                                } else {
                                    if (openIdResult != null && openIdResult.toBytes().length > 0) {
                                        // 打开失败，记录返回内容
                                        errorCode = -10106;
                                        Logger.logError(logTag, HexUtils.toHexString(openIdResult.toBytes(), 0, 0, openIdResult.toBytes().length));

                                    } else {
                                        Logger.logError(logTag, "OPENID REUTN NULL");
                                        errorCode = -10104;
                                        Logger.logError(logTag, "打开身份证: 失败null");

                                    }
                                    if (++j == 3) {
                                        Logger.logError(logTag, "打开身份证: 失败");
                                        callback.handlerError(errorCode);
                                        return;
                                    }
                                }
                            }

                            // 检查授权
                            int authResult = AuthManager.INSTANCE.checkAuth(managerInfo);
                            if (authResult != 0) {
                                Logger.logInfo(logTag, "reqAuth : " + authResult);
                                errorCode = authResult;
                                callback.handlerError(errorCode);
                                return;
                            }

                            // 下面请求服务器
                            boolean isSuccess = false;
                            boolean timedOut = false;
                            List<ServerInfo> tempServerInfos = managerInfo.getTags();
                            int start = serverPreference.getServerIndex(context);
                            int end = start > 0 ? start - 1 : tempServerInfos.size() - 1;
                            ServerInfo addr = new ServerInfo();
                            long loopStart = System.currentTimeMillis();
                            if (tempServerInfos.size() == 0) {
                                errorCode = -10010;
                                callback.handlerError(errorCode);
                                return;
                            }
                            int i = 0, run = 0;
                            stopRequested = false;
                            while (!stopRequested) {
                                if (System.currentTimeMillis() - loopStart > timeoutSeconds * 1000) {
                                    timedOut = true;
                                    break;
                                }
                                if (run == 0) {
                                    addr = tempServerInfos.get((start) % tempServerInfos.size());    // 获得服务器地址
                                } else if (run >= 1) {
                                    if (start != end) {
                                        run = 0;
                                        start++;
                                        if (start >= tempServerInfos.size())
                                            start = 0;
                                        Logger.logDebug(logTag, "服务器 [" + addr.getAddress() + "] 已经失败，切换到下一个服务器");
                                        addr = tempServerInfos.get((start) % tempServerInfos.size());    // 获得服务器地址
                                    } else {
                                        break;    // 已经遍历服务器列表，直接结束
                                    }
                                }
                                Logger.logDebug("当前使用的服务地址 [" + addr.getAddress() + ":" + addr.getPort() + "]");

                                Logger.logDebug("正在读取:" + (i + 1) + "次");
                                for (int attempt = 0; attempt < attemptsPerServer; attempt++) {
                                    if (stopRequested) break;
                                    if (serverListener != null) {
                                        serverListener.getThisServer(addr.getAddress(), addr.getPort(), attempt + 1);
                                    }

                                    byte[] bTempId = readIdFromServer(addr);

                                    if (bTempId != null && bTempId.length >= 1024) {
                                        parseIdCard(bTempId);
                                        errorCode = 0;

                                        // 计算读卡时间
                                        long elapsed = System.currentTimeMillis() - readStart;
                                        Logger.logInfo(logTag, "耗时：" + elapsed + "-" + start);
                                        // 小于指定时间，保存当前服务器
                                        if (elapsed < timeoutMillis) {
                                            serverPreference.saveServerIndex(context, start);
                                        } else {
                                            // 将上次的服务地址+1
                                            serverPreference.saveServerIndex(context, start + 1 >= tempServerInfos.size() ? 0 : start + 1);
                                        }

                                        isSuccess = true;
                                        break;
                                    } else {
                                        if (-10104 == errorCode) {
                                            break;    // OPENID出现问题，不再重试
                                        }
                                        if (-10008 == errorCode) {
                                            continue;
                                        }
                                    }
                                }
                                i++;
                                run++;
                                if ((errorCode == -10106 || errorCode == -10104 || errorCode == -10010)) {
                                    break;
                                }

                                if (errorCode > 0) {
                                    break;    // 出现错误，直接回复
                                }

                                if (errorCode == 0) {
                                    break; // 获得身份信息，直接回复
                                }

                                if (i >= 3) {
                                    break;    // 尝试次数太多
                                }
                            }

                            if (!isSuccess) {
                                // 预设地址
                                if (serverPreference.getConfig().getLabel() != null
                                        && !serverPreference.getConfig().getLabel().equals("")) {
                                    List<ServerInfo> serverInfo = new ArrayList<ServerInfo>(serverPreference.getConfig()
                                            .getCards());
                                    for (int idx = 0; idx < serverInfo.size(); idx++) {
                                        Logger.logDebug("预设地址");
                                        if (timedOut) {
                                            break;
                                        }
                                        byte[] ret = readIdFromServer(serverInfo.get(idx));
                                        if (ret != null && ret.length > 1024) {
                                            parseIdCard(ret);
                                            errorCode = 0;
                                            isSuccess = true;
                                            serverPreference.saveServerIndex(context, start);
                                            break;
                                        }
                                    }
                                }

                                if (!isSuccess) {
                                    callback.handlerError(errorCode);
                                }
                            }

                        } catch (Exception error) {
                            Logger.logError("idread excepion", error);
                            errorCode = -99;
                            callback.handlerError(errorCode);
                        } finally {
                            if (errorCode != -10007)
                                DeviceInfo.handleResult(errorCode, managerInfo);
                            // 唤醒等待读卡结果的线程
                            try {
                                synchronized (syncLock) {
                                    syncLock.notifyAll();
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            isReading = false;
                        }
                    }
                };
            }
            executor.execute(readTask);
        }
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setServerListener(IDecodeIDServerListener serverListener) {
        this.serverListener = serverListener;
    }

    public void parseIdCard(byte[] bTempId) {
        Logger.logInfo(logTag, "readIDSuccess");
        callback.handlerMessage(10001, 100);
        IdentityCardZ card = new IdentityCardZ();
        if (managerInfo.getFirmwareVersion() == null
                || managerInfo.getFirmwareVersion().equals("")) {
            card.originalStringNotDecode = new String(bTempId);
            card.originalBytesNotDecode = bTempId;
        }
        if (isEncrypted) {
            decodedText = new String(bTempId);
            Logger.logDebug(logTag, decodedText);
            card = IdCardCodec.jsonToIdentityCard(decodedText);
            Logger.logInfo(logTag, "readIDSuccess done");
        } else {
            byte[] indentityInfo = new byte[256];
            System.arraycopy(bTempId, 3, indentityInfo, 0, 256);
            if (managerInfo.getDisplayName().equals("china_mobile")) {
                try {
                    String jsonIdInfo = new String(bTempId, "UTF-8");    // 中国移动服务端传过来的是JSON格式字符串
                    JSONObject jsonObject = new JSONObject(jsonIdInfo);
                    card.originalString = IdCardCodec.bytesToText(bTempId);
                    card.originalBytes = indentityInfo;
                    card.name = jsonObject.getString("name");
                    card.address = jsonObject.getString("address");
                    card.authority = jsonObject.getString("authority");
                    card.birth = jsonObject.getString("birth");
                    card.birthPrim = card.formatBirth(jsonObject.getString("birth"));
                    card.cardNo = jsonObject.getString("cardNo");
                    card.ethnicity = jsonObject.getString("ethnicity");
                    card.period = jsonObject.getString("period");
                    card.periodPrim = jsonObject.getString("period");
                    card.gender = jsonObject.getString("sex");
                    card.avatar = ImageDecoder.decode(jsonObject.getString("picture"));
                    card.dn = jsonObject.getString("dn");
                    card.UUID = jsonObject.getString("UUID");
                    card.nfcSignature = jsonObject.getString("nfcSignature");
                    card.timeTag = jsonObject.getString("timeTag");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //判断返回的数据 如果是外国人永久证、则解析外国人永久证，如果是港澳台证，则对其进行解析，其余的证件无过多规则，使用解析身份证的方法对其进行解析
                String nameTypeString = IdentityCardZ.extract(indentityInfo, 248, 2);
                if (nameTypeString != null && nameTypeString.equals("I")) {
                    //解析外国人永久居留证
                    Map<String, String> descrition = IdentityCardZ.extractFPRIDInfo(indentityInfo, null);
                    //开始为card创建变量
                    card.originalString = IdCardCodec.bytesToText(bTempId);
                    card.originalBytes = indentityInfo;
                    card.idType = "I";
                    //中文名、英文名
                    card.chineseName = descrition.get("ID_CHINESE_NAME");
                    card.englishName = descrition.get("ID_NAME");
                    //签发机关
                    card.authorityCode = descrition.get("ID_ASSIGN_ORG");
                    //出生日期
                    card.birth = descrition.get("ID_BIRTHDAY");
                    card.birthPrim = card.formatBirth(descrition.get("ID_BIRTHDAY"));
                    //证件号（永久居留证号）
                    card.cardNo = descrition.get("ID_NUMBER");
                    card.nationality = descrition.get("ID_NATION_NAME");
                    card.gender = descrition.get("ID_GENDER_NAME");
                    //签发日
                    card.issuanceDate = descrition.get("ID_VALID_FROM");
                    //终止日
                    card.expiryDate = descrition.get("ID_VALID_TO");
                    //版本号
                    card.idCardVersion = descrition.get("ID_VERSION");
                } else if (nameTypeString != null && nameTypeString.equals("J")) {
                    //解析港澳台证件

                    Map<String, String> descrition = IdentityCardZ.extractGATIDInfo(indentityInfo, null);
                    //为其中变量创建card
                    card.originalString = IdCardCodec.bytesToText(bTempId);
                    card.originalBytes = indentityInfo;
                    card.idType = "J";
                    //证件类型
                    card.CertType = "J";
                    //姓名
                    card.name = descrition.get("ID_NAME");
                    card.address = descrition.get("ID_ADDRESS");
                    //签发机关
                    card.authority = descrition.get("ID_ASSIGN_ORG");
                    //出生日期
                    card.birth = descrition.get("ID_BIRTHDAY");
                    card.birthPrim = card.formatBirth(descrition.get("ID_BIRTHDAY"));
                    //证件号码、通行证号，签发次数
                    card.cardNo = descrition.get("ID_NUMBER");//证件号码
                    card.PassCardNo = descrition.get("ID_ACESSNUM");//通行证号
                    card.PassNu = descrition.get("ID_SIGNNUM");//签发次数
                    //开始、结束日期
                    card.period = descrition.get("ID_VALID_FROM") + "-" + descrition.get("ID_VALID_TO");
                    ReaderLog.writeLog(card.period);
                    card.periodPrim = card.formatPeriod(descrition.get("ID_VALID_FROM"), descrition.get("ID_VALID_TO"));
                    card.gender = descrition.get("ID_GENDER_NAME");
                    card.periodStart = descrition.get("ID_VALID_FROM");
                    card.periodEnd = descrition.get("ID_VALID_TO");
                    card.UUID = managerInfo.getAtr();
                    card.timeTag = DeviceInfo.INSTANCE.getCurrentTime();

                }
                else {
                    //解析身份证
                    Map<String, String> info = IdCardParser.parseIdCard(
                            indentityInfo, null);
                    // 获得身份信息
                    card.originalString = IdCardCodec.bytesToText(indentityInfo);
                    card.originalBytes = indentityInfo;
                    card.name = info.get("ID_NAME");
                    card.address = info.get("ID_ADDRESS");
                    card.authority = info.get("ID_ASSIGN_ORG");
                    card.birth = info.get("ID_BIRTHDAY");
                    card.birthPrim = card.formatBirth(info.get("ID_BIRTHDAY"));
                    card.cardNo = info.get("ID_NUMBER");
                    card.ethnicity = info.get("ID_NATION_NAME");
                    card.period = info.get("ID_VALID_FROM") + "-"
                            + info.get("ID_VALID_TO");
                    card.periodPrim = card.formatPeriod(info.get("ID_VALID_FROM"), info.get("ID_VALID_TO"));
                    card.gender = info.get("ID_GENDER_NAME");
                }


                // 照片数据，长度为小端序两字节
                int len = (bTempId[260] & 0xFF) + ((bTempId[261] & 0xFF) << 8);
                Logger.logInfo(logTag, "len: " + len);
                byte[] bmp = new byte[len];
                System.arraycopy(bTempId, 262, bmp, 0, bmp.length);
                card.avatar = bmp;

                if (bTempId.length > bmp.length + 262 + 3) {
                    byte[] tempDnBytes = new byte[16];
                    System.arraycopy(bTempId, bmp.length + 262 + 3,
                            tempDnBytes, 0, tempDnBytes.length);
                    card.dn = HexUtils.toHexString(tempDnBytes, 0, 0,
                            tempDnBytes.length);
                    Logger.logDebug(card.dn);
                }

            }
        }

        callback.readIDSuccess(card);
    }
}
