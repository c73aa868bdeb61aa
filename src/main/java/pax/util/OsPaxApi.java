package pax.util;

import com.pax.api.RpcService;

/** RPC session to the terminal's device service: 0 ok, -2147479552 already inited, -2147418112 connect error. */
public class OsPaxApi {

    public static int open_rpc() {
        return RpcService.open();
    }

    public static int close_rpc() {
        return RpcService.close();
    }
}
