package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSArray;

import java.util.ArrayList;

public class PdfArray extends PdfObject {
	PdfArray(COSArray a) {
		super(a, 5);
	}

	public int size() {
		return ((COSArray) base).size();
	}

	public PdfObject getPdfObject(int index) {
		return wrap(((COSArray) base).getObject(index));
	}

	public ArrayList<PdfObject> getArrayList() {
		ArrayList<PdfObject> list = new ArrayList<PdfObject>();
		for (int i = 0; i < ((COSArray) base).size(); i++) {
			list.add(wrap(((COSArray) base).get(i)));
		}
		return list;
	}
}
