package com.almetix.iapppdf.core.models;

import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

/**
 * 文档的页面与当前页。
 */
public class DocumentModel {
	public final DecodeServiceBase decodeService;
	private final Page[] pages;
	private int currentIndex;

	public DocumentModel(ViewerActivityController base, DecodeServiceBase decodeService) {
		this.decodeService = decodeService;
		pages = new Page[decodeService.document.getPageCount()];
		for (int i = 0; i < pages.length; i++) {
			MuPdfPage p = decodeService.document.getPage(i);
			pages[i] = new Page(base, i, p.getBounds());
		}
	}

	public int getPageCount() {
		return pages.length;
	}

	public Page getPageObject(int index) {
		return index >= 0 && index < pages.length ? pages[index] : null;
	}

	public Page getPageByDocIndex(int index) {
		return getPageObject(index);
	}

	public Page getCurrentPageObject() {
		return getPageObject(currentIndex);
	}

	public int getCurrentDocPageIndex() {
		return currentIndex;
	}

	public int getCurrentViewPageIndex() {
		return currentIndex;
	}

	public void setCurrentPageIndex(int index) {
		currentIndex = Math.max(0, Math.min(index, pages.length - 1));
	}
}
