/*
 * Listener with hooks for a start, for a PosByteArray of data, and for a failure.
 */
package com.renletro.callback;

import com.pos.sdk.utils.PosByteArray;

public interface DataCallback {
    void onStart();

    void onData(PosByteArray posByteArray);

    void onFailed();
}
