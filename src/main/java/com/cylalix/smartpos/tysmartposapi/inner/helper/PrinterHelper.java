package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;

import com.cylalix.smartpos.support.printer.PrinterSupport;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterListener;
import com.cylalix.smartpos.tysmartposapi.modules.printer.util.BitmapUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Printer jobs: the appended lines (texts, bitmaps, barcodes) are drawn into one bitmap (BitmapUtils) and
 * sent to the printer manager through PrinterSupport. Results: 0 ok, -1 error, -2 out of paper, -3 low
 * voltage, -4 overheated, -5 bad parameter, -6 service not bound.
 * Parameters (setPrintParameters): "textSize" (BitmapUtils size code), "align" (1 left, 2 centre, 3 right).
 * Barcode types: 1 QR code, others CODE 128. Templates: "${name}" is replaced by the map's value.
 */
public class PrinterHelper {
    private static PrinterHelper sInstance;
    private final Context mContext;
    private PrinterSupport mPrinterSupport;
    private final List<PrintElement> mElements = new ArrayList<>();
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mLineSpace = 4; // dots between lines (BitmapUtils needs more than 0)
    private int mTextSize;
    private int mAlign = 1;

    private PrinterHelper(Context context) {
        mContext = context;
    }

    public static synchronized PrinterHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrinterHelper(context);
        }
        return sInstance;
    }

    public void setPrinterSupport(PrinterSupport printerSupport) {
        mPrinterSupport = printerSupport;
    }

    public boolean setPrintParameters(Bundle param) {
        if (param == null) {
            return false;
        }
        mTextSize = param.getInt("textSize", mTextSize);
        mAlign = param.getInt("align", mAlign);
        return true;
    }

    public boolean initPrinter(PrinterInitListener listener) {
        return mPrinterSupport.initPrinter(listener);
    }

    public void setLineSpace(int spaceLine) {
        mLineSpace = spaceLine;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public synchronized void appendText(String text) {
        mElements.add(new PrintElement(text, mTextSize, mAlign));
    }

    public synchronized void appendBitmap(Bitmap bitmap) {
        mElements.add(new PrintElement(bitmap, mAlign));
    }

    public synchronized void appendPrintElement(PrintElement printElement) {
        mElements.add(printElement);
    }

    /** each line of the script is printed as a text line */
    public void appendScript(String script) {
        for (String line : script.split("\n")) {
            appendText(line);
        }
    }

    public void appendBarcode(int barcodeType, String barcode) {
        try {
            boolean qr = barcodeType == 1;
            BitMatrix m = new MultiFormatWriter().encode(barcode, qr ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128,
                    qr ? 240 : 360, qr ? 240 : 80);
            Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            appendBitmap(b);
        } catch (Exception e) {
            appendText(barcode);
        }
    }

    /** prints and clears the appended lines */
    public synchronized int startPrintElement() {
        Bitmap bitmap = BitmapUtils.buildPrintBitmap(mElements, mTypeface, mLineSpace);
        mElements.clear();
        if (bitmap == null) {
            return -5;
        }
        int status = mPrinterSupport.getPrinterStatus();
        if (status != 0) {
            return status;
        }
        return mPrinterSupport.printBitmap(bitmap);
    }

    public void startPrint(final PrinterListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(listener, startPrintElement());
            }
        }).start();
    }

    private static void report(PrinterListener listener, int result) {
        if (listener == null) {
            return;
        }
        if (result == 0) {
            listener.onFinish();
        } else {
            listener.onError(result, "print failed: " + result);
        }
    }

    public int printText(String text) {
        appendText(text);
        return startPrintElement();
    }

    public int printBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return -5;
        }
        appendBitmap(bitmap);
        return startPrintElement();
    }

    public int printBarcode(int barcodeType, String barcode) {
        appendBarcode(barcodeType, barcode);
        return startPrintElement();
    }

    public int getPrinterStatus() {
        return mPrinterSupport.getPrinterStatus();
    }

    public int feedPaper(int feed) {
        return mPrinterSupport.feedPaper(feed);
    }

    public void releasePrinter() {
        mPrinterSupport.releasePrinter();
    }

    /** fills the template, waits delay ms, feeds, prints, feeds */
    public void printTemplate(final Map nameValue, final String template, final int delay,
                              final int startFeedPaper, final int endFeedPaper, final PrinterListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = template;
                for (Object key : nameValue.keySet()) {
                    text = text.replace("${" + key + "}", String.valueOf(nameValue.get(key)));
                }
                SystemClock.sleep(delay);
                if (startFeedPaper > 0) {
                    feedPaper(startFeedPaper);
                }
                int r = printText(text);
                if (r == 0 && endFeedPaper > 0) {
                    r = feedPaper(endFeedPaper);
                }
                report(listener, r);
            }
        }).start();
    }

    /** the template is the asset file templateName */
    public void printCustomTemplate(Map<String, String> map, String templateName, String format, int delay,
                                    PrinterListener listener) {
        String template;
        try (InputStream in = mContext.getAssets().open(templateName)) {
            template = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            report(listener, -5);
            return;
        }
        printTemplate(map, template, delay, 0, 0, listener);
    }
}
