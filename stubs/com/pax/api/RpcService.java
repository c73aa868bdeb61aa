// Stand-in for the PAX terminal's device service that pax.util.OsPaxApi opens its RPC session to.
// It serves one session at a time: a second open before close answers ERROR_DATA_INITED.
package com.pax.api;

public class RpcService {
    public static final int OK = 0;
    public static final int ERROR_DATA_INITED = 0x80001000;
    private static boolean open;

    public static synchronized int open() {
        if (open) {
            return ERROR_DATA_INITED;
        }
        open = true;
        return OK;
    }

    public static synchronized int close() {
        open = false;
        return OK;
    }
}
