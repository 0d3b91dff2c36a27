/*
 * Makes Robolectric call back after each test to close the database helper, null the static
 * instance field of each listed singleton and reset the offline map sync status, so the next test
 * builds them anew on its own application.
 */
package com.lansavex.library;

import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.storage.ABDBManager;
import com.lansavex.library.model.database.DBHelper;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.network.offline.SyncMapBroadcastMessage;
import com.lansavex.library.model.network.offline.SyncMapService;
import com.lansavex.library.model.network.base.RESTClient;
import com.lansavex.library.utils.LocaleLoadingManager;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.PrefManager;
import com.telterel.app.SDNavigationManager;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The application under test: after each test it drops the singletons that would carry one test's
 * application, database and preferences into the next, as a new process would.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

	/**
	 * Empty: the interface requires these hooks, and only afterTest needs work.
	 */
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// The helper is closed before the singleton is dropped, so its open database is not left
		// behind.
		if (DBManager.getInstance() != null) {
			DBHelper helper = ReflectionHelpers.getField(DBManager.getInstance(), "helper");
			if (helper != null) {
				helper.close();
			}
		}
		// Each listed class must have a static field named instance, or ReflectionHelpers fails
		// the test run.
		for (Class<?> singleton : new Class<?>[] {DBManager.class, PrefManager.class, LocaleManager.class,
				LocaleLoadingManager.class, RESTClient.class, SDNavigationManager.class, ABEngine.class, ABDBManager.class}) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		// Sets the sync status back to UNKNOWN, so a status left by one test is not seen by the
		// next.
		SyncMapService.SyncMapServiceUtils.ensureServiceStatus(SyncMapBroadcastMessage.Status.UNKNOWN);
	}
}
