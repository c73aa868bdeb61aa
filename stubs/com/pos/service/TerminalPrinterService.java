// Stand-in for the terminal's thermal printer service "com.pos.service.printer" behind PosPrinter: one
// 384-dot printer with a paper sensor and a head temperature limit; a job prints line by line (text lines
// and bitmap files, which must be BMP files of 1 or 24 bits per pixel, uncompressed, bottom-up) and ends with
// IPosPrinterListener.onInfo, the state then being 1 done, 4 out of paper, 5 overheated or 6 for a missing or
// unreadable bitmap. A row of a bitmap is as long as the header's image size divided by the height (when that
// is 0: the 4-byte padded length); a dot is printed where the pixel (through the palette for 1 bit) is dark.
package com.pos.service;

import com.pos.sdk.printer.IPosPrinterListener;
import com.pos.sdk.printer.IPosPrinterService;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinterInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TerminalPrinterService extends IPosPrinterService.Stub {
    public volatile boolean havePaper = true;
    public volatile int headTemperature = 40;
    public static final int MAX_TEMPERATURE = 70;
    /** What came out of the printer: text lines, and for a bitmap "[bmp path WxH]" then its rows ('#' dot, '.' none). */
    public final List<String> paper = new ArrayList<>();
    private volatile int state = 0;

    @Override
    public int getNumberOfPrinters() {
        return 1;
    }

    @Override
    public int getPrinterInfo(int id, PosPrinterInfo info) {
        if (id != 0) return -1;
        info.mPixelX = 384;
        info.mHavePaper = havePaper ? 1 : 0;
        return 0;
    }

    @Override
    public int print(int id, final List<String> items, final IPosPrinterListener listener) {
        if (id != 0) return -1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                state = TerminalPrinterService.this.run(items);
                try {
                    listener.onInfo(state, 0);
                } catch (Exception ignored) {
                }
            }
        }).start();
        return 0;
    }

    private int run(List<String> items) {
        for (String item : items) {
            if (!havePaper) return 4;
            if (headTemperature >= MAX_TEMPERATURE) return 5;
            String body = item.substring(item.indexOf('|') + 1);
            if (item.charAt(0) == 'B') {
                List<String> rows = readBmp(new File(body));
                if (rows == null) return 6;
                synchronized (paper) {
                    paper.add("[bmp " + body + " " + rows.get(0).length() + "x" + rows.size() + "]");
                    paper.addAll(rows);
                }
            } else {
                synchronized (paper) {
                    for (String line : body.split("\n", -1)) paper.add(line);
                }
            }
        }
        return 1;
    }

    /** The rows of a BMP file, top row first; null when the file is missing or not such a BMP. */
    static List<String> readBmp(File f) {
        ByteBuffer b;
        try {
            b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            return null;
        }
        if (b.limit() < 54 || b.get(0) != 'B' || b.get(1) != 'M' || b.getInt(14) < 40) return null;
        int offset = b.getInt(10), w = b.getInt(18), h = b.getInt(22), bits = b.getShort(28), size = b.getInt(34);
        int palette = 14 + b.getInt(14);
        if (w <= 0 || h <= 0 || b.getShort(26) != 1 || (bits != 1 && bits != 24) || b.getInt(30) != 0) return null;
        int stride = size != 0 ? size / h : (w * bits + 31) / 32 * 4;
        if (stride * 8 < w * bits || offset < (bits == 1 ? palette + 8 : palette) || (long) offset + (long) stride * h > b.limit()) return null;
        List<String> rows = new ArrayList<>();
        for (int y = h - 1; y >= 0; y--) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < w; x++) {
                int p = offset + y * stride;
                int c = bits == 24 ? p + 3 * x : palette + 4 * ((b.get(p + x / 8) >> (7 - x % 8)) & 1);
                row.append((b.get(c) & 0xFF) + (b.get(c + 1) & 0xFF) + (b.get(c + 2) & 0xFF) < 384 ? '#' : '.');
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Override
    public int feed(int id, int length, int detectBlackMark, int maxLength) {
        if (!havePaper) return -4;
        synchronized (paper) {
            paper.add("");
        }
        return 0;
    }

    @Override
    public int getPrintStateInfo(int id, PosPrintStateInfo info) {
        info.mState = state;
        return 0;
    }
}
