// Stand-in for the native PDF engine (libistylepdfengine / libiapppdf, loaded by EBookDroidLibraryLoader) behind
// com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument: a Robolectric shadow (listed in robolectric.properties) that
// runs MuPdfDocument's native methods on Apache PDFBox. Documents, pages, annotations and fields are known by long
// handles. LibIapppdfPage does MuPdfPage's natives on the same documents; LibIapppdfLoader stands for the loading.
package jni;

import android.util.Base64;

import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.*;
import com.almetix.iapppdf.droids.mupdf.codec.exceptions.MuPdfPasswordException;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.*;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.form.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MuPdfDocument.class)
public class LibIapppdf {
    /** Key under which the caller's annotation info (JSON) is kept in the annotation dictionary. */
    static final COSName INFO = COSName.getPDFName("AnnotInfo");
    private static final COSName ID = COSName.getPDFName("AnnotId");
    private static final COSName PAGE_ID = COSName.getPDFName("PageId");
    private static final COSName VECTOR = COSName.getPDFName("VectorData");
    private static final COSName SOUND = COSName.getPDFName("Sound");
    private static final COSName BASE_INFO = COSName.getPDFName("BaseInfo");
    private static final COSName SEAL = COSName.getPDFName("SealSource");
    private static final COSName KG_STATE = COSName.getPDFName("KGState");
    private static final COSName BATCH_ID = COSName.getPDFName("BatchID");

    static class Doc { PDDocument pd; String path; boolean modified; Map<Integer, Long> pages = new HashMap<>(); List<String> toSign = new ArrayList<>(); }
    static class Pg { long doc; int index; }
    static class Ann { long page; PDAnnotation a; }
    static class Fld { long doc; PDField f; PDAnnotationWidget w; }

    private static final Map<Long, Object> handles = new HashMap<>();
    private static final Map<Object, Long> ids = new HashMap<>();
    private static long next = 0x1000;

    static synchronized long handle(Object o) {
        // a field and its merged widget share one dictionary: key by kind too
        Object key = o instanceof Ann ? Arrays.asList(Ann.class, ((Ann) o).a.getCOSObject())
                : o instanceof Fld ? Arrays.asList(Fld.class, ((Fld) o).f.getCOSObject(), ((Fld) o).w == null ? "" : ((Fld) o).w.getCOSObject()) : o;
        Long h = ids.get(key);
        if (h == null) { h = next++; ids.put(key, h); handles.put(h, o); }
        return h;
    }
    @SuppressWarnings("unchecked")
    static synchronized <T> T get(long h) { return (T) handles.get(h); }

