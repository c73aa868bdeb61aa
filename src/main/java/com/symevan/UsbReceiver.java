/*
 * A broadcast receiver that tracks USB attach and detach events for a UsbHandler. On detach it
 * stops the handler only when the connection state is above STATE_NONE, then always runs the
 * detach handling. On attach it does nothing if the handler already counts as attached; otherwise
 * it records the attachment and connects when auto-connect is on. Other actions are only logged.
 */
package com.symevan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.usb.UsbHandler;

public final class UsbReceiver extends BroadcastReceiver {

    private UsbHandler usbHandler;

    private UsbReceiver(UsbHandler usbHandler) {
        this.usbHandler = usbHandler;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    public UsbReceiver(UsbHandler usbHandler, byte ignored) {
        this(usbHandler);
    }

    @SuppressLint("InlinedApi")
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(UsbHandler.getTag(), "action:" + action);
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            if (UsbHandler.getConnectionState(usbHandler) > UsbHandler.STATE_NONE) {
                // onStopped runs before handleDetached, so stopping happens while the connection
                // state is still above STATE_NONE.
                usbHandler.onStopped();
            }
            UsbHandler.handleDetached(usbHandler);
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (!UsbHandler.isAttached(usbHandler)) {
                UsbHandler.handleAttached(usbHandler);

                if (usbHandler.isAutoConn()) {
                    usbHandler.connect();
                }
            }
        }

    }

}
