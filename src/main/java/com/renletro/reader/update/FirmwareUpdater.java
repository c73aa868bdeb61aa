package com.renletro.reader.update;

import java.io.File;

/**
 * Flashes a firmware file: connect, put the reader into boot mode if it is not ready, write the image,
 * leave boot mode and start the application. Returns 0 on success, a negative step number on failure:
 * -1 no file, -2 no reader, -3 no boot mode, -4 write failed, -5 start failed.
 */
public class FirmwareUpdater {
    private static final long REBOOT_WAIT_MILLIS = 1000;
    private final FirmwareOperations ops;
    private final IUpdateProgressListener listener;

    public FirmwareUpdater(FirmwareOperations ops, IUpdateProgressListener listener) {
        this.ops = ops;
        this.listener = listener;
    }

    public int flash(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return -1;
        }
        ops.setProgressListener(listener);
        if (!ops.connect()) {
            return -2;
        }
        if (!ops.isReaderReady()) {
            if (!ops.enterBootMode()) {
                return -3;
            }
            try {
                Thread.sleep(REBOOT_WAIT_MILLIS);
            } catch (InterruptedException e) {
                return -3;
            }
            if (!ops.connect() || !ops.isReaderReady()) {
                return -3;
            }
        }
        if (!ops.writeFirmware(file)) {
            return -4;
        }
        if (!ops.exitBootMode() || !ops.startApplication()) {
            return -5;
        }
        return 0;
    }
}
