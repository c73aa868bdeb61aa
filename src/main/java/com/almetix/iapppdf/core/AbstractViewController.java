package com.almetix.iapppdf.core;

import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

/**
 * 文档视图控制：重绘页面视图。
 */
public class AbstractViewController {
	private final ViewerActivityController base;

	public AbstractViewController(ViewerActivityController base) {
		this.base = base;
	}

	public ViewerActivityController getBase() {
		return base;
	}

	public void redraw() {
		base.getView().redrawView();
	}
}
