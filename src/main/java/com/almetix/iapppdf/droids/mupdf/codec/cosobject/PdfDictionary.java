package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PdfDictionary extends PdfObject {
	private final LinkedHashMap<PdfName, PdfObject> map = new LinkedHashMap<PdfName, PdfObject>();

	public PdfDictionary() {
		this(6);
	}

	protected PdfDictionary(int type) {
		super(type);
	}

	public void put(PdfName key, PdfObject value) {
		map.put(key, value);
	}

	public Set<PdfName> getKeys() {
		return map.keySet();
	}

	public PdfObject get(PdfName key) {
		return map.get(key);
	}

	public Set<Map.Entry<PdfName, PdfObject>> getKeyValSet() {
		return map.entrySet();
	}

	/** 复制另一字典（如流的字典）的全部项 */
	public void merge(PdfDictionary other) {
		map.putAll(other.map);
	}
}
