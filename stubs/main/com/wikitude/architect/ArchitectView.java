/* Stand-in for the Wikitude SDK's ArchitectView (an AR engine and renderer, not served here): a plain View that keeps what it is given. */
package com.wikitude.architect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

public class ArchitectView extends View {

	/** Holds the SDK licence key, which the stand-in does not need. */
	public static class ArchitectConfig {

		public ArchitectConfig(String licenseKey) {
		}
	}

	public interface SensorAccuracyChangeListener {
		void onCompassAccuracyChanged(int accuracy);
	}

	public interface ArchitectUrlListener {
		/** Answers whether the URL was handled. */
		boolean urlWasInvoked(String url);
	}

	private String worldPath;
	private ArchitectUrlListener urlListener;
	private SensorAccuracyChangeListener sensorAccuracyListener;
	private String lastJavascript;

	public ArchitectView(Context context) {
		super(context);
	}

	public ArchitectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(ArchitectConfig config) {
	}

	public void onPostCreate() {
	}

	/** Keeps the path of the AR world; nothing is loaded. */
	public void load(String worldPath) throws IOException {
		this.worldPath = worldPath;
	}

	/** Nothing is drawn, so nothing is culled. */
	public void setCullingDistance(float meters) {
	}

	public void registerUrlListener(ArchitectUrlListener listener) {
		urlListener = listener;
	}

	public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
		sensorAccuracyListener = listener;
	}

	public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
		if (sensorAccuracyListener == listener) {
			sensorAccuracyListener = null;
		}
	}

	/** No world is shown, so the user's place is not used. */
	public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
	}

	/** Keeps the last script; nothing runs it. */
	public void callJavascript(String script) {
		lastJavascript = script;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public String getWorldPath() {
		return worldPath;
	}

	public ArchitectUrlListener getUrlListener() {
		return urlListener;
	}

	public String getLastJavascript() {
		return lastJavascript;
	}
}
