/*
 * Keeps one BaseManager alive for an ActionBarActivity and drives it through the activity
 * lifecycle. onCreate takes the manager retained across a configuration change, else one parcelled
 * into the saved Bundle, else onCreateManager(), else a plain BaseManager, and attaches it. Before
 * a recreation the manager is detached and handed over. finish() sets a flag so onDestroy cancels
 * the tasks of this manager and of each hosted BaseFragment instead of only detaching.
 */
package com.telterel.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.telterel.app.utils.ThemesUtils;

/**
 * This class is an ActionBarActivity able to host fragments, manage AsyncTask and
 * all the lifecycle management in a simple way.<br>
 * You need to use a {@link BaseManager} subclass to manage the lifecycle.
 */
public abstract class BaseActionBarActivity extends ActionBarActivity implements BaseManagerHostInterface {
	private boolean finishing = false;
	protected BaseManager manager = null;


	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
        ThemesUtils.onActivityCreateSetTheme(this);

		super.onCreate(savedInstanceState);
		LogPrivate.d("BaseFragmentActivity: " + this.getClass().getSimpleName(), "onCreate");

		try {
			// Holds the object returned by onRetainCustomNonConfigurationInstance; if it is not a
			// BaseManager the cast throws, the error is logged, and manager stays null.
			manager = (BaseManager) getLastCustomNonConfigurationInstance();
		}
		catch(Exception e) {
			LogPrivate.e("BaseFragmentActivity: not using BaseManager", e);
		}
		boolean loadData = false;
		if (manager == null) {
			if(savedInstanceState != null && savedInstanceState.containsKey("ext_mng")) {
				manager = (BaseManager)savedInstanceState.getParcelable("ext_mng");
				// loadIndex is 0 only for a manager built from a Parcel (the constructor sets -1),
				// so only the Bundle path triggers loadDataAfterRestore.
				if(manager != null && manager.loadIndex == 0) {
					loadData = true;
				}
			}
			if(manager == null)
			{
				manager = (BaseManager)onCreateManager();
				if (manager == null) {
					manager = new BaseManager(this);
				}
			}
		}
		// Attached before loadDataAfterRestore, so that override already has a host and context.
		manager.onCreate(this);
		if(loadData) {
			manager.loadDataAfterRestore();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(! manager.isAttached()) {
			manager.onCreate(this);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		LogPrivate.d("BaseFragmentActivity: " + this.getClass().getSimpleName(), "onRetainCustomNonConfigurationInstance");
		// Clears the host of the manager and its tasks, so the retained object no longer points at
		// this activity; the next instance attaches it in onCreate.
		manager.onDetach();
		return manager;
	}
	
	
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		// Only lastTaskClassName is parcelled, so tasks running at this point are not restored.
		outState.putParcelable("ext_mng", manager);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Override this method to make an action on activity finishing (user pressing the back button)
	 * <p/>
	 * For example to return an intent with data.
	 */
	@Override
	public void finish() {
		finishing = true;
		super.finish();
	}

	protected void onDestroy() {
		// Set only by finish(): on a configuration change the tasks are merely detached to outlive
		// this instance.
		if(finishing) {
			manager.freeResourcesOnFinish();
			manager.onDetach();
			manager = null;
			if(getSupportFragmentManager().getFragments() != null) {
				for(Fragment f : getSupportFragmentManager().getFragments()) {
					if(f instanceof BaseFragment) {
						((BaseFragment)f).getManager().freeResourcesOnFinish();
					}
				}
			}
		}
		else {
            manager.onDetach();
        }
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		manager.onResume();
		super.onResume();
		LogPrivate.d("BaseFragmentActivity: " + this.getClass().getSimpleName(), "onResume");
	}
	
	@Override
	protected void onPause() {
		manager.onPause();
		super.onPause();
		LogPrivate.d("BaseFragmentActivity: " + this.getClass().getSimpleName(), "onPause");
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public View getRootView() {
		return getWindow().getDecorView().getRootView();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends BaseManager> T getManager()
	{
		return (T)manager;
	}

}
