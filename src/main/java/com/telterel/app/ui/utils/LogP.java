package com.telterel.app.ui.utils;

import android.util.Log;

/**
 * Helper class responsible for logging.
 */
public abstract class LogP {

	/**
	 * Levels below DEBUG are dropped even with debug logging on, so v() never logs here.
	 */
	private static int LOG_LEVEL = Log.DEBUG;
	private static String LOG_TAG="SDWidgetFactoryView";

	/**
	 * VERBOSE and DEBUG pass only while SDDynamicViewSettings.DEBUG is true. INFO and above ignore
	 * that flag. A null message is never logged.
	 */
	private static boolean checkLog(int logLevel, String message) {
		return (!(logLevel == Log.VERBOSE || logLevel == Log.DEBUG)
				|| SDDynamicViewSettings.DEBUG) && logLevel >= LOG_LEVEL
				&& message != null;
	}

	/**
	 * A String argument is used as the prefix as it is, so static code can pass a name instead of
	 * an instance.
	 */
	private static final String getClassName(Object o) {
		return o == null ? "<null>" : o instanceof String ? (String) o : o
				.getClass().getName();
	}

	private static final String getMessage(Object o, String message) {
		return getClassName(o) + ": " + message;
	}

	/**
	 * Handles verbose messages.
	 * 
	 * @param o
	 *            the object calling to the method which produced this verbose
	 *            message.
	 * @param msg
	 *            the verbose message to log.
	 */
	public static final void v(Object o, String msg) {
		if (checkLog(Log.VERBOSE, msg)) {
			Log.v(LOG_TAG, getMessage(o, msg));
		}
	}

	/**
	 * Handles debug messages.
	 * 
	 * @param o
	 *            the object calling to the method which produced this debug
	 *            message.
	 * @param msg
	 *            the debug message to log.
	 */
	public static final void d(Object o, String msg) {
		if (checkLog(Log.DEBUG, msg)) {
			Log.d(LOG_TAG, getMessage(o, msg));
		}
	}

	/**
	 * Handles information messages.
	 * 
	 * @param o
	 *            the object calling to the method which produced this
	 *            information message.
	 * @param msg
	 *            the information message to log.
	 */
	public static final void i(Object o, String msg) {
		if (checkLog(Log.INFO, msg)) {
			Log.i(LOG_TAG, getMessage(o, msg));
		}
	}

	/**
	 * Handles warning messages.
	 * 
	 * @param o
	 *            the object calling to the method which produced this warning
	 *            message.
	 * @param msg
	 *            the warning message to log.
	 */
	public static final void w(Object o, String msg) {
		if (checkLog(Log.WARN, msg)) {
			Log.w(LOG_TAG, getMessage(o, msg));
		}
	}

	/**
	 * Handles error messages.
	 * 
	 * @param o
	 *            the object calling to the method which produced this error
	 *            message.
	 * @param msg
	 *            the error message to log.
	 */
	public static final void e(Object o, String msg) {
		if (checkLog(Log.ERROR, msg)) {
			Log.e(LOG_TAG, getMessage(o, msg));
		}
	}

	/**
	 * Handles error messages.
	 * 
	 * @param o
	 *            the object calling to the method which produced this error
	 *            message.
	 * @param msg
	 *            the error message to log.
	 * @param tr
	 *            the cause of the error loggable.
	 */
	public static final void e(Object o, String msg, Throwable tr) {
		if (checkLog(Log.ERROR, msg)) {
			Log.e(LOG_TAG, getMessage(o, msg), tr);
		}
	}

	/**
	 * Handles exceptions. Prints the class name and the cause of the exception.
	 * 
	 * @param o
	 *            the object calling to the method which produced this exception
	 *            message.
	 * @param tr
	 *            the exception to be logged.
	 */
	public static final void e(Object o, Throwable tr) {
		// The message is the caller's class name, so the line reads "com.x.Foo: com.x.Foo"
		// followed by the stack trace.
		e(o, getClassName(o), tr);
	}
}
