/*
 * Keeps one shared settings object that forwards SDK options to the reader library's current
 * ReaderConfig, to static HTTP timeouts and to the logger switches. Callers reach every setter
 * through getInstance(), which first re-syncs the cached config, so each value lands on whichever
 * config the reader manager holds at that moment. The reader type, chosen once through
 * initReaderType, decides which connection class clear() asks to stop its init thread.
 */
package sunrise.api;

import com.renletro.reader.HttpClient;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderLog;
import com.renletro.reader.ReaderManager;

import org.json.JSONObject;

import sunrise.bluetooth.SRBluetoothCardReader;
import sunrise.nfc.SRnfcCardReader;
import sunrise.otg.SRotgCardReader;
import sunrise.pos.POSCardReader;
import sunrise.serialport.SRSerialPortCardReader;

public class CommonUtil {
    // 初始化线程的等待时间（23小时）
    public static final long INIT_THREAD_WAIT_TIME = 23 * 3600 * 1000L;
    private static final String TAG = "CommonUtil";

    /**
     * Config that every setter writes to; getInstance() replaces it whenever the manager returns a
     * different object.
     */
    private static ReaderConfig managerInfo;

    // 是否返回JSON信息
    private boolean isReturnJSON = false;

    private static CommonUtil commonUtil;

    private ReaderType readerType = ReaderType.OTG;

    /**
     * Latches on the first initReaderType call so the type cannot change afterwards.
     */
    private boolean isSetReaderType = false;

    /**
     * Each of the five reader types maps to its own connection class, and only that class's init
     * thread is stopped.
     */
    public static void clear() {
        if (CommonUtil.getInstance().getReaderType() == ReaderType.OTG) {
            // 停止初始化线程
            SRotgCardReader.stopInitThread();
        } else if (CommonUtil.getInstance().getReaderType() == ReaderType.NFC) {
            // 停止初始化线程
            SRnfcCardReader.stopInitThread();
        } else if (CommonUtil.getInstance().getReaderType() == ReaderType.POS) {
            // 停止初始化线程
            POSCardReader.stopInitThread();
        } else if (CommonUtil.getInstance().getReaderType() == ReaderType.SERIAL_PORT) {
            // 停止初始化线程
            SRSerialPortCardReader.stopInitThread();
        } else if (CommonUtil.getInstance().getReaderType() == ReaderType.BLUETOOTH) {
            // 停止初始化线程
            SRBluetoothCardReader.stopInitThread();
        }
    }

    public static CommonUtil getInstance() {
        if (commonUtil == null) {
            commonUtil = new CommonUtil();
        }
        ReaderConfig config = ReaderManager.getInstance().getConfig();
        // With no manager config, a new ReaderConfig is built on every call, so the block below
        // re-applies the defaults each time and values from earlier setters do not carry over.
        if (config == null) {
            config = new ReaderConfig();
        }
        // This is a reference comparison, so defaults are applied only when the config object
        // itself changes. Repeated calls with the same config keep the setter values.
        if (config != managerInfo) {
            managerInfo = config;
            managerInfo.setVerbose(true);
            managerInfo.setModel("tyrz-default");
        }
        return commonUtil;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public String getSDKVersion() {
        return managerInfo.getLibraryVersion();
    }

    public void initReaderType(ReaderType type) {
        // Only the first call counts: initReaderType(NFC) followed by initReaderType(POS) leaves
        // NFC. Without any call the type stays OTG.
        if (!isSetReaderType) {
            isSetReaderType = true;
            readerType = type;
            Logger.logInfo("readerType:" + readerType.toString());
        }
    }

    public boolean isReturnJSON() {
        return isReturnJSON;
    }

    public void setAppKey(String value) {
        managerInfo.setDisplayName(value);
    }

    public void setAppSecret(String value) {
        managerInfo.setResponseCode(value);
    }

    public void setAuthServerTimeout(int timeout) {
        // Values below 500 are ignored and the previous timeouts stay; 3000 sets both the connect
        // and read timeouts to 3000.
        if (timeout >= 500) {
            HttpClient.authConnectTimeout = timeout;
            HttpClient.authReadTimeout = timeout;
        }
    }

    public void setAuthorise(boolean au) {
        managerInfo.setVerbose(au);
    }

    public void setBusiSerial(String busiSerial) {
        managerInfo.setFilePath(busiSerial);
    }

    public void setBusinessData(JSONObject businessData) {
        managerInfo.setRequestJson(businessData);
    }

    public void setDecodeServerTimeout(int timeout) {
        // Same 500 floor as the auth timeouts, applied to the decode pair.
        if (timeout >= 500) {
            HttpClient.decodeConnectTimeout = timeout;
            HttpClient.decodeReadTimeout = timeout;
        }
    }

    public void setFileLog(boolean isOpen) {
        // 设置调试日志
        Logger.setDebugEnabled(isOpen);
        // 设置文件日志
        ReaderLog.setLogEnabled(isOpen);
    }

    public void setIsDecryptPhoto(boolean b) {
        managerInfo.setAutoClose(b);
    }

    public void setNormalLog(boolean isOpen) {
        // 设置普通日志
        Logger.setInfoEnabled(isOpen);
    }

    public void setPassword(String password) {
        managerInfo.setFirmwareVersion(password);
        Logger.logDebug(TAG, "setPassword");
    }

    public void setReturnJSON(boolean returnJSON) {
        isReturnJSON = returnJSON;
    }
}
