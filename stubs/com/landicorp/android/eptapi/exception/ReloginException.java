// Stand-in for com.landicorp.android.eptapi.exception.ReloginException of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {
    public ReloginException(String message) {
        super(message);
    }
}
