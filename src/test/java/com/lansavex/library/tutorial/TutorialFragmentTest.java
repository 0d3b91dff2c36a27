/*
 * Checks the tutorial fragment that SyncActivity holds under TAG on its first run. Its pager has
 * six pages, the indicator's filled dot moves from the left half to the right half between the
 * first and last page, and close removes the fragment and hides its container. A second test
 * recreates the activity after closing and checks that no page fragment comes back. Native
 * graphics mode makes the indicator draw real pixels into a bitmap, which dotOnTheRight then
 * reads.
 */
package com.lansavex.library.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lansavex.library.sync.SyncActivity;

import host.AppHost;

import it.fvg.turismo.fvglive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialFragmentTest {

	private static final String TAG = "TAG_TUTORIAL_FRAGMENT";

	/** True when the indicator's filled dot lies in its right half. */
	private static boolean dotOnTheRight(View indicator) {
		// Draws the indicator at its laid-out size and scans its middle row from the left; the
		// first pixel equal to the dot colour decides, so with width 100 a hit at x 60 gives true
		// and a hit at x 50 gives false.
		Bitmap b = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(b));
		for (int x = 0; x < b.getWidth(); x++) {
			if (b.getPixel(x, b.getHeight() / 2) == 0xFFEE2A24) {
				return x > b.getWidth() / 2;
			}
		}
		// Reached only if no pixel in the middle row matches the dot colour.
		throw new AssertionError("no filled dot");
	}

	@Test
	public void firstSyncShowsSixPagesWithDotsAndCloseHidesThem() {
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		// Idles the main looper so that posted fragment transactions finish before the lookup by
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		View tutorial = sync.getSupportFragmentManager().findFragmentByTag(TAG).getView();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
		View dots = tutorial.findViewById(R.id.tutorial_viewpager_indicator);

		// Six pages, numbered 0 to 5.
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(AppHost.texts(pager).contains(sync.getString(R.string.tutorial_top_0)));
		assertFalse(dotOnTheRight(dots));
		// Passing false jumps straight to the last page without a scroll animation.
		pager.setCurrentItem(5, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.texts(pager).contains(sync.getString(R.string.tutorial_top_5)));
		assertTrue(dotOnTheRight(dots));

		tutorial.findViewById(R.id.tutorial_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sync.getSupportFragmentManager().findFragmentByTag(TAG));
		// Once closed, the container is GONE, not just emptied.
		assertEquals(View.GONE, sync.findViewById(R.id.tutorial_container).getVisibility());
	}

	@Test
	public void closedTutorialLeavesNoPagesInTheActivity() {
		ActivityController<SyncActivity> sync = Robolectric.buildActivity(SyncActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		sync.get().getSupportFragmentManager().findFragmentByTag(TAG).getView().findViewById(R.id.tutorial_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate saves and restores state, so any fragment still held by the manager would be
		// restored; the loop checks that none is an ImageFragment.
		sync.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		List<Fragment> left = sync.get().getSupportFragmentManager().getFragments();
		// A null fragment list is treated as empty.
		for (Fragment f : left != null ? left : Collections.<Fragment>emptyList()) {
			assertFalse(String.valueOf(left), f instanceof TutorialFragment.ImageFragment);
		}
	}
}
