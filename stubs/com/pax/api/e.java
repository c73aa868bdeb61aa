// Stand-in for com.pax.api.e of the PAX terminal API (its computing manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class e {
}
