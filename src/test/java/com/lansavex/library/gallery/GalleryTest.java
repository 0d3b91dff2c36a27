/*
 * Drives the gallery, image viewer and promotur activities built from intent extras, and checks
 * the intents they start and the results they return. In view mode, taps start the viewer or the
 * video player. In pick mode, a picked photo is added, one is deleted through the viewer, and the
 * kept paths come back joined with ";&;". The viewer returns the image it shows when deleting, and
 * promotur fills its grid from the content server.
 */
package com.lansavex.library.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentMedia;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void viewModeOpensImagesInTheViewerAndVideosInThePlayer() {
		// As used here, media type 1 opens the image viewer and type 2 the video player.
		ArrayList<BaseContentMedia> medias = new ArrayList<>(Arrays.asList(
				media("http://127.0.0.1:18080/img/photo_beach.png", 1), media("http://127.0.0.1:18080/video.mp4", 2)));
		Activity gallery = start(GalleryActivity.class, new Intent().putExtra("ex_bcm", medias));

		Intent viewer = tap(gallery, 0);
		assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the whole media list, both items, not just the tapped one.
		assertEquals(2, viewer.getParcelableArrayListExtra("ex_im_list").size());
		Intent player = tap(gallery, 1);
		assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/video.mp4", player.getStringExtra("ex_vp"));
	}

	@Test
	public void pickModeAddsFromThePickerDeletesThroughTheViewerAndReturnsThePaths() {
		// ex_ppps holds the starting paths joined with ";&;", here a.jpg and b.jpg.
		Activity gallery = start(GalleryActivity.class, new Intent().putExtra("ex_ppa", true).putExtra("ex_ppps", "/p/a.jpg;&;/p/b.jpg"));
		Uri picked = Uri.parse("content://photos/7");
		// The fake cursor answers any column with /p/c.jpg, so the picked uri resolves to that
		// path.
		shadowOf(gallery.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return "/p/c.jpg"; }
			public void close() { }
		});
		gallery.findViewById(R.id.ag_add).performClick();
		Intent picker = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Delivers the picker's answer to the gallery as if a photo had been chosen.
		shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));

		// After the add, the grid holds a, b and c, so position 1 is b.jpg, opened in delete mode.
		Intent viewer = tap(gallery, 1);
		assertTrue(viewer.getBooleanExtra("ex_dlt_md", false));
		// The viewer reporting RESULT_DELETE for b.jpg removes it, so back returns a and c only.
		shadowOf(gallery).receiveResult(viewer, ImageActivity.RESULT_DELETE, new Intent().putExtra("ex_img_url", "/p/b.jpg"));
		gallery.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals("/p/a.jpg;&;/p/c.jpg", shadowOf(gallery).getResultIntent().getStringExtra("ex_ppps"));
	}

	@Test
	public void viewerStartsAtTheTappedImageAndDeletesTheShownOne() {
		ArrayList<BaseContentMedia> medias = new ArrayList<>(Arrays.asList(
				media(String.valueOf(R.drawable.common_btn_gallery), 1), media("/p/b.jpg", 1), media("/p/c.jpg", 1)));
		// Opened at position 2, the viewer shows c.jpg, and that is the path it returns when
		// delete is pressed.
		Activity viewer = start(ImageActivity.class, new Intent().putExtra("ex_im_list", medias).putExtra("ex_im_list_pos", 2).putExtra("ex_dlt_md", true));
		viewer.findViewById(R.id.ai_delete).performClick();
		assertEquals(ImageActivity.RESULT_DELETE, shadowOf(viewer).getResultCode());
		assertEquals("/p/c.jpg", shadowOf(viewer).getResultIntent().getStringExtra("ex_img_url"));

		// a numeric url is a bundled drawable
		viewer = start(ImageActivity.class, new Intent().putExtra("ex_img_url", String.valueOf(R.drawable.common_btn_gallery)));
		assertNotNull(((ImageView) viewer.findViewById(R.id.ai_touchimage)).getDrawable());
	}

	@Test
	public void promoturShowsTheSkiAreaOfTheContent() {
		BaseContent skiArea = new BaseContent();
		skiArea.setBaseContentId("1005");
		Activity promotur = start(PromoturActivity.class, new Intent().putExtra("ex_bc", skiArea));
		// Idles the looper 100 ms at a time until the grid has an adapter or 10 s of wall time
		// pass.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& ((GridView) promotur.findViewById(R.id.gridview)).getAdapter() == null; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Runs whatever the adapter posted, so its cells are laid out before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, ((GridView) promotur.findViewById(R.id.gridview)).getChildCount());
		// The grid has six cells, and the shown texts include the five listed values.
		assertTrue(AppHost.texts(promotur.getWindow().getDecorView()).containsAll(Arrays.asList("9/12", "-3°C", "80%", "120 cm", "10 Km/h")));
	}

	private static BaseContentMedia media(String url, int type) {
		BaseContentMedia media = new BaseContentMedia();
		media.setUrl(url);
		media.setMediaType(type);
		return media;
	}

	/**
	 * setClass points the intent at the activity, and setup takes it through create, start and
	 * resume.
	 */
	private static Activity start(Class<? extends Activity> cls, Intent extras) {
		return Robolectric.buildActivity(cls, extras.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Taps a cell of the gallery grid and gives the activity that it starts. */
	private static Intent tap(Activity gallery, int position) {
		((GridView) gallery.findViewById(android.R.id.list)).getChildAt(position).findViewById(R.id.agi_container).performClick();
		return shadowOf(gallery).getNextStartedActivity();
	}
}
