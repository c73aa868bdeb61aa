// Stand-in for com.pos.device.SDKManagerCallback of the POS device SDK.
package com.pos.device;

public interface SDKManagerCallback {
    void onFinish();
}
