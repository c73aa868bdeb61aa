package com.symevan;

/** Shared run flag of a {@link SwipeHandler} session. */
final class SwipeState {
	volatile boolean running;
}
