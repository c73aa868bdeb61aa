package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSString;

public class PdfString extends PdfObject {
	PdfString(COSString s) {
		super(s, 3);
	}

	@Override
	public byte[] getBytes() {
		return ((COSString) base).getBytes();
	}

	public boolean isHexWriting() {
		return ((COSString) base).getForceHexForm();
	}
}
