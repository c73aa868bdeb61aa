/*
 * A public result record: a success flag, a data array that starts null, and an int code.
 */
package com.renletro.message;

public class CallResult {
	public boolean success;
	public byte[] data = null;
	public int code;
}
