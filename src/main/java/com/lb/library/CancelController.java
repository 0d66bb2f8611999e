package com.lb.library;

/**
 * A cancel flag that one thread sets and another reads.
 */
public class CancelController {
	private volatile boolean canceled;

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
