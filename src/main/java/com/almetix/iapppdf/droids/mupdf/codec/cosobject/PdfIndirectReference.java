package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

public class PdfIndirectReference extends PdfObject {
	private final long number;
	private final int generation;

	public PdfIndirectReference(long number, int generation) {
		super(10);
		this.number = number;
		this.generation = generation;
	}

	@Override
	public String toString() {
		return number + " " + generation + " R";
	}
}
