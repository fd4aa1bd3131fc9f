// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
// A session opens at once, as if the user had accepted the sign-in, for the "me" user of the
// users' file that Request reads.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Session {

	private static Session activeSession;
	private SessionState state = SessionState.OPENED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	// A null behaviour reopens the session kept in the token cache.
	public static Session open(SessionLoginBehavior loginBehavior) {
		Log.i("Session", loginBehavior == null ? "reopened from the token cache" : "opened with " + loginBehavior);
		activeSession = new Session();
		return activeSession;
	}

	public void close() {
		state = SessionState.CLOSED;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	// Signing in here starts no activity, so no result belongs to the session.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
