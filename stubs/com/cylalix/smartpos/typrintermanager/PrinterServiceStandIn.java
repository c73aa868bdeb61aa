// Stand-in for the printer manager app's PrinterService (IPrinterInterface, com.cylalix.smartpos.typrintermanager):
// prints receipts onto a paper roll kept in memory (the bitmaps, the fed millimetres) while it has paper.
package com.cylalix.smartpos.typrintermanager;

import android.graphics.Bitmap;

import com.cylalix.smartpos.printerreceipt.PrinterResult;
import com.cylalix.smartpos.printerreceipt.ReceiptObject;

import java.util.ArrayList;
import java.util.List;

public class PrinterServiceStandIn extends IPrinterInterface.Stub {
    public final List<Bitmap> printed = new ArrayList<>();
    public int fedMm;
    public boolean paper = true;
    public boolean debug;

    @Override
    public void enableDebug(boolean enable) {
        debug = enable;
    }

    @Override
    public synchronized PrinterResult print(ReceiptObject receipt) {
        if (!paper) {
            return PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER;
        }
        printed.addAll(receipt.getBitmaps());
        fedMm += receipt.getFeedPaperMm();
        return PrinterResult.PRINTER_OK;
    }

    @Override
    public PrinterResult checkPrinterStatus() {
        return paper ? PrinterResult.PRINTER_OK : PrinterResult.ERROR_PRINTER_DRIVER_OUT_OF_PAPER;
    }
}
