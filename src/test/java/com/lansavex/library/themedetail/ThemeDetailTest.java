/*
 * Tests the content detail inside MainActivity, which is fed by the content server rule.
 * openFromList launches from the splash page, taps a theme card on the home screen, switches to
 * list mode and taps one item, leaving the detail open in main. The tests then check texts,
 * started intents and navigation between items. The shadow of main hands back started intents one
 * at a time, so each check reads the intent from the click just before it. showDetail, click and
 * title all use main, so openFromList must run first in each test.
 */
package com.lansavex.library.themedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lansavex.library.gallery.GalleryActivity;
import com.lansavex.library.gallery.ImageActivity;
import com.lansavex.library.gallery.PromoturActivity;
import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.shared.adapter.Webview3DActivity;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailTest {

	/**
	 * JUnit applies this rule around each test method, so every test runs inside
	 * ContentServerRule.
	 */
	@Rule
	public ContentServerRule server = new ContentServerRule();

	private AppHost host = new AppHost(null);
	private MainActivity main;

	@Test
	public void theDetailShowsTheContentSharesZoomsStepsOnAndShowsItOnTheMap() {
		// The first item of the first theme; the four texts below are that item's place, title,
		// short text and long text.
		openFromSeaList(0);
		Set<String> texts = AppHost.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lignano Sabbiadoro", "Lignano beach",
				"Fine sand and shallow water.", "A long beach of fine sand, good for families.")));

		main.findViewById(R.id.ibc_controlbar_share).performClick();
		// The share click starts an outer intent whose EXTRA_INTENT holds the ACTION_SEND intent;
		// its text joins place and title with " - ".
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Lignano Sabbiadoro - Lignano beach", send.getStringExtra(Intent.EXTRA_TEXT));
		// The zoom button starts ImageActivity with the image URL as an extra.
		main.findViewById(R.id.ibt_tooltip_icon_zoom).performClick();
		Intent zoom = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertNotNull(zoom.getStringExtra(ImageActivity.EXTRA_IMAGE_URL));

		// The first item has no predecessor, so the back arrow is hidden; after stepping forward
		// to the second item, the arrow shows.
		assertFalse(main.findViewById(R.id.main_frame_overlay_arrow_back).isShown());
		click(R.id.main_frame_overlay_arrow_forward);
		assertEquals("Grado harbour", title());
		assertTrue(main.findViewById(R.id.main_frame_overlay_arrow_back).isShown());

		click(R.id.ibc_controlbar_map);
		// Map mode adds the map fragment under TAG_FRAGMENT_MAP.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_FRAGMENT_MAP));
	}

	@Test
	public void readMoreOpensTheHtmlWithItsLinksAndBackClosesItFirst() {
		openFromSeaList(0);
		// The right action-bar container is read-more: it shows the web view loaded with the
		// item's HTML.
		click(R.id.ibc_actionbar_container_right);
		WebView web = (WebView) main.findViewById(R.id.abd_webview_detail);
		assertTrue(web.isShown());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>A long beach of fine sand.</p>"));
		// Calls the web view client directly, as a tapped link would: a tel: URL must start
		// ACTION_DIAL and an http URL must start ACTION_VIEW.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0431000000");
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

		// The first back press closes only the web view and leaves the detail and its title; the
		// second leaves the detail for the list.
		main.onBackPressed();
		host.settle(1000);
		assertFalse(web.isShown());
		assertEquals("Lignano beach", title());
		main.onBackPressed();
		host.settle(1000);
		assertTrue(main.findViewById(R.id.ftl_listview).isShown());
	}

	@Test
	public void anEventShowsItsDatesAndDetailsAsText() {
		// The first item of the third theme is an event: its short text starts with its dates, and
		// its long text has place and time with the <b> markup removed.
		openFromList(2, 0);
		assertTrue(((TextView) main.findViewById(R.id.ibd_detail_short_text)).getText().toString().startsWith("From "));
		String text = ((TextView) main.findViewById(R.id.ibd_detail_long_text)).getText().toString();
		assertTrue(text, text.contains("Place: Cormons") && text.contains("18.00") && !text.contains("<b>"));
	}

	@Test
	public void aSwipeStepsOnByOneLikeTheArrow() {
		openFromSeaList(1);
		View detail = main.findViewById(R.id.abd_basecontet_detail);
		View title = main.findViewById(R.id.ibd_detail_title);
		// Puts the touch 5 px into the title by adding its parent's top, which turns the title's
		// top into the detail's coordinates.
		float y = title.getTop() + ((View) title.getParent()).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		// A leftward swipe from x 300 to x 100 over 40 ms; like the forward arrow, it should
		// advance one item, from position 1 to 2.
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
		host.settle(1000);

		assertEquals("Lagoon cycle path", title());
		// the list shows the item last seen when the detail is left
		assertEquals(2, main.getPresenter().getIndexSelectedBasecontent());
	}

	@Test
	public void threeDPromoturBookingAndTrackButtons() throws Exception {
		openFromSeaList(0);
		// The list's first content object is changed in place and shown again through showDetail,
		// so the detail shows its 3D, promotur, booking and track controls.
		BaseContent content = main.getPresenter().getAllBasecontentsListForList().get(0);
		content.setCode3D("http://127.0.0.1:18080/img/photo_beach.png");
		content.setPromotur(true);
		showDetail(content);
		main.findViewById(R.id.ibc_controlbar_promotur).performClick();
		Intent promotur = shadowOf(main).getNextStartedActivity();
		assertEquals(PromoturActivity.class.getName(), promotur.getComponent().getClassName());
		assertEquals(content.getBaseContentId(), ((BaseContent) promotur.getParcelableExtra(PromoturActivity.EXTRA_PARAM_BASE_CONTENT)).getBaseContentId());
		// The 3D button opens Webview3DActivity, which loads code3D as a URL; its close button
		// finishes it.
		click(R.id.ibc_controlbar_3d);
		assertEquals(Webview3DActivity.class, host.current.getClass());
		assertEquals(content.getCode3D(), shadowOf((WebView) host.current.findViewById(R.id.aw_webview)).getLastLoadedUrl());
		host.current.findViewById(R.id.aw_button_close).performClick();
		assertTrue(host.current.isFinishing());

		// Type 5 with a hotels category makes the left action-bar button open a booking page whose
		// URL ends in the content id.
		content.setType(5);
		content.setCategoriesString("[Hotels]");
		showDetail(content);
		main.findViewById(R.id.ibc_actionbar_container_left).performClick();
		assertEquals("http://www.tourism-portal.example/Struttura/" + content.getBaseContentId(), shadowOf(main).getNextStartedActivity().getDataString());

		// With type 4 and a track URL, the left button first downloads the track, so nextStarted
		// polls for the intent; the file is named percorso_<id>.gpx and typed application/gpx.
		content.setType(4);
		content.setGpxOrKmlUrl("http://127.0.0.1:18080/track/route_2002.json?file=lagoon.gpx/");
		showDetail(content);
		main.findViewById(R.id.ibc_actionbar_container_left).performClick();
		Intent open = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/gpx", open.getType());
		assertTrue(open.getDataString().endsWith("percorso_" + content.getBaseContentId() + ".gpx"));
	}

	@Test
	public void aContentsVideoPlaysTwoOpenAsAGalleryAndItsGameOpensItsStorePage() {
		openFromSeaList(0);
		// The first item's tooltip starts VideoActivity with its video path.
		main.findViewById(R.id.ibt_tooltip_container).performClick();
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/video/video.mp4", video.getStringExtra(VideoActivity.EXTRA_VIDEO_PATH));

		click(R.id.main_frame_overlay_arrow_forward);
		main.findViewById(R.id.ibc_controlbar_ga).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));

		// The item at index 4 has two images, so its tooltip opens GalleryActivity with both.
		showDetail(main.getPresenter().getAllBasecontentsListForList().get(4));
		main.findViewById(R.id.ibt_tooltip_container).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getParcelableArrayListExtra("ex_bcm").size());
	}

	private void openFromSeaList(int position) {
		openFromList(0, position);
	}

	/**
	 * theme is the child index in the home scroll container and position is the index among the
	 * grid's children; launch waits up to 60000.
	 */
	private void openFromList(int theme, int position) {
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		View card = ((ViewGroup) main.findViewById(R.id.fragment_home_scrollview_container)).getChildAt(theme).findViewById(R.id.home_theme_overlay);
		card.performClick();
		// a theme with a video first offers Play video and Enter for a while
		if (card.findViewById(R.id.home_theme_overlay_buttons).getVisibility() == View.VISIBLE) {
			// Moves the looper clock one second on before Enter is tapped.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
			card.findViewById(R.id.home_theme_overlay_enter).performClick();
		}
		host.settle(1500);
		click(R.id.main_frame_overlay_mode_list);
		((GridView) main.findViewById(R.id.ftl_listview)).getChildAt(position).findViewById(R.id.ibd_text_container).performClick();
		host.settle(1000);
	}

	/** Opens the detail as the content widgets do. */
	private void showDetail(BaseContent content) {
		Bundle b = new Bundle();
		b.putParcelable("baseContent", content);
		main.setContentMode(MainActivity.ContentMode.DETAIL, b);
		// Lets the detail settle for 1000 ms before any checks.
		host.settle(1000);
	}

	/** The next activity the app starts, waiting for the download it makes first. */
	private Intent nextStarted() throws InterruptedException {
		Intent intent = null;
		// Up to 50 rounds, each moving the looper 100 ms on and sleeping 50 ms for the background
		// download, so about 2.5 s of real time; returns null if nothing starts.
		for (int i = 0; i < 50 && intent == null; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			intent = shadowOf(main).getNextStartedActivity();
		}
		return intent;
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Each click is followed by a 1000 ms settle, so the screen has changed before the next
		// assertion.
		host.settle(1000);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.ibd_detail_title)).getText().toString();
	}
}
