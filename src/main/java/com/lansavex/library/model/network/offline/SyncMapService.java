/*
 * Downloads the offline map file over HTTP on the IntentService worker thread and writes it to
 * external or app-private storage. Progress is reported through a foreground notification and
 * local broadcasts. SyncMapServiceUtils holds static state shared across the process: a shouldRun
 * flag that callers clear to cancel, and a runningStatus that gates new starts. onHandleIntent
 * checks connectivity, streams the body through a 1 MB buffer while re-checking shouldRun and the
 * network, then records the outcome in PrefManager. prepareToStop then closes the stream, deletes
 * the file if the status is STOPPED, disconnects and resets the status to UNKNOWN.
 */
package com.lansavex.library.model.network.offline;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.PrefManager;

import it.fvg.turismo.fvglive.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncMapService extends IntentService {
	private static final int NOTIFICATION_ID = 3;
    private static final String LOG_TAG = SyncMapService.class.getName();
	public static final int UPDATE_PROGRESS = 8344;
	
	String broadcastIdentifier;
	SyncMapBroadcastMessage.SenderBuilder senderBuilder;	
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;
    HttpURLConnection connection;
    OutputStream output;
    String filePath;
    boolean doesAllowDataDownload;
    
    public static class SyncMapServiceUtils {
    	/**
    	 * Cleared by fireStopDownloadMapEvent and by the IN_ERROR, UNKNOWN and COMPLETED statuses.
    	 * The download loop polls it once per read.
    	 */
    	private   static final AtomicBoolean shouldRun = new AtomicBoolean(false);
    	/**
    	 * Only UNKNOWN lets fireStartDownloadMapEvent start the service. prepareToStop sets it
    	 * back to UNKNOWN at the end of each run.
    	 */
    	private static final AtomicInteger runningStatus = new AtomicInteger(0);
    	
    	/**
    	 * Returns null when context is null. The action carries the identifier that every
    	 * broadcast of the run will use.
    	 */
    	private static synchronized Intent makeStartDownloadMapEvent(Context context, String broadcastIdentifier) {
        	Intent intent = null;
    		Log.d(LOG_TAG, "Received download images events");
    		if (context != null) {
    			intent = new Intent(context, SyncMapService.class);
    			if (intent != null) {
    				intent.setAction(broadcastIdentifier);
    			}
    		}
    		return intent;
        }
    	
        public static synchronized void fireStartDownloadMapEvent(Context context, String broadcastIdentifier) {
        	Intent intent = makeStartDownloadMapEvent(context, broadcastIdentifier);
    		
    		Log.d(LOG_TAG, "Received download map event");
    		
    		// The status is set to STARTED before startService, so a repeated call before the run
    		// resets it sees STARTED and is ignored.
    		if (SyncMapServiceUtils.runningStatus.get() == SyncMapBroadcastMessage.Status.UNKNOWN) {
    			if (context != null && intent != null) {
	    			Log.d(LOG_TAG, "Starting download map service");
	    			SyncMapServiceUtils.runningStatus.set(SyncMapBroadcastMessage.Status.STARTED);
	    			context.startService(intent);
	    			SyncMapServiceUtils.shouldRun.set(true);
    			}
    		}
        }
        
        public synchronized static void fireStopDownloadMapEvent(Context context) {
        	Log.d(LOG_TAG, "Received stop download images events");
        	// Only clears the flag. The running loop notices at its next chunk, marks the run
        	// STOPPED, and prepareToStop then deletes the file.
        	SyncMapServiceUtils.shouldRun.set(false);
        }
        
        public synchronized static void ensureServiceStatus(int newStatus) {
        	SyncMapServiceUtils.runningStatus.set(newStatus);
        	if (newStatus == SyncMapBroadcastMessage.Status.IN_ERROR ||
        		newStatus == SyncMapBroadcastMessage.Status.UNKNOWN ||
        		newStatus == SyncMapBroadcastMessage.Status.COMPLETED) {
        		SyncMapServiceUtils.shouldRun.set(false);
        	}
        }
        
        public synchronized static boolean shouldRun() {
        	return SyncMapServiceUtils.shouldRun.get();
        }
        
        public synchronized static long serviceStatus() {
        	return SyncMapServiceUtils.runningStatus.get();
        }
    }	
	
	public SyncMapService() {
        super(LOG_TAG);    
    }
	
	@Override
    protected void onHandleIntent(Intent intent) {
		boolean stopJob = false;            	
    	prepareToStart();        	
		broadcastIdentifier = intent.getAction();
		// When this resource is false, mobile data never counts as connected; only Wi-Fi does.
		doesAllowDataDownload = getResources().getBoolean(R.bool.does_allow_3g_offline_contents_download);
		senderBuilder.identifier(broadcastIdentifier);	               			 	        			
		initNotificationIcon();
		publishNotificationRetrievingData();
		publishServiceStarted();	
		SyncMapServiceUtils.ensureServiceStatus(SyncMapBroadcastMessage.Status.STARTED);
		String urlToDownload = getResources().getString(R.string.offline_map_url);
		boolean isConnected = true;

		String fileName 	=  DBManager.DATABASE_FILE_MAP_NAME;	
		filePath 	= null;
		output 		= null;
		connection 	= null;
    	
    	try {
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        
	        // If neither Wi-Fi nor allowed mobile data is up, the else branch marks the run
	        // STOPPED without opening a connection.
	        isConnected = (mWifi != null && mWifi.isConnected() && mWifi.isAvailable()) ||  (mData != null && mData.isConnected() && mData.isAvailable() && doesAllowDataDownload == true) ;
	        if (isConnected) {
	        	 URL url = new URL(urlToDownload);
		         connection = (HttpURLConnection) url.openConnection();
		         connection.setUseCaches(false);
		         connection.setDoInput(true);
		         connection.connect();
		            
		         // getContentLength returns -1 when the server sends no length, and the percent
		         // calculation then stays at 0.
		         long fileLength = connection.getContentLength();
		         InputStream input = new BufferedInputStream(connection.getInputStream());
		         boolean existsSd = DBManager.useSDForMap();

		 		// Writes to the external map directory when DBManager says so, otherwise to
		 		// app-private storage (openFileOutput), whose full path filePath keeps.
		 		if (existsSd) {					
		 			File mapDirectory = new File(DBManager.DATABASE_FILE_MAP_PATH);
		 			if(!mapDirectory.exists()){
		 				mapDirectory.mkdir();//if not exist make dir
		 			}
					filePath = DBManager.DATABASE_FILE_MAP_PATH + fileName;
					
					output = new FileOutputStream(filePath);
					
				} else {
					filePath = getFileStreamPath(fileName).getPath();
					output = openFileOutput(fileName, Context.MODE_PRIVATE);					
				}    
				
				byte data[] = new byte[1024 * 1024];
				long total = 0;
				int count, percent = 0;
				int oldPercent = 0;
				// The read runs before stopJob is tested, so after a stop one more chunk is read
				// but not written.
				while ((count = input.read(data)) != -1 && stopJob == false) {
					// Set on every chunk, which replaces STARTED. A STOPPED set below remains only
					// because the loop exits right after.
					SyncMapServiceUtils.ensureServiceStatus(SyncMapBroadcastMessage.Status.IN_PROGRESS);
					mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					mData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					
					isConnected = (mWifi != null && mWifi.isConnected() && mWifi.isAvailable()) ||  (mData != null && mData.isConnected() && mData.isAvailable() && doesAllowDataDownload == true) ;
					// A stop still writes the chunk just read. The loop then ends on its next
					// check.
					if (SyncMapServiceUtils.shouldRun() == false || isConnected == false) {
						stopJob = true;
		        		SyncMapServiceUtils.ensureServiceStatus(SyncMapBroadcastMessage.Status.STOPPED);
		        	} 

			        total += count;
			        output.write(data, 0, count);	
			        // Whole percent via long division: 3 MB of 12 MB gives 25; with no Content-Length
			        // (-1 or 0) it stays 0. Notification and broadcast go out only when it changes,
			        // so there are at most about 100 updates.
			        percent = fileLength > 0 ? Double.valueOf(100*total/fileLength).intValue() : 0;			        
			        if (oldPercent != percent) {
			        	oldPercent = percent;
			        	publishNotificationProgress(percent, total, fileLength);
			        	publishServiceProgress(percent);
			        }
				}  
	        } else {
	        	SyncMapServiceUtils.ensureServiceStatus(SyncMapBroadcastMessage.Status.STOPPED);
	        	stopJob = true;	
	        }
	        
	        // Only a run that reached end of stream marks the content as downloaded. A stop
	        // requested by the user and a lost network both record false, and only a lost network
	        // shows the connection-missing notice.
	        if (!stopJob) {
	        	refreshPrefManager(true);
	        	
	        } else {
	        	if (!isConnected) {
	        		publishNotificationConnectionMissing();
	        	}
	        	refreshPrefManager(false);
			}
        } catch (Exception e) {
        	Log.e(this, e);
        	refreshPrefManager(false);
        	publishNotificationConnectionError();
        	publishServiceError(e.getMessage());
        }  finally     {
        	prepareToStop();  
        }
		
    	// Runs after prepareToStop, so receivers see STOPPED and then COMPLETED on every run,
    	// including successful ones.
    	dissmissNotificationIcon();
		publishServiceCompleted();
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		prepareToStop();
		dissmissNotificationIcon();
		publishServiceCompleted();
    }
	
	
	private void prepareToStart() {
		Log.d(LOG_TAG, "Preparing parameters for new intent ....");
    	senderBuilder = SyncMapBroadcastMessage.SenderBuilder.getInstance(this);    	          	        
    	broadcastIdentifier = null;
    }

	/**
	 * The stream is closed before the delete, and the STOPPED check must run before the status is
	 * reset to UNKNOWN at the end.
	 */
	private void prepareToStop() {
    	publishNotificationServiceStopped();
    	publishServiceStopped();
    	
		if (output != null) {
			try {
				output.flush();
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}       	
		
		// A completed download keeps its file because the status here is still IN_PROGRESS, or
		// STARTED for an empty body.
		if (filePath != null && SyncMapServiceUtils.serviceStatus() == SyncMapBroadcastMessage.Status.STOPPED) {
			// Delete the incomplete File
			File file = new File (filePath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
		
		if (connection != null) {
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SyncMapServiceUtils.ensureServiceStatus(SyncMapBroadcastMessage.Status.UNKNOWN);
    }

	/**
	 * Synchronized, so the load, set and save steps of two calls on this service cannot
	 * interleave.
	 */
	private synchronized void refreshPrefManager(boolean downloaded) {
		PrefManager.getInstance().load(this);
		PrefManager.getInstance().setOfflineContentDownloaded(-1L, downloaded);
		PrefManager.getInstance().save(this);
	}
	
    private void dissmissNotificationIcon() {
        if (mNotifyManager != null) {
        	// On older API levels startForeground was never called, so only the cancel applies
        	// there.
        	mNotifyManager.cancel(NOTIFICATION_ID);
        	try {
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        		stopForeground(true);
	        	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }        
    }

    private void initNotificationIcon() {
    	Intent destinationIntent = new Intent(this, MainActivity.class);
    	
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, destinationIntent, 0);	        
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        // With auto-cancel and a content intent, tapping the notification opens MainActivity and
        // removes the notification.
        mBuilder.setOngoing(false)
        		.setOnlyAlertOnce(true)
        		.setAutoCancel(true)
    		    .setContentIntent(contentIntent)
    		    .setContentTitle(getString(R.string.notification_sync_title))
    		    .setContentText("Downloading map ")
    		    .setSmallIcon(android.R.drawable.stat_sys_download);
    }

    private void publishNotificationRetrievingData() {
    	if (mBuilder != null) {
    		// Shows an indeterminate bar while connecting. Posting through startForeground keeps
    		// the service in the foreground for the download.
    		mBuilder.setContentText("Retrieving map ")
    				.setProgress(2, 1, true);
    	}
    	if (mNotifyManager != null) {
    		try {    	
    			Notification notification = mBuilder.build();
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        		startForeground(NOTIFICATION_ID, notification);
	        	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    private void publishNotificationConnectionMissing() {
    	if (mBuilder != null) {
    		mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
    				.setContentText("Connection missing. Wi-fi connection needed.")
    				.setAutoCancel(false)
    				.setProgress(0, 0, false);    			
    	}
    	
    	if (mNotifyManager != null) {
    		// Posted under an id other than NOTIFICATION_ID with auto-cancel off, so it stays
    		// after dismissNotificationIcon cancels the foreground notification.
    		mNotifyManager.notify(1285, mBuilder.build());
    	}
    }
    
    private void publishNotificationConnectionError() {
    	if (mBuilder != null) {
    		mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
    				.setContentText("Map downloading stopped, connection error.")
    				.setAutoCancel(false)
    				.setProgress(0, 0, false);    			
    	}
    	
    	if (mNotifyManager != null) {
    		mNotifyManager.notify(1285, mBuilder.build());
    	}
    }
    
    private void publishNotificationServiceStopped() {
    	if (mBuilder != null) {
    		mBuilder.setContentText("Stopping download map... ")
        		    .setProgress(2, 1, true);
    	}
    	if (mNotifyManager != null) {
    		try {    	
    			Notification notification = mBuilder.build();
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        		startForeground(NOTIFICATION_ID, notification);
	        	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    
    public static String readableFileSize(long size) {
        // Zero and negative sizes print as "0". For 1536, digitGroups is floor(log 1536 / log
        // 1024) = 1, and 1536 / 1024 gives "1.5 KB". For 1023 the group is 0, giving "1,023 B".
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    
    private void publishNotificationProgress(int percent, long downloadedSize, long totalSize) {
    	if (mBuilder != null) {
    		// Only reached when percent changes, so a download without Content-Length never
    		// updates this text and keeps the indeterminate bar.
    		mBuilder.setContentText("Downloading map... "+readableFileSize(downloadedSize)+" / "+readableFileSize(totalSize))
    				.setProgress(100, percent, false); 
    	}
    	if (mNotifyManager != null) {
    		try {    	
    			Notification notification = mBuilder.build();
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        		startForeground(NOTIFICATION_ID, notification);
	        	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Every publisher reuses the one senderBuilder, so only the status changes per send. The theme
     * id is never set and goes out as 0, and an error message, once set, carries over.
     */
    private void publishServiceCompleted() {
    	if (senderBuilder != null) {
    		senderBuilder.status(SyncMapBroadcastMessage.Status.COMPLETED).send();
    	}
    }
    
    private void publishServiceError(String errorMessage) {
    	if (senderBuilder != null) {
    		senderBuilder.status(SyncMapBroadcastMessage.Status.IN_ERROR).errorMessage(errorMessage).send();
    	}
    }
    
    private void publishServiceProgress(int percent) {
    	if (senderBuilder != null) {
    		senderBuilder.status(SyncMapBroadcastMessage.Status.IN_PROGRESS).percent(percent).send();
    	}
    }
    
    private void publishServiceStarted() {
    	if (senderBuilder != null) {
    		senderBuilder.status(SyncMapBroadcastMessage.Status.STARTED).send();
    	}
    }
    
    private void publishServiceStopped() {
    	if (senderBuilder != null) {
    		senderBuilder.status(SyncMapBroadcastMessage.Status.STOPPED).send();
    	}
    }
}
