/*
 * Launches the app from the splash page to the main activity and checks home. There must be three
 * theme cards, each showing one highlight, with their titles on screen. The footer button starts
 * the video activity on the bundled raw video, and back leaves the app.
 */
package com.lansavex.library.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.navigation.MainActivity;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void eachThemeCardHasAHighlightAndTheFooterPlaysTheVideo() {
		// Waits up to 60000 ms for the splash page to give way to the main activity.
		MainActivity main = (MainActivity) new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);

		ViewGroup cards = (ViewGroup) main.findViewById(R.id.fragment_home_scrollview_container);
		assertEquals(3, cards.getChildCount());
		for (int i = 0; i < cards.getChildCount(); i++) {
			// Each card must show its highlight container with exactly one child.
			ViewGroup highlight = (ViewGroup) cards.getChildAt(i).findViewById(R.id.home_basecontentwidget_container);
			assertTrue(highlight.isShown());
			assertEquals(1, highlight.getChildCount());
		}
		Set<String> texts = AppHost.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Summer by the sea", "Mountain paths", "Evenings in the square")));

		assertTrue(main.findViewById(R.id.main_frame_overlay_fvgbar_disclaimer).isShown());
		View discover = main.findViewById(R.id.main_frame_overlay_fvgbar_discover);
		assertTrue(discover.isShown());
		discover.performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The uri points at the raw resource named video inside the app's own package.
		assertEquals("android.resource://" + main.getPackageName() + "/raw/video", video.getStringExtra(VideoActivity.EXTRA_VIDEO_URI));

		main.onBackPressed();
		// Back on home finishes the activity rather than going anywhere else.
		assertTrue(main.isFinishing());
	}
}
