package com.symevan;

import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Decodes the audio signal of a card reader: the samples are turned into
 * pulse widths, the pulse widths into bits and the bits into frame words,
 * which are then passed on to the {@link SwipeHandler}.
 */
public final class DataParser implements Runnable {
    private static final String tag = "DataParser";

    // XOR key used to decode the frame words
    private static final int[] FRAME_KEY = {0, 0, 0, 0, 0, 0, 0, 0};

    SwipeHandler handler = null;

    private int sampleRate = 0;

    private volatile boolean running = false;
    private volatile boolean finished = false;
    private boolean parsed = false;

    private String expectedChecksum = null;
    private int requiredMatches = 0;

    private short upperLimit = (short) 600;
    private short lowerLimit = (short) -600;

    private List sampleQueue = Collections
            .synchronizedList(new LinkedList());

    private boolean inPreamble = false;
    private short prevSample = (short) 0;
    private short prevPrevSample = (short) 0;
    private int scanOffset = 0;
    private int pendingCount = 0;
    private int matchCount = 0;
    private int[] sampleBuffer = new int[51200];
    private StringBuffer bitBuffer = new StringBuffer();
    private List frameWords = Collections
            .synchronizedList(new LinkedList());
    private BufferedWriter logWriter;

    public DataParser(SwipeHandler handler,
                      int sampleRate, short threshold, String expectedChecksum, int requiredMatches) {
        this.handler = handler;
        this.sampleRate = sampleRate;
        this.upperLimit = threshold;
        this.lowerLimit = (short) (-threshold);
        this.expectedChecksum = expectedChecksum;
        this.requiredMatches = requiredMatches;
        if (this.handler.isDebug()) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.d(tag, "SD card is not avaiable/writeable right now.");
            } else {
                try {
                    String dirPath = Environment.getExternalStorageDirectory()
                            + "/symeVan";
                    String fileName = "/symeVan-1-" + sampleRate + ".log";
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        Log.d(tag, "Create the path:" + dirPath);
                        dir.mkdir();
                    }
                    File file = new File(dirPath + fileName);
                    if (!file.exists()) {
                        Log.d(tag, "Create the file:" + fileName);
                        file.createNewFile();
                    }

                    this.logWriter = new BufferedWriter(
                            new FileWriter(file));
                } catch (Exception e) {
                    Log.e(tag, "Error on createWriter.");
                }
            }
        }
    }

    private synchronized void scanSamples(int end) {
        int bit0Count = 0;
        int msSamples = this.sampleRate / 1000;
        int longPulse = msSamples * 2 / 4;
        int shortPulse = msSamples * 2 / 8;

        int jitterRange;
        if (this.sampleRate == 8000) {
            jitterRange = 1;
        } else if (this.sampleRate == 11025) {
            jitterRange = 2;
        } else if (this.sampleRate == 16000) {
            jitterRange = 2;
        } else if (this.sampleRate == 22050) {
            jitterRange = 3;
        } else {
            jitterRange = 5;
        }

        int jitterRange2;
        if (this.sampleRate == 8000) {
            jitterRange2 = 2;
        } else if (this.sampleRate == 11025) {
            jitterRange2 = 4;
        } else if (this.sampleRate == 16000) {
            jitterRange2 = 4;
        } else if (this.sampleRate == 22050) {
            jitterRange2 = 5;
        } else {
            jitterRange2 = 7;
        }

        for (int k = this.scanOffset; k < end; k++) {
            int start;
            if (this.pendingCount == 0
                    || this.pendingCount > 0 && this.frameWords.isEmpty()) {
                // look for four long pulses that open the preamble
                if (!this.inPreamble
                        && this.sampleBuffer[k] >= longPulse - jitterRange
                        && this.sampleBuffer[k] <= longPulse + jitterRange) {
                    ++bit0Count;
                } else {
                    bit0Count = 0;
                }

                if (bit0Count == 4) {
                    k = k - bit0Count + 1;
                    bit0Count = 0;
                    this.inPreamble = true;
                } else if ((this.sampleBuffer[k] < shortPulse - jitterRange)
                        || (this.sampleBuffer[k] > longPulse + jitterRange + 1)) {
                    this.inPreamble = false;
                }

                if (!this.inPreamble
                        || this.sampleBuffer[k] < shortPulse - jitterRange
                        || this.sampleBuffer[k] > longPulse + jitterRange + 1) {
                    continue;
                }
                if (k + 8 + 4 >= end) {
                    // not enough data yet: keep the rest for the next chunk
                    for (int m = 0; m < end - k; ++m) {
                        this.sampleBuffer[m] = this.sampleBuffer[(k + m)];
                    }
                    this.scanOffset = 0;
                    this.pendingCount = (end - k);
                    return;
                }

                int n = 0;
                int sampleSum = 0;
                int i1;
                for (i1 = k; i1 < k + 8; ++i1) {
                    if ((this.sampleBuffer[i1] < shortPulse - jitterRange)
                            || (this.sampleBuffer[i1] > shortPulse + jitterRange + 1)) {
                        n = 0;
                        sampleSum = 0;
                        break;
                    }
                    ++n;
                    sampleSum += this.sampleBuffer[i1];
                }

                if (n != 8
                        || sampleSum < msSamples * 2 - 1
                        || sampleSum > msSamples * 2 + jitterRange2 + 1
                        || this.sampleBuffer[i1] < shortPulse + jitterRange) {
                    continue;
                }
                if (k + 44 + 4 >= end) {
                    for (int j = 0; j < end - k; ++j) {
                        this.sampleBuffer[j] = this.sampleBuffer[(k + j)];
                    }
                    this.scanOffset = 0;
                    this.pendingCount = (end - k);
                    return;
                }

                int m = 0;
                sampleSum = 0;
                n = 0;
                this.bitBuffer.setLength(0);
                this.bitBuffer.append("1");
                for (int i2 = k + 8; i2 < k + 44; i2++) {
                    sampleSum += this.sampleBuffer[i2];
                    ++n;

                    if (n % 4 == 0
                            && sampleSum >= msSamples * 2 - 1
                            && sampleSum <= msSamples * 2 + jitterRange2 + 1) {
                        if (n == 4) {
                            this.bitBuffer.append("0");
                        } else if (n == 8) {
                            this.bitBuffer.append("1");
                        }
                        sampleSum = 0;
                        n = 0;
                    }

                    if (sampleSum > msSamples * 2 + jitterRange2 + 1
                            || n > 8
                            || !"10100100".startsWith(this.bitBuffer.toString())) {
                        m = 1;
                        break;
                    }
                }

                if ((m != 0)
                        || (!"10100100".equals(this.bitBuffer.toString()))) {
                    continue;
                }
                processBitString(this.bitBuffer.reverse().toString());
                start = k + 44;
            } else {
                start = k;
            }

            // decode data bits until the signal breaks off
            this.bitBuffer.setLength(0);
            int sampleSum = 0;
            int n = 0;
            int consumed = 0;
            int next;
            for (int pos = start; pos < end; pos = next) {
                next = pos + 1;
                sampleSum += this.sampleBuffer[pos];
                ++n;
                ++consumed;

                if (n % 4 == 0
                        && sampleSum >= msSamples * 2 - 1 - 2
                        && sampleSum <= msSamples * 2 + jitterRange2 + 1
                        && next < end) {
                    if (n == 4) {
                        this.bitBuffer.append("0");
                    } else if (n == 8) {
                        this.bitBuffer.append("1");
                    }
                    sampleSum = 0;
                    n = 0;
                } else if ((n % 4 == 0)
                        && (this.matchCount >= this.requiredMatches)
                        && (this.bitBuffer.length() == 7)
                        && (sampleSum > msSamples * 2 + jitterRange2 + 1)
                        && (sampleSum - this.sampleBuffer[(next - 2)] < msSamples
                        * 2 - 1 - 1)
                        && (next < end)) {
                    if (n == 4) {
                        this.bitBuffer.append("0");
                    } else if (n == 8) {
                        this.bitBuffer.append("1");
                    }
                    sampleSum = 0;
                    n = 0;
                }

                if (this.bitBuffer.length() == 8 && next < end) {
                    processBitString(this.bitBuffer.reverse().toString());
                    this.bitBuffer.setLength(0);
                    consumed = 0;
                }

                if ((sampleSum > msSamples * 2 + jitterRange2 + 1 || n > 8)
                        && next <= end) {
                    if (!this.frameWords.isEmpty()) {
                        processBitString(null);
                    }

                    if (this.frameWords.isEmpty()) {
                        k = next - consumed;
                        reset();
                        break;
                    }

                    this.matchCount = 0;
                    this.frameWords.clear();
                    break;
                }

                if (next >= end) {
                    this.matchCount = 0;
                    this.frameWords.clear();
                    this.scanOffset = k;
                    this.pendingCount = end;
                    return;
                }
            }
        }
        reset();
    }

    private void processBitString(String bits) {
        if (("00100101".equals(bits))
                && (this.frameWords.isEmpty())) {
            this.matchCount = 0;
            this.frameWords.add(bits);
            this.handler.onReadData(bits);
        } else if (!this.frameWords.isEmpty()) {
            if (bits != null) {
                this.frameWords.add(bits);
                this.handler.onReadData(bits);
            }

            int i = this.frameWords.size();
            long k;
            if (i >= 4) {
                long l = Long.parseLong((String) this.frameWords.get(1), 2);
                k = Long.parseLong((String) this.frameWords.get(3), 2)
                        * l % 256L;

                if (bits != null && this.matchCount < this.requiredMatches) {
                    String checksum = Long.toHexString(
                            Long.parseLong((String) this.frameWords.get(i - 1), 2)
                                    ^ FRAME_KEY[(i - 3) % 8] + k);

                    if (this.expectedChecksum.equals(checksum)) {
                        this.matchCount += 1;
                    } else {
                        this.matchCount = 0;
                    }
                }
            } else {
                k = 0L;
            }

            // a null word marks the end of the frame
            if (bits == null) {
                StringBuffer hex = new StringBuffer();
                if (i >= 4) {
                    for (int j = 2; j < i; ++j) {
                        long key;
                        if (j == 2) {
                            key = FRAME_KEY[((j - 1) % 8)] + k;
                        } else if (j == 3) {
                            continue;
                        } else {
                            key = FRAME_KEY[((j - 2) % 8)] + k;
                        }
                        String str = Long
                                .toHexString(Long.parseLong(
                                        (String) this.frameWords.get(j), 2)
                                        ^ key);
                        if (str.length() == 1) {
                            hex.append("0");
                        }
                        hex.append(str);
                        hex.append(" ");
                    }
                }

                if ((bits == null)
                        && (this.matchCount < this.requiredMatches)) {
                    if (this.handler.isDebug()) {
                        Log.d(tag, "Final=>" + "% "
                                + hex.toString().trim()
                                + "(interrupted)" + " " + "lrc=>" + k
                                + " " + this.matchCount);
                    }
                } else if ((bits == null)
                        && (this.matchCount >= this.requiredMatches)) {
                    this.parsed = true;
                    this.frameWords.clear();
                    String str = hex.toString().trim();
                    this.handler.setReadable(true);

                    if ((this.handler.isWritable())
                            && (str.startsWith("32 3f 00 00"))) {
                        this.handler.setWritable(false);
                    }
                    if ((!this.handler.isWritable())
                            && (!str.toLowerCase().startsWith("ff 00"))
                            && (!str.toLowerCase().startsWith("32 3f 00"))
                            && (!str.toLowerCase().startsWith("33 3f 00"))
                            && (!str.toLowerCase().startsWith("ff 3f 00"))
                            && (str.length() > 47)) {
                        if (str.startsWith("69 4d 61 67 50 61 79 20 76")
                                || str.startsWith("69 4d 69 78 50 61 79 20 76")) {
                            // the frame carries the reader's version text as hex bytes
                            String[] bytes = str.split(" ");
                            StringBuffer version = new StringBuffer();
                            for (String item : bytes) {
                                version.append((char) Integer.parseInt(item, 16));
                            }
                            this.handler.setReaderVersion(version.toString());
                            this.handler.setWritable(true);
                        } else if (str.length() <= 50) {
                            this.handler.setWritable(true);
                        }
                    }

                    new Thread(new ParseTask(this, str)).start();
                }
            }
        }
    }

    private synchronized void processChunk(short[] samples) {
        int i;
        int lowRun;
        int highRun;
        int level;
        if (this.pendingCount > 0) {
            // continue the pulse that was still open at the end of the last chunk
            i = this.pendingCount - 1;
            if (this.prevSample <= 0
                    && (this.prevSample != 0 || this.prevPrevSample >= 0)) {
                lowRun = this.sampleBuffer[i];
                highRun = 0;
                level = 1;
            } else {
                highRun = this.sampleBuffer[i];
                lowRun = 0;
                level = 0;
            }
        } else {
            reset();
            lowRun = 0;
            highRun = 0;
            level = 0;
            i = 0;
        }

        boolean inSignal = this.inPreamble;
        int length = samples.length;
        this.prevPrevSample = 0;
        this.prevSample = 0;
        int n = 0;
        int next;
        for (int i2 = 0; i2 < length && i < this.sampleBuffer.length - 1; i2++, i = next) {
            if (this.logWriter != null) {
                try {
                    this.logWriter.write(samples[i2] + " ");
                } catch (IOException e) {
                }
            }
            if (!inSignal && (samples[i2] >= this.upperLimit
                    || samples[i2] <= this.lowerLimit)) {
                n += 1;
            } else {
                n = 0;
            }
            if (n == 4) {
                i2 = i2 - n + 1;
                n = 0;
                inSignal = true;
            }
            if (inSignal) {
                if (samples[i2] <= 0
                        && (samples[i2] != 0 || this.prevSample >= 0)) {
                    if (level == 0 && highRun > 0) {
                        this.sampleBuffer[i] = highRun;
                        i++;
                        highRun = 0;
                    }
                    lowRun++;
                    next = i;
                    level = 1;
                } else {
                    if (level == 1 && lowRun > 0) {
                        next = i + 1;
                        this.sampleBuffer[i] = lowRun;
                        lowRun = 0;
                    } else {
                        next = i;
                    }
                    highRun++;
                    level = 0;
                }
            } else {
                next = i;
            }
            this.prevPrevSample = this.prevSample;
            this.prevSample = samples[i2];
        }

        if (inSignal && level == 0 && highRun > 0) {
            this.sampleBuffer[i] = highRun;
            i++;
        } else if (inSignal && level == 1 && lowRun > 0) {
            this.sampleBuffer[i] = lowRun;
            i++;
        }
        if (i > 0) {
            scanSamples(i);
        } else {
            reset();
        }
        if (this.logWriter != null) {
            try {
                this.logWriter.flush();
            } catch (IOException e) {
            }
        }
    }

    private void reset() {
        this.inPreamble = false;
        this.scanOffset = 0;
        this.pendingCount = 0;
        this.matchCount = 0;
        this.frameWords.clear();
    }

    public final void start3() {
        if (!this.running) {
            this.running = true;
            this.parsed = false;
            reset();
            this.sampleQueue.clear();
            new Thread(this).start();
        }
    }

    public final void enqueue(short[] samples) {
        if (this.running) {
            synchronized (this.sampleQueue) {
                this.sampleQueue.add(samples);
                this.sampleQueue.notifyAll();
            }
        }
    }

    public final void stop() {
        if (this.running) {
            this.running = false;
            synchronized (this) {
                while (!this.finished) {
                    try {
                        wait(10L);
                    } catch (InterruptedException e) {
                    }
                }
            }
            reset();
            this.sampleQueue.clear();
        }
    }

    public final synchronized void release() {
        stop();

        this.sampleQueue = null;
        this.sampleBuffer = null;
        this.bitBuffer = null;
        this.frameWords = null;
        try {
            if (this.logWriter != null) {
                this.logWriter.flush();
                this.logWriter.close();
            }
        } catch (Exception e) {
        }
        this.logWriter = null;
    }

    public final boolean isParsed() {
        return this.parsed;
    }

    @Override
    public final void run() {
        // urgent audio priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        this.finished = false;
        while (this.running) {
            short[] chunk = null;

            synchronized (this.sampleQueue) {
                while ((this.running)
                        && (this.sampleQueue != null)
                        && (this.sampleQueue.isEmpty())) {
                    try {
                        this.sampleQueue.wait(10L);
                    } catch (InterruptedException e) {
                    }
                }
                if (this.sampleQueue != null && !this.sampleQueue.isEmpty()) {
                    chunk = (short[]) this.sampleQueue.remove(0);
                }
            }
            if (chunk != null) {
                try {
                    processChunk(chunk);
                } catch (Exception e) {
                    reset();
                }
            }
        }
        this.finished = true;
    }
}
