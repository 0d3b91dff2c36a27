/*
 * Runs as a background service that downloads content from a REST server and stores it in the
 * local SQLite database through DBManager, then syncs the user's wishlists both ways.
 * onHandleRequest handles three actions: config file only, full sync, or wishlist only. A full
 * sync first fetches and stores the config file and rewrites shared media URLs into drawable
 * resource ids. startSync then runs five download-and-persist tasks on a four-thread pool and
 * collects their success flags and errors in one shared SyncResponse. A semaphore makes the
 * itinerary, highlight and Dradalor saves wait until the POI task has finished, and progress is
 * reported through a system notification and through broadcast messages.
 */
package com.lansavex.library.model.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBHelper;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentWishlistRelationship;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.base.RESTClient;
import com.lansavex.library.model.network.base.RESTService;
import com.lansavex.library.model.network.base.RESTServiceUtils;
import com.lansavex.library.model.network.offline.NormalizeTracksService;
import com.lansavex.library.model.network.response.Accomodation;
import com.lansavex.library.model.network.response.AccomodationsResponse;
import com.lansavex.library.model.network.response.Address;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.model.network.response.Descriptions;
import com.lansavex.library.model.network.response.Event;
import com.lansavex.library.model.network.response.EventsResponse;
import com.lansavex.library.model.network.response.Highlight;
import com.lansavex.library.model.network.response.HighlightsResponse;
import com.lansavex.library.model.network.response.Location;
import com.lansavex.library.model.network.response.Media;
import com.lansavex.library.model.network.response.POI;
import com.lansavex.library.model.network.response.POIsResponse;
import com.lansavex.library.model.network.response.Period;
import com.lansavex.library.model.network.response.Route;
import com.lansavex.library.model.network.response.RouteData;
import com.lansavex.library.model.network.response.RoutesResponse;
import com.lansavex.library.model.network.response.SyncResponse;
import com.lansavex.library.model.network.response.VisibilityRules;
import com.lansavex.library.model.network.response.WishlistRequest;
import com.lansavex.library.model.network.response.WishlistResponse;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.ResourcesManager;
import com.lansavex.library.utils.SocialManager;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SyncService extends RESTService {

	/**
	 * Identifier set on the broadcast sender before each request, so receivers can tell sync
	 * progress messages from other broadcasts.
	 */
	public static final String BROADCAST_PROGRESS_ID = "brsyncprog";


	private static final String LOG_TAG = "SyncService";
	public static final int SYNC_CATEGORIES_NUMBER = 5;

	String regId;
	/**
	 * Result of the current request. A new empty BaseResponse replaces it at the start of every
	 * onHandleRequest call; the config or sync branch may then replace it again.
	 */
	BaseResponse response;

	/**
	 * The base URL used by the RESTClient to make requests. It is retrieved from the strings.xml file.<br> 
	 * This string will prepend all base operations with the server.
	 */
	private String baseUrl;

	/**
	 * Created by initNotificationIcon. It stays null until the first config retrieval or sync, and
	 * publishProgress checks for that.
	 */
	NotificationCompat.Builder mBuilder;
	NotificationManager  mNotifyManager;
	/**
	 * Locale string read from the GET_LOCALE request parameter and used to load themes in every
	 * persist step. When a request has no params, the value from the previous request is kept.
	 */
	private String locale;

    public static final String BROADCAST_REQUEST_IS_PERFORMING_SYNC = "brips";
    	/**
    	 * Built lazily on the first request and reused afterwards. publishProgressWithMessage
    	 * sends nothing while it is null.
    	 */
    	SyncBroadcastMessage.SenderBuilder mSenderBuilder;


	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	/**
	 * Handles any broadcast it receives by clearing DBManager's temp instance and stopping this
	 * service. Any failure during that is only printed, so the receiver never throws back to the
	 * system.
	 */
	public class DeleteNotificaitonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {
			try {
				DBManager.clearTempInstance(getApplicationContext());
				stopSelf();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Hands a bound client this exact service instance, so the client can call public methods such
	 * as syncWishlist or startSync directly.
	 */
	public class LocalBinder extends Binder {
		
		/**
		 * Gets the hosted service
		 * @return the hosted service instance
		 */
		public SyncService getService() {
			return SyncService.this;
		}
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		// Removes the sync notifications when the service is destroyed, even if a request left one
		// showing.
		super.onDestroy();
		dissmissNotificationIcon();
	}


	/**
	 * Handles one queued request. The action string must be a RESTAction name, because valueOf
	 * throws for any other value. The return value is the config response for GET_CONFIG_FILE, the
	 * SyncResponse for SYNC_ALL, and an empty BaseResponse for SYNC_WISHLIST or any other action.
	 */
	@Override
	public BaseResponse onHandleRequest(String requestAction, Bundle requestParams) {
        if(mSenderBuilder == null)
        {
            mSenderBuilder = SyncBroadcastMessage.SenderBuilder.getInstance(this);
        }
        // The identifier is set again on every request because the builder is shared and obtained
        // through getInstance.
        mSenderBuilder.identifier(BROADCAST_PROGRESS_ID);

        // Loads locale settings before any work starts. The persist steps read the app locale
        // through LocaleManager to tag every stored row.
        LocaleManager.getInstance().load(this.getApplicationContext());

		RESTClientInterface.RESTAction restAction = RESTClientInterface.RESTAction.valueOf(requestAction);
		response = new BaseResponse();
		// Read again on every request. Every RESTClient call in this class uses this base URL.
		baseUrl = getString(R.string.base_url);
        if (requestParams != null) {
            locale = requestParams.getString(RESTClientInterface.RESTParams.GET_LOCALE.name());
        }
		//Only config file
		if(restAction == RESTClientInterface.RESTAction.GET_CONFIG_FILE) {
			
			Log.d(LOG_TAG, "******************** START RETRIEVE CONFIG FILE ********************"); 
			// An exception from retrieval or from the media rewrites is only printed. If
			// retrieveConfigFile already returned, response keeps that config result even when a
			// later step throws.
			try {
				response = retrieveConfigFile(requestParams);
				Log.d(LOG_TAG, "********* ADD STATIC SHARED MEDIA TO CONFIG FILE STARTED  ********* ");
                replaceSharedMediaWithResId(getApplicationContext());
                addStaticSharedMedia();
				Log.d(LOG_TAG, "********* ADD STATIC SHARED MEDIA TO CONFIG FILE FINISH  ********* ");
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			Log.d(LOG_TAG, "******************** END RETRIEVE CONFIG FILE ********************");

		}
		//Start every sync step in a right order.
		if(restAction == RESTClientInterface.RESTAction.SYNC_ALL) {
			Log.d(LOG_TAG, "******************** START SYNC ********************");
			// This branch has no try block. The config result is passed to startSync, which
			// decides from its validity whether to run the content steps.
			BaseResponse configFileResponse = retrieveConfigFile(requestParams);	
			Log.d(LOG_TAG, "********* ADD STATIC SHARED MEDIA TO CONFIG FILE STARTED  ********* ");
            // The URL-to-resource rewrite runs before the static entries are added. Those entries
            // already store resource ids as their URL and need no rewriting.
            replaceSharedMediaWithResId(getApplicationContext());
			addStaticSharedMedia();
			Log.d(LOG_TAG, "********* ADD STATIC SHARED MEDIA TO CONFIG FILE FINISH  ********* ");
			// response becomes the SyncResponse, which carries one flag per step plus any recorded
			// errors.
			response = startSync(requestParams, configFileResponse);
			Log.d(LOG_TAG, "******************** END SYNC ********************");
			
		}
		
		// Runs only the wishlist exchange; response stays the empty BaseResponse created above.
		if(restAction == RESTClientInterface.RESTAction.SYNC_WISHLIST) {
			syncWishlist();
		}
		
		//Remove the sync notification
		dissmissNotificationIcon();
		
		// The notification has just been cancelled, whichever action ran, so no sync notification
		// outlives a request.
		return response;
	}
	
	/**
	 * Builds an ongoing notification that opens SplashPageActivity when tapped. Earlier
	 * notifications are cancelled first, and nothing is shown until publishProgress posts it. Both
	 * retrieveConfigFile and startSync call this method, so a full sync builds it twice; each call
	 * replaces the builder.
	 */
	private void initNotificationIcon() {
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, SplashPageActivity.class);
		// Request code 0 and no flags, so every call reuses the same pending intent slot for
		// SplashPageActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		dissmissNotificationIcon();
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setOngoing(true)
		  .setOnlyAlertOnce(true)
		  .setAutoCancel(true)
		  .setContentIntent(contentIntent)
		  .setContentTitle(getString(R.string.notification_sync_title))
		  .setContentText(getString(R.string.notification_sync_message))
		  .setSmallIcon(android.R.drawable.ic_popup_sync);
	}

    /**
     * Broadcasts the current sync step message
     */
    private void publishProgressWithMessage(CharSequence message)
    {
        // Does nothing until onHandleRequest has created the sender. With a sender, it sends
        // status 2 with the message text as the justSynced value.
        if(mSenderBuilder != null)
        {
            mSenderBuilder.status(2).justSynced(message.toString()).send();
        }
    }

	/**
	 * Posts the notification under id 0, the same id dissmissNotificationIcon cancels.
	 */
	private void publishProgress(){

		if (mBuilder!=null) {
			// Because the third argument is true, the bar is drawn as indeterminate and the 2 and
			// 1 values do not show as a fraction.
			mBuilder.setProgress(2, 1, true);
		}

        if (mNotifyManager!=null) {
            // Any exception from building or posting is swallowed, so a notification problem never
            // interrupts a sync step.
            try {
                mNotifyManager.notify( 0, mBuilder.build() );
            }
            catch (Exception ex)
            {
            }
        }
	}
	
	private void dissmissNotificationIcon() {
		// Does nothing before initNotificationIcon has obtained the manager. After that it cancels
		// both ids, whether or not either is showing.
		if (mNotifyManager!=null) {
			mNotifyManager.cancel(0);
			mNotifyManager.cancel(98340);
		}
	}
	
    /**
     * Registration of the device to GCM (currently disabled)
     * 
     * @return the registration ID, always null
     * @throws Exception
     */
    public String registerDeviceToGCM() throws Exception {
		
		// No network call is made: the method only logs a warning and returns null, although its
		// signature allows an exception.
		String regid = null;
		
		Log.w(LOG_TAG, "Registrazione al GCM disabilitata"); 
		
		return regid;
    }
	
	/**
	 * Starts a complete synchronization procedure with the data source.<br> 
	 * Downloads the data modified since the last sync, persisting (using SQLite) an internal representation of
	 * all downloaded contents.
	 * @param requestParams 
	 * @param configFileResponse 
	 * @return a <code>SyncResponse</code> object containing all success flags for the single sync steps
	 */
	public BaseResponse startSync(Bundle requestParams, BaseResponse configFileResponse) {		

		//Init system notification manager
		initNotificationIcon();
		// This must come after initNotificationIcon, because publishProgress needs the builder
		// created there.
		publishProgress();
		if (requestParams != null) {
			// Read again because startSync is public and can be called without going through
			// onHandleRequest.
			locale = requestParams.getString(RESTClientInterface.RESTParams.GET_LOCALE.name());
		}
		//Declare object retuned to GUI
		final SyncResponse returnValue = new SyncResponse();
		// Decided once from the config result. Every task submission below checks it, so an
		// invalid config skips all content downloads, while the wishlist sync at the end still
		// runs.
		final boolean doNextStep;
		//Validate configfile
		if(configFileResponse != null && configFileResponse.isValidResponse()) {
			doNextStep = true;
			returnValue.setConfigValid(true);
			publishProgressWithMessage(getResources().getText(R.string.content_description_sync_metadata));
		}
		else {
			doNextStep = false;
			returnValue.setConfigValid(false);
			// The exception message is the config response's localized message, or null when no
			// response was returned at all.
			returnValue.addError(SyncResponse.ErrorType.ERROR_CONFIG_FILE, new Exception(configFileResponse != null ? configFileResponse.getMessageLocalized() : null));
		}
		//Declare thread params and set update start date
        BaseContent bcInstance = null;
        
		// Each content type gets its own copy of the caller's params. A GET_SINCE added for one
		// type then never reaches another type's request.
		final Bundle accomodationsParams = new Bundle(requestParams);
		try {
            // The number is the content type the matching persist method writes: 5 accommodations,
            // 1 POIs, 4 itineraries, 2 highlights, 6 Dradalor points. The newest stored
            // modification date becomes GET_SINCE, so only content changed since then is
            // requested. With no stored content of that type, no GET_SINCE is set and the full
            // list is asked for.
            bcInstance = DBManager.getInstance().getBaseContentWithLastModificationDate(5);
        }
        catch (SQLException e1) {
            e1.printStackTrace();
        }
        if (bcInstance!=null) {
            // putLong replaces any GET_SINCE the caller's bundle already held, so the stored date
            // decides.
            accomodationsParams.putLong(RESTClientInterface.RESTParams.GET_SINCE.name(), bcInstance.getDateModification());
        }

        // Reset before each lookup, so a failed query for the next type cannot reuse the previous
        // type's date.
        bcInstance = null;
		final Bundle poisParams = new Bundle(requestParams);
		try {
            // Types 1 and 3 are what persistPOIs writes for POIs and areas; events are apart below.
            bcInstance = DBManager.getInstance().getBaseContentWithLastModificationDate(1);
        }
        catch (SQLException e1) {
            e1.printStackTrace();
        }
        if (bcInstance!=null) {
            poisParams.putLong(RESTClientInterface.RESTParams.GET_SINCE.name(), bcInstance.getDateModification());
        }

        bcInstance = null;
		final Bundle itinerariesParams = new Bundle(requestParams);
		try {
            bcInstance = DBManager.getInstance().getBaseContentWithLastModificationDate(4);
        }
        catch (SQLException e1) {
            e1.printStackTrace();
        }
        if (bcInstance!=null) {
            itinerariesParams.putLong(RESTClientInterface.RESTParams.GET_SINCE.name(), bcInstance.getDateModification());
        }

        bcInstance = null;
		final Bundle highlightsParams = new Bundle(requestParams);
		try {
            bcInstance = DBManager.getInstance().getBaseContentWithLastModificationDate(2);
        }
        catch (SQLException e1) {
            e1.printStackTrace();
        }
        if (bcInstance!=null) {
            highlightsParams.putLong(RESTClientInterface.RESTParams.GET_SINCE.name(), bcInstance.getDateModification());
        }

        bcInstance = null;
        final Bundle eventParams = new Bundle(requestParams);
        try {
            //Check last event modification date...
            bcInstance = DBManager.getInstance().getEventWithLastModificationDate();
        }
        catch (SQLException e1) {
            e1.printStackTrace();
        }
        if (bcInstance!=null) {
            eventParams.putLong(RESTClientInterface.RESTParams.GET_SINCE.name(), bcInstance.getDateModification());
        }

        bcInstance = null;
		final Bundle dradalorParams = new Bundle(requestParams);
		try {
			// Type 6 is what persistDradalorPOIs writes. The stored hotspot image overrides do not
			// change the modification date used here.
			bcInstance = DBManager.getInstance().getBaseContentWithLastModificationDate(6);
        }
        catch (SQLException e1) {
            e1.printStackTrace();
        }
        if (bcInstance!=null) {
        	dradalorParams.putLong(RESTClientInterface.RESTParams.GET_SINCE.name(), bcInstance.getDateModification());
        }

		//Start a thread pool for the element types. Every task does what follows:
		//1. retrieve metadata (if needed)
		//2. persist metadata (if needed)
        //3.Publish progress by message GUI
		ExecutorService executorServiceRequests = Executors.newFixedThreadPool(4);		
		
		//Accomodations retrieve files and persist all in a single thread
		if(doNextStep) {
			// The pool has four threads and up to five tasks, so the fifth task (Dradalor) waits
			// in the queue until a thread frees up. The accommodations task never touches the
			// semaphore and runs independently of the others.
			executorServiceRequests.execute(new Runnable() {
				public void run() {
					Log.d(LOG_TAG, "********* DOWNLOAD ACCOMODATIONS METADATA STARTED  ********* ");
					try {
						
						BaseResponse response = retrieveAccomodations(accomodationsParams);
						// persistAccomodations catches its own failures and returns an error
						// response. A storage failure therefore shows up as a false flag, not as a
						// recorded error.
						response = persistAccomodations(response);
						
						// returnValue is shared by all tasks; each task writes only its own flag
						// and its own error type.
						returnValue.setAccomodationsValid(response.isValidResponse());
					} catch (Exception e) {
						e.printStackTrace();
						// Reached when the download throws; that exception is recorded under the
						// accommodations error type.
						returnValue.addError(SyncResponse.ErrorType.ERROR_ACCOMODATIONS_FILE, e);
					}
					Log.d(LOG_TAG, "********* DOWNLOAD ACCOMODATIONS METADATA ENDED  ********* ");
				}
			});
		}
		//Next step locker
		final Semaphore semaphore = new Semaphore(0, true);
		
		if(doNextStep) {
			// POI task. The semaphore starts with zero permits, and this task adds the only permit
			// in its finally block. Each later task acquires it, saves, and releases it, so those
			// three saves run one at a time after POIs, in whatever order they acquire. The fair
			// flag hands the permit to waiting threads in arrival order.
			executorServiceRequests.execute(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "********* THREAD POIS STARTED  ********* ");
					try {
						Log.d(LOG_TAG, "********* DOWNLOAD POIS METADATA STARTED  ********* ");
						BaseResponse response = retrievePOIs(poisParams);
						Log.d(LOG_TAG, "********* DOWNLOAD POIS METADATA ENDED  ********* ");
						Log.d(LOG_TAG, "********* SAVE POIS STARTED  ********* ");
						// false marks these rows as non-events, so they stay apart from the events
						// persisted next as type 1 rows.
						response = persistPOIs(response, false);
						// The flag is set before events are handled. A later event failure does
						// not clear it, so the waiting tasks still save.
						returnValue.setPoisValid(response.isValidResponse());
						Log.d(LOG_TAG, "********* SAVE POIS ENDED  ********* ");
                        Log.d(LOG_TAG, "********* DOWNLOAD EVENTS METADATA STARTED  ********* ");
                        // Events are fetched only after POIs are saved, on the same thread.
                        // persistEvents' result is not used for any flag.
                        BaseResponse response2 = retrieveEvents(eventParams);
                        Log.d(LOG_TAG, "********* DOWNLOAD EVENTS METADATA ENDED  ********* ");
                        Log.d(LOG_TAG, "********* SAVE EVENTS STARTED  ********* ");
                        persistEvents(response2);
                        Log.d(LOG_TAG, "********* SAVE EVENTS ENDED  ********* ");
					} catch (Exception e) {
						// Any exception here, from POIs or from events, is recorded under the POI
						// error type. poisValid keeps whatever value it already had.
						returnValue.addError(SyncResponse.ErrorType.ERROR_POIS_FILE, e);
					}
					finally {
						publishProgressWithMessage( SyncService.this.getResources().getText( R.string.content_description_sync_itineraries ) );
						// Released in finally so the waiting tasks wake even after a failure. They
						// then read isPoisValid and skip their save when POIs failed.
						semaphore.release();
	                }
					Log.d(LOG_TAG, "********* THREAD POIS ENDED  ********* ");
				}
			});
		}
		if(doNextStep) {
		executorServiceRequests.execute(new Runnable() {
			@Override
			public void run() {
					Log.d(LOG_TAG, "********* THREAD ITINERARIES STARTED  ********* ");
					// Tracks whether this task holds the permit. Releasing without holding it
					// would add a second permit and let two saves run at once.
					boolean acquired = false;
					try {
						Log.d(LOG_TAG, "********* DOWNLOAD ITINERARIES METADATA STARTED  ********* ");
						BaseResponse response = retrieveItineraries(itinerariesParams);
						Log.d(LOG_TAG, "********* DOWNLOAD ITINERARIES METADATA ENDED  ********* ");
						//Wait for POIs synchronization
						Log.d(LOG_TAG, "********* WAITING FOR SAVING ITINERARIES ...  ********* ");
						// The download above finishes before this wait, so itinerary network time
						// overlaps with POI saving. An interrupt here skips the save and leaves
						// acquired false.
						semaphore.acquire();
						acquired = true;
						//If POIs has been saved
						if(returnValue.isPoisValid()) {
							//Save itineraries
							Log.d(LOG_TAG, "********* SAVE ITINERARIES STARTED  ********* ");
							// Itinerary rows are linked to POI ids through associateItineraryPois,
							// which is why this save needs POIs stored first.
							response = persistItineraries(response);
							returnValue.setItinerariesValid(response.isValidResponse());
							Log.d(LOG_TAG, "********* SAVE ITINERARIES ENDED  ********* ");
						}
					} catch (Exception e) {
						// Covers download, interrupt and save failures alike; persistItineraries'
						// own storage errors come back as an invalid response instead.
						returnValue.addError(SyncResponse.ErrorType.ERROR_ITINERARIES_FILE, e);
					}
					finally {
						if(acquired) {
							// Only the itineraries task publishes the highlights message; the
							// highlights and Dradalor tasks send no progress text.
							publishProgressWithMessage( SyncService.this.getResources().getText( R.string.content_description_sync_highlights ) );
							semaphore.release();
		                }
					}
					Log.d(LOG_TAG, "********* THREAD ITINERARIES ENDED  ********* ");
				}
			});
		}
		
		if(doNextStep) {
			executorServiceRequests.execute(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "********* THREAD HIGHLIGHTS STARTED  ********* ");
					// Same permit handling as the itineraries task: download first, then wait for
					// the single permit, then save only if POIs were stored.
					boolean acquired = false;
					try {
						Log.d(LOG_TAG, "********* DOWNLOAD HIGHLIGHTS METADATA STARTED  ********* ");
						BaseResponse response = retrieveHighlights(highlightsParams);
						Log.d(LOG_TAG, "********* DOWNLOAD HIGHLIGHTS METADATA ENDED  ********* ");
						//Wait for the previous step
						Log.d(LOG_TAG, "********* WAITING FOR SAVING HIGHLIGHTS ...  ********* ");
						semaphore.acquire();
						acquired = true;
						//If POIs have been saved
						if(returnValue.isPoisValid()) {
							//Save highlights
							Log.d(LOG_TAG, "********* SAVE HIGHLIGHTS STARTED  ********* ");
							// Highlights can link to related content through
							// associateHighlightBaseContent, so this save also runs after POIs.
							response = persistHighlights(response);
							returnValue.setHighlightsValid(response.isValidResponse());
							Log.d(LOG_TAG, "********* SAVE HIGHLIGHTS ENDED  ********* ");
						}
					} catch (Exception e) {
						returnValue.addError(SyncResponse.ErrorType.ERROR_HIGHLIGHTS_FILE, e);
					}
					finally {
						if(acquired) {
							// Hands the permit on to whichever waiting task acquires next.
							semaphore.release();
		                }
					}
					Log.d(LOG_TAG, "********* THREAD HIGHLIGHTS ENDED  ********* ");
				}
			});
		}
		
		if(doNextStep) {
			executorServiceRequests.execute(new Runnable() {
				@Override
				public void run() {
					Log.d(LOG_TAG, "********* THREAD DRADALOR STARTED  ********* ");
					// Same pattern as the highlights task. This task is usually queued until a
					// pool thread becomes free.
					boolean acquired = false;
					try {
						Log.d(LOG_TAG, "********* DOWNLOAD DRADALOR METADATA STARTED  ********* ");
						BaseResponse response = retrieveDradalorPOIs(dradalorParams);
						Log.d(LOG_TAG, "********* DOWNLOAD DRADALOR METADATA ENDED  ********* ");
						//Wait for the previous step
						Log.d(LOG_TAG, "********* WAITING FOR SAVING DRADALOR ...  ********* ");
						semaphore.acquire();
						acquired = true;
						//If POIs have been saved
						if(returnValue.isPoisValid()) {
							//Save Dradalor POIs
							Log.d(LOG_TAG, "********* SAVE DRADALOR STARTED  ********* ");
							// The flag comes from the returned response, which is the error
							// response when the transaction failed.
							response = persistDradalorPOIs(response);
							returnValue.setDradalorValid(response.isValidResponse());
							Log.d(LOG_TAG, "********* SAVE DRADALOR ENDED  ********* ");
						}
					} catch (Exception e) {
						returnValue.addError(SyncResponse.ErrorType.ERROR_DRADALOR_FILE, e);
					}
					finally {
						if(acquired) {
							semaphore.release();
		                }
					}
					Log.d(LOG_TAG, "********* THREAD HIGHLIGHTS ENDED  ********* ");
				}
			});
		}
		
		
		//Wait for parallel tasks end
		try {
			// shutdown accepts no new tasks and lets the queued ones finish. awaitTermination
			// waits at most five minutes; after that the method goes on with whatever flags the
			// tasks have set so far.
			executorServiceRequests.shutdown();
			executorServiceRequests.awaitTermination(5, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			// An interrupt while waiting is only printed, and the method carries on as if the wait
			// had finished.
			e.printStackTrace();
		}
		
		//Start service to download all itineraries as json
		if(returnValue.isItinerariesValid()) {
			// Track processing starts only when itineraries were saved in this run; otherwise
			// NormalizeTracksService is not started.
			startDownloadItinerariesJsonFilesService();
		}
		
		
		//Start myFVG sync!
		syncWishlist();
		
		// Holds the config flag, one flag per content step, and any errors the tasks recorded.
		return returnValue;
	}
	
	private void startDownloadItinerariesJsonFilesService() {
		// The intent carries no extras, so the started service works from what is already stored.
		Intent jsonDownloadServIntent = new Intent(this, NormalizeTracksService.class);
		startService(jsonDownloadServIntent);
	}
	
	/**
	 * Performs a call to the server to retrieve the FVG configuration file
	 * @param requestParams 
	 * @return the <code>ConfigFileResponse</code> object
	 * @see ConfigFileResponse POJO
	 */
	public BaseResponse retrieveConfigFile(Bundle requestParams) {
		
		//Init system notification manager
		initNotificationIcon();
		// Shows the notification and then broadcasts the config message before the network call
		// starts.
		publishProgress();
		publishProgressWithMessage(getResources().getText(R.string.content_description_sync_config));
		// The configuration is fetched from the server with the caller's params and stored only
		// when the response is valid.
		BaseResponse response = null;
		Log.d(LOG_TAG, "********* DOWNLOAD CONFIG FILE STARTED  ********* "); 
		
		//Performs call
		try {
			// Any exception becomes a ConfigFileResponse wrapping it, so callers get a response
			// object whose validity they can test instead of an exception.
			response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.GET_CONFIG_FILE, requestParams);
		}
		catch (Exception e) {
			response = new ConfigFileResponse(e);
		}
		Log.d(LOG_TAG, "********* DOWNLOAD CONFIG FILE ENDED  ********* "); 
		//Save config into DB
		if(response != null && response.isValidResponse() && response instanceof ConfigFileResponse) {
			ConfigFileResponse configResponse = (ConfigFileResponse)response;
			
			try {	
				Log.d(LOG_TAG, "********* PERSISTING CONFIG FILE STARTED  ********* ");
				// The config goes both to the database, under the current locale, and to
				// PrefManager. Load runs before set and save so the other stored preferences are
				// kept.
				DBManager.getInstance().persistConfigFile(configResponse, locale);				
				PrefManager.getInstance().load(SyncService.this);					
				PrefManager.getInstance().setConfigFile(configResponse);
				PrefManager.getInstance().save(SyncService.this);
				
				Log.d(LOG_TAG, "********* PERSISTING CONFIG FILE ENDED  ********* ");
				
				Log.d(LOG_TAG, "********* DOWNLOAD THEMES IMAGES STARTED  ********* ");
				// Must follow persistConfigFile, because downloadThemesImages reads the themes
				// back from the database.
				downloadThemesImages();
				Log.d(LOG_TAG, "********* DOWNLOAD THEMES IMAGES ENDED  ********* ");
				
			} catch (Exception e) {
				// A storage failure is only printed; the caller still receives the valid response
				// and treats the config as good.
				e.printStackTrace();
			}
		}

		return response;
	}

    /**
     * Adds the static Wi-Fi shared media to the DB and sets the Wi-Fi hotspot image on the Dradalor contents
     */

    private static void addStaticSharedMedia()
    {
        // Builds four entries that share one database id and differ only in type (marker,
        // markerSel, icon, iconSel). Each URL holds a drawable resource id as a string rather than
        // a web address.
        final List<SharedMedia> list = new ArrayList<SharedMedia>();
        SharedMedia wifiMarker = new SharedMedia();
        wifiMarker.setDatabaseId("Dradalor_categories.name_Wifi");
        wifiMarker.setType("marker");
        wifiMarker.setUrl(String.valueOf(R.drawable.wifi_marker));
        list.add(wifiMarker);

        SharedMedia wifiMarkerSelected = new SharedMedia();
        wifiMarkerSelected.setDatabaseId("Dradalor_categories.name_Wifi");
        wifiMarkerSelected.setType("markerSel");
        wifiMarkerSelected.setUrl(String.valueOf(R.drawable.wifi_marker_sel));
        list.add(wifiMarkerSelected);

        SharedMedia wifiIcon = new SharedMedia();
        wifiIcon.setDatabaseId("Dradalor_categories.name_Wifi");
        wifiIcon.setType("icon");
        wifiIcon.setUrl(String.valueOf(R.drawable.wifi_icon));
        list.add(wifiIcon);

        SharedMedia wifiIconSelctd = new SharedMedia();
        wifiIconSelctd.setDatabaseId("Dradalor_categories.name_Wifi");
        wifiIconSelctd.setType("iconSel");
        wifiIconSelctd.setUrl(String.valueOf(R.drawable.wifi_icon_sel));
        list.add(wifiIconSelctd);

        try {
            // All four writes run in one transaction. A failing persist is logged and the loop
            // continues with the next entry.
            DBManager.getInstance().performInTransaction(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    for (SharedMedia m : list) {
                        try {
                            DBManager.getInstance().persit(m);
                        } catch (Exception e) {
                            Log.e("", "", e);
                        }
                    }

                    return null;
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Set the Wi-Fi hotspot image on the Dradalor contents
        try {
            // Type 6 is the Dradalor type. Every stored point gets the hotspot drawable as both
            // image and preview, the same values persistDradalorPOIs sets.
            List<BaseContent> dradalorPoi = DBManager.getInstance().getBaseContents(6);
            for(BaseContent poi : dradalorPoi){
                poi.setImageUrl(String.valueOf(R.drawable.wifi_hotspot_image));
                poi.setPreviewImageUrl(String.valueOf(R.drawable.wifi_hotspot_image));
                // Each point is written back one by one outside any transaction; a failure stops
                // the remaining points and is only printed.
                DBManager.getInstance().persist(poi);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
    /**
     * Only low, medium, TV and high screen densities trigger the rewrite. On any other density the
     * media URLs are left as they are, and all four cases call the same method.
     */
    public static void replaceSharedMediaWithResId(Context ctx) {
        int screenDensity = ctx.getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                replaceSharedMediaWithResId();
                break;
            case DisplayMetrics.DENSITY_MEDIUM:

                replaceSharedMediaWithResId();
                break;
            case DisplayMetrics.DENSITY_TV:

                replaceSharedMediaWithResId();
                break;
            case DisplayMetrics.DENSITY_HIGH:

                replaceSharedMediaWithResId();
                break;

        }
    }
    /**
     * Runs inside one transaction. For each shared media returned by getSharedMedias(true), the
     * URL is turned into a drawable name and then into a resource id.
     */
    public static void replaceSharedMediaWithResId() {
        try {
            DBManager.getInstance().performInTransaction(new Callable<Void>() {


                @Override
                public Void call() throws Exception {

                    // Each media URL is mapped to a drawable name, and that name to a resource id
                    // in the app's drawables.
                    List<SharedMedia> medias = DBManager.getInstance().getSharedMedias(true);
                    for (SharedMedia currentMedia : medias) {
                        String imageUrl = currentMedia.getUrl();
                        String imageRes = ResourcesManager.getResIdNameFromUrl(imageUrl);
                        Log.d("", "imageRes= " + imageRes);
                        int resId = ResourcesManager.getResIdFromName(imageRes, R.drawable.class);
                        Log.d("", "resId= " + resId);
                        // -1 means no drawable matched the name: that media keeps its URL and is
                        // not written back.
                        if (resId != -1) {
                            currentMedia.setUrl(String.valueOf(resId));
                            try {
                                // The new URL is the resource id as a decimal string, the same
                                // form addStaticSharedMedia uses. A failed write is logged and the
                                // loop goes on.
                                DBManager.getInstance().persit(currentMedia);
                            } catch (Exception e) {
                                Log.e("", "", e);
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Performs a call to the server to retrieve the FVG highlights
	 * @throws Exception 
	 */
	private BaseResponse retrieveHighlights(Bundle requestParams) throws Exception {
		// Returns whatever RESTClient gives back; exceptions propagate to the highlights task,
		// which records them.
		BaseResponse response = null;
		response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_HIGHLIGHTS, requestParams);
		return response;
	}

	/**
	 * Parse the response and saves all the system data composing a FVG highlight as a series rows in 
	 * the local SQLite database.
	 * During this process, all the highlights themes will be persisted as well
	 */
	private BaseResponse persistHighlights(BaseResponse response) {
		// A null or invalid response is returned unchanged, so the caller's isValidResponse check
		// reports the step as failed.
		if(response != null && response.isValidResponse())
		{
			final HighlightsResponse syncResponse;
			// A valid response of another class leaves syncResponse null, and the loop in call()
			// then throws, which ends in the error response below.
			if( response instanceof HighlightsResponse ) {
				syncResponse = (HighlightsResponse)response;
			}
			else {
				syncResponse = null;
			}

			try {
				
				// The whole list is written in one performInTransaction call. An exception for any
				// item ends the loop and is turned into an error response below.
				DBManager.getInstance().performInTransaction(new Callable<Void>() {
					
					HighlightsResponse response = null;
					
					// The anonymous Callable receives the response through this setter, chained
					// onto its creation, and keeps it in its own field for call().
					public Callable<Void> setSyncResponse(HighlightsResponse syncResponse) {
						response = syncResponse;
						return this;
					}
					
					
					@Override
					public Void call() throws Exception {
						
						BaseContent content;
						// Themes are loaded once per call for the current locale and used to
						// filter each highlight's theme ids.
						List<Theme> currentThemes = DBManager.getInstance().getThemes(locale);
						
						// Rows are tagged with the app locale from LocaleManager, not with the
						// locale field used for themes.
						String localeString = LocaleManager.localeToString(LocaleManager.getInstance().getAppLocale(SyncService.this));
						
						for(Highlight child : this.response.getData()) {
							//Parse and instance highlight and its relationships
							content = new BaseContent();
							content.setLocale(localeString);
							content.setBaseContentId(child.getId());
							content.setType(2);
							// Unlike the other content types, a highlight's own type is passed, so
							// the server's widget type wins when present.
							content.setWidgetType(getBaseContentWidgetType(child.getType(), child.getImages(), child.getVideos()));
							// Date and status are null-checked here, so missing values keep the
							// BaseContent defaults.
							if (child.getCreationDate()!= null) {
								content.setDateCreation(child.getCreationDate());
							}
							if (child.getLastModificationDate()!= null) {
								content.setDateModification(child.getLastModificationDate());
							}
							if (child.getStatus()!= null) {
								content.setStatus(child.getStatus());
							}
							content.setTitle(child.getTitle());
							content.setImageUrl(child.getImageUrl());
							content.setPreviewImageUrl(child.getPreviewImageUrl());
							
							
							// The highlight's locality text goes into the location field;
							// coordinates come from getLocation below.
							content.setLocation(child.getLocality());
							
							if(child.getPeriod() != null) {
								Period childPeriod = child.getPeriod();					
								content.setPeriodStart(childPeriod.getStartDate());
								content.setPeriodEnd(childPeriod.getEndDate());
							}

							if(child.getDescriptions() != null) {
								Descriptions childDescriptions = child.getDescriptions();
								content.setDescriptionHTML(childDescriptions.getHtmlDescription());
								content.setDescriptionLong(childDescriptions.getLongDescription());
								content.setDescriptionShort(childDescriptions.getShortDescription());
								content.setDescriptionImage(childDescriptions.getImageDescription());
							}
							if(child.getAddress() != null) {
								Address childAddress = child.getAddress();
								content.setAddressCountry(childAddress.getCountry());
								content.setAddressFull(childAddress.getFullAddress());
								content.setAddressPlace(childAddress.getPlace());
								content.setAddressStreet(childAddress.getStreet());
								content.setAddressZipCode(childAddress.getZipCode());
							}
							if(child.getLocation() != null) {
								Location childLocation = child.getLocation();
								// Missing or empty coordinates are left unset. A non-numeric
								// string throws NumberFormatException, which aborts the whole
								// transaction.
								if(childLocation.getLatitude() != null && childLocation.getLatitude().length() > 0) {
									content.setLatitude(Double.parseDouble(childLocation.getLatitude()));
								}
								if(childLocation.getLongitude() != null && childLocation.getLongitude().length() > 0) {
									content.setLongitude(Double.parseDouble(childLocation.getLongitude()));
								}
							}
							if(child.getVisibilityRules() != null) {
								final VisibilityRules childRules = child.getVisibilityRules();
								// Any missing visibility flag is stored as false. If the rules
								// object is missing entirely, none of the four setters is called.
								content.setOnHomepage((childRules.getOnHomePage() != null) ? (childRules.getOnHomePage()) : false);
								content.setForForeigners((childRules.getForForeigners() != null) ? (childRules.getForForeigners()) : false);
								content.setForLocals((childRules.getForLocals() != null) ? (childRules.getForLocals()) : false);
								content.setForCompatriots((childRules.getForCompatriots() != null) ? (childRules.getForCompatriots()) : false);
							}
                            if(child.getRelatedContent() != null) {
								content.setRelatedContentId(child.getRelatedContent());
								content.setRelatedContentType("");						//non e' previsto dal modello
							}
							if(child.getCategories() != null && child.getCategories().size() > 0) {
								// The list is stored through List.toString: ids "3" and "7" become
								// "[3, 7]". A missing or empty list becomes "".
								content.setCategoriesString(child.getCategories().toString());
							}
							else {
								content.setCategoriesString("");
							}
							if(child.getSubCategories() != null && child.getSubCategories().size() > 0) {
								content.setSubCategoriesString(child.getSubCategories().toString());
							}
							else {
								content.setSubCategoriesString("");
							}
							// Any status other than 1 counts as removal. The row is still
							// persisted with that status, and its relationships are cleared by
							// passing null.
							boolean toDelete = (content.getStatus() != 1L);
							
							//Persists content
							DBManager.getInstance().persist(content);
							
							if(toDelete)
							{
								associateBaseContentCategories(content, null);
								associateBaseContentSubCategories(content, null);
								associateBaseContentThemes(content, currentThemes, null);
								associateHighlightBaseContent(content, null);
								associateBaseContentImages(content, null);
								associateBaseContentVideos(content, null);
							}
							else
							{
								//Persists content categories relationships (clean if needed)
								associateBaseContentCategories(content, child.getCategories());
								
								//Persists content sub-categories relationships (clean if needed)
								associateBaseContentSubCategories(content, child.getSubCategories());
								
								//Persists category themes relationships (clean if needed)
								associateBaseContentThemes(content, currentThemes, child.getThemes());
								
								//Persists highlight base content relationships (clean if needed)
								if(child.getRelatedContent() != null && child.getRelatedContent().length() > 0) {
									// The link is set only for a non-empty related id; otherwise
									// any existing link is cleared.
									associateHighlightBaseContent(content, child.getRelatedContent());
								}
								else {
									associateHighlightBaseContent(content, null);
								}
								
								//Persists POI images relationships and POI videos relationships (clean if needed)
								associateBaseContentImages(content, child.getImages());
								// Both media lists are replaced; a null or empty list clears the
								// stored media of that kind.
								associateBaseContentVideos(content, child.getVideos());
							}
							
						}		
						
						return null;
					}
				}.setSyncResponse(syncResponse));
			}
			catch(Exception ex) {
				ex.printStackTrace();
				// Any failure is returned as a POIsResponse carrying the exception. Callers only
				// test isValidResponse, so the class does not matter to them.
				response = new POIsResponse(ex);
			}
		}
		return response;
	}

	/**
	 * An explicit type wins. Otherwise more than one image gives 2, else at least one video gives
	 * 3, else 1. For example, no type with 1 image and 2 videos gives 3, while 3 images give 2
	 * whatever the videos are.
	 */
	private long getBaseContentWidgetType(final Long type, final List<Media> images, final List<Media> videos) {
		long value;
		
		if(type != null) {
			value = type;
		}
		else {
			//More than one image
			if(images != null && images.size() > 1) {
				value = 2L;
			}
			//At least one video
			else if(videos != null && videos.size() > 0) {
				value = 3L;
			}
			else {
				value = 1L;
			}
		}
		return value;
	}
	
	/**
	 * Performs a call to the server to retrieve the FVG Points Of Interest
	 * @throws Exception 
	 * @param requestParams 
	 */
	private BaseResponse retrievePOIs(Bundle requestParams) throws Exception {
		BaseResponse response = null;
		// Exceptions propagate to the POI task, which records them under the POI error type.
		response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_POIS, requestParams);
		return response;
	}
    /**
     * Performs a call to the server to retrieve the FVG Events
     * @throws Exception
     * @param requestParams
     */
    private BaseResponse retrieveEvents(Bundle requestParams) throws Exception {
        BaseResponse response = null;
        // Called only after POIs have been saved, on the same task thread, with the event
        // GET_SINCE date.
        response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_EVENTS, requestParams);
        return response;
    }

	/**
	 * Parse the response and saves all the system data composing a FVG Point Of Interest as a series rows in 
	 * the local SQLite database.
	 * During this process, all the POI themes will be persisted as well
	 * @param isEvents
	 */
	private BaseResponse persistPOIs(BaseResponse response, boolean isEvents) {
		// Same overall flow as persistHighlights: one transaction, one row per item, then
		// associations or their removal according to status.
		if(response != null && response.isValidResponse())
		{
			final POIsResponse syncResponse;
			if( response instanceof POIsResponse ) {
				syncResponse = (POIsResponse)response;
			}
			else {
				syncResponse = null;
			}
			
			try {
				
				DBManager.getInstance().performInTransaction(new Callable<Void>() {
					
					POIsResponse response = null;
					
					public Callable<Void> setSyncResponse(POIsResponse syncResponse) {
						response = syncResponse;
						return this;
					}
					
					
					@Override
					public Void call() throws Exception {
						
						BaseContent content;
						List<Theme> currentThemes = DBManager.getInstance().getThemes(locale);
						
						String localeString = LocaleManager.localeToString(LocaleManager.getInstance().getAppLocale(SyncService.this));

						
						for(POI child : this.response.getData()) {
							//Parse and instance POI and its relationships
							content = new BaseContent();

                            // Stored on every row, so plain POIs and events can share type 1 yet
                            // stay apart.
                            content.setEvents(isEvents);

							content.setLocale(localeString);
							
							content.setBaseContentId(child.getId());

                            // A POI with a non-empty track or area URL is stored as type 3 instead
                            // of 1.
                            if (child.getTrackOrAreaUrl() != null && child.getTrackOrAreaUrl().length() > 0) {
                                content.setType(3);
                            }
                            else
							    content.setType(1);

							// No server type is passed, so the widget type always comes from the
							// image and video counts.
							content.setWidgetType(getBaseContentWidgetType(null, child.getImages(), child.getVideos()));
							// Date and status are copied without null checks, unlike in
							// persistHighlights.
							content.setDateCreation(child.getCreationDate());
							content.setDateModification(child.getLastModificationDate());
							content.setStatus(child.getStatus());
							content.setTitle(child.getTitle());
							content.setDetailUrl(child.getDetailUrl());
							content.setImageUrl(child.getImageUrl());
							content.setPreviewImageUrl(child.getPreviewImageUrl());
                            // The track or area URL is stored even when empty; only a non-empty
                            // value switches the type to 3.
                            content.setBoundaryPointsUrl(child.getTrackOrAreaUrl());
							content.setLocation(child.getLocality());
                            // The 3D, AR and game codes are copied as they are; a missing value is
                            // stored as null.
                            content.setCode3D(child.getUri3D());
                            content.setCodeAR(child.getUriAR());
                            content.setCodeGame(child.getGame());

                            content.setArea(child.getArea());
							//Period
							if(child.getPeriod() != null) {
								Period childPeriod = child.getPeriod();					
								content.setPeriodStart(childPeriod.getStartDate());
								content.setPeriodEnd(childPeriod.getEndDate());
							}
							//Description
							if(child.getDescriptions() != null) {
								Descriptions childDescriptions = child.getDescriptions();
								content.setDescriptionHTML(childDescriptions.getHtmlDescription());
								content.setDescriptionLong(childDescriptions.getLongDescription());
								content.setDescriptionShort(childDescriptions.getShortDescription());
								content.setDescriptionImage(childDescriptions.getImageDescription());
							}
							//Address
							if(child.getAddress() != null) {
								Address childAddress = child.getAddress();
								content.setAddressCountry(childAddress.getCountry());
								content.setAddressFull(childAddress.getFullAddress());
								content.setAddressPlace(childAddress.getPlace());
								content.setAddressStreet(childAddress.getStreet());
								content.setAddressZipCode(childAddress.getZipCode());
							}
							//Location
							if(child.getLocation() != null) {
								Location childLocation = child.getLocation();
								if(childLocation.getLatitude() != null && childLocation.getLatitude().length() > 0) {
									content.setLatitude(Double.parseDouble(childLocation.getLatitude()));
								}
								if(childLocation.getLongitude() != null && childLocation.getLongitude().length() > 0) {
									content.setLongitude(Double.parseDouble(childLocation.getLongitude()));
								}
							}
                            // These route-like attributes are copied for every POI, whatever its
                            // type.
                            content.setExperience(child.getExperience());
                            content.setDifficulty(child.getDifficulty());
                            content.setDuration(child.getDuration());
                            content.setLength(child.getLength());
                            content.setAccessibility(child.isAccessibility());
                            content.setVehicle(child.getVehicle());
                            content.setGpxOrKmlUrl(child.getGpxOrKmlUrl());



							if(child.getCategories() != null && child.getCategories().size() > 0) {
								content.setCategoriesString(child.getCategories().toString());
							}
							else {
								content.setCategoriesString("");
							}
							if(child.getSubCategories() != null && child.getSubCategories().size() > 0) {
								content.setSubCategoriesString(child.getSubCategories().toString());
							}
							else {
								content.setSubCategoriesString("");
							}
							// Status is read after it has been set from the server value, so a
							// status other than 1 routes the item to the clearing branch.
							boolean toDelete = (content.getStatus() != 1L);
                            // Set after the status check but before persist, so it is stored for
                            // removed items too.
                            content.setPromotur(child.isPromotur());
							//Persists content
							DBManager.getInstance().persist(content);
							
							if(toDelete)
							{
								associateBaseContentCategories(content, null);
								associateBaseContentSubCategories(content, null);
								associateBaseContentThemes(content, currentThemes, null);
								associateBaseContentImages(content, null);
								associateBaseContentVideos(content, null);
                                // Ambients are cleared on removal as well, unlike in
                                // persistAccomodations, which has no ambient links.
                                associateBaseContentAmbients(content, null);

							}
							else
							{
								//Persists content categories relationships (clean if needed)
								associateBaseContentCategories(content, child.getCategories());
								
								//Persists content sub-categories relationships (clean if needed)
								associateBaseContentSubCategories(content, child.getSubCategories());
								
								//Persists category themes relationships (clean if needed)
								associateBaseContentThemes(content, currentThemes, child.getThemes());
								
								//Persists POI images relationships (clean if needed)
								associateBaseContentImages(content, child.getImages());
								
								//Persists POI videos relationships (clean if needed)
								associateBaseContentVideos(content, child.getVideos());
                                // persist related ambients
                                associateBaseContentAmbients(content, child.getAmbient());
							}
							
							
						}		
						
						return null;
					}
				}.setSyncResponse(syncResponse));
			}
			catch(Exception ex) {
				ex.printStackTrace();
				// Any exception in the transaction becomes an error response carrying it; the POI
				// task then sees an invalid result.
				response = new POIsResponse(ex);
			}
		}
		return response;
	}


    /**
     * Parse the response and saves all the system data composing a FVG event as a series rows in
     * the local SQLite database.
     * During this process, the event themes will be persisted as well
     */
    private BaseResponse persistEvents(BaseResponse response) {
        // A null or invalid response is returned unchanged; the POI task does not use the result.
        if(response != null && response.isValidResponse())
        {
            final EventsResponse syncResponse;
            if( response instanceof EventsResponse ) {
                syncResponse = (EventsResponse)response;
            }
            else {
                syncResponse = null;
            }

            try {
                // Labels are read from resources once, before the transaction, and appended for
                // every event below.
                final String labelLocality = getApplicationContext().getResources().getString(R.string.sync_events_locality);
                final String labelAddress = getApplicationContext().getResources().getString(R.string.sync_events_address);
                final String labelPeriod = getApplicationContext().getResources().getString(R.string.sync_events_period);
                final String labelPrices = getApplicationContext().getResources().getString(R.string.sync_events_prices);
                final String labelTimetable = getApplicationContext().getResources().getString(R.string.sync_events_timetable);

                DBManager.getInstance().performInTransaction(new Callable<Void>() {

                    EventsResponse response = null;

                    public Callable<Void> setSyncResponse(EventsResponse syncResponse) {
                        response = syncResponse;
                        return this;
                    }


                    @Override
                    public Void call() throws Exception {

                        BaseContent content;
                        List<Theme> currentThemes = DBManager.getInstance().getThemes(locale);

                        String localeString = LocaleManager.localeToString(LocaleManager.getInstance().getAppLocale(SyncService.this));
                        ArrayList<String> listTheme = new ArrayList<String>();
                        // Every event is given the single theme id "6" in place of whatever themes
                        // came from the server. Only a stored theme with identifier 6 gets linked.
                        listTheme.add("6");
                        for(Event child : this.response.getData()) {
                            //Parse and instance event and its relationships
                            child.setThemes(listTheme);
                            content = new BaseContent();
                            content.setEvents(true);
                            content.setLocale(localeString);
                            content.setBaseContentId(child.getId());
                            // Stored as type 1 with the events flag set, the same type number
                            // plain POIs use.
                            content.setType(1);

                            content.setWidgetType(getBaseContentWidgetType(null, child.getImages(), child.getVideos()));
                            content.setDateCreation(child.getCreationDate());
                            content.setDateModification(child.getLastModificationDate());
                            // Status is fixed at 1, so toDelete below is always false and the
                            // clearing branch never runs for events.
                            content.setStatus(1L);
                            content.setTitle(child.getTitle());
                            content.setDetailUrl(child.getDetailUrl());
                            content.setImageUrl(child.getImageUrl());
                            content.setPreviewImageUrl(child.getPreviewImageUrl());
                            content.setLocation(child.getLocality());
                            content.setCode3D(child.getUri3D());
                            content.setCodeAR(child.getUriAR());
                            content.setCodeGame(child.getGame());

                            content.setArea(child.getArea());
                            //Period
                            if(child.getPeriod() != null) {
                                Period childPeriod = child.getPeriod();
                                content.setPeriodStart(childPeriod.getStartDate());
                                content.setPeriodEnd(childPeriod.getEndDate());
                            }
                            //Description
                            if(child.getDescriptions() != null) {
                                Descriptions childDescriptions = child.getDescriptions();
                                content.setDescriptionHTML(childDescriptions.getHtmlDescription());
                                content.setDescriptionLong(childDescriptions.getLongDescription());
                                content.setDescriptionShort(childDescriptions.getShortDescription());
                                content.setDescriptionImage(childDescriptions.getImageDescription());
                            }
                            //Address
                            if(child.getAddress() != null) {
                                Address childAddress = child.getAddress();
                                content.setAddressCountry(childAddress.getCountry());
                                content.setAddressFull(childAddress.getFullAddress());
                                content.setAddressPlace(childAddress.getPlace());
                                content.setAddressStreet(childAddress.getStreet());
                                content.setAddressZipCode(childAddress.getZipCode());
                            }
                            //Location
                            if(child.getLocation() != null) {
                                Location childLocation = child.getLocation();
                                if(childLocation.getLatitude() != null && childLocation.getLatitude().length() > 0) {
                                    content.setLatitude(Double.parseDouble(childLocation.getLatitude()));
                                }
                                if(childLocation.getLongitude() != null && childLocation.getLongitude().length() > 0) {
                                    content.setLongitude(Double.parseDouble(childLocation.getLongitude()));
                                }
                            }
                            content.setExperience(child.getExperience());
                            content.setVehicle(child.getVehicle());



                            if(child.getCategories() != null && child.getCategories().size() > 0) {
                                content.setCategoriesString(child.getCategories().toString());
                            }
                            else {
                                content.setCategoriesString("");
                            }
                            // Events never carry subcategories: the string is always empty and
                            // neither branch associates any.
                            content.setSubCategoriesString("");

                            //Append the event details to the long description as HTML
                            StringBuilder builder = new StringBuilder();
                            // Builds HTML from the server's long description, then one bold label
                            // per detail with its value right after. For example, description
                            // "Text" and locality "Town" with no address start as
                            // "Text<br/><br/><b>" + locality label + "</b>Town<br/><b>" + address
                            // label + "</b> -".
                            if(content.getDescriptionLong()!=null)
                            {
                                builder.append(content.getDescriptionLong());
                                builder.append("<br/>");
                                builder.append("<br/>");
                            }
                            builder.append("<b>");
                            builder.append(labelLocality);
                            builder.append("</b>");
                            if(child.getLocality()!=null)
                                builder.append(child.getLocality());
                            else
                                builder.append(" -");

                            builder.append("<br/>");
                            builder.append("<b>");
                            builder.append(labelAddress);
                            builder.append("</b>");
                            // Only the street is shown, not the full address; a missing address or
                            // street shows " -".
                            if(child.getAddress()!=null && child.getAddress().getStreet()!=null)
                                builder.append(child.getAddress().getStreet());
                            else
                                builder.append(" -");

                            builder.append("<br/>");
                            builder.append("<b>");
                            builder.append(labelPeriod);
                            builder.append("</b>");

                            // The period's date description text is used, not the start and end
                            // dates stored above.
                            if(child.getPeriod()!=null && child.getPeriod().getDateDescription()!=null)
                                builder.append(child.getPeriod().getDateDescription());
                            else
                                builder.append(" -");


                            builder.append("<br/>");
                            builder.append("<b>");
                            builder.append(labelTimetable);
                            builder.append("</b>");
                            // The timetable is parsed as "yyyy-MM-dd'T'HH:mm:ss" and shown as
                            // "HH.mm": a time of 21:30:00 shows as "21.30". When parsing fails,
                            // nothing follows the label, not even " -".
                            if(child.getTimetable()!=null) {
                                try {
                                    Date d = SyncService.parseTimeTabel.parse(child.getTimetable());
                                    String out = SyncService.formatTimeTabel.format(d);
                                    builder.append(out);
                                } catch(Exception x) {

                                }
                            }
                            else
                                builder.append(" -");

                            builder.append("<br/>");
                            builder.append("<b>");
                            builder.append(labelPrices);
                            builder.append("</b>");
                            if(child.getPrices()!=null)
                                builder.append(child.getPrices());
                            else
                                builder.append(" -");

                            // Replaces the long description set from the server with the built
                            // HTML, which already contains that text.
                            content.setDescriptionLong(builder.toString());
                            boolean toDelete = (content.getStatus() != 1L);
                            //Persists content
                            DBManager.getInstance().persist(content);

                            if(toDelete)
                            {
                                associateBaseContentCategories(content, null);
                                associateBaseContentThemes(content, currentThemes, null);
                                associateBaseContentImages(content, null);
                                associateBaseContentVideos(content, null);
                                associateBaseContentAmbients(content, null);

                            }
                            else
                            {
                                //Persists content categories relationships (clean if needed)
                                associateBaseContentCategories(content, child.getCategories());

                                //Persists category themes relationships (clean if needed)
                                associateBaseContentThemes(content, currentThemes, child.getThemes());

                                //Persists POI images relationships (clean if needed)
                                associateBaseContentImages(content, child.getImages());

                                //Persists POI videos relationships (clean if needed)
                                associateBaseContentVideos(content, child.getVideos());

                                // persist related ambients
                                associateBaseContentAmbients(content, child.getAmbient());
                            }


                        }

                        return null;
                    }
                }.setSyncResponse(syncResponse));
            }
            catch(Exception ex) {
                ex.printStackTrace();
                // Any exception in the transaction becomes an error response carrying it.
                response = new POIsResponse(ex);
            }
        }
        return response;
    }
	/**
	 * Performs a call to the server to retrieve the FVG accommodations
	 * @throws Exception 
	 * @param requestParams 
	 */
	private BaseResponse retrieveAccomodations(Bundle requestParams) throws Exception {
		BaseResponse response = null;
		// Copies the already copied bundle again, so RESTClient cannot change accomodationsParams.
		Bundle params = new Bundle(requestParams);
		response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_ACCOMODATIONS, params);
		return response;
	}
	
	/**
	 * Parse the response and saves all the system data composing a FVG accommodation as a series rows in 
	 * the local SQLite database.
	 * During this process, the accommodation themes will be persisted as well
	 */
	private BaseResponse persistAccomodations(BaseResponse response) {
		// Same structure as the other persist methods. Accommodations differ in that they receive
		// every current theme and have no ambients or subcategory links.
		if(response != null && response.isValidResponse())
		{
			final AccomodationsResponse syncResponse;
			if( response instanceof AccomodationsResponse ) {
				syncResponse = (AccomodationsResponse)response;
			}
			else {
				syncResponse = null;
			}
			
			try {
				
				DBManager.getInstance().performInTransaction(new Callable<Void>() {
					
					AccomodationsResponse response = null;
					
					public Callable<Void> setSyncResponse(AccomodationsResponse syncResponse) {
						response = syncResponse;
						return this;
					}
					
					
					@Override
					public Void call() throws Exception {
						
						BaseContent content;
						List<Theme> currentThemes = DBManager.getInstance().getThemes(locale);
						
						String localeString = LocaleManager.localeToString(LocaleManager.getInstance().getAppLocale(SyncService.this));
						
						for(Accomodation child : this.response.getData()) {
							//Parse and instance accommodation and its relationships
							content = new BaseContent();
							content.setLocale(localeString);
							content.setBaseContentId(child.getId());
							// Type 5 matches the GET_SINCE lookup in startSync.
							content.setType(5);
							content.setWidgetType(getBaseContentWidgetType(null, child.getImages(), child.getVideos()));
							content.setDateCreation(child.getCreationDate());
							content.setDateModification(child.getLastModificationDate());
							content.setStatus(child.getStatus());
							content.setTitle(child.getTitle());
							content.setDetailUrl(child.getDetailUrl());
							content.setImageUrl(child.getImageUrl());
							content.setPreviewImageUrl(child.getPreviewImageUrl());
							content.setLocation(child.getLocality());
							//Period
							if(child.getPeriod() != null) {
								Period childPeriod = child.getPeriod();					
								content.setPeriodStart(childPeriod.getStartDate());
								content.setPeriodEnd(childPeriod.getEndDate());
							}
							//Description
							if(child.getDescriptions() != null) {
								Descriptions childDescriptions = child.getDescriptions();
								content.setDescriptionHTML(childDescriptions.getHtmlDescription());
								content.setDescriptionLong(childDescriptions.getLongDescription());
								content.setDescriptionShort(childDescriptions.getShortDescription());
								content.setDescriptionImage(childDescriptions.getImageDescription());
							}
							//Address
							if(child.getAddress() != null) {
								Address childAddress = child.getAddress();
								content.setAddressCountry(childAddress.getCountry());
								content.setAddressFull(childAddress.getFullAddress());
								content.setAddressPlace(childAddress.getPlace());
								content.setAddressStreet(childAddress.getStreet());
								content.setAddressZipCode(childAddress.getZipCode());
							}
							//Location
							if(child.getLocation() != null) {
								Location childLocation = child.getLocation();
								if(childLocation.getLatitude() != null && childLocation.getLatitude().length() > 0) {
									content.setLatitude(Double.parseDouble(childLocation.getLatitude()));
								}
								if(childLocation.getLongitude() != null && childLocation.getLongitude().length() > 0) {
									content.setLongitude(Double.parseDouble(childLocation.getLongitude()));
								}
							}
                            content.setDifficulty(child.getDifficulty());
                            content.setDuration(child.getDuration());
                            content.setLength(child.getLength());
                            content.setAccessibility(child.isAccessibility());
                            // Stars exist only on accommodations among the persist methods here.
                            content.setStars(child.getStars());
							if(child.getCategories() != null && child.getCategories().size() > 0) {
								content.setCategoriesString(child.getCategories().toString());
							}
							else {
								content.setCategoriesString("");
							}


							// The subcategory string is never set for accommodations; only the
							// category string is.
							boolean toDelete = (content.getStatus() != 1L);
							
							//Persists content
							DBManager.getInstance().persist(content);
							
							if(toDelete)
							{
								associateBaseContentCategories(content, null);
								associateBaseContentSubCategories(content, null);
								// Goes straight to DBManager with null, skipping the id filtering
								// in the private helper.
								DBManager.getInstance().associateBaseContentThemes(content, null);
								associateBaseContentImages(content, null);
								associateBaseContentVideos(content, null);
							}
							else
							{
								//Persists content categories relationships (clean if needed)
								associateBaseContentCategories(content, child.getCategories());
								
								//Associates all the current themes
								DBManager.getInstance().associateBaseContentThemes(content, currentThemes);
								
								//Persists POI images relationships (clean if needed)
								associateBaseContentImages(content, child.getImages());
								
								//Persists POI videos relationships (clean if needed)
								associateBaseContentVideos(content, child.getVideos());

							}
						}		
						
						return null;
					}
				}.setSyncResponse(syncResponse));
			}
			catch(Exception ex) {
				ex.printStackTrace();
				// Any exception in the transaction becomes an error response carrying it.
				response = new POIsResponse(ex);
			}
		}
		return response;
	}

	/**
	 * Performs a call to the server to retrieve the FVG Itineraries
	 * @throws Exception 
	 */
	private BaseResponse retrieveItineraries(Bundle requestParams) throws Exception {
		// Exceptions propagate to the itineraries task before it starts waiting for the POI step.
		BaseResponse response = null;
		response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_ROUTES, requestParams);
		return response;
	}

	/**
	 * Parse the response and saves all the system data composing a FVG Itinerary as a series rows in 
	 * the local SQLite database.
	 */
	private BaseResponse persistItineraries(BaseResponse response) {
		// Same structure as the other persist methods, plus route start and end points, POI links,
		// and deletion of removed rows.
		if(response != null && response.isValidResponse())
		{
			final RoutesResponse syncResponse;
			if( response instanceof RoutesResponse ) {
				syncResponse = (RoutesResponse)response;
			}
			else {
				syncResponse = null;
			}
			
			try {
				
				DBManager.getInstance().performInTransaction(new Callable<Void>() {
					
					RoutesResponse response = null;
					
					public Callable<Void> setSyncResponse(RoutesResponse syncResponse) {
						response = syncResponse;
						return this;
					}
					
					
					@Override
					public Void call() throws Exception {
						
						BaseContent content;
						List<Theme> currentThemes = DBManager.getInstance().getThemes(locale);
						
						String localeString = LocaleManager.localeToString(LocaleManager.getInstance().getAppLocale(SyncService.this));
						
						for(Route child : this.response.getData()) {
							//Parse and instance itinerary and its relationships
							content = new BaseContent();
							content.setLocale(localeString);
							content.setBaseContentId(child.getId());
							// Type 4 matches the itinerary GET_SINCE lookup in startSync.
							content.setType(4);
							content.setWidgetType(getBaseContentWidgetType(null, child.getImages(), child.getVideos()));
							content.setDateCreation(child.getCreationDate());
							content.setDateModification(child.getLastModificationDate());
							content.setStatus(child.getStatus());
							content.setTitle(child.getTitle());
                            content.setImageUrl(child.getImageUrl());
                            content.setPreviewImageUrl(child.getPreviewImageUrl());
                            // The track URL stored here is what NormalizeTracksService can process
                            // after a successful save.
                            content.setBoundaryPointsUrl(child.getTrackOrAreaUrl());
                            content.setLocation(child.getLocality());
							//Period
							if(child.getPeriod() != null) {
								Period childPeriod = child.getPeriod();					
                                content.setPeriodStart(childPeriod.getStartDate());
								content.setPeriodEnd(childPeriod.getEndDate());
							}
							//Description
							if(child.getDescriptions() != null) {
								Descriptions childDescriptions = child.getDescriptions();
								content.setDescriptionHTML(childDescriptions.getHtmlDescription());
								content.setDescriptionLong(childDescriptions.getLongDescription());
								content.setDescriptionShort(childDescriptions.getShortDescription());
								content.setDescriptionImage(childDescriptions.getImageDescription());
							}
							//Address
							if(child.getAddress() != null) {
								Address childAddress = child.getAddress();
								content.setAddressCountry(childAddress.getCountry());
								content.setAddressFull(childAddress.getFullAddress());
								content.setAddressPlace(childAddress.getPlace());
								content.setAddressStreet(childAddress.getStreet());
								content.setAddressZipCode(childAddress.getZipCode());
							}
                            // The 3D, AR and game codes are copied as they are; a missing value is
                            // stored as null.
                            content.setCode3D(child.getUri3D());
                            content.setCodeAR(child.getUriAR());
                            content.setCodeGame(child.getGame());
							//Location
							if(child.getLocation() != null) {
								Location childLocation = child.getLocation();
								if(childLocation.getLatitude() != null && childLocation.getLatitude().length() > 0) {
									content.setLatitude(Double.parseDouble(childLocation.getLatitude()));
								}
								if(childLocation.getLongitude() != null && childLocation.getLongitude().length() > 0) {
									content.setLongitude(Double.parseDouble(childLocation.getLongitude()));
								}
							}
                            content.setDifficulty(child.getDifficulty());
                            content.setDuration(child.getDuration());
                            content.setLength(child.getLength());
                            content.setExperience(child.getExperience());
                            content.setVehicle(child.getVehicle());
                            content.setAccessibility(child.isAccessibility());
                            content.setGuided(child.isGuided());
                            content.setGpxOrKmlUrl(child.getGpxOrKmlUrl());

                            RouteData childRouteData = null;
                            // When route data is present, both its start and end locations must be
                            // present too, because they are read without a null check. A missing
                            // one throws and aborts the whole transaction.
                            if(child.getRouteData() != null) {
                                childRouteData = child.getRouteData();

                                Location childRouteDataStartLocation = childRouteData.getStartLocation();
                                // Missing or empty coordinates leave the start or end value unset;
                                // a non-numeric string throws and aborts the transaction.
                                if(childRouteDataStartLocation.getLatitude() != null && childRouteDataStartLocation.getLatitude().length() > 0) {
									content.setStartLatitude(Double.parseDouble(childRouteDataStartLocation.getLatitude()));
								}
								if(childRouteDataStartLocation.getLongitude() != null && childRouteDataStartLocation.getLongitude().length() > 0) {
									content.setStartLongitude(Double.parseDouble(childRouteDataStartLocation.getLongitude()));
								}


                                Location childRouteDataEndLocation = childRouteData.getEndLocation();
                                if(childRouteDataEndLocation.getLatitude() != null && childRouteDataEndLocation.getLatitude().length() > 0) {
									content.setEndLatitude(Double.parseDouble(childRouteDataEndLocation.getLatitude()));
								}
								if(childRouteDataEndLocation.getLongitude() != null && childRouteDataEndLocation.getLongitude().length() > 0) {
									content.setEndLongitude(Double.parseDouble(childRouteDataEndLocation.getLongitude()));
								}
                            }

                            if(child.getCategories() != null && child.getCategories().size() > 0) {
								content.setCategoriesString(child.getCategories().toString());
							}
							else {
								content.setCategoriesString("");
							}
							if(child.getSubCategories() != null && child.getSubCategories().size() > 0) {
								content.setSubCategoriesString(child.getSubCategories().toString());
							}
							else {
								content.setSubCategoriesString("");
							}
							// A status other than 1 leads to clearing every link and then deleting
							// the row.
							boolean toDelete = (content.getStatus() != 1L);
							
							//Persists content
							DBManager.getInstance().persist(content);
							
							if(toDelete)
							{
								associateBaseContentCategories(content, null);
								associateBaseContentSubCategories(content, null);
								associateBaseContentThemes(content, currentThemes, null);
								// POI links are cleared before the row is removed, so no
								// itinerary-to-POI rows remain for a removed itinerary.
								associateItineraryPois(content, null);
								associateBaseContentImages(content, null);
								associateBaseContentVideos(content, null);
                                associateBaseContentAmbients(content, null);
								//Must be cleared after!
								DBManager.getInstance().removeBaseContent(content);
							}
							else
							{
								//Persists content categories relationships (clean if needed)
								associateBaseContentCategories(content, child.getCategories());
								
								//Persists content sub-categories relationships (clean if needed)
								associateBaseContentSubCategories(content, child.getSubCategories());
								
								//Persists category themes relationships (clean if needed)
								associateBaseContentThemes(content, currentThemes, child.getThemes());
								
								//Persists POI itineraries relationships (clean if needed)
								associateItineraryPois(content, child.getPoiList());
								
								//Persists POI images relationships (clean if needed)
								associateBaseContentImages(content, child.getImages());

								//Persists POI videos relationships (clean if needed)
								associateBaseContentVideos(content, child.getVideos());

                                // persist related ambients
                                associateBaseContentAmbients(content, child.getAmbient());
							}
						}		
						
						return null;
					}
				}.setSyncResponse(syncResponse));
			}
			catch(Exception ex) {
				ex.printStackTrace();
				// Any exception in the transaction becomes an error response carrying it; the
				// itineraries flag then stays false and no track processing starts.
				response = new POIsResponse(ex);
			}
		}
		return response;
	}

	/**
	 * Associates a <code>BaseContent</code> to a <code>Highlight</code> by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateHighlightBaseContent(final BaseContent highlight, final String baseContentId) throws Exception {		
		// A null or empty id clears the current link by passing null; any other id replaces it.
		if(baseContentId != null && baseContentId.length() != 0) {
			DBManager.getInstance().associateHiglightBaseContent(highlight, baseContentId);
		}
		else
		{
			// The missing link is logged at error level only in verbose mode; the clearing happens
			// either way.
			if(DBManager.verboseModeEnabled)
			{
				Log.e(LOG_TAG, "No related content linked to highlight : " + highlight.getId() + ", removing current associations...");
			}
			DBManager.getInstance().associateHiglightBaseContent(highlight, null);
		}
	}

	/**
	 * Associates POI categories by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateBaseContentCategories(final BaseContent content, final List<String> categoriesIdsToAssociate) throws Exception {		
		// A non-empty list replaces the stored links; null or empty clears them. The same rule
		// holds for the other association helpers below.
		if(categoriesIdsToAssociate != null && categoriesIdsToAssociate.size() != 0) {
			DBManager.getInstance().associateBaseContentCategories(content, categoriesIdsToAssociate);
		}
		else
		{
			if(DBManager.verboseModeEnabled)
			{
				Log.e(LOG_TAG, "No categories linked to poi : " + content.getId() + ", removing current associations...");
			}
			DBManager.getInstance().associateBaseContentCategories(content, null);
		}
	}

	/**
	 * Associates POI sub-categories by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateBaseContentSubCategories(final BaseContent content, final List<String> subCategoriesIdsToAssociate) throws Exception {		
		// A non-empty list replaces the stored subcategory links; null or empty clears them.
		if(subCategoriesIdsToAssociate != null && subCategoriesIdsToAssociate.size() != 0) {
			DBManager.getInstance().associateBaseContentSubCategories(content, subCategoriesIdsToAssociate);
		}
		else
		{
			if(DBManager.verboseModeEnabled)
			{
				Log.e(LOG_TAG, "No sub-categories linked to poi : " + content.getId() + ", removing current associations...");
			}
			DBManager.getInstance().associateBaseContentSubCategories(content, null);
		}
	}

	/**
	 * Associates category themes by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateBaseContentThemes(final BaseContent content, final List<Theme> currentThemes, final List<String> themesIdToAssociate) throws Exception {		
		// Keeps only current themes whose identifier matches one of the id strings; unknown ids
		// are dropped. For example, ids "2" and "9" against stored themes 1, 2 and 3 give just
		// theme 2. The result follows the order of currentThemes, and no theme appears twice. If
		// nothing matches, an empty list rather than null is passed.
		if(themesIdToAssociate != null && themesIdToAssociate.size() != 0) {
			final List<Theme> doubleCheckedThemesList = new ArrayList<Theme>();
			for(Theme theme : currentThemes) {
				for(String childThemeId : themesIdToAssociate) {
					if(childThemeId.equals(Long.toString(theme.getIdentifier())))
					{
						doubleCheckedThemesList.add(theme);
						break;
					}
				}
			}
			DBManager.getInstance().associateBaseContentThemes(content, doubleCheckedThemesList);
		}
		else
		{
			if(DBManager.verboseModeEnabled)
			{
				Log.e(LOG_TAG, "No themes linked to poi : " + content.getId() + ", removing current associations...");
			}
			DBManager.getInstance().associateBaseContentThemes(content, null);
		}
	}

	/**
	 * Associates POI images by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateBaseContentImages(final BaseContent content, final List<Media> images) throws Exception {		
		// Synchronized on DBHelper.class, so image associations from the concurrent sync tasks run
		// one at a time.
		synchronized (DBHelper.class) {
			if(images != null && images.size() != 0) {
				DBManager.getInstance().associateBaseContentImages(content, images);
			}
			else
			{
				if(DBManager.verboseModeEnabled) 
				{
					Log.e(LOG_TAG, "No images linked to basecontet : " + content.getId() + " type:" + content.getType() +", removing current associations...");
				}
				DBManager.getInstance().associateBaseContentImages(content, null);
			}
		}
	}
	
	/**
	 * Associates POI videos by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateBaseContentVideos(final BaseContent content, final List<Media> videos) throws Exception {		
		// A non-empty list replaces the stored video links; null or empty clears them.
		if(videos != null && videos.size() != 0) {
			DBManager.getInstance().associateBaseContentVideos(content, videos);
		}
		else
		{
			if(DBManager.verboseModeEnabled)
			{
				Log.e(LOG_TAG, "No videos linked to basecontet : " + content.getId() +" type:"+content.getType()+", removing current associations...");
			}
			DBManager.getInstance().associateBaseContentVideos(content, null);
		}
	}

    /**
     * Associates POI ambients by ID<br>
     * It may removes or add association based on input data
     */
    private void associateBaseContentAmbients(final BaseContent content, final List<String> ambients) throws Exception {
        // A non-empty list replaces the stored ambient links; null or empty clears them.
        if(ambients != null && ambients.size() != 0) {
            DBManager.getInstance().associateBaseContentAmbients(content, ambients);
        }
        else
        {
            if(DBManager.verboseModeEnabled)
            {
                Log.e(LOG_TAG, "No ambients linked to basecontet : " + content.getId() +" type:"+content.getType()+", removing current associations...");
            }
            DBManager.getInstance().associateBaseContentAmbients(content, null);
        }
    }
	
	/**
	 * Associates itinerary POIs by ID<br>
	 * It may removes or add association based on input data
	 */
	private void associateItineraryPois(final BaseContent itinerary, final List<String> poisIdToAssociate) throws Exception {		
		// A non-empty list replaces the stored POI links, keeping the server's ids; null or empty
		// clears them.
		if(poisIdToAssociate != null && poisIdToAssociate.size() != 0) {
			DBManager.getInstance().associateItineraryBaseContents(itinerary, poisIdToAssociate);
		}
		else
		{
			if(DBManager.verboseModeEnabled)
			{
				Log.e(LOG_TAG, "No pois linked to itinerary : " + itinerary.getId() + ", removing current associations...");
			}
			DBManager.getInstance().associateItineraryBaseContents(itinerary, null);
		}
	}
	
	/**
	 * Downloads all the theme images that are not cached yet
	 */
	private void downloadThemesImages() {
		// Collects the icon, image, marker and selected-marker URLs of every theme; the set
		// removes duplicates shared between themes.
		final Set<String> imagesUrl = Collections.synchronizedSet(new HashSet<String>());
		
		try {
			// A query failure is only printed and leaves the set empty, so nothing is downloaded.
			final List<Theme> themes = DBManager.getInstance().getThemes(locale);
			
			Iterator<Theme> themeIterator = themes.iterator();
			while(themeIterator.hasNext()) {
				Theme currentTheme = themeIterator.next();
				imagesUrl.add(currentTheme.getIconUrl());
				imagesUrl.add(currentTheme.getImageUrl());
				imagesUrl.add(currentTheme.getMarkerUrl());
				imagesUrl.add(currentTheme.getMarkerSelectedUrl());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(!imagesUrl.isEmpty()) {
			try {
				AQuery aq = new AQuery(this);
				for(final String imageUrl : imagesUrl) {
					// Only URLs missing from the AQuery cache are fetched. Downloads run
					// asynchronously, so this method returns before they finish.
					if(aq.getCachedFile(imageUrl) == null) {

						RESTServiceUtils.downloadAttachmentAsync(this, imageUrl, true, new AjaxCallback<File>() {
							@Override
							public void callback(String url, File object, AjaxStatus status) {
								
								// Network, transform and auth errors are logged as warnings; every
								// other status code counts as a success. The callbacks only log
								// and store nothing.
								if(status.getCode() == AjaxStatus.NETWORK_ERROR || status.getCode() == AjaxStatus.TRANSFORM_ERROR || status.getCode() == AjaxStatus.AUTH_ERROR) {
									Log.w(LOG_TAG, "Theme image " + url +" NOT downloaded with status " + status.getCode());
								}
								else {
									Log.d(LOG_TAG, "Theme image " + url +" downloaded with status " + status.getCode() + " and added");
								}
								
							}
						});
					}
					else {
						Log.d(LOG_TAG, "Theme image " + imageUrl + " already downloaded.");
					}
				}
			} catch (Throwable e) {
				// Any throwable while starting downloads is printed, so theme images can never
				// fail the config step.
				e.printStackTrace();
			}
			// Safe to clear after the loop, because each callback receives its own URL and never
			// reads the set.
			imagesUrl.clear();
		}
	}

	/**
	 * Public entry point used by startSync and by the SYNC_WISHLIST action. It always downloads
	 * wishlists first; only with a stored social user type does it also upload, delete and
	 * download again.
	 */
	public void syncWishlist() {
		// A null type means no social user is stored; only the first download below then runs.
		SocialProfile.SocialType userType = SocialProfile.SocialType.fromString(PrefManager.getInstance().getLastUserSocialType());
        publishProgressWithMessage(getResources().getString( R.string.content_description_sync_myfvg ));
		WishlistRequest request = new WishlistRequest();
		BaseResponse response;
		// The request has no owner yet, so getWishlist stores the result under the fallback owner
		// "myfvg_social_id".
		getWishlist(request);
		if (userType != null) {
			request.setOwnerType(userType.name());
			// The owner id comes from the stored social profile response and is reused for every
			// upload and delete below.
			SocialProfile sp = SocialManager.parseProfileResponse(userType, PrefManager.getInstance().getLastSocialProfileResponse());
			request.setOwnerId(sp.getId());
			/// salva i dati sul server
			try {
				// Each local wishlist waiting for an upload is sent together with its content
				// relationships.
				final List<Wishlist>  listToUpdate = DBManager.getInstance().getWishlistsToUpdate();
				if (listToUpdate!=null) {
					for (Wishlist w : listToUpdate) {
						List<BaseContentWishlistRelationship> bsclist = DBManager.getInstance().getBaseContentWishlistRelationshipList(w);
						ArrayList<BaseContentWishlistRelationship> arrayList = new ArrayList<BaseContentWishlistRelationship>(bsclist);
						Bundle params = new Bundle();
						params.putParcelable( RESTClientInterface.RESTParams.GET_WISHLIST_REQUEST.name(), request);
						params.putParcelable( RESTClientInterface.RESTParams.GET_WISHLIST.name(), w);
						params.putParcelableArrayList( RESTClientInterface.RESTParams.GET_WISHLIST_LIST.name(), arrayList);
						response = RESTClient.getInstance(this, baseUrl).getResponse(RESTClientInterface.RESTAction.CREATEUPDATE_WISHLIST, params);
						if (response!=null && response.isValidResponse()) {
							// On success the wishlist is marked with flag 1 and gets the current
							// profile if it had none. On failure it is left as it was and the
							// error is logged.
							w.setFlag(1);
							if (w.getSocialProfile() == null) {
								w.setSocialProfile(sp);
							}
							DBManager.getInstance().persist(w);
							Log.d("SyncService", "wishlist flaggata come inviata");
						} else {
							Log.e("SyncService", "errore dal server; message= "+(response != null ? response.message : null)+" - code:"+(response != null ? response.errorCode : null));
						}
					}
				}
			} catch (Exception ex) {
				Log.e("SyncService", "impossibile fare l'update delle wihlist", ex);
			}
			/// Cancella tutto cio' che va cancellato
			try {
				// Deletes run one by one with the same request object, whose id is set to each
				// wishlist in turn. The local row is removed only after the server confirms.
				final List<Wishlist> listToDelete = DBManager.getInstance().getWishlistsToDelete();
				if (listToDelete!=null) {
					for (Wishlist w : listToDelete) {
						Bundle params = new Bundle();
						request.setId(w.getWishlistid());
						params.putParcelable( RESTClientInterface.RESTParams.GET_WISHLIST_REQUEST.name(), request);
						response = RESTClient.getInstance(this, baseUrl).getResponse(RESTClientInterface.RESTAction.DELETE_WISHLIST, params);
						if (response!=null && response.isValidResponse()) {
                            DBManager.getInstance().delete(w);
							Log.d("SyncService", "wishlist cancellata");
						} else {
							Log.e("SyncService", "errore dal server; message= "+(response != null ? response.message : null)+" - code:"+(response != null ? response.errorCode : null));
						}
					}
				}
			} catch (Exception ex) {
				Log.e("SyncService", "impossibile fare il delete delle wihlist", ex);
			}

			/// aggiorna la lista sul db
			request.setId(null);
			// The final download replaces the owner's local wishlists with the server state after
			// the uploads and deletes.
			getWishlist(request);
		}
	}

	private void getWishlist(WishlistRequest request) {
		Bundle params = new Bundle();
		params.putParcelable( RESTClientInterface.RESTParams.GET_WISHLIST_REQUEST.name(), request);
		// Makes one SYNC_WISHLIST call with the request; anything other than a valid
		// WishlistResponse is only logged.
		BaseResponse response = RESTClient.getInstance(this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_WISHLIST, params);
		if(response != null && response.isValidResponse()) {
			if (response instanceof WishlistResponse){
				Log.d("", "E' una wishlist!!!");
				WishlistResponse resp = (WishlistResponse) response;
				String own = request.getOwnerId();
				final String ownerId;
				if (own != null) {
					ownerId = own;
				} else {
					// Requests without an owner store their wishlists under this fixed owner id.
					ownerId = "myfvg_social_id";
				}
				try {
					DBManager.getInstance().performInTransaction(new Callable<Void>() {

						WishlistRequest[] list;

						public Callable<Void> setSyncResponse(WishlistRequest[] wishList){
							list = wishList;
							return this;
						}

						@Override
						public Void call() throws Exception {
							// Replace-all: every local wishlist of the owner is deleted, then the
							// server list is inserted. A null list leaves the local data
							// unchanged.
							if (list != null){
								List<Wishlist> wishToDelete = DBManager.getInstance().getWishlistsByOwner(ownerId);
								for (Wishlist wstdlt : wishToDelete) {
									DBManager.getInstance().delete(wstdlt);
								}
								for (WishlistRequest req : list) {
									Wishlist wishlist = new Wishlist(req);
									DBManager.getInstance().persist(wishlist);
									for (WishlistRequest.ContentsJson cj : req.getContents()) {
										// Looked up by one id getter, then by the other. A content
										// found by neither is skipped with a warning, and its
										// wishlist is still stored.
										BaseContent baseContent = DBManager.getInstance().getBaseContentById(cj.getContentId());
										if (baseContent == null) {
                                            baseContent = DBManager.getInstance().getBaseContent(cj.getContentId());
                                            if (baseContent == null) {
                                                Log.w("SyncService", "non esiste un baseContent con id=" + cj.getContentId());
                                                continue;
                                            }
                                        }
										Theme theme = new Theme();
										// The theme object carries only its identifier. A
										// non-numeric theme id throws and aborts the whole
										// transaction.
										theme.setIdentifier(Long.valueOf(cj.getThemeId()));
										baseContent.setRelatedTheme(theme);
										try {
                                            // Server values are seconds and are multiplied by 1000
                                            // for milliseconds: 60 becomes 60000. A missing or
                                            // non-numeric value leaves the field unchanged.
                                            baseContent.setMyFvgStartDate(Long.valueOf(cj.getStartDate()) * 1000);
                                        } catch (Exception x) {

                                        }
										try {
                                            baseContent.setMyFvgEndDate(Long.valueOf(cj.getEndDate()) * 1000);
                                        } catch (Exception x) {

                                        }
										// Links the content, with its theme and dates set, to the
										// wishlist just persisted.
										DBManager.getInstance().associateWishlistBaseContents(wishlist,baseContent);
									}
								}
							}

							return null;
						}
					}.setSyncResponse(resp.getData()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}


			} else {
				Log.d("", "Non è una wishlist");
			}

		} else {
			Log.d("", "Chiamata non valida");
		}
	}

	/**
	 * Performs a call to the server to retrieve the Dradalor (Wi-Fi) points
	 * @throws Exception 
	 * @param requestParams 
	 */
	private BaseResponse retrieveDradalorPOIs(Bundle requestParams) throws Exception {
		BaseResponse response = null;
		// Exceptions propagate to the Dradalor task before it waits for the semaphore.
		response = RESTClient.getInstance(SyncService.this, baseUrl).getResponse(RESTClientInterface.RESTAction.SYNC_DRADALOR, requestParams);
		return response;
	}

	/**
	 * Parse the response and saves all the system data composing a Dradalor (Wi-Fi) point as a series rows in 
	 * the local SQLite database.
	 */
	private BaseResponse persistDradalorPOIs(BaseResponse response) {
		// Same structure as persistPOIs, with type 6 and the fixed category and image overrides
		// below.
		if(response != null && response.isValidResponse())
		{
			final POIsResponse syncResponse;
			if( response instanceof POIsResponse ) {
				syncResponse = (POIsResponse)response;
			}
			else {
				syncResponse = null;
			}
			
			try {
				
				DBManager.getInstance().performInTransaction(new Callable<Void>() {
					
					POIsResponse response = null;
					
					public Callable<Void> setSyncResponse(POIsResponse syncResponse) {
						response = syncResponse;
						return this;
					}
					
					
					@Override
					public Void call() throws Exception {
						
						BaseContent content;
						List<Theme> currentThemes = DBManager.getInstance().getThemes(locale);

						String localeString = LocaleManager.localeToString(LocaleManager.getInstance().getAppLocale(SyncService.this));
						
						for(POI child : this.response.getData()) {
							//Parse and instance POI and its relationships
							content = new BaseContent();
							content.setLocale(localeString);
							content.setBaseContentId(child.getId());
							// Type 6 matches the GET_SINCE lookup in startSync and the query in
							// addStaticSharedMedia.
							content.setType(6);
							content.setWidgetType(getBaseContentWidgetType(null, child.getImages(), child.getVideos()));
							content.setDateCreation(child.getCreationDate());
							content.setDateModification(child.getLastModificationDate());
							content.setStatus(child.getStatus());
							content.setTitle(child.getTitle());
							content.setDetailUrl(child.getDetailUrl());
							content.setImageUrl(child.getImageUrl());
							content.setPreviewImageUrl(child.getPreviewImageUrl());
							// The track or area URL is copied as it is; these points never switch
							// type because of it.
							content.setBoundaryPointsUrl(child.getTrackOrAreaUrl());
							content.setLocation(child.getLocality());
                            content.setCode3D(child.getUri3D());
                            content.setCodeAR(child.getUriAR());
                            content.setCodeGame(child.getGame());

                            content.setArea(child.getArea());
							//Period
							if(child.getPeriod() != null) {
								Period childPeriod = child.getPeriod();					
								content.setPeriodStart(childPeriod.getStartDate());
								content.setPeriodEnd(childPeriod.getEndDate());
							}
							//Description
							if(child.getDescriptions() != null) {
								Descriptions childDescriptions = child.getDescriptions();
								content.setDescriptionHTML(childDescriptions.getHtmlDescription());
								content.setDescriptionLong(childDescriptions.getLongDescription());
								content.setDescriptionShort(childDescriptions.getShortDescription());
								content.setDescriptionImage(childDescriptions.getImageDescription());
							}
							//Address
							if(child.getAddress() != null) {
								Address childAddress = child.getAddress();
								content.setAddressCountry(childAddress.getCountry());
								content.setAddressFull(childAddress.getFullAddress());
								content.setAddressPlace(childAddress.getPlace());
								content.setAddressStreet(childAddress.getStreet());
								content.setAddressZipCode(childAddress.getZipCode());
							}
							//Location
							if(child.getLocation() != null) {
								Location childLocation = child.getLocation();
								if(childLocation.getLatitude() != null && childLocation.getLatitude().length() > 0) {
									content.setLatitude(Double.parseDouble(childLocation.getLatitude()));
								}
								if(childLocation.getLongitude() != null && childLocation.getLongitude().length() > 0) {
									content.setLongitude(Double.parseDouble(childLocation.getLongitude()));
								}
							}
                            content.setExperience(child.getExperience());
                            content.setDifficulty(child.getDifficulty());
                            content.setDuration(child.getDuration());
                            content.setLength(child.getLength());
                            content.setAccessibility(child.isAccessibility());
                            content.setVehicle(child.getVehicle());
                            content.setGpxOrKmlUrl(child.getGpxOrKmlUrl());



							if(child.getCategories() != null && child.getCategories().size() > 0) {
								content.setCategoriesString(child.getCategories().toString());
							}
							else {
								content.setCategoriesString("");
							}
							if(child.getSubCategories() != null && child.getSubCategories().size() > 0) {
								content.setSubCategoriesString(child.getSubCategories().toString());
							}
							else {
								content.setSubCategoriesString("");
							}
							// The publish status is taken before the overrides below. Every
							// Dradalor point then gets the category string "Wifi" and the hotspot
							// drawable as image and preview, stored as a resource id string.
							boolean toDelete = (content.getStatus() != 1L);

                            content.setCategoriesString("Wifi");
                            content.setImageUrl(String.valueOf(R.drawable.wifi_hotspot_image));
                            content.setPreviewImageUrl(String.valueOf(R.drawable.wifi_hotspot_image));
							//Persists content
							DBManager.getInstance().persist(content);

							if(toDelete)
							{
								associateBaseContentCategories(content, null);
								associateBaseContentSubCategories(content, null);
								associateBaseContentThemes(content, currentThemes, null);
								associateBaseContentImages(content, null);
								associateBaseContentVideos(content, null);
                                associateBaseContentAmbients(content, null);
							}
							else
							{
								//Persists content categories relationships (clean if needed)
								associateBaseContentCategories(content, child.getCategories());
								
								//Persists content sub-categories relationships (clean if needed)
								associateBaseContentSubCategories(content, child.getSubCategories());

								//Persists content themes relationships (clean if needed)
								associateBaseContentThemes(content, currentThemes, child.getThemes());
								
								//Persists POI images relationships (clean if needed)
								associateBaseContentImages(content, child.getImages());
								
								//Persists POI videos relationships (clean if needed)
								associateBaseContentVideos(content, child.getVideos());

								// persist related ambients
                                associateBaseContentAmbients(content, child.getAmbient());
							}
						}		
						
						return null;
					}
				}.setSyncResponse(syncResponse));
			}
			catch(Exception ex) {
				ex.printStackTrace();
				// Any exception in the transaction becomes an error response carrying it, and the
				// Dradalor flag stays false.
				response = new POIsResponse(ex);
			}
		}
		return response;
	}

    /**
     * Both patterns are used only by persistEvents: the parse side reads the server timetable, and
     * the format side writes hour and minute joined by a dot.
     */
    private static final SimpleDateFormat parseTimeTabel = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat formatTimeTabel = new SimpleDateFormat("HH.mm");

}
