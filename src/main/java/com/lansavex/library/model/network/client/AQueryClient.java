/*
 * Fetches the app's remote content over HTTP with AQuery and turns each JSON reply into a typed
 * response object with Jackson. onInitInstance must run first, because it builds the AQuery handle
 * and base URLs that the request methods read. getResponse takes a RESTAction and a Bundle of
 * params and dispatches to one method per action. Content syncs build a query string on a base
 * URL, may swap in a mock URL, then block on aq.sync. Wishlist calls use a separate base URL plus
 * a token parameter, and file downloads run asynchronously through a callback the caller supplies.
 */
package com.lansavex.library.model.network.client;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telterel.app.utils.Log;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansavex.library.MainApplication;
import com.lansavex.library.model.database.bo.BaseContentWishlistRelationship;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.BaseResponse;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.response.AccomodationsResponse;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.model.network.response.EventsResponse;
import com.lansavex.library.model.network.response.HighlightsResponse;
import com.lansavex.library.model.network.response.POIsResponse;
import com.lansavex.library.model.network.response.RoutesResponse;
import com.lansavex.library.model.network.response.WishlistRequest;
import com.lansavex.library.model.network.response.WishlistResponse;
import com.lansavex.library.utils.CrashReportUtils;
import com.lansavex.library.utils.PrefManager;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;

/**
 * Implements the app's REST interface; one instance keeps the Android context, the AQuery handle
 * and three base URLs, all set through onInitInstance.
 */
public class AQueryClient implements RESTClientInterface {

	public static final String LOG_TAG = AQueryClient.class.getName();

	/**
	 * Request timeout in milliseconds: 240000 ms is 240 s, four minutes. AjaxCallback.setTimeout
	 * is static, so setting it affects every AQuery request in the process, including wishlist
	 * calls that never set it themselves.
	 */
	public static final int TIME_OUT = 240000;

	Context context;
	/**
	 * Shared by all response parsing here; the configure calls below change it for every later
	 * call on this instance, getConfigFile included.
	 */
	ObjectMapper objectMapper= new ObjectMapper();
	/**
	 * Copied from MainApplication.USE_MOCK_URL on each onInitInstance; when true, the config and
	 * content methods may replace their built URL with a mock resource string.
	 */
	boolean useMock;
	/**
	 * Null until onInitInstance receives a non-null context; request methods that find it null
	 * skip the network.
	 */
	AQuery aq;
	/**
	 * Content builders append a path such as poi.do directly to this prefix, so any separator must
	 * already be part of it.
	 */
	String baseUrl;
	/**
	 * Read from a string resource; wishlist methods append paths that begin with a slash.
	 */
	String wishlistBaseUrl;
	String dradalorBaseurl;

	/**
	 * Sent as the token query parameter of every wishlist request, after URL encoding in getToken.
	 */
	private static final String token = "YOUR_WISHLIST_API_TOKEN";


	/**
	 * Must be called before any request method, since they all read the fields set here.
	 */
	@Override
	public void onInitInstance(Context context, String baseUrl) {

		// The AQuery instance and the wishlist and Dradalor base URLs are rebuilt only when a
		// different non-null context is passed. The same context, or null, keeps the current ones.
		if(context!=null && (this.context==null || !this.context.equals(context))){
			this.aq= new AQuery(context);
			this.context=context;
			this.wishlistBaseUrl = context.getResources().getString(R.string.base_wishlist_url);
			this.dradalorBaseurl = context.getResources().getString(R.string.base_dradalor_url);
		}

		// A null baseUrl keeps the earlier one, so callers can re-init the context without passing
		// it again.
		if(baseUrl!=null){
			this.baseUrl=baseUrl;
		}
		// Re-read on every call, so a change to the flag takes effect at the next init.
		this.useMock= MainApplication.USE_MOCK_URL;

	}

	/**
	 * Overload for the blocking actions that need no callback.
	 */
	@Override
	public BaseResponse getResponse(RESTAction action, Bundle params) {
		return getResponse(action, params, null);
	}

