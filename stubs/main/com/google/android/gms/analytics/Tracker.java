/* Stand-in for Google Analytics (a Google service, not served here): keeps the last screen name and sends nothing. */
package com.google.android.gms.analytics;

public final class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
