package com.telterel.app;

import android.content.Context;
import android.view.View;

/**
 * This Interface is implemented by the classes (Activity, Fragment) that host a {@link BaseManager}.
 */
public interface BaseManagerHostInterface {

	/**
	 * An attached manager forwards its own getContext and getRootView calls to these.
	 */
	Context getContext();
	View getRootView();
	
	<T extends BaseManager> T getManager();

	/**
	 * Creates the manager of the host; if null is returned a plain BaseManager is used.
	 */
	BaseManager onCreateManager();

}
