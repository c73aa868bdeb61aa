package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

public class PdfStream extends PdfDictionary {
	private final byte[] bytes;

	/** bytes: 流的数据（未解码） */
	public PdfStream(byte[] bytes) {
		super(7);
		this.bytes = bytes;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}
}
