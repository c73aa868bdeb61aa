package com.cylalix.smartpos.tysmartposapi.modules.pinpad;

/** Events of the PIN pad: a key pressed (count of digits), then the result. */
public interface PinPadResultListener {
    void onKeyDown(int count);

    void onGetPinPadResult(PinPadResult result);
}
