/*
 * Carries map download status from a sender to receivers through Android local broadcasts.
 * SenderBuilder keeps status, theme id, percent and error message in its own fields. send() packs
 * them into an Intent whose action is the builder's identifier, using the EXTRA_ keys declared
 * here. SyncMapBroadcastReceiver reads the same keys back into a new instance by setting the
 * package-private fields directly. A value set on a builder stays for every later send until it is
 * overwritten.
 */
package com.lansavex.library.model.network.offline;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class SyncMapBroadcastMessage {
	String identifier;	
	int status;
	long themeId;
	String errorMessage;
	int progressPercent;
		
	public static final String EXTRA_RESULT_SERVICE_STATUS          = "ESS";
	public static final String EXTRA_RESULT_THEME_ID                = "ETI";
	public static final String EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE         = "ERFREM";
	public static final String EXTRA_RESULT_PROGRESS_PERCENT        = "ERPP";
	
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * These codes travel as int extras. A broadcast with no status extra is read as UNKNOWN, and
	 * no callback handles UNKNOWN.
	 */
	public static class Status {
		public final static int UNKNOWN = 0; 
		public final static int STARTED = 1;
		public final static int IN_PROGRESS = 2; 
		public final static int COMPLETED = 3; 
		public final static int IN_ERROR = -1; 
		public final static int STOPPED = -5; 
	}	
	
	public long getStatus() {
		return status;
	}
	
	public long getThemeId() {
		return themeId;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getProgressPercent() {
		return progressPercent;
	}
	
	public static class SenderBuilder {
		private Context ctx;
		private String broadcastIdentifier;	
		private int status;
		private long themeIdentifier;
		private String errorMessage;
		private int percent;
		/**
		 * This starts at 0, so a fresh builder drops an IN_PROGRESS send at 0 percent. The
		 * duplicate check only spans sends made through the same builder.
		 */
		long lastPercentPublished = 0;
		
		public static SenderBuilder getInstance(Context ctx) {
			return new SenderBuilder(ctx);
		}
		
		private SenderBuilder(Context ctx) {
			this.ctx = ctx;
		}
		
		public SenderBuilder identifier(String identifier) {
			this.broadcastIdentifier = identifier;
			return this; 
		}
		public SenderBuilder status(int status) {
			this.status = status;
			return this; 
		}
		public SenderBuilder themeIdentifier(long identifier) {
			this.themeIdentifier = identifier;
			return this; 
		}
		public SenderBuilder percent(int percent) {
			this.percent = percent;
			return this; 
		}
		public SenderBuilder errorMessage(String message) {
			this.errorMessage = message;
			return this; 
		}
		
		/**
		 * Does nothing until an identifier has been set. Synchronized, so building the Intent and
		 * updating lastPercentPublished happen together for each builder.
		 */
		public synchronized void send() {
			if (this.broadcastIdentifier != null) {
				boolean sendMessage = true;
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction(this.broadcastIdentifier);
				broadCastIntent.putExtra(EXTRA_RESULT_SERVICE_STATUS, status);
				broadCastIntent.putExtra(EXTRA_RESULT_THEME_ID, themeIdentifier);
				
				// A null or empty message is left out. A message set once is attached again on
				// later sends of this builder, including non-error ones.
				if (errorMessage != null && errorMessage.length() > 0) {
					broadCastIntent.putExtra(SyncMapBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE, new String(errorMessage));
				}					
				
				// Percent is attached only for IN_PROGRESS. An IN_PROGRESS send with the same percent
				// as the last one this builder published is not sent again.
				if (status == SyncMapBroadcastMessage.Status.IN_PROGRESS) {
					if (lastPercentPublished != this.percent) {
						broadCastIntent.putExtra(SyncMapBroadcastMessage.EXTRA_RESULT_PROGRESS_PERCENT, this.percent);
						lastPercentPublished = this.percent;
					} else {
						sendMessage = false;
					}
				}
				if (sendMessage) { 
					LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(broadCastIntent);
				}				
				
			}
		}
	}	
}
