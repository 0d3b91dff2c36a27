/*
 * Logs through android.util.Log under one fixed tag, with no debug switch. Each level method drops
 * null messages and any level below LOG_LEVEL. It then logs the text with the caller's class name
 * in front, or the caller itself when it is a String.
 */
package com.telterel.app.utils;

public class Log {
	public static final String LOG_TAG = "TAG_ACRA";

	/**
	 * It is public and can be changed, so callers can raise or lower the cut-off at run time. The
	 * default DEBUG drops only v.
	 */
	public static int LOG_LEVEL = android.util.Log.DEBUG;

	/**
	 * Android levels rise from VERBOSE 2 to ERROR 6. With LOG_LEVEL 3, v (2) fails and d (3)
	 * passes.
	 */
	private static final boolean isLoggable(int logLevel, String message) {
		return logLevel >= LOG_LEVEL && message != null;
	}

	/**
	 * A String caller is used as it is, so static code can pass a label instead of an object.
	 */
	private static final String getClassName(Object o) {
		return o == null ? "<null>" : o instanceof String ? (String) o : o.getClass().getName();
	}

	private static final String getMessage(Object o, String message) {
		return new StringBuilder(getClassName(o)).append(": ").append(message).toString();
	}

	public static final void v(Object o, String msg) {
		if (isLoggable(android.util.Log.VERBOSE, msg)) {
			android.util.Log.v(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void d(Object o, String msg) {
		if (isLoggable(android.util.Log.DEBUG, msg)) {
			android.util.Log.d(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void i(Object o, String msg) {
		if (isLoggable(android.util.Log.INFO, msg)) {
			android.util.Log.i(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void w(Object o, String msg) {
		if (isLoggable(android.util.Log.WARN, msg)) {
			android.util.Log.w(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void e(Object o, String msg) {
		if (isLoggable(android.util.Log.ERROR, msg)) {
			android.util.Log.e(LOG_TAG, getMessage(o, msg));
		}
	}

	public static final void e(Object o, String msg, Throwable tr) {
		if (isLoggable(android.util.Log.ERROR, msg)) {
			android.util.Log.e(LOG_TAG, getMessage(o, msg), tr);
		}
	}

	/**
	 * The class name becomes the message, which is never null, so only the level check applies.
	 */
	public static final void e(Object o, Throwable tr) {
		e(o, getClassName(o), tr);
	}

}
