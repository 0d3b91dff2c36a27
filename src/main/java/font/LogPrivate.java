package font;

import font.utils.LogP;

/**
 * Package-internal log utility class.
 */
class LogPrivate extends LogP {
  // intentionally left blank - base functionality in LogP
}
