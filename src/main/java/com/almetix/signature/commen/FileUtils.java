package com.almetix.signature.commen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 签批图片的保存
 */
public class FileUtils {

	private static int sequence;

	/** 新的签批图片路径（外部存储 iAppPDF/tempsignatures/ 下） */
	public static synchronized String getPdfWriteImagePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "iAppPDF/tempsignatures");
		dir.mkdirs();
		return new File(dir, "pdfwrite_" + System.currentTimeMillis() + "_" + (++sequence) + ".png").getAbsolutePath();
	}

	/**
	 * 保存图片
	 * @param quality 压缩质量，null 为 100
	 */
	public static boolean saveImage(Bitmap bitmap, String path, Bitmap.CompressFormat format, Integer quality) {
		if (bitmap == null) return false;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format, quality == null ? 100 : quality, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** 把手写视图的内容保存为 PNG 图片 */
	public static boolean savePdfWriteImage(View view, String path) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) return false;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		boolean saved = saveImage(bitmap, path, Bitmap.CompressFormat.PNG, null);
		bitmap.recycle();
		return saved;
	}
}
