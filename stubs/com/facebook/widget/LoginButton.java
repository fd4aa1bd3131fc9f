// Stand-in for the Facebook SDK (sign-in and Graph service, not to be had here): see README.md.
// Tapped with no open session it opens one; tapped on an open session it closes it; either way
// it calls the status callback. Like the real button it reopens, when it is made, the session
// that the last run left open.
package com.facebook.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

public class LoginButton extends Button {

	private final SharedPreferences cache;
	private Session.StatusCallback callback;
	private SessionLoginBehavior loginBehavior;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		cache = context.getSharedPreferences("facebook_session", Context.MODE_PRIVATE);
		Session session = Session.getActiveSession();
		if (cache.getBoolean("open", false) && (session == null || !session.isOpened())) {
			Session.open(null);
		}
		showState();
		setOnClickListener(v -> toggleSession());
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
	}

	private void toggleSession() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Logs out at once, with no confirmation, unlike the SDK.
			session.close();
		} else {
			session = Session.open(loginBehavior == null ? SessionLoginBehavior.SSO_WITH_FALLBACK : loginBehavior);
		}
		cache.edit().putBoolean("open", session.isOpened()).commit();
		showState();
		if (callback != null) {
			// The exception is always null here, unlike the SDK after a failed login.
			callback.call(session, session.getState(), null);
		}
	}

	private void showState() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
	}
}
