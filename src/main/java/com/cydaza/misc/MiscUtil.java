/*
 * Holds per-device constants for use with MiscDevice. Each device family gets a misc device path,
 * an io number, and the numbers to pass as pinId. Every member is static, so callers read the
 * constants directly and never need an instance. Several families repeat identical values under
 * their own prefixes. Pick the prefix by device family; matching values are not a reason to swap
 * one prefix for another.
 */
package com.cydaza.misc;

public class MiscUtil {
    /**
     * Pin states for MiscDevice.setPinState; setPinHigh and setPinLow pass the HIGH and LOW
     * values, and a state below zero is rejected there before any native call.
     */
    public static final int IO_STATE_LOW = 0;
    public static final int IO_STATE_HIGH = 1;
    /**
     * Equals the -1 that MiscDevice returns when it rejects its arguments, so a -1 from
     * getPinState alone does not tell the two cases apart.
     */
    public static final int IO_STATE_UNKNOW = -1;

    // EM1300
    public static final String EM1300_MISC_DEV = "/dev/SE955_MISC";
    /**
     * EM1300, EM3000, EM3900, M3CCD, N4313, SE955 and UE966 all use the same path and io 163, so
     * MiscDevice instances built from any of them address the same node and io.
     */
    public static final int EM1300_MISC_IO = 163;

    /**
     * Pin ids 1, 0 and 4 keep the same three suffixes in all seven families sharing io 163; each
     * group holds its own copy, so editing one leaves the others as they are.
     */
    public static final int EM1300_PID_BP_POWER_EN = 1;
    public static final int EM1300_PID_AP_1D_PD_EN = 0;
    public static final int EM1300_PID_AP_1D_TRIG = 4;
    /**
     * Pin 8 appears only in the EM1300 group.
     */
    public static final int EM1300_PID_AP_1D_RU = 8;

    // EM3000
    public static final String EM3000_MISC_DEV = "/dev/SE955_MISC";
    public static final int EM3000_MISC_IO = 163;

    public static final int EM3000_PID_BP_POWER_EN = 1;
    public static final int EM3000_PID_AP_1D_PD_EN = 0;
    public static final int EM3000_PID_AP_1D_TRIG = 4;

    // EM3900
    public static final String EM3900_MISC_DEV = "/dev/SE955_MISC";
    public static final int EM3900_MISC_IO = 163;

    public static final int EM3900_PID_BP_POWER_EN = 1;
    public static final int EM3900_PID_AP_1D_PD_EN = 0;
    public static final int EM3900_PID_AP_1D_TRIG = 4;
    public static final int EM3900_PID_AP_1D_BEEPER = 3;

    // M3CCD
    public static final String M3CCD_MISC_DEV = "/dev/SE955_MISC";
    public static final int M3CCD_MISC_IO = 163;
    public static final int M3CCD_PID_BP_POWER_EN = 1;
    public static final int M3CCD_PID_AP_1D_PD_EN = 0;
    public static final int M3CCD_PID_AP_1D_TRIG = 4;
    /**
     * M3CCD, N4313, SE955 and UE966 define the same eight pin ids, 0 through 7, under the same
     * suffixes.
     */
    public static final int M3CCD_PID_AP_1D_FLASH = 2;
    public static final int M3CCD_PID_AP_1D_BEEPER = 3;
    public static final int M3CCD_PID_AP_1D_AIM = 5;
    public static final int M3CCD_PID_AP_SW_RTS = 6;
    public static final int M3CCD_PID_AP_SW_CTS = 7;

    // N4313
    public static final String N4313_MISC_DEV = "/dev/SE955_MISC";
    public static final int N4313_MISC_IO = 163;

    public static final int N4313_PID_BP_POWER_EN = 1;
    public static final int N4313_PID_AP_1D_PD_EN = 0;
    public static final int N4313_PID_AP_1D_TRIG = 4;
    public static final int N4313_PID_AP_1D_FLASH = 2;
    public static final int N4313_PID_AP_1D_BEEPER = 3;
    public static final int N4313_PID_AP_1D_AIM = 5;
    public static final int N4313_PID_AP_SW_RTS = 6;
    public static final int N4313_PID_AP_SW_CTS = 7;

    // SE955
    public static final String SE955_MISC_DEV = "/dev/SE955_MISC";
    public static final int SE955_MISC_IO = 163;
    public static final int SE955_PID_BP_POWER_EN = 1;
    public static final int SE955_PID_AP_1D_PD_EN = 0;
    public static final int SE955_PID_AP_1D_TRIG = 4;

