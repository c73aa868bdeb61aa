package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

public class PdfBoolean extends PdfObject {
	private final boolean value;

	public PdfBoolean(boolean value) {
		super(1);
		this.value = value;
	}

	public boolean booleanValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
