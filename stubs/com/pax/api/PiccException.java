// Stand-in for com.pax.api.PiccException of the PAX terminal API.
package com.pax.api;

public class PiccException extends Exception {
    public int exceptionCode;

    public PiccException(int code) {
        super("picc error " + code);
        exceptionCode = code;
    }
}
