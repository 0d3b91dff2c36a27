/*
 * Drives the theme cards on MainActivity's home screen, launching the app from SplashPageActivity
 * in each test. Each test taps cards, overlay buttons and header controls, lets the looper run
 * with host.settle or idleFor, then checks the presenter's selected theme and the visible views.
 * The card, grid, click and titles helpers find views through the main field, which each test sets
 * after launch.
 */
package com.lansavex.library.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.Theme;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeNavigationTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private AppHost host = new AppHost(null);
	private MainActivity main;

	@Test
	public void aThemeCardLoadsItsHighlightsAndTheListIsSortedFromTheDevicePosition() {
		// The stub position applies only during launch. The finally block clears it even if launch
		// throws, so other tests run without it.
		System.setProperty("stubs.location", "45.65,13.77"); // Trieste
		try {
			main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		} finally {
			System.clearProperty("stubs.location");
		}
		// Idling without moving the clock shows the loading spinner. The settle call that follows
		// lets loading finish and hides it.
		card(0).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.main_loading_progress_container).isShown());
		host.settle(1500);
		assertFalse(main.findViewById(R.id.main_loading_progress_container).isShown());
		// Entering a theme selects the highlight mode, and the grid holds that theme's single
		// highlight.
		assertTrue(((RadioButton) main.findViewById(R.id.main_frame_overlay_mode_higlight)).isChecked());
		assertEquals(Arrays.asList("Summer by the sea"), titles(grid().getAdapter()));

		// the wishlist panel reports a highlight that left its wishlist
		BaseContent highlight = main.getPresenter().getThemeHighlightList().get(0);
		highlight.setMyfvgWhishlistId("7");
		main.refreshMyFvg(highlight);
		// refreshMyFvg clears the id on the same object the presenter's list holds.
		assertNull(highlight.getMyfvgWhishlistId());

		// In list mode the items are ordered from Trieste outward: Trieste items first, then
		// Grado, then Lignano.
		click(R.id.main_frame_overlay_mode_list);
		assertEquals(Arrays.asList("Wi-Fi Trieste", "Trieste seafront walk", "Grado harbour", "Lagoon cycle path", "Wi-Fi Grado", "Lignano beach"),
				titles(grid().getAdapter()));
		// getChildAt counts visible child views, so index 1 is the second title only while the
		// grid is unscrolled.
		grid().getChildAt(1).findViewById(R.id.ibd_text_container).performClick();
		host.settle(1000);
		assertEquals("Trieste seafront walk", ((TextView) main.findViewById(R.id.ibd_detail_title)).getText().toString());
		// The first back press closes the detail and returns to the grid; the second leaves the
		// theme for the home screen.
		main.onBackPressed();
		host.settle(1000);
		assertTrue(grid().isShown());
		main.onBackPressed();
		host.settle(1000);
		assertTrue(main.findViewById(R.id.fragment_home_scrollview_container).isShown());
	}

	@Test
	public void aThemeWithAVideoOffersPlayAndEnterForAWhile() {
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		// The third card's overlay buttons start fully transparent and fade in within about a
		// second of tapping the card.
		View buttons = card(2).findViewById(R.id.home_theme_overlay_buttons);
		assertEquals(0f, buttons.getAlpha(), 0.01);

		card(2).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1f, buttons.getAlpha(), 0.01);
		card(2).findViewById(R.id.home_theme_overlay_video).performClick();
		// The video button starts VideoActivity with the theme's video URL on the local server as
		// the path extra.
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/video/video.mp4", video.getStringExtra(VideoActivity.EXTRA_VIDEO_PATH));
		// After 3.5 s more without a tap, the buttons fade back to alpha 0.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(0f, buttons.getAlpha(), 0.01);

		// The card is tapped again to show the buttons before Enter, which opens the theme in
		// highlight mode.
		card(2).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		card(2).findViewById(R.id.home_theme_overlay_enter).performClick();
		host.settle(2000);
		assertTrue(((RadioButton) main.findViewById(R.id.main_frame_overlay_mode_higlight)).isChecked());
	}

	@Test
	public void aHomeHighlightOpensItsThemeAndDetail() {
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		((View) card(1).getParent().getParent()).findViewById(R.id.abs_detail_container).performClick();
		host.settle(2000);
		assertEquals("Mountains", main.getPresenter().getThemeSelected().getName());
		assertEquals("Mountain paths", ((TextView) main.findViewById(R.id.ibd_detail_title)).getText().toString());
	}

	@Test
	public void theHeaderIconTogglesTheDrawerOfTheOtherThemes() {
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		card(0).performClick();
		host.settle(1500);
		View home = main.findViewById(R.id.itp_home_button);
		// The home button stays hidden until the header icon opens the drawer of themes.
		assertFalse(home.isShown());
		click(R.id.main_frame_overlay_header_icon_showthemes);
		assertTrue(home.isShown());
		ListView themes = (ListView) main.findViewById(R.id.main_frame_content_header_bar_theme_container);
		// The drawer holds 2 themes with Mountains first, and the theme shown on card 0 is not
		// listed in it.
		assertEquals(2, themes.getAdapter().getCount());
		assertEquals("Mountains", ((Theme) themes.getAdapter().getItem(0)).getName());

		themes.getChildAt(0).findViewById(R.id.home_theme_overlay).performClick();
		host.settle(2000);
		assertEquals("Mountains", main.getPresenter().getThemeSelected().getName());
		assertFalse(home.isShown());
		// The drawer is reopened to reach the home button, which returns to the home cards.
		click(R.id.main_frame_overlay_header_icon_showthemes);
		click(R.id.itp_home_button);
		assertTrue(main.findViewById(R.id.fragment_home_scrollview_container).isShown());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
	public void onATabletAListOnlyThemeOffersNoMapButton() {
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		card(2).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		card(2).findViewById(R.id.home_theme_overlay_enter).performClick();
		host.settle(3000);
		assertEquals("Events", main.getPresenter().getThemeSelected().getName());
		assertTrue(grid().isShown());
		assertFalse(main.findViewById(R.id.main_frame_overlay_mode_map).isShown());
	}

	/**
	 * Takes the theme overlay view of the card at that position among the home scroll container's
	 * children.
	 */
	private View card(int index) {
		ViewGroup cards = (ViewGroup) main.findViewById(R.id.fragment_home_scrollview_container);
		return cards.getChildAt(index).findViewById(R.id.home_theme_overlay);
	}

	private GridView grid() {
		return (GridView) main.findViewById(R.id.ftl_listview);
	}

	/**
	 * Taps the view and gives the app a second to react.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		host.settle(1000);
	}

	/**
	 * Casts each adapter item to BaseContent, so an adapter holding other types throws
	 * ClassCastException.
	 */
	private static List<String> titles(Adapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((BaseContent) adapter.getItem(i)).getTitle());
		}
		return titles;
	}
}
