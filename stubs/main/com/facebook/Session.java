/* Stand-in for the Facebook SDK 3 (a sign-in service, not served here): opens when stubs.facebook.profile is set, fails as offline otherwise. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public final class Session {

	static final String PROFILE_PROPERTY = "stubs.facebook.profile";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** The new session becomes the active one; the callback hears at once whether it opened. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		activeSession = session;
		if (System.getProperty(PROFILE_PROPERTY) != null) {
			session.state = SessionState.OPENED;
			callback.call(session, session.state, null);
		} else {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			callback.call(session, session.state, new Exception("Facebook login failed: no network (" + PROFILE_PROPERTY + " not set)"));
		}
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/** No login activity is ever started, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
