/*
 * Setter and getter pair for a view's single QuickFilterListenerInterface callback.
 */
package com.lansavex.library.dynamicview;

public interface QuickFilterInterface {
	void setQuickFilterListener(QuickFilterListenerInterface listener);
	QuickFilterListenerInterface getQuickFilterListener();
}
