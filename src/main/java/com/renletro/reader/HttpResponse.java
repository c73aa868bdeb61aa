/*
 * Holds one HTTP result: a status code that stays -1 until set, a message, headers, the raw body
 * and the charset used to decode that body.
 */
package com.renletro.reader;

import java.util.Map;

public class HttpResponse {

    private Integer resultCode = -1;
    private String message;
    private String charset = "UTF-8";

    @SuppressWarnings("unused")
	private Map<String, String> headers;
	private byte[] data;

	/**
	 * Decodes the body with the stored charset, which defaults to UTF-8; returns null when no body
	 * was set or decoding throws, for example on an unknown charset name.
	 */
	public String getText() {
		String text = null;
    	try {
			if(data != null){
				text = new String(data, charset);
			}
		} catch (Exception e) {
		}

    	return text;
    }

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public Integer getResultCode() {
		return resultCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
