package com.almetix.iapppdf.droids.mupdf.codec.exceptions;

/**
 * 引擎打开文档时报告：文档需要密码，或密码不对。
 */
public class MuPdfPasswordException extends RuntimeException {

	public MuPdfPasswordException(String message) {
		super(message);
	}
}
