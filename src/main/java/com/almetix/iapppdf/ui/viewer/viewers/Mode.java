package com.almetix.iapppdf.ui.viewer.viewers;

/** 视图模式 */
public enum Mode {
	Viewing
}
