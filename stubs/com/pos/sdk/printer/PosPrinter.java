// Stand-in for com.pos.sdk.printer.PosPrinter of the terminal's POS SDK: collects text and bitmap files
// (with the parameters in force) and hands the job to the system service "com.pos.service.printer".
package com.pos.sdk.printer;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.utils.PosParameters;

import java.util.ArrayList;
import java.util.List;

public class PosPrinter {
    private final int id;
    private Parameters parameters = new Parameters();
    private final List<String> cache = new ArrayList<>();
    private EventListener listener;

    private PosPrinter(int id) {
        this.id = id;
    }

    private static IPosPrinterService getService() {
        return IPosPrinterService.Stub.asInterface(ServiceManager.getService("com.pos.service.printer"));
    }

    public static int getNumberOfPrinters() {
        try {
            return getService().getNumberOfPrinters();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getPrinterInfo(int id, PosPrinterInfo info) {
        try {
            return getService().getPrinterInfo(id, info);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static PosPrinter open() {
        return open(0);
    }

    public static PosPrinter open(int id) {
        return new PosPrinter(id);
    }

    public Parameters getParameters() {
        Parameters p = new Parameters();
        p.unflatten(parameters.flatten());
        return p;
    }

    public void setParameters(Parameters p) {
        parameters = p;
    }

    /** Cache items are "T<params>|text" or "B<params>|bitmap file path". */
    public void addTextToCurCache(String text) {
        cache.add("T" + parameters.flatten() + "|" + text);
    }

    public void addBmpToCurCache(String path) {
        cache.add("B" + parameters.flatten() + "|" + path);
    }

    public void cleanCache() {
        cache.clear();
    }

    public void setOnEventListener(EventListener l) {
        listener = l;
    }

    public int print() {
        List<String> job = new ArrayList<>(cache);
        cache.clear();
        try {
            return getService().print(id, job, new IPosPrinterListener.Stub() {
                @Override
                public void onInfo(int what, int extra) {
                    if (listener != null) listener.onInfo(PosPrinter.this, what, extra);
                }

                @Override
                public void onError(int what, int extra) {
                    if (listener != null) listener.onError(PosPrinter.this, what, extra);
                }
            });
        } catch (RemoteException e) {
            return -1;
        }
    }

    public void release() {
        cache.clear();
        listener = null;
    }

    public int printText(String text) {
        cleanCache();
        addTextToCurCache(text);
        return print();
    }

    public int getPrintStateInfo(PosPrintStateInfo info) {
        try {
            return getService().getPrintStateInfo(id, info);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int setPrintCtrlFeed(int length) {
        return setPrintCtrlFeed(length, 0, 0);
    }

    public int setPrintCtrlFeed(int length, int detectBlackMark) {
        return setPrintCtrlFeed(length, detectBlackMark, 0);
    }

    public int setPrintCtrlFeed(int length, int detectBlackMark, int maxLength) {
        try {
            return getService().feed(id, length, detectBlackMark, maxLength);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public interface EventListener {
        void onInfo(PosPrinter printer, int what, int extra);

        void onError(PosPrinter printer, int what, int extra);

        void onCursorChanged(PosPrinter printer, int x, int y, int w, int h);
    }

    public static class Parameters extends PosParameters {
        public void setFontName(String v) { set("font-name", v); }
        public void setFontSize(int v) { set("font-size", v); }
        public void setFontEffet(int v) { set("font-effect", v); }
        public void setPrintAlign(int v) { set("align", v); }
        public void setPrintGray(int v) { set("gray", v); }
        public void setLineSpace(int v) { set("line-space", v); }
        public void setPrintStepByKeyStroke(int v) { set("step-by-key", v); }
        public void setPrintHeatPoint(int v) { set("heat-point", v); }
        public void setDetectBlackMark(int enable, int distance) { set("black-mark", enable); set("black-mark-distance", distance); }
        public void setFontFlags(int v) { set("font-flags", v); }
        public void setCharSpace(int v) { set("char-space", v); }
    }
}
