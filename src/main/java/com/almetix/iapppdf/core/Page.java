package com.almetix.iapppdf.core;

import android.graphics.RectF;

import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

import java.util.LinkedList;

/**
 * 视图中的一页：页面纵向排列，宽度为视图宽度乘缩放。
 */
public class Page {
	public final int index;
	private final ViewerActivityController base;
	private final RectF pageSize;
	private LinkedList<PageText> selectPageText;

	public Page(ViewerActivityController base, int index, RectF pageSize) {
		this.base = base;
		this.index = index;
		this.pageSize = pageSize;
	}

	/** 页面在视图中的位置（缩放 zoom） */
	public RectF getBounds(float zoom) {
		float width = base.getView().getWidth() > 0 ? base.getView().getWidth() : pageSize.width();
		float top = 0;
		for (int i = 0; i < index; i++) {
			Page p = base.getDocumentModel().getPageObject(i);
			top += width * zoom * p.pageSize.height() / p.pageSize.width();
		}
		return new RectF(0, top, width * zoom, top + width * zoom * pageSize.height() / pageSize.width());
	}

	/** 宽高比 */
	public float getAspectRatio() {
		return pageSize.width() / pageSize.height();
	}

	public void setSelectPageText(LinkedList<PageText> selectPageText) {
		this.selectPageText = selectPageText;
	}

	public LinkedList<PageText> getSelectPageText() {
		return selectPageText;
	}
}
