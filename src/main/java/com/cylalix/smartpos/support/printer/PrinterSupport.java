/*
 * Chooses one of two printer backends from a model string and forwards each call to it. init must
 * run first: before that, feed, status and print return -1, initPrinter returns false, and
 * releasePrinter does nothing. When both backends are set, Printer is checked first in every
 * dispatch.
 */
package com.cylalix.smartpos.support.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.cylalix.smartpos.support.Config;
import com.cylalix.smartpos.tysmartposapi.modules.printer.PrinterInitListener;

public class PrinterSupport {

    private Printer mPrinter;
    private PrinterV30 mPrinterV30;

    public PrinterSupport() {

    }

    public int feedPaper(int nLine) {
        if (mPrinter != null) {
            return mPrinter.feedPaper(nLine);
        } else if (mPrinterV30 != null) {
            return mPrinterV30.feedPaper(nLine);
        }

        return -1;
    }

    public int getPrinterStatus() {
        if (mPrinter != null) {
            return mPrinter.getPrinterStatus();
        } else if (mPrinterV30 != null) {
            return mPrinterV30.getPrinterStatus();
        }

        return -1;
    }

    /**
     * A version containing Config.Model.P20L selects Printer, and anything else selects
     * PrinterV30; version must be non-null. A second call does not clear the other field.
     */
    public void init(Context context, String version) {
        if (!version.contains(Config.Model.P20L)) {
            mPrinterV30 = new PrinterV30(context);
        } else {
            mPrinter = new Printer(context);
        }
    }

    public boolean initPrinter(PrinterInitListener listener) {
        if (mPrinter != null) {
            return mPrinter.initPrinter(listener);
        } else if (mPrinterV30 != null) {
            return mPrinterV30.initPrinter(listener);
        }

        return false;
    }

    public int printBitmap(Bitmap bitmap) {
        if (mPrinter != null) {
            return mPrinter.printBitmap(bitmap);
        } else if (mPrinterV30 != null) {
            return mPrinterV30.printBitmap(bitmap);
        }

        return -1;
    }

    /**
     * Releases both backends, since repeated init calls can leave both set.
     */
    public void releasePrinter() {
        if (mPrinter != null) {
            mPrinter.releasePrinter();
        }

        if (mPrinterV30 != null) {
            mPrinterV30.releasePrinter();
        }
    }
}
