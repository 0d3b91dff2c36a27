/*
 * Callback with one no-argument method, onItemListClick, for list item clicks.
 */
package com.lansavex.library.dynamicview;

public interface QuickFilterListenerInterface {
	void onItemListClick();
}
