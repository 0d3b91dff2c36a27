package font.utils;

/**
 * Settings shared by ui component library.
 */
public final class BaseAndroidUISettings {

  /**
   * Enables or disables debug logging.
   * 
   * @param debug The value to set the debug mode to. (true/false)
   */
  public static void enableDebugLogging(final boolean debug) {
    // LogP reads this on every call, so the change affects the very next verbose or debug message.
    DEBUG = debug;
  }

  /**
   * BaseAndroid developer debug switch.
   */
  public static boolean DEBUG        = false;

  /**
   * BaseAndroid lifecycle method index.
   */
  public final static int  INDEX_METHOD_LIFECYCLE = -34;
}
