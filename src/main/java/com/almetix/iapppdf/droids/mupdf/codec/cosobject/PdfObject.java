package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

/**
 * PDF 对象（由引擎填好）。type(): 1 布尔, 2 数字, 3 字符串, 4 名字, 5 数组, 6 字典, 7 流, 8 null, 10 间接引用。
 */
public class PdfObject {
	private final int type;

	public PdfObject(int type) {
		this.type = type;
	}

	public int type() {
		return type;
	}

	public boolean isStream() {
		return type == 7;
	}

	public boolean isArray() {
		return type == 5;
	}

	public boolean isDictionary() {
		return type == 6;
	}

	/** 流的数据、字符串的字节；其它对象为其文字形式 */
	public byte[] getBytes() {
		return toString().getBytes();
	}

	@Override
	public String toString() {
		return "null";
	}
}
