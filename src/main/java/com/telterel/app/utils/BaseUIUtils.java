package com.telterel.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Static helpers for resource strings, density conversion, view search and screen-size
 * classification.
 */
public abstract class BaseUIUtils {
	
	/**
	 * Get strings from the resource. If an error occurs than returns the string
	 * "@[id resource]" as default
	 * 
	 * @param context
	 *            Context
	 * @param idResource
	 *            ID of the resource
	 */
	public static String getString(Context context, int idResource) {
		String string;
		try {
			string = context.getString(idResource);
		} catch (RuntimeException e) {
			// Any runtime failure, such as a missing resource, yields "@" followed by the decimal
			// id, for example "@42".
			string = "@" + String.valueOf(idResource);
		}
		return string;
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density. At 480 dpi, 2 dp gives 2 * 3 = 6 px.
		float px = dp * (metrics.densityDpi / 160f);
		// A positive dp never maps below one pixel. At 120 dpi, 0.25 dp gives 0.1875 px and is
		// returned as 1. Zero and negative values pass through unchanged.
		if (px < 1f && dp > 0) {
			return 1f;
		}
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent
	 * pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into dp
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel without the 1 px floor. At 480 dpi, 6 px gives 2 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Searches recursively all views having the given tag.
	 * 
	 * @param parentView
	 *            The view from which the search begins.
	 * @param tag
	 *            The tag to search.
	 * @return A list with all found views.
	 */
	public static ArrayList<View> getViewsByTag(View parentView, Object tag) {
		ArrayList<View> foundViews = new ArrayList<View>();
		// A ViewGroup passed as the start is never tested itself, only its descendants. Nested
		// matches are added before their parent.
		if (parentView instanceof ViewGroup) {
			ViewGroup children = (ViewGroup) parentView;
			int count = children.getChildCount();
			for (int index = 0; index < count; index++) {
				View child = children.getChildAt(index);
				if (child instanceof ViewGroup) {
					foundViews.addAll(getViewsByTag((ViewGroup) child, tag));
				}
				Object objectTag = child.getTag();
				if (objectTag != null && objectTag.equals(tag)) {
					foundViews.add(child);
				}
			}
		} else {
			Object objectTag = parentView.getTag();
			if (objectTag != null && objectTag.equals(tag)) {
				foundViews.add(parentView);
			}
		}
		return foundViews;
	}

	public static ArrayList<View> getViewsById(View parentView,
			int idAndroidView) {
		ArrayList<View> foundViews = new ArrayList<View>();
		if (parentView instanceof ViewGroup) {
			ViewGroup children = (ViewGroup) parentView;
			int count = children.getChildCount();
			for (int index = 0; index < count; index++) {
				View child = children.getChildAt(index);
				if (child instanceof ViewGroup) {
					foundViews.addAll(getViewsById((ViewGroup) child,
							idAndroidView));
				}
				int viewId = child.getId();
				// -1 is View.NO_ID, so views without an id never match, even when -1 is passed.
				if (viewId != -1 && viewId == idAndroidView) {
					foundViews.add(child);
				}
			}
		} else {
			int viewId = parentView.getId();
			if (viewId != -1 && viewId == idAndroidView) {
				foundViews.add(parentView);
			}
		}
		return foundViews;
	}

	public static <T extends View> T findViewById(Activity act, int id) {
		// Searches the whole window from the decor view down, not only the content layout.
		return findViewById(act.getWindow().getDecorView(), id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View view, int id) {
		// The cast is unchecked. A wrong T surfaces as a ClassCastException at the caller's
		// assignment.
		return (T) view.findViewById(id); // Use cast to generic
											// parameterized return type T
	}

	public static boolean isOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isOrientatioPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Smallest screen width dp
	 * 
	 * @param context
	 * @param useComprensiveComandBar
	 * @return
	 */
	@SuppressLint("NewApi")
	public static float getSWDP(Activity context, boolean useComprensiveComandBar) {
		int widthPixels, heightPixels;
		float density;

		DisplayMetrics metrics = new DisplayMetrics();

		// With the flag on API 16+, the real metrics include the area taken by system bars.
		// Otherwise only the area available to the app is measured.
		if (useComprensiveComandBar && Build.VERSION.SDK_INT >= 16) {
			context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;
		} else {
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;
		}

		density = metrics.density;

		// Pixels divided by density give dp. 1080 x 1920 at density 3.0 gives 360 x 640, so 360 is
		// returned in either orientation.
		float screenWidth = widthPixels / density;
		float screenHeight = heightPixels / density;

		float smallestWidth = Math.min(screenWidth, screenHeight);
		return smallestWidth;
	}

	/**
	 * metodo per definire le tipo di dimensione del dispositivo
	 * 
	 * @param c
	 * @return
	 */
	public static DeviceScreenLayout getDeviceScreenLayout(Context c) {
		DeviceScreenLayout sl;
		// The mask keeps only the size bits of screenLayout. Other layout flags are ignored.
		int screenSize = (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			sl = DeviceScreenLayout.LARGE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			sl = DeviceScreenLayout.NORMAL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			sl = DeviceScreenLayout.SMALL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			sl = DeviceScreenLayout.XLARGE;
			break;
		default:
			// An unset size, or any size not listed, is UNDEFINED, which counts as neither
			// smartphone nor tablet.
			sl = DeviceScreenLayout.UNDEFINED;
			break;
		}
		return sl;
	}

	/**
	 * questo metodo returna <b>true</b> se lo scheromo è uno smartphone.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSmartphone(Context context) {
		// Only SMALL and NORMAL count as smartphone.
		return getDeviceScreenLayout(context).equals(DeviceScreenLayout.NORMAL) || getDeviceScreenLayout(context).equals(DeviceScreenLayout.SMALL);
	}

	/**
	 * questo metodo returna <b>true</b> se lo scheromo è un tablet.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTablet(Context context) {
		return getDeviceScreenLayout(context).equals(DeviceScreenLayout.LARGE) || getDeviceScreenLayout(context).equals(DeviceScreenLayout.XLARGE);
	}

	public enum DeviceScreenLayout {
		/**
		 * Small screen.
		 */
		SMALL,

		/**
		 * Normal screen: mainly targeted for smartphones.
		 */
		NORMAL,

		/**
		 * Large screen: mainly targeted for 7in-ish tablets.
		 */
		LARGE,

		/**
		 * Extra large screen: mainly targeted for 10in-ish tablets.
		 */
		XLARGE,

		/**
		 * Undefined
		 */
		UNDEFINED
	}
}
