package com.almetix.iapppdf.emdev.common.log;

public class LogManager {
	private static final LogManager ROOT = new LogManager();

	public static LogManager root() {
		return ROOT;
	}

	public LogContext lctx(String tag) {
		return new LogContext(tag);
	}
}
