/*
 * Reports an operation's outcome either as a success carrying an int length or as an error with a
 * numeric code and a message.
 */
package com.renletro.callback;

public interface ResultCallback {
    // --------------------------------------------------------------------------
// IMethod
// --------------------------------------------------------------------------
    /**
     * 成功回调
     */
    void onSuccess(int length);

    /**
     * 错误回调
     * @param errorCode
     * @param errorMsg
     */
    void onError(int errorCode, String errorMsg);
}
