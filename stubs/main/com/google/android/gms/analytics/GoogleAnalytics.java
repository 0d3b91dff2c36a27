/* Stand-in for Google Analytics (a Google service, not served here): sends nothing. */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The configuration resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
