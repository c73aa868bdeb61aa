/*
 * Forwards LED on and off requests to a TerminalApi through one lazily created shared instance.
 * getInstance keeps the TerminalApi from its first call and ignores later arguments.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import com.cylalix.smartpos.tysmartposapi.inner.api.TerminalApi;

public class LedHelper {
    private final TerminalApi mTerminalApi;

    private LedHelper(TerminalApi terminalApi){
        mTerminalApi = terminalApi;
    }

    private static LedHelper mLedHelper;

    public static LedHelper getInstance(TerminalApi terminalApi){
        if(mLedHelper == null){
            synchronized(LedHelper.class) {
                if (mLedHelper == null) {
                    mLedHelper = new LedHelper(terminalApi);
                }
            }
        }
        return mLedHelper;
    }

    /**
     * 控制led灯的亮灭
     * @param which 表示哪个灯
     * @param isOn 取值:true此灯亮,false此灯灭
     */
    public void setLed(int which, boolean isOn){
        // Direct pass-through; which LED numbers are valid is up to TerminalApi.
        mTerminalApi.setLed(which, isOn);
    }

}
