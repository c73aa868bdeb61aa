// Stand-in for com.telpo.tps550.api.TelpoException of the Telpo terminal SDK.
package com.telpo.tps550.api;

public class TelpoException extends Exception {
    public TelpoException(String message) {
        super(message);
    }
}
