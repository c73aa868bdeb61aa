package com.almetix.iapppdf.core.models;

import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

/**
 * 缩放：setZoom 设值，commit 生效（记入阅读状态、提示并重绘）。
 */
public class ZoomModel {
	private final ViewerActivityController base;
	private float zoom = 1.0f;

	public ZoomModel(ViewerActivityController base) {
		this.base = base;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = Math.max(1.0f, Math.min(zoom, 10.0f));
	}

	public void commit() {
		base.zoomCommitted(zoom);
	}
}
