// Stand-in for com.pos.sdk.printer.PosPrintStateInfo of the terminal's POS SDK.
// mState: 1 finished, 4 out of paper, 5 overheated, 6 other error.
package com.pos.sdk.printer;

public class PosPrintStateInfo {
    public int mState;
}
