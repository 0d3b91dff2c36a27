/*
 * Lets a context redraw itself when the locale broadcast arrives.
 */
package com.lansavex.library.utils;

public interface LocalizableContext {

	public void onRefreshGUI(String broadcastKey);
	
}
