package com.renletro.exception;

/**
 * A configuration value could not be read; code 0 = file missing, 1 = value missing or bad.
 */
public class ConfigException extends Exception {
    private final int code;

    public ConfigException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
