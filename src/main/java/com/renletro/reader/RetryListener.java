/*
 * Asked with the current attempt count whether another attempt should run.
 */
package com.renletro.reader;

public interface RetryListener {
	boolean tryAgain(int currentTimes);

}
