// Stand-in for com.pos.sdk.emvcore.PosEmvRevocList of the terminal's POS SDK (a data holder).
package com.pos.sdk.emvcore;

public class PosEmvRevocList {
}
