/*
 * Defines a binder IPC contract for a point-of-sale service, with both of its ends. The Stub base
 * class is extended by a service; its onTransact unpacks each numbered call from a Parcel, invokes
 * the matching abstract method and packs the result. The Proxy is what a client gets from
 * Stub.asInterface; it packs arguments, sends them with transact and unpacks the reply. Each Proxy
 * method and the Stub case with the same TRANSACTION_ code must write and read fields in the same
 * order, with an int 1 or 0 marker ahead of each nullable Parcelable. When the remote side does
 * not handle a code, the Proxy falls back to a process-wide implementation set once through
 * Stub.setDefaultImpl, and the Default class supplies no-op methods for that role.
 */
package com.cylalix.smartpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cylalix.smartpos.tysmartposapi.inner.model.ATR;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.ByteArray;
import com.cylalix.smartpos.tysmartposapi.inner.model.CardInfo;
import com.cylalix.smartpos.tysmartposapi.inner.model.CommandResponseData;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVCardLog;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.inner.model.X500Principal;

import java.util.List;

/**
 * Every method declares RemoteException because a call through the Proxy crosses a process
 * boundary, where transact or readException can throw. When asInterface finds the Stub in the same
 * process, callers invoke the implementation directly and no Parcel is involved.
 */
public interface IPosService extends IInterface{

    /**
     * Accepts null. The Proxy then sends a 0 marker instead of the object, and the Stub passes
     * null on to the implementation.
     */
    public abstract void setTermConfig(final EMVTermConfig emvTermConfig) throws RemoteException;

    /**
     * May return null. The Stub writes a 0 marker for a null result, and the Proxy turns that
     * marker back into null.
     */
    public abstract EMVTermConfig getTermConfig() throws RemoteException;

    /**
     * The listener travels as a strong binder, so the service side receives a PosServiceListener
     * it can call. A null listener is sent as a null binder and arrives as null.
     */
    public abstract void process(EMVTransData paramEMVTransData,
                                 PosServiceListener paramPosServiceListener) throws RemoteException;

    /**
     * The int is sent ahead of the byte array. A null array survives the trip as null through the
     * Parcel array encoding.
     */
    public abstract void setTLV(int paramInt, byte[] paramArrayOfByte)
            throws RemoteException;

    /**
     * Takes an int array and returns one byte array, not one array per element. Either array may
     * be null over the wire.
     */
    public abstract byte[] getTLVList(int[] paramArrayOfInt)
            throws RemoteException;

    public abstract byte[] getTLV(int paramInt) throws RemoteException;

    /**
     * The int argument is passed through unchanged. A null Balance is encoded as a 0 marker and
     * decoded back to null.
     */
    public abstract Balance queryECBalance(int pboctype) throws RemoteException;

    /**
     * Across processes the client rebuilds the list with EMVCardLog.CREATOR. In the same process
     * asInterface returns the implementation itself, so the caller gets whatever list object the
     * implementation returns.
     */
    public abstract List<EMVCardLog> queryLogRecord(int pboctype) throws RemoteException;

    public abstract void setAIDParam(byte[] paramArrayOfByte)
            throws RemoteException;

    public abstract ByteArray getAIDParam() throws RemoteException;

    public abstract void clearAIDParam() throws RemoteException;

    public abstract void setCAPKParam(byte[] paramArrayOfByte)
            throws RemoteException;

    public abstract ByteArray getCAPKParam() throws RemoteException;

    public abstract void clearCAPKParam() throws RemoteException;

    /**
     * Carries the same payload as process followed by one extra int, written after the listener
     * binder. The Stub reads the three values in that order.
     */
    public abstract void processForC(EMVTransData paramEMVTransData,
                                     PosServiceListener paramPosServiceListener, int paramInt)
            throws RemoteException;

    public abstract byte[] getTlvValue(int paramInt) throws RemoteException;

    /**
     * Combines a returned list with a listener argument. The listener binder is sent after the
     * int, and the list comes back through writeTypedList.
     */
    public abstract List<EMVCardLog> getEmvCardLog(int cardType, PosServiceListener paramPosServiceListener)
            throws RemoteException;

    /**
     * The reply carries only the exception marker, so the caller learns of a failure only by
     * catching an exception.
     */
    public abstract void generateKeyPair(String paramString, int paramInt1,
                                         int paramInt2) throws RemoteException;

    public abstract boolean injectPublicKeyCertificate(String storeType,
                                                       String paramString1, byte[] paramArrayOfByte, int paramInt)
            throws RemoteException;

    public abstract boolean injectRootCertificate(int paramInt1, String paramString,
                                                  byte[] paramArrayOfByte, int paramInt2) throws RemoteException;

    public abstract byte[] getCertificate(int paramInt1, String paramString,
                                          int paramInt2) throws RemoteException;

    public abstract boolean deleteCertificate(int paramInt, String paramString)
            throws RemoteException;

    public abstract String[] queryCertificates(int paramInt)
            throws RemoteException;

    public abstract boolean deleteKeyPair(String paramString)
            throws RemoteException;

    public abstract byte[] generateCSR(String paramString,
                                       X500Principal paramX500Principal) throws RemoteException;

    public abstract byte[] encrypt(int paramInt, String paramString,
                                   byte[] paramArrayOfByte) throws RemoteException;

    public abstract byte[] decrypt(int paramInt, String paramString,
                                   byte[] paramArrayOfByte) throws RemoteException;

    public abstract boolean injectPrivateKey(byte[] paramArrayOfByte, int paramInt) throws RemoteException;

    /**
     * Two byte arrays are interleaved with three ints. Proxy and Stub must both keep the order
     * keyType, mainKeyIndex, checkBeforeUpdate, keyIndex, keyData.
     */
    public abstract boolean updateUserKey(int keyType, int mainKeyIndex,
                                          byte[] checkBeforeUpdate, int keyIndex, byte[] keyData)
            throws RemoteException;

    public abstract void setLed(int color, boolean open) throws RemoteException;

    /**
     * Returns null when the implementation yields no ATR. The reply uses the same 1 or 0 marker as
     * the other Parcelable results.
     */
    public abstract ATR connectCPUCard() throws RemoteException;

    public abstract byte[] transceive(byte[] paramArrayOfByte) throws RemoteException;

    public abstract boolean checkPermission(String permission) throws RemoteException;

    /**
     * The string array, priority, level and delayPlay are sent in that order. The boolean result
     * comes back as an int, and any nonzero value means true.
     */
    public abstract boolean switchScreenControlToK21(String[] paramArrayOfString,
                                                     int priority, int level, int delayPlay) throws RemoteException;


    public abstract boolean releaseK21ScreenControl() throws RemoteException;

    public abstract GetSignResponseEntity getSignNum() throws RemoteException;


    public abstract void cancel() throws RemoteException;

    public abstract String getManufacturer() throws RemoteException;

    public abstract String getModel() throws RemoteException;

    public abstract String getOSVersion() throws RemoteException;

    public abstract String getAPILevel() throws RemoteException;

    public abstract String appInstall(String pkgPath) throws RemoteException;

    public abstract String appUninstall(String pkgName) throws RemoteException;

    public abstract int getTamperStatus() throws RemoteException;

    public abstract int pbocProcess(int type, int msgType, String contentStr)
            throws RemoteException;

    public abstract int tradeResponse(String sid, String msg)
            throws RemoteException;

    /**
     * Both leading parameters are single bytes. They are written with writeByte and read back with
     * readByte in the same positions.
     */
    public abstract byte[] getMscDataSXF(byte type, byte len, byte[] fileStr)
            throws RemoteException;

    public abstract DeviceInfo getDeviceSN() throws RemoteException;

    public abstract void setMscCardListener(PosServiceListener paramPosServiceListener)
            throws RemoteException;

    public abstract void setICCardListener(PosServiceListener paramPosServiceListener)
            throws RemoteException;

    public abstract void setNFCCardListener(PosServiceListener paramPosServiceListener)
            throws RemoteException;

    public abstract byte[] getReportICCardStatusData() throws RemoteException;

    public abstract byte[] getReportNFCCardStatusData() throws RemoteException;

    public abstract CommandResponseData getEmvRandom() throws RemoteException;

    public abstract CommandResponseData startSubApplication(String paramString)
            throws RemoteException;

    public abstract CommandResponseData querySubApplication()
            throws RemoteException;


    public abstract void setSecurityChipListener(PosServiceListener paramPosServiceListener) throws RemoteException;


    public abstract CommandResponseData subCommonUpdateMasterKey(String paramString) throws RemoteException;

    public abstract CommandResponseData subCommonUpdateTDK(String paramString)
            throws RemoteException;

    public abstract CommandResponseData subCommonUpdatePIK(String paramString)
            throws RemoteException;

    public abstract CommandResponseData subCommonUpdateMAK(String paramString)
            throws RemoteException;

    /**
     * The byte sits between the two strings. Swapping positions on only one side would shift every
     * later read.
     */
    public abstract CommandResponseData subCommonCalculateMac(String strAPDU, byte byLen, String INPUTDATA)
            throws RemoteException;

    /**
     * Returns CardInfo rather than CommandResponseData. It is still encoded with the 1 or 0 null
     * marker.
     */
    public abstract CardInfo subCommonGetMscData(String data, byte len)
            throws RemoteException;

    public abstract CommandResponseData subCommonEncTrack2Data(String Track2, String key)
            throws RemoteException;

    /**
     * The wire order is string, int, byte, string, string, following the declared parameter order
     * on both ends.
     */
    public abstract CommandResponseData subCommonGetEncPinblock(String Pinlimit, int timeout, byte STIN, String STEXT, String PAN)
            throws RemoteException;

    public abstract CommandResponseData subCommonOpenMsc()
            throws RemoteException;

    public abstract CommandResponseData subCommonCloseMsc()
            throws RemoteException;

    public abstract CommandResponseData subCommonOpenIC()
            throws RemoteException;


    public abstract CommandResponseData subCommonCloseIC()
            throws RemoteException;

    public abstract CommandResponseData subCommonOpenNFC()
            throws RemoteException;

    public abstract CommandResponseData subCommonCloseNFC()
            throws RemoteException;


