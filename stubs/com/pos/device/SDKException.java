// Stand-in for com.pos.device.SDKException of the POS device SDK.
package com.pos.device;

public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
