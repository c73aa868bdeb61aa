/*
 * BaseException subtype used to carry crash text into Logger.logException, with or without a
 * message.
 */
package com.renletro.crash;

import com.renletro.exception.BaseException;

public class CrashReport extends BaseException {
    public CrashReport() {
        super();
    }

    public CrashReport(String message) {
        super(message);
    }
}
