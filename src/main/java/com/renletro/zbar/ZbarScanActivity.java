package com.renletro.zbar;

import com.renletro.scanner.ScanActivity;

/**
 * The "zbar" scan screen: the same camera scan and answer as ScanActivity (the decoder is ZXing).
 */
public class ZbarScanActivity extends ScanActivity {
}
