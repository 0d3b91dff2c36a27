/*
 * Carries the progress of an image sync from a sender to SyncImageBroadcastReceiver through
 * LocalBroadcastManager. SenderBuilder collects the values, and send() puts them as extras under
 * the EXTRA_* keys, with the identifier as the intent action. The receiver reads them back into
 * the package-private fields here. An IN_PROGRESS broadcast is sent only when its whole percent
 * differs from the last one this builder sent.
 */
package com.lansavex.library.model.network.offline;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;

public class SyncImageBroadcastMessage {

	/**
	 * Sender and receiver share these keys, so renaming one breaks the hand-over of that value.
	 */
	public static final String EXTRA_RESULT_SERVICE_STATUS = "ESS";
	public static final String EXTRA_RESULT_THEME_ID = "ETI";
	public static final String EXTRA_RESULT_FILES_REQUESTS = "ERFR";
	public static final String EXTRA_RESULT_PROGRESS_PERCENT = "ERPP";
	
	public static final String EXTRA_RESULT_FILES_REQUESTS_DOWNLOADED_COUNTER = "ERFRDC";
	public static final String EXTRA_RESULT_FILES_REQUESTS_ERROR_COUNTER = "ERFREC";
	public static final String EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE = "ERFREM";
	public static final String EXTRA_RESULT_FILES_REQUESTS_PERFORMED = "ERFRP";
	
	
	String identifier;
	int status;
	long themeId;
	int totalFilesToDownload;
	int filesRequested;
	int filesDownloadCompleted;
	int filesDownloadInError;
	String errorMessage;
	int progressPercent;
		
	/**
	 * The receiver dispatches STARTED, IN_PROGRESS, COMPLETED and IN_ERROR. UNKNOWN is its default
	 * when the status extra is missing.
	 */
	public static class Status {

		public static final int IN_ERROR = -1;
		public static final int UNKNOWN = 0;
		public static final int STARTED = 1;
		public static final int IN_PROGRESS = 2;
		public static final int COMPLETED = 3;
		public static final int STOPPED = -5; 
	}
	
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * Returns the int status widened to long.
	 */
	public long getStatus() {
		return status;
	}	
	public long getThemeId() {
		return themeId;
	}
	
	public int getTotalFilesToDownload(){
		return this.totalFilesToDownload;
	}
	
	public int getFilesRequested(){
		return this.filesRequested;
	}
	
	public int getFilesDownloadCompleted(){
		return this.filesDownloadCompleted;
	}
	
	public int getFilesDownloadInError(){
		return this.filesDownloadInError;
	}
	
	public String getErrorMessage(){
		return this.errorMessage;
	}
	
	public int getProgressPercent(){
		return this.progressPercent;
	}
	
	public static class SenderBuilder{
		
		/**
		 * getInstance creates a new builder on each call, so repeats are suppressed only when send
		 * is called again on the same builder.
		 */
		long lastPercentPublished = 0;

		private Context ctx;
		
		private String broadcastIdentifier;
		private int status;
		private long themeIdentifier;
		
		private int totalFilesToDownload;		
		/**
		 * The keys read are "filesRequested", "filesDownloadCompleted" and "filesDownloadInError".
		 * A missing key leaves its extra out, and the receiver then reads 0.
		 */
		private Map<String, Integer> downloadsCounter;
		private String errorMessage;
				
		public static SenderBuilder getInstance(Context ctx){
			return new SenderBuilder(ctx);
		}
		
		private SenderBuilder(Context ctx){
			this.ctx = ctx;
		}
		
		public SenderBuilder identifier(String broadcastIdentifier){
			this.broadcastIdentifier = broadcastIdentifier;
			return this;
		}
		
		public SenderBuilder status(int status){
			this.status = status;
			return this;
		}
		
		public SenderBuilder themeIdentifier(long themeId){
			this.themeIdentifier = themeId;
			return this;
		}
		
		public SenderBuilder totalFilesToDownload(int totalFilesToDownload){
			this.totalFilesToDownload = totalFilesToDownload;
			return this;
		}
		
		
		public SenderBuilder downloadMap(Map<String, Integer> downloadMap){
			this.downloadsCounter = downloadMap;
			return this;
		}
		
		public SenderBuilder errorMessage(String errorMessage){
			this.errorMessage = errorMessage;
			return this;
		}
			 
		/**
		 * Synchronized so that concurrent sends on one builder read and update
		 * lastPercentPublished one at a time.
		 */
		public synchronized void send(){
		
			boolean publishProgressPercent = true;
			
			// Without an identifier nothing is broadcast, since the identifier is the action
			// receivers filter on.
			if(broadcastIdentifier != null){
				Intent broadCastIntent = new Intent();
				
				broadCastIntent.setAction(broadcastIdentifier);
				broadCastIntent.putExtra(EXTRA_RESULT_SERVICE_STATUS, status);
				broadCastIntent.putExtra(EXTRA_RESULT_THEME_ID, themeIdentifier);
				broadCastIntent.putExtra(EXTRA_RESULT_FILES_REQUESTS, totalFilesToDownload);

				if(downloadsCounter != null)
				{
					if(downloadsCounter.containsKey("filesRequested"))
					{
						broadCastIntent.putExtra(EXTRA_RESULT_FILES_REQUESTS_PERFORMED, 
								downloadsCounter.get("filesRequested"));
					}
					
					if(downloadsCounter.containsKey("filesDownloadCompleted"))
						broadCastIntent.putExtra(EXTRA_RESULT_FILES_REQUESTS_DOWNLOADED_COUNTER, 
								downloadsCounter.get("filesDownloadCompleted"));
					
					if(downloadsCounter.containsKey("filesDownloadInError"))
						broadCastIntent.putExtra(EXTRA_RESULT_FILES_REQUESTS_ERROR_COUNTER, 
								downloadsCounter.get("filesDownloadInError"));	
				}
				
				if(errorMessage != null &&
						errorMessage.length() > 0)
				{
					broadCastIntent.putExtra(EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE, 
							new String(errorMessage));	
				}
				
				//only publish progress when the percent changes
				if(status == SyncImageBroadcastMessage.Status.IN_PROGRESS){
					
					// IN_PROGRESS needs the map with "filesRequested". For example, 3 requested of
					// 8 gives 37.5, which is published as 37, and a later send still at 37 is
					// dropped.
					Double filesRequested = downloadsCounter.get("filesRequested").doubleValue();
					Double currentPercent = (filesRequested / totalFilesToDownload ) * 100;

					
					publishProgressPercent = currentPercent.intValue() != lastPercentPublished ? true:false;
					
					if(publishProgressPercent){
						broadCastIntent.putExtra(EXTRA_RESULT_PROGRESS_PERCENT, currentPercent.intValue());
						lastPercentPublished = currentPercent.intValue();
					}
				}
				
				// For statuses other than IN_PROGRESS the flag stays true, so they are always
				// sent.
				if(publishProgressPercent)
					LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(broadCastIntent);
			}
		}
	}
}
