package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSBoolean;

public class PdfBoolean extends PdfObject {
	PdfBoolean(COSBoolean b) {
		super(b, 1);
	}

	public boolean booleanValue() {
		return ((COSBoolean) base).getValue();
	}
}
