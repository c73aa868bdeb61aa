package com.almetix.iapppdf.common.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面位图缓存（键：页码）。
 */
public class CacheManager {
	private static final Map<Integer, Bitmap> pages = new HashMap<Integer, Bitmap>();

	public static synchronized Bitmap get(int page) {
		return pages.get(page);
	}

	public static synchronized void put(int page, Bitmap bitmap) {
		pages.put(page, bitmap);
	}

	public static synchronized void remove(int page) {
		pages.remove(page);
	}

	public static synchronized void clear() {
		pages.clear();
	}
}
