/*
 * An abstract broadcast receiver that rebuilds a SyncImageBroadcastMessage from the extras set by
 * SenderBuilder.send and passes it to one of four callbacks chosen by status. Subclasses supply
 * the callbacks. A status of UNKNOWN, STOPPED or any other value reaches none of them.
 */
package com.lansavex.library.model.network.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telterel.app.utils.Log;

public abstract class SyncImageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {	
    	
		Log.d(SyncImageBroadcastMessage.class.getName(), "Received download images events");
		
    	// With a null context nothing is read or dispatched.
    	if(context != null){
    		
    		SyncImageBroadcastMessage broadcasrMessage = new SyncImageBroadcastMessage();
    		broadcasrMessage.identifier = intent.getAction();
    		broadcasrMessage.status = intent.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, SyncImageBroadcastMessage.Status.UNKNOWN);
    		// -999 marks a missing theme id. A missing counter or percent reads as 0.
    		broadcasrMessage.themeId = intent.getLongExtra(SyncImageBroadcastMessage.EXTRA_RESULT_THEME_ID , -999L);
    		broadcasrMessage.totalFilesToDownload = intent.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS, 0);
    		
    		broadcasrMessage.filesRequested = intent.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_PERFORMED, 0);
    		broadcasrMessage.filesDownloadCompleted = intent.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_DOWNLOADED_COUNTER, 0);
    		broadcasrMessage.filesDownloadInError = intent.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_COUNTER, 0);
    		
    		broadcasrMessage.progressPercent = intent.getIntExtra(SyncImageBroadcastMessage.EXTRA_RESULT_PROGRESS_PERCENT, 0);
    		
    		// The error message stays null unless the sender added a non-empty one.
    		broadcasrMessage.errorMessage = null;
    		
    		if(intent.hasExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE))
    			broadcasrMessage.errorMessage = intent.getStringExtra(SyncImageBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE);
    			
    		// Each status goes to exactly one callback, and the callback gets the original intent
    		// as well as the parsed message.
    		if(broadcasrMessage.status == SyncImageBroadcastMessage.Status.STARTED)
    			onServiceStarted(context, intent, broadcasrMessage);
    		else if(broadcasrMessage.status == SyncImageBroadcastMessage.Status.COMPLETED)
    			onServiceCompleted(context, intent, broadcasrMessage);
    		else if(broadcasrMessage.status == SyncImageBroadcastMessage.Status.IN_PROGRESS)
    			onServiceProgress(context, intent, broadcasrMessage);
    		else if(broadcasrMessage.status == SyncImageBroadcastMessage.Status.IN_ERROR)
    			onServiceError(context, intent, broadcasrMessage);
    	}
	}
	
	public abstract void onServiceStarted(Context context, Intent intent, SyncImageBroadcastMessage broadcastMessage);
	
	public abstract void onServiceProgress(Context context, Intent intent, SyncImageBroadcastMessage broadcastMessage);
	
	public abstract void onServiceCompleted(Context context, Intent intent, SyncImageBroadcastMessage broadcastMessage);

	public abstract void onServiceError(Context context, Intent intent, SyncImageBroadcastMessage broadcastMessage);
}