    // ---- documents
    /** A wrong or missing password throws MuPdfPasswordException; an unreadable file a RuntimeException caused by the IOException. */
    @Implementation
    protected static long open(String path, byte[] data, String password) {
        try {
            Doc d = new Doc();
            String pwd = password == null ? "" : password;
            d.pd = data != null ? Loader.loadPDF(data, pwd) : Loader.loadPDF(java.nio.file.Files.readAllBytes(new File(path).toPath()), pwd);
            d.path = path;
            return handle(d);
        } catch (InvalidPasswordException e) {
            throw new MuPdfPasswordException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    static PDDocument pd(long doc) { return ((Doc) get(doc)).pd; }
    @Implementation
    protected static int getPageCount(long doc) { return pd(doc).getNumberOfPages(); }
    @Implementation
    protected static void free(long doc) { try {  Doc d = get(doc); if (d != null) d.pd.close();  } catch (IOException e) { throw new UncheckedIOException(e); } }
    @Implementation
    protected static int isDocumentModified(long doc) { Doc d = get(doc); return d != null && d.modified ? 1 : 0; }
    static void touch(long doc) { ((Doc) get(doc)).modified = true; }

    @Implementation
    protected static long save(long doc) { Doc d = get(doc); saveAs(doc, d.path); return 0; }
    @Implementation
    protected static void saveAs(long doc, String path) {
        try {
            Doc d = get(doc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.pd.save(out);
            byte[] bytes = out.toByteArray();
            for (String name : d.toSign) bytes = sign(bytes, name);
            if (!d.toSign.isEmpty()) { d.toSign.clear(); d.pd.close(); d.pd = Loader.loadPDF(bytes); }
            java.nio.file.Files.write(new File(path).toPath(), bytes);
            d.modified = false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    /** As the native engine does: reserves the signature, hands the covered bytes to the viewer's pdfSignature callback, embeds its answer. */
    static byte[] sign(byte[] pdf, String fieldName) throws IOException {
        try (PDDocument signed = Loader.loadPDF(pdf)) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            sig.setSignDate(Calendar.getInstance());
            PDSignatureField field = (PDSignatureField) signed.getDocumentCatalog().getAcroForm().getField(fieldName);
            field.getCOSObject().setItem(COSName.V, sig);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            PDRectangle rect = widget.getRectangle();
            COSBase ap = widget.getCOSObject().getItem(COSName.AP);
            signed.addSignature(sig, content -> IAppPDFActivity.pdfSignature(content.readAllBytes()));
            widget.setRectangle(rect); // PDFBox makes the widget of a signature without options invisible: keep the image
            widget.getCOSObject().setItem(COSName.AP, ap);
            widget.getCOSObject().setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            signed.saveIncremental(out);
            return out.toByteArray();
        }
    }
    /** Name of the signature field whose widget on the page covers the rectangle (top-left space); a new one is made when none does. */
    static String signatureField(long page, float x, float y, float w, float h) {
        PDAcroForm form = form(docOf(page));
        if (form == null) { form = new PDAcroForm(pd(docOf(page))); pd(docOf(page)).getDocumentCatalog().setAcroForm(form); }
        for (long a : widgets(page, null)) {
            float[] r = getAnnotRect(a);
            PDField f = null;
            for (PDField fl : form.getFieldTree()) if (fl instanceof PDSignatureField && ((PDSignatureField) fl).getWidgets().stream().anyMatch(wd -> wd.getCOSObject() == dict(a))) f = fl;
            if (f != null && Math.abs(r[0] - x) < 1 && Math.abs(r[1] - y) < 1 && Math.abs(r[2] - x - w) < 1 && Math.abs(r[3] - y - h) < 1) return f.getFullyQualifiedName();
        }
        PDSignatureField f = new PDSignatureField(form);
        PDAnnotationWidget wd = f.getWidgets().get(0);
        wd.setRectangle(new PDRectangle(x, top(page) - y - h, w, h));
        wd.setPage(pdPage(page));
        try { pdPage(page).getAnnotations().add(wd); } catch (IOException e) { throw new UncheckedIOException(e); }
        form.getFields().add(f);
        return f.getFullyQualifiedName();
    }
    @Implementation
    protected static void encryptionDocument(long doc, String password) {
        try {
            StandardProtectionPolicy p = new StandardProtectionPolicy(password, password, new AccessPermission());
            p.setEncryptionKeyLength(128);
            pd(doc).protect(p);
            touch(doc);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    @Implementation
    protected static void insertBlankPage(long doc, int index) {
        PDDocument pd = pd(doc);
        PDPage p = new PDPage(pd.getNumberOfPages() > 0 ? pd.getPage(0).getMediaBox() : PDRectangle.A4);
        if (index >= pd.getNumberOfPages()) pd.addPage(p); else pd.getPages().insertBefore(p, pd.getPage(Math.max(0, index)));
        ((Doc) get(doc)).pages.clear();
        touch(doc);
    }
    /** 页面修改后更新；页面每次都从文档对象渲染，无需另做 */
    @Implementation
    protected static void updatePage(long doc, int pageNo) {
    }
    @Implementation
    protected static boolean getSignFlag(long doc) {
        for (long f : getFieldsIndocument(doc)) {
            if (getSignature(f) != 0) return true;
        }
        return false;
    }

    // ---- pages
    static synchronized long page(long doc, int index) {
        Doc d = get(doc);
        Long h = d.pages.get(index);
        if (h == null) { Pg p = new Pg(); p.doc = doc; p.index = index; h = handle(p); d.pages.put(index, h); }
        return h;
    }
    /** Forgets a page handle; the next page(doc, index) makes a new one. */
    static synchronized void freePage(long doc, long page) {
        Pg p = get(page);
        if (p == null) return;
        ((Doc) get(doc)).pages.remove(p.index);
        handles.remove(page);
        ids.remove(p);
    }
    static PDPage pdPage(long page) { Pg p = get(page); return pd(p.doc).getPage(p.index); }
    static long docOf(long page) { Pg p = get(page); return p.doc; }
    /** {width, height} of the page's media box, in points. */
    static float[] pageSize(long page) {
        PDRectangle r = pdPage(page).getMediaBox();
        return new float[]{r.getWidth(), r.getHeight()};
    }
    @Implementation
    protected static String getPageId(long page) {
        return pdPage(page).getCOSObject().getString(PAGE_ID);
    }
    @Implementation
    protected static void setPageId(long doc, long page, String pageId) {
        pdPage(page).getCOSObject().setString(PAGE_ID, pageId);
    }
    @Implementation
    protected static String getPageObjectNum(long page) {
        return String.valueOf(pdPage(page).getCOSObject().hashCode());
    }

    // ---- PDF objects, as the engine hands them to Java (cosobject)
    @Implementation
    protected static PdfObject getPageObjectContents(long page) {
        COSBase c = pdPage(page).getCOSObject().getDictionaryObject(COSName.CONTENTS);
        if (!(c instanceof COSArray)) return c == null ? null : object(c);
        PdfArray a = new PdfArray(); // the content streams themselves
        for (int i = 0; i < ((COSArray) c).size(); i++) a.add(object(((COSArray) c).getObject(i)));
        return a;
    }
    @Implementation
    protected static ArrayList<PdfObject> getResObjectContents(long page) {
        ArrayList<PdfObject> r = new ArrayList<>();
        COSDictionary res = pdPage(page).getResources().getCOSObject();
        for (COSName k : res.keySet()) r.add(object(res.getDictionaryObject(k)));
        return r;
    }
    @Implementation
    protected static PdfObject getAnnotObjectContents(long annot) {
        return object(dict(annot));
    }
    static PdfObject object(COSBase b) { return object(b, new IdentityHashMap<COSBase, Boolean>()); }
    static PdfObject object(COSBase b, IdentityHashMap<COSBase, Boolean> path) {
        if (b instanceof COSObject) return new PdfIndirectReference(((COSObject) b).getObjectNumber(), ((COSObject) b).getGenerationNumber());
        if (b instanceof COSBoolean) return new PdfBoolean(((COSBoolean) b).getValue());
        if (b instanceof COSFloat) return new PdfNumber(String.valueOf(((COSFloat) b).floatValue()));
        if (b instanceof COSNumber) return new PdfNumber(String.valueOf(((COSNumber) b).longValue()));
        if (b instanceof COSString) return new PdfString(((COSString) b).getBytes(), ((COSString) b).getForceHexForm());
        if (b instanceof COSName) return new PdfName(((COSName) b).getName());
        if (path.put(b, Boolean.TRUE) != null) return new PdfObject(8); // a direct object that holds itself
        try {
            if (b instanceof COSArray) {
                PdfArray a = new PdfArray();
                for (COSBase i : (COSArray) b) a.add(object(i, path));
                return a;
            }
            if (b instanceof COSDictionary) {
                PdfDictionary d = b instanceof COSStream ? new PdfStream(raw((COSStream) b)) : new PdfDictionary();
                for (Map.Entry<COSName, COSBase> e : ((COSDictionary) b).entrySet()) d.put(new PdfName(e.getKey().getName()), object(e.getValue(), path));
                return d;
            }
            return new PdfObject(8);
        } finally {
            path.remove(b);
        }
    }
    static byte[] raw(COSStream s) {
        try (InputStream in = s.createRawInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    // ---- annotations: lists
    static long[] annots(long page, String subtype, String author) {
        try {
            List<Long> r = new ArrayList<>();
            for (PDAnnotation a : pdPage(page).getAnnotations()) {
                if (a instanceof PDAnnotationWidget) continue;
                if (subtype != null && !subtype.equals(a.getSubtype())) continue;
                if (author != null && !author.equals(a.getCOSObject().getString(COSName.T))) continue;
                r.add(annotHandle(page, a));
            }
            return toArray(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    @Implementation
    protected static long[] getAllAnnotations(long page) {
        return annots(page, null, null);
    }
    @Implementation
    protected static long[] getAllAnnotationsBySubType(long page, String subType) {
        return annots(page, subType, null);
    }
    @Implementation
    protected static long[] getAnnotations(long page, String author) {
        return annots(page, null, author);
    }
    @Implementation
    protected static long[] getAnnotationsByRect(long page, float top, float bottom, float left, float right) {
        List<Long> r = new ArrayList<Long>();
        for (long a : annots(page, null, null)) {
            float[] rc = getAnnotRect(a);
            if (rc[0] < right && rc[2] > left && rc[1] < Math.max(top, bottom) && rc[3] > Math.min(top, bottom)) r.add(a);
        }
        return toArray(r);
    }
    @Implementation
    protected static long[] getAnnoInArea(long page, float top, float bottom, float left, float right) {
        return getAnnotationsByRect(page, top, bottom, left, right);
    }
    @Implementation
    protected static long getAnnoByRect(long page, float top, float bottom, float left, float right) {
        long[] a = getAnnotationsByRect(page, top, bottom, left, right);
        return a.length > 0 ? a[a.length - 1] : -1;
    }
    @Implementation
    protected static long getAnnotInField(long page, long field) {
        float[] r = getFieldRect(field);
        float h = pageSize(page)[1];
        return getAnnoByRect(page, h - r[3], h - r[1], r[0], r[2]);
    }

    // ---- annotations: properties
    static long annotHandle(long page, PDAnnotation a) { Ann x = new Ann(); x.page = page; x.a = a; return handle(x); }
    static PDAnnotation annot(long h) { Ann a = get(h); return a == null ? null : a.a; }
    static long pageOfAnnot(long h) { Ann a = get(h); return a.page; }
    static COSDictionary dict(long annot) { return annot(annot).getCOSObject(); }
    // Annotation rectangles are in the page's top-left space (y down), as the viewer's touch points and text positions are.
    static float top(long page) { return pageSize(page)[1]; }
    @Implementation
    protected static float[] getAnnotRect(long annot) {
        PDRectangle r = annot(annot).getRectangle();
        float t = top(pageOfAnnot(annot));
        return new float[]{r.getLowerLeftX(), t - r.getUpperRightY(), r.getUpperRightX(), t - r.getLowerLeftY()};
    }
    /** rectangle in user view: origin top-left of the page */
    @Implementation
    protected static float[] getAnnotRectToUser(long page, long annot) {
        return getAnnotRect(annot);
    }
    @Implementation
    protected static String getAnnotSubType(long annot) {
        return annot(annot).getSubtype();
    }
    @Implementation
    protected static String getAnnotType(long annot) {
        return annot(annot).getSubtype();
    }
    @Implementation
    protected static String getAnnotInfo(long annot) {
        return dict(annot).getString(INFO);
    }
    @Implementation
    protected static String getAnnotAuthor(long annot) {
        return dict(annot).getString(COSName.T);
    }
    @Implementation
    protected static String getAnnotText(long annot) {
        return annot(annot).getContents();
    }
    @Implementation
    protected static String getAnnotId(long annot) {
        String id = dict(annot).getString(ID);
        return id != null ? id : annot(annot).getAnnotationName();
    }
    @Implementation
    protected static int getAnnotFlag(long annot) {
        return annot(annot).getAnnotationFlags();
    }
    @Implementation
    protected static void setAnnotFlag(long annot, int flag) {
        annot(annot).setAnnotationFlags(flag);
    }
    @Implementation
    protected static String getAnnotCreateTime(long annot) {
        return dict(annot).getString(COSName.CREATION_DATE);
    }
    @Implementation
    protected static String getAnnotModifyTime(long annot) {
        return dict(annot).getString(COSName.M);
    }
    @Implementation
    protected static String getAnnotContactInfo(long annot) {
        return dict(annot).getString(COSName.CONTACT_INFO);
    }
    @Implementation
    protected static String getAnnotBatchID(long annot) {
        return dict(annot).getString(BATCH_ID);
    }
    @Implementation
    protected static byte[] getAnnotBaseInfo(long annot) {
        COSBase b = dict(annot).getDictionaryObject(BASE_INFO);
        return b instanceof COSString ? ((COSString) b).getBytes() : null;
    }
    @Implementation
    protected static String getSealSource(long annot) {
        return dict(annot).getString(SEAL);
    }
    @Implementation
    protected static int getAnnotObjNum(long annot) {
        return System.identityHashCode(dict(annot));
    }
    @Implementation
    protected static String getAnnotVerctorData(long annot) {
        return dict(annot).getString(VECTOR);
    }
    @Implementation
    protected static byte[] getAnnotVerctorDataByte(long annot) {
        String v = getAnnotVerctorData(annot);
        return v == null ? null : v.getBytes();
    }
    private static COSDictionary sound(long annot) {
        return (COSDictionary) dict(annot).getDictionaryObject(SOUND);
    }
    @Implementation
    protected static int getAnnotSoundRate(long annot) {
        return sound(annot).getInt(COSName.getPDFName("R"));
    }
    @Implementation
    protected static int getAnnotSoundChannels(long annot) {
        return sound(annot).getInt(COSName.getPDFName("C"), 1);
    }
    @Implementation
    protected static int getAnnotSoundBitspersample(long annot) {
        return sound(annot).getInt(COSName.getPDFName("B"), 8);
    }
    @Implementation
    protected static byte[] getAnnotSoundRaw(long annot) {
        try (InputStream in = ((COSStream) sound(annot)).createInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    @Implementation
    protected static String getAnnotSoundData(long annot) {
        return Base64.encodeToString(getAnnotSoundRaw(annot), Base64.NO_WRAP);
    }

    // ---- annotations: changes
    @Implementation
    protected static void deleteOneImage(long annot) {
        Ann a = get(annot);
        if (a == null) return;
        COSArray annots = pdPage(a.page).getCOSObject().getCOSArray(COSName.ANNOTS);
        for (int i = annots == null ? -1 : annots.size() - 1; i >= 0; i--)
            if (annots.getObject(i) == a.a.getCOSObject()) annots.remove(i);
        touch(docOf(a.page));
    }
    @Implementation
    protected static void deleteImage(long doc, String subType) {
        deleteAnnotWithAuthor(doc, subType, null);
    }
    @Implementation
    protected static void deleteAnnotWithAuthor(long doc, String subType, String author) {
        for (int i = 0; i < getPageCount(doc); i++) {
            for (long a : annots(page(doc, i), null, author)) {
                String info = getAnnotInfo(a);
                if (subType.equals(getAnnotSubType(a)) || (info != null && info.contains("\"type\":\"" + subType + "\""))) {
                    deleteOneImage(a);
                }
            }
        }
    }
    @Implementation
    protected static void setAllAnnotVisibleInPage(long doc, int pageNo, boolean visible) {
        for (long a : annots(page(doc, pageNo), null, null)) {
            annot(a).setHidden(!visible);
        }
    }
    @Implementation
    protected static void updateAnnot(long annot, String content) {
        annot(annot).setContents(content);
        annot(annot).setModifiedDate(Calendar.getInstance());
    }
    @Implementation
    protected static void updateAnnotRect(long doc, long annot, int pageNo, float x, float y) {
        float[] r = getAnnotRect(annot);
        annot(annot).setRectangle(new PDRectangle(x, top(pageOfAnnot(annot)) - y - (r[3] - r[1]), r[2] - r[0], r[3] - r[1]));
        touch(docOf(pageOfAnnot(annot)));
    }
    @Implementation
    protected static void updateImageRect(long doc, long annot, int pageNo, float x, float y) {
        updateAnnotRect(doc, annot, pageNo, x, y);
    }
    @Implementation
    protected static void updateVector(long doc, long annot, int pageNo, String line, String key) {
        dict(annot).setString(VECTOR, line);
    }
    @Implementation
    protected static void setKGSignatureState(long doc, long page, long annot, boolean valid) {
        dict(annot).setBoolean(KG_STATE, valid);
    }

    // ---- annotations: inserts
    /** Adds an annotation of the given subtype; author goes to /T, info (JSON) to /AnnotInfo, text to /Contents. */
    static long addAnnot(long page, String subtype, float x, float y, float w, float h, String author, String info, String text) {
        try {
            COSDictionary d = new COSDictionary();
            d.setItem(COSName.TYPE, COSName.ANNOT);
            d.setName(COSName.SUBTYPE, subtype);
            PDAnnotation a = PDAnnotation.createAnnotation(d);
            a.setRectangle(new PDRectangle(x, top(page) - y - h, w, h));
            a.setPrinted(true);
            if (author != null) d.setString(COSName.T, author);
            if (info != null) d.setString(INFO, info);
            if (text != null) a.setContents(text);
            a.setModifiedDate(Calendar.getInstance());
            d.setDate(COSName.CREATION_DATE, Calendar.getInstance());
            pdPage(page).getAnnotations().add(a);
            touch(docOf(page));
            return annotHandle(page, a);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    /** Adds an annotation whose appearance is the image in the given file, drawn over the rectangle. */
    static long addImage(long page, String subtype, float x, float y, float w, float h, String imagePath, String author, String info) {
        long h2 = addAnnot(page, subtype, x, y, w, h, author, info, null);
        imageAppearance(h2, imagePath, w, h);
        return h2;
    }
    /** The image in the file becomes the annotation's normal appearance, drawn over w x h. */
    static void imageAppearance(long h2, String imagePath, float w, float h) {
        try {
            PDDocument pd = pd(docOf(pageOfAnnot(h2)));
            PDImageXObject img = PDImageXObject.createFromFile(imagePath, pd);
            PDAppearanceStream ap = new PDAppearanceStream(pd);
            ap.setBBox(new PDRectangle(w, h));
            ap.setResources(new org.apache.pdfbox.pdmodel.PDResources());
            try (PDPageContentStream cs = new PDPageContentStream(pd, ap)) {
                cs.drawImage(img, 0, 0, w, h);
            }
            PDAppearanceDictionary apd = new PDAppearanceDictionary();
            apd.setNormalAppearance(ap);
            annot(h2).setAppearance(apd);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    private static String id(long annot, String annotId) {
        if (annotId != null) dict(annot).setString(ID, annotId);
        return String.valueOf(annot);
    }
    /** The caller's creation time (a PDF date, D:yyyyMMddHHmmss) replaces the one addAnnot set. */
    private static long created(long annot, String time) {
        if (time != null) dict(annot).setString(COSName.CREATION_DATE, time);
        return annot;
    }
    @Implementation
    protected static String insertAnnotByPos(long doc, int pageNo, long page, float x, float y, String content, String author, String postilId,
            String info, String modifyTime, String annotId) {
        long a = created(addAnnot(page, "Text", x, y, 20, 20, author, info, content), modifyTime);
        return id(a, annotId != null ? annotId : postilId);
    }
    @Implementation
    protected static String insertImageByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
            String author, String info, String modifyTime, String annotId) {
        return id(created(addImage(page, "Stamp", x, y, w, h, path, author, info), modifyTime), annotId);
    }
    @Implementation
    protected static String insertPNGImageByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
            String author, String info, String modifyTime, String annotId) {
        return insertImageByPos(doc, pageNo, page, x, y, w, h, path, name, author, info, modifyTime, annotId);
    }
    @Implementation
    protected static String insertImageByPosWithPNG(long doc, int pageNo, long page, float x, float y, float w, float h, int imgWidth,
            int imgHeight, String path, String name, String author, String info, byte[] png, int scale, String annotId) {
        return insertImageByPos(doc, pageNo, page, x, y, w, h, path, name, author, info, null, annotId);
    }
    @Implementation
    protected static String insertImageToSignature(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String type,
            String name, String author, String info) {
        return insertImageByPos(doc, pageNo, page, x, y, w, h, path, name, author, info, null, null);
    }
    /**
     * 签名图片加上签名字典（/Sig：证书、签名值、联系信息）。
     */
    @Implementation
    protected static String insertSignature(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
            String author, String info, String certPath, String certPass, byte[] certData, int signatureHandle, String sign, String contactInfo) {
        if (sign == null || sign.length() == 0) { // PKCS#7: the field's widget shows the image; signed through IAppPDFActivity.pdfSignature on save
            String field = signatureField(page, x, y, w, h);
            long widget = widgets(page, field)[0];
            imageAppearance(widget, path, w, h);
            dict(widget).setString(INFO, info);
            ((Doc) get(doc)).toSign.add(field); // the field is signed (PKCS#7 detached over the byte range) when the document is next saved
            touch(doc);
            return String.valueOf(widget);
        }
        long a = addImage(page, "Stamp", x, y, w, h, path, author, info);
        COSDictionary sig = new COSDictionary();
        sig.setItem(COSName.TYPE, COSName.SIG);
        sig.setItem(COSName.FILTER, COSName.ADOBE_PPKLITE);
        if (certData != null) sig.setItem(COSName.CERT, new COSString(certData));
        sig.setItem(COSName.CONTENTS, new COSString(sign.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        if (contactInfo != null) sig.setString(COSName.CONTACT_INFO, contactInfo);
        sig.setDate(COSName.M, Calendar.getInstance());
        dict(a).setItem(COSName.V, sig);
        if (contactInfo != null) dict(a).setString(COSName.CONTACT_INFO, contactInfo);
        return String.valueOf(a);
    }
    private static String seal(long page, float x, float y, float w, float h, String path, String author, String info, String source,
            byte[] baseInfo, byte[] cert, String batchId) {
        long a = addImage(page, "GoldGrid:AddSeal", x, y, w, h, path, author, info);
        COSDictionary d = dict(a);
        if (source != null) d.setString(SEAL, source);
        if (baseInfo != null) d.setItem(BASE_INFO, new COSString(baseInfo));
        if (cert != null) d.setItem(COSName.CERT, new COSString(cert));
        if (batchId != null) d.setString(BATCH_ID, batchId);
        return String.valueOf(a);
    }
    @Implementation
    protected static String insertKGSignatureByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String path, String name,
            String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId) {
        return seal(page, x, y, w, h, path, author, info, source, baseInfo, cert, batchId);
    }
    @Implementation
    protected static String insertKGSignatureByPosBat(long doc, int pageStart, int pageEnd, long[] pages, float[] x, float[] y, float[] w,
            float[] h, String path, String name, String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId) {
        String r = null;
        for (int i = pageStart; i <= pageEnd && i - pageStart < pages.length; i++) {
            int k = i - pageStart;
            r = seal(pages[k], x[k], y[k], w[k], h[k], path, author, info, source, baseInfo, cert, batchId);
        }
        return r;
    }
    @Implementation
    protected static String insertKGSignatureByPosBatNew(long doc, int pageStart, int pageEnd, long[] pages, float x, float y, float w, float h,
            String path, String name, String author, String info, String source, byte[] baseInfo, byte[] cert, String batchId) {
        String r = null;
        for (int k = 0; k <= pageEnd - pageStart && k < pages.length; k++) {
            r = seal(pages[k], x, y, w, h, path, author, info, source, baseInfo, cert, batchId);
        }
        return r;
    }
    private static String vector(long page, float x, float y, float w, float h, String author, String line, String info, String modifyTime,
            String annotId) {
        long a = created(addAnnot(page, "Stamp", x, y, w, h, author, info, null), modifyTime);
        if (line != null) dict(a).setString(VECTOR, line);
        return id(a, annotId);
    }
    @Implementation
    protected static String insertVectorByPos(long doc, int pageNo, long page, float x, float y, float w, float h, String author, String line,
            String key, String info, String modifyTime, boolean cut, String annotId) {
        return vector(page, x, y, w, h, author, line, info, modifyTime, annotId);
    }
    @Implementation
    protected static String insertVectorByPosForNew(long doc, int pageNo, long page, float x, float y, float w, float h, String author,
            String line, String key, String info, String modifyTime, boolean cut, String annotId) {
        return vector(page, x, y, w, h, author, line, info, modifyTime, annotId);
    }
    @Implementation
    protected static String insertLineByPos(long doc, int pageNo, long page, float x, float y, float x1, float y1, String author, String info,
            String annotId) {
        long a = addAnnot(page, "Line", Math.min(x, x1), Math.min(y, y1), Math.abs(x1 - x), Math.abs(y1 - y), author, info, null);
        dict(a).setItem(COSName.L, floats(x, top(page) - y, x1, top(page) - y1));
        return id(a, annotId);
    }
    @Implementation
    protected static String insertRectByPos(long doc, int pageNo, long page, float x, float y, float x1, float y1, String author, String info,
            String annotId) {
        return id(addAnnot(page, "Square", Math.min(x, x1), Math.min(y, y1), Math.abs(x1 - x), Math.abs(y1 - y), author, info, null), annotId);
    }
    @Implementation
    protected static String insertQuadpoints(long doc, int pageNo, long page, String author, String info, String modifyTime, String annotId,
            float[] quadpoints, float r, float g, float b) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < quadpoints.length; i += 2) {
            minX = Math.min(minX, quadpoints[i]); maxX = Math.max(maxX, quadpoints[i]);
            minY = Math.min(minY, quadpoints[i + 1]); maxY = Math.max(maxY, quadpoints[i + 1]);
        }
        long a = addAnnot(page, "Highlight", minX, top(page) - maxY, maxX - minX, maxY - minY, author, info, null); // QuadPoints are in PDF space (y up)
        dict(a).setItem(COSName.getPDFName("QuadPoints"), floats(quadpoints));
        annot(a).setColor(new PDColor(new float[]{r, g, b}, PDDeviceRGB.INSTANCE));
        return id(a, annotId);
    }
    @Implementation
    protected static String insertSoundByPosNew(long doc, int pageNo, long page, float x, float y, String name, String author, byte[] data,
            int rate, int channels, int bitsPerSample, String info, String annotId) {
        long a = addAnnot(page, "Sound", x, y, 20, 20, author, info, name);
        COSStream s = new COSStream();
        try (java.io.OutputStream out = s.createOutputStream()) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.setInt(COSName.getPDFName("R"), rate);
        s.setInt(COSName.getPDFName("C"), channels);
        s.setInt(COSName.getPDFName("B"), bitsPerSample);
        dict(a).setItem(SOUND, s);
        return id(a, annotId);
    }

    // ---- form fields
    static PDAcroForm form(long doc) { return pd(doc).getDocumentCatalog().getAcroForm(); }
    static PDField pdField(long field) { Fld f = get(field); return f == null ? null : f.f; }
    static long docOfField(long field) { Fld f = get(field); return f.doc; }
    @Implementation
    protected static long hasFieldInDocument(long doc, String name) {
        PDAcroForm f = form(doc);
        PDField fl = f == null || name == null ? null : f.getField(name);
        if (fl == null) return 1;
        Fld x = new Fld(); x.doc = doc; x.f = fl; return handle(x);
    }
    /** 0 when the field has a widget on the page, 1 when not. */
    @Implementation
    protected static long hasField(long page, String name) {
        return widgets(page, name).length > 0 ? 0 : 1;
    }
    @Implementation
    protected static long[] getFieldsIndocument(long doc) {
        List<Long> r = new ArrayList<>();
        PDAcroForm f = form(doc);
        if (f != null) for (PDField fl : f.getFieldTree()) if (fl instanceof PDTerminalField) { Fld x = new Fld(); x.doc = doc; x.f = fl; r.add(handle(x)); }
        return toArray(r);
    }
    @Implementation
    protected static long[] getFieldsInPage(long page, String name) {
        List<Long> r = new ArrayList<Long>();
        long doc = docOf(page);
        for (long w : widgets(page, name == null || name.length() == 0 ? null : name)) {
            for (long f : getFieldsIndocument(doc)) {
                for (PDAnnotationWidget wd : ((PDTerminalField) pdField(f)).getWidgets()) {
                    if (wd.getCOSObject() != dict(w)) continue;
                    if (pdField(f) instanceof PDRadioButton) { // one handle per button: the field seen through that widget
                        Fld x = new Fld(); x.doc = doc; x.f = pdField(f); x.w = wd; r.add(handle(x));
                    } else if (!r.contains(f)) r.add(f);
                }
            }
        }
        return toArray(r);
    }
    /** Widgets of the field (by name, null for every field) lying on the page, as annotation handles. */
    static long[] widgets(long page, String name) {
        try {
            List<Long> r = new ArrayList<>();
            PDAcroForm f = form(docOf(page));
            if (f == null) return new long[0];
            PDPage pg = pdPage(page);
            for (PDField fl : f.getFieldTree()) {
                if (!(fl instanceof PDTerminalField) || (name != null && !name.equals(fl.getFullyQualifiedName()))) continue;
                for (PDAnnotationWidget w : ((PDTerminalField) fl).getWidgets())
                    if (w.getPage() == null ? pg.getAnnotations().stream().anyMatch(a -> a.getCOSObject() == w.getCOSObject()) : w.getPage().getCOSObject() == pg.getCOSObject())
                        r.add(annotHandle(page, w));
            }
            return toArray(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    static String onValue(PDAnnotationWidget w) {
        for (COSName n : w.getAppearance().getNormalAppearance().getSubDictionary().keySet()) if (!COSName.Off.equals(n)) return n.getName();
        return null;
    }
    @Implementation
    protected static String getFieldContent(long field) {
        PDField f = pdField(field);
        return f == null ? "" : f instanceof PDChoice ? String.join(",", ((PDChoice) f).getValue()) : f.getValueAsString();
    }
    @Implementation
    protected static void setFieldContent(long doc, long field, String content) {
        PDField f = pdField(field);
        try {
            f.setValue(content);
        } catch (IllegalArgumentException | IOException e) {
            // the form's font cannot show the text: keep the value, the reader builds the appearance
            f.getCOSObject().setString(COSName.V, content);
            form(docOfField(field)).setNeedAppearances(true);
        }
        touch(docOfField(field));
    }
    @Implementation
    protected static void setFieldEditContent(long doc, long field, String content, int pageNo) {
        setFieldContent(doc, field, content);
    }
    /** 1 button, 2 check box, 3 radio, 4 text, 5 signature, 6 choice; 0 other. */
    @Implementation
    protected static int getFieldType(long field) {
        PDField f = pdField(field);
        return f instanceof PDCheckBox ? 2 : f instanceof PDRadioButton ? 3 : f instanceof PDButton ? 1 : f instanceof PDTextField ? 4
                : f instanceof PDSignatureField ? 5 : f instanceof PDChoice ? 6 : 0;
    }
    @Implementation
    protected static int getFieldContentType(long field) {
        PDField f = pdField(field);
        return f instanceof PDTextField && ((PDTextField) f).isMultiline() ? 1 : 0;
    }
    @Implementation
    protected static String getFieldContentFormat(long field) {
        PDField f = pdField(field);
        return f instanceof PDTextField ? ((PDTextField) f).getDefaultAppearance() : "";
    }
    @Implementation
    protected static float[] getFieldRect(long field) {
        List<PDAnnotationWidget> ws = ((PDTerminalField) pdField(field)).getWidgets();
        if (ws.isEmpty()) return new float[4];
        PDRectangle r = ws.get(0).getRectangle();
        return new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY()};
    }
    @Implementation
    protected static long getFieldInRect(long doc, int pageNo, float x, float y) {
        for (long f : getFieldsInPage(page(doc, pageNo), null)) {
            float[] r = getFieldRect(f);
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) return f;
        }
        return 0;
    }
    @Implementation
    protected static Object getDataNameArr(long field) {
        PDField f = pdField(field);
        return f instanceof PDChoice ? ((PDChoice) f).getOptionsDisplayValues().toArray(new String[0]) : new String[0];
    }
    static boolean checked(long field) {
        PDField f = pdField(field);
        Fld x = get(field);
        if (f instanceof PDRadioButton && x.w != null) return onValue(x.w).equals(f.getValueAsString());
        return f instanceof PDCheckBox && ((PDCheckBox) f).isChecked();
    }
    @Implementation
    protected static int getCheckFieldState(long field) {
        return checked(field) ? 1 : 0;
    }
    /** Toggles a check box; selects a radio button. */
    @Implementation
    protected static void setCheckFieldState(long doc, int pageNo, long field) {
        try {
            boolean on = !checked(field);
            PDField f = pdField(field);
            if (f instanceof PDCheckBox) { if (on) ((PDCheckBox) f).check(); else ((PDCheckBox) f).unCheck(); touch(docOfField(field)); }
            Fld x = get(field);
            if (f instanceof PDRadioButton && x.w != null && on) { f.setValue(onValue(x.w)); touch(x.doc); }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    @Implementation
    protected static void setAllFieldVisibleInPage(long doc, int pageNo, String fieldName, boolean visible) {
        for (long w : widgets(page(doc, pageNo), fieldName)) {
            annot(w).setHidden(!visible);
        }
    }

    // ---- signature fields
    @Implementation
    protected static long[] getAnnotSignatures(long page, String fieldName) {
        return widgets(page, fieldName);
    }
    @Implementation
    protected static long[] getSignatureFieldInPage(long doc, int pageNo) {
        List<Long> r = new ArrayList<Long>();
        for (long f : getFieldsInPage(page(doc, pageNo), null)) {
            if (getFieldType(f) == 5) r.add(f);
        }
        return toArray(r);
    }
    @Implementation
    protected static long[] getSignatureInRect(long doc, int pageNo, float x, float y) {
        long f = getFieldInRect(doc, pageNo, x, y);
        if (f == 0 || getFieldType(f) != 5) return new long[]{-1, -1};
        return new long[]{f, getSignature(f) != 0 ? f : -1}; // {field, its signature}
    }
    /** the /V signature dictionary of a signature field, as a handle (the field's), or 0 */
    @Implementation
    protected static long getSignature(long field) {
        PDField f = pdField(field);
        return f instanceof PDSignatureField && ((PDSignatureField) f).getSignature() != null ? field : 0;
    }
    @Implementation
    protected static byte[] getSignatureContent(long signature) {
        return ((PDSignatureField) pdField(signature)).getSignature().getContents();
    }
    @Implementation
    protected static int[] getSignatureByteRange(long signature) {
        return ((PDSignatureField) pdField(signature)).getSignature().getByteRange();
    }
    @Implementation
    protected static String getSignatureSubfilter(long signature) {
        return ((PDSignatureField) pdField(signature)).getSignature().getSubFilter();
    }
    @Implementation
    protected static boolean isLastSignature(long doc, long signature) {
        int[] range = getSignatureByteRange(signature);
        int max = 0;
        for (long f : getFieldsIndocument(doc)) {
            if (getSignature(f) != 0) {
                int[] r = getSignatureByteRange(f);
                max = Math.max(max, r[2] + r[3]);
            }
        }
        return range[2] + range[3] == max;
    }
    @Implementation
    protected static int deleteSignature(long doc, long field) {
        PDField f = pdField(field);
        if (!(f instanceof PDSignatureField)) return -1;
        f.getCOSObject().removeItem(COSName.V);
        for (PDAnnotationWidget w : ((PDSignatureField) f).getWidgets()) w.setAppearance(null);
        return 0;
    }
    @Implementation
    protected static void setSignatureInvalid(long doc, long field, int invalid) {
        pdField(field).getCOSObject().setInt(KG_STATE, invalid);
    }

    // ---- attachments
    static PDEmbeddedFilesNameTreeNode files(long doc, boolean create) {
        PDDocumentNameDictionary names = pd(doc).getDocumentCatalog().getNames();
        if (names == null) { if (!create) return null; names = new PDDocumentNameDictionary(pd(doc).getDocumentCatalog()); pd(doc).getDocumentCatalog().setNames(names); }
        PDEmbeddedFilesNameTreeNode ef = names.getEmbeddedFiles();
        if (ef == null && create) { ef = new PDEmbeddedFilesNameTreeNode(); ef.setNames(new HashMap<String, PDComplexFileSpecification>()); names.setEmbeddedFiles(ef); }
        return ef;
    }
    static Map<String, PDComplexFileSpecification> attachments(long doc) {
        try {
            PDEmbeddedFilesNameTreeNode ef = files(doc, false);
            Map<String, PDComplexFileSpecification> m = ef == null ? null : ef.getNames();
            return m == null ? new java.util.TreeMap<String, PDComplexFileSpecification>() : new java.util.TreeMap<>(m);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    @Implementation
    protected static List<Attachment> getAttachments(long doc) {
        List<Attachment> list = new ArrayList<Attachment>();
        int i = 0;
        for (Map.Entry<String, PDComplexFileSpecification> e : attachments(doc).entrySet()) {
            Attachment a = new Attachment();
            a.setIndex(i++);
            a.setKey(e.getKey());
            a.setFileSpec(e.getValue().getFile());
            a.setOrgSize(e.getValue().getEmbeddedFile() == null ? 0 : e.getValue().getEmbeddedFile().getSize());
            list.add(a);
        }
        return list;
    }
    @Implementation
    protected static void addAttachment(long doc, byte[] data, String name) {
        try {
            PDEmbeddedFilesNameTreeNode ef = files(doc, true);
            Map<String, PDComplexFileSpecification> m = attachments(doc);
            PDComplexFileSpecification fs = new PDComplexFileSpecification();
            fs.setFile(name);
            PDEmbeddedFile file = new PDEmbeddedFile(pd(doc), new java.io.ByteArrayInputStream(data));
            file.setSize(data.length);
            fs.setEmbeddedFile(file);
            m.put(name, fs);
            ef.setNames(m);
            touch(doc);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    @Implementation
    protected static void deleteAttachment(long doc, int index) {
        Map<String, PDComplexFileSpecification> m = attachments(doc);
        if (index < 0 || index >= m.size()) return;
        m.remove(new ArrayList<>(m.keySet()).get(index));
        files(doc, true).setNames(m);
        touch(doc);
    }

    // ---- outline
    @Implementation
    protected static List<OutlineLink> getOutline(long doc) {
        List<OutlineLink> r = new ArrayList<>();
        org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline o = pd(doc).getDocumentCatalog().getDocumentOutline();
        if (o != null) outline(doc, o, 0, r);
        return r;
    }
    static void outline(long doc, PDOutlineNode node, int level, List<OutlineLink> r) {
        for (PDOutlineItem i : node.children()) {
            int page = -1;
            try { PDPage p = i.findDestinationPage(pd(doc)); if (p != null) page = pd(doc).getPages().indexOf(p); } catch (Exception e) { }
            r.add(new OutlineLink(i.getTitle(), page, level));
            outline(doc, i, level + 1, r);
        }
    }

    static COSArray floats(float... f) { COSArray a = new COSArray(); a.setFloatArray(f); return a; }
    static long[] toArray(List<Long> l) { long[] r = new long[l.size()]; for (int i = 0; i < r.length; i++) r[i] = l.get(i); return r; }
}
