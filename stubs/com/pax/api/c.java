// Stand-in for com.pax.api.c of the PAX terminal API (its base system manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class c {
}