    public static final int SE955_PID_AP_1D_FLASH = 2;
    public static final int SE955_PID_AP_1D_BEEPER = 3;
    public static final int SE955_PID_AP_1D_AIM = 5;
    public static final int SE955_PID_AP_SW_RTS = 6;
    public static final int SE955_PID_AP_SW_CTS = 7;

    // UE966
    public static final String UE966_MISC_DEV = "/dev/SE955_MISC";
    public static final int UE966_MISC_IO = 163;
    public static final int UE966_PID_BP_POWER_EN = 1;
    public static final int UE966_PID_AP_1D_PD_EN = 0;
    public static final int UE966_PID_AP_1D_TRIG = 4;
    public static final int UE966_PID_AP_1D_FLASH = 2;
    public static final int UE966_PID_AP_1D_BEEPER = 3;
    public static final int UE966_PID_AP_1D_AIM = 5;
    public static final int UE966_PID_AP_SW_RTS = 6;
    public static final int UE966_PID_AP_SW_CTS = 7;

    // RF1643
    public static final String RF1643_MISC_DEV = "/dev/RF1643_MISC";

    /**
     * RF1643 names its numbers as ioctl codes rather than pins; all are non-negative, so
     * MiscDevice's pinId check accepts them.
     */
    public static final int RF1643_MISC_IO = 82;
    public static final int RF1643_IOCTL_GET_PWR = 1;
    public static final int RF1643_IOCTL_SET_IN = 2;
    public static final int RF1643_IOCTL_SET_OUT = 3;
    public static final int RF1643_IOCTL_GET_STATUS = 4;

    // RFID
    public static final String RFID_MISC_DEV = "/dev/rfidctl";
    public static final int RFID_MISC_IO = 77;
    public static final int RFID_PID_RS232_EN = 0;
    public static final int RFID_PID_POWER_EN = 1;
    public static final int RFID_PID_RESET = 2;
    public static final int RFID_PID_PRGM_EN = 3;

    // I1 RFID
    public static final String I1_RFID_MISC_DEV = "/dev/rfidctl";
    /**
     * Shares the RFID path and io 77, but power enable is 0 and RS232 enable is 3 here, where the
     * RFID group uses 1 and 0, so the two sets are not interchangeable.
     */
    public static final int I1_RFID_MISC_IO = 77;
    public static final int I1_RFID_PID_POWER_EN = 0;
    public static final int I1_RFID_PID_EN = 1;
    public static final int I1_RFID_PID_RESET = 2;
    public static final int I1_RFID_PID_RS232_EN = 3;

    // RFID RDM
    public static final String RFID_RDM_MISC_DEV = "/dev/rdm";
    /**
     * Io 77 is also used by the RFID, I1 RFID, AS60x and FM1930 groups; the device path is what
     * differs among them.
     */
    public static final int RFID_RDM_MISC_IO = 77;
    public static final int RFID_RDM_SET_PVDD = 0;

    // AS60x
    public static final String AS60x_MISC_DEV = "/dev/as602ctl";
    public static final int AS60x_MISC_IO = 77;
    public static final int AS60x_PID_RESET = 0;
    public static final int AS60x_PID_POWER = 1;

    // FM1930
    public static final String FM1930_MISC_DEV = "/dev/fm1930";
    public static final int FM1930_MISC_IO = 77;
    public static final int FM1930_SET_PVDD = 0;
    public static final int FM1930_SET_RESET = 1;

    // BD1
    public static final String BD1_MISC_DEV = "dev/extgps_bd_1";
    /**
     * BD1 pin ids are 10 and 11, above those of every other group.
     */
    public static final int BD1_MISC_IO = 71;
    public static final int BD1_PID_POWER = 10;
    public static final int BD1_PID_GET_STATE = 11;

    // JPTC
    public static final String JPTC_MISC_DEV = "/dev/ltpd02";
    public static final int JPTC_MISC_IO = 84;
    public static final int JPTC_SET_PVDD = 0;

    // POS
    public static final String POS_MISC_DEV = "/dev/poss";
    public static final int POS_MISC_IO = 80;
    public static final int POS_PIN_PWR = 1;
    public static final int POS_PIN_PWD = 2;
    public static final int POS_PIN_RST = 3;

    public MiscUtil() {
    }
}
