/*
 * DEBUG starts false and is read by LogP to allow verbose and debug messages.
 */
package com.telterel.app.utils;

public final class BaseAndroidSettings {

	public static final int INDEX_METHOD_LIFECYCLE = -34;
	
	
	public static boolean DEBUG=false;
	
	public static void enableDebugLogging(boolean debug){
		DEBUG=debug;
	}
}
