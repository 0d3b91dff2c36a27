/*
 * Static helpers around the AQuery file cache. They check whether a service is running, total the
 * remote sizes of files not already cached, and download files into the file cache. Downloads can
 * run one at a time synchronously, singly through an asynchronous callback, or as a batch on a
 * fixed thread pool. Every download path disables the memory cache and enables the file cache. A
 * null result or a status code of -101, -102 or -103 counts as a failed download.
 */
package com.lansavex.library.model.network.base;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lansavex.library.model.network.client.HttpClient;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 
 * Utils for RESTServices
 *
 */
public class RESTServiceUtils {
	
	private static final String LOG_TAG = RESTServiceUtils.class.getName();
	
	/**
	 * Matches on the full class name of each running service. Passing Integer.MAX_VALUE asks for
	 * the list without a practical cap.
	 */
	public static boolean isServiceRunning(Context ctx, String serviceClassName){
		boolean res = false;
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(serviceClassName)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Returns the summed Content-Length of the URLs whose copies are not cached. When
	 * searchInCache is true, it also removes cached URLs from the caller's set, leaving only the
	 * ones still to fetch.
	 */
	public static long calcAttachmentSize(Context ctx, final Set<String> urls, boolean searchInCache)
	throws Throwable
	{
		AQuery aq = new AQuery( ctx);
		long size = 0;
		Set<String> /*synchronized*/ NonInCacheFileUrls = null;
		if(urls != null){
			 // Collections.synchronizedSet returns a view backed by urls, so removing through its
			 // iterator changes the caller's set too.
			 NonInCacheFileUrls = Collections.synchronizedSet(urls);   
		}
		try
		{
			if(NonInCacheFileUrls != null && NonInCacheFileUrls.size() > 0){
				Iterator<String> NonInCacheFileIterator = NonInCacheFileUrls.iterator();
				int count = 0;
				while(NonInCacheFileIterator.hasNext()){
					String url = NonInCacheFileIterator.next();
					if(url != null){
						//Check size of original file on the server				
						long imageSize = 0;
						Header[] h = HttpClient.getInstance().getHeader(url, "Content-Length");
						if(h != null && h.length > 0 && h[0].getValue() != null){
							try{							
								// A missing or unparsable header leaves imageSize at 0. Such a URL
								// adds nothing to the total but stays in the set.
								imageSize = Long.parseLong(h[0].getValue());
								Log.d(LOG_TAG, "ONLINE Url" + url + " filesize : " + imageSize);
							}catch(Exception e){
								Log.w(LOG_TAG, "Unable to retrieve image size of " + url + " Exception :" + e.getMessage());
							}
						}				
						//check size of cached file
						long cacheSize = 0;
						if(searchInCache)
						{
							File cached = aq.getCachedFile(url);
							if(cached != null){								
								cacheSize = cached.length();
								Log.d(LOG_TAG, "CACHED Url " + url + " filesize : " + cacheSize);
							}						
						}
						
						// A URL counts as cached only if both sizes are positive and equal. For
						// example, a server length of 2048 with a cached length of 2048 removes
						// the URL and adds 0. A cached length of 1000 instead adds 2048 and keeps
						// the URL.
						if(!searchInCache || (cacheSize <= 0 || imageSize <= 0 || cacheSize != imageSize)){
							size += imageSize;
						}else{
							//File found in cache so don't consider the size
							NonInCacheFileIterator.remove();
						}
						count++;
					}else{
						// count only advances for non-null URLs, so the logged index skips earlier
						// nulls.
						Log.w(LOG_TAG, "Url of attachments with index " + count + " is null");
					}
				}
			}
		}catch(Exception e)
		{
			Log.e(LOG_TAG, "Error calculating attachments size ! Exception :" + e.getMessage());
			throw e;
		}
		return size;

	}
	
	/**
	 * Downloads one file into the file cache asynchronously, or hands the existing cached copy
	 * straight to the callback. An empty or null URL, or an exception, reaches the callback as
	 * status -103 with a null file.
	 */
	public static void downloadAttachmentAsync(Context ctx, String fileUrl, boolean forceDownload, AjaxCallback<File> callback){
		AQuery aq = new AQuery(ctx);
		if(aq != null && fileUrl != null && fileUrl.length() > 0)
		{
			try
			{
				//Verify image
				File f = aq.getCachedFile(fileUrl);
				if(f != null && f.exists()){							
					// Cached files under 150*1024 = 153600 bytes are deleted and treated as
					// absent, which forces a fresh download.
					if(f.length() < 150*1024){
						if(f.delete())
							Log.w(LOG_TAG, "Removing file for asynchronous call to " + fileUrl + " cause too small");
						else
							Log.e(LOG_TAG, "Error on removing file for asynchronous call to " + fileUrl + " cause too small");
						
						f = null;
					}
				}
				
				if(f == null || forceDownload){
					
					Log.d(LOG_TAG, "Downloading file - asynchronous call to " + fileUrl);
					// With no caller callback, a default one only logs the outcome.
					if(callback == null){
						callback = new AjaxCallback<File>(){
							@Override
							public void callback(String url, File object, AjaxStatus status) {

								super.callback(url, object, status);
								if(status.getCode() != -101 &&
										status.getCode() != -102 &&
										status.getCode() != -103){
									Log.d(LOG_TAG, "Image " + url + " downloaded with status " + status.getCode() + " and added");
								}else{
									Log.d(LOG_TAG, "Image " + url + " NOT downloaded with status " + status.getCode());
								}
							}
						};
					}
						
					callback.memCache(false).fileCache(true);
					// Timeout argument of 20000 passed to AQuery.
					aq.ajax(fileUrl, File.class, 20000, callback);
				}else{	
					if(callback != null){
						// Cache hit without forceDownload: the callback runs at once on the
						// calling thread, with no network call.
						callback.callback(fileUrl, aq.getCachedFile(fileUrl), new AjaxStatus(3, ""));
					}
				}
					
			}catch(Exception e){
				e.printStackTrace();
				if(callback != null){
					callback.callback(fileUrl, null, new AjaxStatus(-103, e.getMessage()));
				}
			}
		}
		else{
			if(callback != null){
				callback.callback(fileUrl, null, new AjaxStatus(-103, "any url passed"));
			}
		}
	}

	
	/**
	 * Fetches each URL in turn on the calling thread, skipping ones already cached unless
	 * forceDownload is set. Failures are only logged, and the loop continues. Exceptions are
	 * rethrown and stop the remaining downloads.
	 */
	public static void downloadAttachmentsSync(Context ctx, final Set<String> filesUrl, boolean forceDownload)
	throws Throwable{
		AQuery aq = new AQuery(ctx);
		if(aq!= null && filesUrl != null)
		{
			try
			{
				if(filesUrl.size() > 0){
					Iterator<String> iterator = filesUrl.iterator();
					while (iterator.hasNext()) {
						String imgUrl = iterator.next();
						//Verify image
						if(aq.getCachedFile(imgUrl) != null && !forceDownload ){
							continue;							
						}
						Log.d(LOG_TAG, "Downloading file - synchronous call to " + imgUrl);
						AjaxCallback<File> callback = new AjaxCallback<File>();
						callback.url(imgUrl).type(File.class).memCache(false).fileCache(true);
						aq.sync(callback);
						File result = callback.getResult();
						AjaxStatus status = callback.getStatus();
						if(result == null || status.getCode() == -101 ||
								status.getCode() == -102 ||
								status.getCode() == -103){
							Log.d(LOG_TAG, "Image " + imgUrl + " NOT downloaded with status " + status.getCode());
						}else{
							Log.d(LOG_TAG, "Image " + imgUrl + " downloaded with status " + status.getCode() + " and added");
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	
	/**
	 * Queues one download task per URL on a pool of maxThreadsNumbers threads. The tasks run in
	 * parallel, and each task does its own cache check.
	 */
	public static void downloadAttachmentsAsync(final Context ctx, final Set<String> filesUrl, final boolean forceDownload, final int maxThreadsNumbers)
			throws Throwable{

		// Executors.newFixedThreadPool throws IllegalArgumentException when maxThreadsNumbers is
		// zero or negative.
		final ExecutorService executorServiceRequests = Executors.newFixedThreadPool(maxThreadsNumbers);

		if(filesUrl != null)
		{
			try
			{
				if(filesUrl.size() > 0){
					Iterator<String> iterator = filesUrl.iterator();
					while (iterator.hasNext()) {
						final String imgUrl = iterator.next();

						Log.d(LOG_TAG, "Downloading file - asynchronous call to " + imgUrl + " for maxThreadsNumbers :"+maxThreadsNumbers);						
						executorServiceRequests.execute(new Runnable() {							
							public void run() {

								AQuery aq = new AQuery(ctx);
								//Verify image
								File f = aq.getCachedFile(imgUrl);
								if(f == null || forceDownload){
									
									// Forced downloads delete the existing cached copy first, so
									// the fetch replaces it.
									if(f != null && f.exists()){
										if(f.delete())
											Log.w(LOG_TAG, "Removing file for asynchronous call to " + imgUrl + " cause forced");
										else
											Log.e(LOG_TAG, "Error on removing file for asynchronous call to " + imgUrl + " cause forced");
									}

									Log.d(LOG_TAG, "Downloading file - asynchronous call to " + imgUrl);	
									AjaxCallback<File> callback = new AjaxCallback<File>();
									callback.url(imgUrl).type(File.class).memCache(false).fileCache(true);
									aq.sync(callback);
									File result = callback.getResult();
									AjaxStatus status = callback.getStatus();
									if(result == null || status.getCode() == -101 ||
											status.getCode() == -102 ||
											status.getCode() == -103){
										Log.d(LOG_TAG, "Image " + imgUrl + " NOT downloaded with status " + status.getCode());
									}else{
										Log.d(LOG_TAG, "Image " + imgUrl + " downloaded with status " + status.getCode() + " and added");
									}								
								}
							}
						});
					}
					try {				  
						// shutdown lets the queued tasks finish. awaitTermination then blocks for
						// at most three minutes, and any tasks still running after that keep going
						// after this method returns.
						executorServiceRequests.shutdown();
						executorServiceRequests.awaitTermination(3, TimeUnit.MINUTES);
					} catch (InterruptedException e) {
						throw e;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}

	}
	
	/**
	 * 
	 * @param ctx
	 * @param imgUrl
	 * @param forceDownload
	 * @return true if the image is downloaded
	 * @throws Throwable
	 */
	public static boolean downloadAttachmentSync(Context ctx, String imgUrl, boolean forceDownload)
	throws Throwable{
		// Stays false when the URL is empty, when the file is already cached and not forced, or
		// when the download fails.
		boolean result = false;
		AQuery aq = new AQuery(ctx);
		try
		{
			if(aq!= null && imgUrl != null && imgUrl.length() > 0  ) 
			{
				if(aq.getCachedFile(imgUrl) == null || forceDownload ){
					Log.d(LOG_TAG, "Downloading file - synchronous call to " + imgUrl);
					AjaxCallback<File> callback = new AjaxCallback<File>();
					callback.url(imgUrl).type(File.class).memCache(false).fileCache(true);
					aq.sync(callback);
					File res = callback.getResult();
					AjaxStatus status = callback.getStatus();
					if(res == null || status.getCode() == -101 ||
							status.getCode() == -102 ||
							status.getCode() == -103){
						Log.d(LOG_TAG, "File " + imgUrl + " NOT downloaded with status " + status.getCode());
					}
					else{
						Log.d(LOG_TAG, "File " + imgUrl + " downloaded with status " + status.getCode() + " and added");
						result = true;
					}
				}				
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		
		return result;
	}
}
