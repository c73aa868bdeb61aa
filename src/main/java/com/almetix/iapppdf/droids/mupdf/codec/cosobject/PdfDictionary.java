package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PdfDictionary extends PdfObject {
	public PdfDictionary() {
		this(new COSDictionary(), 6);
	}

	PdfDictionary(COSDictionary d) {
		this(d, 6);
	}

	PdfDictionary(COSDictionary d, int type) {
		super(d, type);
	}

	public Set<PdfName> getKeys() {
		Set<PdfName> keys = new LinkedHashSet<PdfName>();
		for (COSName k : ((COSDictionary) base).keySet()) keys.add(new PdfName(k));
		return keys;
	}

	public PdfObject get(PdfName key) {
		return wrap(((COSDictionary) base).getItem((COSName) key.base));
	}

	public Set<Map.Entry<PdfName, PdfObject>> getKeyValSet() {
		Set<Map.Entry<PdfName, PdfObject>> set = new LinkedHashSet<Map.Entry<PdfName, PdfObject>>();
		for (Map.Entry<COSName, ?> e : ((COSDictionary) base).entrySet())
			set.add(new AbstractMap.SimpleEntry<PdfName, PdfObject>(new PdfName(e.getKey()), wrap((org.apache.pdfbox.cos.COSBase) e.getValue())));
		return set;
	}

	/** 复制另一字典（如流的字典）的全部项 */
	public void merge(PdfDictionary other) {
		((COSDictionary) base).addAll((COSDictionary) other.base);
	}
}
