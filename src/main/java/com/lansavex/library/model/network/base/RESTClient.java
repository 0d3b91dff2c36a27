/*
 * Keeps a single REST client for the whole process and passes every request on to an AQueryClient.
 * The first getInstance call builds it with that call's context and base URL. Later calls return
 * the same instance and ignore their arguments.
 */
package com.lansavex.library.model.network.base;

import android.content.Context;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.lansavex.library.model.network.BaseResponse;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.client.AQueryClient;

public class RESTClient implements RESTClientInterface{

	private static RESTClientInterface instance;

	/**
	 * Delegate created lazily in onInitInstance. Until that has run, getResponse returns null.
	 */
	private RESTClientInterface client;
	
	public static synchronized RESTClientInterface getInstance(Context context, String baseUrlString)
	{	
		if(instance == null)
		{
			instance = new RESTClient();
			instance.onInitInstance(context, baseUrlString);
		}
		
		return instance;
	}
	
	@Override
	public void onInitInstance(Context context, String baseUrlString) {
		if(client == null){
			client = new AQueryClient();
		}
		if(client != null) client.onInitInstance(context, baseUrlString);
	}


	/**
	 * Both shorter overloads fill the missing argument with null and end up in the three-argument
	 * form.
	 */
	@Override
	public BaseResponse getResponse(RESTAction action, Bundle params) {
		return this.getResponse(action, params, null);
	}

	@Override
	public <T> BaseResponse getResponse(RESTAction action,
			AjaxCallback<T> callback) {
		return this.getResponse(action, null, callback);
	}

	@Override
	public <T> BaseResponse getResponse(RESTAction action, Bundle params,
			AjaxCallback<T> callback) 
	{
		if(client != null)
		{
			return client.getResponse(action, params, callback);
		}
		return null;
	}

	
}
