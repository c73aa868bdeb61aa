package com.renletro.base;

/**
 * Base of the SDK's unchecked exceptions.
 */
public class BaseException extends RuntimeException {
    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
