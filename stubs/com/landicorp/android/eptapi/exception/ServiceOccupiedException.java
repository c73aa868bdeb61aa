// Stand-in for com.landicorp.android.eptapi.exception.ServiceOccupiedException of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.exception;

public class ServiceOccupiedException extends Exception {
    public ServiceOccupiedException(String message) {
        super(message);
    }
}
