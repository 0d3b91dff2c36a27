/*
 * Keeps one app-wide theme id and a list of style overlays in static fields so every activity can
 * reapply them. changeTheme and applyStyle record choices, and restartActivity rebuilds the
 * current activity. On the new instance, onActivityCreateSetTheme replays the recorded theme and
 * then each style in order.
 */
package com.telterel.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

public class ThemesUtils {

	/**
	 * -1 means no theme has been chosen; only positive ids are applied.
	 */
	private static int currentTheme = -1;
	private static ArrayList<Integer> appliedStyles = new ArrayList<Integer>(10);
	private static int themeForStyles = -1;

	public static void changeTheme(Activity activity, int theme, boolean restartActivity) {
		boolean restart = false;
		if (ThemesUtils.currentTheme != theme) {
			restart = true;
			// Styles belong to the theme they were applied under, so switching theme drops them.
			ThemesUtils.appliedStyles.clear();
		}
		ThemesUtils.currentTheme = theme;
		if (restartActivity && restart)
			restartActivity(activity);
	}

	public static void applyStyle(Activity activity, int resid, boolean force) {
		ThemesUtils.appliedStyles.add(resid);
		ThemesUtils.themeForStyles = currentTheme;
		activity.getTheme().applyStyle(resid, force);
	}

	public static void resetApplyStyle(Activity activity, boolean restartActivity) {
		ThemesUtils.appliedStyles.clear();
		// themeForStyles stays -1 until applyStyle runs; after that it names the theme the cleared
		// styles were applied under, and that theme is restored before restarting.
		if (ThemesUtils.themeForStyles > 0) {
			if (ThemesUtils.currentTheme == ThemesUtils.themeForStyles) {
				if (restartActivity)
					restartActivity(activity);
			} else
				changeTheme(activity, ThemesUtils.themeForStyles, restartActivity);
		}
	}

	public static void onActivityCreateSetTheme(Activity activity) {
		if (ThemesUtils.currentTheme > 0)
			activity.setTheme(ThemesUtils.currentTheme);
		for (int resid : ThemesUtils.appliedStyles)
			activity.getTheme().applyStyle(resid, true);
	}

	@SuppressLint("NewApi")
	public static void restartActivity(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			activity.recreate();
		else
		{
		    Intent intent = activity.getIntent();
		    activity.overridePendingTransition(0, 0);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    activity.finish();
		    activity.overridePendingTransition(0, 0);
		    activity.startActivity(intent);
		}
	}
}
