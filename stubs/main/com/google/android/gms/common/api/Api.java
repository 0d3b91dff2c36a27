/* Stand-in for Google Play services (not served here): names a service a GoogleApiClient is built for. */
package com.google.android.gms.common.api;

public final class Api {

	public Api() {
	}
}
