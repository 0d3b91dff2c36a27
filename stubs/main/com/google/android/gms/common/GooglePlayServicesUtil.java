/* Stand-in for Google Play services (not served here): the services always answer available. */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** Never reached: the services are always available. */
	public static void showErrorNotification(int errorCode, Context context) {
	}
}
