package com.almetix.iapppdf.common.settings;

import com.almetix.iapppdf.common.settings.types.ToastPosition;

/**
 * 阅读器设置：页码显示在标题中，缩放提示显示在底部。
 */
public class AppSettings {
	private static final AppSettings current = new AppSettings();
	private int selectTextColor = 0x7F00A0FF;

	public static AppSettings current() {
		return current;
	}

	public boolean isPageInTitle() {
		return true;
	}

	public ToastPosition getPageNumberToastPosition() {
		return ToastPosition.Bottom;
	}

	public ToastPosition getZoomToastPosition() {
		return ToastPosition.Bottom;
	}

	/** 选中文字的高亮颜色 */
	public int getSelectTextColor() {
		return selectTextColor;
	}

	public void setSelectTextColor(int color) {
		this.selectTextColor = color;
	}
}
