package com.almetix.signature.commen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 印章图片的读取与编码
 */
public class BitmapUtil {

	public static Bitmap loadBitmapFromSDCard(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 图片编码为 PNG 数据 */
	public static byte[] bitampToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
