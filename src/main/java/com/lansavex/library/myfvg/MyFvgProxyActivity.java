/*
 * Takes a wishlist file shared to the app through the intent's data URI and copies it into the
 * external cache directory. It parses the copy with a Jackson ObjectMapper into WishlistShared and
 * builds a WishlistRequest that pairs the wishlist's owner with the logged-in social profile
 * rebuilt from PrefManager. The nested Task sends that request as SHARE_WISHLIST through the REST
 * client in the background. On a valid response it persists the owner as a SocialProfile. Once the
 * task finishes, onPostExecute calls restartApp on the host whether it succeeded or failed; an
 * early failure in onCreate only finishes the activity.
 */
package com.lansavex.library.myfvg;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.telterel.app.BaseAsyncTask;
import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.network.BaseResponse;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.base.RESTClient;
import com.lansavex.library.model.network.response.WishlistRequest;
import com.lansavex.library.utils.CrashReportUtils;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.SocialManager;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MyFvgProxyActivity extends BaseFragmentActivity{

	@Override
	public BaseManager onCreateManager() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// isSocialAuthenticated only checks that a social type was saved, so a user without one
		// gets the login message and a full app restart instead of the share.
		if(intent==null || !isSocialAuthenticated()){
			Log.d(this, "Not authenticate");
			Toast.makeText(this, R.string.myfvg_wishlist_shared_mail_file_loginexception, Toast.LENGTH_LONG).show();
			restartApp();
		}else{
			Log.d(this, "Uri= "+intent.getData().toString());
			
			if(intent.getExtras()!=null)
				Log.d(this, "Extras Keyset= "+Arrays.toString(intent.getExtras().keySet().toArray()));
			else 
				Log.d(this, "extras null");
			
			// Any failure in opening, copying, parsing or rebuilding the profile lands in the
			// catch below, which reports it, shows a toast and finishes without restarting the
			// app.
			try {
				// copy the shared attachment to the cache dir and parse it as a wishlist
				ParcelFileDescriptor pfd=getContentResolver().openFileDescriptor(intent.getData(), "r");
				FileDescriptor fd=pfd.getFileDescriptor();
				ObjectMapper mapper = new ObjectMapper();
				// The name is fixed, so each share overwrites the copy left by the previous one.
				File output=new File(getContext().getExternalCacheDir(),"allegatoTemp.fvglive");
				InputStream inputStream=null;
				OutputStream outputStream=null;
				try {
					inputStream=new FileInputStream(fd);
					outputStream=new FileOutputStream(output);
					byte[] buffer = new byte[1024];
					int length=0;
					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					while((length=inputStream.read(buffer))>0){
						outputStream.write(buffer,0,length); 
					}
					outputStream.flush();
				} finally {
					// The nested finally blocks close the output, then the input, then the
					// descriptor, so each later close still runs if an earlier one throws.
					try {
						if(outputStream!=null) outputStream.close();
					} finally {
						try {
							if(inputStream!=null) inputStream.close();
						} finally {
							pfd.close();
						}
					}
				}
				// Parsing starts only after the output stream is flushed and closed, so the whole
				// attachment is on disk when it is read.
				WishlistShared wishlist = mapper.readValue(output, WishlistShared.class);
				
				Log.d(this, wishlist.toString());
		        

				// Rebuilds the current user's profile from saved preferences: the stored type
				// string becomes the enum, which selects how the stored profile response is
				// parsed.
				SocialProfile.SocialType userType = SocialProfile.SocialType.fromString(PrefManager.getInstance().getLastUserSocialType());
				SocialProfile sp = SocialManager.parseProfileResponse(userType, PrefManager.getInstance().getLastSocialProfileResponse());
				
				// Wishlist id and owner come from the shared file, while the friend fields name
				// the current user as the one receiving the share.
				WishlistRequest request = new WishlistRequest();
				request.setId(wishlist.wishlistId);
				request.setOwnerId(wishlist.getOwnerId());
				request.setOwnerType(wishlist.getOwnerType());
				
		        request.setFriendId(sp.getId());
		        request.setFriendType(sp.getType().name());

				// The network call is queued on the manager instead of running on the UI thread
				// inside onCreate.
				getManager().addAsyncTask(new Task(getManager(), request, wishlist));
			} catch (Exception e) {
				Log.e("MainActivity", e);
				CrashReportUtils.logException(e);
				Toast.makeText(MyFvgProxyActivity.this, R.string.myfvg_wishlist_shared_mail_file_exception, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	/**
	 * Starts the package's own launch activity with NEW_TASK and CLEAR_TASK, which drops every
	 * activity in the task, then finishes this one.
	 */
	public void restartApp(){
		Log.d(this, ""+getPackageName());
		Intent intentTo = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentTo);
		finish();
	}
	
	public boolean isSocialAuthenticated(){
		return PrefManager.getInstance().getLastUserSocialType()!=null;
	}
	
	/**
	 * Carries the prepared request to the server and keeps the parsed wishlist so the owner's name
	 * and image can be stored after a successful reply.
	 */
	static class Task extends BaseAsyncTask<Void, Void, BaseResponse, BaseManager>{
		RESTClientInterface client;
		WishlistRequest request;
		WishlistShared wishlist;

		public Task(BaseManager _asyncTaskManager, WishlistRequest request, WishlistShared wishlist) {
			super(_asyncTaskManager);
			this.request = request;
			this.wishlist = wishlist;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The client is built on the UI thread before doInBackground uses it, with the base
			// URL read from string resources.
			client = RESTClient.getInstance(getAsyncTaskManager().getContext(), getAsyncTaskManager().getContext().getString(R.string.base_url));
		}

		@Override
		protected BaseResponse doInBackground(Void... params) {
			Bundle par=new Bundle();
			// The request travels as a Parcelable in a Bundle keyed by the GET_WISHLIST_REQUEST
			// name.
			par.putParcelable(RESTClientInterface.RESTParams.GET_WISHLIST_REQUEST.name(), request);
			BaseResponse response = client.getResponse(RESTClientInterface.RESTAction.SHARE_WISHLIST, par);
			return response;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			super.onPostExecute(response);
			try {
				// A null or invalid response is logged and turned into an exception so it takes
				// the same path as any other failure: a generic toast, then the restart in
				// finally.
				if(response==null || !response.isValidResponse()){
					String error="errore dal server; ";
					if(response!=null) error+=response.toString();
					else error+="responde null";
					Log.e("", error);
					throw new Exception();
				}

				// Only the owner of the shared wishlist is persisted; the profile is built
				// entirely from fields of the shared file.
				SocialProfile profile = new SocialProfile();
		        profile.setId(wishlist.getOwnerId());
		        profile.setName(wishlist.getOwnerName());
		        profile.setImageUrl(wishlist.getImageUrl());
		        // The owner type is matched case-insensitively against the FB and TW names; any
		        // other value is logged and reported, and the profile is still persisted with no
		        // type set.
		        if(SocialProfile.SocialType.FB.name().equalsIgnoreCase(wishlist.getOwnerType())) profile.setType(SocialProfile.SocialType.FB);
				else if(SocialProfile.SocialType.TW.name().equalsIgnoreCase(wishlist.getOwnerType())) profile.setType(SocialProfile.SocialType.TW);
				else {
					Log.e(this, new Exception("SocialProfile.SocialType not valid! Received: "+wishlist.getOwnerType()));
					CrashReportUtils.logException(new Exception("SocialProfile.SocialType not valid! Received: "+wishlist.getOwnerType()));
				}

		        DBManager.getInstance().persist(profile);
				Toast.makeText(getAsyncTaskManager().getContext(), R.string.myfvg_wishlist_shared_mail_file_shared_ok, Toast.LENGTH_LONG).show();
			}catch (Exception e) {
				Log.e("MainActivity", e);
				CrashReportUtils.logException(e);
				Toast.makeText(getAsyncTaskManager().getContext(), "Errore imprevisto: non è stato possibile condividere la wishlist", Toast.LENGTH_LONG).show();
			}finally{
				// Runs after both success and failure, so the activity always ends with a restart;
				// the host must be a MyFvgProxyActivity or the cast throws.
				MyFvgProxyActivity act = (MyFvgProxyActivity) getAsyncTaskManager().getHost();
				act.restartApp();
			}
		}
	}
}
