/*
 * Holds a numeric code, a label and an enabled flag; enabled defaults to true unless the
 * three-argument constructor is given false.
 */
package com.renletro.model;

public class Setting {
    private int code;
    private String label;
    private boolean enabled;

    public Setting() {
        enabled = true;
    }

    public Setting(int code, String label) {
        this(code, label, true);
    }

    public Setting(int code, String label, boolean enabled) {
        this.code = code;
        this.label = label;
        this.enabled = enabled;
    }
}
