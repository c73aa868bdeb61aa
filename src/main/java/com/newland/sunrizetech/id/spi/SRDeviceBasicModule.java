package com.newland.sunrizetech.id.spi;

/**
 * 基础功能相关
 */
public interface SRDeviceBasicModule {

    /**
     * 获取设备sn
     *
     * @return sn
     */
    String getSn();
}
