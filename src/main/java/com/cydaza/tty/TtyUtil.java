/*
 * Maps device families and boards to the tty paths that TtyDevice is constructed with. Every
 * member is a static string, and several names hold the same path. Two TtyDevice instances built
 * from different names can therefore open the same node.
 */
package com.cydaza.tty;

public class TtyUtil {
    // 1. EM1300/EM3000/EM3900/SE955/M3CCD
    public static final String SE955_TTY_DEV = "/dev/ttyMSM2";
    /**
     * All five names here, UE966 below and both E11 printer names resolve to the same path.
     */
    public static final String EM1300_TTY_DEV = "/dev/ttyMSM2";
    public static final String EM3000_TTY_DEV = "/dev/ttyMSM2";
    public static final String EM3900_TTY_DEV = "/dev/ttyMSM2";
    public static final String M3CCD_TTY_DEV = "/dev/ttyMSM2";

    // 2. UE966/A4
    public static final String UE966_TTY_DEV = "/dev/ttyMSM2";
    public static final String A4_RFID_RDM_TTY_DEV = "/dev/ttyHS1";

    // 3. MC207
    public static final String MC207_FM1930_TTY_DEV = "/dev/ttyHS1";

    // 4. E6S/E8/SNOW RFID
    public static final String E6S_RFID_TTY_DEV = "/dev/ttyHSL0";
    /**
     * E6S, E8 and SNOW RFID share one path, also used by E9 AS60x and D3F POS.
     */
    public static final String E8_RFID_TTY_DEV = "/dev/ttyHSL0";
    public static final String SNOW_RFID_TTY_DEV = "/dev/ttyHSL0";

    // 5. E6F
    public static final String E6F_AS60x_TTY_DEV = "/dev/ttyHSL1";

    // 6. E8
    public static final String E8_AS60x_TTY_DEV = "/dev/ttyMSM0";

    // 7. E9
    public static final String E9_AS60x_TTY_DEV = "/dev/ttyHSL0";
    public static final String E9_RFID_TTY_DEV = "/dev/ttyHSL2";

    // 8. E11
    public static final String E11_RFID_TTY_DEV = "/dev/ttyHS0";
    public static final String E11_POS_TTY_DEV = "/dev/ttyHS1";
    public static final String E11_AS60x_TTY_DEV = "/dev/ttyMSM0";
    public static final String E11_PRINTER_TTY_DEV = "/dev/ttyMSM2";
    /**
     * Holds the same path as E11_PRINTER_TTY_DEV.
     */
    public static final String E11_PRINTER_TTY_DEV_SPRT = "/dev/ttyMSM2";

    // 9. I1
    public static final String I1_RFID_TTY_DEV = "/dev/ttyHSL3";

    // 10. D3
    public static final String D3F_POS_TTY_DEV = "/dev/ttyHSL0";
    /**
     * D3F names two separate nodes for POS, a ttyHSL port and a mux node.
     */
    public static final String D3F_POS_TTY_MUX_DEV = "/dev/ttyMUX0";

    public TtyUtil() {
    }
}
