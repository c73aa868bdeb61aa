/*
 * Process-wide registry that builds and hands out one instance of each terminal device service.
 * init must run first. It stores the shared Android context, enables logging, initialises
 * EmvManager and fills its verifier with SDK and app identity. It then publishes VERSION as a
 * system property, creates the services and sets the flag that each getter checks. After that,
 * getters return the cached service or build one that is missing. A verify flag decides whether
 * data and print messages are forwarded to DataVerify, each with a numeric channel prefix.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.verify.DataVerify;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.callback.CompleteCallback;
import com.renletro.crash.CrashReport;
import com.renletro.emv.EmvManager;
import com.renletro.emv.HexUtil;
import com.renletro.emv.TerminalControl;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceManager extends BaseService {

    private static final String TAG = "ServiceManager";

    /**
     * Wrapper version: init reports it to the verifier as sdkVersion and writes it to the
     * sys.pos.main_sdk_version property.
     */
    public static final String VERSION = "2.0.19";

    /**
     * Singleton slot, filled on the first getInstence call and never reset.
     */
    private static ServiceManager instence = null;

    /**
     * Platform SDK version string, read from the accessory manager during init; it stays empty
     * until init runs.
     */
    public String SDK_VERSION = "";
    private static final String PROPTAG = "sys.pos.main_sdk_version";

    /**
     * Cached service instances. init and forceinit fill them, and each getter rebuilds its own one
     * if it is still null.
     */
    private Beeper beep = null;
    private DeviceInterface deviceinfo = null;
    private LedInterface led = null;
    private EmvCardInterface pboc = null;
    private CryptoService pinpad = null;
    private PrinterService printer = null;
    private BarcodeScanner scan = null;
    private CardService card = null;
    private GpsInterface gps = null;
    private SerialPort serialPort = null;

    /**
     * Set only at the end of init, and forceinit does not set it. While it is false, every getter
     * throws CrashReport.
     */
    private boolean bInitDevice = false;

    private boolean isLibExist = false; // 是否校验过Lib

    // 为0时上传verifyData
    private int VerifyFlag = 0;


    /**
     * Private, so the only way to get an instance is getInstence.
     */
    private ServiceManager(){};

    /**
     * Returns the shared instance, creating it on first use. A new instance is uninitialised until
     * init is called on it.
     */
    @JavascriptInterface
    public static ServiceManager getInstence(){
        if(instence == null){
            instence = new ServiceManager();
        }
        return instence;
    }

    /**
     * Turns a dotted version such as "2.0.19" into the bytes {2, 0, 19}. Fewer than three parts
     * raises CrashReport, and parts beyond the third are ignored. Each part goes through
     * Byte.parseByte, so a non-numeric part or one above 127 throws NumberFormatException.
     */
    private byte[] getVersionCodes(String version) throws Exception {
        byte[] versionCodes = new byte[3];
        Logger.logInfo(ServiceManager.class, "getVersionCodes:" + version);
        Logger.logInfo(ServiceManager.class, "getVersionCodes:version.split().length" + version.split("\\.").length);
        String[] versionArrayStrings = version.split("\\.");
        Logger.logInfo(ServiceManager.class, "getVersionCodes:versionArrayStrings.length" + versionArrayStrings.length);
        if (versionArrayStrings.length < 3) {
            throw new CrashReport(LanguageUtils.getInstance().localize("版本号异常", "Version number exception"));
        }
        for (int i = 0; i < versionArrayStrings.length; i++) {
            Logger.logInfo(ServiceManager.class, "获取版本号字符串数组"+i+": "+versionArrayStrings[i]);
        }
        versionCodes[0] = Byte.parseByte(versionArrayStrings[0]);
        versionCodes[1] = Byte.parseByte(versionArrayStrings[1]);
        versionCodes[2] = Byte.parseByte(versionArrayStrings[2]);
        for (int i = 0; i < versionCodes.length; i++) {
            Logger.logInfo(ServiceManager.class, "获取版本号byte数组"+i+": "+versionCodes[i]);
        }
        return versionCodes;
    }

    /**
     * Returns true unconditionally, so the version branch in each getter does not throw.
     */
    private boolean ifVersionPerfect() throws Exception {
        return true;
    }

    /**
     * Compares the SP clock with the system clock and writes the system time back to the SP when
     * they differ. It reads through deviceinfo, so it depends on init having built that service.
     */
    private void synchSpTime() throws Exception {
        Log.d(TAG, "获取SP时间");
        byte[] spTime = deviceinfo.getSpTime();
        Log.d(TAG, "获取SP时间:" + HexUtil.toHexString(spTime, spTime.length));
        // Local time as 14 digits in yyyyMMddHHmmss order, which HexUtil then packs into bytes.
        String nowTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Log.d(TAG, "获取系统时间:" + nowTime);
        byte[] sysTime = HexUtil.toBytes(nowTime, nowTime.length());
        // The offsets match the copy below: five bytes of spTime starting at 0 against sysTime
        // starting at 1, so sysTime's first byte takes no part.
        if (!HexUtil.matchRange(spTime, 0, sysTime, 1, 5)) {
            Log.d(TAG, "sp时间与系统时间不匹配，同步！");
            // Only the first five bytes of spTime are overwritten; any further bytes the SP
            // returned are sent back unchanged.
            System.arraycopy(sysTime, 1, spTime, 0, 5);
            deviceinfo.setSpTime(spTime);
        }
    }

    //服务初始化,需要在MainApplication中进行调用
    @JavascriptInterface
    public void init(Context context){
        // Stored in the inherited androidContext field that the service constructors below
        // receive.
        androidContext = context;
        LanguageUtils.getInstance().setContext(context);

        // 导出log
        Logger.enable();

        DataVerify.getInstance().loadLibStatus();

        EmvManager.getInstance().init(context);

        Logger.logInfo(getClass(), "准备获取verifyData数据");
        // verifyData
        EmvManager.getInstance().verifier.sdkVersion = ServiceManager.VERSION;
        // If the package lookup fails, the exception is only printed. appVersion, appName and
        // appPackageName then keep their previous values, and init carries on.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            EmvManager.getInstance().verifier.appVersion = packageInfo.versionName;
            String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            EmvManager.getInstance().verifier.appName = appName;
            EmvManager.getInstance().verifier.appPackageName = packageInfo.packageName;

            Logger.logInfo(getClass(), "App版本："+EmvManager.getInstance().verifier.appVersion);
            Logger.logInfo(getClass(), "App名称："+EmvManager.getInstance().verifier.appName);
            Logger.logInfo(getClass(), "App包名："+EmvManager.getInstance().verifier.appPackageName);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 获取各版本号
        Logger.logInfo(getClass(), "VERSION_TYPE_SP版本："+PosAccessoryManager.getDefault().getVersion(1));
        Logger.logInfo(getClass(), "VERSION_TYPE_AP版本："+PosAccessoryManager.getDefault().getVersion(3));
        Logger.logInfo(getClass(), "VERSION_TYPE_DSN版本："+PosAccessoryManager.getDefault().getVersion(7));
        Logger.logInfo(getClass(), "VERSION_TYPE_DSN2版本："+PosAccessoryManager.getDefault().getVersion(8));
        Logger.logInfo(getClass(), "VERSION_TYPE_HW版本："+PosAccessoryManager.getDefault().getVersion(4));
        Logger.logInfo(getClass(), "VERSION_TYPE_KERNEL版本："+PosAccessoryManager.getDefault().getVersion(9));
        Logger.logInfo(getClass(), "VERSION_TYPE_MP版本："+PosAccessoryManager.getDefault().getVersion(2));
        Logger.logInfo(getClass(), "VERSION_TYPE_PSN版本："+PosAccessoryManager.getDefault().getVersion(6));


        // Kept in the public SDK_VERSION field. The verifier's apVersion, set next, is the AP
        // version string with this SDK version string appended directly, with no separator.
        SDK_VERSION = PosAccessoryManager.getDefault().getVersion(5);
        Logger.logInfo(getClass(), "VERSION_TYPE_SDK版本："+SDK_VERSION);

        // verifyData
        EmvManager.getInstance().verifier.apVersion = PosAccessoryManager.getDefault().getVersion(3)
                +PosAccessoryManager.getDefault().getVersion(5);
        Logger.logInfo(getClass(), "SDK版本："+VERSION);

        // Publishes the wrapper VERSION under the property key, not the platform SDK_VERSION read
        // above.
        TerminalControl.setProperty(PROPTAG, VERSION);

        Logger.logInfo(getClass(), "verifyData数据："+EmvManager.getInstance().verifier.toString());


        // Each service is built only if missing, so a second init keeps the existing instances and
        // only refreshes the verifier data and the property. A constructor that throws here, other
        // than GpsInterface's, ends init before bInitDevice is set.
        if(beep == null){
            beep = new Beeper(androidContext);
        }
        if(deviceinfo == null){
            deviceinfo = new DeviceInterface(androidContext);
        }
        if(led == null){
            led = new LedInterface(androidContext);
        }
        if(pinpad == null){
            pinpad = new CryptoService(androidContext);
        }
        if(printer == null){
            printer = new PrinterService(androidContext);
        }
        if(pboc == null){
            pboc = new EmvCardInterface(androidContext);
        }
        if(scan == null){
            scan = new BarcodeScanner(androidContext);
        }
        if(card == null){
            card = new CardService(androidContext);
        }
        if(gps == null){
            // A GpsInterface construction failure is logged and swallowed, which leaves gps null.
            // init still completes, and getGPS will try to build it again.
            try {
                gps = new GpsInterface(androidContext);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logInfo(getClass(), e.getMessage());
            }
        }
        if(serialPort == null){
            serialPort = new SerialPort(androidContext);
        }

        // Reached only when every constructor above, except possibly GpsInterface's, returned
        // normally.
        bInitDevice = true;
    }

    //强制重新部分设备服务mamager对象,调用时，需要做好关闭原来的句柄的处理
    @JavascriptInterface
    public void forceinit(Context context,CompleteCallback callback){
        // Replaces the services unconditionally with new instances built on the stored
        // androidContext. The context argument is used only for GpsInterface, and the existing
        // CardService is kept. Old instances are simply dropped here.
        beep = new Beeper(androidContext);
        deviceinfo = new DeviceInterface(androidContext);
        led = new LedInterface(androidContext);
        pinpad = new CryptoService(androidContext);
        printer = new PrinterService(androidContext);
        pboc = new EmvCardInterface(androidContext);
        scan = new BarcodeScanner(androidContext);
        try {
            gps = new GpsInterface(context);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo(getClass(), e.getMessage());
        }
        serialPort = new SerialPort(androidContext);
        // Runs only after every replacement, so a throwing constructor other than GpsInterface's
        // means the callback is never called.
        callback.onComplete();
    }


    //获取蜂鸣器设备操作对象
    @JavascriptInterface
    public Beeper getBeeper() throws Exception{
        // Each getter follows the same three steps: the version check, the init check, then either
        // the cached instance or a new one built on androidContext. A constructor exception is
        // passed straight to the caller.
        if(!ifVersionPerfect()){
            Logger.logError(ServiceManager.class, "getBeeper 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version! "));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(beep != null){
            return this.beep;
        }
        this.beep = new Beeper(androidContext);
        return this.beep;
    }

    //获取设备信息设备操作对象
    @JavascriptInterface
    public DeviceInterface getDeviceinfo()  throws Exception{
        // This is also the instance through which synchSpTime reads and writes the SP clock.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getDeviceinfo 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(deviceinfo != null){
            return this.deviceinfo;
        }
        this.deviceinfo = new DeviceInterface(androidContext);
        return this.deviceinfo;
    }


    //获取Led设备操作对象
    @JavascriptInterface
    public LedInterface getLed()  throws Exception{
        // Returns the instance built in init unless it has since been cleared.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getLed 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(led != null){
            return this.led;
        }
        this.led = new LedInterface(androidContext);
        return this.led;
    }

    //获取加解密设备操作对象
    @JavascriptInterface
    public CryptoService getPinpad()  throws Exception{
        // Shares the same guards; no key or crypto state is set up here, only the object is built.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getPinpad 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(pinpad != null){
            return this.pinpad;
        }
        this.pinpad = new CryptoService(androidContext);
        return this.pinpad;
    }

    //获取打印机设备操作对象
    @JavascriptInterface
    public PrinterService getPrinter()  throws Exception{
        // A printer built here replaces nothing: it is created only when the field is still null.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getPrinter 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!",
                    "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(printer != null){
            return printer;
        }
        this.printer = new PrinterService(androidContext);
        return this.printer;
    }

    //获取刷卡服务操作对象
    @JavascriptInterface
    public EmvCardInterface getPboc() throws Exception{
        // Returns the EMV card service that init or forceinit built.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getPboc 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(pboc != null){
            return this.pboc;
        }
        this.pboc = new EmvCardInterface(androidContext);
        return this.pboc;
    }

    //获取二维码操作对象
    @JavascriptInterface
    public BarcodeScanner getScan() throws Exception{
        // forceinit may have swapped this instance, so callers holding an older reference keep the
        // old scanner.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getScan 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                     "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(scan != null){
            return this.scan;
        }
        this.scan = new BarcodeScanner(androidContext);
        return this.scan;
    }

    //获取刷卡服务操作对象
    @JavascriptInterface
    public CardService getCard() throws Exception{
        // forceinit does not touch this field, so the CardService from init persists across forced
        // reinitialisation.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getCard 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }
        if(card != null){
            return this.card;
        }
        this.card = new CardService(androidContext);
        return this.card;
    }

    //获取gps操作对象
    @JavascriptInterface
    public GpsInterface getGPS() throws Exception{
        // The checks still apply even though init tolerates a GPS failure.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getGPS 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }

        if(gps != null){
            return this.gps;
        }

        // Unlike in init, a construction failure here reaches the caller, and gps stays null for
        // the next attempt.
        this.gps = new GpsInterface(androidContext);
        return gps;

    }

    //获取串口操作对象
    @JavascriptInterface
    public SerialPort getSerialPort() throws Exception{
        // Same guards as the other getters.
        if(!ifVersionPerfect()){
            Logger.logInfo(ServiceManager.class, "getSerialPort 版本异常");
            throw new CrashReport(LanguageUtils.getInstance().localize("service版本异常，请确认系统版本!", "Service version exception, please confirm the system version!"));
        }
        if(!bInitDevice){
            Logger.logError(ServiceManager.class, "ServiceManager未初始化!");
            throw new CrashReport(LanguageUtils.getInstance().localize("ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
                    "ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
        }

        if(serialPort != null){
            return this.serialPort;
        }

        // Built lazily only if both init and forceinit left the field null.
        this.serialPort = new SerialPort(androidContext);
        return serialPort;

    }

    /**
     * Only stored here; callers read and write it to record whether the library has been checked.
     */
    public boolean getIsLibExist() {
        return isLibExist;
    }

    public void setIsLibExist(boolean isLibExist) {
        this.isLibExist = isLibExist;
    }

    public int getVerifyFlag() {
        return VerifyFlag;
    }

    /**
     * Values other than 0 and 1 are ignored and the previous flag is kept.
     */
    public void setVerifyFlag(int verifyFlag) {
        if (verifyFlag == 0 || verifyFlag == 1) {
            VerifyFlag = verifyFlag;
        }
    }



    /**
     * Forwards to DataVerify only while the flag is 0 and otherwise drops the message. For
     * example, msg "abc" is sent as "0##abc".
     */
    public void verifyData(final String msg) {
        if (VerifyFlag == 0) {
            DataVerify.getInstance().verifyData("0##" + msg);
        }
    }

    /**
     * Gated the same way as verifyData, but it goes to the print channel with the prefix "1##".
     */
    public void verifyPrint(final String msg) {
        if (VerifyFlag == 0) {
            DataVerify.getInstance().printVerify("1##" + msg);
        }
    }

    /**
     * Not gated by VerifyFlag: it always forwards, with the prefix "2##".
     */
    public void verifySelf(final String msg) {
        DataVerify.getInstance().selfVerify("2##" + msg);
    }
}
