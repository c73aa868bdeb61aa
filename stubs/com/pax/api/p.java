// Stand-in for com.pax.api.p of the PAX terminal API: the exception its RPC client throws.
package com.pax.api;

public class p extends Exception {
    public p(String message) {
        super(message);
    }
}
