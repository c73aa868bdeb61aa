// Stand-in for com.pos.sdk.printer.PosPrinterInfo of the terminal's POS SDK.
package com.pos.sdk.printer;

public class PosPrinterInfo {
    public int mPixelX;
    public int mHavePaper;
}
