package com.renletro.pos;

import android.content.Context;

import com.pos.sdk.printer.PosPrinter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 点阵打印机：文字与图片先进入缓存，flush() 时打印
 */
public class LatticePrinter {
    public enum Font {
        SONG, HEI
    }

    public enum Size {
        SMALL(16), MEDIUM(24), LARGE(32);

        final int points;

        Size(int points) {
            this.points = points;
        }
    }

    public enum Style {
        NORMAL, BOLD
    }

    private final Context context;
    private final PosPrinter printer;
    private PrintFormat.EventListener eventListener;
    private int images;

    public LatticePrinter(Context context) {
        this.context = context;
        this.printer = PosPrinter.open();
        this.printer.setOnEventListener(new PosPrinter.EventListener() {
            @Override
            public void onInfo(PosPrinter p, int what, int extra) {
                // 打印结束状态：1 完成，4 缺纸，5 过热
                event(what == 1 ? 3 : what == 4 ? 1 : what == 5 ? 4 : 0, "info " + what);
            }

            @Override
            public void onError(PosPrinter p, int what, int extra) {
                event(0, "error " + what);
            }

            @Override
            public void onCursorChanged(PosPrinter p, int x, int y, int w, int h) {
            }
        });
    }

    private void event(int what, String detail) {
        if (eventListener != null) {
            eventListener.onEvent(what, detail);
        }
    }

    public void setEventListener(PrintFormat.EventListener listener) {
        this.eventListener = listener;
    }

    public void printText(String text, Font font, Size size, Style style) {
        PosPrinter.Parameters p = printer.getParameters();
        p.setFontName(font.name());
        p.setFontSize(size.points);
        p.setFontEffet(style == Style.BOLD ? 1 : 0);
        printer.setParameters(p);
        printer.addTextToCurCache(text);
    }

    public void printImage(byte[] image, PrintFormat.Align align) throws Exception {
        PosPrinter.Parameters p = printer.getParameters();
        p.setPrintAlign(align.ordinal());
        printer.setParameters(p);
        File file = new File(context.getCacheDir(), "lattice_" + (images++) + ".img");
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        printer.addBmpToCurCache(file.getAbsolutePath());
    }

    public void flush() {
        int ret = printer.print();
        if (ret != 0) {
            event(6, "print " + ret);
        }
    }
}
