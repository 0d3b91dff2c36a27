/*
 * An IntentService that, for each intent, shows an ongoing notification, caches shared media
 * images, then picks the base contents whose track needs normalizing, downloads their track files
 * and, if every file arrived and the normalize_on_service_at_startup resource flag is set,
 * normalizes the track points and stores them through DBManager. The tracksUrls map is the state
 * the steps share: onHandleIntent fills it, then downloadItinerariesJsonFiles and normalizeTracks
 * read it, so it must be filled before either runs. The notification is set up first, because
 * publishProgress reads the fields that initNotificationIcon sets. It is removed when the intent
 * is done and again in onDestroy.
 */
package com.lansavex.library.model.network.offline;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.network.base.RESTServiceUtils;
import com.lansavex.library.utils.ItineraryManager;
import com.lansavex.library.utils.ResourcesManager;

import it.fvg.turismo.fvglive.R;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NormalizeTracksService extends IntentService {

	private static final String LOG_TAG = NormalizeTracksService.class.getName();
	
	/**
	 * Maps each content to its boundary-points URL. A new map is built for every intent and is
	 * emptied once the download and normalize steps are done.
	 */
	Map<BaseContent, String> tracksUrls;
	
	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;
	
	public NormalizeTracksService() {
		super(LOG_TAG);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Must come before publishProgress, which reads mNotifyManager and mBuilder from here.
		initNotificationIcon();
		publishProgress();
		
		Log.d(LOG_TAG, "********* DOWNLOAD SHARED MEDIA STARTED  ********* ");
		
		//Download of images that may be used in the app
		downloadSharedMedias();
		            	
    	Log.d(LOG_TAG, "********* DOWNLOAD SHARED MEDIA ENDED  ********* ");

    	tracksUrls = new HashMap<BaseContent, String>();
		
		if(tracksUrls != null){

			List<BaseContent> wineRoutes = null;
			try {
				// If the query throws, the list stays null and this whole group is skipped.
				wineRoutes =  DBManager.getInstance().getBaseContents(4);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(wineRoutes != null && wineRoutes.size() > 0){
				Iterator<BaseContent> itineraryIterator = wineRoutes.iterator();
				
				if(itineraryIterator != null)
				{
					while(itineraryIterator.hasNext()){
						
						BaseContent current = itineraryIterator.next();
						
						long lastNormalizationDate = 0L;
						try {
							// If this lookup throws, the date stays 0, and the content then counts
							// as needing normalization.
							lastNormalizationDate = DBManager.getInstance().getLastNormalizationDate(current);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// True when the content has no modification date, was never normalized, or
						// was modified after its last normalization. For example, modified 200 and
						// last normalized 150 gives true, but modified 100 and last normalized 150
						// gives false.
						boolean shouldBeNormalized = 	current.getDateModification() == 0 || lastNormalizationDate == 0 ||
														current.getDateModification() > lastNormalizationDate;
						
						if(		current.getBoundaryPointsUrl() != null && 
								!current.getBoundaryPointsUrl().isEmpty() &&
								shouldBeNormalized){
							
							tracksUrls.put(current, current.getBoundaryPointsUrl());
						}
					}
				}
			}

			List<BaseContent> itineraries = null;

			try {
				// The second group uses the same selection rules and adds its contents to the same
				// map.
				itineraries = DBManager.getInstance().getBaseContents(3);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(itineraries != null && itineraries.size() > 0){
			
				Iterator<BaseContent> itineraryIterator = itineraries.iterator();
				
				if(itineraryIterator != null)
				{
					while(itineraryIterator.hasNext()){
						
						BaseContent current = itineraryIterator.next();
						
						long lastNormalizationDate = 0L;
						try {
							lastNormalizationDate = DBManager.getInstance().getLastNormalizationDate(current);
						} catch (Exception e) {
							e.printStackTrace();
						}
						boolean shouldBeNormalized = 	current.getDateModification() == 0 || lastNormalizationDate == 0 ||
														current.getDateModification() > lastNormalizationDate;
						
						if(		current.getBoundaryPointsUrl() != null && 
								!current.getBoundaryPointsUrl().isEmpty() &&
								shouldBeNormalized){
							
							tracksUrls.put(current, current.getBoundaryPointsUrl());
						}
					}
				}
			}
			
			
		}
		
		// Normalization runs only after every unique track file is downloaded. An empty map makes
		// the download step return true, and normalizeTracks then does nothing.
		boolean downloadFilesMapIsComplete = downloadItinerariesJsonFiles();
		
        if(downloadFilesMapIsComplete && getResources().getBoolean(R.bool.normalize_on_service_at_startup))
        {
        	normalizeTracks();
        }
        
        tracksUrls.clear();
        
        dissmissNotificationIcon();
	}

	@Override
	public void onDestroy() {	
		super.onDestroy();
		
		// Removes the notification even if the service is destroyed before onHandleIntent
		// finishes.
		dissmissNotificationIcon();
	}
	
	/**
	 * If necessary download images cached locally
	 */
	private void downloadSharedMedias(){
				
		//Cache all images
		Set<String> imagesUrl = Collections.synchronizedSet(new HashSet<String>());

		try {
			List<SharedMedia> media = DBManager.getInstance()
					.getSharedMedias(true);

			Iterator<SharedMedia> mediaIterator = media.iterator();

			while (mediaIterator.hasNext()) {

				SharedMedia currentMedia = mediaIterator.next();

				// Only URLs for which getIntegerFromUrl returns null are queued. The set keeps one
				// copy of a URL shared by several media.
				if (ResourcesManager.getIntegerFromUrl(currentMedia.getUrl()) == null){

					imagesUrl.add(currentMedia.getUrl());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// There are file to download
		if (!imagesUrl.isEmpty()) {
			try {
									
				// Any failure here is only printed, so the track steps still run.
				RESTServiceUtils.downloadAttachmentsAsync(this,
						imagesUrl, false, 10);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			imagesUrl.clear();	
		}				
	}
		
	/**
	 * Normalizes the track points of the contents in tracksUrls and stores them in the database
	 */	
	private void normalizeTracks(){
		
		if(!tracksUrls.isEmpty()){
			Collection<BaseContent> itineraries = tracksUrls.keySet();
			
			if(itineraries != null && itineraries.size() > 0){
				
				//get max number of trackpoints allowed in service
				int MAX_TRACKPOINTS_NUMBERS = this.getResources().getInteger(R.integer.max_trackpoints);
				// The same factor goes both to the normalization and to the database call.
				int normalizeFactor = getResources().getInteger(R.integer.track_normalized_db_cache_factor);
				
				double[] normalizedLats = new double[MAX_TRACKPOINTS_NUMBERS];
				double[] normalizedLons = new double[MAX_TRACKPOINTS_NUMBERS];
				// One-element placeholders, sized to MAX_TRACKPOINTS_NUMBERS only when the flag
				// below is set.
				double[] itineraryLats = new double[]{-1.0};
				double[] itineraryLons = new double[]{-1.0};
				
				if(getResources().getBoolean(R.bool.normalize_on_service_at_startup)){
					
					itineraryLats = new double[MAX_TRACKPOINTS_NUMBERS];
					itineraryLons = new double[MAX_TRACKPOINTS_NUMBERS];
				}
				
				Iterator<BaseContent> itineraryIterator = itineraries.iterator();
				
				while(itineraryIterator.hasNext()){
					try {
						BaseContent currentItinerary = itineraryIterator.next();
						
						if(getResources().getBoolean(R.bool.normalize_on_service_at_startup)){

							ItineraryManager.normalizeBaseContentsTrackPoints(this,
										currentItinerary, normalizedLats, normalizedLons, 
										itineraryLats, itineraryLons, 
										normalizeFactor, false);
						}
						
						DBManager dbManager = DBManager.getInstance();
						// Stores the points together with the content's modification date.
						dbManager.associateItineraryTrackPoints(currentItinerary,
								normalizedLats, normalizedLons, 
								normalizeFactor, currentItinerary.getDateModification());
						
						//clean up for next itineraries
						Arrays.fill(normalizedLats, 0);
						Arrays.fill(normalizedLons, 0);
						Arrays.fill(itineraryLats, 0);
						Arrays.fill(itineraryLons, 0);
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Downloads the track json files of the contents to be normalized
	 * @return true if every file was downloaded
	 */
	private boolean downloadItinerariesJsonFiles()
	{
		// Atomic because the pool threads increment it at the same time.
		AtomicInteger downloadSuccessFiles = new AtomicInteger(0);
		boolean downloadSuccess = true;
		
		if(!tracksUrls.isEmpty()){
			Collection<BaseContent> itineraries = tracksUrls.keySet();
			
			if(itineraries != null && itineraries.size() > 0){
			
				// Contents that share a URL cause a single download, and the success count is
				// compared with this set's size.
				Set<String> uniqueUrls = new HashSet<String>();
				uniqueUrls.addAll(tracksUrls.values());
				
				Log.d(LOG_TAG, "Downloading tracks files ...");
				
				if(uniqueUrls.size() > 0){

					//create a thread task to execute
					ExecutorService executorService = 
							Executors.newFixedThreadPool(3);
					
					for(final String fileUrl : uniqueUrls)
					{
						Runnable backgroundCall = new Runnable() {
							
							@Override
							public void run() {
								
								try {
									// Forced: a file already cached (the content changed, or the
									// database was cleared) counts as not downloaded otherwise.
									boolean fileDownloaded = 
											RESTServiceUtils.downloadAttachmentSync(NormalizeTracksService.this, 
											fileUrl, true);
									
									if(fileDownloaded)
										downloadSuccessFiles.incrementAndGet();
									
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						};
						
						executorService.execute(backgroundCall);
					}

					try {
						executorService.shutdown();
						// shutdown accepts no new tasks. awaitTermination waits at most five
						// minutes, and the count is read right after it, so downloads that finish
						// later are not counted.
						executorService.awaitTermination(5, TimeUnit.MINUTES);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// For example, 4 unique URLs with 3 successes gives false, and normalization
					// is then skipped.
					if(downloadSuccessFiles.get() == uniqueUrls.size())
						downloadSuccess = true;
					else
						downloadSuccess = false;	
				}
				else
				{
					downloadSuccess = true;
				}
			}
		}
		
		return downloadSuccess;
	}
	
	private void initNotificationIcon()
	{
		mNotifyManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);			
		    
		// Cancels any notification left from an earlier run before building a new one.
		dissmissNotificationIcon();
		
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setOngoing(true)
		.setOnlyAlertOnce(true)
		.setAutoCancel(true)
		.setContentTitle(getString(R.string.notification_preload_service_title))
		.setContentText(getString(R.string.notification_preload_service_message))
		.setSmallIcon(android.R.drawable.ic_popup_sync);
	}
	
	private void publishProgress()
	{
		    
		// Sets the progress bar to be indeterminate
		if(mBuilder != null)
			mBuilder.setProgress(2, 1, true);

		if(mNotifyManager != null)
		{
			try{
				// Posted under id 1, the same id that dissmissNotificationIcon cancels. Exceptions
				// here are swallowed.
				mNotifyManager.notify(1, mBuilder.build());
			}
			catch(Exception ex){}
		}
	}
	
	private void dissmissNotificationIcon()
	{
		if(mNotifyManager != null)
		{
			mNotifyManager.cancel(1);
			mNotifyManager.cancel(98340);
		}
	}
}