    /**
     * Both byte arrays are sent in parameter order. The result comes back as a nullable
     * CommandResponseData.
     */
    public abstract CommandResponseData getEncryptedYLDefinedTerminalSN(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
            throws RemoteException;

    public abstract CommandResponseData getYLDefinedTerminalSN()
            throws RemoteException;

    public abstract boolean saveSystemFile(String fileName, String filePath)
            throws RemoteException;

    public abstract String loadSystemFile(String fileName)
            throws RemoteException;

    public abstract boolean setSystemClock(String str)
            throws RemoteException;

    /**
     * Takes an int array rather than a scalar. A null array is carried through as null.
     */
    public abstract void hideNavigation(int[] time)
            throws RemoteException;

    public abstract void setICAIDParam(byte[] aid) throws RemoteException;

    public abstract ByteArray getICAIDParam() throws RemoteException;

    public abstract void clearICAIDParam() throws RemoteException;

    public abstract void setRFAIDParam(byte[] aid) throws RemoteException;

    public abstract ByteArray getRFAIDParam() throws RemoteException;

    public abstract void clearRFAIDParam() throws RemoteException;

    /**
     * The boolean is encoded as 1 or 0 on the way out and decoded as nonzero-is-true by the Stub.
     */
    public abstract boolean switchAppEnable(String pkgName, boolean b) throws RemoteException;

    public abstract boolean switchGPS(boolean isOpen) throws RemoteException;

    public abstract String[] querySystemFiles(String paramString) throws RemoteException;

    public abstract boolean deleteSystemFile(String paramString) throws RemoteException;

    public abstract void cloudposProcess(EMVTransData transData, PosServiceListener listener) throws RemoteException;

    /**
     * Uses CcidListener rather than PosServiceListener. The Stub therefore converts the incoming
     * binder with CcidListener.Stub.asInterface.
     */
    public abstract void setCcidListener(CcidListener paramCcidListener) throws RemoteException;

    public abstract  void  reboot() throws RemoteException;


    /**
     * Both strings are passed unchanged, and the result returns as an int flag.
     */
    public abstract boolean setProperties(String field,String value)throws RemoteException;

    /**
     * Service-side base class. A concrete service extends Stub, implements the interface methods
     * and hands this instance out as its IBinder. Incoming transactions reach the implementation
     * through onTransact.
     */
    public static abstract class Stub extends Binder
            implements IPosService {
        /**
         * Every Proxy call writes this string as the interface token, and every Stub case checks
         * it with enforceInterface, so client and service must use the identical string. The
         * constructor repeats the same literal when it attaches the interface.
         */
        private static final String DESCRIPTOR = "com.cylalix.smartpos.service.IPosService";
        /**
         * The TRANSACTION_ values are the wire contract. A Proxy method sends its code and
         * onTransact switches on it, so each code must be identical on both ends and unique within
         * the set, or a call reaches the wrong method. The codes are not contiguous and need not
         * follow declaration order.
         */
        static final int TRANSACTION_setTermConfig = 1031;
        static final int TRANSACTION_getTermConfig = 1032;
        static final int TRANSACTION_process = 1035;
        static final int TRANSACTION_setTLV = 1036;
        static final int TRANSACTION_getTLVList = 1037;
        static final int TRANSACTION_getTLV = 1038;
        static final int TRANSACTION_queryECBalance = 1039;
        static final int TRANSACTION_queryLogRecord = 1040;
        static final int TRANSACTION_setAIDParam = 1041;
        static final int TRANSACTION_getAIDParam = 1042;
        static final int TRANSACTION_clearAIDParam = 1043;
        static final int TRANSACTION_setCAPKParam = 1044;
        static final int TRANSACTION_getCAPKParam = 1045;
        static final int TRANSACTION_clearCAPKParam = 1046;
        static final int TRANSACTION_getTlvValue = 1048;
        static final int TRANSACTION_processForC = 1049;
        static final int TRANSACTION_getEmvCardLog = 1050;
        static final int TRANSACTION_generateKeyPair = 1054;
        static final int TRANSACTION_injectPublicKeyCertificate = 1055;
        static final int TRANSACTION_injectRootCertificate = 1056;
        static final int TRANSACTION_getCertificate = 1057;
        static final int TRANSACTION_deleteCertificate = 1058;
        static final int TRANSACTION_queryCertificates = 1059;
        static final int TRANSACTION_deleteKeyPair = 1060;
        static final int TRANSACTION_generateCSR = 1061;
        static final int TRANSACTION_encrypt = 1062;
        static final int TRANSACTION_decrypt = 1063;
        static final int TRANSACTION_injectPrivateKey = 1066;
        /**
         * Out of numeric sequence with its neighbours. Only equality between the two ends matters,
         * since the switch matches by value.
         */
        static final int TRANSACTION_updateUserKey = 1117;
        static final int TRANSACTION_setLed = 1090;
        /**
         * Lower than every other code. Because the switch labels are compile-time constants, a
         * duplicate value would fail compilation instead of misrouting a call.
         */
        static final int TRANSACTION_connectCPUCard = 1004;
        static final int TRANSACTION_transceive = 1214;
        static final int TRANSACTION_checkPermission = 1201;
        static final int TRANSACTION_switchScreenControlToK21 = 1204;
        static final int TRANSACTION_releaseK21ScreenControl = 1208;
        static final int TRANSACTION_getSignNum = 1205;
        static final int TRANSACTION_cancel = 1207;
        static final int TRANSACTION_getManufacturer = 1209;
        static final int TRANSACTION_getModel = 1210;
        static final int TRANSACTION_getOSVersion = 1211;
        static final int TRANSACTION_getAPILevel = 1212;
        static final int TRANSACTION_appInstall = 1215;
        static final int TRANSACTION_appUninstall = 1216;
        static final int TRANSACTION_getTamperStatus = 1231;
        static final int TRANSACTION_pbocProcess = 2002;
        static final int TRANSACTION_tradeResponse = 2003;
        static final int TRANSACTION_getMscDataSXF = 2004;
        static final int TRANSACTION_getDeviceSN = 2006;
        static final int TRANSACTION_setMscCardListener = 2007;
        static final int TRANSACTION_setICCardListener = 2008;
        static final int TRANSACTION_setNFCCardListener = 2009;
        static final int TRANSACTION_getReportICCardStatusData = 2010;
        static final int TRANSACTION_getReportNFCCardStatusData = 2011;
        static final int TRANSACTION_getEmvRandom = 2013;
        static final int TRANSACTION_startSubApplication = 2014;
        static final int TRANSACTION_querySubApplication = 2015;
        static final int TRANSACTION_subCommonUpdateMasterKey = 2101;
        static final int TRANSACTION_subCommonUpdateTDK = 2102;
        static final int TRANSACTION_subCommonUpdatePIK = 2103;
        static final int TRANSACTION_subCommonUpdateMAK = 2104;
        static final int TRANSACTION_subCommonCalculateMac = 2105;
        static final int TRANSACTION_subCommonGetMscData = 2106;
        static final int TRANSACTION_subCommonEncTrack2Data = 2107;
        static final int TRANSACTION_subCommonGetEncPinblock = 2108;
        static final int TRANSACTION_subCommonOpenMsc = 2109;
        static final int TRANSACTION_subCommonCloseMsc = 2110;
        static final int TRANSACTION_subCommonOpenIC = 2111;
        static final int TRANSACTION_subCommonCloseIC = 2112;
        static final int TRANSACTION_subCommonOpenNFC = 2113;
        static final int TRANSACTION_subCommonCloseNFC = 2114;
        static final int TRANSACTION_setSecurityChipListener = 2202;
        static final int TRANSACTION_getYLDefinedTerminalSN = 2302;
        static final int TRANSACTION_getEncryptedYLDefinedTerminalSN = 2303;
        static final int TRANSACTION_saveSystemFile = 2402;
        static final int TRANSACTION_loadSystemFile = 2403;
        static final int TRANSACTION_setSystemClock = 2404;
        static final int TRANSACTION_hideNavigation = 2405;
        static final int TRANSACTION_deleteSystemFile = 2406;
        static final int TRANSACTION_cloudposProcess = 2407;
        static final int TRANSACTION_reboot = 2408;
        static final int TRANSACTION_setProperties = 2409;
        static final int TRANSACTION_setCcidListener = 2501;
        static final int TRANSACTION_setICAIDParam = 2601;
        static final int TRANSACTION_getICAIDParam = 2602;
        static final int TRANSACTION_clearICAIDParam = 2603;
        static final int TRANSACTION_setRFAIDParam = 2604;
        static final int TRANSACTION_getRFAIDParam = 2605;
        static final int TRANSACTION_clearRFAIDParam = 2606;
        static final int TRANSACTION_switchAppEnable = 2607;
        static final int TRANSACTION_switchGPS = 2608;
        /**
         * The last code in the set. Adding a method needs a fresh value here, plus a Stub case and
         * a Proxy method that both use it.
         */
        static final int TRANSACTION_querySystemFiles = 2609;

        /**
         * Registers this object as the local implementation for the descriptor. That registration
         * is what lets queryLocalInterface in asInterface return it directly to callers in the
         * same process.
         */
        public Stub() {
            attachInterface(this, "com.cylalix.smartpos.service.IPosService");
        }

        /**
         * Turns an IBinder received from a service connection into an IPosService the client can
         * call.
         */
        public static IPosService asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder yields a null interface, not a Proxy that would fail on its first
                // call.
                return null;
            }
            // Non-null only when the binder is a Stub in this process registered under DESCRIPTOR.
            // Calls then skip parceling entirely and run on the caller's thread.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IPosService))) {
                return (IPosService) iin;
            }
            // A remote binder gets a new Proxy on every call. A Proxy holds nothing but the
            // binder, so several of them can wrap the same service.
            return new Proxy(obj);
        }

        /**
         * Returns the process-wide fallback, which stays null until setDefaultImpl succeeds with a
         * non-null value.
         */
        public static IPosService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Installs the fallback that every Proxy in the process uses when a remote stub does not
         * handle a transaction code.
         */
        public static boolean setDefaultImpl(IPosService impl) {
            // Once a non-null implementation is installed, any further call throws
            // IllegalStateException. The fallback can therefore never be replaced or cleared.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null argument is ignored and reported as false, which leaves the slot open for a
            // later call.
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * The Stub is itself the binder that the service returns and that gets sent across
         * processes.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. Each case checks the interface token, reads the arguments
         * in the order the matching Proxy wrote them and calls the abstract method. It then writes
         * the success marker and any result, and returns true to report the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query by writing DESCRIPTOR. This case reads
                // nothing from data and calls no interface method.
                case 1598968902:  //INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setTermConfig: {
                    // enforceInterface throws SecurityException if the caller's token differs from
                    // DESCRIPTOR. A call meant for another interface is thus rejected before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    EMVTermConfig emvTermConfig = null;
                    // A leading int of 0 means the client passed null. Any other value means an
                    // EMVTermConfig follows, and its CREATOR rebuilds it.
                    if (0 != data.readInt()) {
                        emvTermConfig = EMVTermConfig.CREATOR.createFromParcel(data);
                    }
                    setTermConfig(emvTermConfig);

                    // The success marker is written only after the method returns. An exception
                    // thrown by the implementation leaves onTransact before this point, so it is
                    // never reported as success.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTermConfig: {
                    data.enforceInterface(DESCRIPTOR);

                    // The implementation is called before anything is written. The reply therefore
                    // starts with the exception marker, which is what the Proxy reads first.
                    EMVTermConfig emvTermConfig = getTermConfig();
                    reply.writeNoException();

                    // A nullable result is written as marker 1 followed by the object, or as 0
                    // alone. The Proxy reads the marker before deciding whether to call the
                    // CREATOR.
                    if (emvTermConfig != null) {
                        reply.writeInt(1);
                        // Return values are flattened with flag 1 here, while the Proxy flattens
                        // its arguments with flag 0.
                        emvTermConfig.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Unpacks the transaction data and the listener, then calls process. The reply
                // carries only the success marker, so any outcome can reach the client only
                // through the listener or a later call.
                case TRANSACTION_process: {
                    data.enforceInterface(DESCRIPTOR);

                    EMVTransData emvTransData = null;
                    if (0 != data.readInt()) {
                        emvTransData = EMVTransData.CREATOR.createFromParcel(data);
                    }
                    // readStrongBinder yields the client's listener binder, and
                    // PosServiceListener.Stub.asInterface wraps it, or gives null when the client
                    // sent a null binder.
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    process(emvTransData, posServiceListener);

                    reply.writeNoException();
                    return true;
                }
                // The tag int is read before the value array, matching the Proxy's write order.
                case TRANSACTION_setTLV: {
                    data.enforceInterface(DESCRIPTOR);

                    int tagID = data.readInt();
                    byte[] value = data.createByteArray();

                    setTLV(tagID, value);

                    reply.writeNoException();
                    return true;
                }
                // createIntArray returns null for a null array, so the implementation can receive
                // a null tag list.
                case TRANSACTION_getTLVList: {
                    data.enforceInterface(DESCRIPTOR);

                    int[] tagList = data.createIntArray();

                    byte[] tlvs = getTLVList(tagList);
                    reply.writeNoException();

                    // The result array follows the success marker. A null result is carried as
                    // null.
                    reply.writeByteArray(tlvs);

                    return true;
                }
                // Takes one int and returns one byte array, with no null marker, since byte arrays
                // encode null themselves.
                case TRANSACTION_getTLV: {
                    data.enforceInterface(DESCRIPTOR);

                    int tagID = data.readInt();

                    byte[] value = getTLV(tagID);
                    reply.writeNoException();

                    reply.writeByteArray(value);
                    return true;
                }
                // The int is read before the call. The Balance result uses the 1 or 0 marker.
                case TRANSACTION_queryECBalance: {
                    data.enforceInterface(DESCRIPTOR);

                    int pboctype = data.readInt();

                    final Balance balance = queryECBalance(pboctype);
                    reply.writeNoException();

                    if (balance != null) {
                        reply.writeInt(1);
                        balance.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads one int and returns a typed list. It shares its layout with getEmvCardLog
                // except that no listener is read.
                case TRANSACTION_queryLogRecord: {
                    data.enforceInterface(DESCRIPTOR);

                    int pboctype = data.readInt();

                    final List<EMVCardLog> emvCardList = queryLogRecord(pboctype);

                    reply.writeNoException();

                    // writeTypedList writes the list size and then each element with its own
                    // marker. A null list is encoded so that the Proxy's createTypedArrayList
                    // returns null.
                    reply.writeTypedList(emvCardList);

                    return true;
                }
                // The AID parameter bytes are passed through unchanged. Nothing comes back besides
                // the success marker.
                case TRANSACTION_setAIDParam: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] aid = data.createByteArray();
                    setAIDParam(aid);
                    reply.writeNoException();
                    return true;
                }
                // The stored parameters come back wrapped in ByteArray. A null result is sent as a
                // 0 marker.
                case TRANSACTION_getAIDParam: {
                    data.enforceInterface(DESCRIPTOR);

                    ByteArray aids = getAIDParam();
                    reply.writeNoException();

                    if (aids != null) {
                        reply.writeInt(1);

                        aids.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // No arguments and no result. Only the token is checked before the call.
                case TRANSACTION_clearAIDParam: {
                    data.enforceInterface(DESCRIPTOR);
                    clearAIDParam();
                    reply.writeNoException();
                    return true;
                }
                // Same layout as setAIDParam under its own code. Only the code decides which store
                // the bytes reach.
                case TRANSACTION_setCAPKParam: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] capk = data.createByteArray();
                    setCAPKParam(capk);
                    reply.writeNoException();
                    return true;
                }
                // The ByteArray result uses the same 1 or 0 marker as getAIDParam.
                case TRANSACTION_getCAPKParam: {
                    data.enforceInterface(DESCRIPTOR);

                    ByteArray capks = getCAPKParam();
                    reply.writeNoException();

                    if (capks != null) {

                        reply.writeInt(1);
                        capks.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Mirrors clearAIDParam: only the token is checked, then the implementation is
                // called.
                case TRANSACTION_clearCAPKParam: {
                    data.enforceInterface(DESCRIPTOR);
                    clearCAPKParam();
                    reply.writeNoException();
                    return true;
                }
                // Reads one int and returns one byte array, the same shape as getTLV but under a
                // separate code.
                case TRANSACTION_getTlvValue: {
                    data.enforceInterface(DESCRIPTOR);

                    int id = data.readInt();
                    byte[] block = getTlvValue(id);
                    reply.writeNoException();

                    reply.writeByteArray(block);
                    return true;
                }
                // Reads three values in order: the marker and EMVTransData, the listener binder,
                // then the trailing int. The int must come last because the Proxy writes it after
                // the binder.
                case TRANSACTION_processForC: {
                    data.enforceInterface(DESCRIPTOR);
                    EMVTransData emvTransData = null;
                    if (0 != data.readInt()) {
                        emvTransData = EMVTransData.CREATOR.createFromParcel(data);
                    }
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());
                    int pboctype = data.readInt();

                    processForC(emvTransData, posServiceListener, pboctype);

                    reply.writeNoException();
                    return true;
                }
                // Reads the int before the listener binder. The returned list is written with
                // writeTypedList after the success marker.
                case TRANSACTION_getEmvCardLog: {
                    data.enforceInterface(DESCRIPTOR);

                    int pboctype = data.readInt();

                    PosServiceListener listener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    List<EMVCardLog> xcardLog = getEmvCardLog(pboctype, listener);
                    reply.writeNoException();

                    reply.writeTypedList(xcardLog);

                    return true;
                }
                // Reads the alias string, then two ints, in the order the Proxy wrote them. Only
                // the success marker is returned.
                case TRANSACTION_generateKeyPair: {
                    data.enforceInterface(DESCRIPTOR);
                    String alias = data.readString();
                    int keytype = data.readInt();
                    int size = data.readInt();

                    generateKeyPair(alias, keytype, size);

                    reply.writeNoException();
                    return true;
                }
                // Reads two strings, a byte array and an int. The boolean result goes back as 1
                // for true and 0 for false.
                case TRANSACTION_injectPublicKeyCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    String alias = data.readString();
                    String name = data.readString();
                    byte[] cer = data.createByteArray();
                    int keytype = data.readInt();

                    boolean result = injectPublicKeyCertificate(alias, name, cer, keytype);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads an int, a string, a byte array and an int. Here the first argument is an
                // int, whereas injectPublicKeyCertificate starts with a string.
                case TRANSACTION_injectRootCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();
                    String alias = data.readString();
                    byte[] cer = data.createByteArray();
                    int keytype = data.readInt();

                    boolean result = injectRootCertificate(pboctype, alias, cer, keytype);
                    reply.writeNoException();

                    reply.writeInt(result ? 1 : 0);

                    return true;
                }
                // Three arguments in int, string, int order. The certificate bytes come back as a
                // possibly null array.
                case TRANSACTION_getCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();
                    String alias = data.readString();
                    int keytype = data.readInt();

                    byte[] cert = getCertificate(pboctype, alias, keytype);
                    reply.writeNoException();

                    reply.writeByteArray(cert);
                    return true;
                }
                // Reads an int and then a string. The result goes back as 1 or 0.
                case TRANSACTION_deleteCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();
                    String alias = data.readString();

                    boolean result = deleteCertificate(pboctype, alias);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The String array is written with writeStringArray. A null array is sent so that
                // the Proxy's createStringArray returns null.
                case TRANSACTION_queryCertificates: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();

                    String[] certs = queryCertificates(pboctype);
                    reply.writeNoException();
                    reply.writeStringArray(certs);
                    return true;
                }
                // Takes one alias string and reports the boolean outcome as 1 or 0.
                case TRANSACTION_deleteKeyPair: {
                    data.enforceInterface(DESCRIPTOR);

                    String alias = data.readString();

                    boolean result = deleteKeyPair(alias);
                    reply.writeNoException();

                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads the alias, then a marker-prefixed X500Principal. A 0 marker passes null to
                // generateCSR.
                case TRANSACTION_generateCSR: {
                    data.enforceInterface(DESCRIPTOR);
                    String alias = data.readString();

                    X500Principal principal = null;
                    if (0 != data.readInt()) {
                        principal = X500Principal.CREATOR.createFromParcel(data);
                    }
                    byte[] csr = generateCSR(alias, principal);
                    reply.writeNoException();
                    reply.writeByteArray(csr);
                    return true;
                }
                // Reads an int, a string and the source bytes in that order. The resulting bytes,
                // or null, follow the success marker.
                case TRANSACTION_encrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();
                    String alias = data.readString();
                    byte[] srcBlock = data.createByteArray();

                    byte[] enBlock = encrypt(pboctype, alias, srcBlock);
                    reply.writeNoException();
                    reply.writeByteArray(enBlock);
                    return true;
                }
                // Same argument layout as encrypt under a different code. Only the code decides
                // which method runs.
                case TRANSACTION_decrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();
                    String alias = data.readString();
                    byte[] srcBlock = data.createByteArray();

                    byte[] block = decrypt(pboctype, alias, srcBlock);
                    reply.writeNoException();

                    reply.writeByteArray(block);
                    return true;
                }
                // The byte array comes first and the int second, the reverse of most calls here,
                // where ints lead.
                case TRANSACTION_injectPrivateKey: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] key = data.createByteArray();
                    int keytype = data.readInt();

                    boolean result = injectPrivateKey(key, keytype);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads five values in the fixed order int, int, bytes, int, bytes. The boolean
                // outcome goes back as 1 or 0.
                case TRANSACTION_updateUserKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int keyType = data.readInt();
                    int mainKeyIndex = data.readInt();
                    byte[] checkBeforeUpdate = data.createByteArray();
                    int keyIndex = data.readInt();
                    byte[] keyData = data.createByteArray();

                    boolean result = updateUserKey(keyType, mainKeyIndex, checkBeforeUpdate, keyIndex, keyData);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setLed: {
                    data.enforceInterface(DESCRIPTOR);
                    int color = data.readInt();
                    // The boolean travels as an int. It starts false and becomes true for any
                    // nonzero value.
                    boolean open = false;
                    if (0 != data.readInt()) {
                        open = true;
                    }

                    setLed(color, open);
                    reply.writeNoException();
                    return true;
                }
                // Takes no arguments. The ATR result uses the 1 or 0 marker.
                case TRANSACTION_connectCPUCard: {
                    data.enforceInterface(DESCRIPTOR);

                    ATR atr = connectCPUCard();
                    reply.writeNoException();
                    if (atr != null) {
                        reply.writeInt(1);

                        atr.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // One byte array in and one out, with no other framing. A null in either direction
                // is carried as null.
                case TRANSACTION_transceive: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] block = data.createByteArray();
                    byte[] resdata = transceive(block);
                    reply.writeNoException();
                    reply.writeByteArray(resdata);
                    return true;
                }
                // Sends the permission string to the implementation and returns its answer as 1 or
                // 0.
                case TRANSACTION_checkPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String permission = data.readString();
                    boolean result = checkPermission(permission);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Reads the string array and then three ints, matching the order
                // switchScreenControlToK21 writes them.
                case TRANSACTION_switchScreenControlToK21: {
                    data.enforceInterface(DESCRIPTOR);

                    String[] pkgNames = data.createStringArray();
                    int priority = data.readInt();
                    int level = data.readInt();
                    int delayPlay = data.readInt();

                    boolean b = switchScreenControlToK21(pkgNames, priority, level, delayPlay);

                    reply.writeNoException();
                    reply.writeInt(b ? 1 : 0);
                    return true;
                }
                // GetSignResponseEntity uses the same 1 or 0 marker as the other Parcelable
                // results.
                case TRANSACTION_getSignNum: {
                    data.enforceInterface(DESCRIPTOR);
                    GetSignResponseEntity resEntity = getSignNum();
                    reply.writeNoException();
                    if (resEntity != null) {
                        reply.writeInt(1);
                        resEntity.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // No arguments. The boolean answer goes back as 1 or 0.
                case TRANSACTION_releaseK21ScreenControl: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = releaseK21ScreenControl();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Carries no arguments and no result. Like every void call here, the Proxy still
                // waits for this reply.
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                // This case and the three that follow take no arguments and send back one string,
                // which may be null.
                case TRANSACTION_getManufacturer: {
                    data.enforceInterface(DESCRIPTOR);
                    String manufacturer = getManufacturer();
                    reply.writeNoException();
                    reply.writeString(manufacturer);
                    return true;
                }
                case TRANSACTION_getModel: {
                    data.enforceInterface(DESCRIPTOR);
                    String model = getModel();
                    reply.writeNoException();
                    reply.writeString(model);
                    return true;
                }
                case TRANSACTION_getOSVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String ver = getOSVersion();
                    reply.writeNoException();
                    reply.writeString(ver);
                    return true;
                }
                case TRANSACTION_getAPILevel: {
                    data.enforceInterface(DESCRIPTOR);
                    String apilevel = getAPILevel();
                    reply.writeNoException();
                    reply.writeString(apilevel);
                    return true;
                }
                // Sends back whatever string the implementation returns. The Stub adds no status
                // of its own.
                case TRANSACTION_appInstall: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgPath = data.readString();
                    String result = appInstall(pkgPath);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Same shape as appInstall: one string in, one string out.
                case TRANSACTION_appUninstall: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();
                    String result = appUninstall(pkgName);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // The int status is written exactly as the implementation returns it.
                case TRANSACTION_getTamperStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int status = getTamperStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                // Reads two ints and then a string. The int result is written as is, so its
                // meaning is defined only by the implementation.
                case TRANSACTION_pbocProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    int pboctype = data.readInt();
                    int msgType = data.readInt();
                    String json = data.readString();

                    int type = pbocProcess(pboctype, msgType, json);
                    reply.writeNoException();
                    reply.writeInt(type);
                    return true;
                }
                // Reads two strings in order. The int result is passed through untouched.
                case TRANSACTION_tradeResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    String sid = data.readString();
                    String msg = data.readString();

                    int resByte = tradeResponse(sid, msg);

                    reply.writeNoException();
                    reply.writeInt(resByte);
                    return true;
                }
                // Reads two single bytes and then a byte array. The result array follows the
                // success marker.
                case TRANSACTION_getMscDataSXF: {
                    data.enforceInterface(DESCRIPTOR);
                    byte type = data.readByte();
                    byte byLen = data.readByte();
                    byte[] fileStr = data.createByteArray();
                    byte[] resdata = getMscDataSXF(type, byLen, fileStr);
                    reply.writeNoException();
                    reply.writeByteArray(resdata);
                    return true;
                }
                // DeviceInfo uses the 1 or 0 null marker like the other Parcelable results.
                case TRANSACTION_getDeviceSN: {
                    data.enforceInterface(DESCRIPTOR);

                    DeviceInfo deviceInfo = getDeviceSN();
                    reply.writeNoException();

                    if (deviceInfo != null) {
                        reply.writeInt(1);

                        deviceInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Converts the incoming binder to a PosServiceListener and passes it on. Whether a
                // new registration replaces an earlier one is up to the implementation.
                case TRANSACTION_setMscCardListener: {
                    data.enforceInterface(DESCRIPTOR);
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    setMscCardListener(posServiceListener);

                    reply.writeNoException();
                    return true;
                }
                // Same conversion as setMscCardListener under its own code.
                case TRANSACTION_setICCardListener: {
                    data.enforceInterface(DESCRIPTOR);
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    setICCardListener(posServiceListener);

                    reply.writeNoException();
                    return true;
                }
                // Same conversion under the NFC listener code. A null binder yields a null
                // listener.
                case TRANSACTION_setNFCCardListener: {
                    data.enforceInterface(DESCRIPTOR);
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    setNFCCardListener(posServiceListener);

                    reply.writeNoException();
                    return true;
                }
                // No arguments. The byte array result, or null, follows the success marker.
                case TRANSACTION_getReportICCardStatusData: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] bs = getReportICCardStatusData();
                    reply.writeNoException();

                    reply.writeByteArray(bs);
                    return true;
                }
                // Same layout as getReportICCardStatusData under its own code.
                case TRANSACTION_getReportNFCCardStatusData: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] bs = getReportNFCCardStatusData();
                    reply.writeNoException();

                    reply.writeByteArray(bs);
                    return true;
                }
                // No arguments. CommandResponseData comes back behind the 1 or 0 marker.
                case TRANSACTION_getEmvRandom: {
                    data.enforceInterface(DESCRIPTOR);
                    CommandResponseData emvRandom = getEmvRandom();
                    reply.writeNoException();

                    if (emvRandom != null) {
                        reply.writeInt(1);
                        emvRandom.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads one package-name string. The response uses the 1 or 0 marker.
                case TRANSACTION_startSubApplication: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();

                    CommandResponseData response = startSubApplication(pkgName);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // No arguments. The nullable response is encoded like startSubApplication's.
                case TRANSACTION_querySubApplication: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = querySubApplication();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The four key-update cases share one layout: one string in, a nullable
                // CommandResponseData out.
                case TRANSACTION_subCommonUpdateMasterKey: {
                    data.enforceInterface(DESCRIPTOR);
                    String keyData = data.readString();

                    CommandResponseData response = subCommonUpdateMasterKey(keyData);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same single-string layout as subCommonUpdateMasterKey.
                case TRANSACTION_subCommonUpdateTDK: {
                    data.enforceInterface(DESCRIPTOR);
                    String keyData = data.readString();

                    CommandResponseData response = subCommonUpdateTDK(keyData);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Same single-string layout as the other key updates.
                case TRANSACTION_subCommonUpdatePIK: {
                    data.enforceInterface(DESCRIPTOR);
                    String keyData = data.readString();

                    CommandResponseData response = subCommonUpdatePIK(keyData);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Last of the four single-string key-update cases.
                case TRANSACTION_subCommonUpdateMAK: {
                    data.enforceInterface(DESCRIPTOR);
                    String keyData = data.readString();

                    CommandResponseData response = subCommonUpdateMAK(keyData);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads a string, a byte and a string in that order. The byte is read with
                // readByte to match the Proxy's writeByte.
                case TRANSACTION_subCommonCalculateMac: {
                    data.enforceInterface(DESCRIPTOR);
                    String strAPDU = data.readString();
                    byte byLen = data.readByte();
                    String inputData = data.readString();

                    CommandResponseData response = subCommonCalculateMac(strAPDU, byLen, inputData);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads a string and then a byte. It is one of the few cases returning CardInfo,
                // still behind the 1 or 0 marker.
                case TRANSACTION_subCommonGetMscData: {
                    data.enforceInterface(DESCRIPTOR);
                    String mscData = data.readString();
                    byte byLen = data.readByte();

                    CardInfo cardInfo = subCommonGetMscData(mscData, byLen);
                    reply.writeNoException();

                    if (cardInfo != null) {
                        reply.writeInt(1);
                        cardInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads two strings in parameter order and returns a nullable response.
                case TRANSACTION_subCommonEncTrack2Data: {
                    data.enforceInterface(DESCRIPTOR);
                    String track2 = data.readString();
                    String key = data.readString();

                    CommandResponseData response = subCommonEncTrack2Data(track2, key);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads five values in the order string, int, byte, string, string. Any change on
                // one side shifts every later read on the other.
                case TRANSACTION_subCommonGetEncPinblock: {
                    data.enforceInterface(DESCRIPTOR);
                    String pinLimit = data.readString();
                    int timeout = data.readInt();
                    byte stin = data.readByte();
                    String stext = data.readString();
                    String pan = data.readString();

                    CommandResponseData response = subCommonGetEncPinblock(pinLimit, timeout, stin, stext, pan);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // The open and close cases for Msc, IC and NFC all take no arguments and return a
                // nullable CommandResponseData.
                case TRANSACTION_subCommonOpenMsc: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = subCommonOpenMsc();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_subCommonCloseMsc: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = subCommonCloseMsc();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_subCommonOpenIC: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = subCommonOpenIC();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_subCommonCloseIC: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = subCommonCloseIC();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_subCommonOpenNFC: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = subCommonOpenNFC();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_subCommonCloseNFC: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = subCommonCloseNFC();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Converts the incoming binder with PosServiceListener.Stub.asInterface before
                // passing it on. Only the success marker is returned.
                case TRANSACTION_setSecurityChipListener: {
                    data.enforceInterface(DESCRIPTOR);
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    setSecurityChipListener(posServiceListener);

                    reply.writeNoException();
                    return true;
                }
                // No arguments. The nullable response is written behind the marker.
                case TRANSACTION_getYLDefinedTerminalSN: {
                    data.enforceInterface(DESCRIPTOR);

                    CommandResponseData response = getYLDefinedTerminalSN();
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads two byte arrays in parameter order before the call.
                case TRANSACTION_getEncryptedYLDefinedTerminalSN: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] keyName = data.createByteArray();
                    byte[] block = data.createByteArray();

                    CommandResponseData response = getEncryptedYLDefinedTerminalSN(keyName, block);
                    reply.writeNoException();

                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Reads two strings, then writes the boolean result as 1 or 0.
                case TRANSACTION_saveSystemFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();
                    String filePath = data.readString();

                    boolean result = saveSystemFile(fileName, filePath);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Returns a string that may be null, written after the success marker.
                case TRANSACTION_loadSystemFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();

                    String result = loadSystemFile(fileName);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // The time string is passed unchanged. The boolean outcome goes back as 1 or 0.
                case TRANSACTION_setSystemClock: {
                    data.enforceInterface(DESCRIPTOR);
                    String time = data.readString();

                    boolean result = setSystemClock(time);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // createIntArray yields null when the client sent null, so the implementation can
                // receive null.
                case TRANSACTION_hideNavigation: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] time = data.createIntArray();

                    hideNavigation(time);
                    reply.writeNoException();
                    return true;
                }
                // One string in, boolean out as 1 or 0.
                case TRANSACTION_deleteSystemFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();

                    boolean result = deleteSystemFile(fileName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Identical wire layout to process, marker and EMVTransData followed by the
                // listener binder, but routed to cloudposProcess by its own code.
                case TRANSACTION_cloudposProcess: {
                    data.enforceInterface(DESCRIPTOR);

                    EMVTransData emvTransData = null;
                    if (0 != data.readInt()) {
                        emvTransData = EMVTransData.CREATOR.createFromParcel(data);
                    }
                    PosServiceListener posServiceListener = com.cylalix.smartpos.service.PosServiceListener.Stub
                            .asInterface(data.readStrongBinder());

                    cloudposProcess(emvTransData, posServiceListener);

                    reply.writeNoException();
                    return true;
                }
                // Calls reboot and only then writes the success marker. If the call does not
                // return, no reply is produced.
                case TRANSACTION_reboot: {
                    data.enforceInterface(DESCRIPTOR);
                    reboot();
                    reply.writeNoException();
                    return true;
                }
                // Reads the two strings in order and returns the boolean as 1 or 0.
                case TRANSACTION_setProperties: {
                    data.enforceInterface(DESCRIPTOR);
                    String field = data.readString();
                    String value = data.readString();

                    boolean result = setProperties(field, value);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The only case that converts its binder with CcidListener.Stub.asInterface
                // instead of the PosServiceListener stub.
                case TRANSACTION_setCcidListener: {
                    data.enforceInterface(DESCRIPTOR);
                    CcidListener ccidListener = com.cylalix.smartpos.service.CcidListener.Stub
                            .asInterface(data.readStrongBinder());

                    setCcidListener(ccidListener);

                    reply.writeNoException();
                    return true;
                }
                // The IC and RF AID cases repeat the set, get and clear pattern of the AID and
                // CAPK cases under codes of their own.
                case TRANSACTION_setICAIDParam: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] aid = data.createByteArray();
                    setICAIDParam(aid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getICAIDParam: {
                    data.enforceInterface(DESCRIPTOR);

                    ByteArray aids = getICAIDParam();
                    reply.writeNoException();

                    if (aids != null) {
                        reply.writeInt(1);
                        aids.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_clearICAIDParam: {
                    data.enforceInterface(DESCRIPTOR);
                    clearICAIDParam();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRFAIDParam: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] aid = data.createByteArray();
                    setRFAIDParam(aid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRFAIDParam: {
                    data.enforceInterface(DESCRIPTOR);

                    ByteArray aids = getRFAIDParam();
                    reply.writeNoException();

                    if (aids != null) {
                        reply.writeInt(1);
                        aids.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_clearRFAIDParam: {
                    data.enforceInterface(DESCRIPTOR);
                    clearRFAIDParam();
                    reply.writeNoException();
                    return true;
                }
                // The flag is read as an int, and any nonzero value becomes true.
                case TRANSACTION_switchAppEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();
                    boolean enable = 0 != data.readInt();

                    boolean result = switchAppEnable(pkgName, enable);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Same int-to-boolean decoding as switchAppEnable. The result goes back as 1 or 0.
                case TRANSACTION_switchGPS: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isOpen = 0 != data.readInt();

                    boolean result = switchGPS(isOpen);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // One path string in. The returned String array, possibly null, is written with
                // writeStringArray.
                case TRANSACTION_querySystemFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();

                    String[] files = querySystemFiles(path);
                    reply.writeNoException();
                    reply.writeStringArray(files);
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the platform's own codes and
            // returns false for anything else. A false result is what makes the Proxy try the
            // default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPosService {
            // used when the remote side does not handle a transaction
            public static IPosService sDefaultImpl;
            /**
             * The remote service binder. Every call goes through it, and asBinder hands it out
             * unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface. It returns the same token that is written ahead of each
             * call's arguments.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends the configuration or a null marker. The reply is read only for an exception.
             */
            @Override
            public void setTermConfig(EMVTermConfig paramEMVTermConfig)
                    throws RemoteException {
                // Two Parcels come from the platform pool, one for the request and one for the
                // reply. Both go back in finally on every path, including early returns and
                // exceptions.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument.
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (paramEMVTermConfig != null) {
                        localParcel.writeInt(1);
                        // The argument is flattened with flag 0, and the Stub rebuilds it with
                        // EMVTermConfig.CREATOR after seeing the 1 marker.
                        paramEMVTermConfig.writeToParcel(localParcel, 0);
                    } else {
                        localParcel.writeInt(0);
                    }
                    // Flags 0 make transact wait for the reply. A false result means the remote
                    // side did not handle the code; if a default implementation is installed, the
                    // call is forwarded to it and the reply is ignored.
                    if (!this.mRemote.transact(TRANSACTION_setTermConfig, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setTermConfig(paramEMVTermConfig);
                        return;
                    }
                    // Rethrows any exception the service recorded in the reply. On success it
                    // consumes the marker, so later reads start at the result.
                    localParcel2.readException();
                    return;
                } finally {
                    // Recycling returns both Parcels to the pool. Any result therefore has to be
                    // read out before finally runs.
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Sends only the token. The result is decoded from the reply's marker.
             */
            @Override
            public EMVTermConfig getTermConfig() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getTermConfig, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTermConfig();
                    }
                    localParcel2.readException();
                    EMVTermConfig localEMVTermConfig;
                    // A 0 marker maps to null. Otherwise the CREATOR reads the object from the
                    // reply.
                    if (0 != localParcel2.readInt()) {
                        localEMVTermConfig = EMVTermConfig.CREATOR.createFromParcel(localParcel2);
                    } else {
                        localEMVTermConfig = null;
                    }
                    return localEMVTermConfig;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Sends the transaction data and the listener binder, then waits for the success
             * marker.
             */
            @Override
            public void process(EMVTransData paramEMVTransData,
                                PosServiceListener paramPosServiceListener)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (paramEMVTransData != null) {
                        localParcel.writeInt(1);
                        paramEMVTransData.writeToParcel(localParcel, 0);
                    } else {
                        localParcel.writeInt(0);
                    }
                    // Only the listener's binder is sent. A null listener becomes a null binder,
                    // which the Stub turns back into null.
                    localParcel.writeStrongBinder(paramPosServiceListener != null ? paramPosServiceListener.asBinder() : null);

                    if (!this.mRemote.transact(TRANSACTION_process, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().process(paramEMVTransData, paramPosServiceListener);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Writes the int and then the array, the order the Stub reads them.
             */
            @Override
            public void setTLV(int paramInt, byte[] paramArrayOfByte)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeInt(paramInt);
                    localParcel.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_setTLV, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setTLV(paramInt, paramArrayOfByte);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * The result is assigned inside try and returned after finally. The early
             * default-implementation return also runs finally first.
             */
            @Override
            public byte[] getTLVList(int[] paramArrayOfInt) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                byte[] arrayOfByte;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeIntArray(paramArrayOfInt);

                    if (!this.mRemote.transact(TRANSACTION_getTLVList, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTLVList(paramArrayOfInt);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfByte;
            }

            /**
             * Same pattern as getTLVList with a single int argument.
             */
            @Override
            public byte[] getTLV(int paramInt) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                byte[] arrayOfByte;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(paramInt);

                    if (!this.mRemote.transact(TRANSACTION_getTLV, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTLV(paramInt);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfByte;
            }

            /**
             * Writes one int. The Balance is rebuilt only when the marker is nonzero.
             */
            @Override
            public Balance queryECBalance(int pboctype)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(pboctype);

                    if (!this.mRemote.transact(TRANSACTION_queryECBalance, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryECBalance(pboctype);
                    }
                    localParcel2.readException();
                    Balance balance = null;

                    if (0 != localParcel2.readInt()) {
                        balance = Balance.CREATOR.createFromParcel(localParcel2);
                    }
                    return balance;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * createTypedArrayList returns null when the service wrote a null list; otherwise it
             * returns a new ArrayList built element by element with EMVCardLog.CREATOR.
             */
            @Override
            public List<EMVCardLog> queryLogRecord(int pboctype) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(pboctype);

                    if (!this.mRemote.transact(TRANSACTION_queryLogRecord, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryLogRecord(pboctype);
                    }
                    localParcel2.readException();
                    return localParcel2.createTypedArrayList(EMVCardLog.CREATOR);
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }

            }

            /**
             * Sends the bytes and waits for the reply. Only an exception can signal a failure.
             */
            @Override
            public void setAIDParam(byte[] paramArrayOfByte)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_setAIDParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAIDParam(paramArrayOfByte);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Reads the marker and rebuilds the ByteArray only when it is nonzero.
             */
            @Override
            public ByteArray getAIDParam() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getAIDParam, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAIDParam();
                    }
                    localParcel2.readException();
                    ByteArray byteArray = null;
                    if (0 != localParcel2.readInt()) {
                        byteArray = ByteArray.CREATOR.createFromParcel(localParcel2);
                    }

                    return byteArray;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only. The call still blocks until the service replies.
             */
            @Override
            public void clearAIDParam() throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_clearAIDParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearAIDParam();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Same layout as setAIDParam under the CAPK code.
             */
            @Override
            public void setCAPKParam(byte[] paramArrayOfByte)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_setCAPKParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCAPKParam(paramArrayOfByte);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Same decoding as getAIDParam under the CAPK code.
             */
            @Override
            public ByteArray getCAPKParam() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getCAPKParam, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCAPKParam();
                    }
                    localParcel2.readException();
                    ByteArray arrayOfByte = null;

                    if (0 != localParcel2.readInt()) {
                        arrayOfByte = ByteArray.CREATOR.createFromParcel(localParcel2);
                    }

                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, under the CAPK clear code.
             */
            @Override
            public void clearCAPKParam() throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_clearCAPKParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearCAPKParam();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Sends the transaction data, the listener binder and a trailing int in that order.
             */
            @Override
            public void processForC(EMVTransData paramEMVTransData,
                                    PosServiceListener paramPosServiceListener, int paramInt)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (paramEMVTransData != null) {
                        localParcel.writeInt(1);
                        paramEMVTransData.writeToParcel(localParcel, 0);
                    } else {
                        localParcel.writeInt(0);
                    }
                    localParcel.writeStrongBinder(paramPosServiceListener != null ? paramPosServiceListener.asBinder() : null);

                    // The int goes after the binder. Moving it would misalign the Stub's reads.
                    localParcel.writeInt(paramInt);
                    if (!this.mRemote.transact(TRANSACTION_processForC, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().processForC(paramEMVTransData, paramPosServiceListener, paramInt);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Writes one int and returns the reply's byte array, which may be null.
             */
            @Override
            public byte[] getTlvValue(int paramInt) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                byte[] arrayOfByte;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(paramInt);
                    if (!this.mRemote.transact(TRANSACTION_getTlvValue, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTlvValue(paramInt);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfByte;
            }

            /**
             * The second parameter is the listener despite its name. Its binder is written after
             * the int.
             */
            @Override
            public List<EMVCardLog> getEmvCardLog(int pboctype, PosServiceListener type)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(pboctype);
                    localParcel1.writeStrongBinder(type != null ? type.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_getEmvCardLog, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getEmvCardLog(pboctype, type);
                    }
                    localParcel2.readException();
                    return localParcel2.createTypedArrayList(EMVCardLog.CREATOR);
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }

            }

            /**
             * Writes the alias and two ints. Nothing is returned beyond the exception check.
             */
            @Override
            public void generateKeyPair(String paramString, int paramInt1,
                                        int paramInt2) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(paramString);
                    localParcel.writeInt(paramInt1);
                    localParcel.writeInt(paramInt2);
                    if (!this.mRemote.transact(TRANSACTION_generateKeyPair, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().generateKeyPair(paramString, paramInt1, paramInt2);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Writes two strings, the byte array and the int. The boolean is decoded from the
             * reply.
             */
            @Override
            public boolean injectPublicKeyCertificate(String storeType,
                                                      String paramString1, byte[] paramArrayOfByte, int paramInt)
                    throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(storeType);
                    localParcel.writeString(paramString1);
                    localParcel.writeByteArray(paramArrayOfByte);
                    localParcel.writeInt(paramInt);
                    if (!this.mRemote.transact(TRANSACTION_injectPublicKeyCertificate, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().injectPublicKeyCertificate(storeType, paramString1, paramArrayOfByte, paramInt);
                    }
                    localParcel2.readException();
                    // Any nonzero int reads as true, matching the Stub's 1 or 0 encoding.
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Unlike injectPublicKeyCertificate, an int leads here, followed by a string, the
             * bytes and a second int.
             */
            @Override
            public boolean injectRootCertificate(int paramInt1, String paramString,
                                                 byte[] paramArrayOfByte, int paramInt2) throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeInt(paramInt1);
                    localParcel.writeString(paramString);
                    localParcel.writeByteArray(paramArrayOfByte);
                    localParcel.writeInt(paramInt2);
                    if (!this.mRemote.transact(TRANSACTION_injectRootCertificate, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().injectRootCertificate(paramInt1, paramString, paramArrayOfByte, paramInt2);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Writes int, string, int. The certificate bytes are read from the reply and may be
             * null.
             */
            @Override
            public byte[] getCertificate(int paramInt1, String paramString,
                                         int paramInt2) throws RemoteException {
                byte[] arrayOfByte = null;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(paramInt1);
                    localParcel1.writeString(paramString);
                    localParcel1.writeInt(paramInt2);
                    if (!this.mRemote.transact(TRANSACTION_getCertificate, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCertificate(paramInt1, paramString, paramInt2);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes an int and a string. The boolean is decoded from the reply's int.
             */
            @Override
            public boolean deleteCertificate(int paramInt, String paramString)
                    throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeInt(paramInt);
                    localParcel.writeString(paramString);
                    if (!this.mRemote.transact(TRANSACTION_deleteCertificate, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteCertificate(paramInt, paramString);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * createStringArray returns null when the service wrote a null array.
             */
            @Override
            public String[] queryCertificates(int paramInt)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String[] arrayOfString;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(paramInt);
                    if (!this.mRemote.transact(TRANSACTION_queryCertificates, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryCertificates(paramInt);
                    }
                    localParcel2.readException();
                    arrayOfString = localParcel2.createStringArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfString;
            }

            /**
             * One string out, one boolean back.
             */
            @Override
            public boolean deleteKeyPair(String paramString)
                    throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(paramString);
                    if (!this.mRemote.transact(TRANSACTION_deleteKeyPair, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteKeyPair(paramString);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Writes the alias, then either a 1 marker and the principal or a 0 marker.
             */
            @Override
            public byte[] generateCSR(String paramString,
                                      X500Principal paramX500Principal) throws RemoteException {
                byte[] arrayOfByte = null;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(paramString);
                    // The marker lets the Stub tell a null principal apart from one that is
                    // present.
                    if (paramX500Principal != null) {
                        localParcel1.writeInt(1);
                        paramX500Principal.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_generateCSR, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().generateCSR(paramString, paramX500Principal);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes int, string and the source bytes. The result bytes come straight from the
             * reply.
             */
            @Override
            public byte[] encrypt(int paramInt, String paramString,
                                  byte[] paramArrayOfByte) throws RemoteException {
                byte[] arrayOfByte = null;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(paramInt);
                    localParcel1.writeString(paramString);
                    localParcel1.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_encrypt, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encrypt(paramInt, paramString, paramArrayOfByte);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Same layout as encrypt. Only the transaction code distinguishes the two calls.
             */
            @Override
            public byte[] decrypt(int paramInt, String paramString,
                                  byte[] paramArrayOfByte) throws RemoteException {
                byte[] arrayOfByte = null;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(paramInt);
                    localParcel1.writeString(paramString);
                    localParcel1.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_decrypt, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().decrypt(paramInt, paramString, paramArrayOfByte);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * The array is written before the int, matching the Stub's read order.
             */
            @Override
            public boolean injectPrivateKey(byte[] paramArrayOfByte, int paramInt)
                    throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeByteArray(paramArrayOfByte);
                    localParcel.writeInt(paramInt);
                    if (!this.mRemote.transact(TRANSACTION_injectPrivateKey, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().injectPrivateKey(paramArrayOfByte, paramInt);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Five values in the fixed order int, int, bytes, int, bytes. The boolean comes from
             * the reply.
             */
            @Override
            public boolean updateUserKey(int keyType, int mainKeyIndex,
                                         byte[] checkBeforeUpdate, int keyIndex, byte[] keyData)
                    throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeInt(keyType);
                    localParcel.writeInt(mainKeyIndex);
                    localParcel.writeByteArray(checkBeforeUpdate);
                    localParcel.writeInt(keyIndex);
                    localParcel.writeByteArray(keyData);
                    if (!this.mRemote.transact(TRANSACTION_updateUserKey, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateUserKey(keyType, mainKeyIndex, checkBeforeUpdate, keyIndex, keyData);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            @Override
            public void setLed(int color, boolean open) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeInt(color);
                    // The boolean is encoded as 1 or 0, which the Stub decodes as nonzero-is-true.
                    localParcel.writeInt(open ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_setLed, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setLed(color, open);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Token only. The ATR is rebuilt when the reply's marker is nonzero.
             */
            @Override
            public ATR connectCPUCard() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_connectCPUCard, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().connectCPUCard();
                    }
                    localParcel2.readException();
                    ATR atr = null;
                    if (0 != localParcel2.readInt()) {
                        atr = ATR.CREATOR.createFromParcel(localParcel2);
                    }
                    return atr;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * One byte array out and one back. A null is preserved in both directions.
             */
            @Override
            public byte[] transceive(byte[] paramArrayOfByte)
                    throws RemoteException {
                byte[] arrayOfByte = null;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_transceive, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().transceive(paramArrayOfByte);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                    return arrayOfByte;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }


            /**
             * The permission string is the only argument. The answer is decoded from an int.
             */
            @Override
            public boolean checkPermission(String permission) throws RemoteException {
                boolean result = false;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(permission);
                    if (!this.mRemote.transact(TRANSACTION_checkPermission, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkPermission(permission);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();

                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes the string array and then three ints. The reply's int becomes the boolean.
             */
            @Override
            public boolean switchScreenControlToK21(String[] paramArrayOfString,
                                                    int priority, int level, int delayPlay) throws RemoteException {
                boolean result = false;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeStringArray(paramArrayOfString);
                    localParcel1.writeInt(priority);
                    localParcel1.writeInt(level);

                    localParcel1.writeInt(delayPlay);


                    if (!this.mRemote.transact(TRANSACTION_switchScreenControlToK21, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().switchScreenControlToK21(paramArrayOfString, priority, level, delayPlay);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();

                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }


            /**
             * Token only. The boolean is decoded from the reply.
             */
            @Override
            public boolean releaseK21ScreenControl() throws RemoteException {
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_releaseK21ScreenControl, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().releaseK21ScreenControl();
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }


            /**
             * GetSignResponseEntity.CREATOR runs only when the marker is nonzero.
             */
            @Override
            public GetSignResponseEntity getSignNum()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);

                    if (!this.mRemote.transact(TRANSACTION_getSignNum, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSignNum();
                    }
                    localParcel2.readException();
                    GetSignResponseEntity resEntity = null;

                    if (0 != localParcel2.readInt()) {
                        resEntity = GetSignResponseEntity.CREATOR.createFromParcel(localParcel2);
                    }
                    return resEntity;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only. It waits for the service to return from cancel before returning itself.
             */
            @Override
            public void cancel() throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_cancel, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancel();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * This and the next three methods send only the token and read back one string, which
             * may be null.
             */
            @Override
            public String getManufacturer() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getManufacturer, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getManufacturer();
                    }
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public String getModel() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getModel, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getModel();
                    }
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public String getOSVersion() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getOSVersion, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOSVersion();
                    }
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public String getAPILevel() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getAPILevel, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAPILevel();
                    }
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Sends the path and returns the string the service wrote, possibly null.
             */
            @Override
            public String appInstall(String pkgPath) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(pkgPath);
                    if (!this.mRemote.transact(TRANSACTION_appInstall, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().appInstall(pkgPath);
                    }
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Same one-string-in, one-string-out pattern as appInstall.
             */
            @Override
            public String appUninstall(String pkgName) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(pkgName);
                    if (!this.mRemote.transact(TRANSACTION_appUninstall, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().appUninstall(pkgName);
                    }
                    localParcel2.readException();
                    return localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Returns the int exactly as written by the service.
             */
            @Override
            public int getTamperStatus() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();

                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getTamperStatus, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTamperStatus();
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes two ints and a string. The int result is returned untouched.
             */
            @Override
            public int pbocProcess(int type, int msgType, String contentStr)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();

                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(type);
                    localParcel1.writeInt(msgType);
                    localParcel1.writeString(contentStr);
                    if (!this.mRemote.transact(TRANSACTION_pbocProcess, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().pbocProcess(type, msgType, contentStr);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes two strings in order and returns the int from the reply.
             */
            @Override
            public int tradeResponse(String sid, String msg)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();

                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(sid);
                    localParcel1.writeString(msg);
                    if (!this.mRemote.transact(TRANSACTION_tradeResponse, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().tradeResponse(sid, msg);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * The third parameter has a different name here than in the interface, but it is the
             * byte array the Stub reads third.
             */
            @Override
            public byte[] getMscDataSXF(byte type, byte len, byte[] keyTypeStr)
                    throws RemoteException {
                byte[] arrayOfByte = null;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeByte(type);
                    localParcel.writeByte(len);
                    localParcel.writeByteArray(keyTypeStr);
                    if (!this.mRemote.transact(TRANSACTION_getMscDataSXF, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getMscDataSXF(type, len, keyTypeStr);
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
                return arrayOfByte;
            }



            /**
             * DeviceInfo is rebuilt only when the reply's marker is nonzero.
             */
            @Override
            public DeviceInfo getDeviceSN()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);

                    if (!this.mRemote.transact(TRANSACTION_getDeviceSN, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceSN();
                    }
                    localParcel2.readException();
                    DeviceInfo deviceInfo = null;

                    if (0 != localParcel2.readInt()) {
                        deviceInfo = DeviceInfo.CREATOR.createFromParcel(localParcel2);
                    }
                    return deviceInfo;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * 设置刷卡事件监听器
             * <p></p>
             *
             * @param listener 设置刷卡事件监听器
             */
            @Override
            public void setMscCardListener(PosServiceListener listener)
                    throws RemoteException {
                // Sends the listener as a binder. Only the exception marker comes back.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setMscCardListener, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMscCardListener(listener);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * 设置IC插拔卡事件监听器
             * <p></p>
             *
             * @param listener 设置IC插拔卡事件监听器
             */
            @Override
            public void setICCardListener(PosServiceListener listener)
                    throws RemoteException {
                // Same layout as setMscCardListener under the IC listener code.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setICCardListener, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setICCardListener(listener);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Same layout under the NFC listener code. A null listener is sent as a null binder.
             */
            @Override
            public void setNFCCardListener(PosServiceListener listener)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setNFCCardListener, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setNFCCardListener(listener);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * Token only. The reply's byte array, possibly null, is returned after finally.
             */
            @Override
            public byte[] getReportICCardStatusData()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                byte[] arrayOfByte;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);

                    if (!this.mRemote.transact(TRANSACTION_getReportICCardStatusData, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getReportICCardStatusData();
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfByte;
            }

            /**
             * Same layout as getReportICCardStatusData under the NFC code.
             */
            @Override
            public byte[] getReportNFCCardStatusData()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                byte[] arrayOfByte;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);

                    if (!this.mRemote.transact(TRANSACTION_getReportNFCCardStatusData, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getReportNFCCardStatusData();
                    }
                    localParcel2.readException();
                    arrayOfByte = localParcel2.createByteArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfByte;
            }


            /**
             * Token only. CommandResponseData is rebuilt when the marker is nonzero.
             */
            @Override
            public CommandResponseData getEmvRandom()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);

                    if (!this.mRemote.transact(TRANSACTION_getEmvRandom, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getEmvRandom();
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Sends one string and decodes a nullable CommandResponseData.
             */
            @Override
            public CommandResponseData startSubApplication(String pkgName)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(pkgName);

                    if (!this.mRemote.transact(TRANSACTION_startSubApplication, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startSubApplication(pkgName);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, with the same nullable decoding as startSubApplication.
             */
            @Override
            public CommandResponseData querySubApplication()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);

                    if (!this.mRemote.transact(TRANSACTION_querySubApplication, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().querySubApplication();
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }



            /**
             * Sends the listener binder under the security-chip code and waits for the reply.
             */
            @Override
            public void setSecurityChipListener(PosServiceListener listener)
                    throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setSecurityChipListener, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setSecurityChipListener(listener);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }



            /**
             * Sends one string and decodes a nullable CommandResponseData. The three key updates
             * that follow share this layout.
             */
            @Override
            public CommandResponseData subCommonUpdateMasterKey(String data)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(data);

                    if (!this.mRemote.transact(TRANSACTION_subCommonUpdateMasterKey, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonUpdateMasterKey(data);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Whatever its local name, the single string is the only argument the Stub reads for
             * this code.
             */
            @Override
            public CommandResponseData subCommonUpdateTDK(String Track2)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(Track2);

                    if (!this.mRemote.transact(TRANSACTION_subCommonUpdateTDK, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonUpdateTDK(Track2);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Same single-string layout under the PIK code.
             */
            @Override
            public CommandResponseData subCommonUpdatePIK(String Track2)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(Track2);

                    if (!this.mRemote.transact(TRANSACTION_subCommonUpdatePIK, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonUpdatePIK(Track2);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Same single-string layout under the MAK code.
             */
            @Override
            public CommandResponseData subCommonUpdateMAK(String Track2)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(Track2);

                    if (!this.mRemote.transact(TRANSACTION_subCommonUpdateMAK, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonUpdateMAK(Track2);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes string, byte, string, the order the Stub reads with readString, readByte,
             * readString.
             */
            @Override
            public CommandResponseData subCommonCalculateMac(String Track2, byte Len, String data)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(Track2);
                    localParcel1.writeByte(Len);
                    localParcel1.writeString(data);

                    if (!this.mRemote.transact(TRANSACTION_subCommonCalculateMac, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonCalculateMac(Track2, Len, data);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes a string and then a byte. The reply's CardInfo is decoded behind the marker.
             */
            @Override
            public CardInfo subCommonGetMscData(String data, byte Len)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(data);
                    localParcel1.writeByte(Len);


                    if (!this.mRemote.transact(TRANSACTION_subCommonGetMscData, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonGetMscData(data, Len);
                    }
                    localParcel2.readException();
                    CardInfo xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CardInfo.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes the two strings in order and decodes a nullable response.
             */
            @Override
            public CommandResponseData subCommonEncTrack2Data(String Track2, String key)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(Track2);
                    localParcel1.writeString(key);


                    if (!this.mRemote.transact(TRANSACTION_subCommonEncTrack2Data, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonEncTrack2Data(Track2, key);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes string, int, byte, string, string. Each type must line up with the Stub's
             * read at the same position.
             */
            @Override
            public CommandResponseData subCommonGetEncPinblock(String Pinlimit, int timeout,
                                                               byte STIN, String STEXT, String PAN)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(Pinlimit);
                    localParcel1.writeInt(timeout);
                    localParcel1.writeByte(STIN);
                    localParcel1.writeString(STEXT);
                    localParcel1.writeString(PAN);


                    if (!this.mRemote.transact(TRANSACTION_subCommonGetEncPinblock, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonGetEncPinblock(Pinlimit, timeout, STIN, STEXT, PAN);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only. This and the five open and close methods after it decode a nullable
             * CommandResponseData.
             */
            @Override
            public CommandResponseData subCommonOpenMsc()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_subCommonOpenMsc, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonOpenMsc();
                    }
                    localParcel2.readException();
                    CommandResponseData xcard = null;

                    if (0 != localParcel2.readInt()) {
                        xcard = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcard;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, under the Msc close code.
             */
            @Override
            public CommandResponseData subCommonCloseMsc()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_subCommonCloseMsc, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonCloseMsc();
                    }
                    localParcel2.readException();
                    CommandResponseData xcard = null;

                    if (0 != localParcel2.readInt()) {
                        xcard = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcard;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, under the IC open code.
             */
            @Override
            public CommandResponseData subCommonOpenIC()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_subCommonOpenIC, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonOpenIC();
                    }
                    localParcel2.readException();
                    CommandResponseData xcard = null;

                    if (0 != localParcel2.readInt()) {
                        xcard = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcard;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, under the IC close code.
             */
            @Override
            public CommandResponseData subCommonCloseIC()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_subCommonCloseIC, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonCloseIC();
                    }
                    localParcel2.readException();
                    CommandResponseData xcard = null;

                    if (0 != localParcel2.readInt()) {
                        xcard = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcard;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, under the NFC open code.
             */
            @Override
            public CommandResponseData subCommonOpenNFC()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_subCommonOpenNFC, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonOpenNFC();
                    }
                    localParcel2.readException();
                    CommandResponseData xcard = null;

                    if (0 != localParcel2.readInt()) {
                        xcard = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcard;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Token only, under the NFC close code.
             */
            @Override
            public CommandResponseData subCommonCloseNFC()
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_subCommonCloseNFC, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subCommonCloseNFC();
                    }
                    localParcel2.readException();
                    CommandResponseData xcard = null;

                    if (0 != localParcel2.readInt()) {
                        xcard = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcard;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Writes the two byte arrays in parameter order and decodes a nullable response.
             */
            @Override
            public CommandResponseData getEncryptedYLDefinedTerminalSN(byte[] KEYNAME, byte[] DATA)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeByteArray(KEYNAME);
                    localParcel1.writeByteArray(DATA);

                    if (!this.mRemote.transact(TRANSACTION_getEncryptedYLDefinedTerminalSN, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getEncryptedYLDefinedTerminalSN(KEYNAME, DATA);
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * 获取用户自定义ID
             */
            @Override
            public CommandResponseData getYLDefinedTerminalSN()
                    throws RemoteException {
                // Token only. The response is decoded behind the marker.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);


                    if (!this.mRemote.transact(TRANSACTION_getYLDefinedTerminalSN, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getYLDefinedTerminalSN();
                    }
                    localParcel2.readException();
                    CommandResponseData xcardLog = null;

                    if (0 != localParcel2.readInt()) {
                        xcardLog = CommandResponseData.CREATOR.createFromParcel(localParcel2);
                    }
                    return xcardLog;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }


            /**
             * 写入文件
             */
            public boolean saveSystemFile(String filename, String filePath)
                    throws RemoteException {
                // Writes the two strings in order and decodes the boolean from the reply's int.
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(filename);
                    localParcel.writeString(filePath);
                    if (!this.mRemote.transact(TRANSACTION_saveSystemFile, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().saveSystemFile(filename, filePath);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * 读取系统文件
             */
            public String loadSystemFile(String filename)
                    throws RemoteException {
                // Returns the reply's string, which may be null.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String result;
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(filename);
                    if (!this.mRemote.transact(TRANSACTION_loadSystemFile, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadSystemFile(filename);
                    }
                    localParcel2.readException();
                    result = localParcel2.readString();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * 设置系统时间
             */
            public boolean setSystemClock(String time)
                    throws RemoteException {
                // Sends the time string unchanged. The boolean outcome comes from the reply.
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(time);
                    if (!this.mRemote.transact(TRANSACTION_setSystemClock, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setSystemClock(time);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }
            /**
             * 隐藏导航栏
             */

            public void hideNavigation(int[] time)
                    throws RemoteException {

                // Writes the int array, possibly null, and waits for the reply.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeIntArray(time);
                    if (!this.mRemote.transact(TRANSACTION_hideNavigation, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().hideNavigation(time);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * 重启
             *
             */
            public void reboot() throws RemoteException {
                // Waits for the reply like the other void calls. If the remote process dies before
                // replying, transact throws a RemoteException.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_reboot, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().reboot();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * 设置ic卡aid参数
             */
            @Override
            public void setICAIDParam(byte[] paramArrayOfByte) throws RemoteException {
                // Same set pattern as setAIDParam under the IC AID code.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_setICAIDParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setICAIDParam(paramArrayOfByte);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            @Override
            public ByteArray getICAIDParam() throws RemoteException {
                // Rebuilds a ByteArray only when the reply's marker is nonzero.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getICAIDParam, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getICAIDParam();
                    }
                    localParcel2.readException();
                    ByteArray byteArray = null;
                    if (0 != localParcel2.readInt()) {
                        byteArray = ByteArray.CREATOR.createFromParcel(localParcel2);
                    }

                    return byteArray;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * 清除ic卡aid参数
             */
            @Override
            public void clearICAIDParam() throws RemoteException {
                // Token only, under the IC AID clear code.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_clearICAIDParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearICAIDParam();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }


            /**
             * 设置非接aid参数
             */
            @Override
            public void setRFAIDParam(byte[] paramArrayOfByte) throws RemoteException {
                // Same set pattern under the RF AID code.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeByteArray(paramArrayOfByte);
                    if (!this.mRemote.transact(TRANSACTION_setRFAIDParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setRFAIDParam(paramArrayOfByte);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            @Override
            public ByteArray getRFAIDParam() throws RemoteException {
                // Same decoding as getICAIDParam under the RF AID code.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getRFAIDParam, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getRFAIDParam();
                    }
                    localParcel2.readException();
                    ByteArray byteArray = null;
                    if (0 != localParcel2.readInt()) {
                        byteArray = ByteArray.CREATOR.createFromParcel(localParcel2);
                    }

                    return byteArray;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * 清除非接aid参数
             */
            @Override
            public void clearRFAIDParam() throws RemoteException {
                // Token only, under the RF AID clear code.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_clearRFAIDParam, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearRFAIDParam();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            /**
             * 用来控制应用程序是否能启动
             *
             * @param pkgName 应用程序包名
             * @param b       true or false(是否允许该应用程序可以启动)
             * @return true or false
             * @throws RemoteException
             */
            @Override
            public boolean switchAppEnable(String pkgName, boolean b) throws RemoteException {
                // Writes the package name, then the flag as 1 or 0. The returned boolean comes
                // from the reply's int.
                boolean result = true;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(pkgName);
                    localParcel1.writeInt(b ? 1 : 0);


                    if (!this.mRemote.transact(TRANSACTION_switchAppEnable, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().switchAppEnable(pkgName, b);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();

                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * 打开或关闭GPS
             * <p>
             * true--打开
             * false---关闭
             *
             * @param isOpen true or false
             * @return true or false
             * @throws RemoteException
             */
            @Override
            public boolean switchGPS(boolean isOpen) throws RemoteException {
                // Writes the flag as 1 or 0 and decodes the returned int as nonzero-is-true.
                boolean result = true;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeInt(isOpen ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_switchGPS, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().switchGPS(isOpen);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();

                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            //查询系统文件,返回一个String数组
            @Override
            public String[] querySystemFiles(String paramString) throws RemoteException {
                // Sends one path string. createStringArray returns null when the service wrote a
                // null array.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String[] arrayOfString;
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    localParcel1.writeString(paramString);
                    if (!this.mRemote.transact(TRANSACTION_querySystemFiles, localParcel1, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().querySystemFiles(paramString);
                    }
                    localParcel2.readException();
                    arrayOfString = localParcel2.createStringArray();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return arrayOfString;
            }

            @Override
            public boolean deleteSystemFile(String paramString)
                    throws RemoteException {
                // Sends one string and decodes the boolean from the reply.
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(paramString);
                    if (!this.mRemote.transact(TRANSACTION_deleteSystemFile, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deleteSystemFile(paramString);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            //云终端交易处理
            @Override
            public void cloudposProcess(EMVTransData paramEMVTransData,
                                        PosServiceListener paramPosServiceListener)
                    throws RemoteException {
                // Same wire layout as process, the marker and data followed by the listener
                // binder, under the cloudposProcess code.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    if (paramEMVTransData != null) {
                        localParcel.writeInt(1);
                        paramEMVTransData.writeToParcel(localParcel, 0);
                    } else {
                        localParcel.writeInt(0);
                    }

                    localParcel.writeStrongBinder(paramPosServiceListener != null ? paramPosServiceListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_cloudposProcess, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cloudposProcess(paramEMVTransData, paramPosServiceListener);
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }

            // 设置ccid事件监听器
            @Override
            public void setCcidListener(CcidListener paramCcidListener)
                    throws RemoteException {
                // Sends the CcidListener binder, or null. The Stub converts it with
                // CcidListener.Stub.asInterface.
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeStrongBinder(paramCcidListener != null ? paramCcidListener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setCcidListener, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCcidListener(paramCcidListener);
                        return;
                    }
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }


            @Override
            public boolean setProperties(String field,String value)
                    throws RemoteException{
                // Writes the field and the value in order. The reply's int becomes the boolean.
                boolean result = false;
                Parcel localParcel = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(DESCRIPTOR);
                    localParcel.writeString(field);
                    localParcel.writeString(value);

                    if (!this.mRemote.transact(TRANSACTION_setProperties, localParcel, localParcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setProperties(field, value);
                    }
                    localParcel2.readException();
                    result = 0 != localParcel2.readInt();
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel.recycle();
                }
            }


        }
    }

    /**
     * No-op implementation of every method: void methods do nothing, reference results are null,
     * booleans are false and ints are 0. It can be passed to Stub.setDefaultImpl to give Proxies a
     * fallback, or subclassed to override only some methods.
     */
    public static class Default implements IPosService {
        @Override
        public String appInstall(String pkgPath) throws RemoteException {
            return null;
        }

        @Override
        public String appUninstall(String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // Returns null because a Default has no binder of its own, so it serves only
            // in-process callers.
            return null;
        }

        @Override
        public void cancel() throws RemoteException {
        }

        @Override
        public boolean checkPermission(String permission) throws RemoteException {
            return false;
        }

        @Override
        public void clearAIDParam() throws RemoteException {
        }

        @Override
        public void clearCAPKParam() throws RemoteException {
        }

        @Override
        public void clearICAIDParam() throws RemoteException {
        }

        @Override
        public void clearRFAIDParam() throws RemoteException {
        }

        @Override
        public void cloudposProcess(EMVTransData transData, PosServiceListener listener) throws RemoteException {
        }

        @Override
        public ATR connectCPUCard() throws RemoteException {
            return null;
        }

        @Override
        public byte[] decrypt(int paramInt, String paramString, byte[] paramArrayOfByte) throws RemoteException {
            return null;
        }

        @Override
        public boolean deleteCertificate(int paramInt, String paramString) throws RemoteException {
            return false;
        }

        @Override
        public boolean deleteKeyPair(String paramString) throws RemoteException {
            return false;
        }

        @Override
        public boolean deleteSystemFile(String paramString) throws RemoteException {
            return false;
        }

        @Override
        public byte[] encrypt(int paramInt, String paramString, byte[] paramArrayOfByte) throws RemoteException {
            return null;
        }

        @Override
        public byte[] generateCSR(String paramString, X500Principal paramX500Principal) throws RemoteException {
            return null;
        }

        @Override
        public void generateKeyPair(String paramString, int paramInt1, int paramInt2) throws RemoteException {
        }

        @Override
        public ByteArray getAIDParam() throws RemoteException {
            return null;
        }

        @Override
        public String getAPILevel() throws RemoteException {
            return null;
        }

        @Override
        public ByteArray getCAPKParam() throws RemoteException {
            return null;
        }

        @Override
        public byte[] getCertificate(int paramInt1, String paramString, int paramInt2) throws RemoteException {
            return null;
        }

        @Override
        public DeviceInfo getDeviceSN() throws RemoteException {
            return null;
        }

        @Override
        public List<EMVCardLog> getEmvCardLog(int cardType, PosServiceListener listener) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData getEmvRandom() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData getEncryptedYLDefinedTerminalSN(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws RemoteException {
            return null;
        }

        @Override
        public ByteArray getICAIDParam() throws RemoteException {
            return null;
        }

        @Override
        public String getManufacturer() throws RemoteException {
            return null;
        }

        @Override
        public String getModel() throws RemoteException {
            return null;
        }

        @Override
        public byte[] getMscDataSXF(byte type, byte len, byte[] fileStr) throws RemoteException {
            return null;
        }

        @Override
        public String getOSVersion() throws RemoteException {
            return null;
        }

        @Override
        public ByteArray getRFAIDParam() throws RemoteException {
            return null;
        }

        @Override
        public byte[] getReportICCardStatusData() throws RemoteException {
            return null;
        }

        @Override
        public byte[] getReportNFCCardStatusData() throws RemoteException {
            return null;
        }

        @Override
        public GetSignResponseEntity getSignNum() throws RemoteException {
            return null;
        }

        @Override
        public byte[] getTLV(int paramInt) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getTLVList(int[] paramArrayOfInt) throws RemoteException {
            return null;
        }

        @Override
        public int getTamperStatus() throws RemoteException {
            // Returns 0 with no device query.
            return 0;
        }

        @Override
        public EMVTermConfig getTermConfig() throws RemoteException {
            return null;
        }

        @Override
        public byte[] getTlvValue(int paramInt) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData getYLDefinedTerminalSN() throws RemoteException {
            return null;
        }

        @Override
        public void hideNavigation(int[] time) throws RemoteException {
        }

        @Override
        public boolean injectPrivateKey(byte[] paramArrayOfByte, int paramInt) throws RemoteException {
            return false;
        }

        @Override
        public boolean injectPublicKeyCertificate(String storeType, String paramString1, byte[] paramArrayOfByte, int paramInt) throws RemoteException {
            return false;
        }

        @Override
        public boolean injectRootCertificate(int paramInt1, String paramString, byte[] paramArrayOfByte, int paramInt2) throws RemoteException {
            return false;
        }

        @Override
        public String loadSystemFile(String fileName) throws RemoteException {
            return null;
        }

        @Override
        public int pbocProcess(int type, int msgType, String contentStr) throws RemoteException {
            // Returns 0 regardless of its arguments.
            return 0;
        }

        @Override
        public void process(EMVTransData paramEMVTransData, PosServiceListener paramPosServiceListener) throws RemoteException {
        }

        @Override
        public void processForC(EMVTransData paramEMVTransData, PosServiceListener paramPosServiceListener, int paramInt) throws RemoteException {
        }

        @Override
        public String[] queryCertificates(int paramInt) throws RemoteException {
            return null;
        }

        @Override
        public Balance queryECBalance(int pboctype) throws RemoteException {
            return null;
        }

        @Override
        public List<EMVCardLog> queryLogRecord(int pboctype) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData querySubApplication() throws RemoteException {
            return null;
        }

        @Override
        public String[] querySystemFiles(String paramString) throws RemoteException {
            return null;
        }

        @Override
        public void reboot() throws RemoteException {
        }

        @Override
        public boolean releaseK21ScreenControl() throws RemoteException {
            return false;
        }

        @Override
        public boolean saveSystemFile(String fileName, String filePath) throws RemoteException {
            return false;
        }

        @Override
        public void setAIDParam(byte[] paramArrayOfByte) throws RemoteException {
        }

        @Override
        public void setCAPKParam(byte[] paramArrayOfByte) throws RemoteException {
        }

        @Override
        public void setCcidListener(CcidListener paramCcidListener) throws RemoteException {
        }

        @Override
        public void setICAIDParam(byte[] aid) throws RemoteException {
        }

        @Override
        public void setICCardListener(PosServiceListener listener) throws RemoteException {
        }

        @Override
        public void setLed(int color, boolean open) throws RemoteException {
        }

        @Override
        public void setMscCardListener(PosServiceListener listener) throws RemoteException {
        }

        @Override
        public void setNFCCardListener(PosServiceListener listener) throws RemoteException {
        }

        @Override
        public boolean setProperties(String field, String value) throws RemoteException {
            return false;
        }

        @Override
        public void setRFAIDParam(byte[] aid) throws RemoteException {
        }

        @Override
        public void setSecurityChipListener(PosServiceListener listener) throws RemoteException {
        }

        @Override
        public boolean setSystemClock(String str) throws RemoteException {
            return false;
        }

        @Override
        public void setTLV(int paramInt, byte[] paramArrayOfByte) throws RemoteException {
        }

        @Override
        public void setTermConfig(EMVTermConfig emvTermConfig) throws RemoteException {
        }

        @Override
        public CommandResponseData startSubApplication(String paramString) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonCalculateMac(String strAPDU, byte byLen, String INPUTDATA) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonCloseIC() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonCloseMsc() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonCloseNFC() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonEncTrack2Data(String Track2, String key) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonGetEncPinblock(String Pinlimit, int timeout, byte STIN, String STEXT, String PAN)
                throws RemoteException {
            return null;
        }

        @Override
        public CardInfo subCommonGetMscData(String data, byte len) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonOpenIC() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonOpenMsc() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonOpenNFC() throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonUpdateMAK(String paramString) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonUpdateMasterKey(String paramString) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonUpdatePIK(String paramString) throws RemoteException {
            return null;
        }

        @Override
        public CommandResponseData subCommonUpdateTDK(String paramString) throws RemoteException {
            return null;
        }

        @Override
        public boolean switchAppEnable(String pkgName, boolean b) throws RemoteException {
            return false;
        }

        @Override
        public boolean switchGPS(boolean isOpen) throws RemoteException {
            return false;
        }

        @Override
        public boolean switchScreenControlToK21(String[] paramArrayOfString, int priority, int level, int delayPlay) throws RemoteException {
            return false;
        }

        @Override
        public int tradeResponse(String sid, String msg) throws RemoteException {
            // Returns 0 regardless of its arguments.
            return 0;
        }

        @Override
        public byte[] transceive(byte[] paramArrayOfByte) throws RemoteException {
            return null;
        }

        @Override
        public boolean updateUserKey(int keyType, int mainKeyIndex, byte[] checkBeforeUpdate, int keyIndex, byte[] keyData) throws RemoteException {
            return false;
        }
    }

}
