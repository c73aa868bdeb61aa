package com.jalnovia.cordova.plugin.kgpdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;
import com.jalnovia.hnimmapp.R;
import com.jalnovia.immapp.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad draws its strokes into the signature image
@RunWith(RobolectricTestRunner.class)
public class KgpdfSignTest {

    private MainActivity main;
    private final List<PluginResult> answers = new ArrayList<>();
    private File template;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's object; its licence text is the maker's to issue and decrypts with nothing here (CopyRightCrypto). */
    private static JSONObject page() throws Exception {
        return new JSONObject().put("userName", "zhang").put("copyRight", "bm90IGEgbGljZW5jZQ==")
                .put("billNo", "B-1001").put("custName", "Zhang San").put("custCode", "110101199001011234")
                .put("contactPhone", "010-88886666").put("mobilePhone", "13800000000").put("zipCode", "100000")
                .put("address", "1 Chang An Street").put("content", "Broadband 100M").put("businessAd", "Hall 3")
                .put("businessPo", "Point 7");
    }

    /** The page's call: kgpdf.sign([json]) through MainActivity's plug-in manager; PDFActivity opens on the copied template
     *  and the licence check's refusal dialog comes up over it. */
    private PDFActivity sign(JSONObject page) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        KgpdfPlugin plugin = (KgpdfPlugin) ((CordovaWebView) f.get(main)).getPluginManager().getPlugin("kgpdf");
        CallbackContext js = new CallbackContext("kgpdf1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        };
        assertTrue(plugin.execute("sign", new JSONArray().put(page), js));

        Intent started = shadowOf(main).getNextStartedActivity();
        template = new File(ConstantValue.TEMP_PATH + ConstantValue.TEMP_FILE);
        assertEquals(template.getPath(), started.getData().getPath());
        assertTrue(template.length() > 0);

        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, started).setup().get();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) { // AppRegister runs as an AsyncTask
            idle();
            if (ShadowDialog.getLatestDialog() == null) Thread.sleep(20);
        }
        // the licence check refused: the licence text does not decrypt, nothing is granted
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(refusal);
        assertTrue(refusal.isShowing());
        assertEquals("授权信息无效", shadowOf(refusal).getMessage().toString());
        assertEquals("", IAppPDFActivity.licType);
        return pdf;
    }

    private static final String[][] VALUES = {{"BillNo", "B-1001"}, {"ClientName", "Zhang San"}, {"IdCard", "110101199001011234"},
            {"TellPhone", "010-88886666"}, {"Phone", "13800000000"}, {"PostCode", "100000"}, {"address", "1 Chang An Street"},
            {"Content0", "Broadband 100M"}, {"OptName", "Hall 3"}, {"businessPoint", "Point 7"}};

    private boolean templateUnchanged() throws Exception {
        java.io.InputStream asset = main.getAssets().open(ConstantValue.ASSETS_FILE);
        int n = asset.available();
        asset.close();
        return n == template.length();
    }

    @Test
    public void signOpensTheFormFilledAndStopsAtTheRefusedLicence() throws Exception {
        PDFActivity pdf = sign(page());
        // first page load filled the form from the page's values and today's date
        long doc = ((MuPdfDocument) pdf.getController().getDecodeService().document).getDocumentHandle();
        Calendar today = Calendar.getInstance();
        List<String[]> expected = new ArrayList<>(Arrays.asList(VALUES));
        expected.add(new String[]{"Year", "" + today.get(Calendar.YEAR)});
        expected.add(new String[]{"Month", "" + (today.get(Calendar.MONTH) + 1)});
        expected.add(new String[]{"Day", "" + today.get(Calendar.DAY_OF_MONTH)});
        for (String[] e : expected) {
            assertEquals(e[0], e[1], MuPdfDocument.getFieldContent(MuPdfDocument.hasFieldInDocument(doc, e[0])));
        }
        // the dialog's only button leaves the viewer
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pdf.isFinishing());
        assertTrue(answers.isEmpty());
        assertTrue(templateUnchanged()); // the filled form was never written
    }

    /** Opens the pad with 签名 (the views PDFActivity binds, clicked behind the refusal dialog). */
    private static View openPad(PDFActivity pdf) {
        pdf.findViewById(R.id.btn_sign).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Draws a stroke on the pad, keeps it (签名 → 保存) and saves the form (保存); answers the saved file. */
    private PDDocument drawAndSave(PDFActivity pdf) throws Exception {
        View pad = openPad(pdf);
        PDFHandWriteView canvas = (PDFHandWriteView) pad.findViewById(R.id.sign_canvas);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 200, 150, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 300, 60, 0));
        pad.findViewById(R.id.btn_sign_save).performClick();
        idle();
        pdf.findViewById(R.id.btn_save).performClick();
        idle();

        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid())); // Robolectric records the kill
        assertEquals(1, answers.size()); // the broadcast reached the plug-in's receiver
        assertEquals(PluginResult.Status.OK.ordinal(), answers.get(0).getStatus());
        File result = new File(pdf.getFilesDir(), ConstantValue.TEMP_FILE); // app-private: the form holds the customer's ID and phones
        assertEquals(result.getPath(), answers.get(0).getStrMessage());
        assertTrue(templateUnchanged()); // nothing filled lands in shared storage
        try (PDDocument saved = Loader.loadPDF(result)) {
            PDAcroForm form = saved.getDocumentCatalog().getAcroForm();
            PDRectangle field = form.getField("Signature2").getWidgets().get(0).getRectangle();
            List<PDAnnotation> stamps = new ArrayList<>();
            for (PDAnnotation a : saved.getPage(0).getAnnotations()) if ("Stamp".equals(a.getSubtype())) stamps.add(a);
            assertEquals(1, stamps.size());
            PDRectangle at = stamps.get(0).getRectangle();
            assertArrayEquals(new float[]{field.getLowerLeftX(), field.getLowerLeftY(), field.getUpperRightX(), field.getUpperRightY()},
                    new float[]{at.getLowerLeftX(), at.getLowerLeftY(), at.getUpperRightX(), at.getUpperRightY()}, 0.5f);
            int ink = 0; // the drawn stroke: dark pixels in the stamp's image
            for (COSName n : stamps.get(0).getNormalAppearanceStream().getResources().getXObjectNames()) {
                BufferedImage img = ((PDImageXObject) stamps.get(0).getNormalAppearanceStream().getResources().getXObject(n)).getImage();
                for (int x = 0; x < img.getWidth(); x++)
                    for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) >>> 24) > 128 && (img.getRGB(x, y) & 0xff) < 100) ink++;
            }
            assertTrue(ink > 50);
        }
        return Loader.loadPDF(result);
    }

    @Test
    public void signThenSaveAnswersThePageWithTheSignedForm() throws Exception {
        try (PDDocument saved = drawAndSave(sign(page()))) {
            PDAcroForm form = saved.getDocumentCatalog().getAcroForm();
            for (String[] e : VALUES) assertEquals(e[0], e[1], form.getField(e[0]).getValueAsString());
        }
    }

    @Test
    public void aKeyMissingFromThePageLeavesItsFieldsEmptyAndTheJobGoesOn() throws Exception {
        JSONObject page = page();
        page.remove("custCode"); // buildBean stops at the first missing key: this and every later field stay unset
        try (PDDocument saved = drawAndSave(sign(page))) {
            PDAcroForm form = saved.getDocumentCatalog().getAcroForm();
            for (int i = 0; i < VALUES.length; i++)
                assertEquals(VALUES[i][0], i < 2 ? VALUES[i][1] : "", form.getField(VALUES[i][0]).getValueAsString());
        }
    }

    @Test
    public void saveWithoutSignatureOrEmptyPadWritesNothing() throws Exception {
        PDFActivity pdf = sign(page());
        View pad = openPad(pdf);
        pad.findViewById(R.id.btn_sign_save).performClick(); // nothing drawn
        assertEquals("没有签批内容，无需保存！", ShadowToast.getTextOfLatestToast());
        PDFHandWriteView canvas = (PDFHandWriteView) pad.findViewById(R.id.sign_canvas);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 300, 60, 0));
        pad.findViewById(R.id.btn_sign_save).performClick();
        idle();
        pdf.findViewById(R.id.btn_delete).performClick();
        idle();
        pdf.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(answers.isEmpty());
        assertTrue(templateUnchanged());
    }
}
