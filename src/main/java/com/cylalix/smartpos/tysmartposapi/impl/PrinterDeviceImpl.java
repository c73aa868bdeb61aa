/*
 * Provides printing through a lazily created singleton that passes every call to a PrinterHelper
 * obtained with the BasePos context. Before the instance is published, the constructor builds a
 * PrinterSupport, initializes it with the context and device model, and attaches it to the helper.
 * Apart from that setup, the class has no logic of its own beyond null checks. When the helper is
 * absent, void calls do nothing, boolean calls return false, getPrinterStatus returns 2 and the
 * other int calls return -1.
 */
package com.cylalix.smartpos.tysmartposapi.impl;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;

import com.cylalix.smartpos.support.printer.PrinterSupport;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.PrinterHelper;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterDevice;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterListener;

import java.util.Map;

/**
 * @ClassName: PrinterDeviceImpl
 * @Description: POS打印模块接口实现类
 */

public class PrinterDeviceImpl extends BasePos implements PrinterDevice {

    private final String TAG = "PrinterDeviceImpl";

    private static PrinterDeviceImpl printerDevice = null;

    public static Map<String, String> printerMap;

    private final PrinterHelper mPrinterHelper;

    /**
     * The PrinterSupport is initialized before it is handed to the helper, so the helper never
     * holds an uninitialized one through this path.
     */
    private PrinterDeviceImpl() {
        mPrinterHelper = PrinterHelper.getInstance(getContext());
        PrinterSupport printerSupport=new PrinterSupport();
        printerSupport.init(getContext(),getModel());
        mPrinterHelper.setPrinterSupport(printerSupport);
    }

    /**
     * Double-checked creation: the unlocked test avoids locking once created, and the locked test
     * keeps racing threads from building two instances.
     */
    public static PrinterDeviceImpl getInstance() {
        if (printerDevice == null) {
            synchronized (PrinterDeviceImpl.class) {
                if (printerDevice == null) {
                    printerDevice = new PrinterDeviceImpl();
                }
            }
        }
        return printerDevice;
    }

    @Override
    public boolean setPrinterParameters(Bundle param) {
        return mPrinterHelper != null ? mPrinterHelper
                .setPrintParameters(param) : false;
    }

    @Override
    public boolean initPrinter(PrinterInitListener listener) {
        return mPrinterHelper != null ? mPrinterHelper.initPrinter(listener)
                : false;
    }

    @Override
    public void setLineSpace(int spaceLine) {
        if (mPrinterHelper != null) {
            mPrinterHelper.setLineSpace(spaceLine);
        }
    }


    @Override
    public void appendBitmap(Bitmap bitmap) {
        if (mPrinterHelper != null) {
            mPrinterHelper.appendBitmap(bitmap);
        }
    }

    @Override
    public void appendText(String text) {
        if (mPrinterHelper != null) {
            mPrinterHelper.appendText(text);
        }
    }

    @Override
    public void appendScript(String script) {
        if (mPrinterHelper != null) {
            mPrinterHelper.appendScript(script);
        }
    }

    @Override
    public void appendBarcode(int barcodeType, String barcodeStr) {
        if (mPrinterHelper != null) {
            mPrinterHelper.appendBarcode(barcodeType, barcodeStr);
        }
    }

    @Override
    public void startPrint(PrinterListener listener) {
        if (mPrinterHelper != null) {
            mPrinterHelper.startPrint(listener);
        }
    }

    @Override
    public int printText(String text) {
        // -1 signals that no helper was available; otherwise the helper's code is returned
        // unchanged.
        return mPrinterHelper != null ? mPrinterHelper.printText(text) : -1;
    }

    @Override
    public int printBarcode(int barcodeType, String barcodeStr) {
        return mPrinterHelper != null ? mPrinterHelper.printBarcode(barcodeType, barcodeStr) : -1;
    }

    @Override
    public int printBitmap(Bitmap bitmap) {
        return mPrinterHelper != null ? mPrinterHelper.printBitmap(bitmap) : -1;
    }

    @Override
    public int getPrinterStatus() {
        // The fallback here is 2, not the -1 used by the other int methods, so callers must read
        // it as a status value.
        return mPrinterHelper != null ? mPrinterHelper.getPrinterStatus() : 2;
    }

    @Override
    public void releasePrinter() {
        if (mPrinterHelper != null) {
            mPrinterHelper.releasePrinter();
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        if (mPrinterHelper != null) {
            mPrinterHelper.setTypeface(typeface);
        }
    }

    @Override
    public int feedPaper(int feed) {
        // -1 when there is no helper, otherwise the helper's result for the requested feed.
        return mPrinterHelper != null ? mPrinterHelper.feedPaper(feed) : -1;
    }

    @Override
    public void printTemplate(Map nameValue, String template, int delay,
                              int startFeedPaper, int endFeedPaper, PrinterListener listener) {
        if (mPrinterHelper != null) {
            // All template arguments, including the listener, are passed unchanged; with no helper
            // the listener is never called.
            mPrinterHelper.printTemplate(nameValue, template, delay,
                    startFeedPaper, endFeedPaper, listener);
        }
    }

    @Override
    public void appendPrintElement(PrintElement printElement) {
        if (mPrinterHelper != null) {
            mPrinterHelper.appendPrintElement(printElement);
        }
    }

    @Override
    public int startPrintElement() {
        return mPrinterHelper != null ? mPrinterHelper.startPrintElement() : -1;
    }

    @Override
    public void printCustomTemplate(Map<String, String> map, final String templateName,
                                    final String format, int delay, final PrinterListener listener) {
        if (mPrinterHelper != null) {
            // Passed straight through, with no check on the map or template name here.
            mPrinterHelper.printCustomTemplate(map, templateName, format, delay, listener);
        }
    }

}
