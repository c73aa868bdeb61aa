// Stand-in for com.pax.api.i of the PAX terminal API (its IC card manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class i {
}
