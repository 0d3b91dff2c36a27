/* Stand-in for Caldroid (a month calendar, not served here): hears what happens in a CaldroidFragment. */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

	/** A tap on a day within the min/max dates; the date is the start of that day. */
	public abstract void onSelectDate(Date date, View view);

	/** The shown month changed; month counts from 1. */
	public void onChangeMonth(int month, int year) {
	}

	public void onCaldroidViewCreated() {
	}
}
