package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

public class PdfNumber extends PdfObject {
	private final String content;

	/** content: 整数或小数的文字形式 */
	public PdfNumber(String content) {
		super(2);
		this.content = content;
	}

	public int intValue() {
		return (int) Double.parseDouble(content);
	}

	@Override
	public String toString() {
		return content;
	}
}
