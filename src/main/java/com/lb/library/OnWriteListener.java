package com.lb.library;

public interface OnWriteListener {
	/**
	 * Called after each chunk is written, with the chunk's byte count.
	 */
	void onByteWrited(int length);
}
