/*
 * Reader slots, identified to native code by ordinal: IC1 is 0 through SAM3, which is 5.
 */
package com.newland.sunrizetech.id.spi;

/**
 * 卡槽
 */
public enum SRICCardSlot {

    //标准IC卡卡槽
    IC1,
    IC2,
    IC3,

    //SAM卡卡槽
    SAM1,
    SAM2,
    SAM3,
}
