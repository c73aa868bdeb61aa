package com.almetix.iapppdf.core.codec;

import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;

/**
 * 已打开的文档。
 */
public interface CodecDocument {

	int getPageCount();

	MuPdfPage getPage(int pageNumber);

	void recycle();
}
