package com.renletro.callback;

/**
 * Progress of a print job; onError codes -40002 no paper, -40003 overheat, -40005 other.
 */
public interface PrinterListener {
    void onStart();

    void onError(int code, String message);

    void onFinish();
}
