/*
 * Gives JavaScript access to the terminal buzzer through PosAccessoryManager. Building a Beeper
 * also reads the SP version and overwrites EmvManager's shared statusText with it. beep checks
 * each argument against a minimum of 0 and then sounds the buzzer.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.emv.EmvManager;
import com.renletro.log.Logger;

public class Beeper extends BaseService {


    private PosAccessoryManager accessoryManager = null;

    public Beeper(Context androidContext){
        Logger.logInfo(getClass(),"获取BeeperBinder");
        this.androidContext = androidContext;

        accessoryManager = PosAccessoryManager.getDefault();
        EmvManager.getInstance().statusText = PosAccessoryManager.getDefault().getSpVersion();// get
                                                                                              // from
                                                                                        // sp
        Logger.logInfo(getClass(), "spVersion = " + EmvManager.getInstance().statusText);
    }

    //运行蜂鸣器
    //voice只做校验，不传给设备
    @JavascriptInterface
    public void beep(int time, int frequency, int voice)  throws  Exception{
        Logger.logInfo(getClass(), "beep");
        validateMinNumber(time, "time", 0);
        validateMinNumber(frequency, "frequency", 0);
        validateMinNumber(voice, "voice", 0);

        // setBeep takes frequency before duration, which is the reverse of beep's parameter order,
        // and voice is not passed on.
        accessoryManager.setBeep(true,frequency,time);
    }
}
