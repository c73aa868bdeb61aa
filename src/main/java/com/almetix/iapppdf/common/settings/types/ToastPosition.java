package com.almetix.iapppdf.common.settings.types;

import android.view.Gravity;

/** 提示（页码、缩放）显示位置 */
public enum ToastPosition {
	Invisible(0), Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

	public final int position;

	ToastPosition(int position) {
		this.position = position;
	}
}
