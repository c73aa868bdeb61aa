package com.cylalix.smartpos.tysmartposapi.modules.scanner;

/** Scan result: 0 with qrContent, -1 finished without code, -2 timeout, -3 error. */
public class ScanResult {
    private int resultCode;
    private String qrContent;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public String getQrContent() { return qrContent; }
    public void setQrContent(String qrContent) { this.qrContent = qrContent; }
}
