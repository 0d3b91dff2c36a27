package com.lansavex.library;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.CrashReportUtils;
import com.lansavex.library.utils.ItineraryManager;
import com.lansavex.library.utils.MapMarkerManager;

/**
 * The application: sets up the database, the track and marker caches, analytics and crash
 * reporting once per process, before any activity or service runs.
 */
public class MainApplication extends Application {

	/**
	 * When true, AQueryClient asks the mock_*_url resources instead of the real services.
	 */
	public static boolean USE_MOCK_URL = false;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReportUtils.init(this);
		DBManager.init(this);
		// Each cache gets an eighth of the memory the system gives the app (memory class, in MB).
		int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		ItineraryManager.initPathCache(Math.max(1, memClass / 8));
		MapMarkerManager.initCache(Math.max(1, memClass / 8));
		AnayticsManager.initTracker(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ItineraryManager.clearPathCache();
	}
}
