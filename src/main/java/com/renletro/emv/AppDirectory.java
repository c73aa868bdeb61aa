package com.renletro.emv;

import com.renletro.message.StoragePaths;

import java.io.File;

/**
 * Folders of the app on external storage.
 */
public class AppDirectory {
    public static File getLogDir() {
        return new File(StoragePaths.rootDir + "log/");
    }
}
