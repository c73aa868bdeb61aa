package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSNumber;

public class PdfNumber extends PdfObject {
	PdfNumber(COSNumber n) {
		super(n, 2);
	}

	public int intValue() {
		return ((COSNumber) base).intValue();
	}

	@Override
	public String toString() {
		return base instanceof COSFloat ? String.valueOf(((COSNumber) base).floatValue()) : String.valueOf(((COSNumber) base).longValue());
	}
}
