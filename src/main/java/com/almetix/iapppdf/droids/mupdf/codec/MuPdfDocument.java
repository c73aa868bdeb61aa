package com.almetix.iapppdf.droids.mupdf.codec;

import com.almetix.iapppdf.core.codec.CodecDocument;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfObject;
import com.almetix.pdfservice.Attachment;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import istylepdfengine.PdfEngine;

/**
 * 文档：打开、页面，以及引擎的静态接口（句柄为 long）。
 */
public class MuPdfDocument implements CodecDocument {
	private static final COSName ID = COSName.getPDFName("AnnotId");
	private static final COSName PAGE_ID = COSName.getPDFName("PageId");
	private static final COSName VECTOR = COSName.getPDFName("VectorData");
	private static final COSName SOUND = COSName.getPDFName("Sound");
	private static final COSName BASE_INFO = COSName.getPDFName("BaseInfo");
	private static final COSName SEAL = COSName.getPDFName("SealSource");
	private static final COSName KG_STATE = COSName.getPDFName("KGState");

	private final MuPdfContext context;
	private final long documentHandle;

	public MuPdfDocument(MuPdfContext context, int type, String fileName, String password, String[] fonts) {
		this(context, fileName, null, password);
	}

	public MuPdfDocument(MuPdfContext context, int type, byte[] bytes, String password, String[] fonts) {
		this(context, null, bytes, password);
	}

