// Stand-in for the terminal's system scan service (ro.scan.ifscanservicesupport=true): on the broadcast
// "android.intent.action.ZXING_SCAN" or "android.intent.action.SPECIAL_SCAN" it reads the code in front of
// the scan head and answers with the broadcast "BarcodeResultAction" (extra "code", empty when none).
package com.pos.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemScanService extends BroadcastReceiver {
    /** The barcode under the scan head, or null. */
    public volatile String codeInView;

    public SystemScanService(Context context) {
        IntentFilter f = new IntentFilter("android.intent.action.ZXING_SCAN");
        f.addAction("android.intent.action.SPECIAL_SCAN");
        context.registerReceiver(this, f);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = codeInView;
        context.sendBroadcast(new Intent("BarcodeResultAction").putExtra("code", code == null ? "" : code));
    }
}
