package com.newland.sunrizetech.id.spi;

/**
 * IC卡相关
 */
public interface SRICCardModule {

    /**
     * 关闭IC卡电源
     *
     * @param slot IC卡槽
     * @param type IC卡类型
     */
    void powerOff(SRICCardSlot slot, SRICCardType type);

    /**
     * IC卡上电
     *
     * @param slot   IC卡槽
     * @param type   IC卡类型
     * @return IC卡ATR信息，可以为空(null表示失败)
     */
    byte[] powerOn(SRICCardSlot slot, SRICCardType type);

    /**
     * 给IC卡发命令
     *
     * @param slot   IC卡槽
     * @param type   IC卡类型
     * @param apduCmd APDU指令
     * @return APDU返回结果，可以为空，当为空时表示操作失败
     */
    byte[] transmit(SRICCardSlot slot, SRICCardType type, byte[] apduCmd);

}
