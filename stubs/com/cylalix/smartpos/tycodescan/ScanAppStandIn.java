// Stand-in for the code scanner app (com.cylalix.smartpos.tycodescan / zxing SCAN intent): decodes the
// camera frame it is given with zxing and answers with the broadcast com.cylalix.scan.result
// (type 10 with the text, 13 when nothing could be read).
package com.cylalix.smartpos.tycodescan;

import android.content.Context;
import android.content.Intent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ScanAppStandIn {
    public static final String RESULT = "com.cylalix.scan.result";

    /** frame: ARGB pixels of width x height */
    public void scan(Context context, int[] frame, int width, int height) {
        Intent answer = new Intent(RESULT);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, frame)))).getText();
            answer.putExtra("type", 10).putExtra("result", text);
        } catch (Exception e) {
            answer.putExtra("type", 13);
        }
        context.sendBroadcast(answer);
    }
}
