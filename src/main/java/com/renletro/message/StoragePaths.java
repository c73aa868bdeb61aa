/*
 * Holds shared static values: directories built from the external storage path when the class
 * loads, a mutable cached string, and single-bit int flags. The flags can be combined with | and
 * tested with &; for example, flagOne | flagFour gives 0x05.
 */
package com.renletro.message;

import android.os.Environment;

public class StoragePaths {

	// 存放签名图片的文件夹
	public static final String signDir = Environment.getExternalStorageDirectory()
			.getPath() + "/com.android.cuppos_aidl/sign/sign/";

	/**
	 * Ends in "/", so fontsDir becomes ".../fonts/".
	 */
	public static final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/";
	public static final String fontsDir = rootDir + "fonts/";

    public static 	String cachedValue = "";

    public static int flagNone = 0x00;//0000 0000
    public static int flagOne = 0x01;//0000 0001
    public static int flagTwo = 0x02;//0000 0010
    public static int flagFour = 0x04;//0000 0100
    public static int flagEight = 0x08;//0000 1000
    public static int flagSixteen = 0x10;//0001 0000
    public static int flagThirtyTwo = 0x20;//0010 0000
    public static int flagSixtyFour = 0x40;//0100 0000

}
