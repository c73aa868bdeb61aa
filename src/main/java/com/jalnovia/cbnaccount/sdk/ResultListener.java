/*
 * Receives a single string result from the SDK's public calls.
 */
package com.jalnovia.cbnaccount.sdk;

public interface ResultListener {

    void onResult(String result);
}
