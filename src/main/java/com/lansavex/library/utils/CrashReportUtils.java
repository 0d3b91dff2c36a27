/*
 * Both methods only write an info log saying crash reporting is disabled; init ignores its context
 * and logException ignores the throwable.
 */
package com.lansavex.library.utils;

import android.content.Context;

import com.telterel.app.utils.Log;

/**
 * Utilities to enable and handle crash report analytics
 * 
 */
public class CrashReportUtils {
	
	@SuppressWarnings("unused")
	public static void init(Context ctx) {
		Log.i("CrashReportUtils", "Crash reporter DISABLED");
	}
	
	public static void logException(Throwable e) {
		Log.i("CrashReportUtils", "Crash reporter DISABLED");
	}

}
