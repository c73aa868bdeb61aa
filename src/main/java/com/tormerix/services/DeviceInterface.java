/*
 * Exposes terminal identity, version and capability queries to JavaScript running in a WebView,
 * and each method is annotated so the page can call it directly. Several answers come from the
 * accessory manager's getVersion, chosen by a numeric argument. The app version comes from the
 * package manager and the SDK version from ServiceManager. The capability checks return fixed
 * values and no method keeps state, so calls may come in any order.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseInterface;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.log.Logger;

/**
 * 版本检测类
 */
public class DeviceInterface extends BaseInterface {

    /**
     * Stores the context for getVersion, the only method in this class that reads it, for its
     * package manager lookup.
     */
    public DeviceInterface(Context context) {
        this.androidContext = context;

    }

    /**
     * 获取SP版本号
     */
    @JavascriptInterface
    public String getSystemSpVersion() {
        return PosAccessoryManager.getDefault().getVersion(1);
    }

    /**
     * 获取系统版本号
     */
    @JavascriptInterface
    public String getSystemVersion() {
        return PosAccessoryManager.getDefault().getVersion(3);
    }

    /**
     * 暂不支持，固定返回null
     */
    @JavascriptInterface
    public String getVID() throws Exception {
        return null;
    }

    /**
     * 获取平台名称
     */
    @JavascriptInterface
    public String getVName() throws Exception {
        // Reports the manufacturer string from android.os.Build rather than any value from the
        // accessory manager.
        return Build.MANUFACTURER;

    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getVersion() throws Exception {
        // Starts as null, so a failed lookup of this app's own package is logged and null is
        // returned instead of an exception.
        String version = null;
        try {
            version = androidContext.getPackageManager().getPackageInfo(androidContext.getPackageName(), 1).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取SDK版本
     */
    @JavascriptInterface
    public String getSDKVersion() throws Exception {
        return ServiceManager.VERSION;
    }

    /**
     * 获取终端序列号
     */
    @JavascriptInterface
    @SuppressLint("NewApi")
    public String getSN() throws Exception {
        // Calls the accessory manager twice, once for the log line and once for the return value,
        // so the logged and the returned serial come from separate calls.
        Logger.logInfo(getClass(), "getSN :" + PosAccessoryManager.getDefault().getVersion(7));
        return PosAccessoryManager.getDefault().getVersion(7);
    }

    /**
     * 获取密码键盘序列号
     */
    @JavascriptInterface
    public String getKSN() throws Exception {
        return PosAccessoryManager.getDefault().getVersion(8);
    }


    /**
     * This and each isSupport method below return true unconditionally, and no hardware probe is
     * made.
     */
    @JavascriptInterface
    public  boolean isSupportBeep() throws Exception{
        return true;
    }

    @JavascriptInterface
    public  boolean isSupportPrint() throws Exception{
        return true;
    }

    @JavascriptInterface
    public  boolean isSupportMagCard() throws Exception{
        return true;
    }

    @JavascriptInterface
    public  boolean isSupportIcCard() throws Exception{
        return true;
    }

    @JavascriptInterface
    public  boolean isSupportRFCard() throws Exception{
        return true;
    }

    @JavascriptInterface
    public  boolean isSupportLed() throws Exception{
        return true;
    }

    @JavascriptInterface
    public  boolean isSupportOffLine() throws Exception{
        return true;
    }


    @JavascriptInterface
    public byte[] getSpTime() throws Exception {
        // Returns the accessory manager's byte array unchanged; setSpTime hands a caller's array
        // back to the manager the same way.
        return PosAccessoryManager.getDefault().getDateTime();
    }

    @JavascriptInterface
    public void setSpTime(byte[] date) throws Exception {
        PosAccessoryManager.getDefault().setDateTime(date);
    }
}
