package com.renletro.reader.update;

/**
 * Firmware update progress, 0..100.
 */
public interface IUpdateProgressListener {
    void progress(int percent);
}
