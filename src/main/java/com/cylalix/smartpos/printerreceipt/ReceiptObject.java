package com.cylalix.smartpos.printerreceipt;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A receipt for the printer manager: bitmaps, each at a left offset in dots, then paper to feed in mm. */
public class ReceiptObject implements Parcelable {
    private final List<Bitmap> bitmaps;
    private final List<Integer> offsets;
    private final int feedPaperMm;

    ReceiptObject(List<Bitmap> bitmaps, List<Integer> offsets, int feedPaperMm) {
        this.bitmaps = bitmaps;
        this.offsets = offsets;
        this.feedPaperMm = feedPaperMm;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public List<Integer> getOffsets() {
        return offsets;
    }

    public int getFeedPaperMm() {
        return feedPaperMm;
    }

    public static final Creator<ReceiptObject> CREATOR = new Creator<ReceiptObject>() {
        @Override
        public ReceiptObject createFromParcel(Parcel in) {
            List<Bitmap> bitmaps = new ArrayList<>();
            in.readTypedList(bitmaps, Bitmap.CREATOR);
            List<Integer> offsets = new ArrayList<>();
            in.readList(offsets, Integer.class.getClassLoader());
            return new ReceiptObject(bitmaps, offsets, in.readInt());
        }

        @Override
        public ReceiptObject[] newArray(int size) {
            return new ReceiptObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bitmaps);
        dest.writeList(offsets);
        dest.writeInt(feedPaperMm);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
