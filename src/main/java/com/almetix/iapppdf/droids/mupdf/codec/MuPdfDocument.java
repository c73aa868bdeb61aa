package com.almetix.iapppdf.droids.mupdf.codec;

import com.almetix.iapppdf.core.codec.CodecDocument;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfObject;
import com.almetix.pdfservice.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档：打开、页面，以及引擎（libistylepdfengine / libiapppdf，由 MuPdfContext 加载）的静态接口（句柄为 long）。
 */
public class MuPdfDocument implements CodecDocument {
	private final MuPdfContext context;
	private final long documentHandle;

	public MuPdfDocument(MuPdfContext context, int type, String fileName, String password, String[] fonts) {
		this(context, fileName, null, password);
	}

	public MuPdfDocument(MuPdfContext context, int type, byte[] bytes, String password, String[] fonts) {
		this(context, null, bytes, password);
	}

	/** 密码不对时引擎抛出 MuPdfPasswordException */
	private MuPdfDocument(MuPdfContext context, String fileName, byte[] bytes, String password) {
		this.context = context;
		documentHandle = open(fileName, bytes, password);
	}

	private static native long open(String fileName, byte[] bytes, String password);

	private static native int getPageCount(long doc);

	private static native void free(long doc);

	/** 目录：标题、目标页、层级 */
	public static native List<OutlineLink> getOutline(long doc);

	public long getDocumentHandle() {
		return documentHandle;
	}

	@Override
	public int getPageCount() {
		return getPageCount(documentHandle);
	}

	@Override
	public MuPdfPage getPage(int pageNumber) {
		return MuPdfPage.createPage(documentHandle, pageNumber);
	}

