/*
 * Base AsyncTask whose progress alert and completion follow a host, normally a BaseManager.
 * onPreExecute takes a new index from a static counter and shows the alert built by the
 * ProgressBuilder; the host's onResume and onPause show and dismiss it again. onDetach clears the
 * host; a task that finishes or is cancelled meanwhile sets pendingEnd, and endTask then runs in
 * the next onCreate that brings a host. endTask lowers the running counter, dismisses the alert by
 * its index and removes the task from the host's list.
 */
package com.telterel.app;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telterel.app.progressalert.ProgressAlert;
import com.telterel.app.progressalert.ProgressAlertEmpty;
import com.telterel.app.progressalert.ProgressBuilder;

/**
 * This class is the base async task to extend.<br>
 * The progress alert is built by the {@link ProgressBuilder} set with setProgressBuilder
 * and is shown and dismissed following the lifecycle of the host.
 */
public abstract class BaseAsyncTask<Params, Progress, Result, T extends BaseAsyncTaskHostInterface> extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener
{
	/**
	 * Static, so shared by every task: raised in onPreExecute, lowered in endTask.
	 */
	public static int contatoreIstanze = 0;
	/**
	 * Never lowered, so each executed task gets a new index: the first 1, the second 2, and so on.
	 */
	public static int contatoreIndex = 0;
	private int progressIndex = 0;

	private T host = null;
	private ProgressBuilder progressBuilder;
	private boolean pendingEnd = false;

	public BaseAsyncTask(T _asyncTaskManager)
	{
		host = _asyncTaskManager;
		progressBuilder = null;
	}

	@SuppressWarnings("unchecked")
	public <PB extends ProgressBuilder> void setProgressBuilder(PB progressBuilder) {
		this.progressBuilder = progressBuilder;
	}

	public ProgressAlert getProgressAlert()
	{
		ProgressAlert result;
		if(progressBuilder != null) {
			// Needs an attached host, as the context comes from it.
			result = progressBuilder.build(host.getContext());
		} else {
			LogPrivate.i(this, "ATTENZIONE: il ProgressAlert è null. Nessun updateMessage verrà fatto e viene ritornato un ProgressAlertEmpty.");
			result = ProgressAlertEmpty.getInstance();
		}
		return result;
	}

	public T getAsyncTaskManager() {
		return host;
	}

	private void showProgressAlert() {
		if(progressBuilder != null) {
			progressBuilder.build(host.getContext()).show(progressIndex);
		}
	}
	void dismissProgressAlert(int index) {
		if(progressBuilder != null) {
			progressBuilder.build(host.getContext()).dismiss(index);
		}
	}


	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onPreExecute");
		contatoreIstanze++;
		contatoreIndex++;
		progressIndex = contatoreIndex;
		LogPrivate.i(this, "+contatoreIstanze= "+contatoreIstanze+" index="+contatoreIndex);
		showProgressAlert();
	}

	@Override
	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onPostExecute");
		// A null host means onDetach ran and no onCreate has followed yet.
		if(host == null) {
			// ends when onCreate sets a host again
			LogPrivate.w("BaseAsyncTask: " + this.getClass().getSimpleName(), "Activity NULL in the onPostExecute");
			pendingEnd = true;
		} else {
			endTask();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onCancelled");
		if(host == null) {
			// ends when onCreate sets a host again
			pendingEnd = true;
		} else {
			endTask();
		}
	}

	private void endTask() {
		try
		{
			// Any exception here is only logged. The steps after the failing one are skipped.
			contatoreIstanze--;
			LogPrivate.i(this, "-contatoreIstanze= "+contatoreIstanze);
			dismissProgressAlert(progressIndex);
			// With the builder cleared, later onResume and onPause calls from the manager show or
			// dismiss nothing.
			progressBuilder = null;
			this.host.removeAsyncTask(this);
		}
		catch(Exception e)
		{
			LogPrivate.e("BaseAsyncTask: "+ this.getClass().getSimpleName(),"",e);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onCancel");
		// cancel(false) does not interrupt doInBackground; AsyncTask then calls onCancelled
		// instead of onPostExecute, which ends the task.
		this.cancel(false);
	}

	public void onCreate(T host) {
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onCreate");
		this.host = host;
		// pendingEnd survives onCreate(null), so the end waits for a real host.
		if(pendingEnd && host != null) {
			pendingEnd = false;
			endTask();
		}
	}
	public void onResume() {
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onResume");
		showProgressAlert();
	}
	public void onPause() {
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onPause");
		// Passes a fixed index instead of progressIndex; how it is matched is left to the
		// ProgressAlert.
		dismissProgressAlert(-34);
	}
	public void onDetach() {
		LogPrivate.d("BaseAsyncTask: " + this.getClass().getSimpleName(), "onDestroy");
		if(progressBuilder != null) {
			progressBuilder.detach();
		}
		host = null;
	}
}
