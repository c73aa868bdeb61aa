/*
 * Holds the device protocol's command byte sequences as space-separated hexadecimal strings, one
 * public static field per command, named after its bytes. The fields are not final, so any code
 * can reassign them at run time. Callers read the fields directly, and the class has no methods or
 * shared state beyond these values.
 */
package com.symevan;

public final class CommandCodes {
	public static String cmd0101 = "01 01";
	public static String cmd0107 = "01 07";
	public static String cmd0106 = "01 06";
	public static String cmd0105 = "01 05";
	public static String cmd1102 = "11 02";
	public static String cmd1b02 = "1b 02";
	public static String cmd1b20 = "1b 20";
	public static String cmd1106 = "11 06";
	public static String cmd0b09 = "0b 09";
	public static String cmd0b0a = "0b 0a";
	public static String cmd0102 = "01 02";
	public static String cmd0103 = "01 03";
	public static String cmd0104 = "01 04";
	public static String cmd020705 = "02 07 05";
	public static String cmd02070a = "02 07 0A";
	public static String cmd020801 = "02 08 01";
	public static String cmd020802 = "02 08 02";
	public static String cmd020803 = "02 08 03";

	public static String cmd03070700 = "03 07 07 00";

	public static String cmd03070000 = "03 07 00 00";

	public static String cmd03070b00 = "03 07 0b 00";

	public static String cmd09070300050084000008 = "09 07 03 00 05 00 84 00 00 08";	
	
	public static String cmd030700 = "03 07 00";
	public static String cmd030701 = "03 07 01";
	/**
	 * These three codes are padded with six zero bytes to eight bytes in all, while cmd363f,
	 * cmd373f and cmd343f below carry only their two leading bytes.
	 */
	public static String cmdff3f = "ff 3f 00 00 00 00 00 00";
	public static String cmd333f = "33 3f 00 00 00 00 00 00";
	public static String cmd323f = "32 3f 00 00 00 00 00 00";
	public static String cmd020c01 = "02 0c 01";
	public static String cmd020b00 = "02 0b 00";
	public static String cmd020300 = "02 03 00";
	public static String cmd020301 = "02 03 01";
	public static String cmd020302 = "02 03 02";
	
	public static String cmd040303 = "04 03 03";
    public static String cmd020304 = "02 03 04";

	/**
	 * Leading or trailing spaces here mean that joining this code with another string leaves a
	 * space between the bytes without adding a separator.
	 */
	public static String cmd0e = " 0e ";
	public static String cmd027000 = "02 70 00";
	public static String cmd8000 = "80 00 ";
	public static String cmd8001 = "80 01 ";
	public static String cmd8002 = "80 02 ";
	public static String cmd8003 = "80 03 ";
	/**
	 * Same bytes as cmd020c01 but in upper case, so a case-sensitive string comparison treats the
	 * two as different.
	 */
	public static String cmd020c01Alt = "02 0C 01";
	public static String cmd020c00 = "02 0C 00";
	public static String cmd363f = "36 3f";
	public static String cmd373f = "37 3f";
	public static String cmd343f = "34 3f";
}
