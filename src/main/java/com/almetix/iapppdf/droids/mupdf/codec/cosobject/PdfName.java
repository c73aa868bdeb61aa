package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

public class PdfName extends PdfObject {
	private final String name;

	public PdfName(String name) {
		super(4);
		this.name = name;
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
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfName && name.equals(((PdfName) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
