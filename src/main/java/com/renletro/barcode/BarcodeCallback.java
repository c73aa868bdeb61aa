package com.renletro.barcode;

import com.renletro.scanner.BarcodeListener;

/**
 * The scan callback handed to BarcodeScanner (the same events as BarcodeListener).
 */
public interface BarcodeCallback extends BarcodeListener {
}
