// Stand-in for the native library libpaxapi behind pax.util.OsPaxApi, which opens the RPC session to the PAX
// terminal's device service; robolectric.properties names it as a shadow, so OsPaxApi's native methods come here.
// It serves one session at a time: a second open before close answers ERROR_DATA_INITED.
package jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pax.util.OsPaxApi;

@Implements(OsPaxApi.class)
public class LibPaxApiJni {
    public static final int OK = 0;
    public static final int ERROR_DATA_INITED = 0x80001000;
    private static boolean open;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int open_rpc() {
        if (open) {
            return ERROR_DATA_INITED;
        }
        open = true;
        return OK;
    }

    @Implementation
    protected static synchronized int close_rpc() {
        open = false;
        return OK;
    }
}
