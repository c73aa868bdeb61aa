package com.almetix.iapppdf.emdev.ui.gl;

/**
 * 绘制配置检查。页面视图用画布绘制，不需要 OpenGL，任何设备都满足。
 */
public class GLConfiguration {

	public static void checkConfiguration() {
	}
}
