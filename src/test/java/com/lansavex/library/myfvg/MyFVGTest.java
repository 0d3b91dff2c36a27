/*
 * Drives the MyFVG screens through the user interface as a signed-in user would, and checks each
 * change in the database and in the wishlist syncs it starts. Before each test the app is
 * launched, a Twitter login is made from the settings with a profile stubbed through a system
 * property, and the MyFVG overlay is opened; the property is cleared afterwards. Tests find list
 * rows by title, reveal a row's back buttons with a synthetic swipe, and wrap actions in syncs(),
 * which reports whether a SYNC_WISHLIST service start was queued. Wishlists are read back through
 * DBManager for profile id 42.
 */
package com.lansavex.library.myfvg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lansavex.library.gallery.GalleryActivity;
import com.lansavex.library.gallery.ImageActivity;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.navigation.MainActivity;
import com.telterel.app.utils.BaseUIUtils;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFVGTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private AppHost host;
	private MainActivity main;

	/** Signed in with Twitter from the settings, then the heart overlay opens MyFVG. */
	@Before
	public void openMyFvg() {
		// The stubbed Twitter profile: id 42, which the wishlist queries use, and the name that
		// the share mail must contain.
		System.setProperty("stubs.twitter.profile", "42,Anna Rossi");
		host = new AppHost(null);
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		host.tap("main_frame_overlay_setting");
		host.tap("common_twitter_login");
		// The settings screen is closed before the MyFVG overlay is tapped.
		host.tap("ifh_close_icon");
		host.tap("main_frame_overlay_myfvg");
	}

	@After
	public void signOut() {
		System.clearProperty("stubs.twitter.profile");
	}

	@Test
	public void wishlistIsAddedEditedInPlaceAndDeletedEachChangeSynced() throws Exception {
		Wishlist added = add();
		// A new wishlist belongs to the signed-in profile.
		assertEquals("42", added.getSocialProfile().getId());

		// Swiping reveals the row's back buttons, and the edit button turns the row into edit
		// fields.
		click(swipe(R.id.myfg_main_listview, row(added.getTitle())), R.id.imyfvg_wishlist_item_b_edit_button);
		View row = rowView(R.id.myfg_main_listview, row(added.getTitle()));
		((EditText) row.findViewById(R.id.imyfvg_wishlist_item_f_data_title_edit)).setText("Sea trip");
		// The list binds its rows again, as when the keyboard shows: the typed title stays.
		((ListView) main.findViewById(R.id.myfg_main_listview)).invalidateViews();
		host.settle(300);
		// The row is looked up again, because binding again may hand back a different view.
		row = rowView(R.id.myfg_main_listview, row(added.getTitle()));
		EditText description = (EditText) row.findViewById(R.id.imyfvg_wishlist_item_f_data_description_edit);
		description.setText("Two days");
		// Done on the description's keyboard saves both fields and must start a wishlist sync.
		assertTrue(syncs(() -> description.onEditorAction(EditorInfo.IME_ACTION_DONE)));
		Wishlist edited = wishlist(added.getWishlistid());
		assertEquals("Sea trip", edited.getTitle());
		assertEquals("Two days", edited.getDescription());
		assertTrue(AppHost.texts(main.findViewById(R.id.myfg_main_listview)).contains("Sea trip"));

		View opened = swipe(R.id.myfg_main_listview, row("Sea trip"));
		// Remove hides the wishlist from the list and from the query, and starts a sync.
		assertTrue(syncs(() -> opened.findViewById(R.id.imyfvg_wishlist_item_b_remove_button).performClick()));
		assertNull(wishlist(added.getWishlistid()));
		boolean flagged = false;
		// The removed wishlist must still be among those waiting to be deleted on the server.
		for (Wishlist w : DBManager.getInstance().getWishlistsToDelete()) {
			flagged |= w.getWishlistid().equals(added.getWishlistid());
		}
		assertTrue(flagged);
		assertFalse(AppHost.texts(main.findViewById(R.id.myfg_main_listview)).contains("Sea trip"));
	}

	@Test
	public void contentAddedFromADetailsHeartGetsDatesPhotosAndIsRemoved() throws Exception {
		Wishlist mine = add();
		// the public list's first content opens its detail; its heart brings MyFVG back with it
		click(rowView(R.id.myfg_main_listview, row("Weekend FVG")), R.id.imyfvg_wishlist_item_f_left_container);
		// The first content of the public list opens its detail screen.
		click(rowView(R.id.myfg_details_listview, 0), R.id.imyfvg_wishlist_details_item_f_left_container);
		// Hearts are found by the tag made of the content id 1001 followed by _myfvg.
		List<View> hearts = BaseUIUtils.getViewsByTag(main.findViewById(R.id.main_frame_content_content), "1001_myfvg");
		hearts.get(0).performClick();
		host.settle(1000);
		// With MyFVG reopened from the heart, tapping the wishlist adds the content to it and
		// syncs.
		assertTrue(syncs(() -> rowView(R.id.myfg_main_listview, row(mine.getTitle()))
				.findViewById(R.id.imyfvg_wishlist_item_f_left_container).performClick()));
		assertEquals("1001", contents(mine).get(0).getBaseContentId());

		// a tap now opens the wishlist; the content's dates: "from" from today, "to" from "from"
		click(rowView(R.id.myfg_main_listview, row(mine.getTitle())), R.id.imyfvg_wishlist_item_f_left_container);
		// The calendar button on the swiped content row opens the date editor.
		click(swipe(R.id.myfg_details_listview, 0), R.id.imyfvg_wishlist_details_item_b_calendar_button);
		Calendar today = Calendar.getInstance();
		// Today at midnight, the first day the from calendar is expected to offer.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		// the content came with the dates it has in the public list: they are deleted first
		host.tap("swsc_delete");
		// The to date's own delete button resets the end date to 0.
		assertTrue(syncs(() -> main.findViewById(R.id.myfvg_dates_to).findViewById(R.id.swsc_delete).performClick()));
		assertEquals(0, contents(mine).get(0).getMyFvgEndDate());
		host.tap("myfvg_dates_from");
		List<View> days = days();
		assertEquals(today.getTime(), days.get(0).getTag());
		// Picking the from day closes the calendar.
		assertTrue(syncs(() -> days.get(0).performClick()));
		assertEquals(View.GONE, main.findViewById(R.id.myfvg_calendar).getVisibility());
		host.tap("myfvg_dates_to");
		// The to calendar also starts at today, since from is today.
		assertEquals(today.getTime(), days().get(0).getTag());
		Date to = (Date) days().get(3).getTag();
		assertTrue(syncs(() -> days().get(3).performClick()));
		host.tap("myfvg_dates_from");
		// Once to is set, the from calendar's last offered day is to.
		assertEquals(to, days().get(days().size() - 1).getTag());
		assertEquals(to.getTime(), contents(mine).get(0).getMyFvgEndDate());
		host.tap("myfvg_header_back_icon");
		host.tap("myfvg_header_back_icon");
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		// Going back twice returns to the list, which shows the end date's day of the month.
		assertTrue(AppHost.texts(main.findViewById(R.id.myfg_details_listview)).contains(String.valueOf(end.get(Calendar.DAY_OF_MONTH))));

		// photos: the gallery in pick mode hands back its paths, also when none is left
		assertEquals("/p/a.jpg", pickPhotos("/p/a.jpg", null));
		// Deleting the only photo stores a null path list.
		assertNull(pickPhotos(null, "/p/a.jpg"));

		assertTrue(syncs(() -> swipe(R.id.myfg_details_listview, 0)
				.findViewById(R.id.imyfvg_wishlist_details_item_b_delete_button).performClick()));
		// Delete on the swiped content row removes it from the wishlist and syncs.
		assertTrue(contents(mine).isEmpty());
	}

	@Test
	public void shareMailsTheWishlistFileAndCloneKeepsTheContents() throws Exception {
		Wishlist mine = add();
		DBManager.getInstance().associateWishlistBaseContents(mine, DBManager.getInstance().getBaseContent("1001"));
		click(rowView(R.id.myfg_main_listview, row(mine.getTitle())), R.id.imyfvg_wishlist_item_f_left_container);

		// Share starts a chooser that wraps a mail intent.
		main.findViewById(R.id.ipf_share_icon).performClick();
		Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("Anna Rossi"));
		Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a FileProvider URI for the file under files/myfvg, whose JSON is read back
		// to find the wishlist id.
		assertEquals("content://it.fvg.turismo.fvglive.fileprovider/myfvg/condivisione.fvglive", file.toString());
		String json = new String(Files.readAllBytes(new File(main.getFilesDir(), "myfvg/condivisione.fvglive").toPath()));
		assertTrue(json, json.contains("\"wishlistId\":\"" + mine.getWishlistid() + "\""));

		// Clone creates "Copy of" plus the title, holding the same contents, and syncs.
		assertTrue(syncs(() -> main.findViewById(R.id.ipf_clone_icon).performClick()));
		Wishlist copy = null;
		for (Wishlist w : DBManager.getInstance().getWishlists("42")) {
			// The loop keeps the last match. The original must still have its single content
			// afterwards.
			copy = w.getTitle().equals("Copy of " + mine.getTitle()) ? w : copy;
		}
		assertEquals("1001", contents(copy).get(0).getBaseContentId());
		assertEquals(1, contents(mine).size());
	}

	/**
	 * Photos of the first content: the gallery that its "Photos" button opens hands back the given paths, or, with
	 * a path to delete, deletes it through the viewer and hands back what is left. Gives the stored paths.
	 */
	private String pickPhotos(String returned, String delete) throws Exception {
		// Taken before the gallery opens; the stored paths are read from this wishlist.
		Wishlist w = ((MyFVGMainFragment) main.getSupportFragmentManager().findFragmentByTag("myfvg_frag")).getActiveWishlist();
		click(swipe(R.id.myfg_details_listview, 0), R.id.imyfvg_wishlist_details_item_b_attach_button);
		// The gallery is the activity AppHost now holds in front.
		Activity gallery = host.current;
		Intent open = gallery.getIntent();
		assertTrue(open.getBooleanExtra(GalleryActivity.EXTRA_PARAM_PICK_ACTION, false));
		// The returned paths go back in the result, where null means none.
		Intent result = new Intent().putExtra(GalleryActivity.EXTRA_PARAM_PICK_PATHSTRING, returned);
		// With a delete path, the gallery must have been opened with that path. Its first tile
		// opens the viewer, whose delete result is fed back, and the back press produces the
		// gallery's result.
		if (delete != null) {
			assertEquals(delete, open.getStringExtra(GalleryActivity.EXTRA_PARAM_PICK_PATHSTRING));
			((GridView) gallery.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.agi_container).performClick();
			Intent viewer = shadowOf(gallery).getNextStartedActivity();
			shadowOf(gallery).receiveResult(viewer, ImageActivity.RESULT_DELETE, new Intent().putExtra(ImageActivity.EXTRA_IMAGE_URL, delete));
			gallery.onBackPressed();
			result = shadowOf(gallery).getResultIntent();
		}
		// The gallery's result is delivered to MainActivity, and host.current is set back to it so
		// later taps land there.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
		host.current = main;
		host.settle(500);
		// The path string stored on the wishlist's first content.
		return contents(w).get(0).getMyFvgImageListPath();
	}

	/** Runs a user action and says whether it asked SyncService for a wishlist sync. */
	private boolean syncs(Runnable action) {
		action.run();
		// Idling first lets posted work queue its service starts before they are drained.
		shadowOf(Looper.getMainLooper()).idle();
		boolean synced = false;
		// Drains every queued service start and notes whether any has the SYNC_WISHLIST action.
		// Draining keeps these starts from counting in the next call.
		for (Intent sent; (sent = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
			synced |= "SYNC_WISHLIST".equals(sent.getAction());
		}
		host.settle(500);
		return synced;
	}

	private void click(View row, int id) {
		row.findViewById(id).performClick();
		host.settle(800);
	}

	/** Drags a row from right to left, as a finger does, so its buttons show. */
	private View swipe(int listId, int position) {
		ListView list = (ListView) main.findViewById(listId);
		View row = rowView(listId, position);
		// The drag runs along the row's vertical middle, from 10 pixels inside the right edge
		// leftward in 20-pixel steps. On a 300-pixel list it starts at 290, makes 14 moves down to
		// 30, and lifts at 10.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (; x > 10; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		host.settle(500);
		return row;
	}

	private View rowView(int listId, int position) {
		ListView list = (ListView) main.findViewById(listId);
		// Selecting the position scrolls it into view. The child index is then the position minus
		// the first visible one.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private int row(String title) {
		ListView list = (ListView) main.findViewById(R.id.myfg_main_listview);
		for (int i = 0; i < list.getCount(); i++) {
			// Titles must match exactly and the first match wins; a missing title fails the test.
			if (((Wishlist) list.getItemAtPosition(i)).getTitle().equals(title)) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The days that the open calendar lets the user pick, in order. */
	private List<View> days() {
		List<View> days = new ArrayList<>();
		collectDays(main.findViewById(R.id.myfvg_calendar), days);
		return days;
	}

	private static void collectDays(View view, List<View> days) {
		// Day cells are the views tagged with a Date. The walk is depth first, so days come out in
		// layout order.
		if (view.getTag() instanceof Date) {
			days.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectDays(((ViewGroup) view).getChildAt(i), days);
			}
		}
	}

	/** Taps "Add" and gives the wishlist that it made. */
	private Wishlist add() throws Exception {
		// Ids from before the tap are recorded, so the new wishlist is the one not among them.
		List<String> before = new ArrayList<>();
		for (Wishlist w : DBManager.getInstance().getWishlists("42")) {
			before.add(w.getWishlistid());
		}
		assertTrue(syncs(() -> main.findViewById(R.id.ipf_add_icon).performClick()));
		for (Wishlist w : DBManager.getInstance().getWishlists("42")) {
			if (!before.contains(w.getWishlistid())) {
				return w;
			}
		}
		throw new AssertionError("no wishlist added");
	}

	/** The shown wishlist with that id, or null. */
	private static Wishlist wishlist(String id) throws Exception {
		for (Wishlist w : DBManager.getInstance().getWishlists("42")) {
			if (w.getWishlistid().equals(id)) {
				return w;
			}
		}
		return null;
	}

	private static List<BaseContent> contents(Wishlist w) throws Exception {
		return DBManager.getInstance().getWishlistBaseContents(w);
	}
}
