/* Stand-in for the Facebook SDK 3 (a sign-in service, not served here): the "me" request answers with the profile in stubs.facebook.profile. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback callback;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	/** Calls back on the main thread: with the profile {id, name, first_name, last_name}, or with no user and no graph object. */
	public void executeAsync() {
		String profile = System.getProperty(Session.PROFILE_PROPERTY);
		GraphUser user = null;
		if (profile != null) {
			String[] idName = profile.split(",", 2);
			String name = idName.length > 1 ? idName[1].trim() : "";
			int space = name.indexOf(' ');
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("id", idName[0].trim());
			fields.put("name", name);
			fields.put("first_name", space < 0 ? name : name.substring(0, space));
			fields.put("last_name", space < 0 ? "" : name.substring(space + 1));
			final JSONObject json = new JSONObject(fields);
			user = new GraphUser() {
				@Override
				public JSONObject getInnerJSONObject() {
					return json;
				}
			};
		}
		final GraphUser answer = user;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer, new Response(answer));
			}
		});
	}
}
