/*
 * Mutable holder for one audio setup: a running flag, offset, channel count, level bounds and
 * sample rate.
 */
package com.symevan;

public final class AudioParams {
    public boolean isRunning;
    public int offset;
    public int channelCount;
    public short minLevel;
    public short maxLevel;
    public int sampleRate;
}
