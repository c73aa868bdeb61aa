/*
 * Process-wide holder for the IC card module and the device-basic module. Until init runs, both
 * getters return null. init creates one concrete implementation of each module. destroy clears the
 * singleton and both modules, so the next getInstance builds a fresh, uninitialised manager.
 */
package com.newland.sunrizetech.id;

import android.content.Context;

import com.newland.sunrizetech.id.module.SRDeviceBasic;
import com.newland.sunrizetech.id.module.SRICCard;
import com.newland.sunrizetech.id.spi.SRDeviceBasicModule;
import com.newland.sunrizetech.id.spi.SRICCardModule;

/**
 * 模块管理类
 */
public class SRModuleManage {

    private static SRModuleManage sSRModuleManage;

    private SRICCardModule mSRICCardModule;
    private SRDeviceBasicModule mSRDeviceBasicModule;

    private SRModuleManage() {
    }

    public static SRModuleManage getInstance() {
        // The check runs once outside the lock and again inside it, so threads racing on first use
        // end up with a single instance.
        if (null == sSRModuleManage) {
            synchronized (SRModuleManage.class) {
                if (null == sSRModuleManage) {
                    sSRModuleManage = new SRModuleManage();
                }
            }
        }
        return sSRModuleManage;
    }

    public void destroy() {
        // After destroy, getInstance returns a new manager whose modules stay null until init is
        // called on it.
        sSRModuleManage = null;
        mSRICCardModule = null;
        mSRDeviceBasicModule = null;
    }

    /**
     * 获取设备基础功能模块类对象
     *
     * @return 基础功能模块，未初始化时为null
     */
    public SRDeviceBasicModule getSRDeviceBasicModule() {
        return mSRDeviceBasicModule;
    }

    /**
     * 获取IC卡模块类对象
     *
     * @return IC卡模块，未初始化时为null
     */
    public SRICCardModule getSRICCardModule() {
        return mSRICCardModule;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @return 操作结果
     */
    public boolean init(Context context) {
        // Each call replaces both modules with new objects; the context is not used and the method
        // always returns true.
        mSRICCardModule = new SRICCard();
        mSRDeviceBasicModule = new SRDeviceBasic();
        return true;
    }

}
