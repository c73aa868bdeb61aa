package com.cylalix.smartpos.tysmartposapi.modules.scanner;

public interface ScanResultListener {
    void onScanResult(ScanResult result);
}
