/*
 * Mirrors Log under its own tag, with a second gate. Verbose and debug messages pass only while
 * BaseAndroidSettings.DEBUG is true, and only then is the level compared against LOG_LEVEL.
 */
package com.telterel.app.utils;

public abstract class LogP {

	/**
	 * 3 equals android.util.Log.DEBUG, so with the switch on every level passes except verbose
	 * (2).
	 */
	private static int LOG_LEVEL = 3;
	private static String LOG_TAG = "BaseAndroid";

	/**
	 * Example: d with DEBUG false gives level 3, which is in {2,3}, so the first clause fails and
	 * the message is dropped. w (5) passes because it is outside {2,3} and 5 >= 3.
	 */
	private static boolean checkLog(int logLevel, String message) {
		return (!(logLevel == 2 || logLevel == 3) || BaseAndroidSettings.DEBUG)
				&& logLevel >= LOG_LEVEL && message != null;
	}

	private static final String getClassName(Object o) {
		return o == null ? "<null>" : o instanceof String ? (String) o : o.getClass().getName();
	}

	private static final String getMessage(Object o, String message) {
		return getClassName(o) + ": " + message;
	}

	public static final void v(Object o, String msg) {
		if (checkLog(android.util.Log.VERBOSE, msg)) {
			android.util.Log.v(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void d(Object o, String msg) {
		if (checkLog(android.util.Log.DEBUG, msg)) {
			android.util.Log.d(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void i(Object o, String msg) {
		if (checkLog(android.util.Log.INFO, msg)) {
			android.util.Log.i(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void w(Object o, String msg) {
		if (checkLog(android.util.Log.WARN, msg)) {
			android.util.Log.w(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void e(Object o, String msg) {
		if (checkLog(android.util.Log.ERROR, msg)) {
			android.util.Log.e(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void e(Object o, String msg, Throwable tr) {
		if (checkLog(android.util.Log.ERROR, msg)) {
			android.util.Log.e(LOG_TAG, getMessage(o, msg), tr);
		}
	}

	/**
	 * Uses the caller's name as the message so the stack trace is still logged when no text is
	 * given.
	 */
	public static final void e(Object o, Throwable tr) {
		e(o, getClassName(o), tr);
	}

}