	private MuPdfDocument(MuPdfContext context, String fileName, byte[] bytes, String password) {
		this.context = context;
		try {
			documentHandle = PdfEngine.open(fileName, bytes, password);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public long getDocumentHandle() {
		return documentHandle;
	}

	@Override
	public int getPageCount() {
		return PdfEngine.pageCount(documentHandle);
	}

	@Override
	public MuPdfPage getPage(int pageNumber) {
		return MuPdfPage.createPage(documentHandle, pageNumber);
	}

	@Override
	public void recycle() {
		try {
			PdfEngine.close(documentHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ documents

	public static long save(long doc) {
		return PdfEngine.save(doc);
	}

	public static void saveAs(long doc, String path) {
		PdfEngine.saveAs(doc, path);
	}

	public static int isDocumentModified(long doc) {
		return PdfEngine.modified(doc) ? 1 : 0;
	}

	public static void encryptionDocument(long doc, String password) {
		PdfEngine.encrypt(doc, password);
	}

	public static void insertBlankPage(long doc, int index) {
		PdfEngine.insertBlankPage(doc, index);
	}

	/** 页面修改后更新；页面每次都从文档对象渲染，无需另做 */
	public static void updatePage(long doc, int pageNo) {
	}

	public static String getPageId(long page) {
		return PdfEngine.pageDict(page).getString(PAGE_ID);
	}

	public static void setPageId(long doc, long page, String pageId) {
		PdfEngine.pageDict(page).setString(PAGE_ID, pageId);
	}

	public static String getPageObjectNum(long page) {
		return String.valueOf(PdfEngine.pageDict(page).hashCode());
	}

	public static PdfObject getPageObjectContents(long page) {
		return PdfObject.wrap(PdfEngine.pageContents(page));
	}

	public static ArrayList<PdfObject> getResObjectContents(long page) {
		ArrayList<PdfObject> list = new ArrayList<PdfObject>();
		for (COSBase b : PdfEngine.resources(page)) {
			list.add(PdfObject.wrap(b));
		}
		return list;
	}

	public static boolean getSignFlag(long doc) {
		for (long f : PdfEngine.fields(doc)) {
			if (PdfEngine.pdField(f) instanceof PDSignatureField && ((PDSignatureField) PdfEngine.pdField(f)).getSignature() != null) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ attachments

	public static List<Attachment> getAttachments(long doc) {
		List<Attachment> list = new ArrayList<Attachment>();
		int i = 0;
		for (Map.Entry<String, PDComplexFileSpecification> e : PdfEngine.attachments(doc).entrySet()) {
			Attachment a = new Attachment();
			a.setIndex(i++);
			a.setKey(e.getKey());
			a.setFileSpec(e.getValue().getFile());
			a.setOrgSize(e.getValue().getEmbeddedFile() == null ? 0 : e.getValue().getEmbeddedFile().getSize());
			list.add(a);
		}
		return list;
	}

	public static void addAttachment(long doc, byte[] data, String name) {
		PdfEngine.addAttachment(doc, data, name);
	}

	public static void deleteAttachment(long doc, int index) {
		PdfEngine.deleteAttachment(doc, index);
	}

	// ------------------------------------------------------------------ fields

	public static long hasFieldInDocument(long doc, String name) {
		long h = PdfEngine.field(doc, name);
		return h == 0 ? 1 : h;
	}

	/** 0 when the field has a widget on the page, 1 when not. */
	public static long hasField(long page, String name) {
		return PdfEngine.widgets(page, name).length > 0 ? 0 : 1;
	}

	public static long[] getFieldsIndocument(long doc) {
		return PdfEngine.fields(doc);
	}

	public static long[] getFieldsInPage(long page, String name) {
		List<Long> r = new ArrayList<Long>();
		long doc = PdfEngine.docOf(page);
		for (long w : PdfEngine.widgets(page, name == null || name.length() == 0 ? null : name)) {
			for (long f : PdfEngine.fields(doc)) {
				for (PDAnnotationWidget wd : ((PDTerminalField) PdfEngine.pdField(f)).getWidgets()) {
					if (wd.getCOSObject() != PdfEngine.dict(w)) continue;
					if (PdfEngine.pdField(f) instanceof PDRadioButton) r.add(PdfEngine.widgetField(f, wd)); // one handle per button
					else if (!r.contains(f)) r.add(f);
				}
			}
		}
		long[] a = new long[r.size()];
		for (int i = 0; i < a.length; i++) a[i] = r.get(i);
		return a;
	}

	public static String getFieldContent(long field) {
		return PdfEngine.value(field);
	}

	public static void setFieldContent(long doc, long field, String content) {
		PdfEngine.setValue(field, content);
	}

	public static void setFieldEditContent(long doc, long field, String content, int pageNo) {
		PdfEngine.setValue(field, content);
	}

	public static int getFieldType(long field) {
		return PdfEngine.type(field);
	}

	public static int getFieldContentType(long field) {
		PDField f = PdfEngine.pdField(field);
		return f instanceof PDTextField && ((PDTextField) f).isMultiline() ? 1 : 0;
	}

	public static String getFieldContentFormat(long field) {
		PDField f = PdfEngine.pdField(field);
		return f instanceof PDTextField ? ((PDTextField) f).getDefaultAppearance() : "";
	}

	public static float[] getFieldRect(long field) {
		List<PDAnnotationWidget> ws = ((PDTerminalField) PdfEngine.pdField(field)).getWidgets();
		if (ws.isEmpty()) return new float[4];
		org.apache.pdfbox.pdmodel.common.PDRectangle r = ws.get(0).getRectangle();
		return new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()};
	}

	public static long getFieldInRect(long doc, int pageNo, float x, float y) {
		long page = PdfEngine.page(doc, pageNo);
		for (long f : getFieldsInPage(page, null)) {
			float[] r = getFieldRect(f);
			if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) return f;
		}
		return 0;
	}

	public static Object getDataNameArr(long field) {
		return PdfEngine.options(field).toArray(new String[0]);
	}

	public static int getCheckFieldState(long field) {
		return PdfEngine.checked(field) ? 1 : 0;
	}

	public static void setCheckFieldState(long doc, int pageNo, long field) {
		PdfEngine.setChecked(field, !PdfEngine.checked(field));
	}

	public static void setAllFieldVisibleInPage(long doc, int pageNo, String fieldName, boolean visible) {
		for (long w : PdfEngine.widgets(PdfEngine.page(doc, pageNo), fieldName)) {
			PdfEngine.annot(w).setHidden(!visible);
		}
	}

	// ------------------------------------------------------------------ signature fields

	public static long[] getAnnotSignatures(long page, String fieldName) {
		return PdfEngine.widgets(page, fieldName);
	}

	public static long[] getSignatureFieldInPage(long doc, int pageNo) {
		List<Long> r = new ArrayList<Long>();
		for (long f : getFieldsInPage(PdfEngine.page(doc, pageNo), null)) {
			if (PdfEngine.type(f) == 5) r.add(f);
		}
		long[] a = new long[r.size()];
		for (int i = 0; i < a.length; i++) a[i] = r.get(i);
		return a;
	}

	public static long[] getSignatureInRect(long doc, int pageNo, float x, float y) {
		long f = getFieldInRect(doc, pageNo, x, y);
		if (f == 0 || PdfEngine.type(f) != 5) return new long[]{-1, -1};
		return new long[]{f, getSignature(f) != 0 ? f : -1}; // {field, its signature}
	}

	/** the /V signature dictionary of a signature field, as a handle (the field's), or 0 */
	public static long getSignature(long field) {
		PDField f = PdfEngine.pdField(field);
		return f instanceof PDSignatureField && ((PDSignatureField) f).getSignature() != null ? field : 0;
	}

	public static byte[] getSignatureContent(long signature) {
		return ((PDSignatureField) PdfEngine.pdField(signature)).getSignature().getContents();
	}

	public static int[] getSignatureByteRange(long signature) {
		return ((PDSignatureField) PdfEngine.pdField(signature)).getSignature().getByteRange();
	}

	public static String getSignatureSubfilter(long signature) {
		return ((PDSignatureField) PdfEngine.pdField(signature)).getSignature().getSubFilter();
	}

	public static boolean isLastSignature(long doc, long signature) {
		int[] range = getSignatureByteRange(signature);
		int max = 0;
		for (long f : PdfEngine.fields(doc)) {
			if (getSignature(f) != 0) {
				int[] r = getSignatureByteRange(f);
				max = Math.max(max, r[2] + r[3]);
			}
		}
		return range[2] + range[3] == max;
	}

	public static int deleteSignature(long doc, long field) {
		PDField f = PdfEngine.pdField(field);
		if (!(f instanceof PDSignatureField)) return -1;
		f.getCOSObject().removeItem(COSName.V);
		for (PDAnnotationWidget w : ((PDSignatureField) f).getWidgets()) w.setAppearance(null);
		return 0;
	}

	public static void setSignatureInvalid(long doc, long field, int invalid) {
		PdfEngine.pdField(field).getCOSObject().setInt(KG_STATE, invalid);
	}

	// ------------------------------------------------------------------ annotations: lists

	public static long[] getAllAnnotations(long page) {
		return PdfEngine.annots(page, null, null);
	}

	public static long[] getAllAnnotationsBySubType(long page, String subType) {
		return PdfEngine.annots(page, subType, null);
	}

	public static long[] getAnnotations(long page, String author) {
		return PdfEngine.annots(page, null, author);
	}

	public static long[] getAnnotationsByRect(long page, float top, float bottom, float left, float right) {
		List<Long> r = new ArrayList<Long>();
		for (long a : PdfEngine.annots(page, null, null)) {
			float[] rc = PdfEngine.rect(a);
			if (rc[0] < right && rc[2] > left && rc[1] < Math.max(top, bottom) && rc[3] > Math.min(top, bottom)) r.add(a);
		}
		long[] out = new long[r.size()];
		for (int i = 0; i < out.length; i++) out[i] = r.get(i);
		return out;
	}

	public static long[] getAnnoInArea(long page, float top, float bottom, float left, float right) {
		return getAnnotationsByRect(page, top, bottom, left, right);
	}

	public static long getAnnoByRect(long page, float top, float bottom, float left, float right) {
		long[] a = getAnnotationsByRect(page, top, bottom, left, right);
		return a.length > 0 ? a[a.length - 1] : -1;
	}

	public static long getAnnotInField(long page, long field) {
		float[] r = getFieldRect(field);
		float h = PdfEngine.pageSize(page)[1];
		return getAnnoByRect(page, h - r[3], h - r[1], r[0], r[2]);
	}

	// ------------------------------------------------------------------ annotations: properties

	public static float[] getAnnotRect(long annot) {
		return PdfEngine.rect(annot);
	}

	/** rectangle in user view: origin top-left of the page */
	public static float[] getAnnotRectToUser(long page, long annot) {
		return PdfEngine.rect(annot);
	}

	public static String getAnnotSubType(long annot) {
		return PdfEngine.annot(annot).getSubtype();
	}

	public static String getAnnotType(long annot) {
		return PdfEngine.annot(annot).getSubtype();
	}

	public static String getAnnotInfo(long annot) {
		return PdfEngine.dict(annot).getString(PdfEngine.INFO);
	}

	public static String getAnnotAuthor(long annot) {
		return PdfEngine.dict(annot).getString(COSName.T);
	}

	public static String getAnnotText(long annot) {
		return PdfEngine.annot(annot).getContents();
	}

	public static String getAnnotId(long annot) {
		String id = PdfEngine.dict(annot).getString(ID);
		return id != null ? id : PdfEngine.annot(annot).getAnnotationName();
	}

	public static int getAnnotFlag(long annot) {
		return PdfEngine.annot(annot).getAnnotationFlags();
	}

	public static void setAnnotFlag(long annot, int flag) {
		PdfEngine.annot(annot).setAnnotationFlags(flag);
	}

	public static String getAnnotCreateTime(long annot) {
		return PdfEngine.dict(annot).getString(COSName.CREATION_DATE);
	}

	public static String getAnnotModifyTime(long annot) {
		return PdfEngine.dict(annot).getString(COSName.M);
	}

	public static String getAnnotContactInfo(long annot) {
		return PdfEngine.dict(annot).getString(COSName.CONTACT_INFO);
	}

	public static String getAnnotBatchID(long annot) {
		return PdfEngine.dict(annot).getString(COSName.getPDFName("BatchID"));
	}

	public static byte[] getAnnotBaseInfo(long annot) {
		COSBase b = PdfEngine.dict(annot).getDictionaryObject(BASE_INFO);
		return b instanceof COSString ? ((COSString) b).getBytes() : null;
	}

	public static String getSealSource(long annot) {
		return PdfEngine.dict(annot).getString(SEAL);
	}

	public static int getAnnotObjNum(long annot) {
		return System.identityHashCode(PdfEngine.dict(annot));
	}

	public static PdfObject getAnnotObjectContents(long annot) {
		return PdfObject.wrap(PdfEngine.dict(annot));
	}

	public static String getAnnotVerctorData(long annot) {
		return PdfEngine.dict(annot).getString(VECTOR);
	}

	public static byte[] getAnnotVerctorDataByte(long annot) {
		String v = getAnnotVerctorData(annot);
		return v == null ? null : v.getBytes();
	}

	private static COSDictionary sound(long annot) {
		return (COSDictionary) PdfEngine.dict(annot).getDictionaryObject(SOUND);
	}

	public static int getAnnotSoundRate(long annot) {
		return sound(annot).getInt(COSName.getPDFName("R"));
	}

	public static int getAnnotSoundChannels(long annot) {
		return sound(annot).getInt(COSName.getPDFName("C"), 1);
	}

	public static int getAnnotSoundBitspersample(long annot) {
		return sound(annot).getInt(COSName.getPDFName("B"), 8);
	}

	public static byte[] getAnnotSoundRaw(long annot) {
		try (InputStream in = ((COSStream) sound(annot)).createInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public static String getAnnotSoundData(long annot) {
		return android.util.Base64.encodeToString(getAnnotSoundRaw(annot), android.util.Base64.NO_WRAP);
	}

	// ------------------------------------------------------------------ annotations: changes

	public static void deleteOneImage(long annot) {
		PdfEngine.deleteAnnot(annot);
	}

	public static void deleteImage(long doc, String subType) {
		deleteAnnotWithAuthor(doc, subType, null);
	}

	public static void deleteAnnotWithAuthor(long doc, String subType, String author) {
		for (int i = 0; i < PdfEngine.pageCount(doc); i++) {
			for (long a : PdfEngine.annots(PdfEngine.page(doc, i), null, author)) {
				String info = getAnnotInfo(a);
				if (subType.equals(getAnnotSubType(a)) || (info != null && info.contains("\"type\":\"" + subType + "\""))) {
					PdfEngine.deleteAnnot(a);
				}
			}
		}
	}

	public static void setAllAnnotVisibleInPage(long doc, int pageNo, boolean visible) {
		for (long a : PdfEngine.annots(PdfEngine.page(doc, pageNo), null, null)) {
			PdfEngine.annot(a).setHidden(!visible);
		}
	}

	public static void updateAnnot(long annot, String content) {
		PdfEngine.annot(annot).setContents(content);
		PdfEngine.annot(annot).setModifiedDate(Calendar.getInstance());
	}

	public static void updateAnnotRect(long doc, long annot, int pageNo, float x, float y) {
		float[] r = PdfEngine.rect(annot);
		PdfEngine.setRect(annot, x, y, r[2] - r[0], r[3] - r[1]);
	}

	public static void updateImageRect(long doc, long annot, int pageNo, float x, float y) {
		updateAnnotRect(doc, annot, pageNo, x, y);
	}

	public static void updateVector(long doc, long annot, int pageNo, String line, String key) {
		PdfEngine.dict(annot).setString(VECTOR, line);
	}

	public static void setKGSignatureState(long doc, long page, long annot, boolean valid) {
		PdfEngine.dict(annot).setBoolean(KG_STATE, valid);
	}

	// ------------------------------------------------------------------ annotations: inserts

	private static String id(long annot, String annotId) {
		if (annotId != null) PdfEngine.dict(annot).setString(ID, annotId);
		return String.valueOf(annot);
	}

	public static String insertAnnotByPos(long doc, int pageNo, long page, float x, float y, String content, String author, String postilId,
			String info, String modifyTime, String annotId) {
		long a = PdfEngine.addAnnot(page, "Text", x, y, 20, 20, author, info, content);
		return id(a, annotId != null ? annotId : postilId);
	}

	public static String insertImageByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String modifyTime, String annotId) {
		return id(PdfEngine.addImage(page, "Stamp", x, y, w, h, path, author, info), annotId);
	}

	public static String insertPNGImageByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String modifyTime, String annotId) {
		return insertImageByPos(doc, pageNo, page, x, y, w, h, path, name, author, info, modifyTime, annotId);
	}

	public static String insertImageByPosWithPNG(long doc, int pageNo, long page, float x, float y, float w, float h, int imgWidth,
			int imgHeight, String path, String name, String author, String info, byte[] png, int scale, String annotId) {
		return insertImageByPos(doc, pageNo, page, x, y, w, h, path, name, author, info, null, annotId);
	}

	public static String insertImageToSignature(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String type,
			String name, String author, String info) {
		return insertImageByPos(doc, pageNo, page, x, y, w, h, path, name, author, info, null, null);
	}

	/**
	 * 签名图片加上签名字典（/Sig：证书、签名值、联系信息）。
	 */
	public static String insertSignature(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String certPath, String certPass, byte[] certData, int signatureHandle, String sign, String contactInfo) {
		if (sign == null || sign.length() == 0) { // PKCS#7: the field's widget shows the image; signed through IAppPDFActivity.pdfSignature on save
			String field = PdfEngine.signatureField(page, x, y, w, h);
			long widget = PdfEngine.widgets(page, field)[0];
			PdfEngine.imageAppearance(widget, path, w, h);
			PdfEngine.dict(widget).setString(PdfEngine.INFO, info);
			PdfEngine.signOnSave(doc, field);
			return String.valueOf(widget);
		}
		long a = PdfEngine.addImage(page, "Stamp", x, y, w, h, path, author, info);
		COSDictionary sig = new COSDictionary();
		sig.setItem(COSName.TYPE, COSName.SIG);
		sig.setItem(COSName.FILTER, COSName.ADOBE_PPKLITE);
		if (certData != null) sig.setItem(COSName.CERT, new COSString(certData));
		if (sign != null) sig.setItem(COSName.CONTENTS, new COSString(sign.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		if (contactInfo != null) sig.setString(COSName.CONTACT_INFO, contactInfo);
		sig.setDate(COSName.M, Calendar.getInstance());
		PdfEngine.dict(a).setItem(COSName.V, sig);
		if (contactInfo != null) PdfEngine.dict(a).setString(COSName.CONTACT_INFO, contactInfo);
		return String.valueOf(a);
	}

	private static String seal(long page, float x, float y, float w, float h, String path, String author, String info, String source,
			byte[] baseInfo, byte[] cert, String batchId) {
		long a = PdfEngine.addImage(page, "GoldGrid:AddSeal", x, y, w, h, path, author, info);
		COSDictionary d = PdfEngine.dict(a);
		if (source != null) d.setString(SEAL, source);
		if (baseInfo != null) d.setItem(BASE_INFO, new COSString(baseInfo));
		if (cert != null) d.setItem(COSName.CERT, new COSString(cert));
		if (batchId != null) d.setString(COSName.getPDFName("BatchID"), batchId);
		return String.valueOf(a);
	}

	public static String insertKGSignatureByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
			String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId) {
		return seal(page, x, y, w, h, path, author, info, source, baseInfo, cert, batchId);
	}

	public static String insertKGSignatureByPosBat(long doc, int pageStart, int pageEnd, long[] pages, float[] x, float[] y, float[] w,
			float[] h, String path, String name, String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId) {
		String r = null;
		for (int i = pageStart; i <= pageEnd && i - pageStart < pages.length; i++) {
			int k = i - pageStart;
			r = seal(pages[k], x[k], y[k], w[k], h[k], path, author, info, source, baseInfo, cert, batchId);
		}
		return r;
	}

	public static String insertKGSignatureByPosBatNew(long doc, int pageStart, int pageEnd, long[] pages, float x, float y, float w, float h,
			String path, String name, String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId) {
		String r = null;
		for (int k = 0; k <= pageEnd - pageStart && k < pages.length; k++) {
			r = seal(pages[k], x, y, w, h, path, author, info, source, baseInfo, cert, batchId);
		}
		return r;
	}

	private static String vector(long page, String subtype, float x, float y, float w, float h, String author, String line, String info,
			String annotId) {
		long a = PdfEngine.addAnnot(page, subtype, x, y, w, h, author, info, null);
		if (line != null) PdfEngine.dict(a).setString(VECTOR, line);
		return id(a, annotId);
	}

	public static String insertVectorByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String author, String line,
			String key, String info, String modifyTime, boolean cut, String annotId) {
		return vector(page, "Stamp", x, y, w, h, author, line, info, annotId);
	}

	public static String insertVectorByPosForNew(long doc, int pageNo, long page, float x, float y, float w, float h, String author,
			String line, String key, String info, String modifyTime, boolean cut, String annotId) {
		return vector(page, "Stamp", x, y, w, h, author, line, info, annotId);
	}

	public static String insertLineByPos(long doc, int pageNo, long page, float x, float y, float x1, float y1, String author, String info,
			String annotId) {
		long a = PdfEngine.addAnnot(page, "Line", Math.min(x, x1), Math.min(y, y1), Math.abs(x1 - x), Math.abs(y1 - y), author, info, null);
		COSArray l = new COSArray();
		for (float f : new float[]{x, y, x1, y1}) l.add(new org.apache.pdfbox.cos.COSFloat(f));
		PdfEngine.dict(a).setItem(COSName.L, l);
		return id(a, annotId);
	}

	public static String insertRectByPos(long doc, int pageNo, long page, float x, float y, float x1, float y1, String author, String info,
			String annotId) {
		return id(PdfEngine.addAnnot(page, "Square", Math.min(x, x1), Math.min(y, y1), Math.abs(x1 - x), Math.abs(y1 - y), author, info, null),
				annotId);
	}

	public static String insertQuadpoints(long doc, int pageNo, long page, String author, String info, String modifyTime, String annotId,
			float[] quadpoints, float r, float g, float b) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i + 1 < quadpoints.length; i += 2) {
			minX = Math.min(minX, quadpoints[i]); maxX = Math.max(maxX, quadpoints[i]);
			minY = Math.min(minY, quadpoints[i + 1]); maxY = Math.max(maxY, quadpoints[i + 1]);
		}
		long a = PdfEngine.addAnnot(page, "Highlight", minX, minY, maxX - minX, maxY - minY, author, info, null);
		COSArray q = new COSArray();
		for (float f : quadpoints) q.add(new org.apache.pdfbox.cos.COSFloat(f));
		PdfEngine.dict(a).setItem(COSName.getPDFName("QuadPoints"), q);
		PdfEngine.annot(a).setColor(new org.apache.pdfbox.pdmodel.graphics.color.PDColor(new float[]{r, g, b},
				org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB.INSTANCE));
		return id(a, annotId);
	}

	public static String insertSoundByPosNew(long doc, int pageNo, long page, float x, float y, String name, String author, byte[] data,
			int rate, int channels, int bitsPerSample, String info, String annotId) {
		long a = PdfEngine.addAnnot(page, "Sound", x, y, 20, 20, author, info, name);
		COSStream s = new COSStream();
		try (java.io.OutputStream out = s.createOutputStream()) {
			out.write(data);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		s.setInt(COSName.getPDFName("R"), rate);
		s.setInt(COSName.getPDFName("C"), channels);
		s.setInt(COSName.getPDFName("B"), bitsPerSample);
		PdfEngine.dict(a).setItem(SOUND, s);
		return id(a, annotId);
	}
}
