package com.almetix.iapppdf.droids.mupdf.codec;

import com.almetix.iapppdf.EBookDroidLibraryLoader;
import com.almetix.iapppdf.core.codec.CodecDocument;

/**
 * 解码上下文：打开文档。引擎的本地库在此加载。
 */
public abstract class MuPdfContext {

	static {
		EBookDroidLibraryLoader.load();
	}

	public abstract CodecDocument openDocument(String fileName, String password, String[] fonts);

	public abstract CodecDocument openDocument(byte[] bytes, String password, String[] fonts);
}
