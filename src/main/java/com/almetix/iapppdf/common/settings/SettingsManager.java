package com.almetix.iapppdf.common.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.RotationType;

/**
 * 阅读状态的保存（SharedPreferences "books"，键为文件名）与屏幕方向。
 */
public class SettingsManager {
	private static Activity activity;

	public static void init(Activity a) {
		activity = a;
	}

	private static SharedPreferences books() {
		return activity.getSharedPreferences("books", Context.MODE_PRIVATE);
	}

	public static BookSettings getBookSettings(String fileName) {
		BookSettings bs = new BookSettings(fileName);
		String s = books().getString(fileName, null);
		if (s != null) {
			String[] v = s.split(",");
			bs.currentPage = new BookSettings.PageIndex(Integer.parseInt(v[0]));
			bs.zoom = Float.parseFloat(v[1]);
			bs.offsetX = Float.parseFloat(v[2]);
			bs.offsetY = Float.parseFloat(v[3]);
		}
		return bs;
	}

	public static void storeBookSettings(BookSettings bs) {
		books().edit().putString(bs.fileName, bs.currentPage.docIndex + "," + bs.zoom + "," + bs.offsetX + "," + bs.offsetY).commit();
	}

	public static void deleteAllBookSettings() {
		books().edit().clear().commit();
	}

	public static void setBookRotation(BookSettings bs, BookRotationType rotation) {
		bs.rotation = rotation;
		activity.setRequestedOrientation(rotation.getOrientation(RotationType.UNSPECIFIED));
	}
}
