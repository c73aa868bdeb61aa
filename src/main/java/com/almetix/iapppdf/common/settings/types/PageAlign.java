package com.almetix.iapppdf.common.settings.types;

/** 页面适配方式 */
public enum PageAlign {
	WIDTH, HEIGHT
}
