package com.lansavex.library.navigation;

import android.os.Bundle;

/**
 * Implemented by screens whose shown content can be refreshed from Bundle extras.
 */
public interface Refreshable {
	
	/**
	 *  Refreshes the UI using the given bundle data
	 * @param extras data to refresh with
	 */
	public void refreshContent(Bundle extras);
}
