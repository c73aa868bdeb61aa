package com.almetix.iapppdf.common.settings.books;

import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;

/**
 * 一本文档的阅读状态：当前页、缩放、偏移、方向。
 */
public class BookSettings {
	public final String fileName;
	public PageIndex currentPage = new PageIndex(0);
	public float zoom = 1.0f;
	public float offsetX;
	public float offsetY;
	public PageAlign pageAlign = PageAlign.WIDTH;
	public BookRotationType rotation = BookRotationType.UNSPECIFIED;

	public BookSettings(String fileName) {
		this.fileName = fileName;
	}

	public PageIndex getCurrentPage() {
		return currentPage;
	}

	public float getZoom() {
		return zoom;
	}

	public static class PageIndex {
		public final int docIndex;

		public PageIndex(int docIndex) {
			this.docIndex = docIndex;
		}
	}
}
