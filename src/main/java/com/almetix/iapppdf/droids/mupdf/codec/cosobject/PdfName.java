package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSName;

public class PdfName extends PdfObject {
	PdfName(COSName n) {
		super(n, 4);
	}

	/** 名字含 ASCII 以外的字符 */
	public boolean isStringUTF() {
		for (char c : toString().toCharArray()) {
			if (c > 127) return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return ((COSName) base).getName();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfName && base.equals(((PdfName) o).base);
	}

	@Override
	public int hashCode() {
		return base.hashCode();
	}
}
