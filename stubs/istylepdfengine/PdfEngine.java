// Stand-in for the native PDF engine (libistylepdfengine / libiapppdf) behind MuPdfDocument, MuPdfPage and
// MuPdfContext: it hands on to Apache PDFBox. Documents, pages, annotations and fields are known by long handles.
package istylepdfengine;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class PdfEngine {
    /** Key under which the caller's annotation info (JSON) is kept in the annotation dictionary. */
    public static final COSName INFO = COSName.getPDFName("AnnotInfo");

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
    public static long open(String path, byte[] data, String password) {
        try {
            Doc d = new Doc();
            String pwd = password == null ? "" : password;
            d.pd = data != null ? Loader.loadPDF(data, pwd) : Loader.loadPDF(readAll(new File(path)), pwd);
            d.path = path;
            return handle(d);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    static byte[] readAll(File f) { try {  return java.nio.file.Files.readAllBytes(f.toPath());  } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); } }
    public static PDDocument pd(long doc) { return ((Doc) get(doc)).pd; }
    public static int pageCount(long doc) { return pd(doc).getNumberOfPages(); }
    public static void close(long doc) { try {  Doc d = get(doc); if (d != null) d.pd.close();  } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); } }
    public static boolean modified(long doc) { Doc d = get(doc); return d != null && d.modified; }
    static void touch(long doc) { ((Doc) get(doc)).modified = true; }

    public static long save(long doc) { Doc d = get(doc); return saveAs(doc, d.path); }
    public static long saveAs(long doc, String path) {
        try {
            Doc d = get(doc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d.pd.save(out);
            byte[] bytes = out.toByteArray();
            for (String name : d.toSign) bytes = sign(bytes, name);
            if (!d.toSign.isEmpty()) { d.toSign.clear(); d.pd.close(); d.pd = Loader.loadPDF(bytes); }
            java.nio.file.Files.write(new File(path).toPath(), bytes);
            d.modified = false;
            return 0;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    /** The field is signed (PKCS#7 detached over the byte range) when the document is next saved. */
    public static void signOnSave(long doc, String fieldName) { ((Doc) get(doc)).toSign.add(fieldName); touch(doc); }
    /** As the native engine does: reserves the signature, hands the covered bytes to the viewer's pdfSignature callback, embeds its answer. */
    static byte[] sign(byte[] pdf, String fieldName) throws java.io.IOException {
        try (PDDocument signed = Loader.loadPDF(pdf)) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            sig.setSignDate(java.util.Calendar.getInstance());
            PDSignatureField field = (PDSignatureField) signed.getDocumentCatalog().getAcroForm().getField(fieldName);
            field.getCOSObject().setItem(COSName.V, sig);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            PDRectangle rect = widget.getRectangle();
            COSBase ap = widget.getCOSObject().getItem(COSName.AP);
            signed.addSignature(sig, content -> com.almetix.iapppdf.ui.viewer.IAppPDFActivity.pdfSignature(content.readAllBytes()));
            widget.setRectangle(rect); // PDFBox makes the widget of a signature without options invisible: keep the image
            widget.getCOSObject().setItem(COSName.AP, ap);
            widget.getCOSObject().setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            signed.saveIncremental(out);
            return out.toByteArray();
        }
    }
    /** Name of the signature field whose widget on the page covers the rectangle (top-left space); a new one is made when none does. */
    public static String signatureField(long page, float x, float y, float w, float h) {
        PDAcroForm form = form(docOf(page));
        if (form == null) { form = new PDAcroForm(pd(docOf(page))); pd(docOf(page)).getDocumentCatalog().setAcroForm(form); }
        for (long a : widgets(page, null)) {
            float[] r = rect(a);
            PDField f = null;
            for (PDField fl : form.getFieldTree()) if (fl instanceof PDSignatureField && ((PDSignatureField) fl).getWidgets().stream().anyMatch(wd -> wd.getCOSObject() == dict(a))) f = fl;
            if (f != null && Math.abs(r[0] - x) < 1 && Math.abs(r[1] - y) < 1 && Math.abs(r[2] - x - w) < 1 && Math.abs(r[3] - y - h) < 1) return f.getFullyQualifiedName();
        }
        PDSignatureField f = new PDSignatureField(form);
        PDAnnotationWidget wd = f.getWidgets().get(0);
        wd.setRectangle(new PDRectangle(x, top(page) - y - h, w, h));
        wd.setPage(pdPage(page));
        try { pdPage(page).getAnnotations().add(wd); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        form.getFields().add(f);
        return f.getFullyQualifiedName();
    }
    public static void encrypt(long doc, String password) {
        try {
            StandardProtectionPolicy p = new StandardProtectionPolicy(password, password, new AccessPermission());
            p.setEncryptionKeyLength(128);
            pd(doc).protect(p);
            touch(doc);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---- pages
    public static synchronized long page(long doc, int index) {
        Doc d = get(doc);
        Long h = d.pages.get(index);
        if (h == null) { Pg p = new Pg(); p.doc = doc; p.index = index; h = handle(p); d.pages.put(index, h); }
        return h;
    }
    /** Forgets a page handle; the next page(doc, index) makes a new one. */
    public static synchronized void freePage(long doc, long page) {
        Pg p = get(page);
        if (p == null) return;
        ((Doc) get(doc)).pages.remove(p.index);
        handles.remove(page);
        ids.remove(p);
    }
    static PDPage pdPage(long page) { Pg p = get(page); return pd(p.doc).getPage(p.index); }
    public static long docOf(long page) { Pg p = get(page); return p.doc; }
    public static int indexOf(long page) { Pg p = get(page); return p.index; }
    /** {width, height} of the page's media box, in points. */
    public static float[] pageSize(long page) {
        PDRectangle r = pdPage(page).getMediaBox();
        return new float[]{r.getWidth(), r.getHeight()};
    }
    public static int rotation(long page) { return pdPage(page).getRotation(); }
    public static void insertBlankPage(long doc, int index) {
        PDDocument pd = pd(doc);
        PDPage p = new PDPage(pd.getNumberOfPages() > 0 ? pd.getPage(0).getMediaBox() : PDRectangle.A4);
        if (index >= pd.getNumberOfPages()) pd.addPage(p); else pd.getPages().insertBefore(p, pd.getPage(Math.max(0, index)));
        ((Doc) get(doc)).pages.clear();
        touch(doc);
    }
    /** Renders the page region (fractions 0..1 of the page) into a width x height ARGB pixel array. */
    public static int[] render(long page, int width, int height, float[] region) {
        try {
            Pg p = get(page);
            float[] size = pageSize(page);
            float rw = region[2] - region[0], rh = region[3] - region[1];
            float sx = width / (size[0] * rw), sy = height / (size[1] * rh);
            BufferedImage full = new PDFRenderer(pd(p.doc)).renderImage(p.index, Math.max(sx, sy));
            int x0 = (int) (region[0] * full.getWidth()), y0 = (int) (region[1] * full.getHeight());
            int[] px = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    int fx = Math.min(full.getWidth() - 1, x0 + x), fy = Math.min(full.getHeight() - 1, y0 + y);
                    px[y * width + x] = full.getRGB(fx, fy);
                }
            return px;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    /** Text of the page, one entry per character: {code, left, top, right, bottom} in page points (top-left origin). */
    public static List<float[]> chars(long page) {
        try {
            Pg p = get(page);
            final List<float[]> out = new ArrayList<>();
            PDFTextStripper s = new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition t) {
                    String u = t.getUnicode();
                    if (u != null && u.length() > 0)
                        out.add(new float[]{u.charAt(0), t.getXDirAdj(), t.getYDirAdj() - t.getHeightDir(), t.getXDirAdj() + t.getWidthDirAdj(), t.getYDirAdj()});
                }
            };
            s.setStartPage(p.index + 1);
            s.setEndPage(p.index + 1);
            s.getText(pd(p.doc));
            return out;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---- annotations
    public static long[] annots(long page, String subtype, String author) {
        try {
            List<Long> r = new ArrayList<>();
            for (PDAnnotation a : pdPage(page).getAnnotations()) {
                if (a instanceof PDAnnotationWidget) continue;
                if (subtype != null && !subtype.equals(a.getSubtype())) continue;
                if (author != null && !author.equals(a.getCOSObject().getString(COSName.T))) continue;
                r.add(annotHandle(page, a));
            }
            return toArray(r);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    static long annotHandle(long page, PDAnnotation a) { Ann x = new Ann(); x.page = page; x.a = a; return handle(x); }
    public static PDAnnotation annot(long h) { Ann a = get(h); return a == null ? null : a.a; }
    public static long pageOfAnnot(long h) { Ann a = get(h); return a.page; }
    public static COSDictionary dict(long annot) { return annot(annot).getCOSObject(); }
    // Annotation rectangles are in the page's top-left space (y down), as the viewer's touch points and text positions are.
    static float top(long page) { return pageSize(page)[1]; }
    public static float[] rect(long annot) {
        PDRectangle r = annot(annot).getRectangle();
        float t = top(pageOfAnnot(annot));
        return new float[]{r.getLowerLeftX(), t - r.getUpperRightY(), r.getUpperRightX(), t - r.getLowerLeftY()};
    }
    public static void setRect(long annot, float x, float y, float w, float h) {
        annot(annot).setRectangle(new PDRectangle(x, top(pageOfAnnot(annot)) - y - h, w, h));
        touch(docOf(pageOfAnnot(annot)));
    }
    /** Adds an annotation of the given subtype; author goes to /T, info (JSON) to /AnnotInfo, text to /Contents. */
    public static long addAnnot(long page, String subtype, float x, float y, float w, float h, String author, String info, String text) {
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
            a.setModifiedDate(java.util.Calendar.getInstance());
            d.setDate(COSName.CREATION_DATE, java.util.Calendar.getInstance());
            pdPage(page).getAnnotations().add(a);
            touch(docOf(page));
            return annotHandle(page, a);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    /** Adds an annotation whose appearance is the image in the given file, drawn over the rectangle. */
    public static long addImage(long page, String subtype, float x, float y, float w, float h, String imagePath, String author, String info) {
        long h2 = addAnnot(page, subtype, x, y, w, h, author, info, null);
        imageAppearance(h2, imagePath, w, h);
        return h2;
    }
    /** The image in the file becomes the annotation's normal appearance, drawn over w x h. */
    public static void imageAppearance(long h2, String imagePath, float w, float h) {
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
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public static void deleteAnnot(long annot) {
        Ann a = get(annot);
        if (a == null) return;
        COSArray annots = pdPage(a.page).getCOSObject().getCOSArray(COSName.ANNOTS);
        for (int i = annots == null ? -1 : annots.size() - 1; i >= 0; i--)
            if (annots.getObject(i) == a.a.getCOSObject()) annots.remove(i);
        touch(docOf(a.page));
    }
    /** Image XObject of an annotation's normal appearance, or null. */
    public static BufferedImage annotImage(long annot) {
        try {
            PDAppearanceStream ap = annot(annot).getNormalAppearanceStream();
            if (ap == null || ap.getResources() == null) return null;
            for (COSName n : ap.getResources().getXObjectNames())
                if (ap.getResources().getXObject(n) instanceof PDImageXObject)
                    return ((PDImageXObject) ap.getResources().getXObject(n)).getImage();
            return null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---- form fields
    static PDAcroForm form(long doc) { return pd(doc).getDocumentCatalog().getAcroForm(); }
    public static long field(long doc, String name) {
        PDAcroForm f = form(doc);
        PDField fl = f == null || name == null ? null : f.getField(name);
        if (fl == null) return 0;
        Fld x = new Fld(); x.doc = doc; x.f = fl; return handle(x);
    }
    public static long[] fields(long doc) {
        List<Long> r = new ArrayList<>();
        PDAcroForm f = form(doc);
        if (f != null) for (PDField fl : f.getFieldTree()) if (fl instanceof PDTerminalField) { Fld x = new Fld(); x.doc = doc; x.f = fl; r.add(handle(x)); }
        return toArray(r);
    }
    /** A radio group's button: the field seen through one of its widgets. */
    public static long widgetField(long field, PDAnnotationWidget w) { Fld o = get(field); Fld x = new Fld(); x.doc = o.doc; x.f = o.f; x.w = w; return handle(x); }
    static String onValue(PDAnnotationWidget w) {
        for (COSName n : w.getAppearance().getNormalAppearance().getSubDictionary().keySet()) if (!COSName.Off.equals(n)) return n.getName();
        return null;
    }
    public static PDField pdField(long field) { Fld f = get(field); return f == null ? null : f.f; }
    public static long docOfField(long field) { Fld f = get(field); return f.doc; }
    /** Widgets of the field (by name, null for every field) lying on the page, as annotation handles. */
    public static long[] widgets(long page, String name) {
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
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public static int pageOfWidget(PDAnnotationWidget w, long doc) {
        PDDocument pd = pd(doc);
        for (int i = 0; i < pd.getNumberOfPages(); i++)
            for (PDAnnotation a : safe(pd.getPage(i))) if (a.getCOSObject() == w.getCOSObject()) return i;
        return -1;
    }
    static List<PDAnnotation> safe(PDPage p) { try { return p.getAnnotations(); } catch (Exception e) { return new ArrayList<>(); } }
    public static String value(long field) {
        PDField f = pdField(field);
        return f == null ? "" : f instanceof PDChoice ? String.join(",", ((PDChoice) f).getValue()) : f.getValueAsString();
    }
    public static void setValue(long field, String value) {
        PDField f = pdField(field);
        try {
            f.setValue(value);
        } catch (IllegalArgumentException | java.io.IOException e) {
            // the form's font cannot show the text: keep the value, the reader builds the appearance
            f.getCOSObject().setString(COSName.V, value);
            form(docOfField(field)).setNeedAppearances(true);
        }
        touch(docOfField(field));
    }
    /** 1 button, 2 check box, 3 radio, 4 text, 5 signature, 6 choice; 0 other. */
    public static int type(long field) {
        PDField f = pdField(field);
        return f instanceof PDCheckBox ? 2 : f instanceof PDRadioButton ? 3 : f instanceof PDButton ? 1 : f instanceof PDTextField ? 4
                : f instanceof PDSignatureField ? 5 : f instanceof PDChoice ? 6 : 0;
    }
    public static boolean checked(long field) {
        PDField f = pdField(field);
        Fld x = get(field);
        if (f instanceof PDRadioButton && x.w != null) return onValue(x.w).equals(f.getValueAsString());
        return f instanceof PDCheckBox && ((PDCheckBox) f).isChecked();
    }
    public static void setChecked(long field, boolean on) {
        try {
            PDField f = pdField(field);
            if (f instanceof PDCheckBox) { if (on) ((PDCheckBox) f).check(); else ((PDCheckBox) f).unCheck(); touch(docOfField(field)); }
            Fld x = get(field);
            if (f instanceof PDRadioButton && x.w != null && on) { f.setValue(onValue(x.w)); touch(x.doc); }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public static List<String> options(long field) {
        PDField f = pdField(field);
        return f instanceof PDChoice ? ((PDChoice) f).getOptionsDisplayValues() : new ArrayList<String>();
    }

    // ---- attachments
    static PDEmbeddedFilesNameTreeNode files(long doc, boolean create) {
        PDDocumentNameDictionary names = pd(doc).getDocumentCatalog().getNames();
        if (names == null) { if (!create) return null; names = new PDDocumentNameDictionary(pd(doc).getDocumentCatalog()); pd(doc).getDocumentCatalog().setNames(names); }
        PDEmbeddedFilesNameTreeNode ef = names.getEmbeddedFiles();
        if (ef == null && create) { ef = new PDEmbeddedFilesNameTreeNode(); ef.setNames(new HashMap<String, PDComplexFileSpecification>()); names.setEmbeddedFiles(ef); }
        return ef;
    }
    public static Map<String, PDComplexFileSpecification> attachments(long doc) {
        try {
            PDEmbeddedFilesNameTreeNode ef = files(doc, false);
            Map<String, PDComplexFileSpecification> m = ef == null ? null : ef.getNames();
            return m == null ? new java.util.TreeMap<String, PDComplexFileSpecification>() : new java.util.TreeMap<>(m);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public static void addAttachment(long doc, byte[] data, String name) {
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
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public static void deleteAttachment(long doc, int index) {
        Map<String, PDComplexFileSpecification> m = attachments(doc);
        if (index < 0 || index >= m.size()) return;
        m.remove(new ArrayList<>(m.keySet()).get(index));
        files(doc, true).setNames(m);
        touch(doc);
    }

    // ---- outline
    public static List<com.almetix.iapppdf.core.codec.OutlineLink> outline(long doc) {
        List<com.almetix.iapppdf.core.codec.OutlineLink> r = new ArrayList<>();
        org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline o = pd(doc).getDocumentCatalog().getDocumentOutline();
        if (o != null) outline(doc, o, 0, r);
        return r;
    }
    static void outline(long doc, org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode node, int level,
                        List<com.almetix.iapppdf.core.codec.OutlineLink> r) {
        for (org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem i : node.children()) {
            int page = -1;
            try { PDPage p = i.findDestinationPage(pd(doc)); if (p != null) page = pd(doc).getPages().indexOf(p); } catch (Exception e) { }
            r.add(new com.almetix.iapppdf.core.codec.OutlineLink(i.getTitle(), page, level));
            outline(doc, i, level + 1, r);
        }
    }

    // ---- raw objects
    public static COSDictionary pageDict(long page) { return pdPage(page).getCOSObject(); }
    public static COSBase pageContents(long page) { return pdPage(page).getCOSObject().getDictionaryObject(COSName.CONTENTS); }
    public static List<COSBase> resources(long page) {
        List<COSBase> r = new ArrayList<>();
        COSDictionary res = pdPage(page).getResources().getCOSObject();
        for (COSName k : res.keySet()) r.add(res.getDictionaryObject(k));
        return r;
    }
    public static COSStream stream(COSBase b) { return b instanceof COSStream ? (COSStream) b : null; }
    public static COSArray array(COSBase b) { return b instanceof COSArray ? (COSArray) b : null; }

    static long[] toArray(List<Long> l) { long[] r = new long[l.size()]; for (int i = 0; i < r.length; i++) r[i] = l.get(i); return r; }
}
