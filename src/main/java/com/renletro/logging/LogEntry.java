/*
 * Immutable LogRecord holding a tag, which FileLogger uses to choose the file, and a content line
 * built once from the given strings.
 */
package com.renletro.logging;

import com.renletro.bytes.CompatHelper;

/**
 * 文件日志记录对象
 */
public class LogEntry implements LogRecord {
	private String tag;
	private String content;

	/**
	 * Passes the varargs contents to CompatHelper.join with a comma separator.
	 */
	public LogEntry(String tag, String ... contents) {
		this.tag = tag;
		this.content = CompatHelper.join(contents, ",");
	}
	
	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getTag() {
		return tag;
	}
}
