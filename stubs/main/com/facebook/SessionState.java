/* Stand-in for the Facebook SDK 3 (a sign-in service, not served here): the states of a Session. */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
