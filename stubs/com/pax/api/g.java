// Stand-in for com.pax.api.g of the PAX terminal API (its file operation manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class g {
}
