/*
 * Declares an empty public class with no fields or methods.
 */
package com.lansavex.library.utils;

public class ActionBarManager {
}
