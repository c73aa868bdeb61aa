package com.renletro.reader;

/**
 * Notified with each connection state code that ServerConnection sets.
 */
public interface StateListener {
	void stateChanged(int newState);
}
