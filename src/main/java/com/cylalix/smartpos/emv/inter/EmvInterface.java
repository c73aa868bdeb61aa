package com.cylalix.smartpos.emv.inter;

/**
 * Java face of the EMV kernel library. The kernel keeps the transaction's TLV data, drives the card through
 * the EmvTerminalInter callbacks given to emvImplenmentsInit, and reports each step as an int (below 0 an
 * error). emvGetKernelProcessResult gives 10 bytes: kernel type, status (16 approved, 32 declined,
 * 48 go online), CVM, command, two error codes, record number, SW1, SW2, kernel id.
 */
public class EmvInterface {
    private static EmvInterface sInstance;
    private final EmvKernel mKernel = new EmvKernel();

    private EmvInterface() {
    }

    public static synchronized EmvInterface getInstance() {
        if (sInstance == null) {
            sInstance = new EmvInterface();
        }
        return sInstance;
    }

    public void emvImplenmentsInit(EmvTerminalInter terminal) {
        mKernel.init(terminal);
    }

    public int emvKernelInit() {
        return mKernel.kernelInit();
    }

    public int emvApplicationInit() {
        return 0;
    }

    /** data: the transaction parameters as EmvProcessImpl packs them */
    public int emvApplicationSelection(byte[] data) {
        return mKernel.applicationSelection(data);
    }

    public int emvReadApplicationData() {
        return mKernel.readApplicationData();
    }

    public int emvOfflineDataAuthentication() {
        return mKernel.offlineDataAuthentication();
    }

    public int emvProcessingRestrictions() {
        return mKernel.processingRestrictions();
    }

    public int emvCardholderVerification() {
        return mKernel.cardholderVerification();
    }

    public int emvTerminalRiskManagement() {
        return mKernel.terminalRiskManagement();
    }

    public int emvTerminaAacionAnalysis() {
        return mKernel.terminalActionAnalysis();
    }

    /** runs selection to the first GENERATE AC */
    public int emvProcess(byte[] data) {
        return mKernel.process(data);
    }

    /** tlv: 8A response code and the issuer's 91/71/72 */
    public int emvIssuerAuthentication(byte[] tlv) {
        return mKernel.issuerAuthentication(tlv);
    }

    public int emvScriptProcessing1() {
        return mKernel.scriptProcessing(0x71);
    }

    public int emvScriptProcessing2() {
        return mKernel.scriptProcessing(0x72);
    }

    public int emvCompletion() {
        return mKernel.completion();
    }

    /** issuer authentication, scripts and second GENERATE AC after the online answer */
    public int emvAfterOnlineProcess(byte[] tlv) {
        return mKernel.afterOnline(tlv);
    }

    public byte[] emvGetKernelProcessResult() {
        return mKernel.processResult();
    }

    public byte[] emvGetTlv(int tag) {
        return mKernel.getTlv(tag);
    }

    public int emvSetTlv(int tag, byte[] value) {
        return mKernel.setTlv(tag, value);
    }

    public int emvGetEcBalance(int channelType) {
        return mKernel.getData(0x9F79);
    }

    public int emvGetCardLog(int channelType) {
        return mKernel.getData(0x9F4F);
    }

    public void jniEmvLogSwitch(int on) {
        mKernel.setLog(on != 0);
    }
}
