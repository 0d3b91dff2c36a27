/* Stand-in for Google Play services (not served here): the outcome of a connection to the services. */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
