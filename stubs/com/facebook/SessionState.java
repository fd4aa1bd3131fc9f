// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
package com.facebook;

public enum SessionState {
	/**
	 * Only two states here; the Facebook SDK's SessionState also has OPENING and
	 * CLOSED_LOGIN_FAILED, among others.
	 */
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
