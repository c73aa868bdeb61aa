package com.symevan;

import com.symevan.utils.DeviceUtils;

final class MemoryReleaseThread extends Thread {
	public MemoryReleaseThread(SwipeHandler swipehandler, SwipeState state) {
		this.state = state;
	}

	private SwipeState state;

	@Override
	public final void run() {
		// Older platforms only: force periodic garbage collection while the swipe state is running
		if (DeviceUtils.getSDKVersion() >= 14) return;
		do {
			// Copied once so the null and running checks see the same reference.
			SwipeState swipestateCopy = state;
			if (swipestateCopy == null || !swipestateCopy.running)
				return;
			try {
				sleep(5000L);
				System.gc();
			} catch (Exception exception) {
				return;
			}
		} while (true);
	}
}
