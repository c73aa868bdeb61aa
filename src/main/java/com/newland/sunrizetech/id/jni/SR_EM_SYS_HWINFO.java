/*
 * Hardware-info selectors passed to native code by ordinal, so their declaration order matters.
 */
package com.newland.sunrizetech.id.jni;

public enum SR_EM_SYS_HWINFO {

    /*机型*/
    SYS_HWINFO_GET_POS_TYPE,
    /*硬件信息*/
    SYS_HWINFO_GET_HARDWARE_INFO,
    /*固件版本号*/
    SYS_HWINFO_GET_BIOS_VER,
    /*产品序列号*/
    SYS_HWINFO_GET_POS_USN
}
