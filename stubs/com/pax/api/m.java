// Stand-in for com.pax.api.m of the PAX terminal API (its PED (PIN entry device) manager); pax.util.RpcClient only tests its type.
package com.pax.api;

public class m {
}
