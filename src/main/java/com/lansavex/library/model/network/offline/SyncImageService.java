/*
 * Downloads a theme's images into the local AQuery file cache on the IntentService worker thread,
 * and reports progress through a notification and through broadcasts built by
 * SyncImageBroadcastMessage. A caller first records the theme in SyncImageServiceUtils' static map
 * of pending intents and starts the service. onHandleIntent proceeds only while that entry exists.
 * It takes URLs from the intent or the database, checks for Wi-Fi (or mobile data when the
 * resource flag allows it), and hands the URLs to a two-thread pool. Each task counts its file as
 * cached, downloaded or failed in a shared counter map; a connectivity receiver and the tasks can
 * set a shared interrupted flag and stop the pool. At the end the result is saved per theme in
 * PrefManager, the pending entry is removed and a completed or error broadcast is sent.
 */
package com.lansavex.library.model.network.offline;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidquery.AQuery;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.network.base.RESTServiceUtils;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.PrefManager;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncImageService extends IntentService {

	public final static String EXTRA_IMAGES_URL_ARRAY = "EIUA";
	public final static String EXTRA_THEME_ID = "ETI";
	public final static String EXTRA_SERVICE_STATUS = "ESS";
	/**
	 * loadUrlsFromDB returns an empty list for this id, and because it is not positive,
	 * onHandleIntent never queries the database for it.
	 */
	public final static long THEME_SHARED_MEDIA = -2L;
	/**
	 * Used when the intent carries no theme id and as the reset value in prepare;
	 * makeStartDownloadOfflineAttachmentsEvent also puts it in intents built with a null theme id.
	 */
	public final static long THEME_NONE = -999L;
	private static final String TAG = SyncImageService.class.getName();
	/**
	 * Id of the foreground progress notification; connection warnings use 200 plus the theme id
	 * instead, so theme 5 posts id 205, which survives when this one is cancelled.
	 */
	private static final int NOTIFICATION_ID = 2;

	/**
	 * Written on the IntentService thread and read by pool threads while they build progress text.
	 */
	volatile int totalFilesToDownload;
	/**
	 * When false, a mobile connection alone does not count as connected in onHandleIntent or in
	 * the per-task recheck.
	 */
	boolean doesAllowDataDownload;
	Theme currentTheme;
	String currentThemeLabel;
	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
	SyncImageBroadcastMessage.SenderBuilder senderBuilder;
	String broadcastIdentifier;
	long currentThemeIdentifier = -1;
	BroadcastReceiver networkConnectionEventsReceiver = null;
	//Executor prepare
	ExecutorService executorsService;
	/**
	 * Recreated for each intent in prepare; once set, the run is saved as not downloaded.
	 */
	AtomicBoolean interrupted;
	/**
	 * Holds four counters, reset in prepare; freeResources nulls the map, which is why the add
	 * methods check for null first.
	 */
	ConcurrentHashMap<String, Integer> downloadsCounter = new ConcurrentHashMap<String, Integer>(4);

	public SyncImageService() {
		super(TAG);
	}


	/**
	 * Synchronized because two pool threads call the add methods and a get followed by a put is
	 * not atomic. Each add method bumps filesRequested and one outcome counter, so filesRequested
	 * equals the sum of the other three; for example, 2 cached, 5 downloaded and 1 failed give 8.
	 */
	private synchronized void addAlreadyCachedFile() {
		if (downloadsCounter != null) {
			downloadsCounter.put("filesRequested", downloadsCounter.get("filesRequested").intValue() + 1);
			downloadsCounter.put("filesAlreadyCached", downloadsCounter.get("filesAlreadyCached").intValue() + 1);
		}
	}

	private synchronized void addDownloadCompletedFile() {
		if (downloadsCounter != null) {
			downloadsCounter.put("filesRequested", downloadsCounter.get("filesRequested").intValue() + 1);
			downloadsCounter.put("filesDownloadCompleted", downloadsCounter.get("filesDownloadCompleted").intValue() + 1);
		}
	}

	private synchronized void addDownloadErrorFile() {
		if (downloadsCounter != null) {
			downloadsCounter.put("filesRequested", downloadsCounter.get("filesRequested").intValue() + 1);
			downloadsCounter.put("filesDownloadInError", downloadsCounter.get("filesDownloadInError").intValue() + 1);
		}
	}

	/**
	 * Removes the progress notification and leaves the foreground state; failures while leaving it
	 * are only printed.
	 */
	private void dissmissNotificationIcon() {
		if (mNotifyManager != null) {
			mNotifyManager.cancel(NOTIFICATION_ID);
			try {
				if (Build.VERSION.SDK_INT >= 11) {
					stopForeground(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must run after currentThemeLabel is set, since the initial text is built from it; tapping
	 * the notification opens MainActivity.
	 */
	private void initNotificationIcon() {

		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setOngoing(false)
				.setOnlyAlertOnce(true)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setContentTitle(getString(R.string.notification_sync_title)).setContentText("Downloading " + currentThemeLabel)
				.setSmallIcon(android.R.drawable.stat_sys_download);
	}

	/**
	 * The service may handle several queued intents one after another, so all per-intent state is
	 * reset here at the start of each one.
	 */
	private void prepare() {
		Log.d(TAG, "Preparing parameters for new intent ....");

		senderBuilder = SyncImageBroadcastMessage.SenderBuilder.getInstance(this);
		doesAllowDataDownload = getResources().getBoolean(R.bool.does_allow_3g_offline_contents_download);
		currentTheme = null;
		currentThemeIdentifier = THEME_NONE;
		currentThemeLabel = "unknown";

		//Initialize executor variables
		downloadsCounter.put("filesRequested", 0);
		downloadsCounter.put("filesAlreadyCached", 0);
		downloadsCounter.put("filesDownloadCompleted", 0);
		downloadsCounter.put("filesDownloadInError", 0);
		totalFilesToDownload = 0;
		interrupted = new AtomicBoolean(false);
	}

	/**
	 * Called from pool threads after each file. With 10 URLs and 3 handled, the text ends in
	 * "3/10" and the bar is at 3 of 10; calling startForeground again re-posts the updated
	 * notification.
	 */
	private void publishNotificationProgress() {
		if (mBuilder != null) {
			mBuilder.setContentText("Downloading " + currentThemeLabel + " contents : " + String.valueOf(downloadsCounter.get("filesRequested")) + "/" + totalFilesToDownload)
					.setProgress(totalFilesToDownload, downloadsCounter.get("filesRequested").intValue(), false);
		}
		if (mNotifyManager != null) {
			try {
				Notification notification = mBuilder.build();
				if (Build.VERSION.SDK_INT >= 11) {
					startForeground(NOTIFICATION_ID, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posted under id 200 plus the theme id and not auto-cancelled, so it stays after the
	 * foreground notification is dismissed.
	 */
	private void publishNotificationConnectionError() {
		if (mBuilder != null) {
			mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
					.setContentText(currentThemeLabel + " download stopped, connection error.")
					.setAutoCancel(false)
					.setProgress(0, 0, false);
		}
		if (mNotifyManager != null) {
			mNotifyManager.notify((int) (200 + currentThemeIdentifier), mBuilder.build());
		}
	}

	//Connection missing (no wifi connection)
	private void publishNotificationConnectionMissing() {
		// Uses the same id as the connection-error notice, so for one theme the latest of the two
		// replaces the other.
		if (mBuilder != null) {
			mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
					.setContentText("Connection missing. Wi-fi connection needed.")
					.setAutoCancel(false)
					.setProgress(0, 0, false);
		}
		if (mNotifyManager != null) {
			mNotifyManager.notify((int) (200 + currentThemeIdentifier), mBuilder.build());
		}
	}

	/**
	 * Clears the progress bar and then drops the foreground notification.
	 */
	private void publishNotificationProgressComplete() {
		if (mBuilder != null) {
			mBuilder
					.setAutoCancel(true)
					.setProgress(0, 0, false);
		}
		dissmissNotificationIcon();
	}

	/**
	 * An indeterminate bar is shown while URLs are being collected, before the total is known.
	 */
	private void publishNotificationRetrievingData() {
		if (mBuilder != null) {
			mBuilder.setContentText("Loading data for theme : " + currentThemeLabel)
					.setProgress(2, 1, true);
		}
		if (mNotifyManager != null) {
			try {
				Notification notification = mBuilder.build();
				if (Build.VERSION.SDK_INT >= 11) {
					startForeground(NOTIFICATION_ID, notification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Status 3 marks a finished run and carries the final counters.
	 */
	private void publishServiceCompleted() {
		if (senderBuilder != null) {
			senderBuilder
					.status(3)
					.totalFilesToDownload(totalFilesToDownload)
					.downloadMap(downloadsCounter)
					.send();
		}
	}

	/**
	 * Status -1 carries the exception text captured in onHandleIntent along with the counters.
	 */
	private void publishServiceError(String errorMessage) {
		if (senderBuilder != null) {
			senderBuilder
					.status(-1)
					.totalFilesToDownload(totalFilesToDownload)
					.downloadMap(downloadsCounter)
					.errorMessage(errorMessage)
					.send();
		}
	}

	private void publishServiceProgress() {
		if (senderBuilder != null) {
			senderBuilder
					.status(2)
					.totalFilesToDownload(totalFilesToDownload)
					.downloadMap(downloadsCounter)
					.send();
		}
	}

	/**
	 * Status 1 is sent once per intent before any URL is loaded; status 2 is sent after each file.
	 */
	private void publishServiceStarted() {
		if (senderBuilder != null) {
			senderBuilder.status(1).send();
		}
	}

	/**
	 * Reloads before writing so that other saved preferences are not overwritten by an older
	 * in-memory copy; the flag is stored under the current theme id.
	 */
	private synchronized void refreshPrefManager(boolean isOfflineContentDownloaded) {
		PrefManager.getInstance().load(this);
		PrefManager.getInstance().setOfflineContentDownloaded(currentThemeIdentifier, isOfflineContentDownloaded);
		PrefManager.getInstance().save(this);
	}

	/**
	 * Only drops references; the pool is shut down in onDestroy before this runs.
	 */
	protected void freeResources() {
		if (executorsService != null) {
			executorsService = null;
		}

		if (downloadsCounter != null) {
			downloadsCounter.clear();
			downloadsCounter = null;
		}

		if (mBuilder != null) {
			mBuilder = null;
		}

		if (mNotifyManager != null) {
			mNotifyManager = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "service started !");
	}

	/**
	 * Runs on the IntentService worker thread and blocks there until every download task has
	 * finished, so queued intents for other themes wait their turn.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "Intent started !");
		// Registered before prepare, so the receiver checks interrupted for null in case it fires
		// first.
		setupNetworkReceiver();
		//Initializing local variables
		prepare();

		Log.d(TAG, "Download images service started");

		// The intent action becomes the identifier carried by every broadcast of this run.
		broadcastIdentifier = intent.getAction();

		currentThemeIdentifier = intent.getLongExtra(EXTRA_THEME_ID, THEME_NONE);

		// A stop event removes the pending entry, so an intent still queued for a stopped theme
		// exits here without downloading.
		if (!SyncImageServiceUtils.isDownloadOfflineEventInPending(currentThemeIdentifier)) {
			Log.d(TAG, "Task should not be performed");
			unsetupNetworkReceiver();
			return;
		} else {
			// Cerchiamo il tema attuale
			try {
				currentTheme = DBManager.getInstance().getTheme(currentThemeIdentifier);
				if (currentTheme != null) {
					currentThemeLabel = currentTheme.getName();
					if (currentThemeLabel != null && currentThemeLabel.length() > 0) {
						// Capitalises the first letter for display, e.g. "beach" becomes "Beach".
						currentThemeLabel = String.valueOf(currentThemeLabel.charAt(0)).toUpperCase() + currentThemeLabel.substring(1);
					}
				}
			} catch (Exception e) {
				// A failed lookup leaves the label as "unknown" and the download still proceeds.
				e.printStackTrace();
			}

			senderBuilder.identifier(broadcastIdentifier).themeIdentifier(currentThemeIdentifier);
			initNotificationIcon();
			publishNotificationRetrievingData();
			publishServiceStarted();

			Collection<String> filesUrl = null;
			boolean urlsLoadFailed = false;

			// URLs sent in the intent take priority; the database is used only when the extra is
			// missing.
			if (intent.hasExtra(EXTRA_IMAGES_URL_ARRAY)) {
				filesUrl = intent.getStringArrayListExtra(EXTRA_IMAGES_URL_ARRAY);
			}

			if (filesUrl == null) {
				Log.w(TAG, "You did not pass extras or data with the Intent.");
				// Only positive ids are looked up. THEME_SHARED_MEDIA and THEME_NONE fall through
				// to an empty list with urlsLoadFailed still false.
				if (currentThemeIdentifier > 0) {
					Log.d(TAG, "Loading urls from db with theme identifer : " + currentThemeIdentifier);
					filesUrl = SyncImageServiceUtils.loadUrlsFromDB(currentThemeIdentifier);
					// Only a null result from the database marks the load as failed; an empty list
					// does not.
					urlsLoadFailed = filesUrl == null;
				}
				// Failed to load urls
				if (filesUrl == null) {
					Log.d(TAG, "No urls passed, initializing empty urls array");
					filesUrl = new ArrayList<String>();
				}
			}

			//Images to download
			totalFilesToDownload = filesUrl.size();

			// Check connection and data allow settings
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final NetworkInfo mData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Wi-Fi always counts, while mobile data counts only when doesAllowDataDownload is
			// true.
			boolean isConnected =
					((mWifi != null && mWifi.isConnected() && mWifi.isAvailable()) ||
							(mData != null && mData.isConnected() && mData.isAvailable() && doesAllowDataDownload));

			if(interrupted!=null && !isConnected){
				interrupted.set(true);
			}

			String errorMessage = null;
			final AQuery aq = new AQuery(this);

			try {
				// With a connection and an empty URL list, the else branch below records the theme
				// as downloaded, unless loading the URLs from the database failed.
				if (aq != null && filesUrl != null && filesUrl.size() > 0 && isConnected) {
					// Two worker threads download in parallel; every URL is queued at once and
					// runs as a thread frees up.
					executorsService = Executors.newFixedThreadPool(2);

					for (final String imgUrl : filesUrl) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// Connectivity is checked again in each task because it may have
								// changed since the run started.
								ConnectivityManager taskConnManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
								NetworkInfo wifiNow = taskConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								NetworkInfo dataNow = taskConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
								boolean doubleCheckIsConnected = ((wifiNow != null && wifiNow.isConnected() && wifiNow.isAvailable()) ||
										(dataNow != null && dataNow.isConnected() && dataNow.isAvailable() && doesAllowDataDownload));
								if (!doubleCheckIsConnected) {
									publishNotificationConnectionError();
								}
								// If the theme was stopped or the connection dropped, the task
								// ends the pool: shutdownNow discards queued tasks and interrupts
								// running ones, and the flag makes the run count as incomplete.
								if (SyncImageServiceUtils.isDownloadOfflineEventInPending(currentThemeIdentifier) && doubleCheckIsConnected) {
									// A file already in the AQuery cache is counted without being
									// downloaded again.
									File imageFileUrl = aq.getCachedFile(imgUrl);
									if (imageFileUrl != null && imageFileUrl.exists()) {
										addAlreadyCachedFile();
										publishNotificationProgress();
										publishServiceProgress();
									} else {
										Log.d(TAG, "Downloading file " + imgUrl);
										boolean downloaded = false;
										try {
											// Throwable is caught so that a failing download is
											// counted as an error instead of ending the task
											// without a count.
											downloaded = RESTServiceUtils.downloadAttachmentSync(SyncImageService.this, imgUrl, false);
										} catch (Throwable t) {
											t.printStackTrace();
										}
										if (downloaded) {
											Log.d(TAG, "Theme image " + imgUrl + " downloaded and added");
											addDownloadCompletedFile();
											publishNotificationProgress();
											publishServiceProgress();
										} else {
											Log.w(TAG, "Theme image " + imgUrl + " NOT downloaded with status ");
											addDownloadErrorFile();
											publishNotificationProgress();
											publishServiceProgress();
										}
									}
								} else {
									executorsService.shutdownNow();
									interrupted.set(true);
								}
							}
						};
						executorsService.execute(runnable);
					}
					// shutdown lets queued tasks finish; awaitTermination also returns true after
					// a shutdownNow, so the interrupted flag decides the result. With 10 URLs and
					// the connection lost after 4, the receiver sets the flag, the rest are
					// discarded, and false is saved.
					executorsService.shutdown();
					if (executorsService.awaitTermination(1, TimeUnit.DAYS)) {
						Log.d(TAG, "Download ended!");
						refreshPrefManager(!interrupted.get());
					} else {
						// Reached only if the tasks run for a full day.
						Log.d(TAG, "Download stopped with timeout !");
						refreshPrefManager(false);
						publishNotificationConnectionError();

					}

				} else if (!isConnected) {
					Log.d(TAG, "Download not started cause no connection!");
					publishNotificationConnectionMissing();
					refreshPrefManager(false);
				} else {
					// Connected with an empty list: the theme is saved as downloaded unless the
					// database load failed.
					refreshPrefManager(!urlsLoadFailed);
				}
			} catch (Exception e) {
				refreshPrefManager(false);
				e.printStackTrace();
				errorMessage = e.getLocalizedMessage();
			}
			// Clears the pending entry so that a later fire call for this theme can start a new
			// run.
			if (SyncImageServiceUtils.isDownloadOfflineEventInPending(currentThemeIdentifier)) {
				SyncImageServiceUtils.removeDownloadOfflineAttachmentsEvent(this, currentThemeIdentifier);
			}
			publishNotificationProgressComplete();
			if (errorMessage != null) {
				publishServiceError(errorMessage);
			} else {
				publishServiceCompleted();
			}
			Log.d(TAG, "Intent stopped !");
			unsetupNetworkReceiver();
		}

	}

	/**
	 * Lets clients bound through LocalBinder see which theme is being processed.
	 */
	public long getCurrentThemeIdentifier() {
		return currentThemeIdentifier;
	}

	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Runs after the intent queue is empty or when the system stops the service. It stops any
	 * running pool, sends a completed broadcast, clears the pending entry and removes the
	 * notification.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		Log.d(TAG, "Service destroyed !");

		if (executorsService != null && !executorsService.isTerminated()) {
			executorsService.shutdownNow();
		}

		publishServiceCompleted();

		if (SyncImageServiceUtils.isDownloadOfflineEventInPending(currentThemeIdentifier)) {
			SyncImageServiceUtils.removeDownloadOfflineAttachmentsEvent(this, currentThemeIdentifier);
		}
		dissmissNotificationIcon();

		// Runs last because the steps above still read the pool, counters and notification
		// objects.
		freeResources();
	}

	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Bound clients receive the running service instance directly, so this works only within
		 * the same process.
		 */
		public SyncImageService getService() {
			// Return this instance of SyncImageService so clients can call public methods
			return SyncImageService.this;
		}
	}

	/**
	 * Installs at most one receiver per service instance. On a connectivity change it sets
	 * interrupted and stops the pool when neither network is up. This check counts mobile data
	 * without consulting doesAllowDataDownload.
	 */
	private void setupNetworkReceiver() {
		if(networkConnectionEventsReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

			networkConnectionEventsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					final NetworkInfo mData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean isConnected =
							(mWifi != null && mWifi.isConnected() && mWifi.isAvailable()) || (mData != null && mData.isConnected() && mData.isAvailable());
					if(interrupted!=null && !isConnected){
						interrupted.set(true);
					}
					if (executorsService != null && !executorsService.isTerminated() && !isConnected) {
						Log.d(TAG, "Connection changed, offline, stopping download...");
						executorsService.shutdownNow();
					}
				}
			};

			registerReceiver(networkConnectionEventsReceiver, intentFilter);
		}
	}

	/**
	 * Called on both exit paths of onHandleIntent, so each intent registers and unregisters its
	 * own receiver.
	 */
	private void unsetupNetworkReceiver() {
		if(networkConnectionEventsReceiver != null) {
			unregisterReceiver(networkConnectionEventsReceiver);
			networkConnectionEventsReceiver = null;
		}
	}

	/**
	 * The static map acts as a registry of pending downloads keyed by theme id. Its methods
	 * synchronize on the class, so they serialise against each other across threads.
	 */
	public static class SyncImageServiceUtils {
		private static ConcurrentHashMap<Long, Intent> servicesIntent = new ConcurrentHashMap<>();

		/**
		 * Builds the service intent: the caller's identifier becomes the action, the URL list is
		 * attached only when given, and a null theme id is replaced by THEME_NONE.
		 */
		private static synchronized Intent makeStartDownloadOfflineAttachmentsEvent(Context context, String identifier, ArrayList<String> imagesList, Long themeId) {

			Intent broadcastIntent = null;

			Log.d(TAG, "Received download images events");
			if (context != null) {
				broadcastIntent = new Intent(context, SyncImageService.class);
				if (broadcastIntent != null) {
					broadcastIntent.setAction(identifier);
					if (imagesList != null) {
						broadcastIntent.putExtra(SyncImageService.EXTRA_IMAGES_URL_ARRAY, imagesList);
					}
					if (themeId != null) {
						broadcastIntent.putExtra(SyncImageService.EXTRA_THEME_ID, themeId.longValue());
					} else {
						broadcastIntent.putExtra(SyncImageService.EXTRA_THEME_ID, SyncImageService.THEME_NONE);
					}
				}
			}
			return broadcastIntent;
		}

		/**
		 * Records a pending theme without starting the service; if an entry already exists, the
		 * existing intent is kept.
		 */
		public synchronized static void appendDownloadOfflineAttachmentsEvent(Long themeId, Intent broadcastIntent) {
			if (!servicesIntent.containsKey(themeId)) {
				servicesIntent.put(themeId, broadcastIntent);
			}
		}

		/**
		 * Starts the service only when the theme has no pending entry, so repeated calls during a
		 * run are ignored. The entry is stored after startService, which means onHandleIntent sees
		 * it because both run inside this synchronized method.
		 */
		public synchronized static void fireStartDownloadOfflineAttachmentsEvent(Context context, String identifier, ArrayList<String> imagesList, Long themeId) {

			Intent broadcastIntent = makeStartDownloadOfflineAttachmentsEvent(context, identifier, imagesList, themeId);

			Log.d(TAG, "Received download images events");
			if (!servicesIntent.containsKey(themeId) && (context != null) && broadcastIntent != null) {
				Log.d(TAG, "Starting download images service");
				context.startService(broadcastIntent);
				servicesIntent.put(themeId, broadcastIntent);
			}
		}


		/**
		 * Removing the entry makes running tasks stop the pool at their next check and makes
		 * queued intents exit at their first check.
		 */
		public synchronized static void fireStopDownloadOfflineAttachmentsEvent(Context context, Long themeId) {
			Log.d(TAG, "Received stop download images events");
			if (servicesIntent.containsKey(themeId)) {
				servicesIntent.remove(themeId);
			}
		}

		public synchronized static boolean isDownloadOfflineEventInPending(Long themeId) {
			return servicesIntent.containsKey(themeId);
		}

		public synchronized static void removeDownloadOfflineAttachmentsEvent(Context context, Long themeId) {
			if (servicesIntent.containsKey(themeId)) {
				servicesIntent.remove(themeId);
			}
		}

		/**
		 * Returns null when the theme lookup throws or the content query throws SQLException, and
		 * an empty list for shared media or an unknown theme. Otherwise it lists the theme's four
		 * images first, then each content's preview, its main image and its media images. Null
		 * URLs are skipped and duplicates are kept.
		 */
		public static Collection<String> loadUrlsFromDB(long themeId) {
			Collection<String> filesUrl = null;
			Log.d(TAG, "Loading files from db with theme id " + themeId);

			if (themeId == THEME_SHARED_MEDIA) {
				filesUrl = new ArrayList<String>();
			} else {

				Theme theme = null;
				try {
					theme = DBManager.getInstance().getTheme(themeId);
					if (theme != null) {
						filesUrl = new ArrayList<String>();
						String iconUrl = theme.getIconUrl(), imageUrl = theme.getImageUrl(), markerUrl = theme.getMarkerUrl(), markerSelectedUrl = theme.getMarkerSelectedUrl();
						if (iconUrl != null) {
							filesUrl.add(iconUrl);
						}
						if (imageUrl != null) {
							filesUrl.add(imageUrl);
						}
						if (markerUrl != null) {
							filesUrl.add(markerUrl);
						}
						if (markerSelectedUrl != null) {
							filesUrl.add(markerSelectedUrl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				// An unknown theme has no URLs.
				if (theme == null) {
					return new ArrayList<String>();
				}
				try {
					// Retrieving all the baseContents details images.
					List<BaseContent> baseContentList = DBManager.getInstance().getBaseContent(LocaleManager.getInstance().getAppLocale(), theme,
							false);
					Log.d(TAG, "Retrieving basecontents details images from database ...");
					if (baseContentList != null) {
						for (BaseContent baseContent : baseContentList) {
							// Adding poi previewImages urls (if any)
							String previewImageUrl = baseContent.getPreviewImageUrl();
							String imageUrl = baseContent.getImageUrl();
							if (previewImageUrl != null) {
								filesUrl.add(previewImageUrl);
							}
							if (imageUrl != null) {
								filesUrl.add(imageUrl);
							}
							List<BaseContentMedia> baseContentImagesList = DBManager.getInstance().getBaseContentMedias(DBCostants.BASECONTENT_MEDIA_TYPE_IMAGE, baseContent);
							if (baseContentImagesList != null) {
								for (BaseContentMedia baseContentImage : baseContentImagesList) {
									// Adding poi media images urls (if any)
									String basecontentImageUrl = baseContentImage.getUrl();
									if (basecontentImageUrl != null) {
										filesUrl.add(basecontentImageUrl);
									}
								}
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					filesUrl = null;
				}
			}
			return filesUrl;
		}

		/**
		 * True only when every URL is already in the cache file store; also true when themeId is
		 * not positive or the load returns null or empty. For example, 5 URLs with 1 missing file
		 * yield false, because once returnValue is false it stays false for the rest of the loop.
		 */
		public static boolean checkUrlFromDBAlreadyDownload(Context ctx, long themeId) {
			boolean returnValue = true;

			AQuery aq = new AQuery(ctx);

			Collection<String> filesUrl = null;
			if (themeId > 0) {
				filesUrl = loadUrlsFromDB(themeId);
			}
			File imageFileUrl;
			if (filesUrl != null) {
				for (String imgUrl : filesUrl) {
					imageFileUrl = aq.getCachedFile(imgUrl);
					if (returnValue && imageFileUrl != null && imageFileUrl.exists()) {
						returnValue = true;

					} else {
						returnValue = false;
					}
				}
			}

			return returnValue;
		}

	}
}
