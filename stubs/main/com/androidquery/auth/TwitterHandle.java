/* Stand-in for android-query's TwitterHandle (Twitter sign-in, not served here): signs in offline with the profile in stubs.twitter.profile,
 * whose picture is the content server stand-in's profile image; fails as offline without it. */
package com.androidquery.auth;

import android.app.Activity;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import org.apache.http.HttpRequest;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TwitterHandle extends AccountHandle {

	private static final String PROFILE_PROPERTY = "stubs.twitter.profile";
	private static final String PROFILE_IMAGE_URL = "http://127.0.0.1:18080/img/profile.png";

	private final Activity activity;
	private boolean authenticated;

	/** The consumer key and secret are not used: nothing is sent to Twitter. */
	public TwitterHandle(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
	}

	@Override
	public boolean authenticated() {
		return authenticated;
	}

	/**
	 * AQuery hands over a call that needs sign-in. With a profile set, the account answer
	 * {id_str, name, profile_image_url} is put into AQuery's file cache for the call's URL and the
	 * call is run from that cache, so no request is made; without one the call fails with a network error.
	 */
	@Override
	public synchronized void auth(AbstractAjaxCallback<?, ?> cb) {
		String profile = System.getProperty(PROFILE_PROPERTY);
		if (profile == null) {
			cb.failure(AjaxStatus.NETWORK_ERROR, "network error");
			return;
		}
		String[] idName = profile.split(",", 2);
		Map<String, String> account = new HashMap<String, String>();
		account.put("id_str", idName[0].trim());
		account.put("name", idName.length > 1 ? idName[1].trim() : "");
		account.put("profile_image_url", PROFILE_IMAGE_URL);
		AQUtility.store(AQUtility.getCacheFile(AQUtility.getCacheDir(activity, 0), getCacheUrl(cb.getUrl())),
				new JSONObject(account).toString().getBytes());
		cb.fileCache(true);
		authenticated = true;
		cb.async(activity);
	}

	/** Sign-in happens in auth(cb), which is the only way AQuery asks for it. */
	@Override
	protected void auth() {
	}

	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}

	/** A call made while already signed in would go to Twitter: it fails here as offline instead. */
	@Override
	public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
		throw new IllegalStateException("network error: Twitter is not reachable");
	}

	@Override
	public void unauth() {
		authenticated = false;
	}
}
