/*
 * Supplies one fixed audio configuration: a single frequency of 8000, left-then-right channel
 * order, sample rates in the order 8000, 22050, 16000, and six level pairs. Every call builds new
 * arrays.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;

public final class AudioConfigThree implements AudioConfig {

    @Override
    public final int[] getFrequencies() {
        return new int[]{8000};
    }

    @Override
    public final int[] getChannels() {

        int[] channels = new int[2];
        channels[0] = AudioUtils.CHANNEL_LEFT;
        channels[1] = AudioUtils.CHANNEL_RIGHT;

        return channels;
    }

    @Override
    public final int[] getSampleRates() {

        int[] sampleRates = new int[3];
        sampleRates[0] = 8000;
        sampleRates[1] = 22050;
        sampleRates[2] = 16000;

        return sampleRates;
    }

    @Override
    public final short[][] getLevels() {

        // The first two pairs swap the full-scale extremes between the slots. The last four set
        // only one slot and leave the other at zero: second slot 32767 then -32768, then first
        // slot 32767 then -32768. This ordering of single-slot pairs differs from the other two
        // configurations.
        short[][] levels = new short[6][];

        short[] pair1 = new short[2];
        pair1[0] = -32768;
        pair1[1] = 32767;
        levels[0] = pair1;

        short[] pair2 = new short[2];
        pair2[0] = 32767;
        pair2[1] = -32768;
        levels[1] = pair2;

        short[] pair3 = new short[2];
        pair3[1] = 32767;
        levels[2] = pair3;

        short[] pair4 = new short[2];
        pair4[1] = -32768;
        levels[3] = pair4;

        short[] pair5 = new short[2];
        pair5[0] = 32767;
        levels[4] = pair5;

        short[] pair6 = new short[2];
        pair6[0] = -32768;
        levels[5] = pair6;

        return levels;
    }
}
