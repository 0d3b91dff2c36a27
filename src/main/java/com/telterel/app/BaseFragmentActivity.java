/*
 * Ties one BaseManager to a FragmentActivity across the activity lifecycle. The manager is reused
 * from a configuration change, restored from the saved Bundle key "ext_mng", or created by
 * onCreateManager() with a plain BaseManager as fallback, then attached. It is detached when
 * handed to the next instance and on a plain destroy; after finish() onDestroy also cancels the
 * tasks of each hosted BaseFragment's manager.
 */
package com.telterel.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telterel.app.utils.ThemesUtils;

/**
 * This class is a FragmentActivity able to host fragments, manage AsyncTask and
 * all the lifecycle management in a simple way.<br>
 * You need to use a {@link BaseManager} subclass to manage the lifecycle.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements BaseManagerHostInterface {
	private boolean finishing = false;
	protected BaseManager manager = null;


	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
        ThemesUtils.onActivityCreateSetTheme(this);

		super.onCreate(savedInstanceState);
		LogPrivate.d("BaseFragmentActivity: " + this.getClass().getSimpleName(), "onCreate");

		try {
			manager = (BaseManager) getLastCustomNonConfigurationInstance();
		}
		catch(Exception e) {
			LogPrivate.e("BaseFragmentActivity: not using BaseManager", e);
		}
		// Set only when the manager comes from the Bundle with loadIndex 0, that is rebuilt from a
		// Parcel; a retained or new manager does not reload.
		boolean loadData = false;
		if (manager == null) {
			if(savedInstanceState != null && savedInstanceState.containsKey("ext_mng")) {
				manager = (BaseManager)savedInstanceState.getParcelable("ext_mng");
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
		manager.onCreate(this);
		if(loadData) {
			manager.loadDataAfterRestore();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Attaches again if the manager was detached while this instance stays alive.
		if(! manager.isAttached()) {
			manager.onCreate(this);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		LogPrivate.d("BaseFragmentActivity: " + this.getClass().getSimpleName(), "onRetainCustomNonConfigurationInstance");
		manager.onDetach();
		return manager;
	}
	
	
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		// The parcel written by BaseManager holds only lastTaskClassName, which lets
		// startAsyncTaskOneShot skip a task class already launched before the restore.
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
		if(finishing) {
			manager.freeResourcesOnFinish();
			manager.onDetach();
			manager = null;
			// The support FragmentManager list is checked for null before iterating; only
			// BaseFragment hosts have a manager to free.
			if(getSupportFragmentManager().getFragments() != null) {
				for(Fragment f : getSupportFragmentManager().getFragments()) {
					if(f instanceof BaseFragment) {
						((BaseFragment)f).getManager().freeResourcesOnFinish();
					}
				}
			}
		}
		else {
			// Not finishing: tasks only lose their host and keep running for the next instance.
			manager.onDetach();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The manager is resumed before the superclass call, letting each task show its progress
		// alert again.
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
	public <T extends BaseManager> T getManager() {
		return (T)manager;
	}

}
