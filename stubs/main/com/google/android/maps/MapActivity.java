/* Stand-in for the Google Maps v1 add-on (not served here): an Activity, which is all that its subclass uses. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
