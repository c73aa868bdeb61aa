/*
 * Application exception type; both constructors only pass their arguments on to BaseException.
 */
package com.renletro.exception;

import com.renletro.base.BaseException;

public class AppException extends BaseException {
	public AppException() {
		super();
	}

	public AppException(String messageTemplate) {
		super(messageTemplate);
	}
}
