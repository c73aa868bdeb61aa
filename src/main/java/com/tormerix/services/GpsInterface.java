/*
 * Lets a WebView page receive locations from a separate location service app. The constructor
 * starts that service by intent and marks GPS unavailable if the start fails. startGPS stores the
 * callback, registers a receiver for location broadcasts and broadcasts a start action; closeGPS
 * unregisters the receiver and broadcasts a stop action. Each location received is copied into one
 * reused GpsSource and passed to the stored callback.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseInterface;
import com.renletro.callback.GpsCallback;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.GpsSource;

public class GpsInterface extends BaseInterface {
    /**
     * Created on the first location broadcast and then overwritten field by field, so the callback
     * gets the same object on every update.
     */
    private GpsSource gpsLocation = null;
    /**
     * Cleared only when initGPS cannot start the service; startGPS checks it.
     */
    private boolean gpsAvailable = true;
    private GpsCallback callBack = null;
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Logger.logInfo(getClass(),"获取GPS定位广播");
                // Only the location action is handled. The longitude is read from the extra named
                // "lontitude", and missing extras arrive as null strings.
                if (action.equals("bd.request.location")) {
                    String latitude = intent.getStringExtra("latitude");
                    String longitude = intent.getStringExtra("lontitude");
                    String time = intent.getStringExtra("time");
                    String radius = intent.getStringExtra("radius");
                    String msg = intent.getStringExtra("msg");
                    Logger.logInfo(getClass(), latitude);
                    Logger.logInfo(getClass(), longitude);
                    Logger.logInfo(getClass(), time);
                    Logger.logInfo(getClass(), radius);
                    Logger.logInfo(getClass(), msg);
                    if (gpsLocation == null) {
                        gpsLocation = new GpsSource();
                    }
                    gpsLocation.setLatitude(latitude);
                    gpsLocation.setLongitude(longitude);
                    gpsLocation.setTime(time);
                    gpsLocation.setRadius(radius);
                    gpsLocation.setMsg(msg);

                    // With no callback stored, the update is kept in gpsLocation but not
                    // delivered.
                    if (callBack != null) {
                        callBack.onLocation(gpsLocation);
                    }

                }
            }
        }
    };

    /**
     * The service is started during construction, so a missing location app makes the constructor
     * throw with the localized message.
     */
    public GpsInterface(Context context) throws Exception {
        Logger.logInfo(getClass(),"创建GPS句柄");
        this.androidContext = context;
        initGPS();
    }

    /**
     * startService returns null when no matching service exists. That case and any exception from
     * startService both end with gpsAvailable false and one localized exception.
     */
    @JavascriptInterface
    private void initGPS() throws Exception {
        Logger.logInfo(getClass(),"初始化GPS服务");
        try {
            Intent intent = new Intent();
            intent.setAction("com.mdm.location.service");
            intent.setPackage("com.mdm.location");
            if (androidContext.startService(intent) == null) {
                throw new Exception();
            }
        } catch (Exception e) {
            gpsAvailable = false;
            throw new Exception(LanguageUtils.getInstance().localize("请确保GPS服务apk存在于系统当中！","Please ensure that the GPS service apk exists in the system!"));

        }

    }

    /**
     * Unregisters the receiver first, then broadcasts the stop action to the location service.
     */
    @JavascriptInterface
    public void closeGPS() {
        Logger.logInfo(getClass(),"关闭GPS服务");
        androidContext.unregisterReceiver(gpsReceiver);
        Intent i = new Intent();
        i.setAction("bd.stop.location");
        androidContext.sendBroadcast(i);
    }

    /**
     * When the service is unavailable the callback gets onError, and the method still stores the
     * callback, registers the receiver and sends the start broadcast.
     */
    @JavascriptInterface
    public void startGPS(GpsCallback callBack) {
        Logger.logInfo(getClass(),"启动GPS服务请求");
        if (!gpsAvailable) {
            callBack.onError(LanguageUtils.getInstance().localize("GPS服务未安装，不能提供服务","GPS service is not installed and cannot provide service"));
        }
        this.callBack = callBack;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bd.request.location");
        androidContext.registerReceiver(gpsReceiver, intentFilter);
        Intent i = new Intent();
        i.setAction("bd.start.location");
        androidContext.sendBroadcast(i);
    }
}