	@Override
	public void recycle() {
		try {
			free(documentHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ documents

	public static native long save(long doc);
	public static native void saveAs(long doc, String path);
	public static native int isDocumentModified(long doc);
	public static native void encryptionDocument(long doc, String password);
	public static native void insertBlankPage(long doc, int index);
	public static native void updatePage(long doc, int pageNo);
	public static native String getPageId(long page);
	public static native void setPageId(long doc, long page, String pageId);
	public static native String getPageObjectNum(long page);
	public static native PdfObject getPageObjectContents(long page);
	public static native ArrayList<PdfObject> getResObjectContents(long page);
	public static native boolean getSignFlag(long doc);

	// ------------------------------------------------------------------ attachments

	public static native List<Attachment> getAttachments(long doc);
	public static native void addAttachment(long doc, byte[] data, String name);
	public static native void deleteAttachment(long doc, int index);

	// ------------------------------------------------------------------ fields

	public static native long hasFieldInDocument(long doc, String name);
	/** 0 when the field has a widget on the page, 1 when not. */
	public static native long hasField(long page, String name);
	public static native long[] getFieldsIndocument(long doc);
	public static native long[] getFieldsInPage(long page, String name);
	public static native String getFieldContent(long field);
	public static native void setFieldContent(long doc, long field, String content);
	public static native void setFieldEditContent(long doc, long field, String content, int pageNo);
	public static native int getFieldType(long field);
	public static native int getFieldContentType(long field);
	public static native String getFieldContentFormat(long field);
	public static native float[] getFieldRect(long field);
	public static native long getFieldInRect(long doc, int pageNo, float x, float y);
	public static native Object getDataNameArr(long field);
	public static native int getCheckFieldState(long field);
	public static native void setCheckFieldState(long doc, int pageNo, long field);
	public static native void setAllFieldVisibleInPage(long doc, int pageNo, String fieldName, boolean visible);

	// ------------------------------------------------------------------ signature fields

	public static native long[] getAnnotSignatures(long page, String fieldName);
	public static native long[] getSignatureFieldInPage(long doc, int pageNo);
	public static native long[] getSignatureInRect(long doc, int pageNo, float x, float y);
	/** the /V signature dictionary of a signature field, as a handle (the field's), or 0 */
	public static native long getSignature(long field);
	public static native byte[] getSignatureContent(long signature);
	public static native int[] getSignatureByteRange(long signature);
	public static native String getSignatureSubfilter(long signature);
	public static native boolean isLastSignature(long doc, long signature);
	public static native int deleteSignature(long doc, long field);
	public static native void setSignatureInvalid(long doc, long field, int invalid);

	// ------------------------------------------------------------------ annotations: lists

	public static native long[] getAllAnnotations(long page);
	public static native long[] getAllAnnotationsBySubType(long page, String subType);
	public static native long[] getAnnotations(long page, String author);
	public static native long[] getAnnotationsByRect(long page, float top, float bottom, float left, float right);
	public static native long[] getAnnoInArea(long page, float top, float bottom, float left, float right);
	public static native long getAnnoByRect(long page, float top, float bottom, float left, float right);
	public static native long getAnnotInField(long page, long field);

	// ------------------------------------------------------------------ annotations: properties

	public static native float[] getAnnotRect(long annot);
	/** rectangle in user view: origin top-left of the page */
	public static native float[] getAnnotRectToUser(long page, long annot);
	public static native String getAnnotSubType(long annot);
	public static native String getAnnotType(long annot);
	public static native String getAnnotInfo(long annot);
	public static native String getAnnotAuthor(long annot);
	public static native String getAnnotText(long annot);
	public static native String getAnnotId(long annot);
	public static native int getAnnotFlag(long annot);
	public static native void setAnnotFlag(long annot, int flag);
	public static native String getAnnotCreateTime(long annot);
	public static native String getAnnotModifyTime(long annot);
	public static native String getAnnotContactInfo(long annot);
	public static native String getAnnotBatchID(long annot);
	public static native byte[] getAnnotBaseInfo(long annot);
	public static native String getSealSource(long annot);
	public static native int getAnnotObjNum(long annot);
	public static native PdfObject getAnnotObjectContents(long annot);
	public static native String getAnnotVerctorData(long annot);
	public static native byte[] getAnnotVerctorDataByte(long annot);
	public static native int getAnnotSoundRate(long annot);
	public static native int getAnnotSoundChannels(long annot);
	public static native int getAnnotSoundBitspersample(long annot);
	public static native byte[] getAnnotSoundRaw(long annot);
	public static native String getAnnotSoundData(long annot);

	// ------------------------------------------------------------------ annotations: changes

	public static native void deleteOneImage(long annot);
	public static native void deleteImage(long doc, String subType);
	public static native void deleteAnnotWithAuthor(long doc, String subType, String author);
	public static native void setAllAnnotVisibleInPage(long doc, int pageNo, boolean visible);
	public static native void updateAnnot(long annot, String content);
	public static native void updateAnnotRect(long doc, long annot, int pageNo, float x, float y);
	public static native void updateImageRect(long doc, long annot, int pageNo, float x, float y);
	public static native void updateVector(long doc, long annot, int pageNo, String line, String key);
	public static native void setKGSignatureState(long doc, long page, long annot, boolean valid);

	// ------------------------------------------------------------------ annotations: inserts

	public static native String insertAnnotByPos(long doc, int pageNo, long page, float x, float y, String content, String author, String postilId,
			String info, String modifyTime, String annotId);
	public static native String insertImageByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String modifyTime, String annotId);
	public static native String insertPNGImageByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String modifyTime, String annotId);
	public static native String insertImageByPosWithPNG(long doc, int pageNo, long page, float x, float y, float w, float h, int imgWidth,
			int imgHeight, String path, String name, String author, String info, byte[] png, int scale, String annotId);
	public static native String insertImageToSignature(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String type,
			String name, String author, String info);
	/**
	 * 签名图片加上签名字典（/Sig：证书、签名值、联系信息）。
	 */
	public static native String insertSignature(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String certPath, String certPass, byte[] certData, int signatureHandle, String sign, String contactInfo);
	public static native String insertKGSignatureByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId);
	public static native String insertKGSignatureByPosBat(long doc, int pageStart, int pageEnd, long[] pages, float[] x, float[] y, float[] w,
			float[] h, String path, String name, String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId);
	public static native String insertKGSignatureByPosBatNew(long doc, int pageStart, int pageEnd, long[] pages, float x, float y, float w, float h,
			String path, String name, String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId);
	public static native String insertVectorByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String author, String line,
			String key, String info, String modifyTime, boolean cut, String annotId);
	public static native String insertVectorByPosForNew(long doc, int pageNo, long page, float x, float y, float w, float h, String author,
			String line, String key, String info, String modifyTime, boolean cut, String annotId);
	public static native String insertLineByPos(long doc, int pageNo, long page, float x, float y, float x1, float y1, String author, String info,
			String annotId);
	public static native String insertRectByPos(long doc, int pageNo, long page, float x, float y, float x1, float y1, String author, String info,
			String annotId);
	public static native String insertQuadpoints(long doc, int pageNo, long page, String author, String info, String modifyTime, String annotId,
			float[] quadpoints, float r, float g, float b);
	public static native String insertSoundByPosNew(long doc, int pageNo, long page, float x, float y, String name, String author, byte[] data,
			int rate, int channels, int bitsPerSample, String info, String annotId);}
