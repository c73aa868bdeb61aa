/*
 * Exposes the ITYSmartPosApi operations as a logging facade over hardware device objects. The
 * constructor builds one BasePos from the given Context and keeps every device handle it hands out
 * in final fields. Each public method forwards its arguments unchanged to a single device method
 * and returns that method's result as is, so the meaning of every status code, flag and payload
 * belongs to the device classes. Around that call it writes an "in" marker, the arguments, usually
 * the result, and an "out" marker through TYLog under the class's simple name. Some values, among
 * them PINs, key material and the card info that reads return, are written as "******" instead of
 * their contents. No state is kept between calls, and no call order is checked here.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;

import com.cylalix.smartpos.tysmartposapi.ITYSmartPosApi;
import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.inner.model.GetSignResponseEntity;
import com.cylalix.smartpos.tysmartposapi.inner.model.X500Principal;
import com.cylalix.smartpos.tysmartposapi.modules.beeper.BeeperDevice;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardInfo;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardReaderDevice;
import com.cylalix.smartpos.tysmartposapi.modules.cardreader.CardReaderListener;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVDevice;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.led.LedDevice;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadDevice;
import com.cylalix.smartpos.tysmartposapi.modules.pinpad.PinPadResultListener;
import com.cylalix.smartpos.tysmartposapi.modules.pos.PosTerminal;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceInfo;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceVersion;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterDevice;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterListener;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResultListener;
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScannerDevice;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.FirmwareUpgradeListener;
import com.cylalix.smartpos.tysmartposapi.modules.upgrade.UpgradeDevice;
import com.cylalix.smartpos.tysmartposapi.utils.GPMethods;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds nothing mutable: its only fields are final references set in the constructor. Any order of
 * calls the devices need (search before read, init before print, and so on) is therefore neither
 * enforced nor tracked by this class and must be kept by the caller.
 */
public class TYSmartPosApi extends ITYSmartPosApi {
    /**
     * Resolved per instance through getClass(), so an instance of this class logs under
     * "TYSmartPosApi" while a subclass instance would log under the subclass's own simple name.
     */
    private final String           TAG = this.getClass().getSimpleName();

    /**
     * Single source of every device handle below; after the constructor reads the handles from it,
     * no method here uses it again.
     */
    private final BasePos          mBasePos;
    /**
     * Each handle is fetched once and is final, so for the life of this instance every call of a
     * given kind reaches the same device object, whatever BasePos would return if asked later.
     */
    private final PosTerminal      mPosTerminal;
    private final CardReaderDevice mCardReaderDevice;
    private final EMVDevice        mEmvDevice;
    private final LedDevice        mLedDevice;
    private final PinPadDevice     mPinPadDevice;
    private final PrinterDevice    mPrinterDevice;
    private final BeeperDevice     mBeeperDevice;
    private final ScannerDevice    mScannerDevice;
    private final UpgradeDevice    mUpgradeDevice;

    /**
     * BasePos must be created first because every following assignment reads from it; the Context
     * is passed straight to BasePos and is not kept by this class.
     */
    public TYSmartPosApi(Context context) {
        mBasePos = new BasePos(context);
        mPosTerminal = mBasePos.getPosTerminal();
        mCardReaderDevice = mBasePos.getCardReaderDevice();
        mEmvDevice = mBasePos.getEMVDevice();
        mLedDevice = mBasePos.getLedDevice();
        mPinPadDevice = mBasePos.getPinPadDevice();
        mPrinterDevice = mBasePos.getPrinterDevice();
        mBeeperDevice = mBasePos.getBeeperDevice();
        mScannerDevice = mBasePos.getScannerDevice();
        mUpgradeDevice = mBasePos.getUpgradeDevice();
    }

    /**
     * Goes to the card reader, not the terminal; the int status is logged and returned without
     * interpretation, so which values mean success is defined by the card reader device.
     */
    @Override
    public int active() {
        TYLog.d(TAG, "--->>> active in");
        int res = mCardReaderDevice.active();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> active out");
        return res;
    }

    /**
     * Deprecated printer path that hands the barcode type and content to the printer device; the
     * device returns nothing, so no status reaches the caller through this method.
     */
    @Override
    @Deprecated
    public void appendBarcode(int barcodeType, String barcode) {
        TYLog.d(TAG, "--->>> appendBarcode in");
        TYLog.d(TAG, "barcodeType : " + barcodeType);
        TYLog.d(TAG, "barcode : " + barcode);
        mPrinterDevice.appendBarcode(barcodeType, barcode);
        TYLog.d(TAG, "--->>> appendBarcode out");
    }

    /**
     * Deprecated; the bitmap is logged through its own toString, which describes the object rather
     * than its pixels, then passed to the printer device unchanged.
     */
    @Override
    @Deprecated
    public void appendBitmap(Bitmap bitmap) {
        TYLog.d(TAG, "--->>> appendBitmap in");
        TYLog.d(TAG, "bitmap : " + bitmap);
        mPrinterDevice.appendBitmap(bitmap);
        TYLog.d(TAG, "--->>> appendBitmap out");
    }

    /**
     * Passes one element to the printer device and returns no status, so any outcome for the
     * element has to come from a later printer call such as startPrintElement.
     */
    @Override
    public void appendPrintElement(PrintElement printElement) {
        TYLog.d(TAG, "--->>> appendPrintElement in");
        TYLog.d(TAG, "printElement : " + printElement);
        mPrinterDevice.appendPrintElement(printElement);
        TYLog.d(TAG, "--->>> appendPrintElement out");
    }

    /**
     * Deprecated; the script string is logged in full under the label "text" and passed to the
     * printer device as given, with no check of its syntax here.
     */
    @Override
    @Deprecated
    public void appendScript(String cmdScript) {
        TYLog.d(TAG, "--->>> appendScript in");
        TYLog.d(TAG, "text : " + cmdScript);
        mPrinterDevice.appendScript(cmdScript);
        TYLog.d(TAG, "--->>> appendScript out");
    }

    /**
     * Deprecated; the whole text is logged before forwarding, so long receipts produce equally
     * long log lines.
     */
    @Override
    @Deprecated
    public void appendText(String text) {
        TYLog.d(TAG, "--->>> appendText in");
        TYLog.d(TAG, "text : " + text);
        mPrinterDevice.appendText(text);
        TYLog.d(TAG, "--->>> appendText out");
    }

    /**
     * Parameterless beep; all sound settings are whatever the beeper device uses by default.
     */
    @Override
    public void beep() {
        TYLog.d(TAG, "--->>> beep in");
        mBeeperDevice.beep();
        TYLog.d(TAG, "--->>> beep out");
    }

    /**
     * Loop count and the two float settings go to the beeper device unchanged; no range check is
     * made here, so values such as a negative loop are judged by the device.
     */
    @Override
    public void beep(int loop, float rate, float voice) {
        TYLog.d(TAG, "--->>> beep in");
        TYLog.d(TAG, "loop : " + loop);
        TYLog.d(TAG, "rate : " + rate);
        TYLog.d(TAG, "voice : " + voice);
        mBeeperDevice.beep(loop, rate, voice);
        TYLog.d(TAG, "--->>> beep out");
    }

    /**
     * Same as the three-argument overload with a sound id added first; the id is logged under
     * "sourceId" and passed through without validation.
     */
    @Override
    public void beep(int soundID, int loop, float rate, float voice) {
        TYLog.d(TAG, "--->>> beep in");
        TYLog.d(TAG, "sourceId : " + soundID);
        TYLog.d(TAG, "loop : " + loop);
        TYLog.d(TAG, "rate : " + rate);
        TYLog.d(TAG, "voice : " + voice);
        mBeeperDevice.beep(soundID, loop, rate, voice);
        TYLog.d(TAG, "--->>> beep out");
    }

