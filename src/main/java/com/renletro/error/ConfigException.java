package com.renletro.error;

/**
 * The configuration exception under the name the config reader imports (one class with com.renletro.exception.ConfigException).
 */
public class ConfigException extends com.renletro.exception.ConfigException {
    public ConfigException(int code, String message) {
        super(code, message);
    }
}
