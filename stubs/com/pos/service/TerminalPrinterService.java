// Stand-in for the terminal's thermal printer service "com.pos.service.printer" behind PosPrinter: one
// 384-dot printer with a paper sensor and a head temperature limit; a job prints line by line (text lines
// and bitmap files, which must exist) and ends with IPosPrinterListener.onInfo, the state then being
// 1 done, 4 out of paper or 5 overheated.
package com.pos.service;

import com.pos.sdk.printer.IPosPrinterListener;
import com.pos.sdk.printer.IPosPrinterService;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TerminalPrinterService extends IPosPrinterService.Stub {
    public volatile boolean havePaper = true;
    public volatile int headTemperature = 40;
    public static final int MAX_TEMPERATURE = 70;
    /** What came out of the printer: text lines and "[bmp path]" entries. */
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
                if (!new File(body).exists()) return 6;
                synchronized (paper) {
                    paper.add("[bmp " + body + "]");
                }
            } else {
                synchronized (paper) {
                    for (String line : body.split("\n", -1)) paper.add(line);
                }
            }
        }
        return 1;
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
