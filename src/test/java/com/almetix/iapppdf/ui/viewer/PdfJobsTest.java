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
        File f = tmp.newFile("doc.pdf");
        try (PDDocument d = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            d.getDocumentCatalog().setDocumentOutline(outline);
            String[] texts = {"Hello World contract", "Please sign here"};
            for (int i = 0; i < 2; i++) {
                PDPage p = new PDPage(PDRectangle.A4);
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
    public void formFieldsReadOnly() throws Exception {
        JobsActivity a = open(pdf(), true);
        assertEquals("", a.getFieldContent("name"));
        assertFalse(a.getCheckFieldState("agree"));
        assertEquals(-1, a.getRadioFieldState("sex", 0));
        assertNull(a.getFieldContent("nosuch"));
        List<IAppPDFActivity.SignPosition> at = a.getSignPositionInField("sig1");
        assertEquals(1, at.size());
        assertEquals(1, at.get(0).pageno);
        assertArrayEquals(new float[]{300, 682, 450, 742}, at.get(0).rect, 0.5f); // page space, y down
    }

    /** Opening for editing runs the licence check (AppRegister): with no licence it refuses and its only button closes the viewer. */
    @Test
    public void editingStopsAtTheLicenceCheck() throws Exception {
        File f = pdf();
        long before = f.length();
        JobsActivity a = open(f, false);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals("授权信息无效", shadowOf(refusal).getMessage().toString());
        assertEquals("", IAppPDFActivity.licType);
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(before, f.length());
    }
}
