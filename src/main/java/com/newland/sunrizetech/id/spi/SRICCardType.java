/*
 * Card types with fixed numeric codes passed to the native IC calls; because each code is
 * explicit, reordering the constants does not change them.
 */
package com.newland.sunrizetech.id.spi;

/**
 * IC卡类型
 */
public enum SRICCardType {

    CPUCARD(0),

    SLE44X2(6),

    SLE44X8(7),

    AT88SC102(8),

    AT88SC1604(9),

    AT88SC1608(10),

    ISO7816(11),

    AT88SC153(12),

    AT24C01(13),

    AT24C02(14),

    AT24C04(15),

    AT24C08(16),

    AT24C16(17),

    AT24C33(18),

    AT24C64(19);

    private int code;

    SRICCardType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
