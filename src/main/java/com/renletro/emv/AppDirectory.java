package com.renletro.emv;

import java.io.File;

public class AppDirectory {
    /** Directory for crash logs: under the app's files, or the external storage before init. */
    public static File getLogDir() {
        EmvManager m = EmvManager.getInstance();
        File base = m.context != null ? m.context.getFilesDir()
                : android.os.Environment.getExternalStorageDirectory();
        File dir = new File(base, "log");
        dir.mkdirs();
        return dir;
    }
}
