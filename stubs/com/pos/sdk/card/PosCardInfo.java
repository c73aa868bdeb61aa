// Stand-in for com.pos.sdk.card.PosCardInfo of the terminal's POS SDK (a data holder).
package com.pos.sdk.card;

public class PosCardInfo {
}
