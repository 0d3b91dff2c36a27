package com.lansavex.library.model.network.client;

import com.telterel.app.utils.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClient provides various HTTP methods supporting http. Also supports asyncronous calls 
 * (the requires that the appicatio initialized the asyncronous execution with initAsyncExecutor method).
 * 
 * This is a single istance class obtaining the instance using <i>getInstance</i> method.
 * 
 * @see AsyncHeaderResponseListener
 *
 */
public class HttpClient {
	
    /**
     * Tag for the debug messages written by the async worker.
     */
    private static final String LOG_TAG = HttpClient.class.getName();
    
    /**
     * The executor and both counters stay null until initAsyncExecutor runs; getAsyncHeader,
     * executorIsTerminated and getExecutedThreadsUntilNow require that call first.
     */
    ExecutorService executor;
    AtomicInteger threadActiveCounter;
    AtomicInteger threadTotalExecutedCounter;

	private static HttpClient instance = null;
	    
    /**
     * Creates the single instance on first use; synchronized so concurrent first calls all get the
     * same object.
     */
    public static synchronized HttpClient getInstance() {
    	
    	if(instance == null)
    		instance = new HttpClient();
    	
    	return instance;    	
    }
    
    /**
     * Frees the HttpClient's instance object.
     */
    public static void freeResources()
    {
    	// Only drops the static reference; the next getInstance builds a fresh object whose
    	// executor is not initialized yet.
    	if(instance != null)
    	{
    		instance = null;
    	}
    }
    
    /**
     * Performs a synchronous HEAD request and returns the headers with the given name.
     */
    public Header[] getHeader(String url, String headerParameterName)
    {
    	// Stays null when the request fails, because every exception is caught and only printed.
    	Header[] header = null;
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    	
			try {
				HttpHead httpHead = new HttpHead(url);
				HttpResponse serverResponse = httpClient.execute(httpHead);
				
				header = serverResponse.getHeaders(headerParameterName);
						
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
    	
		return header;
    }
    
    
    /**
     * Inits the asyncronous pool executor. Must be initialized to perform asyncronous http calls.
     */
    public void initAsyncExecutor(){
    	
    	// Repeated calls keep the existing pool and counters. After shutdownExecutor a new pool
    	// and fresh counters are created.
    	if(executor == null || executor.isShutdown())
    	{
    		// One worker thread, so async HEAD requests run one at a time in submission order.
    		executor = Executors.newFixedThreadPool(1);
    		threadActiveCounter = new AtomicInteger(0);
    		threadTotalExecutedCounter = new AtomicInteger(0);
    	}
    }
    
    /**
     * Shutdown the pool executor.
     */
    public void shutdownExecutor(){
    	
    	if(executor != null)
    		executor.shutdown();
    }
    
    public boolean executorIsTerminated()
    {
    	// True only after shutdownExecutor and once every queued request has finished.
    	return executor.isTerminated();
    }
    
    /**
     * Returns the number of active threads at that moment.
     */
    public int getActiveThreads()
    {
    	// Returns 0 before initAsyncExecutor instead of failing.
    	return threadActiveCounter != null ? threadActiveCounter.get() : 0;
    }
    
    /**
     * Returns the number of executed threads untill now.
     */
    public int getExecutedThreadsUntilNow()
    {
    	return threadTotalExecutedCounter.get();
    }
    
    /**
     * Performs a HEAD request on the executor and notifies the listener with the first value
     * of the requested header.
     */
    public void getAsyncHeader(String url, 
    				final String headerParameterName, 
    				AsyncHeaderResponseListener listener){

    	// setParams hands url and listener to the task; headerParameterName is captured as a final
    	// local.
    	executor.execute(
    			(new Runnable() {
    				String url;
    				AsyncHeaderResponseListener listener;
    				
    				public Runnable setParams(String url, AsyncHeaderResponseListener listener)
    				{
    					this.url = url;
    					this.listener = listener;
    					
    					return this;
    				}
    				
					@Override
					public void run() {

						// Numbers tasks from 1 in the order they start.
						int threadNumber = threadTotalExecutedCounter.incrementAndGet();
						threadActiveCounter.incrementAndGet();
						Log.d(LOG_TAG, "Activated thread #:"+threadNumber+" on : " + url);
						
						Header[] header = null;
						Exception exception = null;
						String headerValue = null;
						DefaultHttpClient httpClient = null;
						boolean notified = false;
						
						try {
							httpClient = HttpClientFactory.getThreadSafeClient();
							
							HttpHead httpHead = new HttpHead(url);
							HttpResponse serverResponse = httpClient.execute(httpHead);
							
							header = serverResponse.getHeaders(headerParameterName);
							
							// Only the first value is reported; it stays null when the response
							// lacks the header.
							if(header != null && header.length > 0)
								headerValue = header[0].getValue();
							
							// On success the listener gets a null exception. If the listener
							// itself throws, the catch below only prints that exception.
							if(listener != null)
							{
								notified = true;
								listener.onHeaderResponse(url, headerParameterName, headerValue, exception);
							}
									
						} catch (Throwable e) {
							e.printStackTrace();
							
							if(listener != null && !notified)
								listener.onHeaderResponse(url, headerParameterName, null, e);
						} finally {
							if(httpClient != null)
								httpClient.getConnectionManager().shutdown();
						}
						
						Log.d(LOG_TAG, "Deactivated thread #" + threadNumber);
						
						// Reached on both paths because the catch takes any Throwable, so the
						// active count always comes back down.
						int threadsActive = threadActiveCounter.decrementAndGet();
						Log.d(LOG_TAG, "Current thread active count : " + threadsActive);
					}
				}).setParams(url, listener));
    	
    }
    
    /**
     * Helper class to create an HttpClient instance.
     *
     */
    public static class HttpClientFactory {
    	
        /**
         * Creates a new HttpClient instance.
         */
        public static synchronized DefaultHttpClient getThreadSafeClient() {

            // Every call returns a new client; the synchronized modifier does not make instances
            // shared.
            DefaultHttpClient client = new DefaultHttpClient();

            
            return client;

        }

    }

	/**
	 * The asyncronous callback generated when the call to getHeaders end.
	 *
	 */
	public static interface AsyncHeaderResponseListener{
		
		/**
		 * This method is called when the thread end.
		 * @param url						url of the external resourse
		 * @param headerParameterName		name of the called header parameter
		 * @param headerParameterValue		value of the called header parameter
		 * @param exception					exception generated by the async call.
		 */
		public void onHeaderResponse(String url, 
				String headerParameterName, 
				String headerParameterValue, 
				Throwable exception);
	}



}
