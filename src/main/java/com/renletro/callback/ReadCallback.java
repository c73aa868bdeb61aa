/*
 * Read listener with a start hook and a hook that receives a PosByteArray and a raw byte buffer.
 */
package com.renletro.callback;

import com.pos.sdk.utils.PosByteArray;

public interface ReadCallback {
    void onStart();

    void onData(PosByteArray isOK, byte[] dataBuffer);
}
