package com.cylalix.smartpos.tysmartposapi.modules.printer;

/** Tells whether the printer service could be bound. */
public interface PrinterInitListener {
    void onPrinterInit(boolean success);
}
