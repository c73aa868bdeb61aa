/*
 * Launches an external scanning activity and hands its outcome to a listener through a broadcast.
 * startScan registers a receiver for the scan-result action on the application context, then picks
 * one of three scanner apps based on which packages are installed and starts it. The receiver
 * turns the broadcast's type extra into a result code, calls the current listener and unregisters
 * itself. One receiver and one listener are kept at a time, and each startScan call replaces both.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.ScannerHelper;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResult;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResultListener;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScannerDevice;

/**
 * @ClassName: ScannerDeviceImpl
 * @Description: 扫码模块接口实现类
 */

public class ScannerDeviceImpl extends BasePos implements ScannerDevice {

    private final String TAG = "ScannerDeviceImpl";

    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static ScannerDeviceImpl scannerDevice = null;

    private final ScannerHelper mScannerHelper;

    private ScanResultListener mListener;
    private BroadcastReceiver receiver;
    /**
     * Action the scanner app broadcasts its outcome with; TYPE and RESULT are the extra keys read
     * from that broadcast.
     */
    private final String SCANNER = "com.cylalix.scan.result";
    private final String TYPE = "type";
    private final String RESULT = "result";

    private ScannerDeviceImpl() {
        mScannerHelper = ScannerHelper.getInstance();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each constructing one.
     */
    public static ScannerDeviceImpl getInstance() {
        if (scannerDevice == null) {
            synchronized (ScannerDeviceImpl.class) {
                if (scannerDevice == null) {
                    scannerDevice = new ScannerDeviceImpl();
                }
            }
        }
        return scannerDevice;
    }

    @Override
    public void startScan(Bundle param, ScanResultListener listener) {
        mListener = listener;
        // Drops the receiver from an earlier call so a repeated startScan does not leave two
        // receivers that would both call the listener on one broadcast.
        if (receiver != null) {
            getContext().getApplicationContext().unregisterReceiver(receiver);
        }
        receiver = new TYBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCANNER);
        getContext().getApplicationContext()
                .registerReceiver(receiver, intentFilter);
        try {
            Intent mIntent = new Intent();
            // Order of choice: tycodescan if installed, with the full set of options; otherwise,
            // if sycodescan is absent, the generic zxing SCAN action with a fixed 500x700 scan
            // area; otherwise sycodescan with only the camera id.
            boolean existTYCodeScan = checkApkExist(getContext(), "com.cylalix.smartpos.tycodescan");
            if (existTYCodeScan) {
                mIntent.setAction(Intent.ACTION_MAIN);
                mIntent.setClassName("com.cylalix.smartpos.tycodescan", "com.cylalix.smartpos.tycodescan.ScanActivity");
                // Every branch reads param, so a null param throws here and is reported as -3 by
                // the catch; missing keys give 0, false or null.
                mIntent.putExtra("SCAN_CAMERA_ID", param.getInt("SCAN_CAMERA_ID"));
                mIntent.putExtra("preview", param.getBoolean("preview"));
                mIntent.putExtra("isFullScreenScan", param.getBoolean("isFullScreenScan"));
                mIntent.putExtra("isShowIcon", param.getBoolean("isShowIcon"));
                mIntent.putExtra("isShowTest", param.getBoolean("isShowTest"));
                mIntent.putExtra("isShowCamaraIcon", param.getInt("isShowCamaraIcon"));
                mIntent.putExtra("type", param.getString("type"));
                mIntent.putExtra("amount", param.getString("amount"));
                mIntent.putExtra("color", param.getInt("color"));
                mIntent.putExtra("isFlashOn", param.getBoolean("isFlashOn"));
            } else {
                if (!checkApkExist(getContext(), "com.cylalix.sycodescan")) {
                    mIntent.setAction("com.google.zxing.client.android.SCAN");
                    mIntent.putExtra("SCAN_CAMERA_ID", param.getInt("SCAN_CAMERA_ID"));//前后摄像头
                    mIntent.putExtra("SCAN_WIDTH", 500);
                    mIntent.putExtra("SCAN_HEIGHT", 700);
                    mIntent.putExtra("RESULT_DISPLAY_DURATION_MS", 500L);
                } else {
                    mIntent.setAction(Intent.ACTION_MAIN);
                    mIntent.setClassName("com.cylalix.sycodescan", "com.cylalix.sycodescan.ScanActivity");
                    mIntent.putExtra("SCAN_CAMERA_ID", param.getInt("SCAN_CAMERA_ID"));
                }
            }
            // startActivityForResult with request code 102 needs an Activity; any other context
            // must add FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).startActivityForResult(mIntent, 102);
            } else {
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the receiver is removed so no later broadcast reaches the listener, then
            // -3 is reported directly.
            getContext().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
            ScanResult scanR = new ScanResult();
            scanR.setResultCode(-3);
            if (mListener != null) {
                mListener.onScanResult(scanR);
            }
        }
    }

    /**
     * Returns true only when the package manager knows the package, including uninstalled ones
     * because of the flag; NameNotFoundException means it is absent.
     */
    private boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void stopScan() {
    }

    class TYBroadcastReceiver extends BroadcastReceiver {

        /**
         * Values the scanner app sends in the type extra.
         */
        public static final int TYPE_RESULT = 10;
        public static final int TYPE_FINISH = 11;
        public static final int TYPE_TIMEOUT = 12;
        public static final int TYPE_ERR = 13;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SCANNER.equals(intent.getAction())) {
                // A broadcast without a type extra yields 0, which falls to the default case and
                // becomes -3.
                int type = intent.getIntExtra(TYPE, 0);
                ScanResult scanR = new ScanResult();
                // Mapping: 10 gives 0 plus the scanned text, 11 gives -1, 12 gives -2, and
                // anything else, 13 included, gives -3.
                switch (type) {
                    case TYPE_RESULT:
                        scanR.setResultCode(0);
                        scanR.setQrContent(intent.getStringExtra(RESULT));
                        break;
                    case TYPE_FINISH:
                        scanR.setResultCode(-1);
                        break;
                    case TYPE_TIMEOUT:
                        scanR.setResultCode(-2);
                        break;
                    default:
                        scanR.setResultCode(-3);
                        break;
                }
                if (mListener != null) {
                    mListener.onScanResult(scanR);
                }
                // Each receiver is one-shot: it removes itself after delivering a single result.
                context.getApplicationContext().unregisterReceiver(this);
                // Clears the field only if no newer startScan has replaced this receiver;
                // otherwise the newer one would lose the reference used to unregister it.
                if (receiver == this) {
                    receiver = null;
                }
            }
        }
    }
}
