package pax.util;

import android.util.Log;

/** RPC session to the terminal's device service (libpaxapi): 0 ok, -2147479552 already inited, -2147418112 connect error. */
public class OsPaxApi {

    static {
        try {
            System.loadLibrary("paxapi");
        } catch (UnsatisfiedLinkError e) {
            Log.e("OsPaxApi", "WARNING: Could not load libpaxapi.so");
        }
    }

    public static native int open_rpc();

    public static native int close_rpc();
}
