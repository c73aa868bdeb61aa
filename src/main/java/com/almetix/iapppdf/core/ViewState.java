package com.almetix.iapppdf.core;

import android.graphics.RectF;

/**
 * 视图当时的状态（缩放）。
 */
public class ViewState {
	public final float zoom;

	private ViewState(AbstractViewController ctrl) {
		this.zoom = ctrl.getBase().getZoomModel().getZoom();
	}

	public static ViewState get(AbstractViewController ctrl) {
		return new ViewState(ctrl);
	}

	public RectF getBounds(Page page) {
		return page.getBounds(zoom);
	}
}
