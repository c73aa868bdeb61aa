// Stand-in for com.pax.api.o of the PAX terminal API (its serial port manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class o {
}
