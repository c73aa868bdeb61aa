package com.almetix.iapppdf.ui.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.form.*;

import com.almetix.iapppdf.company.annotations.AnnotController;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.KGSignature;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static PDAnnotationWidget widget(PDDocument d, PDPage p, PDTerminalField f, float x, float y, float w, String on) throws Exception {
        boolean merged = !(f instanceof PDRadioButton) && f.getWidgets().get(0).getRectangle() == null; // a new field is its own first widget
        PDAnnotationWidget wd = merged ? f.getWidgets().get(0) : new PDAnnotationWidget();
        wd.setRectangle(new PDRectangle(x, y, w, 20));
        wd.setPage(p);
        p.getAnnotations().add(wd);
        if (on != null) {
            COSDictionary n = new COSDictionary();
            n.setItem(COSName.getPDFName(on), d.getDocument().createCOSStream());
            n.setItem(COSName.Off, d.getDocument().createCOSStream());
            PDAppearanceDictionary ap = new PDAppearanceDictionary();
            ap.setNormalAppearance(new PDAppearanceEntry(n));
            wd.setAppearance(ap);
            wd.setAppearanceState("Off");
        }
        if (!merged) {
            List<PDAnnotationWidget> ws = new ArrayList<>();
            for (PDAnnotationWidget o : f.getWidgets()) if (o.getRectangle() != null) ws.add(o);
            ws.add(wd);
            f.setWidgets(ws);
        }
        return wd;
    }

    /** Page 1: a form (text "name", check box "agree", radio "sex" M/F, combo "city", signature field "sig1"). */
    static void form(PDDocument d, PDPage p) throws Exception {
        PDAcroForm acro = new PDAcroForm(d);
        d.getDocumentCatalog().setAcroForm(acro);
        PDResources res = new PDResources();
        res.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        acro.setDefaultResources(res);
        acro.setDefaultAppearance("/Helv 10 Tf 0 g");
        PDTextField name = new PDTextField(acro);
        name.setPartialName("name");
        widget(d, p, name, 72, 600, 200, null);
        PDCheckBox agree = new PDCheckBox(acro);
        agree.setPartialName("agree");
        widget(d, p, agree, 72, 560, 20, "Yes");
        PDRadioButton sex = new PDRadioButton(acro);
        sex.setPartialName("sex");
        widget(d, p, sex, 72, 520, 20, "M");
        widget(d, p, sex, 120, 520, 20, "F");
        PDComboBox city = new PDComboBox(acro);
        city.setPartialName("city");
        city.setOptions(Arrays.asList("Beijing", "Shanghai"));
        widget(d, p, city, 72, 480, 120, null);
        PDSignatureField sig = new PDSignatureField(acro);
        sig.setPartialName("sig1");
        widget(d, p, sig, 300, 100, 150, null).setRectangle(new PDRectangle(300, 100, 150, 60));
        acro.getFields().addAll(Arrays.asList(name, agree, sex, city, sig));
    }

    /** Two A4 pages with text, and an outline entry per page. */
    File pdf() throws Exception {
        return pdf(PDRectangle.A4);
    }

    File pdf(PDRectangle size) throws Exception {
        File f = tmp.newFile("doc.pdf");
        try (PDDocument d = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            d.getDocumentCatalog().setDocumentOutline(outline);
            String[] texts = {"Hello World contract", "Please sign here"};
            for (int i = 0; i < 2; i++) {
                PDPage p = new PDPage(size);
                d.addPage(p);
                if (i == 0) form(d, p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText(texts[i]);
                    cs.endText();
                }
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Part " + (i + 1));
                PDPageFitDestination dest = new PDPageFitDestination();
                dest.setPage(p);
                item.setDestination(dest);
                outline.addLast(item);
            }
            d.save(f);
        }
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JobsActivity open(File f, boolean readOnly) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).putExtra("ONLYREAD", readOnly).putExtra("NEEDCRASH", true);
        JobsActivity a = Robolectric.buildActivity(JobsActivity.class, i).setup().get();
        for (int k = 0; k < 300 && !(a.loaded && (readOnly || ShadowDialog.getLatestDialog() != null)); k++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(a.loaded);
        return a;
    }

    @Test
    public void view() throws Exception {
        JobsActivity a = open(pdf(), true);
        assertNull(ShadowDialog.getLatestDialog()); // read-only: no licence check
        assertEquals(2, a.getPageCount());
        a.jumpToPage(1);
        idle();
        assertEquals(1, a.getCurrentPageNo());
        Bitmap b = a.pageToBitmap(0);
        assertTrue(b.getWidth() > 0);
        assertEquals(2, a.getOutlineList().size());
        assertEquals("Part 2", a.getOutlineList().get(1).title);
        a.jumpToPage(0);
        a.searchText("sign", true, 0);
        idle();
        assertEquals(1, a.getCurrentPageNo());
        // thumbnails strip: both pages rendered 120 px wide
        a.showThumnailsView(120, new android.view.View(a), new android.view.View(a), 0, 12, true);
        for (int k = 0; k < 200 && a.thumnails == null; k++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(2, a.thumnails.size());
        assertEquals(120, a.thumnails.get(1).toBitmap().getBitmap().getWidth());
        // select the first line of page 1 by a band across it
        a.insertPageNo = 0;
        java.util.LinkedList<com.almetix.iapppdf.droids.mupdf.codec.PageText> all = a.getPageAllText(), picked = new java.util.LinkedList<>();
        a.selectText(0, 100, 600, 160, all, picked, 100, 160);
        a.setSelectText(picked);
        assertEquals("HelloWorldcontract", a.getSelectText()); // the selection skips blanks
    }

    @Test
    public void reopenReturnsToTheScrolledPlace() throws Exception {
        File f = pdf();
        JobsActivity a = open(f, true);
        a.jumpToPage(1, 0, 10);
        idle();
        a.savePDFReadSettings();
        a.finish();
        JobsActivity again = open(f, true);
        assertEquals(1, again.getCurrentPageNo());
        assertEquals(10, again.getOffsetY(), 1); // back 10 below page 2's top
    }

    @Test
    public void noSelectionYet() throws Exception {
        JobsActivity a = open(pdf(), true);
        assertEquals("", a.getSelectText());
        assertEquals("", a.getSelectView().getSelectText());
        assertArrayEquals(new float[]{0, 0}, a.getSelectView().getSelectCenter_doc_xy(), 0f);
    }

    /** Opens for editing: the licence check refuses (no licence here) and its dialog covers the viewer. */
    static JobsActivity openRefused(File f) throws Exception {
        JobsActivity a = open(f, false);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals("授权信息无效", shadowOf(refusal).getMessage().toString());
        assertEquals("", IAppPDFActivity.licType);
        return a;
    }

    @Test
    public void formFields() throws Exception {
        JobsActivity a = openRefused(pdf());
        // the field calls an app makes on the open document (as PDFActivity.setData does) are not behind the check
        a.setFieldContent("name", "Zhang San");
        assertEquals("Zhang San", a.getFieldContent("name"));
        assertFalse(a.getCheckFieldState("agree"));
        a.setCheckFieldState("agree", 0);
        assertTrue(a.getCheckFieldState("agree"));
        assertEquals(-1, a.getRadioFieldState("sex", 0));
        a.setRadioFieldState("sex", 1, 0);
        assertEquals(1, a.getRadioFieldState("sex", 0));
        a.setFieldContent("city", "Shanghai");
        assertEquals("Shanghai", a.getFieldContent("city"));
        assertNull(a.getFieldContent("nosuch"));
        assertEquals(Arrays.asList("Zhang San", "Yes", "F", "Shanghai", ""), a.getAllFieldContent());
        List<IAppPDFActivity.SignPosition> at = a.getSignPositionInField("sig1");
        assertEquals(1, at.size());
        assertEquals(1, at.get(0).pageno);
        assertArrayEquals(new float[]{300, 682, 450, 742}, at.get(0).rect, 0.5f); // page space, y down
    }

    /** A signing pad with one stroke drawn on it. */
    static PDFHandWriteView pad(JobsActivity a) {
        PDFHandWriteView pad = new PDFHandWriteView(a);
        pad.layout(0, 0, 200, 80);
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, 180, 30, 0));
        return pad;
    }

    /** The "Sign" stamps on a page, as {x0, y0, x1, y1}. */
    static List<float[]> signs(JobsActivity a, int page) {
        com.almetix.iapppdf.company.imagecontrol.PDFEditManager m = new com.almetix.iapppdf.company.imagecontrol.PDFEditManager(a.getIntent(), a, a.getController());
        List<float[]> r = new ArrayList<>();
        for (long h : com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument.getAllAnnotationsBySubType(m.getPageHandle(page), "Stamp")) {
            if ("Sign".equals(m.parseAnnotInfo2String(m.getAnnotInfo(h))[0])) r.add(m.getAnnotRect(h));
        }
        return r;
    }

    @Test
    public void handwriting() throws Exception {
        IAppPDFActivity.userName = "zhang";
        JobsActivity a = openRefused(pdf());
        PDFHandWriteView pad = pad(a);
        a.doSaveSignByFieldName(pad, "sig1");
        assertTrue(a.hasSignatureInField("sig1"));
        com.almetix.pdfservice.SignaturePosition at = new com.almetix.pdfservice.SignaturePosition();
        at.setSignature_page_num("1");
        at.setSignature_x(50);
        at.setSignature_y(50);
        a.doSaveSignByPosition(pad, new ArrayList<>(Arrays.asList(at)), 0.5f);
        a.doSaveSignByText(pad, "sign here", 0.5f);
        assertEquals(1, signs(a, 0).size());
        assertArrayEquals(new float[]{300, 682, 450, 742}, signs(a, 0).get(0), 0.5f); // fills the field
        List<float[]> second = signs(a, 1); // page index 1: the position's page, and where "sign here" stands
        assertEquals(2, second.size());
        assertArrayEquals(new float[]{50, 50, 150, 90}, second.get(0), 0.5f);
        float middle = (second.get(1)[1] + second.get(1)[3]) / 2; // centred on the text (baseline 142 from the top, 24 pt)
        assertTrue(middle > 120 && middle < 145);
        a.deleteAnnotInField("sig1");
        assertFalse(a.hasSignatureInField("sig1"));
        assertEquals(0, signs(a, 0).size());
        a.deleteAllAnnotations(3);
        assertEquals(0, signs(a, 1).size());
    }

    @Test
    public void annotations() throws Exception {
        IAppPDFActivity.userName = "zhang";
        JobsActivity a = openRefused(pdf());
        a.insertPageNo = 0;
        Annotation note = new Annotation();
        note.setAuthorName("zhang");
        note.setAnnoContent("Check the date");
        a.doSaveTextAnnot(note, 100, 200);
        assertEquals(1, a.getAnnotationCount("zhang"));
        // a tap on it: AnnotController hands the note to the app's listener
        final List<Annotation> opened = new ArrayList<>();
        a.setOnViewTouchShowAnnotListener(new IAppPDFActivity.OnViewTouchShowAnnotListener() {
            public void onTouchTextAnnot(Annotation annotation) { opened.add(annotation); }
            public void onTouchSoundAnnot(Annotation annotation) { }
        });
        assertFalse(new AnnotController(a.getController()).showAnnotationOrField(105, 205));
        assertEquals("Check the date", opened.get(0).getAnnoContent());
        assertEquals("zhang", opened.get(0).getAuthorName());
        opened.get(0).setAnnoContent("Date checked");
        a.doUpdateTextAnnotation(opened.get(0));
        assertTrue(new AnnotController(a.getController()).showAnnotationOrField(300, 300)); // blank
        new AnnotController(a.getController()).showAnnotationOrField(105, 205);
        assertEquals("Date checked", opened.get(1).getAnnoContent());
        // ink: a stroke from the pad kept as vector data
        a.isVectorSign = true;
        a.doSaveHandwriteInfo(false, false, pad(a));
        List<String> ink = a.getVectorData("zhang");
        assertEquals(1, ink.size());
        assertTrue(ink.get(0).startsWith("zhang;1;"));
        assertEquals(2, a.getAnnotationCount("zhang"));
        a.doDeleteTextAnnotation(opened.get(1));
        a.deleteAllAnnotations(1);
        assertEquals(0, a.getAnnotationCount("zhang"));
        // a line by position (page space, y down), a highlight on selected text, a note and ink with their creation time
        a.insertLineByPos(50, 100, 250, 100);
        java.util.LinkedList<com.almetix.iapppdf.droids.mupdf.codec.PageText> picked = new java.util.LinkedList<>();
        a.selectText(0, 100, 600, 160, a.getPageAllText(), picked, 100, 160);
        a.setSelectText(picked);
        a.cancelSelect(false, true);
        a.insertTextAnnotation(0, 100, 300, "Dated", "zhang", "2024-05-06 07:08:09", null, null);
        a.insertVectorAnnotation(0, 100, 400, 50, 20, "zhang;1;0,0", "zhang", "2024-05-06 07:08:09", 1, "v1");
        assertTrue(a.saveDocument());
        List<String> seen = new ArrayList<>();
        try (PDDocument d = org.apache.pdfbox.Loader.loadPDF(new File(a.getIntent().getData().getPath()))) {
            for (org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation an : d.getPage(0).getAnnotations()) {
                if ("zhang".equals(an.getCOSObject().getString(COSName.T))) seen.add(an.getSubtype());
                if ("Line".equals(an.getSubtype())) {
                    assertArrayEquals(new float[]{50, 742, 250, 742}, ((org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine) an).getLine(), 0.5f);
                } else if ("Highlight".equals(an.getSubtype())) { // its box holds its QuadPoints
                    float[] q = ((org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup) an).getQuadPoints();
                    assertEquals(700, q[5], 0.5f); // on the text's baseline (y up)
                    assertEquals(q[5], an.getRectangle().getLowerLeftY(), 0.01f);
                    assertEquals(q[1], an.getRectangle().getUpperRightY(), 0.01f);
                } else if (seen.contains(an.getSubtype())) { // the note and the ink
                    assertEquals(an.getSubtype(), "D:20240506070809", an.getCOSObject().getString(COSName.CREATION_DATE));
                }
            }
        }
        assertEquals(Arrays.asList("Line", "Highlight", "Text", "Stamp"), seen);
        long since = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2025-01-01").getTime();
        assertTrue(a.hasNewAnnotInPage(1, "zhang", since)); // the line and the highlight are newer, the older note and ink come after them
    }

    static int count(JobsActivity a, int page, String subType) {
        com.almetix.iapppdf.company.imagecontrol.PDFEditManager m = new com.almetix.iapppdf.company.imagecontrol.PDFEditManager(a.getIntent(), a, a.getController());
        return com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument.getAllAnnotationsBySubType(m.getPageHandle(page), subType).length;
    }

    @Test
    public void kgSeals() throws Exception {
        JobsActivity a = openRefused(pdf());
        a.copyRight = "bm90IGEgbGljZW5jZQ=="; // no licence text decrypts (CopyRightCrypto)
        Bitmap sealImage = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        sealImage.eraseColor(android.graphics.Color.RED);
        File seal = tmp.newFile("seal.png");
        com.almetix.signature.commen.FileUtils.saveImage(sealImage, seal.getPath(), Bitmap.CompressFormat.PNG, null);
        com.almetix.signatureserver.SignatureInfo info = new com.almetix.signatureserver.SignatureInfo();
        info.setKeySN("KEY-7");
        info.setFileName("公章");
        info.setSignSN("SEAL-9");
        info.setCompName("Acme");
        // KGSealAuth: a licence that does not decrypt asks for no per-seal check, so the seal goes in
        assertEquals(0, a.doSaveKGSignatureByPos(null, null, "hash", seal.getPath(), 80, 80, 100, 100, 0, info));
        assertEquals(1, count(a, 0, "GoldGrid:AddSeal"));
        assertTrue(a.deleteKGSignature("KEY-7")); // finds no seal by its key: the seal info's base64 table is blanked
        // the perforation seal has no seal check in the code: one slice of the image on each page's right edge
        a.doSavePerforationSideSeal(sealImage, 300);
        assertEquals(1, count(a, 0, "Stamp"));
        assertEquals(1, count(a, 1, "Stamp"));
        com.almetix.iapppdf.company.imagecontrol.PDFEditManager m = new com.almetix.iapppdf.company.imagecontrol.PDFEditManager(a.getIntent(), a, a.getController());
        long stamp = com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument.getAllAnnotationsBySubType(m.getPageHandle(1), "Stamp")[0];
        assertEquals(m.getPageBounds(1).width(), com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument.getAnnotRect(stamp)[2], 0.5f);
    }

    /** Opens the locate frame over the page, lets go of it (its popup opens) and clicks the popup's item. */
    static void locateAndPick(JobsActivity a, int item) {
        idle();
        android.view.ViewGroup overlay = (android.view.ViewGroup) a.findViewById(com.jalnovia.hnimmapp.R.id.show_pdf);
        overlay.getChildAt(overlay.getChildCount() - 1).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        ((android.view.ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
        idle();
    }

    @Test
    public void perforationSealFromItsLocateFrame() throws Exception {
        JobsActivity a = openRefused(pdf());
        Bitmap seal = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        seal.eraseColor(android.graphics.Color.RED);
        android.view.ViewGroup overlay = (android.view.ViewGroup) a.findViewById(com.jalnovia.hnimmapp.R.id.show_pdf);
        int views = overlay.getChildCount();
        a.openLocatePerforationSignature(seal);
        locateAndPick(a, 0); // 取消: the frame and its image go
        assertEquals(views, overlay.getChildCount());
        a.openLocatePerforationSignature(seal);
        locateAndPick(a, 1); // 单侧多页
        assertEquals(1, count(a, 0, "Stamp"));
        assertEquals(1, count(a, 1, "Stamp"));
        assertEquals(views, overlay.getChildCount());
    }

    @Test
    public void locateSignatureForTheApp() throws Exception {
        JobsActivity a = openRefused(pdf());
        Bitmap sign = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        a.openLocateSignature(sign, 4f, true); // the app places the image: confirmed before it listens
        locateAndPick(a, 0);
        final List<float[]> placed = new ArrayList<>();
        a.setOnLocalSignatureListener((path, left, top, right, bottom, pageNo) -> placed.add(new float[]{left, top, right, bottom}));
        a.openLocateSignature(sign, 4f, true);
        locateAndPick(a, 0);
        a.openLocateSignature(sign, 4f); // the viewer places the same frame itself
        locateAndPick(a, 0);
        com.almetix.iapppdf.company.imagecontrol.PDFEditManager m = new com.almetix.iapppdf.company.imagecontrol.PDFEditManager(a.getIntent(), a, a.getController());
        long[] stamps = com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument.getAllAnnotationsBySubType(m.getPageHandle(0), "Stamp");
        assertArrayEquals(m.getAnnotRect(stamps[0]), placed.get(0), 0.5f);
    }

    /** Signs field "sig1" with a PFX key and saves. */
    void signSig1(JobsActivity a) throws Exception {
        File pfx = tmp.newFile("signer.pfx");
        java.nio.file.Files.write(pfx.toPath(), com.almetix.signatureserver.SignatureServerTest.makePfx("pfx-pw1"));
        final List<String> done = new java.util.concurrent.CopyOnWriteArrayList<>();
        Bitmap stamp = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        a.doSaveDigSignByField(pfx.getPath(), "pfx-pw1", "sig1", stamp, (ok, message) -> done.add(ok + " " + message));
        for (int k = 0; k < 500 && done.isEmpty(); k++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("true null", done.get(0));
        assertTrue(a.saveDocument()); // the engine signs the byte range through pdfSignature (SignatureTask, the PFX key)
    }

    @Test
    public void digitalSignature() throws Exception {
        JobsActivity a = openRefused(pdf());
        signSig1(a);
        List<KGSignature> signed = a.getSignatures(-1);
        assertEquals(1, signed.size());
        assertTrue(signed.get(0).getVaild());
        assertTrue(signed.get(0).getCertInfo()[0].contains("CN=Test Signer"));
        a.insertPageNo = 0; // a tap on it (page space, y down): AnnotController verifies it and shows the signer
        assertTrue(new AnnotController(a.getController()).showAnnotationOrField(375, 842 - 130));
        assertTrue(a.certificateShown[0].contains("CN=Test Signer"));
        // only the last signature may be deleted: this one is
        final List<String> deleted = new ArrayList<>();
        a.setOnSignatureListener(new IAppPDFActivity.OnSignatureListener() {
            public void onDelete(boolean isSupportDelete, int isLocalsign) { deleted.add(isSupportDelete + " " + isLocalsign); }
            public void onClickDelBtn(String keySN, long signed_handle) { }
        });
        a.deleteSignature(signed.get(0).getFieldHandle());
        assertEquals(Arrays.asList("true 0"), deleted);
        assertEquals(0, a.getSignatures(-1).size());
    }

    @Test
    public void tapOnASignatureOnALetterPage() throws Exception {
        JobsActivity a = openRefused(pdf(PDRectangle.LETTER));
        signSig1(a);
        a.insertPageNo = 0;
        new AnnotController(a.getController()).showAnnotationOrField(375, 792 - 130); // page space, y down
        assertTrue(a.certificateShown[0].contains("CN=Test Signer"));
    }

    @Test
    public void digitalSignatureByPosition() throws Exception {
        JobsActivity a = openRefused(pdf());
        File pfx = tmp.newFile("signer.pfx"), stamp = tmp.newFile("stamp.png");
        java.nio.file.Files.write(pfx.toPath(), com.almetix.signatureserver.SignatureServerTest.makePfx("pfx-pw1"));
        com.almetix.signature.commen.FileUtils.saveImage(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888), stamp.getPath(), Bitmap.CompressFormat.PNG, null);
        final List<String> done = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (int page : new int[]{1, 5}) { // the second page, then one the document lacks
            a.doSaveDigSignByPos(pfx.getPath(), "pfx-pw1", stamp.getPath(), page, 100, 100, 60, 30, (ok, message) -> done.add(ok + " " + message));
            for (int k = 0; k < 500 && done.size() < (page == 1 ? 1 : 2); k++) {
                Thread.sleep(10);
                idle();
            }
        }
        assertEquals(Arrays.asList("true null", "false 签名失败"), done);
    }

    @Test
    public void saveAsAttachmentsPrint() throws Exception {
        JobsActivity a = openRefused(pdf());
        a.setFieldContent("name", "Li Si");
        a.addAttachment("hello".getBytes("UTF-8"), "note.txt");
        assertEquals(1, a.getAttachments().size());
        assertEquals("note.txt", a.getAttachments().get(0).getFileSpec());
        assertEquals(5, a.getAttachments().get(0).getOrgSize());
        File copy = new File(tmp.getRoot(), "copy.pdf");
        assertEquals(0, new com.almetix.iapppdf.company.imagecontrol.PDFEditManager(a.getIntent(), a, a.getController()).saveAsDocument(copy.getPath()));
        try (PDDocument d = org.apache.pdfbox.Loader.loadPDF(copy)) {
            assertEquals("Li Si", d.getDocumentCatalog().getAcroForm().getField("name").getValueAsString());
            assertArrayEquals("hello".getBytes("UTF-8"), d.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().get("note.txt").getEmbeddedFile().toByteArray());
        }
        a.deleteAttachment(0);
        assertEquals(0, a.getAttachments().size());
        // print: the adapter lays the document out for the print service
        com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter adapter = new com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter(a, a.getPageCount());
        android.print.PrintAttributes attrs = new android.print.PrintAttributes.Builder().setMediaSize(android.print.PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new android.print.PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS).build();
        final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        adapter.onLayout(null, attrs, new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.LayoutResultCallback() {
            public void onLayoutFinished(android.print.PrintDocumentInfo info, boolean changed) { events.add("layout " + info.getPageCount()); }
        }, null);
        for (int k = 0; k < 300 && events.isEmpty(); k++) { Thread.sleep(10); idle(); }
        assertEquals(Arrays.asList("layout 2"), events);
        // (onWrite draws into android.graphics.pdf.PdfDocument, which has no implementation under Robolectric)
    }
}
