package com.renletro.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.oned.Code128Writer;
import com.renletro.emv.BmpWriter;

import java.io.IOException;

/**
 * QR codes and Code 128 bar codes (zxing) saved as monochrome BMP files in the signature folder.
 */
public class BarcodeWriter {
    public static void createQrCode(String content, int width, String fileName) throws IOException {
        try {
            save(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width), fileName);
        } catch (WriterException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static void createBarcode(String content, int width, int height, String fileName) throws IOException {
        try {
            save(new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height), fileName);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void save(BitMatrix m, String fileName) {
        Bitmap bm = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bm.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        BmpWriter.saveBitmap(bm, fileName);
    }
}
