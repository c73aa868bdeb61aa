package com.cylalix.smartpos.printerreceipt;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Collects the parts of a receipt for the printer manager. */
public class ReceiptBuilder {
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<Integer> offsets = new ArrayList<>();
    private int feedPaperMm;

    public ReceiptBuilder setFeedPaperMm(int mm) {
        feedPaperMm = mm;
        return this;
    }

    /** adds a bitmap at a left offset in dots */
    public ReceiptBuilder writeToBuf(int offset, Bitmap bitmap) {
        offsets.add(offset);
        bitmaps.add(bitmap);
        return this;
    }

    public ReceiptObject build() {
        return new ReceiptObject(new ArrayList<>(bitmaps), new ArrayList<>(offsets), feedPaperMm);
    }

    public void clearBuilder() {
        bitmaps.clear();
        offsets.clear();
        feedPaperMm = 0;
    }
}
