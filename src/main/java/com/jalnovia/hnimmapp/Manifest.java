package com.jalnovia.hnimmapp;

/**
 * Holds the permission name string as a constant for lookups.
 */
public final class Manifest {
    public static final class permission{
        public static final String immapp = "getui.permission.GetuiService.com.jalnovia.immapp";
    }
}
