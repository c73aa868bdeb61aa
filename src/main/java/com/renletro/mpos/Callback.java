/*
 * Completion hook whose onFinish SrmPosDriver.notifyCallback calls when a callback is set.
 */
package com.renletro.mpos;

public interface Callback
{
    public void onFinish();
}
