/*
 * Shows SDDialogConfirmFragment in a bare FragmentActivity and checks its title, the texts in its
 * view, and that OK passes the activity to the listener and removes the fragment.
 */
package com.telterel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class SDDialogConfirmFragmentTest {

	@Test
	public void showsTitleMessageAndTwoButtonsAndOkCallsItsListener() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A one-slot array lets the lambda store the activity, because a captured local must be
		// effectively final.
		final Activity[] ok = new Activity[1];
		// The message's <b> markup is rendered, so its view text reads "Read them".
		SDDialogConfirmFragment dialog = new SDDialogConfirmFragment("Hotspot", "Terms", "Read <b>them</b>", "Accept", "Cancel");
		dialog.setOnConfirmDialogOkListener(act -> ok[0] = act);
		dialog.show(activity.getSupportFragmentManager(), "confirm");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Hotspot", shadowOf(dialog.getDialog()).getTitle());
		// Set equality ignores order, so the view must hold exactly these four texts.
		assertEquals(new LinkedHashSet<>(Arrays.asList("Terms", "Read them", "Cancel", "Accept")), AppHost.texts(dialog.getView()));
		dialog.getView().findViewById(R.id.confirmDialogButtonOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(activity, ok[0]);
		// After OK, no fragment is left under "confirm".
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm"));
	}
}
