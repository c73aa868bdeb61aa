/*
 * Callback interface whose single method, onComplete, signals that an operation has finished.
 */
package com.renletro.callback;

public interface CompleteCallback {
    // --------------------------------------------------------------------------
// IMethod
// --------------------------------------------------------------------------
    /**
     * 完成回调
     */
    void onComplete();
}
