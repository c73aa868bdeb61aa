/*
 * Holds device model name strings as public constants inside a nested Model class.
 */
package com.cylalix.smartpos.support;

public class Config {

    public static class Model {
        public static final String S30 = "S30";
        public static final String P10 = "P10";
        public static final String P20L = "P20L";
        public static final String P30 = "P30";
    }

}
