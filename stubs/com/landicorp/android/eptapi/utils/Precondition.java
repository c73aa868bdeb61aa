// Stand-in for com.landicorp.android.eptapi.utils.Precondition of Landi's ePTAPI SDK.
package com.landicorp.android.eptapi.utils;

public class Precondition {
    public static void checkNotNull(Object o) {
        if (o == null) throw new NullPointerException();
    }

    public static void checkNotEmpty(String s) {
        if (s == null || s.isEmpty()) throw new IllegalArgumentException("empty");
    }

    public static void checkArgument(boolean ok, String message) {
        if (!ok) throw new IllegalArgumentException(message);
    }
}
