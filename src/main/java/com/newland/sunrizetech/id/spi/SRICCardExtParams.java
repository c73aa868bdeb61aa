package com.newland.sunrizetech.id.spi;

/**
 * 接触式IC卡复位时的扩展参数设置
 */
public class SRICCardExtParams {

    /**
     * 激活模式
     */
    private int mode;

    /**
     * 工作电压
     */
    private int voltage;

    /**
     * Both values stay 0 until their setters are called.
     */
    public int getMode() {
        return mode;
    }

    public int getVoltage() {
        return voltage;
    }

    /**
     * 设置激活模式
     *
     * @param mode 激活模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置工作电压
     *
     * @param voltage 工作电压
     */
    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

}
