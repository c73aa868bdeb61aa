package com.almetix.iapppdf.company.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 签批图片处理：缩放、文字图片、水印、拼接、时间戳。
 */
public class BitmapUtil {

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** 输入框里的文字画成图片 */
	public static Bitmap getTextBitmap(EditText editText) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(editText.getTextSize());
		paint.setColor(editText.getCurrentTextColor());
		String text = editText.getText().toString();
		int w = Math.max(1, (int) paint.measureText(text) + 4);
		int h = Math.max(1, (int) (paint.descent() - paint.ascent()) + 4);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawText(text, 2, 2 - paint.ascent(), paint);
		return b;
	}

	/** 右下角加上签批时间水印 */
	public static Bitmap addWaterMark(Bitmap bitmap) {
		String mark = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
		return addTimeStamp(bitmap, mark, Math.max(10, bitmap.getHeight() / 12f), Color.GRAY, bitmap.getWidth());
	}

	/** 两张图片上下拼接 */
	public static Bitmap groupBitmap(Bitmap top, Bitmap bottom) {
		Bitmap b = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()), top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(top, 0, 0, null);
		c.drawBitmap(bottom, 0, top.getHeight(), null);
		return b;
	}

	/** 在图片下方加一行文字（不超过 maxWidth 宽） */
	public static Bitmap addTimeStamp(Bitmap bitmap, String text, float textSize, int color, float maxWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		String s = text == null ? "" : text;
		int textW = (int) Math.min(paint.measureText(s), maxWidth);
		int textH = (int) (paint.descent() - paint.ascent());
		Bitmap b = Bitmap.createBitmap(Math.max(bitmap.getWidth(), textW), bitmap.getHeight() + textH, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(bitmap, 0, 0, null);
		c.drawText(s, b.getWidth() - textW, bitmap.getHeight() - paint.ascent(), paint);
		return b;
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
