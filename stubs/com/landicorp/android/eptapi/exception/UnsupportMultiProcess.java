// Stand-in for com.landicorp.android.eptapi.exception.UnsupportMultiProcess of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.exception;

public class UnsupportMultiProcess extends Exception {
    public UnsupportMultiProcess(String message) {
        super(message);
    }
}
