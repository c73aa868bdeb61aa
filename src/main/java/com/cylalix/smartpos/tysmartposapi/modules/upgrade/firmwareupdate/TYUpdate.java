/*
 * Runs a firmware upgrade of a device's main application and an optional child application over
 * DeviceApi.transceive, and reports results through a FirmwareUpgradeListener. init starts a
 * background thread. That thread checks and loads the files, confirms the PN through AppCtl, and
 * then updates the main application before the child one. Each update runs a fixed chain of AppCtl
 * steps and then reads the device version back until it succeeds or a time limit passes. The
 * static isSecurityChipStart flag is shared with code outside this class: init clears it, and the
 * main update waits for it.
 */
package com.cylalix.smartpos.tysmartposapi.modules.upgrade.firmwareupdate;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cylalix.smartpos.tysmartposapi.R;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeConstant;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeListener;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TYUpdate {
    Context ctx;
    FirmwareUpgradeListener upgradeListener;
    DeviceApi mDeviceApi;
    /**
     * Performs the low-level upgrade steps for both parts and is built once in the constructor
     * with the same listener, so both classes report to one place.
     */
    AppCtl mainAppCtl;
    /**
     * Static, so one value is shared by every instance; updateMainApp polls it after the main
     * download and gives up after about 10 seconds if it stays false.
     */
    public static boolean isSecurityChipStart = false;
    private final String TAG = TYUpdate.class.getSimpleName();

    /**
     * A null listener is replaced by a no-op implementation, so every callback site here can call
     * upgradeListener without a null check.
     */
    public TYUpdate(FirmwareUpgradeListener listener, Context context, DeviceApi deviceApi) {
        if (listener == null) {
            upgradeListener = new FirmwareUpgradeListener() {
                @Override
                public void onStart(byte whichPart) {

                }

                @Override
                public void onProgress(byte whichPart, int progress) {

                }

                @Override
                public void onError(String errorCode, String detailError) {

                }

                @Override
                public void onUpdateMainAppSuccess(String appVersion) {

                }

                @Override
                public void onUpdateChildAppSuccess(String appVersion) {

                }

                @Override
                public void onMainAppNewest() {

                }

                @Override
                public void onChildAppNewest() {

                }
            };
        } else {
            upgradeListener = listener;
        }
        ctx = context;
        mainAppCtl = new AppCtl(upgradeListener, ctx);
        mDeviceApi = deviceApi;
    }

    /**
     * Returns at once; all work runs on a new thread, so callbacks arrive off the caller's thread,
     * and any exception thrown by the steps is reported as NO_UPGRADE_FILE.
     */
    public void init(final String mainapp, final String childApp) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Only the main file must exist; a missing or unreadable child file makes
                    // getFileStream return null, which skips the child update.
                    if (TextUtils.isEmpty(mainapp) || !new File(mainapp).exists()) {
                        TYLog.e("upgradeFirmware", "firmware update file not exist!");
                        upgradeListener.onError(FirmwareUpgradeConstant.NO_UPGRADE_FILE, ctx.getResources().getString(R.string.smartpos_error22));
                        return;
                    }

                    byte[] mainFile = getFileStream(mainapp);
                    byte[] childFile = getFileStream(childApp);

                    // comparePn also stores the main file in AppCtl before checking the PN; a PN
                    // mismatch or an unreadable main file ends the thread with no callback from
                    // this method.
                    Boolean isActualMainApp = comparePn(mainFile);
                    if (!isActualMainApp) {
                        // 终端PN与升级文件PN不一致，不升级
                        return;
                    }
                    if (isNeedUpdateMainApp()) {
                        // Cleared right before the update so that the wait loop in updateMainApp
                        // only accepts a start signal raised after this point.
                        isSecurityChipStart = false;
                        upgradeListener.onStart((byte) 0);
                        updateMainApp();//更新主应用
                    }

                    // Runs whether or not the main application needed an update.
                    if (childFile != null)
                        UpdateChildApp(childFile);//更新子应用

                } catch (Exception e) {
                    e.printStackTrace();
                    upgradeListener.onError(FirmwareUpgradeConstant.NO_UPGRADE_FILE, ctx.getResources().getString(R.string.smartpos_error22));
                }

            }
        }.start();

    }


    /**
     * Stores the child file in AppCtl, sends a select command, and returns TRUE when the hex
     * status equals 9000; a file of 10 bytes or fewer, a null or one-byte response, or another
     * status yields null, and other statuses are also logged.
     */
    private Boolean selectChildApp(byte[] file) {
        if (file != null && file.length > 10) {
            mainAppCtl.saveChildAppFile(file);

            byte[] aidbytes = {};
            System.arraycopy(file, 5, aidbytes, 5, 5);

            byte[] response = mDeviceApi.transceive(aidbytes);
            if (response != null && response.length > 1) {

                String status = GPMethods.bytesToHexString(response, response.length);
                if ("9000".equalsIgnoreCase(status)) {
                    return true;
                } else if ("".equalsIgnoreCase(status) || "".equalsIgnoreCase(status)) {
                    return false;//无子应用
                } else {
                    Log.d(TAG, status);
                }
            }
        }

        return null;
    }

    /**
     * 判断是否需要更新主应用
     */
    private Boolean isNeedUpdateMainApp() {
        String devVer = getDeviceVer();
        if (devVer != null) {
            return mainAppCtl.compareVersion(devVer, true);
        } else {
            return null;
        }
    }

    /**
     * The response ends in a two-byte status and starts with two bytes that are skipped; for the 5
     * bytes AA BB CC 90 00 the hex is AABBCC9000, the status is 9000 and the version is CC. A
     * short response or any status other than 9000 yields false.
     */
    private Boolean childAppNeedUpdate() {
        byte[] response = mDeviceApi.transceive(new byte[]{});//返回AID和版本号
        if ((response != null) && (response.length > 4)) {
            String retCodeAndVer = GPMethods.bytesToHexString(response, response.length);
            String retCode = retCodeAndVer.substring(retCodeAndVer.length() - 4);

            retCodeAndVer = retCodeAndVer.substring(0, retCodeAndVer.length() - 4);
            String ver = retCodeAndVer.substring(4);
            if ("9000".equals(retCode)) {
                return mainAppCtl.compareVersion(ver, false);
            }
        }
        return false;
    }

    /**
     * A null select result is a data error, TRUE updates only when childAppNeedUpdate says so, and
     * FALSE updates without a version check.
     */
    private void UpdateChildApp(byte[] childFile) {
        Boolean isSelectSuc = selectChildApp(childFile);
        if (isSelectSuc == null) {
            Log.e(TAG, "选择子应用时无返回或返回不是6A86、9000");
            upgradeListener.onError(FirmwareUpgradeConstant.DATA_ERROR, "data error");
        } else if (isSelectSuc) {
            if (childAppNeedUpdate()) {
                upgradeListener.onStart((byte) 1);
                updateChildApp(childFile);
            }
        } else {
            upgradeListener.onStart((byte) 1);
            updateChildApp(childFile);
        }
    }

    /**
     * Each step of AppCtl must return true before the next one runs; if any step fails, the method
     * stops without a callback of its own.
     */
    private void updateChildApp(byte[] childPNfile) {
        Log.e(TAG, "");
        if (mainAppCtl.Experimental((byte) 0x01, mDeviceApi)) {
            if (mainAppCtl.clearAPP(((byte) 0x01), mDeviceApi)) {
                if (mainAppCtl.deviceDownload((byte) 0x01, mDeviceApi)) {
                    if (mainAppCtl.downloadChildBackupArea(mDeviceApi)) {
                        Boolean isSelectSuc;
                        long startTimes = SystemClock.elapsedRealtime();
                        long currentTimes;
                        // Retries with no pause until the child selects and its version checks
                        // out, or until 8000 ms have passed since the first try; the time is read
                        // before each try, so the last try can start just under the limit.
                        do {
                            currentTimes = SystemClock.elapsedRealtime();
                            isSelectSuc = selectChildApp(childPNfile);
                        } while (!(Boolean.TRUE.equals(isSelectSuc) && mainAppCtl.updateAppSucc(getChildDeviceVer(), false)) && (currentTimes - startTimes <= 8000));

                        // The result is checked again after the loop to tell a select failure
                        // apart from a version failure.
                        if (Boolean.TRUE.equals(isSelectSuc)) {
                            if (mainAppCtl.updateAppSucc(getChildDeviceVer(), false)) {
                                upgradeListener.onUpdateChildAppSuccess(getChildDeviceVer());
                            } else {
                                upgradeListener.onError(FirmwareUpgradeConstant.UPDATE_DEVICE_FAIL, ctx.getResources().getString(R.string.smartpos_error6));
                            }
                        } else {
                            upgradeListener.onError(FirmwareUpgradeConstant.GET_CHILD_ID_FAIL, ctx.getResources().getString(R.string.smartpos_error7));
                        }

                    }
                }
            }
        }
    }

    /**
     * The hex string leaves out the last two status bytes, and substring(4) drops the first two
     * bytes; a 6-byte response yields bytes 2 and 3 as four hex digits.
     */
    private String getChildDeviceVer() {
        byte[] Ver = mDeviceApi.transceive(new byte[]{});
        if ((Ver != null) && (Ver.length > 4)) {
            String verAndCode = GPMethods.bytesToHexString(Ver, Ver.length - 2);
            return verAndCode.substring(4);
        }
        return null;
    }

    /**
     * 获取设备版本号
     */
    private String getDeviceVer() {
        String dataStr = null;
        byte[] data = new byte[]{};
        byte[] RAW = mDeviceApi.transceive(data);
        if (RAW != null && RAW.length > 4) {
            // Drops the first two and the last two bytes; a 7-byte response leaves bytes 2 to 4 as
            // a 3-byte version.
            byte[] result = new byte[RAW.length - 4];
            System.arraycopy(RAW, 2, result, 0, result.length);
            dataStr = GPMethods.bytesToHexString(result, result.length);
        } else {
            // A short but non-empty response is reported with its hex appended, while a null or
            // empty one is reported as a communication failure.
            if (RAW != null && RAW.length > 0) {
                upgradeListener.onError(FirmwareUpgradeConstant.GET_DEVICE_VERSION_FAIL, ctx.getResources().getString(R.string.smartpos_error3) + GPMethods.bytesToHexString(RAW, RAW.length));
            } else {
                upgradeListener.onError(FirmwareUpgradeConstant.COMMUNICATION_FAIL, ctx.getResources().getString(R.string.smartpos_error12));
            }
        }
        return dataStr;
    }

    /**
     * Parses the response the same way as getDeviceVer but raises no error callback and just
     * returns null.
     */
    private String getDeviceVer6() {
        String dataStr = null;
        byte[] data = new byte[]{};
        byte[] RAW = mDeviceApi.transceive(data);
        if (RAW != null && RAW.length > 4) {
            byte[] result = new byte[RAW.length - 4];
            System.arraycopy(RAW, 2, result, 0, result.length);
            dataStr = GPMethods.bytesToHexString(result, result.length);
        }
        return dataStr;
    }


    /**
     * 升级主应用
     */
    private void updateMainApp() {
        // Same four-step chain as the child update with part 0x00; a failing step stops the method
        // with no callback here.
        if (mainAppCtl.Experimental((byte) 0x00, mDeviceApi)) {
            if (mainAppCtl.clearAPP(((byte) 0x00), mDeviceApi)) {
                if (mainAppCtl.deviceDownload(((byte) 0x00), mDeviceApi)) {
                    if (mainAppCtl.downloadBackupArea(((byte) 0x00), mDeviceApi)) {
                        String deviceVer = null;

                        long startTimes = SystemClock.elapsedRealtime();
                        // Checks the flag every 500 ms for up to about 10 seconds and reads the
                        // version once, only after the flag is set.
                        while (true) {
                            long currentTimes = SystemClock.elapsedRealtime();
                            if (isSecurityChipStart) {
                                Log.d(TAG, "------onSecurityChipStarted success and getDeviceVer-----");
                                deviceVer = getDeviceVer6();
                                break;
                            } else {
                                if (currentTimes - startTimes > 10000) {
                                    break;
                                }
                                SystemClock.sleep(500);
                            }
                        }
                        if (deviceVer == null) {
                            Log.e(TAG, "onSecurityChipStarted deviceVer is null");
                            upgradeListener.onError(FirmwareUpgradeConstant.GET_MAIN_APP_VERSION_FAIL, ctx.getResources().getString(R.string.smartpos_error20));//获取主应用版本号失败
                            return;
                        }
                        if (mainAppCtl.updateAppSucc(deviceVer, true)) {
                            // An exception thrown by the listener's success callback is turned
                            // into an EXCEPTION error instead of ending the thread.
                            try {
                                upgradeListener.onUpdateMainAppSuccess(deviceVer);
                            } catch (Exception e) {
                                e.printStackTrace();
                                upgradeListener.onError(FirmwareUpgradeConstant.EXCEPTION, "wheatherUpdateChild is error");
                            }
                        } else {
                            upgradeListener.onError(FirmwareUpgradeConstant.GET_MAIN_APP_VERSION_FAIL, ctx.getResources().getString(R.string.smartpos_error21));//获取主应用版本号失败
                        }

                    }
                }
            }
        }
    }

    /**
     * 读取bin文件内容为字节数组
     *
     * @param fileName bin文件的路径侧加文件名带后缀的完整文件名
     */
    private byte[] getFileStream(String fileName) {
        FileInputStream is = null;
        try {
            File binfile = new File(fileName);
            is = new FileInputStream(binfile);
            // The buffer is sized by available() and filled by a single read call.
            byte[] response = new byte[is.available()];
            is.read(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 将要升级的文件的pn和目标文件的pn对比
     * 注：目标文件为终端返回的pn
     *
     * @param fileData 将要升级的文件内容
     * @return true：终端pn和升级文件的pn相同，false：终端pn和升级文件的pn不相同
     */
    private boolean comparePn(byte[] fileData) {
        // Null data returns false without contacting the device.
        if (fileData != null) {
            mainAppCtl.saveFile(fileData);
            return mainAppCtl.comparePN(mDeviceApi);
        }
        return false;
    }

}
