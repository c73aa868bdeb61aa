/*
 * Contract for records queued to FileLogger: the tag selects the file name, and the content is
 * written as one line.
 */
package com.renletro.logging;

/**
 * 日志记录接口
 */
public interface LogRecord {
	public String getContent();
	public String getTag();
}
