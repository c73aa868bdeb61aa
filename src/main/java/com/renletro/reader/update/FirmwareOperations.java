package com.renletro.reader.update;

import java.io.File;

/**
 * What a reader offers to have its firmware replaced.
 */
public interface FirmwareOperations {
    void setProgressListener(IUpdateProgressListener listener);

    boolean writeFirmware(File file);

    boolean connect();

    boolean isReaderReady();

    boolean enterBootMode();

    boolean startApplication();

    boolean exitBootMode();
}
