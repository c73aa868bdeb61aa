package com.cylalix.smartpos.tysmartposapi.modules.pinpad;

/** PIN pad result: 0 PIN entered (pinBlock), 1 confirmed without PIN, -1 cancelled, other values errors. */
public class PinPadResult {
    private int resultCode;
    private String pinBlock;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public String getPinBlock() { return pinBlock; }
    public void setPinBlock(String pinBlock) { this.pinBlock = pinBlock; }

    @Override
    public String toString() {
        return "PinPadResult{resultCode=" + resultCode + ", pinBlock=" + pinBlock + "}";
    }
}
