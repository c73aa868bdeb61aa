package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import java.util.ArrayList;

public class PdfArray extends PdfObject {
	private final ArrayList<PdfObject> items = new ArrayList<PdfObject>();

	public PdfArray() {
		super(5);
	}

	public void add(PdfObject o) {
		items.add(o);
	}

	public int size() {
		return items.size();
	}

	public PdfObject getPdfObject(int index) {
		return items.get(index);
	}

	public ArrayList<PdfObject> getArrayList() {
		return new ArrayList<PdfObject>(items);
	}
}
