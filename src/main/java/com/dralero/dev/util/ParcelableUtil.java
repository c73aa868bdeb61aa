package com.dralero.dev.util;

import android.os.Parcel;

public class ParcelableUtil {

	/** 写入字节数组, null 写作长度 -1 */
	public static void writeByteArray(Parcel dest, byte[] data) {
		dest.writeByteArray(data);
	}

	/** 读取 writeByteArray 写入的字节数组 */
	public static byte[] readByteArray(Parcel source) {
		return source.createByteArray();
	}
}
