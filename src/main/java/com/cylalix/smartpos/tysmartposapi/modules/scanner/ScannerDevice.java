package com.cylalix.smartpos.tysmartposapi.modules.scanner;

import android.os.Bundle;

/** Code scanner, as ScannerDeviceImpl implements it. */
public interface ScannerDevice {
    void startScan(Bundle param, ScanResultListener listener);
    void stopScan();
}
