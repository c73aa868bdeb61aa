package com.almetix.iapppdf.company.cut;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把图片切成 xPiece 列 x yPiece 行，每块存为 PNG（路径前缀 + 序号 + .png）。
 */
public class ImageSplitter {

	public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece, String pathPrefix) {
		List<ImagePiece> pieces = new ArrayList<ImagePiece>();
		int w = bitmap.getWidth() / xPiece;
		int h = bitmap.getHeight() / yPiece;
		for (int i = 0; i < yPiece; i++) {
			for (int j = 0; j < xPiece; j++) {
				Bitmap piece = Bitmap.createBitmap(bitmap, j * w, i * h, w, h);
				String path = pathPrefix + (i * xPiece + j) + ".png";
				try {
					FileOutputStream out = new FileOutputStream(path);
					piece.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				pieces.add(new ImagePiece(piece, path));
			}
		}
		return pieces;
	}
}