    /**
     * MAC goes to the pin pad with the data bytes shown in hex and otherParams shown through
     * Arrays.toString, which prints each element's toString, or "null" when the array itself is
     * null. The OperationResult must be non-null, since its status code and data are read for
     * logging before it is returned.
     */
    @Override
    public OperationResult calculateMac(byte[] data, int macMode, Object... otherParams) {
        TYLog.d(TAG, "--->>> calculateMac in");
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(data));
        TYLog.d(TAG, "calMode : " + macMode);
        TYLog.d(TAG, "otherParams : " + Arrays.toString(otherParams));
        OperationResult res = mPinPadDevice.calculateMac(data, macMode, otherParams);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> calculateMac out");
        return res;
    }

    /**
     * Goes to the terminal object, unlike cancelPinPad, cancelReadCard and emvCancel, which each
     * cancel through their own device.
     */
    @Override
    public void cancel() {
        TYLog.d(TAG, "--->>> cancel in");
        mPosTerminal.cancel();
        TYLog.d(TAG, "--->>> cancel out");
    }

    /**
     * Cancels through the pin pad device only; nothing on the card reader or EMV side is touched.
     */
    @Override
    public void cancelPinPad() {
        TYLog.d(TAG, "--->>> cancelPinPad in");
        mPinPadDevice.cancelPinPad();
        TYLog.d(TAG, "--->>> cancelPinPad out");
    }

    /**
     * Returns the card reader's boolean unchanged, so false here carries whatever meaning the card
     * reader gives it.
     */
    @Override
    public boolean cancelReadCard() {
        TYLog.d(TAG, "--->>> cancelReadCard in");
        boolean res = mCardReaderDevice.cancelReadCard();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> cancelReadCard out");
        return res;
    }

    /**
     * Clears the AID list through the EMV device; clearIcAID and clearRfAID below are separate
     * calls, and nothing here says whether this one also covers those lists.
     */
    @Override
    public boolean clearAID() {
        TYLog.d(TAG, "--->>> clearAID in");
        boolean res = mEmvDevice.clearAID();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> clearAID out");
        return res;
    }

    /**
     * Clears the CAPK store through the EMV device and reports the device's boolean as is.
     */
    @Override
    public boolean clearCAPK() {
        TYLog.d(TAG, "--->>> clearCAPK in");
        boolean res = mEmvDevice.clearCAPK();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> clearCAPK out");
        return res;
    }

    /**
     * Contact-side AID clear; forwarded with no arguments and the boolean returned unchanged.
     */
    @Override
    public boolean clearIcAID() {
        TYLog.d(TAG, "--->>> clearIcAID in");
        boolean res = mEmvDevice.clearIcAID();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> clearIcAID out");
        return res;
    }

    /**
     * Contactless-side AID clear; forwarded with no arguments and the boolean returned unchanged.
     */
    @Override
    public boolean clearRfAID() {
        TYLog.d(TAG, "--->>> clearRfAID in");
        boolean res = mEmvDevice.clearRfAID();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> clearRfAID out");
        return res;
    }

    /**
     * Slot number is logged under "id" and passed unchanged; the open call for the same slot is
     * openPSAMCard, and transmitPSAM takes the same slot value.
     */
    @Override
    public int closePSAMCard(int slotNo) {
        TYLog.d(TAG, "--->>> closePSAMCard in");
        TYLog.d(TAG, "id : " + slotNo);
        int res = mCardReaderDevice.closePSAMCard(slotNo);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> closePSAMCard out");
        return res;
    }

    /**
     * Sector, block and amount go to the card reader unchanged; no bounds are checked here, so an
     * invalid sector or a negative value is left to the device.
     */
    @Override
    public int decreaseValue(int sector, int block, int value) {
        TYLog.d(TAG, "--->>> decreaseValue in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "blockOfSector : " + block);
        TYLog.d(TAG, "value : " + value);
        int res = mCardReaderDevice.decreaseValue(sector, block, value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> decreaseValue out");
        return res;
    }

    /**
     * Private-key decryption through the pin pad. The input cipher bytes are logged in hex while
     * the result is written only as "******", the reverse of encrypt, which hides the input and
     * logs the output.
     */
    @Override
    public byte[] decrypt(int algorithm, String aliasPrivateKey, byte[] encBuf) {
        TYLog.d(TAG, "--->>> decrypt in");
        TYLog.d(TAG, "algorithm : " + algorithm);
        TYLog.d(TAG, "aliasPrivateKey : " + aliasPrivateKey);
        TYLog.d(TAG, "bufCipher : " + GPMethods.bytesToHexString(encBuf));
        byte[] res = mPinPadDevice.decrypt(algorithm, aliasPrivateKey, encBuf);
        // Placeholder only; the decrypted bytes are never converted for logging.
        TYLog.d(TAG, "data : ******");
        TYLog.d(TAG, "--->>> decrypt out");
        return res;
    }

    /**
     * Certificate type and alias pass through unchanged; the boolean result reports the pin pad's
     * outcome for that alias.
     */
    @Override
    public boolean deleteCertificate(int certType, String keyName) {
        TYLog.d(TAG, "--->>> deleteCertificate in");
        TYLog.d(TAG, "certType : " + certType);
        TYLog.d(TAG, "alias : " + keyName);
        boolean res = mPinPadDevice.deleteCertificate(certType, keyName);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> deleteCertificate out");
        return res;
    }

    /**
     * Removes a key pair by alias through the pin pad; the same alias string is what
     * generateKeyPair, generateCSR, encrypt and decrypt take to name a key.
     */
    @Override
    public boolean deleteKeyPair(String keyName) {
        TYLog.d(TAG, "--->>> deleteKeyPair in");
        TYLog.d(TAG, "aliasPrivateKey : " + keyName);
        boolean res = mPinPadDevice.deleteKeyPair(keyName);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> deleteKeyPair out");
        return res;
    }

    /**
     * File-name operations (delete, exists, load, save) all go to the terminal object rather than
     * to Java file APIs; the name is forwarded exactly as given.
     */
    @Override
    public boolean deleteSysFile(String fileName) {
        TYLog.d(TAG, "--->>> deleteSysFile in");
        TYLog.d(TAG, "fileName : " + fileName);
        boolean res = mPosTerminal.deleteSysFile(fileName);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> deleteSysFile out");
        return res;
    }

    /**
     * The int array is logged through Arrays.toString, so {1, 2} appears as "[1, 2]" and a null
     * array as "null"; what each value disables is defined by the terminal.
     */
    @Override
    public boolean disableStatusBar(int[] status) {
        TYLog.d(TAG, "--->>> disableStatusBar in");
        TYLog.d(TAG, "what : " + Arrays.toString(status));
        boolean res = mPosTerminal.disableStatusBar(status);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> disableStatusBar out");
        return res;
    }

    /**
     * Neither the mode nor the key string is logged; only a "******" placeholder is written before
     * the key reaches the pin pad.
     */
    @Override
    public int dukptUpdateBDK(int mode, String bdk) {
        TYLog.d(TAG, "--->>> dukptUpdateBDK in");
        TYLog.d(TAG, "data : ******");
        int res = mPinPadDevice.dukptUpdateBDK(mode, bdk);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> dukptUpdateBDK out");
        return res;
    }

    /**
     * Same logging pattern as dukptUpdateBDK: mode and key both stay out of the log.
     */
    @Override
    public int dukptUpdateIPEK(int mode, String keyData) {
        TYLog.d(TAG, "--->>> dukptUpdateIPEK in");
        TYLog.d(TAG, "data : ******");
        int res = mPinPadDevice.dukptUpdateIPEK(mode, keyData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> dukptUpdateIPEK out");
        return res;
    }

    /**
     * Unlike the BDK and IPEK calls, the KSN values are logged in full; with ksn "A", "B" the line
     * reads "[A, B]", and with no varargs it reads "[]".
     */
    @Override
    public OperationResult dukptUpdateKSN(int mode, String... ksn) {
        TYLog.d(TAG, "--->>> dukptUpdateKSN in");
        TYLog.d(TAG, "mode : " + mode);
        TYLog.d(TAG, "data : " + Arrays.toString(ksn));
        OperationResult res = mPinPadDevice.dukptUpdateKSN(mode, ksn);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> dukptUpdateKSN out");
        return res;
    }

    /**
     * First in the family of step-wise EMV calls that each return an int status; these wrappers
     * keep no flow state, so the step order is left to the caller and the EMV device.
     */
    @Override
    public int emvApplicationInit() {
        TYLog.d(TAG, "--->>> emvApplicationInit in");
        int res = mEmvDevice.emvApplicationInit();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvApplicationInit out");
        return res;
    }

    /**
     * tradeData must be non-null, because toString() is called on it for logging before the EMV
     * device receives it; the listener is passed through without being logged.
     */
    @Override
    public int emvApplicationSelection(EMVTransData tradeData, EMVTransListener listener) {
        TYLog.d(TAG, "--->>> emvApplicationSelection in");
        TYLog.d(TAG, "transData : " + tradeData.toString());
        int res = mEmvDevice.emvApplicationSelection(tradeData, listener);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvApplicationSelection out");
        return res;
    }

    /**
     * Cancels only through the EMV device and returns nothing, so the caller gets no confirmation
     * here.
     */
    @Override
    public void emvCancel() {
        TYLog.d(TAG, "--->>> emvCancel in");
        mEmvDevice.emvCancel();
        TYLog.d(TAG, "--->>> emvCancel out");
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvCardholderVerification() {
        TYLog.d(TAG, "--->>> emvCardholderVerification in");
        int res = mEmvDevice.emvCardholderVerification();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvCardholderVerification out");
        return res;
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvCompletion() {
        TYLog.d(TAG, "--->>> emvCompletion in");
        int res = mEmvDevice.emvCompletion();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvCompletion out");
        return res;
    }

    /**
     * Both response strings are logged in full and passed to the EMV device as given;
     * tradeResponse below takes the same pair of strings.
     */
    @Override
    public int emvIssuerAuthentication(String field39, String field55) {
        TYLog.d(TAG, "--->>> emvIssuerAuthentication in");
        TYLog.d(TAG, "field39 : " + field39);
        TYLog.d(TAG, "field55 : " + field55);
        int res = mEmvDevice.emvIssuerAuthentication(field39, field55);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvIssuerAuthentication out");
        return res;
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvOfflineDataAuthentication() {
        TYLog.d(TAG, "--->>> emvOfflineDataAuthentication in");
        int res = mEmvDevice.emvOfflineDataAuthentication();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvOfflineDataAuthentication out");
        return res;
    }

    /**
     * Whole-flow variant that returns nothing; results come through the listener. tradeData must
     * be non-null for the same toString() reason as emvApplicationSelection.
     */
    @Override
    public void emvProcess(EMVTransData tradeData, EMVTransListener listener) {
        TYLog.d(TAG, "--->>> emvProcess in");
        TYLog.d(TAG, "transData : " + tradeData.toString());
        mEmvDevice.emvProcess(tradeData, listener);
        TYLog.d(TAG, "--->>> emvProcess out");
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvProcessingRestrictions() {
        TYLog.d(TAG, "--->>> emvProcessingRestrictions in");
        int res = mEmvDevice.emvProcessingRestrictions();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvProcessingRestrictions out");
        return res;
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvReadApplicationData() {
        TYLog.d(TAG, "--->>> emvReadApplicationData in");
        int res = mEmvDevice.emvReadApplicationData();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvReadApplicationData out");
        return res;
    }

    /**
     * First of two numbered script-processing steps; each has its own wrapper and its own status.
     */
    @Override
    public int emvScriptProcessing1() {
        TYLog.d(TAG, "--->>> emvScriptProcessing1 in");
        int res = mEmvDevice.emvScriptProcessing1();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvScriptProcessing1 out");
        return res;
    }

    /**
     * Second script-processing step; forwarded on its own, with nothing here tying it to the
     * first.
     */
    @Override
    public int emvScriptProcessing2() {
        TYLog.d(TAG, "--->>> emvScriptProcessing2 in");
        int res = mEmvDevice.emvScriptProcessing2();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvScriptProcessing2 out");
        return res;
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvTerminalActionAnalysis() {
        TYLog.d(TAG, "--->>> emvTerminalActionAnalysis in");
        int res = mEmvDevice.emvTerminalActionAnalysis();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvTerminalActionAnalysis out");
        return res;
    }

    /**
     * One EMV step with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int emvTerminalRiskManagement() {
        TYLog.d(TAG, "--->>> emvTerminalRiskManagement in");
        int res = mEmvDevice.emvTerminalRiskManagement();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> emvTerminalRiskManagement out");
        return res;
    }

    /**
     * Mirror of decrypt: the plain input is logged only as "******", while the returned bytes are
     * logged in hex before being handed back unchanged.
     */
    @Override
    public byte[] encrypt(int algorithm, String aliasPrivateKey, byte[] plainBuf) {
        TYLog.d(TAG, "--->>> encrypt in");
        TYLog.d(TAG, "algorithm : " + algorithm);
        TYLog.d(TAG, "aliasPrivateKey : " + aliasPrivateKey);
        TYLog.d(TAG, "bufPlain : ******");
        byte[] res = mPinPadDevice.encrypt(algorithm, aliasPrivateKey, plainBuf);
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(res));
        TYLog.d(TAG, "--->>> encrypt out");
        return res;
    }

    /**
     * keyId is passed to the pin pad but not logged, and the data is masked. Each vector array is
     * printed through Arrays.deepToString as signed decimal bytes, so one vector {0x00, 0x7F} logs
     * "[[0, 127]]" and no vectors log "[]".
     */
    @Override
    public OperationResult encryptData(int keyId, byte[] dataIn, int calMode, byte[]... vector) {
        TYLog.d(TAG, "--->>> encryptData in");
        TYLog.d(TAG, "data : ******");
        TYLog.d(TAG, "calMode : " + calMode);
        TYLog.d(TAG, "vector : " + Arrays.deepToString(vector));
        OperationResult res = mPinPadDevice.encryptData(keyId, dataIn, calMode, vector);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> encryptData out");
        return res;
    }

    /**
     * Both the KSN and the scatter factor are logged in full; the OperationResult must be non-null
     * because its fields are read for logging.
     */
    @Override
    public OperationResult encryptKSN(String ksn, String scatterFactor) {
        TYLog.d(TAG, "--->>> encryptKSN in");
        TYLog.d(TAG, "KSN : " + ksn);
        TYLog.d(TAG, "scatterFactor : " + scatterFactor);
        OperationResult res = mPinPadDevice.encryptKSN(ksn, scatterFactor);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> encryptKSN out");
        return res;
    }

    /**
     * Deprecated; the feed amount goes to the printer unchanged and the printer's int status comes
     * back as is.
     */
    @Override
    @Deprecated
    public int feedPaper(int value) {
        TYLog.d(TAG, "--->>> feedPaper in");
        TYLog.d(TAG, "value : " + value);
        int res = mPrinterDevice.feedPaper(value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> feedPaper out");
        return res;
    }

    /**
     * The subject principal is passed to the pin pad without being logged; the CSR bytes that come
     * back are logged in hex.
     */
    @Override
    public byte[] generateCSR(String keyName, X500Principal subject) {
        TYLog.d(TAG, "--->>> generateCSR in");
        TYLog.d(TAG, "aliasPrivateKey : " + keyName);
        byte[] res = mPinPadDevice.generateCSR(keyName, subject);
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(res));
        TYLog.d(TAG, "--->>> generateCSR out");
        return res;
    }

    /**
     * Returns nothing, so whether the pair was created has to be checked through another call; the
     * key type is logged under the label "algorithm".
     */
    @Override
    public void generateKeyPair(String keyName, int keyType, int keySize) {
        TYLog.d(TAG, "--->>> generateKeyPair in");
        TYLog.d(TAG, "aliasPrivateKey : " + keyName);
        TYLog.d(TAG, "algorithm : " + keyType);
        TYLog.d(TAG, "keySize : " + keySize);
        mPinPadDevice.generateKeyPair(keyName, keyType, keySize);
        TYLog.d(TAG, "--->>> generateKeyPair out");
    }

    /**
     * The EMV device must return a non-null list, since the loop walks it for logging; each entry
     * is written as its own hex line before the same list is returned.
     */
    @Override
    public List<byte[]> getAID() {
        TYLog.d(TAG, "--->>> getAID in");
        List<byte[]> result = mEmvDevice.getAID();
        for (byte[] res : result) {
            TYLog.d(TAG, "aid : " + GPMethods.bytesToHexString(res));
        }
        TYLog.d(TAG, "--->>> getAID out");
        return result;
    }

    /**
     * Unlike the list getters, this one tolerates a null or short array: index 0 is logged as the
     * batch number and index 1 as the flow number only when both exist.
     */
    @Override
    public String[] getBatchAndFlowNo() {
        TYLog.d(TAG, "--->>> getBatchAndFlowNo in");
        String[] res = mPosTerminal.getBatchAndFlowNo();
        // A null array or one with a single element is returned to the caller as is, just without
        // these two log lines.
        if (null != res && 2 <= res.length) {
            TYLog.d(TAG, "batchNo : " + res[0]);
            TYLog.d(TAG, "flowNo : " + res[1]);
        }
        TYLog.d(TAG, "--->>> getBatchAndFlowNo out");
        return res;
    }

    /**
     * Same walk as getAID, so the list must be non-null; each entry is logged in hex, under the
     * same "aid" label that getAID uses.
     */
    @Override
    public List<byte[]> getCAPK() {
        TYLog.d(TAG, "--->>> getCAPK in");
        List<byte[]> result = mEmvDevice.getCAPK();
        for (byte[] res : result) {
            TYLog.d(TAG, "aid : " + GPMethods.bytesToHexString(res));
        }
        TYLog.d(TAG, "--->>> getCAPK out");
        return result;
    }

    /**
     * Type, alias and output format go to the pin pad unchanged; the returned bytes are logged in
     * hex whatever format was asked for.
     */
    @Override
    public byte[] getCertificate(int certType, String keyName, int dataFormat) {
        TYLog.d(TAG, "--->>> getCertificate in");
        TYLog.d(TAG, "certType : " + certType);
        TYLog.d(TAG, "alias : " + keyName);
        TYLog.d(TAG, "dataFormat : " + dataFormat);
        byte[] res = mPinPadDevice.getCertificate(certType, keyName, dataFormat);
        TYLog.d(TAG, "res : " + GPMethods.bytesToHexString(res));
        TYLog.d(TAG, "--->>> getCertificate out");
        return res;
    }

    /**
     * Null-guarded before toString(), so a null DeviceInfo reaches the caller without an exception
     * here.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        TYLog.d(TAG, "--->>> getDeviceInfo in");
        DeviceInfo res = mPosTerminal.getDeviceInfo();
        if (null != res) {
            TYLog.d(TAG, "deviceInfo : " + res.toString());
        }
        TYLog.d(TAG, "--->>> getDeviceInfo out");
        return res;
    }

    /**
     * The KSN string is logged exactly as the terminal returns it, including a null, which string
     * concatenation prints as "null".
     */
    @Override
    public String getDeviceKSN() {
        TYLog.d(TAG, "--->>> getDeviceKSN in");
        String res = mPosTerminal.getDeviceKSN();
        TYLog.d(TAG, "ksn : " + res);
        TYLog.d(TAG, "--->>> getDeviceKSN out");
        return res;
    }

    /**
     * Terminal value logged and returned unchanged; a null prints as "null" rather than failing.
     */
    @Override
    public String getDevicePN() {
        TYLog.d(TAG, "--->>> getDevicePN in");
        String res = mPosTerminal.getDevicePN();
        TYLog.d(TAG, "pn : " + res);
        TYLog.d(TAG, "--->>> getDevicePN out");
        return res;
    }

    /**
     * Terminal value logged and returned unchanged; a null prints as "null" rather than failing.
     */
    @Override
    public String getDeviceSN() {
        TYLog.d(TAG, "--->>> getDeviceSN in");
        String res = mPosTerminal.getDeviceSN();
        TYLog.d(TAG, "sn : " + res);
        TYLog.d(TAG, "--->>> getDeviceSN out");
        return res;
    }

    /**
     * Null-guarded like getDeviceInfo, so a null version object passes through to the caller
     * without being logged.
     */
    @Override
    public DeviceVersion getDeviceVersion() {
        TYLog.d(TAG, "--->>> getDeviceVersion in");
        DeviceVersion res = mPosTerminal.getDeviceVersion();
        if (null != res) {
            TYLog.d(TAG, "deviceVersion : " + res.toString());
        }
        TYLog.d(TAG, "--->>> getDeviceVersion out");
        return res;
    }

    /**
     * The list must be non-null, since it is iterated for logging, and each entry must be
     * non-null, since toString() is called on it.
     */
    @Override
    public List<EMVCardLog> getEmvCardLog(int channelType, EMVTransListener listener) {
        TYLog.d(TAG, "--->>> getEmvCardLog in");
        TYLog.d(TAG, "channelType : " + channelType);
        List<EMVCardLog> res = mEmvDevice.getEmvCardLog(channelType, listener);
        for (EMVCardLog emvCardLog : res) {
            TYLog.d(TAG, "log : " + emvCardLog.toString());
        }
        TYLog.d(TAG, "--->>> getEmvCardLog out");
        return res;
    }

    /**
     * Plain int from the EMV device, logged in decimal and returned unchanged.
     */
    @Override
    public int getEmvHashCode() {
        TYLog.d(TAG, "--->>> getEmvHashCode in");
        int res = mEmvDevice.getEmvHashCode();
        TYLog.d(TAG, "emvHashCode : " + res);
        TYLog.d(TAG, "--->>> getEmvHashCode out");
        return res;
    }

    /**
     * PIN and PAN are masked while mode, p1 and random are logged. p1 is a byte, so it prints as
     * signed decimal: 0x80 logs as "-128" and 0x01 as "1".
     */
    @Override
    public OperationResult getEncPinblock(String pin, int mode, byte p1, String random, String pan) {
        TYLog.d(TAG, "--->>> getEncPinblock in");
        TYLog.d(TAG, "pin : ******");
        TYLog.d(TAG, "mode : " + mode);
        TYLog.d(TAG, "p1 : " + p1);
        TYLog.d(TAG, "random : " + random);
        TYLog.d(TAG, "pan : ******");
        OperationResult res = mPinPadDevice.getEncPinblock(pin, mode, p1, random, pan);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> getEncPinblock out");
        return res;
    }

    /**
     * Contact-side counterpart of getAID with the same non-null list requirement and one hex log
     * line per entry.
     */
    @Override
    public List<byte[]> getIcAID() {
        TYLog.d(TAG, "--->>> getIcAID in");
        List<byte[]> result = mEmvDevice.getIcAID();
        for (byte[] res : result) {
            TYLog.d(TAG, "aid : " + GPMethods.bytesToHexString(res));
        }
        TYLog.d(TAG, "--->>> getIcAID out");
        return result;
    }

    /**
     * The flag goes to the terminal and the returned string is logged under "path"; its contents
     * are whatever the terminal returns.
     */
    @Override
    public String getLogcat(boolean isOn) {
        TYLog.d(TAG, "--->>> getLogcat in");
        TYLog.d(TAG, "isOn : " + isOn);
        String res = mPosTerminal.getLogcat(isOn);
        TYLog.d(TAG, "path : " + res);
        TYLog.d(TAG, "--->>> getLogcat out");
        return res;
    }

    /**
     * Extra parameters are logged through Arrays.toString, while the returned CardInfo is written
     * only as "******".
     */
    @Override
    public CardInfo getMagCardData(Object... params) {
        TYLog.d(TAG, "--->>> getMagCardData in");
        TYLog.d(TAG, "otherParams : " + Arrays.toString(params));
        CardInfo res = mCardReaderDevice.getMagCardData(params);
        TYLog.d(TAG, "cardInfo : ******");
        TYLog.d(TAG, "--->>> getMagCardData out");
        return res;
    }

    /**
     * Same guard as getBatchAndFlowNo: index 0 is logged as the merchant number and index 1 as the
     * terminal number only when the array is non-null and has at least two entries.
     */
    @Override
    public String[] getMerchantAndTerminalNo() {
        TYLog.d(TAG, "--->>> getMerchantAndTerminalNo in");
        String[] res = mPosTerminal.getMerchantAndTerminalNo();
        if (null != res && 2 <= res.length) {
            TYLog.d(TAG, "merchantNo : " + res[0]);
            TYLog.d(TAG, "terminalNo : " + res[1]);
        }
        TYLog.d(TAG, "--->>> getMerchantAndTerminalNo out");
        return res;
    }

    /**
     * Deprecated; the printer's int status is logged under the shorter marker "getStatus" and
     * returned unchanged.
     */
    @Override
    @Deprecated
    public int getPrinterStatus() {
        TYLog.d(TAG, "--->>> getStatus in");
        int res = mPrinterDevice.getPrinterStatus();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> getStatus out");
        return res;
    }

    /**
     * Key and fallback are forwarded unchanged; whether and when the fallback is returned is
     * decided by the terminal.
     */
    @Override
    public String getProperties(String key, String defValue) {
        TYLog.d(TAG, "--->>> getProperties in");
        TYLog.d(TAG, "key : " + key);
        TYLog.d(TAG, "defaultValue : " + defValue);
        String res = mPosTerminal.getProperties(key, defValue);
        TYLog.d(TAG, "value : " + res);
        TYLog.d(TAG, "--->>> getProperties out");
        return res;
    }

    /**
     * The OperationResult must be non-null, since its status and data are logged before return.
     */
    @Override
    public OperationResult getRandom() {
        TYLog.d(TAG, "--->>> getRandom in");
        OperationResult res = mPinPadDevice.getRandom();
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> getRandom out");
        return res;
    }

    /**
     * Contactless-side counterpart of getAID with the same non-null list requirement and one hex
     * log line per entry.
     */
    @Override
    public List<byte[]> getRfAID() {
        TYLog.d(TAG, "--->>> getRfAID in");
        List<byte[]> result = mEmvDevice.getRfAID();
        for (byte[] res : result) {
            TYLog.d(TAG, "aid : " + GPMethods.bytesToHexString(res));
        }
        TYLog.d(TAG, "--->>> getRfAID out");
        return result;
    }

    /**
     * The entity is concatenated into the log rather than having toString() called on it, so a
     * null result prints "null" and is returned without an exception.
     */
    @Override
    public GetSignResponseEntity getSignNum() {
        TYLog.d(TAG, "--->>> getSignNum in");
        GetSignResponseEntity res = mPinPadDevice.getSignNum();
        TYLog.d(TAG, "entity : " + res);
        TYLog.d(TAG, "--->>> getSignNum out");
        return res;
    }

    /**
     * Calls toString() on the result for logging, so a null config from the EMV device would throw
     * here instead of reaching the caller.
     */
    @Override
    public EMVTermConfig getTermConfig() {
        TYLog.d(TAG, "--->>> getTermConfig in");
        EMVTermConfig res = mEmvDevice.getTermConfig();
        TYLog.d(TAG, "emvTermConfig : " + res.toString());
        TYLog.d(TAG, "--->>> getTermConfig out");
        return res;
    }

    /**
     * The tag is logged in decimal here, so 0x5A appears as "90", while getTlvList logs tags in
     * hex; the returned bytes are masked.
     */
    @Override
    public byte[] getTlv(int tag) {
        TYLog.d(TAG, "--->>> getTlv in");
        TYLog.d(TAG, "tag : " + tag);
        byte[] res = mEmvDevice.getTlv(tag);
        TYLog.d(TAG, "tlv : ******");
        TYLog.d(TAG, "--->>> getTlv out");
        return res;
    }

    /**
     * tag, keyId and vector are logged but calMode is not, even though it is forwarded; the
     * encrypted string result is logged in full.
     */
    @Override
    public String getTlvEncrypted(int tag, int keyId, int calMode, byte[]... vector) {
        TYLog.d(TAG, "--->>> getTlvEncrypted in");
        TYLog.d(TAG, "tag : " + tag);
        TYLog.d(TAG, "keyId : " + keyId);
        TYLog.d(TAG, "vector : " + Arrays.deepToString(vector));
        String res = mEmvDevice.getTlvEncrypted(tag, keyId, calMode, vector);
        TYLog.d(TAG, "data : " + res);
        TYLog.d(TAG, "--->>> getTlvEncrypted out");
        return res;
    }

    /**
     * tags must be non-null, since the loop walks it; each tag is logged through
     * Integer.toHexString, so 0x5A appears as "5a" and a negative int appears as its eight-digit
     * two's-complement form.
     */
    @Override
    public byte[] getTlvList(int[] tags) {
        TYLog.d(TAG, "--->>> getTlvList in");
        for (int i : tags) {
            TYLog.d(TAG, "tag : " + Integer.toHexString(i));
        }
        byte[] res = mEmvDevice.getTlvList(tags);
        TYLog.d(TAG, "tlvs : ******");
        TYLog.d(TAG, "--->>> getTlvList out");
        return res;
    }

    /**
     * Same hex tag logging as getTlvList, followed by keyId and vector; calMode is forwarded but
     * not logged, and the encrypted string is logged in full.
     */
    @Override
    public String getTlvListEncrypted(int[] tags, int keyId, int calMode, byte[]... vector) {
        TYLog.d(TAG, "--->>> getTlvListEncrypted in");
        for (int i : tags) {
            TYLog.d(TAG, "tag : " + Integer.toHexString(i));
        }
        TYLog.d(TAG, "keyId : " + keyId);
        TYLog.d(TAG, "vector : " + Arrays.deepToString(vector));
        String res = mEmvDevice.getTlvListEncrypted(tags, keyId, calMode, vector);
        TYLog.d(TAG, "data : " + res);
        TYLog.d(TAG, "--->>> getTlvListEncrypted out");
        return res;
    }

    /**
     * Decimal tag logging as in getTlv; the value bytes are masked.
     */
    @Override
    public byte[] getTlvValue(int tag) {
        TYLog.d(TAG, "--->>> getTlvValue in");
        TYLog.d(TAG, "tag : " + tag);
        byte[] res = mEmvDevice.getTlvValue(tag);
        TYLog.d(TAG, "tlv : ******");
        TYLog.d(TAG, "--->>> getTlvValue out");
        return res;
    }

    /**
     * Single-tag encrypted variant; calMode is forwarded without being logged and the resulting
     * string is logged in full.
     */
    @Override
    public String getTlvValueEncrypted(int tag, int keyId, int calMode, byte[]... vector) {
        TYLog.d(TAG, "--->>> getTlvValueEncrypted in");
        TYLog.d(TAG, "tag : " + tag);
        TYLog.d(TAG, "keyId : " + keyId);
        TYLog.d(TAG, "vector : " + Arrays.deepToString(vector));
        String res = mEmvDevice.getTlvValueEncrypted(tag, keyId, calMode, vector);
        TYLog.d(TAG, "data : " + res);
        TYLog.d(TAG, "--->>> getTlvValueEncrypted out");
        return res;
    }

    /**
     * Card reader call with no inputs; the int status is logged and returned unchanged.
     */
    @Override
    public int halt() {
        TYLog.d(TAG, "--->>> halt in");
        int res = mCardReaderDevice.halt();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> halt out");
        return res;
    }

    /**
     * Counterpart of decreaseValue with the same unchecked sector, block and amount arguments.
     */
    @Override
    public int increaseValue(int sector, int block, int value) {
        TYLog.d(TAG, "--->>> increaseValue in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "blockOfSector : " + block);
        TYLog.d(TAG, "value : " + value);
        int res = mCardReaderDevice.increaseValue(sector, block, value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> increaseValue out");
        return res;
    }

    /**
     * The listener is logged through its toString and passed on; the boolean result is the printer
     * device's own.
     */
    @Override
    public boolean initPrinter(PrinterInitListener listener) {
        TYLog.d(TAG, "--->>> initPrinter in");
        TYLog.d(TAG, "listener : " + listener);
        boolean res = mPrinterDevice.initPrinter(listener);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> initPrinter out");
        return res;
    }

    /**
     * The key bytes are masked and only the format code is logged before the pin pad receives
     * them.
     */
    @Override
    public boolean injectPrivateKey(byte[] keyBuffer, int dataFormat) {
        TYLog.d(TAG, "--->>> injectPrivateKey in");
        TYLog.d(TAG, "keyBuffer : ******");
        TYLog.d(TAG, "dataFormat : " + dataFormat);
        boolean res = mPinPadDevice.injectPrivateKey(keyBuffer, dataFormat);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> injectPrivateKey out");
        return res;
    }

    /**
     * Both aliases and the certificate bytes in hex are logged; the boolean is the pin pad's
     * result for storing that certificate.
     */
    @Override
    public boolean injectPublicKeyCertificate(String alias, String aliasPrivateKey, byte[] bufCert, int dataFormat) {
        TYLog.d(TAG, "--->>> injectPublicKeyCertificate in");
        TYLog.d(TAG, "alias : " + alias);
        TYLog.d(TAG, "aliasPrivateKey : " + aliasPrivateKey);
        TYLog.d(TAG, "bufCert : " + GPMethods.bytesToHexString(bufCert));
        TYLog.d(TAG, "dataFormat : " + dataFormat);
        boolean res = mPinPadDevice.injectPublicKeyCertificate(alias, aliasPrivateKey, bufCert, dataFormat);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> injectPublicKeyCertificate out");
        return res;
    }

    /**
     * Certificate type, alias and hex certificate bytes are logged before the pin pad stores the
     * root certificate.
     */
    @Override
    public boolean injectRootCertificate(int certType, String keyName, byte[] bufCert, int dataFormat) {
        TYLog.d(TAG, "--->>> injectRootCertificate in");
        TYLog.d(TAG, "certType : " + certType);
        TYLog.d(TAG, "alias : " + keyName);
        TYLog.d(TAG, "bufCert : " + GPMethods.bytesToHexString(bufCert));
        TYLog.d(TAG, "dataFormat : " + dataFormat);
        boolean res = mPinPadDevice.injectRootCertificate(certType, keyName, bufCert, dataFormat);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> injectRootCertificate out");
        return res;
    }

    /**
     * The path string goes to the terminal unchanged; nothing here checks that the file exists
     * first.
     */
    @Override
    public boolean installApp(String apkFilePath) {
        TYLog.d(TAG, "--->>> installApp in");
        TYLog.d(TAG, "filePath : " + apkFilePath);
        boolean res = mPosTerminal.installApp(apkFilePath);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> installApp out");
        return res;
    }

    /**
     * Card reader presence check; the int is returned unchanged, so its codes are defined by the
     * card reader.
     */
    @Override
    public int isCardExists() {
        TYLog.d(TAG, "--->>> isCardExists in");
        int res = mCardReaderDevice.isCardExists();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> isCardExists out");
        return res;
    }

    /**
     * Forwards to the terminal; only the markers are logged, not the boolean result.
     */
    @Override
    public boolean isDebugMode() {
        TYLog.d(TAG, "--->>> isDebugMode in");
        boolean res = mPosTerminal.isDebugMode();
        TYLog.d(TAG, "--->>> isDebugMode out");
        return res;
    }

    /**
     * Name goes to the terminal as given; the same naming scheme is used by saveSysFile,
     * loadSysFile and deleteSysFile.
     */
    @Override
    public boolean isFileExist(String fileName) {
        TYLog.d(TAG, "--->>> isFileExist in");
        TYLog.d(TAG, "fileName : " + fileName);
        boolean res = mPosTerminal.isFileExist(fileName);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> isFileExist out");
        return res;
    }

    /**
     * Package name is forwarded as given; the boolean comes straight from the terminal.
     */
    @Override
    public boolean isForeground(String pkgName) {
        TYLog.d(TAG, "--->>> isForeground in");
        TYLog.d(TAG, "pkgName : " + pkgName);
        boolean res = mPosTerminal.isForeground(pkgName);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> isForeground out");
        return res;
    }

    /**
     * Contactless presence check, separate from isCardExists; the int is returned unchanged.
     */
    @Override
    public int isRfCardExists() {
        TYLog.d(TAG, "--->>> isRfCardExists in");
        int res = mCardReaderDevice.isRfCardExists();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> isRfCardExists out");
        return res;
    }

    /**
     * The loaded content is logged in full, so large files produce equally large log lines.
     */
    @Override
    public String loadSysFile(String fileName) {
        TYLog.d(TAG, "--->>> loadSysFile in");
        TYLog.d(TAG, "fileName : " + fileName);
        String res = mPosTerminal.loadSysFile(fileName);
        TYLog.d(TAG, "content : " + res);
        TYLog.d(TAG, "--->>> loadSysFile out");
        return res;
    }

    /**
     * Slot number is logged under "id"; the int status is the card reader's.
     */
    @Override
    public int openPSAMCard(int slotNo) {
        TYLog.d(TAG, "--->>> openPSAMCard in");
        TYLog.d(TAG, "id : " + slotNo);
        int res = mCardReaderDevice.openPSAMCard(slotNo);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> openPSAMCard out");
        return res;
    }

    /**
     * Card reader call returning an int, while powerOn returns an OperationResult instead.
     */
    @Override
    public int powerOff() {
        TYLog.d(TAG, "--->>> powerOff in");
        int res = mCardReaderDevice.powerOff();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> powerOff out");
        return res;
    }

    /**
     * The OperationResult must be non-null because its status and data are logged before return.
     */
    @Override
    public OperationResult powerOn() {
        TYLog.d(TAG, "--->>> powerOn in");
        OperationResult res = mCardReaderDevice.powerOn();
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> powerOn out");
        return res;
    }

    /**
     * Deprecated; barcode type and content go to the printer and its int status is returned.
     */
    @Override
    @Deprecated
    public int printBarcode(int barcodeType, String barcode) {
        TYLog.d(TAG, "--->>> printBarcode in");
        TYLog.d(TAG, "barcodeType : " + barcodeType);
        TYLog.d(TAG, "barcode : " + barcode);
        int res = mPrinterDevice.printBarcode(barcodeType, barcode);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> printBarcode out");
        return res;
    }

    /**
     * Deprecated; the bitmap is logged only through its toString and printed through the printer
     * device.
     */
    @Override
    @Deprecated
    public int printBitmap(Bitmap bitmap) {
        TYLog.d(TAG, "--->>> printBitmap in");
        TYLog.d(TAG, "bitmap : " + bitmap);
        int res = mPrinterDevice.printBitmap(bitmap);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> printBitmap out");
        return res;
    }

    /**
     * Deprecated; the raw Map is logged through its toString, so every key and value of the print
     * data appears in the log before forwarding.
     */
    @Override
    @Deprecated
    public void printCustomTemplate(Map printerData, String templateName, String format,
                                    int delay, PrinterListener listener) {
        TYLog.d(TAG, "--->>> printCustomTemplate in");
        TYLog.d(TAG, "map : " + printerData);
        TYLog.d(TAG, "templateName : " + templateName);
        TYLog.d(TAG, "format : " + format);
        TYLog.d(TAG, "delay : " + delay);
        TYLog.d(TAG, "listener : " + listener);
        mPrinterDevice.printCustomTemplate(printerData, templateName, format, delay, listener);
        TYLog.d(TAG, "--->>> printCustomTemplate out");
    }

    /**
     * Deprecated; the template name, delay and both feed amounts are forwarded unchanged and the
     * listener receives the outcome.
     */
    @Override
    @Deprecated
    public void printTemplate(Map printerData, String templateName, int delay,
                              int startFeedPaper, int endFeedPaper, PrinterListener listener) {
        TYLog.d(TAG, "--->>> printTemplate in");
        TYLog.d(TAG, "map : " + printerData);
        TYLog.d(TAG, "templateName : " + templateName);
        TYLog.d(TAG, "delay : " + delay);
        TYLog.d(TAG, "startFeedPaper : " + startFeedPaper);
        TYLog.d(TAG, "endFeedPaper : " + endFeedPaper);
        TYLog.d(TAG, "listener : " + listener);
        mPrinterDevice.printTemplate(printerData, templateName, delay, startFeedPaper, endFeedPaper, listener);
        TYLog.d(TAG, "--->>> printTemplate out");
    }

    /**
     * Deprecated; the full text is logged before the printer's int status is returned.
     */
    @Override
    @Deprecated
    public int printText(String text) {
        TYLog.d(TAG, "--->>> printText in");
        TYLog.d(TAG, "text : " + text);
        int res = mPrinterDevice.printText(text);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> printText out");
        return res;
    }

    /**
     * The returned array is logged through Arrays.toString, so null prints "null" instead of
     * throwing.
     */
    @Override
    public String[] queryCertificates(int certType) {
        TYLog.d(TAG, "--->>> queryCertificates in");
        TYLog.d(TAG, "certType : " + certType);
        String[] res = mPinPadDevice.queryCertificates(certType);
        TYLog.d(TAG, "certificates : " + Arrays.toString(res));
        TYLog.d(TAG, "--->>> queryCertificates out");
        return res;
    }

    /**
     * Calls toString() on the result for logging, so the EMV device must not return null here.
     */
    @Override
    public Balance queryECBalance(int channelType) {
        TYLog.d(TAG, "--->>> queryECBalance in");
        TYLog.d(TAG, "channelType : " + channelType);
        Balance res = mEmvDevice.queryECBalance(channelType);
        TYLog.d(TAG, "balance : " + res.toString());
        TYLog.d(TAG, "--->>> queryECBalance out");
        return res;
    }

    /**
     * Sector and block are forwarded unchanged; the OperationResult must be non-null for its
     * fields to be logged.
     */
    @Override
    public OperationResult readBlock(int sector, int block) {
        TYLog.d(TAG, "--->>> readBlock in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "blockOfSector : " + block);
        OperationResult res = mCardReaderDevice.readBlock(sector, block);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> readBlock out");
        return res;
    }

    /**
     * tradeType and swipeTimeout are bytes and log as signed decimal, so a timeout of (byte) 200
     * appears as "-56". The returned CardInfo is masked.
     */
    @Override
    public CardInfo readCard(String amount, String tradeTime, byte tradeType,
                             byte swipeTimeout, CardReaderListener listener, Object... otherParams) {
        TYLog.d(TAG, "--->>> readCard in");
        TYLog.d(TAG, "amount : " + amount);
        TYLog.d(TAG, "tradeTime : " + tradeTime);
        TYLog.d(TAG, "tradeType : " + tradeType);
        TYLog.d(TAG, "swipeTimeout : " + swipeTimeout);
        TYLog.d(TAG, "otherParams : " + Arrays.toString(otherParams));
        CardInfo res = mCardReaderDevice.readCard(amount, tradeTime, tradeType, swipeTimeout, listener, otherParams);
        TYLog.d(TAG, "cardInfo : ******");
        TYLog.d(TAG, "--->>> readCard out");
        return res;
    }

    /**
     * The index is logged under "position"; writeCustomData takes the same index for writing.
     */
    @Override
    public OperationResult readCustomData(int index) {
        TYLog.d(TAG, "--->>> readCustomData in");
        TYLog.d(TAG, "position : " + index);
        OperationResult res = mPosTerminal.readCustomData(index);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> readCustomData out");
        return res;
    }

    /**
     * The single index argument is logged under "blockIndex" and sent to the card reader
     * unchanged.
     */
    @Override
    public OperationResult readMifareUltralightCard(int sector) {
        TYLog.d(TAG, "--->>> readMifareUltralightCard in");
        TYLog.d(TAG, "blockIndex : " + sector);
        OperationResult res = mCardReaderDevice.readMifareUltralightCard(sector);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> readMifareUltralightCard out");
        return res;
    }

    /**
     * Reads the stored value from the given sector and block; status and data of the result are
     * logged.
     */
    @Override
    public OperationResult readValue(int sector, int block) {
        TYLog.d(TAG, "--->>> readValue in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "blockOfSector : " + block);
        OperationResult res = mCardReaderDevice.readValue(sector, block);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> readValue out");
        return res;
    }

    /**
     * Terminal call returning nothing; whether the "out" marker is ever logged depends on the
     * terminal returning before the device restarts.
     */
    @Override
    public void reboot() {
        TYLog.d(TAG, "--->>> reboot in");
        mPosTerminal.reboot();
        TYLog.d(TAG, "--->>> reboot out");
    }

    /**
     * Terminal call returning nothing, logged only with the in and out markers.
     */
    @Override
    public void recovery() {
        TYLog.d(TAG, "--->>> recovery in");
        mPosTerminal.recovery();
        TYLog.d(TAG, "--->>> recovery out");
    }

    /**
     * Releases through the beeper device; nothing here prevents a later beep call on the same
     * handle.
     */
    @Override
    public void releaseBeeper() {
        TYLog.d(TAG, "--->>> releaseBeeper in");
        mBeeperDevice.releaseBeeper();
        TYLog.d(TAG, "--->>> releaseBeeper out");
    }

    /**
     * Pin pad call with no inputs; the boolean is logged and returned unchanged.
     */
    @Override
    public boolean releaseK21ScreenControl() {
        TYLog.d(TAG, "--->>> releaseK21ScreenControl in");
        boolean res = mPinPadDevice.releaseK21ScreenControl();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> releaseK21ScreenControl out");
        return res;
    }

    /**
     * Releases through the printer device; nothing here blocks later printer calls on the same
     * handle.
     */
    @Override
    public void releasePrinter() {
        TYLog.d(TAG, "--->>> releasePrinter in");
        mPrinterDevice.releasePrinter();
        TYLog.d(TAG, "--->>> releasePrinter out");
    }

    /**
     * The full content and the append flag are logged; the flag decides in the terminal whether
     * content is added to the file or replaces it.
     */
    @Override
    public boolean saveSysFile(String fileName, String content, boolean append) {
        TYLog.d(TAG, "--->>> saveSysFile in");
        TYLog.d(TAG, "fileName : " + fileName);
        TYLog.d(TAG, "fileContent : " + content);
        TYLog.d(TAG, "append : " + append);
        boolean res = mPosTerminal.saveSysFile(fileName, content, append);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> saveSysFile out");
        return res;
    }

    /**
     * The group index is logged under "index" and forwarded unchanged to the pin pad.
     */
    @Override
    public int selectKeyGroup(int group) {
        TYLog.d(TAG, "--->>> selectKeyGroup in");
        TYLog.d(TAG, "index : " + group);
        int res = mPinPadDevice.selectKeyGroup(group);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> selectKeyGroup out");
        return res;
    }

    /**
     * Name, APN and username are logged while the password is masked before the terminal receives
     * all four.
     */
    @Override
    public boolean setAPN(String name, String apn, String username, String pwd) {
        TYLog.d(TAG, "--->>> setAPN in");
        TYLog.d(TAG, "name : " + name);
        TYLog.d(TAG, "apn : " + apn);
        TYLog.d(TAG, "userName : " + username);
        TYLog.d(TAG, "password : ******");
        boolean res = mPosTerminal.setAPN(name, apn, username, pwd);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setAPN out");
        return res;
    }

    /**
     * The listener is forwarded to the terminal without being logged.
     */
    @Override
    public void setCcidListener(TYCcidListener ccidListener) {
        TYLog.d(TAG, "--->>> setCcidListener in");
        mPosTerminal.setCcidListener(ccidListener);
        TYLog.d(TAG, "--->>> setCcidListener out");
    }

    /**
     * The algorithm code is logged under "type" with "setAlgorithm" markers and forwarded to the
     * pin pad.
     */
    @Override
    public int setEnAlgorithm(int algorithm) {
        TYLog.d(TAG, "--->>> setAlgorithm in");
        TYLog.d(TAG, "type : " + algorithm);
        int res = mPinPadDevice.setEnAlgorithm(algorithm);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setAlgorithm out");
        return res;
    }

    /**
     * Package and class names are forwarded as given; the boolean is the terminal's result.
     */
    @Override
    public boolean setLauncherApp(String pkgName, String className) {
        TYLog.d(TAG, "--->>> setLauncherApp in");
        TYLog.d(TAG, "pkgName : " + pkgName);
        TYLog.d(TAG, "className : " + className);
        boolean res = mPosTerminal.setLauncherApp(pkgName, className);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setLauncherApp out");
        return res;
    }

    /**
     * Goes to the LED device; the light code and flag are logged but the boolean result is not.
     */
    @Override
    public boolean setLed(int lightCode, boolean isOn) {
        TYLog.d(TAG, "--->>> setLed in");
        TYLog.d(TAG, "light : " + lightCode);
        TYLog.d(TAG, "isOn : " + isOn);
        boolean res = mLedDevice.setLed(lightCode, isOn);
        TYLog.d(TAG, "--->>> setLed out");
        return res;
    }

    /**
     * The pixel value is logged under "yPixel" and passed to the printer unchanged.
     */
    @Override
    public void setLineSpace(int pixel) {
        TYLog.d(TAG, "--->>> setLineSpace in");
        TYLog.d(TAG, "yPixel : " + pixel);
        mPrinterDevice.setLineSpace(pixel);
        TYLog.d(TAG, "--->>> setLineSpace out");
    }

    /**
     * Forwards the level to the terminal; nothing shown here links this value to TYLog's own
     * output.
     */
    @Override
    public void setLogLevel(int level) {
        TYLog.d(TAG, "--->>> setLogLevel in");
        TYLog.d(TAG, "level : " + level);
        mPosTerminal.setLogLevel(level);
        TYLog.d(TAG, "--->>> setLogLevel out");
    }

    /**
     * The format code is logged under "type" and forwarded to the pin pad; the int status is
     * returned unchanged.
     */
    @Override
    public int setPinBlockFormat(int format) {
        TYLog.d(TAG, "--->>> setPinBlockFormat in");
        TYLog.d(TAG, "type : " + format);
        int res = mPinPadDevice.setPinBlockFormat(format);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setPinBlockFormat out");
        return res;
    }

    /**
     * Deprecated; the Bundle is logged through its toString before being forwarded to the printer.
     */
    @Override
    @Deprecated
    public boolean setPrinterParameters(Bundle param) {
        TYLog.d(TAG, "--->>> setPrintParameters in");
        TYLog.d(TAG, "bundle : " + param);
        boolean res = mPrinterDevice.setPrinterParameters(param);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setPrintParameters out");
        return res;
    }

    /**
     * Key and value are logged in full; the boolean is the terminal's result.
     */
    @Override
    public boolean setProperties(String key, String value) {
        TYLog.d(TAG, "--->>> setProperties in");
        TYLog.d(TAG, "key : " + key);
        TYLog.d(TAG, "value : " + value);
        boolean res = mPosTerminal.setProperties(key, value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setProperties out");
        return res;
    }

    /**
     * The three flags pick which read paths the card reader uses; they are forwarded together and
     * no status is returned.
     */
    @Override
    public void setReadCardConfig(boolean msr, boolean ic, boolean rf) {
        TYLog.d(TAG, "--->>> setReadCardConfig in");
        TYLog.d(TAG, "msr : " + msr);
        TYLog.d(TAG, "ic : " + ic);
        TYLog.d(TAG, "rf : " + rf);
        mCardReaderDevice.setReadCardConfig(msr, ic, rf);
        TYLog.d(TAG, "--->>> setReadCardConfig out");
    }

    /**
     * The listener is forwarded to the terminal without being logged.
     */
    @Override
    public void setSecurityChipStartedListener(TYSecurityChipStartedListener securityStartedListener) {
        TYLog.d(TAG, "--->>> setSecurityChipStartedListener in");
        mPosTerminal.setSecurityChipStartedListener(securityStartedListener);
        TYLog.d(TAG, "--->>> setSecurityChipStartedListener out");
    }

    /**
     * The time string is forwarded as given; its accepted format is decided by the terminal.
     */
    @Override
    public boolean setSystemClock(String timeStr) {
        TYLog.d(TAG, "--->>> setSystemClock in");
        TYLog.d(TAG, "time : " + timeStr);
        boolean res = mPosTerminal.setSystemClock(timeStr);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setSystemClock out");
        return res;
    }

    /**
     * toString() is called on the config for logging, so a null config throws here before the EMV
     * device is called.
     */
    @Override
    public boolean setTermConfig(EMVTermConfig emvTermConfig) {
        TYLog.d(TAG, "--->>> setTermConfig in");
        TYLog.d(TAG, "config : " + emvTermConfig.toString());
        boolean res = mEmvDevice.setTermConfig(emvTermConfig);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setTermConfig out");
        return res;
    }

    /**
     * The tag is logged in decimal, as in getTlv, and the value in hex; the int status comes from
     * the EMV device.
     */
    @Override
    public int setTlv(int tag, byte[] value) {
        TYLog.d(TAG, "--->>> setTlv in");
        TYLog.d(TAG, "tag : " + tag);
        TYLog.d(TAG, "value :" + GPMethods.bytesToHexString(value));
        int res = mEmvDevice.setTlv(tag, value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> setTlv out");
        return res;
    }

    /**
     * The Typeface is logged through its toString and forwarded to the printer.
     */
    @Override
    public void setTypeface(Typeface font) {
        TYLog.d(TAG, "--->>> setTypeface in");
        TYLog.d(TAG, "tf : " + font);
        mPrinterDevice.setTypeface(font);
        TYLog.d(TAG, "--->>> setTypeface out");
    }

    /**
     * Bundle-only overload; the parameters and listener are forwarded together and results arrive
     * through the listener.
     */
    @Override
    public void startPinPad(Bundle paramsToAidl, PinPadResultListener listener) {
        TYLog.d(TAG, "--->>> startPinPad in");
        TYLog.d(TAG, "bundle : " + paramsToAidl);
        TYLog.d(TAG, "listener : " + listener);
        mPinPadDevice.startPinPad(paramsToAidl, listener);
        TYLog.d(TAG, "--->>> startPinPad out");
    }

    /**
     * Adds a second parameter list, logged through ArrayList.toString under "keyInfos", alongside
     * the same Bundle and listener.
     */
    @Override
    public void startPinPad(Bundle paramsToAIDL, ArrayList<Object> paramsToC, PinPadResultListener listener) {
        TYLog.d(TAG, "--->>> startPinPad in");
        TYLog.d(TAG, "bundle : " + paramsToAIDL);
        TYLog.d(TAG, "keyInfos : " + paramsToC);
        TYLog.d(TAG, "listener : " + listener);
        mPinPadDevice.startPinPad(paramsToAIDL, paramsToC, listener);
        TYLog.d(TAG, "--->>> startPinPad out");
    }

    /**
     * Deprecated; the printer reports through the listener, since nothing is returned here.
     */
    @Override
    @Deprecated
    public void startPrint(PrinterListener listener) {
        TYLog.d(TAG, "--->>> startPrint in");
        TYLog.d(TAG, "listener : " + listener);
        mPrinterDevice.startPrint(listener);
        TYLog.d(TAG, "--->>> startPrint out");
    }

    /**
     * Synchronous counterpart to the listener-based startPrint: returns the printer's int status
     * directly.
     */
    @Override
    public int startPrintElement() {
        TYLog.d(TAG, "--->>> startPrintElement in");
        int res = mPrinterDevice.startPrintElement();
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> startPrintElement out");
        return res;
    }

    /**
     * Scanner call; results arrive through the listener and stopScan ends the scan through the
     * same device.
     */
    @Override
    public void startScan(Bundle bundle, ScanResultListener listener) {
        TYLog.d(TAG, "--->>> startScan in");
        TYLog.d(TAG, "bundle : " + bundle);
        TYLog.d(TAG, "listener : " + listener);
        mScannerDevice.startScan(bundle, listener);
        TYLog.d(TAG, "--->>> startScan out");
    }

    /**
     * The three flags and timeout go to the card reader unchanged; stopSearchCard ends the search
     * through the same device.
     */
    @Override
    public int startSearchCard(boolean needMSR, boolean needIC, boolean needRF, int timeout) {
        TYLog.d(TAG, "--->>> startSearchCard in");
        TYLog.d(TAG, "msr : " + needMSR);
        TYLog.d(TAG, "ic : " + needIC);
        TYLog.d(TAG, "rf : " + needRF);
        TYLog.d(TAG, "timeout : " + timeout);
        int res = mCardReaderDevice.startSearchCard(needMSR, needIC, needRF, timeout);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> startSearchCard out");
        return res;
    }

    /**
     * Scanner call with no inputs and no result.
     */
    @Override
    public void stopScan() {
        TYLog.d(TAG, "--->>> stopScan in");
        mScannerDevice.stopScan();
        TYLog.d(TAG, "--->>> stopScan out");
    }

    /**
     * Returns the card reader's int without logging it; only the markers are written.
     */
    @Override
    public int stopSearchCard() {
        TYLog.d(TAG, "--->>> stopSearchCard in");
        int res = mCardReaderDevice.stopSearchCard();
        TYLog.d(TAG, "--->>> stopSearchCard out");
        return res;
    }

    /**
     * Package name and flag are forwarded as given; the boolean is the terminal's result.
     */
    @Override
    public boolean switchAppEnable(String pkgName, boolean enable) {
        TYLog.d(TAG, "--->>> switchAppEnable in");
        TYLog.d(TAG, "pkgName : " + pkgName);
        TYLog.d(TAG, "enable : " + enable);
        boolean res = mPosTerminal.switchAppEnable(pkgName, enable);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> switchAppEnable out");
        return res;
    }

    /**
     * The requested state is logged under "enable" and forwarded to the terminal.
     */
    @Override
    public boolean switchGPS(boolean needOn) {
        TYLog.d(TAG, "--->>> switchGPS in");
        TYLog.d(TAG, "enable : " + needOn);
        boolean res = mPosTerminal.switchGPS(needOn);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> switchGPS out");
        return res;
    }

    /**
     * The string array is logged via Arrays.toString under "position", with the timeout and PIN
     * length limits logged before the pin pad receives them.
     */
    @Override
    public boolean switchScreenControlToK21(String[] param, int timeout, int pinMin, int pinMax) {
        TYLog.d(TAG, "--->>> switchScreenControlToK21 in");
        TYLog.d(TAG, "position : " + Arrays.toString(param));
        TYLog.d(TAG, "timeout : " + timeout);
        TYLog.d(TAG, "minLen : " + pinMin);
        TYLog.d(TAG, "maxLen : " + pinMax);
        boolean res = mPinPadDevice.switchScreenControlToK21(param, timeout, pinMin, pinMax);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> switchScreenControlToK21 out");
        return res;
    }

    /**
     * Takes the same pair of response strings as emvIssuerAuthentication and logs both in full
     * before the EMV device receives them.
     */
    @Override
    public int tradeResponse(String field39, String field55) {
        TYLog.d(TAG, "--->>> tradeResponse in");
        TYLog.d(TAG, "field39 : " + field39);
        TYLog.d(TAG, "field55 : " + field55);
        int res = mEmvDevice.tradeResponse(field39, field55);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> tradeResponse out");
        return res;
    }

    /**
     * This overload and the byte-array one both go to the terminal object, not the card reader,
     * unlike transmitIC, transmitRF and transmitPSAM.
     */
    @Override
    public OperationResult transceive(String apduString) {
        TYLog.d(TAG, "--->>> transceive in");
        TYLog.d(TAG, "cmd : " + apduString);
        OperationResult res = mPosTerminal.transceive(apduString);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> transceive out");
        return res;
    }

    /**
     * Byte-array overload that returns raw bytes rather than an OperationResult; command and
     * response are both logged in hex.
     */
    @Override
    public byte[] transceive(byte[] apduArray) {
        TYLog.d(TAG, "--->>> transceive in");
        TYLog.d(TAG, "cmd : " + GPMethods.bytesToHexString(apduArray));
        byte[] res = mPosTerminal.transceive(apduArray);
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(res));
        TYLog.d(TAG, "--->>> transceive out");
        return res;
    }

    /**
     * Contact-card APDU sent through the card reader; the command bytes are logged in hex and the
     * OperationResult must be non-null.
     */
    @Override
    public OperationResult transmitIC(byte[] apduArray) {
        TYLog.d(TAG, "--->>> transmitIC in");
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(apduArray));
        OperationResult res = mCardReaderDevice.transmitIC(apduArray);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> transmitIC out");
        return res;
    }

    /**
     * PSAM APDU for the given slot; the slot is logged under "id" alongside the hex command.
     */
    @Override
    public OperationResult transmitPSAM(int slotNo, byte[] apduArray) {
        TYLog.d(TAG, "--->>> transmitPSAM in");
        TYLog.d(TAG, "id : " + slotNo);
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(apduArray));
        OperationResult res = mCardReaderDevice.transmitPSAM(slotNo, apduArray);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> transmitPSAM out");
        return res;
    }

    /**
     * Contactless APDU through the card reader, with the same logging as transmitIC.
     */
    @Override
    public OperationResult transmitRF(byte[] apduArray) {
        TYLog.d(TAG, "--->>> transmitRF in");
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(apduArray));
        OperationResult res = mCardReaderDevice.transmitRF(apduArray);
        TYLog.d(TAG, "statusCode : " + res.getStatusCode());
        TYLog.d(TAG, "data : " + res.getData());
        TYLog.d(TAG, "--->>> transmitRF out");
        return res;
    }

    /**
     * Package name is forwarded as given; the boolean is the terminal's result.
     */
    @Override
    public boolean uninstallApp(String apkPackageName) {
        TYLog.d(TAG, "--->>> uninstallApp in");
        TYLog.d(TAG, "packageName : " + apkPackageName);
        boolean res = mPosTerminal.uninstallApp(apkPackageName);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> uninstallApp out");
        return res;
    }

    /**
     * The whole file data is logged in hex before the EMV device loads it, so the log line grows
     * with the file.
     */
    @Override
    public boolean updateAID(byte[] fileData) {
        TYLog.d(TAG, "--->>> updateAID in");
        TYLog.d(TAG, "AID : " + GPMethods.bytesToHexString(fileData));
        boolean res = mEmvDevice.updateAID(fileData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateAID out");
        return res;
    }

    /**
     * Batch number first, flow number second, the same order getBatchAndFlowNo logs its array in.
     */
    @Override
    public int updateBatchAndFlowNo(String batchNo, String flowNo) {
        TYLog.d(TAG, "--->>> updateBatchAndFlowNo in");
        TYLog.d(TAG, "batchNo : " + batchNo);
        TYLog.d(TAG, "flowNo : " + flowNo);
        int res = mPosTerminal.updateBatchAndFlowNo(batchNo, flowNo);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateBatchAndFlowNo out");
        return res;
    }

    /**
     * The CAPK file bytes are logged in hex in full before the EMV device loads them.
     */
    @Override
    public boolean updateCAPK(byte[] fileData) {
        TYLog.d(TAG, "--->>> updateCAPK in");
        TYLog.d(TAG, "CAPK : " + GPMethods.bytesToHexString(fileData));
        boolean res = mEmvDevice.updateCAPK(fileData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateCAPK out");
        return res;
    }

    /**
     * Contact-side AID update; the file bytes are logged in hex before forwarding.
     */
    @Override
    public boolean updateIcAID(byte[] fileData) {
        TYLog.d(TAG, "--->>> updateIcAID in");
        TYLog.d(TAG, "AID : " + GPMethods.bytesToHexString(fileData));
        boolean res = mEmvDevice.updateIcAID(fileData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateIcAID out");
        return res;
    }

    /**
     * The key is masked while the check value is logged; both go to the pin pad unchanged.
     */
    @Override
    public int updateMainKey(String encryptMKey, String originalCheckValue) {
        TYLog.d(TAG, "--->>> updateMainKey in");
        TYLog.d(TAG, "mainKey : ******");
        TYLog.d(TAG, "checkValue : " + originalCheckValue);
        int res = mPinPadDevice.updateMainKey(encryptMKey, originalCheckValue);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateMainKey out");
        return res;
    }

    /**
     * Merchant number first, terminal number second, the same order getMerchantAndTerminalNo logs
     * its array in.
     */
    @Override
    public int updateMerchantAndTerminalNo(String merchantNo, String terminalNo) {
        TYLog.d(TAG, "--->>> updateMerchantAndTerminalNo in");
        TYLog.d(TAG, "merchantNo : " + merchantNo);
        TYLog.d(TAG, "terminalNo : " + terminalNo);
        int res = mPosTerminal.updateMerchantAndTerminalNo(merchantNo, terminalNo);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateMerchantAndTerminalNo out");
        return res;
    }

    /**
     * Only the masked placeholder is logged; the key string goes to the pin pad unchanged.
     */
    @Override
    public int updatePlainMainKey(String mainKey) {
        TYLog.d(TAG, "--->>> updatePlainMainKey in");
        TYLog.d(TAG, "mainKey : ******");
        int res = mPinPadDevice.updatePlainMainKey(mainKey);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updatePlainMainKey out");
        return res;
    }

    /**
     * Contactless-side AID update; the file bytes are logged in hex before forwarding.
     */
    @Override
    public boolean updateRfAID(byte[] fileData) {
        TYLog.d(TAG, "--->>> updateRfAID in");
        TYLog.d(TAG, "AID : " + GPMethods.bytesToHexString(fileData));
        boolean res = mEmvDevice.updateRfAID(fileData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateRfAID out");
        return res;
    }

    /**
     * The key is masked in the log; the pin pad's int status is returned unchanged.
     */
    @Override
    public int updateTransKey(String key) {
        TYLog.d(TAG, "--->>> updateTransKey in");
        TYLog.d(TAG, "transKey : ******");
        int res = mPinPadDevice.updateTransKey(key);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateTransKey out");
        return res;
    }

    /**
     * The type and check value are logged but the key is masked; all three are forwarded in the
     * same order.
     */
    @Override
    public int updateWorkKey(int workKeyType, String workKey, String originalCheckValue) {
        TYLog.d(TAG, "--->>> updateWorkKey in");
        TYLog.d(TAG, "type : " + workKeyType);
        TYLog.d(TAG, "key : ******");
        TYLog.d(TAG, "checkValue : " + originalCheckValue);
        int res = mPinPadDevice.updateWorkKey(workKeyType, workKey, originalCheckValue);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> updateWorkKey out");
        return res;
    }

    /**
     * Goes to the upgrade device; the path is forwarded as given and the boolean returned
     * unchanged.
     */
    @Override
    public boolean upgradeAndroidOS(String androidOSFile) {
        TYLog.d(TAG, "--->>> upgradeAndroidOS in");
        TYLog.d(TAG, "filePath : " + androidOSFile);
        boolean res = mUpgradeDevice.upgradeAndroidOS(androidOSFile);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> upgradeAndroidOS out");
        return res;
    }

    /**
     * Both paths and the listener are forwarded to the upgrade device; the boolean comes back
     * directly while progress can arrive through the listener.
     */
    @Override
    public boolean upgradeFirmware(String mainFilePath, String childFilePath, FirmwareUpgradeListener listener) {
        TYLog.d(TAG, "--->>> upgradeFirmware in");
        TYLog.d(TAG, "mainFilePath : " + mainFilePath);
        TYLog.d(TAG, "childFilePath : " + childFilePath);
        TYLog.d(TAG, "listener : " + listener);
        boolean res = mUpgradeDevice.upgradeFirmware(mainFilePath, childFilePath, listener);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> upgradeFirmware out");
        return res;
    }

    /**
     * The key bytes are masked and only the sector is logged before the card reader checks them.
     */
    @Override
    public int verifyKeyA(int sector, byte[] authKey) {
        TYLog.d(TAG, "--->>> verifyKeyA in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "key : ******");
        int res = mCardReaderDevice.verifyKeyA(sector, authKey);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> verifyKeyA out");
        return res;
    }

    /**
     * Same as verifyKeyA but for the second key; the key bytes are masked in the log.
     */
    @Override
    public int verifyKeyB(int sector, byte[] authKey) {
        TYLog.d(TAG, "--->>> verifyKeyB in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "key : ******");
        int res = mCardReaderDevice.verifyKeyB(sector, authKey);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> verifyKeyB out");
        return res;
    }

    /**
     * The data bytes are logged in hex in full before being written to the given sector and block.
     */
    @Override
    public int writeBlock(int sector, int block, byte[] writeData) {
        TYLog.d(TAG, "--->>> writeBlock in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "blockOfSector : " + block);
        TYLog.d(TAG, "buffer : " + GPMethods.bytesToHexString(writeData));
        int res = mCardReaderDevice.writeBlock(sector, block, writeData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> writeBlock out");
        return res;
    }

    /**
     * The index is logged under "position" and the string in full; readCustomData reads from the
     * same index.
     */
    @Override
    public int writeCustomData(int index, String writeData) {
        TYLog.d(TAG, "--->>> writeCustomData in");
        TYLog.d(TAG, "position : " + index);
        TYLog.d(TAG, "data : " + writeData);
        int res = mPosTerminal.writeCustomData(index, writeData);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> writeCustomData out");
        return res;
    }

    /**
     * The index is logged under "blockIndex" and the data in hex before the card reader writes it.
     */
    @Override
    public int writeMifareUltralightCard(int sector, byte[] value) {
        TYLog.d(TAG, "--->>> writeMifareUltralightCard in");
        TYLog.d(TAG, "blockIndex : " + sector);
        TYLog.d(TAG, "data : " + GPMethods.bytesToHexString(value));
        int res = mCardReaderDevice.writeMifareUltralightCard(sector, value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> writeMifareUltralightCard out");
        return res;
    }

    /**
     * The value bytes are logged in hex under "money" before the card reader writes them to the
     * given sector and block.
     */
    @Override
    public int writeValue(int sector, int block, byte[] value) {
        TYLog.d(TAG, "--->>> writeValue in");
        TYLog.d(TAG, "sectorIndex : " + sector);
        TYLog.d(TAG, "blockOfSector : " + block);
        TYLog.d(TAG, "money : " + GPMethods.bytesToHexString(value));
        int res = mCardReaderDevice.writeValue(sector, block, value);
        TYLog.d(TAG, "res : " + res);
        TYLog.d(TAG, "--->>> writeValue out");
        return res;
    }
}
