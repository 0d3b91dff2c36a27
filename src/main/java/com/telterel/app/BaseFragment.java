package com.telterel.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * This class is a fragment able to manage AsyncTask and
 * all the lifecycle management in a simple way.<br>
 * You need to use a {@link BaseManager} subclass to manage the lifecycle.
 */
public abstract class BaseFragment extends Fragment implements BaseManagerHostInterface
{
	private BaseManager manager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		boolean loadData = false;
		if(savedInstanceState != null) {
			// The manager is saved under two keys. When this first one is found, the branch below
			// is skipped, so the reload check is made here as well.
			manager = (BaseManager) savedInstanceState.getParcelable("exr_svin_mgre");
			if(manager != null && manager.loadIndex == 0) {
				loadData = true;
			}
		}
		if (manager == null) {
			if(savedInstanceState != null && savedInstanceState.containsKey("ext_mng")) {
				manager = (BaseManager)savedInstanceState.getParcelable("ext_mng");
				if(manager != null && manager.loadIndex == 0) {
					loadData = true;
				}
			}
			if(manager == null)
			{
				manager = onCreateManager();
				if (manager == null)
				{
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
	public void onStart() {
		super.onStart();
		if(! manager.isAttached()) {
			manager.onCreate(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		manager.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		manager.onPause();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		// Attaches before the view state is restored. onActivityCreated attaches too, and a
		// repeated onCreate only resets the host and rebinds the tasks.
		manager.onCreate(this);
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		if(manager != null) {
			// Detached before parcelling and attached again afterwards. Only lastTaskClassName is
			// written, so the task list does not survive.
			manager.onDetach();
			outState.putParcelable("exr_svin_mgre", manager);
			outState.putParcelable("ext_mng", manager);
			manager.onCreate(this);
		}
		else {
			LogPrivate.w(this,"onSaveInstanceState: manager = null!!!");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		if(manager!= null) {
			manager.onDetach();
		} else {
			LogPrivate.w(this, "onDestroy: manager = null!!!");
		}
		super.onDestroy();
	}

	@Override
	public Context getContext()
	{
		// getActivity returns null while the fragment is not attached.
		return getActivity();
	}

	@Override
	public View getRootView()
	{
		return getView();
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseManager> T getManager() {
		return (T)manager;
	}

}
