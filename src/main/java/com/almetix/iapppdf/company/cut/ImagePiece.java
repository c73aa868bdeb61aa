package com.almetix.iapppdf.company.cut;

import android.graphics.Bitmap;

/** 切出的一块图片及其保存路径 */
public class ImagePiece {
	private final Bitmap bitmap;
	private final String filePath;

	public ImagePiece(Bitmap bitmap, String filePath) {
		this.bitmap = bitmap;
		this.filePath = filePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}
}
