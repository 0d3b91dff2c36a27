package font.utils;

import android.util.Log;

/**
 * Log utility class.
 */
public abstract class LogP {

  private static String LOG_TAG   = "BaseAndroid";
  /**
   * Minimum priority that gets logged. At 3, VERBOSE (2) is dropped even when DEBUG is on.
   */
  private static int    LOG_LEVEL = 3;

  /**
   * Obtain validation status for logging. Check whether debug mode is enabled or logging level is appropriate.
   * 
   * @param priority The priority/type of this log message 2 = Verbose, 3 = Debug, 4 = Info, 5 = Warn, 6 = Error.
   * @param msg The message you would like logged.
   */
  private static boolean checkLog(final int priority, final String msg) {
    // Three filters in order: VERBOSE and DEBUG need the DEBUG switch, the priority must reach
    // LOG_LEVEL, and a null message is never logged. For example, DEBUG (3) with the switch on
    // passes, since 3 >= 3.
    boolean validationOk = true;
    if ((priority == Log.VERBOSE || (priority == Log.DEBUG))
        && !BaseAndroidUISettings.DEBUG) {
      validationOk = false;
    }
    else if (priority < LOG_LEVEL) {
      validationOk = false;
    }
    else if (msg == null) {
      validationOk = false;
    }
    return validationOk;
  }

  /**
   * A String argument is used as the prefix itself, so callers may pass a name instead of an
   * object. null gives "<null>".
   */
  private final static String getClassName(final Object object) {
    if (object == null) {
      return "<null>";
    }
    if (object instanceof String) {
      return (String) object;
    }
    else {
      return object.getClass().getName();
    }
  }

  private final static String getMessage(final Object object, final String msg) {
    // For example, object "Foo" and msg "started" give "Foo: started".
    return getClassName(object) + ": " + msg;
  }

  /**
   * Send a VERBOSE log message.
   * 
   * @param object The class in whose context the log entry to add.
   * @param msg The message you would like logged.
   */
  public static final void v(final Object object, final String msg) {
    // 2 equals Log.VERBOSE. The other levels below use 3 to 6 the same way.
    if (checkLog(2, msg)) {
      Log.v(LOG_TAG, getMessage(object, msg));
    }
  }

  /**
   * Send a DEBUG log message.
   * 
   * @param object The class in whose context the log entry to add.
   * @param msg The message you would like logged.
   */
  public static final void d(final Object object, final String msg) {
    if (checkLog(3, msg)) {
      Log.d(LOG_TAG, getMessage(object, msg));
    }
  }

  /**
   * Send an INFO log message.
   * 
   * @param object The class in whose context the log entry to add.
   * @param msg The message you would like logged.
   */
  public static final void i(final Object object, final String msg) {
    if (checkLog(4, msg)) {
      Log.i(LOG_TAG, getMessage(object, msg));
    }
  }

  /**
   * Send a WARN log message.
   * 
   * @param object The class in whose context the log entry to add.
   * @param msg The message you would like logged.
   */
  public static final void w(final Object object, final String msg) {
    if (checkLog(5, msg)) {
      Log.w(LOG_TAG, getMessage(object, msg));
    }
  }

  /**
   * Send an ERROR log message.
   * 
   * @param object The class in whose context the log entry to add.
   * @param msg The message you would like logged.
   */
  public static final void e(final Object object, final String msg) {
    if (checkLog(6, msg)) {
      Log.e(LOG_TAG, getMessage(object, msg));
    }
  }

  /**
   * Send a ERROR log message and log the exception.
   * 
   * @param object The class in whose context the log entry to add.
   * @param msg The message you would like logged.
   * @param throwable An exception to log.
   */
  public static final void e(final Object object, final String msg, final Throwable throwable) {
    if (checkLog(6, msg)) {
      Log.e(LOG_TAG, getMessage(object, msg), throwable);
    }
  }

  /**
   * Send a ERROR log message and log the exception.
   * 
   * @param object The class in whose context the log entry to add.
   * @param throwable An exception to log.
   */
  public static final void e(final Object object, final Throwable throwable) {
    // The class name doubles as the message, so the output reads "Name: Name" followed by the
    // stack trace.
    e(object, getClassName(object), throwable);
  }
}
