package com.almetix.iapppdf.company.common;

import android.graphics.Bitmap;

/**
 * 位图转为 24 位 BMP 文件数据。
 */
public class PDFPageToBMP {

	public byte[] createBMPBuffer(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int rowSize = (w * 3 + 3) & ~3;
		int size = 54 + rowSize * h;
		byte[] buf = new byte[size];
		buf[0] = 'B';
		buf[1] = 'M';
		putInt(buf, 2, size);
		putInt(buf, 10, 54);
		putInt(buf, 14, 40);
		putInt(buf, 18, w);
		putInt(buf, 22, h);
		buf[26] = 1;
		buf[28] = 24;
		putInt(buf, 34, rowSize * h);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, h - 1 - y, w, 1);
			int p = 54 + y * rowSize;
			for (int x = 0; x < w; x++) {
				buf[p++] = (byte) row[x];
				buf[p++] = (byte) (row[x] >> 8);
				buf[p++] = (byte) (row[x] >> 16);
			}
		}
		return buf;
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}
}
