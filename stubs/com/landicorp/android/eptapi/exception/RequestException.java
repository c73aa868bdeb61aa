// Stand-in for com.landicorp.android.eptapi.exception.RequestException of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
