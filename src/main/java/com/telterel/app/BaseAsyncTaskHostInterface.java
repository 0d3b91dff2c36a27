package com.telterel.app;

import android.content.Context;
import android.view.View;

/**
 * This Interface is implemented by the {@link BaseManager} to host the {@link BaseAsyncTask} instances.
 */
public interface BaseAsyncTaskHostInterface {

	<T extends BaseAsyncTask> void removeAsyncTask(T task);
	/**
	 * Implemented by BaseManager, which forwards these to its current host.
	 */
	Context getContext();
	View getRootView();
	BaseManagerHostInterface getHost();
}
