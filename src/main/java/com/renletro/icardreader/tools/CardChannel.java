package com.renletro.icardreader.tools;

/**
 * Raw byte exchange with one card, plus switching that card's power on and off.
 */
public interface CardChannel {
    /**
     * 传输卡片信息
     *
     * @param data 传输的数据
     * @return 返回的数据
     */
    public byte[] transmitCard(byte[] data);

    /**
     * 主要用来控制卡片电源上电
     *
     * @return 成功或者失败
     */
    public boolean cardPowerOn();

    /**
     * 主要用来控制卡片电源断电
     */
    public void cardPowerOff();
}
