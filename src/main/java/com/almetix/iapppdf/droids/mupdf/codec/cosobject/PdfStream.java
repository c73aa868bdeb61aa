package com.almetix.iapppdf.droids.mupdf.codec.cosobject;

import org.apache.pdfbox.cos.COSStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PdfStream extends PdfDictionary {
	PdfStream(COSStream s) {
		super(s, 7);
	}

	@Override
	public byte[] getBytes() {
		try (InputStream in = ((COSStream) base).createRawInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
