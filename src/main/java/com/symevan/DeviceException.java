/*
 * An IOException subtype that carries a device error message.
 */
package com.symevan;

import java.io.IOException;

public final class DeviceException extends IOException {
	private static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}
}