	@Override
	public <T> BaseResponse getResponse(RESTAction action, AjaxCallback<T> callback) {
		return getResponse(action, null,callback);
	}

	/**
	 * Dispatches through an if-else chain on action; an action with no branch returns null.
	 * Blocking actions return their parsed response, while DOWNLOAD_FILE starts an asynchronous
	 * download, returns null and hands the file to the callback.
	 */
	@Override
	public <T> BaseResponse getResponse(RESTAction action, Bundle params, AjaxCallback<T> callback) {

		BaseResponse response=null;

		// Config File
		if(action== RESTAction.GET_CONFIG_FILE){
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			response= getConfigFile(locale);
		}

		// POIS
		else if(action== RESTAction.SYNC_POIS){
			String org= params.getString(RESTParams.GET_ORG.name());
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			// Bundle.getLong yields 0 when the key is missing, so an absent since boxes to 0 and
			// the sync methods fall back to state=1.
			Long since= params.getLong(RESTParams.GET_SINCE.name());
			String device=params.getString(RESTParams.GET_DEVICE.name());
			String version=params.getString(RESTParams.GET_VERSION.name());
			response= syncPois(org,locale,since,device,version);
		}

		// HIGHLIGHTS
		else if(action== RESTAction.SYNC_HIGHLIGHTS){
			String org= params.getString(RESTParams.GET_ORG.name());
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			Long since= params.getLong(RESTParams.GET_SINCE.name());
			String device=params.getString(RESTParams.GET_DEVICE.name());
			String version=params.getString(RESTParams.GET_VERSION.name());
			response= syncHighlights(org,locale,since,device,version);
		}

		// ACCOMODATION
		else if(action== RESTAction.SYNC_ACCOMODATIONS){
			String org= params.getString(RESTParams.GET_ORG.name());
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			Long since= params.getLong(RESTParams.GET_SINCE.name());
			String device=params.getString(RESTParams.GET_DEVICE.name());
			String version=params.getString(RESTParams.GET_VERSION.name());
			response= syncAccomodations(org,locale,since,device,version);
		}

		// ROUTES
		else if(action== RESTAction.SYNC_ROUTES){
			String org= params.getString(RESTParams.GET_ORG.name());
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			Long since= params.getLong(RESTParams.GET_SINCE.name());
			String device=params.getString(RESTParams.GET_DEVICE.name());
			String version=params.getString(RESTParams.GET_VERSION.name());
			response= syncRoutes(org,locale,since,device,version);
		}

		// EVENTS
		else if(action== RESTAction.SYNC_EVENTS){
			String org= params.getString(RESTParams.GET_ORG.name());
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			Long since= params.getLong(RESTParams.GET_SINCE.name());
			String device=params.getString(RESTParams.GET_DEVICE.name());
			String version=params.getString(RESTParams.GET_VERSION.name());
			response= syncEvents(org,locale,since,device,version);
		}

		//Download File
		else if(action== RESTAction.DOWNLOAD_FILE){
			String fileUrl= params.getString(RESTParams.GET_FILE_URL.name());
			// Unchecked cast: for this action the caller must pass a callback typed for File.
			AjaxCallback<File> callbackFile= (AjaxCallback<File>)callback;
			this.startDownloadFile(fileUrl,callbackFile);
		}

		//Wishlist
		else if(action== RESTAction.SYNC_WISHLIST){
			// Only the ids of the WishlistRequest are used; the request object itself is not sent.
			WishlistRequest request = (WishlistRequest) params.get(RESTParams.GET_WISHLIST_REQUEST.name());
			String id = request.getId();
			String ownerId = request.getOwnerId();
			response= syncWishlist(id, ownerId);
		}
		else if(action== RESTAction.CREATEUPDATE_WISHLIST){
			WishlistRequest request = (WishlistRequest) params.get(RESTParams.GET_WISHLIST_REQUEST.name());
			Wishlist wishlist = (Wishlist) params.get(RESTParams.GET_WISHLIST.name());
			// The Wishlist and its relationship list come from the Bundle and are wrapped again
			// into a new WishlistRequest by createUpdateWishlist.
			ArrayList<BaseContentWishlistRelationship>  bwlist = params.getParcelableArrayList(RESTParams.GET_WISHLIST_LIST.name());

			String ownerId = request.getOwnerId();
			String ownerType = request.getOwnerType();
			response= createUpdateWishlist(wishlist,bwlist, ownerId,ownerType);
		}
		else if(action== RESTAction.DELETE_WISHLIST){
			WishlistRequest request = (WishlistRequest) params.get(RESTParams.GET_WISHLIST_REQUEST.name());
			String wishlistId = request.getId();
			String userId = request.getOwnerId();
			response= deleteWishlist(wishlistId,userId);
		}
		else if(action== RESTAction.SHARE_WISHLIST){
			WishlistRequest request = (WishlistRequest) params.get(RESTParams.GET_WISHLIST_REQUEST.name());
			String wishlistId = request.getId();
			String userId = request.getOwnerId();
			String friendId = request.getFriendId();
			String friendType = request.getFriendType();
			// Argument order differs from the getter order above: friend fields go before userId.
			response= shareWishlist(wishlistId,friendId, friendType,userId);
		}

		// Dradalor
		else if(action== RESTAction.SYNC_DRADALOR){
			String org= params.getString(RESTParams.GET_ORG.name());
			String locale= params.getString(RESTParams.GET_LOCALE.name());
			Long since= params.getLong(RESTParams.GET_SINCE.name());
			String device=params.getString(RESTParams.GET_DEVICE.name());
			String version=params.getString(RESTParams.GET_VERSION.name());
			// Reads the same five params as the content syncs, though syncDradalorPois uses only
			// org and since.
			response= syncDradalorPois(org,locale,since,device,version);
		}

		return response;
	}

