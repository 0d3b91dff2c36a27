package com.lansavex.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class DeviceManager {

	/**
	 * Verifica se il device è un tablet
	 */
	public static boolean isTablet(Context context) {
		// Verify if this is a tablet: screenLayout holder the screen
		// size in the 4 less significant bit. See Configuration.SCREENLAYOUT_SIZE_*
		boolean returnValue = false;

		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Any undefined size falls to default and counts as not a tablet, so isSmartphone returns
		// true.
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			returnValue = false;
			// system will try to fit your application on the screen,
			// but the results might not look great. You should consider
			// implementing additional layouts to optimize your application's UI
			// for small screens
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			returnValue = false;
			// Handset
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			returnValue = true;
			// 7 inch tablet
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			returnValue = true;
			// 10 inch tablet
			break;

		default:
			break;
		}
		return returnValue;
	}

	/**
	 * Verifica se il device è uno smartphone
	 */
	public static boolean isSmartphone(Context context) {
		return !isTablet(context);
	}

	/**
	 * Verifica che la connessione internet sia disponibile
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		// Starts at true, so a null context or a missing ConnectivityManager reports the network
		// as available. Only an absent or disconnected active network gives false.
		boolean returnValue = true;
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// test for connectivity
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
		}

		return returnValue;
	}
	
	
	public static boolean isWifiConnected(Context ctx){
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Requires Wi-Fi to be both connected and available. Missing Wi-Fi info gives false.
		return (mWifi!= null && mWifi.isConnected() && mWifi.isAvailable());
	}

	public static boolean isAccessibilityEnabled(Context ctx) {
		AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Returns false below Jelly Bean even when the accessibility service is on.
		return (am.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}

	/**
	 * For accessibility
	 * @param root root view
	 * @param text announcement text
	 */
	public static void announceForAccessibility(final View root, final CharSequence text) {
		if (isAccessibilityEnabled(root.getContext())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Spoken 500 ms after the call, through the view's message queue.
				root.postDelayed(new Runnable() {

					@Override
					@SuppressLint("NewApi")
					public void run() {

						root.announceForAccessibility(text);
					}
				}, 500);
			} else {
				Toast.makeText(root.getContext(), text, Toast.LENGTH_LONG).show();
			}
		}
	}

	public static boolean isGooglePlayServiceAvailable(Context context){
		boolean returnValue = false;
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext());
		if (statusCode == ConnectionResult.SUCCESS) {
			returnValue = true;
		} else {
			// Side effect: every non-success status posts a system error notification, on each
			// call.
			GooglePlayServicesUtil.showErrorNotification(statusCode, context);
			returnValue = false;
		}
		return returnValue;
	}
	
	public static boolean hasBackCamera(Context context) {
		// Tests the rear-camera feature, so a device with only a front camera returns false.
		return context.getPackageManager().hasSystemFeature("android.hardware.camera");
	}

}
