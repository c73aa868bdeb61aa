/*
 * Exposes terminal operations as a lazily created singleton that hands nearly every call to one
 * PosTerminalHelper, built from the device and terminal APIs of BasePos. Calls that return a
 * CommandResponseData are translated the same way: device status 0x9000 becomes 0, any other
 * status passes through unchanged, a missing response leaves 1 (or an OperationResult with no
 * status set), and rejected parameters give 2. Some read calls split a fixed-width response string
 * into a pair of fields. Install and uninstall results are judged from the last line of the
 * helper's text output. Most other methods only check the helper for null and return false, null
 * or nothing in that case.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.inner.helper.PosTerminalHelper;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.modules.pos.PosTerminal;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceInfo;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceVersion;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.io.File;
import java.util.Locale;

/**
 * @ClassName: PosTerminalImpl
 * @Description: 设备终端模块接口实现类
 */

public class PosTerminalImpl extends BasePos implements
        PosTerminal {


    private final String TAG = "PosTerminalImpl";

    /**
     * Final and assigned once in the constructor, so it can be null only if
     * PosTerminalHelper.getInstance returned null; the null checks below guard exactly that case.
     */
    private final PosTerminalHelper mPosTerminalHelper;

    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static PosTerminalImpl posTerminal = null;

    /**
     * Private so that instances come only from getInstance; the helper is bound to whatever device
     * and terminal APIs BasePos returns at the moment of that first call.
     */
    private PosTerminalImpl() {
        mPosTerminalHelper = PosTerminalHelper.getInstance(getDeviceApi(), getTerminalApi());
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from building two instances.
     */
    public static PosTerminalImpl getInstance() {
        if (posTerminal == null) {
            synchronized (PosTerminalImpl.class) {
                if (posTerminal == null) {
                    posTerminal = new PosTerminalImpl();
                }
            }
        }
        return posTerminal;
    }

    @Override
    public byte[] transceive(byte[] command) {
        // Raw byte path: the helper's bytes come back as they are, with no status translation and
        // no empty-command check, unlike the String overload below.
        return mPosTerminalHelper.transceive(command);
    }

    @Override
    public OperationResult transceive(String command) {
        // Converts the text with GPMethods.str2bytes and routes it through transmit, so the caller
        // gets a status code and optional data instead of raw bytes.
        return transmit(GPMethods.str2bytes(command));
    }

    @Override
    public void reboot() {
        if (mPosTerminalHelper != null) {
            mPosTerminalHelper.reboot();
        }
    }

    @Override
    public void recovery() {
        if (mPosTerminalHelper != null) {
            mPosTerminalHelper.recovery();
        }
    }

    @Override
    public void cancel() {
        if (mPosTerminalHelper != null) {
            mPosTerminalHelper.cancel();
        }
    }

    @Override
    public String getDeviceKSN() {
        return mPosTerminalHelper.getDeviceKSN();
    }

    @Override
    public String getDevicePN() {
        return mPosTerminalHelper.getDevicePN();
    }

    @Override
    public String getDeviceSN() {
        return mPosTerminalHelper.getDeviceSN();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return mPosTerminalHelper.getDeviceInfo();
    }

    @Override
    public DeviceVersion getDeviceVersion() {
        return mPosTerminalHelper.getDeviceVersion();
    }

    @Override
    public void setCcidListener(TYCcidListener ccidListener) {
        if (mPosTerminalHelper != null) {
            mPosTerminalHelper.setCcidListener(ccidListener);
        }
    }

    @Override
    public void setSecurityChipStartedListener(TYSecurityChipStartedListener listener) {
        if (mPosTerminalHelper != null) {
            mPosTerminalHelper.setSecurityChipStartedListener(listener);
        }
    }

    @Override
    public void setLogLevel(int level) {
        // Changes the level in TYLog, not in the helper, so it applies to this library's logging
        // as a whole.
        TYLog.setLogLevel(level);
    }

    /**
     * @Method: disableStatusBar@PosTerminalImpl
     * @Description:  第三方应用限制通知栏和下载通知栏的显示/隐藏
     *
     * @param disableDisplay 要禁用的状态栏标志
     */
    @Override
    public boolean disableStatusBar(int[] disableDisplay) {
        // A null or empty array is rejected before the helper is called; otherwise true is
        // returned no matter what the helper does, because its result is not read.
        if (disableDisplay == null
                || disableDisplay.length == 0) {
            TYLog.e(TAG,
                    "call method disableStatusBar, param is null .");
            return false;
        }
        mPosTerminalHelper.disableStatusBar(disableDisplay);
        return true;

    }

    /**
     * @Method: setAPN@PosTerminalImpl
     * @Description: 设置APN
     *
     * @param name APN名称
     * @param apn APN
     * @param userName 用户名
     * @param password 密码
     */
    @Override
    public boolean setAPN(String name, String apn, String userName, String password) {
        // The context from BasePos is passed to the helper, and the helper's boolean is returned
        // unchanged.
        return mPosTerminalHelper.setAPN(getContext(), name, apn, userName, password);
    }

    /**
     * Null or empty commands get status 2 without contacting the helper. With no helper or no
     * response, the new OperationResult is returned with nothing set on it. A 0x9000 reply becomes
     * status 0, with data attached only when it is non-empty; any other status is copied as is,
     * e.g. 0x6A82 arrives as 27266 with no data.
     */
    private OperationResult transmit(byte[] command) {
        OperationResult ret = new OperationResult();
        if (command == null || command.length == 0) {
            ret.setStatusCode(2);
            return ret;
        }
        CommandResponseData internalRet = null;
        if (mPosTerminalHelper != null) {
            internalRet = mPosTerminalHelper.transmit(command);
        }
        if (internalRet != null) {
            int statusCode = internalRet.getStatusCode();
            // The response payload must be a String; any other type would throw ClassCastException
            // here.
            String responseData = (String) internalRet.getData();
            if (statusCode == 0x9000) {
                ret.setStatusCode(0);
                if (responseData != null && responseData.length() > 0) {
                    ret.setData(responseData);
                }
            } else {
                ret.setStatusCode(statusCode);
            }
        }
        return ret;
    }

    @Override
    public int writeCustomData(int areaID, String data) {
        // Default result when there is no helper or the helper returns no response.
        int statusCode = 1;
        // Only areas 0 and 1 are accepted, and data must not be null; an empty string is still
        // sent on.
        if ((areaID != 0 && areaID != 1) || data == null) {
            TYLog.e(TAG, "params error !");
            return 2;
        }
        CommandResponseData internalRet = null;
        if (mPosTerminalHelper != null) {
            internalRet = mPosTerminalHelper
                    .writeCustomData(areaID, data);
        }
        if (internalRet != null) {
            statusCode = internalRet.getStatusCode();
            // Callers therefore see 0 for success, 1 for no response, 2 for bad parameters, or the
            // raw device status for anything else.
            if (statusCode == 0x9000) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    @Override
    public OperationResult readCustomData(int areaID) {
        OperationResult ret = new OperationResult();
        // Same area rule as writeCustomData. Unlike transmit, the data is set on success even when
        // it is null or empty.
        if (areaID == 0 || areaID == 1) {
            CommandResponseData internalRet = null;
            if (mPosTerminalHelper != null) {
                internalRet = mPosTerminalHelper.readCustomData(areaID);
            }
            if (internalRet != null) {
                int statusCode = internalRet.getStatusCode();
                if (statusCode == 0x9000) {
                    String responseData = (String) internalRet.getData();
                    ret.setStatusCode(0);
                    ret.setData(responseData);
                } else {
                    ret.setStatusCode(statusCode);
                }
            }
        } else {
            // Any area other than 0 or 1 gives status 2 without calling the helper.
            ret.setStatusCode(2);
        }
        return ret;
    }

    @Override
    public int updateBatchAndFlowNo(String batchNo, String flowNo) {
        // No parameter checks are made here; both numbers go to the helper as given.
        int statusCode = 1;
        CommandResponseData internalRet = null;
        if (mPosTerminalHelper != null) {
            internalRet = mPosTerminalHelper
                    .updateBatchAndFlowNo(batchNo, flowNo);
        }
        if (internalRet != null) {
            statusCode = internalRet.getStatusCode();
            if (statusCode == 0x9000) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    @Override
    public String[] getBatchAndFlowNo() {
        CommandResponseData internalRet = null;
        int statusCode;
        if (mPosTerminalHelper != null) {
            internalRet = mPosTerminalHelper.getBatchAndFlowNo();
        }
        if (internalRet != null) {
            statusCode = internalRet.getStatusCode();
            String responseData = (String) internalRet.getData();
            // Only a 0x9000 reply produces an array; any other status or no response gives null
            // instead of an error code.
            if (statusCode == 0x9000) {
                String batchNo = "";
                String flowNo = "";
                // The reply is read as fixed width: characters 0–5 are the batch number and 6–11
                // the flow number. For example, "000123000456" gives {"000123", "000456"}, while a
                // 9-character reply gives the first six characters as the batch and "" as the
                // flow.
                if (responseData.length() >= 6) {
                    batchNo = responseData.substring(0, 6);
                }
                if (responseData.length() >= 12) {
                    flowNo = responseData.substring(6, 12);
                }
                TYLog.d(TAG, "batchNo: " + batchNo + ", flowNo: " + flowNo);
                return new String[] {batchNo, flowNo};
            }
        }
        return null;
    }

    @Override
    public int updateMerchantAndTerminalNo(String merchantNo,
                                           String terminalNo) {
        int statusCode = 1;
        CommandResponseData internalRet = null;
        if (mPosTerminalHelper != null) {
            internalRet = mPosTerminalHelper
                    .updateMerchantAndTerminalNo(merchantNo, terminalNo);
        }
        if (internalRet != null) {
            statusCode = internalRet.getStatusCode();
            if (statusCode == 0x9000) {
                statusCode = 0;
            }
        }
        return statusCode;
    }

    @Override
    public String[] getMerchantAndTerminalNo() {
        CommandResponseData internalRet = null;
        int statusCode;
        if (mPosTerminalHelper != null) {
            internalRet = mPosTerminalHelper.getMerchantAndTerminalNo();
        }
        if (internalRet != null) {
            statusCode = internalRet.getStatusCode();
            String responseData = (String) internalRet.getData();
            if (statusCode == 0x9000) {
                String merchantNo = "";
                String terminalNo = "";
                // The reply holds a 15-character merchant number followed by an 8-character
                // terminal number, so both fields need 23 characters. For example, a 20-character
                // reply yields the merchant number and an empty terminal number.
                if (responseData.length() >= 15) {
                    merchantNo = responseData.substring(0, 15);
                }
                if (responseData.length() >= 23) {
                    terminalNo = responseData.substring(15, 23);
                }
                TYLog.d(TAG, "merchantNo: " + merchantNo + ", terminalNo: " + terminalNo);
                return new String[] {merchantNo, terminalNo};
            }
        }
        return null;
    }

    /**
     * Returns true only when a context exists and the package manager finds the package.
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled with their data kept. A
     * null context or an unknown package gives false.
     */
    private boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
        {
            return false;
        }
        try {
            Context mContext = getContext();
            if (mContext != null) {
                PackageManager pm = mContext.getPackageManager();
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean installApp(String apkPath) {
        boolean installSuccess = false;
        // The path must be non-blank and point to an existing file before the helper is asked to
        // install it.
        if (apkPath == null || apkPath.trim().length() == 0) {
            TYLog.e(TAG, "file path null");
            return installSuccess;
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            TYLog.e(TAG, "target file not exists");
            return installSuccess;
        }
        String resultStr = null;
        if (mPosTerminalHelper != null) {
            resultStr = mPosTerminalHelper.appInstall(apkPath);
        }
        // Success is read from the last line of the helper's output, which must start with
        // "SUCCESS" in any case. For example, "Performing install\nSuccess" gives the last line
        // "Success", whose upper-case form matches. split drops trailing empty strings, so a final
        // newline does not hide that line.
        if (resultStr != null && resultStr.trim().length() > 0) {
            String[] resultStrs = resultStr.split("\n");
            if (resultStrs.length > 0) {
                String targetStr = resultStrs[resultStrs.length - 1];
                TYLog.e(TAG, "targetStr:" + targetStr);
                if (targetStr != null && targetStr.toUpperCase(Locale.getDefault()).startsWith("SUCCESS")) {
                    installSuccess = true;
                }
            }
        }
        return installSuccess;
    }

    @Override
    public boolean uninstallApp(String apkPackage) {
        boolean uninstallSuccess = false;
        if (apkPackage == null || apkPackage.trim().length() == 0) {
            TYLog.e(TAG, "packageName null");
            return uninstallSuccess;
        }
        // The package must be known to the package manager, otherwise false is returned without
        // calling the helper.
        if (!checkPackage(apkPackage)) {
            TYLog.e(TAG, "application not exists");
            return uninstallSuccess;
        }
        String resultStr = null;
        if (mPosTerminalHelper != null) {
            resultStr = mPosTerminalHelper.appUninstall(apkPackage);
            TYLog.d(TAG, "resultStr:" + resultStr);
        }
        // Same last-line "SUCCESS" rule as installApp.
        if (resultStr != null && resultStr.trim().length() > 0) {
            String[] resultStrs = resultStr.split("\n");
            if (resultStrs.length > 0) {
                String targetStr = resultStrs[resultStrs.length - 1];
                if (targetStr != null && targetStr.toUpperCase(Locale.getDefault()).startsWith("SUCCESS")) {
                    uninstallSuccess = true;
                }
            }
        }
        return uninstallSuccess;
    }

    /**
     * @Method: setLauncherApp@PosTerminalImpl
     * @Description: 设置当前launcher应用
     *
     * @param packageName
     * @param className
     */
    @Override
    public boolean setLauncherApp(String packageName, String className) {
        // This and the delegating methods after it up to isFileExist return the helper's value
        // unchanged, or false (null for String results) when the helper is absent.
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.setLauncherApp(packageName, className)
                : false;
    }

    @Override
    public boolean switchAppEnable(String packageName, boolean enable) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.switchAppEnable(packageName, enable)
                : false;
    }

    @Override
    public String getLogcat(boolean isFilter) {
        // The BasePos context is passed through because the helper's logcat call takes it.
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.getLogcat(getContext(), isFilter)
                : null;
    }

    /**
     * @Method: switchGPS@PosTerminalImpl
     * @Description: 开启/关闭智能设备的GPS功能
     *
     * @param isOn true开启，false关闭
     */
    @Override
    public boolean switchGPS(boolean isOn) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.switchGPS(isOn)
                : false;
    }

    @Override
    public boolean isDebugMode() {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.isDebugMode()
                : false;
    }

    @Override
    public boolean isForeground(String pkgName) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.isForeground(getContext(), pkgName)
                : false;
    }
    @Override
    public boolean saveSysFile(String pathAndFileName, String data, boolean appendFlag) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.saveSysFile(pathAndFileName, data, appendFlag)
                : false;
    }

    @Override
    public String loadSysFile(String pathAndFileName) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.loadSysFile(pathAndFileName)
                : null;
    }

    @Override
    public boolean deleteSysFile(String pathAndFileName) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.deleteSysFile(pathAndFileName)
                : false;
    }

    @Override
    public boolean isFileExist(String pathAndFileName) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.isFileExist(pathAndFileName)
                : false;
    }

    @Override
    public boolean setSystemClock(String dateTime) {
        // Only the length is checked, so any 14-character string reaches the helper.
        if (dateTime == null
                || "".equals(dateTime)
                || dateTime.length() != 14) {
            TYLog.e(TAG,
                    "call method setSystemClock, datetime format error .");
            return false;
        }
        return mPosTerminalHelper.setSystemClock(dateTime);
    }

    @Override
    public String getProperties(String propName, String defaultValue) {
        // With no helper this returns null, not defaultValue.
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.getProperties(propName, defaultValue)
                : null;
    }

    @Override
    public boolean setProperties(String propName, String value) {
        return mPosTerminalHelper != null
                ? mPosTerminalHelper.setProperties(propName, value)
                : false;
    }

}
