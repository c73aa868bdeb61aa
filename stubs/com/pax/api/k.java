// Stand-in for com.pax.api.k of the PAX terminal API (its magnetic stripe reader manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class k {
}
