package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

/**
 * PDF 对象。type(): 1 布尔, 2 数字, 3 字符串, 4 名字, 5 数组, 6 字典, 7 流, 8 null, 10 间接引用。
 */
public class PdfObject {
	protected final COSBase base;
	private final int type;

	PdfObject(COSBase base, int type) {
		this.base = base;
		this.type = type;
	}

	public static PdfObject wrap(COSBase b) {
		if (b instanceof COSObject) return new PdfIndirectReference((COSObject) b);
		if (b instanceof COSBoolean) return new PdfBoolean((COSBoolean) b);
		if (b instanceof COSNumber) return new PdfNumber((COSNumber) b);
		if (b instanceof COSString) return new PdfString((COSString) b);
		if (b instanceof COSName) return new PdfName((COSName) b);
		if (b instanceof COSArray) return new PdfArray((COSArray) b);
		if (b instanceof COSStream) return new PdfStream((COSStream) b);
		if (b instanceof COSDictionary) return new PdfDictionary((COSDictionary) b);
		return new PdfObject(b, 8);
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

	/** 流的数据（解码后）、字符串的字节；其它对象为其文字形式 */
	public byte[] getBytes() {
		return toString().getBytes();
	}

	@Override
	public String toString() {
		return String.valueOf(base);
	}
}
