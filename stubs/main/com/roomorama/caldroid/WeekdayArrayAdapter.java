/* Stand-in for Caldroid (a month calendar, not served here): holds the colour of the weekday names. */
package com.roomorama.caldroid;

import android.graphics.Color;

public final class WeekdayArrayAdapter {

	/** Read by every CaldroidFragment when it builds its weekday header. */
	public static int textColor = Color.LTGRAY;

	private WeekdayArrayAdapter() {
	}
}
