package com.cylalix.smartpos.tysmartposapi.inner.helper;

/** Scanner helper; the scan itself runs in the scanner app that ScannerDeviceImpl starts. */
public class ScannerHelper {
    private static ScannerHelper sInstance;

    private ScannerHelper() {
    }

    public static synchronized ScannerHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ScannerHelper();
        }
        return sInstance;
    }
}
