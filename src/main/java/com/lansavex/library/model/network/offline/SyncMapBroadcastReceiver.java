/*
 * Turns a map download broadcast back into a SyncMapBroadcastMessage and routes it by status to
 * one of five abstract callbacks that subclasses supply. Each callback gets both the raw Intent
 * and the parsed message.
 */
package com.lansavex.library.model.network.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telterel.app.utils.Log;

public abstract class SyncMapBroadcastReceiver extends BroadcastReceiver {
	public abstract void onServiceProgress(Context context, Intent intent, SyncMapBroadcastMessage msg);
	public abstract void onServiceError(Context context, Intent intent, SyncMapBroadcastMessage msg);
	public abstract void onServiceCompleted(Context context, Intent intent, SyncMapBroadcastMessage msg);
	public abstract void onServiceStopped(Context context, Intent intent, SyncMapBroadcastMessage msg);
	public abstract void onServiceStarted(Context context, Intent intent, SyncMapBroadcastMessage msg);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(SyncImageBroadcastMessage.class.getName(), "Received download map event");
		
		// With a null context the event is dropped and no callback runs.
		if (context != null) {
			SyncMapBroadcastMessage msg = new SyncMapBroadcastMessage();
			msg.identifier = intent.getAction();
			// Missing extras fall back to defaults: status UNKNOWN, theme id -999 and percent 0.
			// The sender only attaches percent on IN_PROGRESS broadcasts.
			msg.status = intent.getIntExtra(SyncMapBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, SyncMapBroadcastMessage.Status.UNKNOWN);
			msg.themeId = intent.getLongExtra(SyncMapBroadcastMessage.EXTRA_RESULT_THEME_ID, -999L);
			msg.progressPercent = intent.getIntExtra(SyncMapBroadcastMessage.EXTRA_RESULT_PROGRESS_PERCENT, 0);
			msg.errorMessage = null;
			if (intent.hasExtra(SyncMapBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE)) {
				msg.errorMessage = intent.getStringExtra(SyncMapBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE);
			}
			// UNKNOWN, or any status not listed here, matches no branch and produces no callback.
			if (msg.status == SyncMapBroadcastMessage.Status.STARTED) {
				
				onServiceStarted(context, intent, msg);
				
			} else if (msg.status == SyncMapBroadcastMessage.Status.STOPPED) {
				
				onServiceStopped(context, intent, msg);
				
			} else if (msg.status == SyncMapBroadcastMessage.Status.COMPLETED) {
				
				onServiceCompleted(context, intent, msg);
				
			} else if (msg.status == SyncMapBroadcastMessage.Status.IN_PROGRESS) {
				
				onServiceProgress(context, intent, msg);
				
			} else if (msg.status == SyncMapBroadcastMessage.Status.IN_ERROR) {
				
				onServiceError(context, intent, msg);
				
			}
		}
	}
}
