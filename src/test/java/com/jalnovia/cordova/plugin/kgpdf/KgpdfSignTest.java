package com.jalnovia.cordova.plugin.kgpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.almetix.commonrequestauthority.RefusingRegisterServer;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.jalnovia.immapp.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class KgpdfSignTest {

    /** A licence text in the form AppRegister reads (the server still has to grant it). */
    private static String copyRight(Context context) throws Exception {
        context.getSharedPreferences("AppRegister", Context.MODE_PRIVATE).edit().putString("code_password", "test-pw").commit();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("test-pw".getBytes("UTF-8")), "AES"));
        String xml = "<reg><csn>C-0042</csn><pc>1</pc><pt>1</pt><ed>2031-06-30</ed><ssn>S1</ssn><ext></ext></reg>";
        return Base64.encodeToString(cipher.doFinal(xml.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** The page's call: kgpdf.sign([json]) through MainActivity's plug-in manager; PDFActivity opens on the copied template. */
    @Test
    public void signOpensTheFormFilledAndStopsAtTheRefusedLicence() throws Exception {
        RefusingRegisterServer server = new RefusingRegisterServer();
        System.setProperty("almetix.appregister.host", server.start());
        try {
            sign(server);
        } finally {
            server.stop();
            System.clearProperty("almetix.appregister.host");
        }
    }

    private void sign(RefusingRegisterServer server) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        KgpdfPlugin plugin = (KgpdfPlugin) ((CordovaWebView) f.get(main)).getPluginManager().getPlugin("kgpdf");
        final List<PluginResult> answers = new ArrayList<>();
        CallbackContext js = new CallbackContext("kgpdf1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        };
        JSONObject page = new JSONObject().put("userName", "zhang").put("copyRight", copyRight(main))
                .put("billNo", "B-1001").put("custName", "Zhang San").put("custCode", "110101199001011234")
                .put("contactPhone", "010-88886666").put("mobilePhone", "13800000000").put("zipCode", "100000")
                .put("address", "1 Chang An Street").put("content", "Broadband 100M").put("businessAd", "Hall 3")
                .put("businessPo", "Point 7");
        assertTrue(plugin.execute("sign", new JSONArray().put(page), js));

        Intent started = shadowOf(main).getNextStartedActivity();
        File template = new File(ConstantValue.TEMP_PATH + ConstantValue.TEMP_FILE);
        assertEquals(template.getPath(), started.getData().getPath());
        assertTrue(template.length() > 0);

        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, started).setup().get();
        AlertDialog refusal = null;
        for (int i = 0; i < 500 && refusal == null; i++) { // AppRegister runs as an AsyncTask
            shadowOf(Looper.getMainLooper()).idle();
            refusal = (AlertDialog) ShadowDialog.getLatestDialog();
            if (refusal == null) Thread.sleep(20);
        }

        // first page load filled the form from the page's values and today's date
        long doc = ((MuPdfDocument) ((DecodeServiceBase) pdf.getController().getDecodeService()).document).getDocumentHandle();
        Calendar today = Calendar.getInstance();
        String[][] expected = {{"BillNo", "B-1001"}, {"ClientName", "Zhang San"}, {"IdCard", "110101199001011234"},
                {"TellPhone", "010-88886666"}, {"Phone", "13800000000"}, {"PostCode", "100000"}, {"address", "1 Chang An Street"},
                {"Content0", "Broadband 100M"}, {"OptName", "Hall 3"}, {"businessPoint", "Point 7"},
                {"Year", "" + today.get(Calendar.YEAR)}, {"Month", "" + (today.get(Calendar.MONTH) + 1)}, {"Day", "" + today.get(Calendar.DAY_OF_MONTH)}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], MuPdfDocument.getFieldContent(MuPdfDocument.hasFieldInDocument(doc, e[0])));
        }

        // the licence check refused: nothing is granted, the only way on is to leave the viewer
        assertNotNull(refusal);
        assertTrue(refusal.isShowing());
        assertEquals("授权验证未通过：03", shadowOf(refusal).getMessage().toString());
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("/WebAppServer/server.do?"));
        assertEquals("", IAppPDFActivity.licType);
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pdf.isFinishing());
        assertTrue(answers.isEmpty());
        java.io.InputStream asset = main.getAssets().open(ConstantValue.ASSETS_FILE);
        assertEquals(asset.available(), template.length()); // the filled form was never written
        asset.close();
    }
}
