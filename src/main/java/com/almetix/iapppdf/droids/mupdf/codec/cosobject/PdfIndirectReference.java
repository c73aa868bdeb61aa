package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSObject;

public class PdfIndirectReference extends PdfObject {
	PdfIndirectReference(COSObject o) {
		super(o, 10);
	}

	@Override
	public String toString() {
		COSObject o = (COSObject) base;
		return o.getObjectNumber() + " " + o.getGenerationNumber() + " R";
	}
}
