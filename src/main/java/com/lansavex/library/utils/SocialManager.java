/*
 * Wraps Facebook and Twitter sign-in for one Activity, turning each network's profile reply into a
 * SocialProfile and handing it to a SocialLoginListener. The constructor prepares both networks;
 * performSocialLogin then routes to performProfileQuery, which authenticates if needed, fetches
 * the profile asynchronously, parses it with parseProfileResponse, stores it as the last profile,
 * notifies the listener and announces the result for accessibility. The Activity must forward its
 * onActivityResult calls here so a Facebook login started by openActiveSession can finish. logout
 * clears a network's credentials and tells the listener.
 */
package com.lansavex.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.auth.TwitterHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.SocialProfile.SocialType;

import it.fvg.turismo.fvglive.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {

	/**
	 * Comma-separated Facebook permission names, kept as one string.
	 */
	private static final String FACEBOOK_PERMISSIONS = "read_stream,read_friendlists,manage_friendlists,manage_notifications,publish_stream,publish_checkins,offline_access,user_photos,user_likes,user_groups,friends_photos";
	
	static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
    static final String URL_TWITTER_AUTH = "auth_url";
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	
	public static final int ACTIVITY_SSO    	 = 1000;
	public static final int ACTIVITY_TWITTER_SSO = 1111;
	
	/**
	 * onProfileDetected receives every profile parsed after a login query; onUnauthenticated fires
	 * after logout has cleared a session or handle that existed.
	 */
	public interface SocialLoginListener{
		public void onProfileDetected(SocialType type, SocialProfile profile);
		public void onUnauthenticated(SocialType type);
	}
	
	private AQuery aq;
	private Activity context;
	/**
	 * Stays null until initSocialConnect(TW) runs; isLoggedIn and logout test for null so they
	 * never touch an uninitialised handle.
	 */
	private TwitterHandle twitterHandle;
	private SocialLoginListener listener;
	/**
	 * Overwritten by each successful profile query or by setLastSocialProfileResponse; read back
	 * through getLastSocialProfile.
	 */
	private SocialProfile lastSocialProfile;
	
	public SocialManager(Activity activity, SocialLoginListener listener){
		this.context  = activity;
		this.aq       = new AQuery(activity);
		this.listener = listener;
				
		// Both networks are prepared up front so the Twitter handle exists before any login,
		// status or logout call needs it.
		initSocialConnect(SocialType.FB);
		initSocialConnect(SocialType.TW);
	}
	
	/**
	 * Inizializza quindi prepara il contesto per l'utilizzo dei social
	 * 
	 * @param type Social di riferimento
	 */
	public void initSocialConnect(SocialType type){
	
		if(type == SocialType.FB){
			// Facebook non richiede inizializzazione
		}else if(type == SocialType.TW){
			// The null test makes repeated calls harmless: the handle and its stored
			// authentication are built once and then reused.
			if(twitterHandle == null)
				twitterHandle = new TwitterHandle(context, context.getString(R.string.twitter_consumer_key), context.getString(R.string.twitter_consumer_secret));
		}
	}
	
	/**
	 * Effettua il login e quindi recupera le informazioni relative al 
	 * social specificato
	 * 
	 * @param type Social di riferimento
	 * @param progressId Id della progress view da visualizzare
	 */
	public void performSocialLogin(SocialType type, int progressId){
		if(type == SocialType.FB ){
			performProfileQuery(SocialType.FB, progressId);
		}else if(type == SocialType.TW){
			performProfileQuery(SocialType.TW, progressId);
		}
	}

	public boolean isLoggedIn(SocialType type){
		
		boolean returnValue = false;
		if(type == SocialType.FB){
			// Facebook counts as logged in only when a global active session exists and is open; a
			// closed or missing session gives false.
			returnValue = Session.getActiveSession() != null && Session.getActiveSession().isOpened();
		}else if(type == SocialType.TW && twitterHandle != null){
			returnValue = twitterHandle.authenticated();
		}
		
		return returnValue;
	}
	
	/**
	 * The Facebook branch acts only when no open session exists: if one is already open it shows
	 * no progress and returns without querying. The Twitter branch always queries and lets the
	 * AQuery auth handle run its own login step.
	 */
	public synchronized void performProfileQuery(SocialType type, final int progressId){
				
		if(type == SocialType.FB){
			
			if(Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){

				aq.progress(progressId).visibility(View.VISIBLE);
				// Passing true lets the SDK show its login UI; the result comes back through
				// onActivityResult, which must be forwarded for this callback to fire.
				Session.openActiveSession(context, true, new Session.StatusCallback() {

		  		    @Override
		  		    public void call(Session session, SessionState state, Exception exception) {

		    		    if (session.isOpened()) {
		    		    	
		    		    	Request.newMeRequest(session, new Request.GraphUserCallback() {
	    		    		  
	    		    		  // callback after Graph API response with user object
	    		    		  @Override
	    		    		  public void onCompleted(GraphUser user, Response response) {
	    		    			  
	    		    			  // Progress is hidden before the null test so the spinner also
	    		    			  // goes away when no user comes back.
	    		    			  aq.progress(progressId).visibility(View.GONE);
	    		    			  if(user != null){
	    		    				  
	    		    				  JSONObject responseObject = null;
	    		    				  try{
	    		    					  // A missing graph object is caught here, leaving
	    		    					  // responseObject null so parsing, the listener call and
	    		    					  // the name in the announcement are skipped.
	    		    					  responseObject = response.getGraphObject().getInnerJSONObject();
	    		    				  }catch (Exception e) {
										e.printStackTrace();
									}
	    		    				  
	    		    				  StringBuilder accessibilityNotification = new StringBuilder(context.getString(R.string.settings_social_access_success));
	    		    				  if(responseObject != null){
	    		    					  
	    		    					  lastSocialProfile = parseProfileResponse(SocialType.FB, responseObject);
	    		    					  if(listener != null)
	    		    						  listener.onProfileDetected(SocialType.FB, lastSocialProfile);
	    		    					  // The spoken message is the success string followed by a
	    		    					  // space and the profile name.
	    		    					  accessibilityNotification.append(" ").append(lastSocialProfile.getName());
	    		    				  }
	    		    				 
	    		    				  //Update utenze accessibile
	    		    				  DeviceManager.announceForAccessibility(context.findViewById(R.id.main_frame_content_content), accessibilityNotification.toString());
	    		    			  }
	    		    		  }
		    		    	}).executeAsync();
		    		    }
		    		}
		    	});
				
			}
			
		}else if(type == SocialType.TW){
			
			String url = "https://api.twitter.com/1.1/account/verify_credentials.json";
	        // AQuery attaches the Twitter OAuth credentials to the request and shows and hides the
	        // progress view around it.
	        aq.auth(twitterHandle).progress(progressId).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					super.callback(url, json, status);
					
					StringBuilder accessibilityNotification = new StringBuilder(context.getString(R.string.settings_social_access_success));
					// With no JSON the success announcement still goes out, but without a name,
					// and no profile is stored or sent to the listener.
					if(json != null){
						
						lastSocialProfile = parseProfileResponse(SocialType.TW, json);
   					    if(listener != null)
							listener.onProfileDetected(SocialType.TW, lastSocialProfile);
   					    accessibilityNotification.append(" ").append(lastSocialProfile.getName());
					}
					
					DeviceManager.announceForAccessibility(context.findViewById(R.id.main_frame_content_content), accessibilityNotification.toString());
				}
		    });
		}
	}
	
	
	/**
	 * Builds a SocialProfile from a raw network reply; for any type other than FB or TW it returns
	 * null. Each field is read in its own try block, so one missing key only leaves that field
	 * unset.
	 */
	public static SocialProfile parseProfileResponse(SocialType type, JSONObject responseObject){
		
		SocialProfile returnValue = null;
		if(type == SocialType.FB){
			
			returnValue = new SocialProfile();
			returnValue.setType(type);
			returnValue.setProfileResponse(responseObject);
			try{
				returnValue.setId(responseObject.getString("id"));
			}catch(Exception e){e.printStackTrace();}
			try{
				// The name is first_name and last_name joined by one space; if either key is
				// missing the exception skips setName entirely.
				returnValue.setName(responseObject.getString("first_name") + " " + responseObject.getString("last_name"));
			}catch(Exception e){e.printStackTrace();}
			// The picture URL is always built from whatever id was set, with no lookup in the
			// response itself.
			returnValue.setImageUrl("http://graph.facebook.com/"+returnValue.getId()+"/picture");
		}else if(type == SocialType.TW){
			
			returnValue = new SocialProfile();
			returnValue.setType(type);
			returnValue.setProfileResponse(responseObject);
			try{
				// Twitter's string form of the id is read rather than the numeric id.
				returnValue.setId(responseObject.getString("id_str"));
			}catch(JSONException e){e.printStackTrace();}
			try{
				returnValue.setName(responseObject.getString("name"));
			}catch(JSONException e){e.printStackTrace();}
			try{
				returnValue.setImageUrl(responseObject.getString("profile_image_url"));
			}catch(JSONException e){e.printStackTrace();}
		}
		
		return returnValue;
	}
	

	/**
	 * Esegue la logout dal social specificato
	 * 
	 * @param type Tipo di social riferimento
	 */
	public void logout(SocialType type){
		
    	if(type == SocialType.FB){
    		
    		if(Session.getActiveSession() != null){
    			// Closing also wipes the stored token, so the next login has to authenticate again
    			// rather than reopen a cached session.
    			Session.getActiveSession().closeAndClearTokenInformation();
    			if(listener != null)
    				listener.onUnauthenticated(SocialType.FB); 
    		}
    	}else if(type == SocialType.TW){
    		
    		if(twitterHandle != null){
    			twitterHandle.unauth();
    			if(listener != null)
    				listener.onUnauthenticated(SocialType.TW);
    		}
    	}
    }
    
	public void dismissDialgos(){
		if(aq != null)
			aq.dismiss();
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	// requestCode is not checked here; the session receives every result and handles the ones
    	// it started.
    	if(Session.getActiveSession() != null)
    		Session.getActiveSession().onActivityResult(context, requestCode, resultCode, data);   	
	}
	
    public SocialProfile getLastSocialProfile() {
		return lastSocialProfile;
	}

	public void setLastSocialProfile(SocialProfile lastSocialProfile) {
		this.lastSocialProfile = lastSocialProfile;
	}
	
	public void setLastSocialProfileResponse(String lastSocialType, JSONObject lastSocialProfileResponse){
		// Rebuilds the last profile from a stored type name and reply JSON, going through the same
		// parser as a live login.
		lastSocialProfile = parseProfileResponse(SocialType.fromString(lastSocialType), lastSocialProfileResponse);
	}
	
}
