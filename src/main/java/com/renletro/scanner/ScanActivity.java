package com.renletro.scanner;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renletro.emv.EmvManager;
import com.renletro.log.Logger;
import com.tormerix.base.application.TimeoutActivity;

/**
 * Camera scan screen used when the terminal has no scan service: decodes preview frames with ZXing and
 * answers with the broadcast "BarcodeResultAction" (extra "code"; empty when nothing was read in time).
 */
public class ScanActivity extends TimeoutActivity implements Camera.PreviewCallback {
    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTimeoutSec(EmvManager.getInstance().timeoutSeconds);
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Logger.logError(getClass(), "camera: " + e.getMessage());
            answer("");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        String code = decode(data, size.width, size.height);
        if (code != null) answer(code);
    }

    /** The text of the barcode in a YUV frame, or null. */
    protected String decode(byte[] yuv, int width, int height) {
        try {
            Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false))));
            return r.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void onTimeout() {
        answer("");
    }

    private void answer(String code) {
        if (answered) return;
        answered = true;
        sendBroadcast(new Intent("BarcodeResultAction").putExtra("code", code));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
