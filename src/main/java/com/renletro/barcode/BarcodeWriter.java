package com.renletro.barcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.renletro.emv.BmpWriter;

import java.io.IOException;

/**
 * Writes QR codes and CODE-128 barcodes as monochrome bmp files into the signature directory.
 */
public class BarcodeWriter {

    public static void createQrCode(String content, int width, String fileName) throws IOException {
        write(content, BarcodeFormat.QR_CODE, width, width, fileName);
    }

    public static void createBarcode(String content, int width, int height, String fileName) throws IOException {
        write(content, BarcodeFormat.CODE_128, width, height, fileName);
    }

    private static void write(String content, BarcodeFormat format, int w, int h, String fileName) throws IOException {
        BitMatrix m;
        try {
            m = new MultiFormatWriter().encode(content, format, w, h);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        Bitmap bm = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bm.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        BmpWriter.saveBitmap(bm, fileName);
    }
}
