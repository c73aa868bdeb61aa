/*
 * Callback for an asynchronous request that ends in either a success result or an error string.
 */
package com.jalnovia.cbnaccount.sdk;

public interface CallbackListener {
    void onSuccess(String result);
    void onError(String error);
}
