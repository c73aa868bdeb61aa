package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

public class PdfString extends PdfObject {
	private final byte[] bytes;
	private final boolean hexWriting;

	public PdfString(byte[] bytes, boolean hexWriting) {
		super(3);
		this.bytes = bytes;
		this.hexWriting = hexWriting;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	public boolean isHexWriting() {
		return hexWriting;
	}

	@Override
	public String toString() {
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
