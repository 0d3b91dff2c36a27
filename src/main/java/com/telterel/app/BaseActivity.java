package com.telterel.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telterel.app.utils.ThemesUtils;

/**
 * This class is an Activity able to manage AsyncTask and
 * all the lifecycle management in a simple way.<br>
 * You need to use a {@link BaseManager} subclass to manage the lifecycle.
 */
public abstract class BaseActivity extends Activity implements BaseManagerHostInterface {

	private BaseManager manager;
	@SuppressWarnings("unchecked")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        ThemesUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		LogPrivate.d("BaseActivity: " + this.getClass().getSimpleName(), "onCreate");
		// When the retained value is an Object[], it is left aside and a new manager is created
		// below.
		if(getLastNonConfigurationInstance() instanceof Object[])
		{
			LogPrivate.i(this, "Probably use multiple parameter");
		}
		else {
				try {
					// A retained value of another type throws ClassCastException, which is caught.
					// manager stays null and is replaced below.
					manager =(BaseManager) getLastNonConfigurationInstance();
				}
				catch(Exception e) {
					LogPrivate.d(this, "BaseActivity: not using BaseManager");
				}

		}
		if (manager == null) {
			manager = (BaseManager)onCreateManager();
			if (manager == null) {
				manager = new BaseManager(this);
			}
		}
		// Rebinds every task of a retained manager to this activity.
		manager.onCreate(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(! manager.isAttached()) {
			manager.onCreate(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogPrivate.d("BaseActivity: " + this.getClass().getSimpleName(), "onResume");
		manager.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogPrivate.d("BaseActivity: " + this.getClass().getSimpleName(), "onPause");
		manager.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		LogPrivate.d("BaseActivity: " + this.getClass().getSimpleName(), "onRetainNonConfigurationInstance");
		// Tasks drop their host before the manager is handed to the next instance.
		manager.onDetach();
		return manager;
	}
	
	private boolean finishing = false;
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
		// Detach happens on every destroy. Tasks are cancelled and the list dropped only when
		// finish() was called.
		manager.onDetach();
		if(finishing) {
			manager.freeResourcesOnFinish();
			manager = null;
		}
		super.onDestroy();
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
