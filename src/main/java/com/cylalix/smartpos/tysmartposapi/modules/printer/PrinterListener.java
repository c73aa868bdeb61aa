package com.cylalix.smartpos.tysmartposapi.modules.printer;

/** Progress of a print job; errorCode as PrinterDevice results (-1 error, -2 paper, -3 low voltage, -4 overheated, -5 parameter, -6 unbound). */
public interface PrinterListener {
    void onStart();

    void onFinish();

    void onError(int errorCode, String detail);
}
