// Stand-in for com.pos.sdk.security.PedRsaPinKey of the terminal's POS SDK (a data holder).
package com.pos.sdk.security;

public class PedRsaPinKey {
}
