package com.almetix.iapppdf.common.bitmaps;

import android.graphics.Bitmap;

/**
 * 页面渲染结果。
 */
public class ByteBufferBitmap {
	private final BitmapRef ref;

	public ByteBufferBitmap(Bitmap bitmap) {
		this.ref = new BitmapRef(bitmap);
	}

	public BitmapRef toBitmap() {
		return ref;
	}

	public static class BitmapRef {
		private final Bitmap bitmap;

		BitmapRef(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
