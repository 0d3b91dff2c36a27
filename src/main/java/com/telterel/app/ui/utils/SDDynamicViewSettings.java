/*
 * Holds a global switch that the ui LogP reads to allow verbose and debug output.
 */
package com.telterel.app.ui.utils;

public final class SDDynamicViewSettings {

	public static boolean DEBUG=false;
	
	public static void enableDebugLogging(boolean debug){
		DEBUG=debug;
	}
}
