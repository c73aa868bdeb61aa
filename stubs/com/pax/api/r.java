// Stand-in for com.pax.api.r of the PAX terminal API (its printer manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class r {
}
