/*
 * Sends Google Analytics screen views through one shared static tracker built from an XML
 * configuration; initTracker must run before trackPageView.
 */
package com.lansavex.library.utils;

import android.content.Context;

import com.telterel.app.utils.Log;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.fvg.turismo.fvglive.R;

public class AnayticsManager {
	private static Tracker mTracker;
	private static final String LOG_TAG = AnayticsManager.class.getName();
	public static void initTracker(Context ctx){
		try{
		 mTracker = GoogleAnalytics.getInstance(ctx).newTracker(R.xml.global_tracker);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Screen names get a /Android_ prefix; any Exception, including one from a tracker not yet
	 * initialised, is caught and only printed, so callers see no failure.
	 */
	public static void trackPageView(Context ctx, String pageName){
		try{
			mTracker.setScreenName("/Android_"+pageName);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			Log.d(LOG_TAG, "GA log /Android_"+pageName);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
