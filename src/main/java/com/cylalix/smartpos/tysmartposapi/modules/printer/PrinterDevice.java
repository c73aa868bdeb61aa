package com.cylalix.smartpos.tysmartposapi.modules.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import java.util.Map;

/** Printer, as PrinterDeviceImpl implements it. */
public interface PrinterDevice {
    boolean setPrinterParameters(Bundle param);
    boolean initPrinter(PrinterInitListener listener);
    void setLineSpace(int spaceLine);
    void appendBitmap(Bitmap bitmap);
    void appendText(String text);
    void appendScript(String script);
    void appendBarcode(int barcodeType, String barcodeStr);
    void startPrint(PrinterListener listener);
    int printText(String text);
    int printBarcode(int barcodeType, String barcodeStr);
    int printBitmap(Bitmap bitmap);
    int getPrinterStatus();
    void releasePrinter();
    void setTypeface(Typeface typeface);
    int feedPaper(int feed);
    void printTemplate(Map nameValue, String template, int delay, int startFeedPaper, int endFeedPaper, PrinterListener listener);
    void appendPrintElement(PrintElement printElement);
    int startPrintElement();
    void printCustomTemplate(Map<String, String> map, final String templateName, final String format, int delay, final PrinterListener listener);
}
