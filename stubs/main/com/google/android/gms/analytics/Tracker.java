/* Stand-in for Google Analytics (a Google service, not served here): keeps the last screen name and sends nothing. */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** The hit is not sent. */
	public void send(Map<String, String> params) {
	}
}
