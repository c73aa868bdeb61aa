/*
 * Pairs a Setting with a value of any type; the no-argument constructor leaves both null.
 */
package com.renletro.model;

public class Binding {
    private Setting setting;
    private Object value;

    public Binding() {
    }

    public Binding(Setting setting, Object value) {
        this.setting = setting;
        this.value = value;
    }
}
