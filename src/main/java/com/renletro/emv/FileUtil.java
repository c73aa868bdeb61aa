package com.renletro.emv;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** Copies asset assetName to dir/fileName unless it is there already. */
    public static boolean copyAssetToFile(Context ctx, String assetName, String dir, String fileName) {
        File out = new File(dir, fileName);
        if (out.exists()) return true;
        new File(dir).mkdirs();
        try (InputStream in = ctx.getAssets().open(assetName); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
