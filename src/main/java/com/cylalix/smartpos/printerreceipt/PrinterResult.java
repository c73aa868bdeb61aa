package com.cylalix.smartpos.printerreceipt;

import android.os.Parcel;
import android.os.Parcelable;

/** Result of the printer manager service: an error code and its message. */
public class PrinterResult implements Parcelable {
    public static final PrinterResult PRINTER_OK = new PrinterResult(0, "ok");
    public static final PrinterResult ERROR_PRINTER_DRIVER_OUT_OF_PAPER = new PrinterResult(-2, "out of paper");
    public static final PrinterResult ERROR_PRINTER_DRIVER_PRINT_LOW_POWER = new PrinterResult(-3, "low power");
    public static final PrinterResult ERROR_PRINTER_DRIVER_PRINT_OVERHEATED = new PrinterResult(-4, "overheated");

    private final int error;
    private final String message;

    public PrinterResult(int error, String message) {
        this.error = error;
        this.message = message;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public static final Creator<PrinterResult> CREATOR = new Creator<PrinterResult>() {
        @Override
        public PrinterResult createFromParcel(Parcel in) {
            return new PrinterResult(in.readInt(), in.readString());
        }

        @Override
        public PrinterResult[] newArray(int size) {
            return new PrinterResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