	/**
	 * With locale it the URL is base_config_url, then base_config_filename, then it.json; a null
	 * locale gives base_config_url plus config.json. Returns null when aq is null, the cached
	 * config when the server's Last-Modified matches the stored date, a freshly parsed file
	 * otherwise, or an error response on any failure.
	 */
	public ConfigFileResponse getConfigFile(String locale){
		StringBuilder url= new StringBuilder(context.getString(R.string.base_config_url));

		String configFileName = context.getString(R.string.base_config_filename);
		if(locale!=null){
			url.append(configFileName);
			url.append(locale);
			url.append(".json");
		}else{
			url.append("config.json");
		}

		if(this.useMock){
			String mockString= context.getString(R.string.mock_config_url);
			if(mockString!=null && mockString.length()>0){
				url= new StringBuilder(mockString);
			}
		}

		Log.i(this, "URL= " + url.toString());

		ConfigFileResponse returnValue=null;

		//Sincro con WebService
		if(aq!=null){
			try {
				// A stored date enables a HEAD request that compares Last-Modified before the body
				// is downloaded.
				String lastDate = PrefManager.getInstance().getConfigFileDate();
				String dataHeader = null;
				if (lastDate != null) {
					AndroidHttpClient httpClient = null;
					try {
						// A separate Apache client serves only the HEAD request; the finally
						// closes it even when execute or header reading throws.
						httpClient = AndroidHttpClient.newInstance("AQueryClient");
						HttpHead httpHead = new HttpHead(url.toString());
						HttpResponse response = httpClient.execute(httpHead);
						dataHeader = response.getFirstHeader("Last-Modified").getValue();
					} finally {
						if (httpClient!=null){
							httpClient.close();
						}
					}
				}
				// Downloads when no date is stored, no header was read, or the header differs from
				// the stored value.
				if (lastDate == null || dataHeader == null || !lastDate.equals(dataHeader)) {
					AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
					AjaxCallback.setTimeout(TIME_OUT);
					cb.url(url.toString()).type(InputStream.class);
					aq.sync(cb);
					AjaxStatus status = cb.getStatus();
					if (status != null && status.getCode() == 200) {

						returnValue = objectMapper.readValue(cb.getResult(), ConfigFileResponse.class);
						// Stores the header compared above, then persists the preferences so a
						// later call can compare against it.
						PrefManager.getInstance().setConfigFileDate(dataHeader);
						PrefManager.getInstance().save(context);

					} else {
						throw new Throwable(status.getMessage());
					}
				} else {
					// Unchanged on the server: the copy kept by PrefManager is reused without a
					// GET.
					returnValue = PrefManager.getInstance().getConfigFile();
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				returnValue = new ConfigFileResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}


		return returnValue;
	}

	// *********************************************************************** //
	// POIS
	// *********************************************************************** //

	public POIsResponse syncPois(String org, String locale, Long since, String device, String version){
		// Example with org x, device d, locale it, since 0 and version 3: baseUrl followed by
		// poi.do?org=x&device=d&lang=it&state=1&version=3. With since 1500, &since=1500 takes the
		// place of &state=1. The org= key is always present and stays empty when org is null.
		StringBuilder url= new StringBuilder(baseUrl);
		url.append("poi.do?org=");
		if(org!=null){
			url.append(org);
		}
		if(device!=null){
			url.append("&device=");
			url.append(device);
		}
		if(locale!=null){
			url.append("&lang=");
			url.append(locale);
		}
		// A positive since asks for changes after that value; null, zero or negative sends state=1
		// instead.
		if(since!=null && since>0){
			url.append("&since=");
			url.append(since);
		}else{
			url.append("&state=");
			url.append(1);
		}
		if(version!=null){
			url.append("&version=");
			url.append(version);
		}

		// The mock URL replaces the whole built URL, dropping every parameter; an empty mock
		// string keeps the real URL.
		if(this.useMock){
			String mockString= context.getString(R.string.mock_pois_url);
			if(mockString!=null && mockString.length()>0){
				url= new StringBuilder(mockString);
			}
		}

		Log.i(this, "URL= " + url.toString());

		// Starts as an empty response, which is returned unchanged if aq is null.
		POIsResponse returnValue= new POIsResponse();

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				// Static setter: applies the timeout to every AjaxCallback, not only to cb.
				AjaxCallback.setTimeout(TIME_OUT);
				cb.url(url.toString()).type(InputStream.class);
				// Blocks the calling thread until the request finishes; status and result are then
				// read from cb.
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					// Unknown JSON fields are ignored; the setting stays on the shared mapper for
					// later calls too.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue= objectMapper.readValue(cb.getResult(), POIsResponse.class);
				} else{
					// Turning a non-200 status into a throw sends it to the catch below, which
					// builds the error response.
					throw new Throwable(status.getMessage());
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				CrashReportUtils.logException(e);
				// The caller gets a response carrying a generic localized error message, not the
				// original exception.
				returnValue= new POIsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}

		return returnValue;
	}




	// *********************************************************************** //
	// ACCOMODATIONS
	// *********************************************************************** //

	public AccomodationsResponse syncAccomodations(String org, String locale, Long since, String device, String version){
		// Same URL rules, mock handling and failure handling as syncPois, with the path
		// accommodation.do and the accommodations mock resource.
		StringBuilder url= new StringBuilder(baseUrl);
		url.append("accommodation.do?org=");
		if(org!=null){
			url.append(org);
		}
		if(device!=null){
			url.append("&device=");
			url.append(device);
		}
		if(locale!=null){
			url.append("&lang=");
			url.append(locale);
		}
		if(since!=null && since>0){
			url.append("&since=");
			url.append(since);
		}else{
			url.append("&state=");
			url.append(1);
		}
		if(version!=null){
			url.append("&version=");
			url.append(version);
		}

		if(this.useMock){
			String mockString= context.getString(R.string.mock_accomodations_url);
			if(mockString!=null && mockString.length()>0){
				url= new StringBuilder(mockString);
			}
		}

		Log.i(this, "URL= " + url.toString());

		AccomodationsResponse returnValue= new AccomodationsResponse();

		//Sincro con WebService
		if(aq!=null){
			try {
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				AjaxCallback.setTimeout(TIME_OUT);
				cb.url(url.toString()).type(InputStream.class);
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue= objectMapper.readValue(cb.getResult(), AccomodationsResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				CrashReportUtils.logException(e);
				returnValue= new AccomodationsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}

		return returnValue;
	}



	// *********************************************************************** //
	// HIGHLIGHTS
	// *********************************************************************** //

	public HighlightsResponse syncHighlights(String org, String locale, Long since, String device, String version){
		// Same URL rules and failure handling as syncPois, with the path highlight.do and the
		// highlights mock resource.
		StringBuilder url= new StringBuilder(baseUrl);
		url.append("highlight.do?org=");
		if(org!=null){
			url.append(org);
		}
		if(device!=null){
			url.append("&device=");
			url.append(device);
		}
		if(locale!=null){
			url.append("&lang=");
			url.append(locale);
		}
		if(since!=null && since>0){
			url.append("&since=");
			url.append(since);
		}else{
			url.append("&state=");
			url.append(1);
		}
		if(version!=null){
			url.append("&version=");
			url.append(version);
		}

		if(this.useMock){
			String mockString= context.getString(R.string.mock_highlights_url);
			if(mockString!=null && mockString.length()>0){
				url= new StringBuilder(mockString);
			}
		}

		Log.i(this, "URL= " + url.toString());

		HighlightsResponse returnValue= new HighlightsResponse();

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				AjaxCallback.setTimeout(TIME_OUT);
				cb.url(url.toString()).type(InputStream.class);
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue= objectMapper.readValue(cb.getResult(), HighlightsResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				CrashReportUtils.logException(e);
				returnValue= new HighlightsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}

		return returnValue;
	}

	// *********************************************************************** //
	// ROUTES
	// *********************************************************************** //

	public RoutesResponse syncRoutes(String org, String locale, Long since, String device, String version){
		// Same URL rules and failure handling as syncPois, with the path route.do and the routes
		// mock resource.
		StringBuilder url= new StringBuilder(baseUrl);
		url.append("route.do?org=");
		if(org!=null){
			url.append(org);
		}
		if(device!=null){
			url.append("&device=");
			url.append(device);
		}
		if(locale!=null){
			url.append("&lang=");
			url.append(locale);
		}
		if(since!=null && since>0){
			url.append("&since=");
			url.append(since);
		}else{
			url.append("&state=");
			url.append(1);
		}
		if(version!=null){
			url.append("&version=");
			url.append(version);
		}

		if(this.useMock){
			String mockString= context.getString(R.string.mock_routes_url);
			if(mockString!=null && mockString.length()>0){
				url= new StringBuilder(mockString);
			}
		}

		Log.i(this, "URL= " + url.toString());

		RoutesResponse returnValue= new RoutesResponse();

		//Sincro con WebService
		if(aq!=null){
			try {
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				AjaxCallback.setTimeout(TIME_OUT);
				cb.url(url.toString()).type(InputStream.class);
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue= objectMapper.readValue(cb.getResult(), RoutesResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				CrashReportUtils.logException(e);
				returnValue= new RoutesResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}

		return returnValue;
	}
	// *********************************************************************** //
	// EVENTS
	// *********************************************************************** //


	public EventsResponse syncEvents(String org, String locale, Long since, String device, String version){
		// Same URL rules and failure handling as syncPois, with the path event.do, plus one extra
		// flag appended at the end.
		StringBuilder url= new StringBuilder(baseUrl);
		url.append("event.do?org=");
		if(org!=null){
			url.append(org);
		}
		if(device!=null){
			url.append("&device=");
			url.append(device);
		}
		if(locale!=null){
			url.append("&lang=");
			url.append(locale);
		}
		if(since!=null && since>0){
			url.append("&since=");
			url.append(since);
		}else{
			url.append("&state=");
			url.append(1);
		}
		if(version!=null){
			url.append("&version=");
			url.append(version);
		}

		// Appends a bare pubTo key with no value after version; a mock URL below still replaces
		// everything.
		url.append("&pubTo");

		if(this.useMock){
			String mockString= context.getString(R.string.mock_events_url);
			if(mockString!=null && mockString.length()>0){
				url= new StringBuilder(mockString);
			}
		}

		Log.i(this, "URL= " + url.toString());

		EventsResponse returnValue= new EventsResponse();

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				AjaxCallback.setTimeout(TIME_OUT);
				cb.url(url.toString()).type(InputStream.class);
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue= objectMapper.readValue(cb.getResult(), EventsResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				CrashReportUtils.logException(e);
				returnValue= new EventsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}

		return returnValue;
	}


	// *********************************************************************** //
	// DOWNLOAD DI  FILE
	// *********************************************************************** //

	public void startDownloadFile(String url, AjaxCallback<File> callback){
		// Asynchronous: returns at once and AQuery later delivers the File, or a failed status, to
		// callback. aq must already exist, so onInitInstance must have run with a context.
		aq.ajax(url, File.class,callback);
	}

	// *********************************************************************** //
	// WISHLIST
	// *********************************************************************** //

	public WishlistResponse syncWishlist(String id , String ownerId){
		// Example with id 7 and owner u: the wishlist base followed by
		// /wishlist?id=7&ownerId=u&token=… A null id or owner leaves the value empty but keeps the
		// key. Returns null when aq is null or the request fails; failures are only logged, not
		// crash-reported.
		StringBuilder url= new StringBuilder(wishlistBaseUrl);
		url.append("/wishlist");

		url.append("?id=");
		if(id!=null){
			url.append(id);
		}

		url.append("&ownerId=");
		if(ownerId!=null){
			url.append(ownerId);
		}

		url.append("&token=").append(getToken(ownerId));


		WishlistResponse returnValue=null;

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				cb.url(url.toString());
				cb.type(InputStream.class);
				// AQuery method 0 is GET; no timeout is set here, so the last static value
				// applies.
				cb.method(0);
				// maskToken keeps the token value out of the log.
				Log.d(this,"syncWishlist URL= "+maskToken(url));
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue = objectMapper.readValue(cb.getResult(), WishlistResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			}catch(Throwable t){
				Log.e("","",t);
			}
		}

		return returnValue;
	}

	public WishlistResponse createUpdateWishlist(Wishlist wishlis, List<BaseContentWishlistRelationship> bwlist, String ownerId, String ownerType){

		// POST to /wishlist with the token as a query parameter and the JSON body in the form
		// field data; returns null when aq is null or on failure.
		StringBuilder url= new StringBuilder(wishlistBaseUrl);
		url.append("/wishlist");

		url.append("?token=").append(getToken(ownerId));


		WishlistResponse returnValue=null;

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				cb.url(url.toString());
				cb.type(InputStream.class);
				// AQuery method 1 is POST.
				cb.method(1);
				// A fresh mapper with default settings serializes the request, independent of the
				// shared response mapper.
				ObjectMapper requestMapper= new ObjectMapper();
				// The Wishlist, its relationship list and the owner fields are wrapped into one
				// WishlistRequest and sent as a JSON string.
				cb.param("data", requestMapper.writeValueAsString(new WishlistRequest(wishlis,bwlist,ownerId, ownerType)));
				Log.i(LOG_TAG,"createUpdateWishlist URL= "+maskToken(url));
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					returnValue = objectMapper.readValue(cb.getResult(), WishlistResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			}catch(Throwable t){
				Log.e("","",t);
				CrashReportUtils.logException(t);
			}
		}

		return returnValue;
	}

	public WishlistResponse deleteWishlist(String wishlistId, String userId){
		// Unlike syncWishlist, the ids are appended without null checks, so a null id becomes the
		// text null; the user goes in userId rather than ownerId.
		StringBuilder url= new StringBuilder(wishlistBaseUrl);
		url.append("/wishlist");
		url.append("?id=").append(wishlistId);
		url.append("&userId=").append(userId);

		url.append("&token=").append(getToken(userId));


		WishlistResponse returnValue=null;

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				cb.url(url.toString());
				cb.type(InputStream.class);
				// AQuery method 2 is DELETE.
				cb.method(2);
				Log.i(LOG_TAG,"deleteWishlist URL= "+maskToken(url));
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue = objectMapper.readValue(cb.getResult(), WishlistResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			}catch(Throwable t){
				Log.e("","",t);
				CrashReportUtils.logException(t);
			}
		}

		return returnValue;
	}

	public WishlistResponse shareWishlist(String wishlistId, String friendId, String friendType, String userId){
		// Sends id, friendId and friendType to /share; userId is not a query parameter here and
		// only reaches getToken.
		StringBuilder url= new StringBuilder(wishlistBaseUrl);
		url.append("/share");
		url.append("?id=").append(wishlistId);
		url.append("&friendId=").append(friendId);
		url.append("&friendType=").append(friendType);
		url.append("&token=").append(getToken(userId));

		WishlistResponse returnValue=null;

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				cb.url(url.toString());
				cb.type(InputStream.class);
				// AQuery method 0 is GET, as in syncWishlist.
				cb.method(0);
				Log.i(LOG_TAG,"shareWishlist URL= "+maskToken(url));
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue = objectMapper.readValue(cb.getResult(), WishlistResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			}catch(Throwable t){
				Log.e("","",t);
				CrashReportUtils.logException(t);
			}
		}

		return returnValue;
	}


	/**
	 * URL-encodes the class token as UTF-8 so reserved characters survive in the query string; on
	 * UnsupportedEncodingException the empty initial value is returned.
	 */
	private static String getToken(String userId) {
		String tmp="";
		try {
			tmp = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return tmp;
	}

	// Hides the token value (always the last query parameter) before logging the URL
	private static String maskToken(StringBuilder url) {
		// Example: …&token=abc becomes …&token=***; a URL with no token= comes back unchanged.
		int index = url.indexOf("token=");
		return index < 0 ? url.toString() : url.substring(0, index + "token=".length()) + "***";
	}

	// *********************************************************************** //
	// DRADALOR
	// *********************************************************************** //

	public POIsResponse syncDradalorPois(String org, String locale, Long since, String device, String version){

		// Uses dradalorBaseurl, not baseUrl. Only org and since/status are sent, and locale,
		// device and version are ignored. With no positive since, this endpoint gets status=1
		// rather than state=1.
		StringBuilder url= new StringBuilder(dradalorBaseurl);
		// Example with org x and since 0: the Dradalor base followed by
		// /getHotspots?org=x&status=1. This endpoint has no mock override.
		url.append("/getHotspots?org=");
		if(org!=null){
			url.append(org);
		}

		if(since!=null && since>0){
			url.append("&since=");
			url.append(since);
		}else{
			url.append("&status=");
			url.append(1);
		}

		Log.i(this, "URL= " + url.toString());

		// Returned unchanged if aq is null; a reply is parsed into the same POIsResponse type as
		// syncPois.
		POIsResponse returnValue= new POIsResponse();

		//Sincro con WebService
		if(aq!=null){
			try{
				AjaxCallback<InputStream> cb = new AjaxCallback<InputStream>();
				AjaxCallback.setTimeout(TIME_OUT);
				cb.url(url.toString()).type(InputStream.class);
				aq.sync(cb);
				AjaxStatus status = cb.getStatus();
				if(status!=null && status.getCode()==200){
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					returnValue= objectMapper.readValue(cb.getResult(), POIsResponse.class);
				} else{
					throw new Throwable(status.getMessage());
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
				CrashReportUtils.logException(e);
				// Same error response as the content syncs, after logging and crash reporting.
				returnValue= new POIsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
			}
		}

		return returnValue;
	}

}
