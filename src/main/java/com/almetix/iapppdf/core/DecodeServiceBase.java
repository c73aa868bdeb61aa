package com.almetix.iapppdf.core;

import com.almetix.iapppdf.core.codec.CodecDocument;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfContext;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;

import java.util.List;

/**
 * 解码服务：持有打开的文档。
 */
public class DecodeServiceBase {
	/** 查找文字时是否高亮结果 */
	public static boolean isNeedHighlight = false;

	private final MuPdfContext context;
	public CodecDocument document;

	public DecodeServiceBase(MuPdfContext context) {
		this.context = context;
	}

	public void open(String fileName, String password, String[] fonts) {
		if (document != null) {
			document.recycle();
		}
		document = context.openDocument(fileName, password, fonts);
	}

	public List<OutlineLink> getOutline() {
		return MuPdfDocument.getOutline(((MuPdfDocument) document).getDocumentHandle());
	}
}
