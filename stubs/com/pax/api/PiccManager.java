// Stand-in for com.pax.api.PiccManager of the PAX terminal API (contactless card manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class PiccManager {
}
