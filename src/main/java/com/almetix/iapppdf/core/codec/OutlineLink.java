package com.almetix.iapppdf.core.codec;

/** 目录项：标题、目标页（从 0 起）、层级 */
public class OutlineLink {
	public final String title;
	public final int targetPage;
	public final int level;

	public OutlineLink(String title, int targetPage, int level) {
		this.title = title;
		this.targetPage = targetPage;
		this.level = level;
	}
}
