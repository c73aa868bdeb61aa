package com.renletro.exception;

/**
 * The same base exception as com.renletro.base.BaseException, under the name crash code imports.
 */
public class BaseException extends com.renletro.base.BaseException {
    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
