package com.cylalix.smartpos.tysmartposapi.modules.emv;

/** Outcome of an EMV transaction as the kernel reports it. */
public class TransResult {
    private int kernelType;
    private int resultCode;
    private int errL1;
    private int errL2;
    private int errL3;
    private int sw1Sw2;
    private int cvm;
    private int cmd;
    private int identify;

    public int getKernelType() { return kernelType; }
    public void setKernelType(int kernelType) { this.kernelType = kernelType; }
    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public int getErrL1() { return errL1; }
    public void setErrL1(int errL1) { this.errL1 = errL1; }
    public int getErrL2() { return errL2; }
    public void setErrL2(int errL2) { this.errL2 = errL2; }
    public int getErrL3() { return errL3; }
    public void setErrL3(int errL3) { this.errL3 = errL3; }
    public int getSw1Sw2() { return sw1Sw2; }
    public void setSw1Sw2(int sw1Sw2) { this.sw1Sw2 = sw1Sw2; }
    public int getCvm() { return cvm; }
    public void setCvm(int cvm) { this.cvm = cvm; }
    public int getCmd() { return cmd; }
    public void setCmd(int cmd) { this.cmd = cmd; }
    public int getIdentify() { return identify; }
    public void setIdentify(int identify) { this.identify = identify; }

    @Override
    public String toString() {
        return "TransResult{kernelType=" + kernelType + ", resultCode=" + resultCode + ", cvm=" + cvm + ", sw1Sw2=" + Integer.toHexString(sw1Sw2) + "}";
    }
}
