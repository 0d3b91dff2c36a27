/*
 * Tests DBManager's queries on data filled by a full sync from the test content server, and its
 * writes for highlight links, wishlists and clearing. The first test launches the app so the sync
 * fills the tables, then compares ids in the order each query returns them. The second persists
 * its own contents through the content helper. It reads link rows straight from the DBHelper DAOs,
 * taken from DBManager's private helper field.
 */
package com.lansavex.library.model.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansavex.library.dynamicview.SubelementFVG;
import com.lansavex.library.dynamicview.SubelementFVGConverter;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.navigation.MainActivityPresenter;
import com.lansavex.library.utils.PrefManager;

import host.AppHost;
import host.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void queriesTheScreensRunAfterTheSync() throws Exception {
		MainActivity main = (MainActivity) new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);
		DBManager db = DBManager.getInstance();
		List<Theme> themes = db.getThemes(null);
		// The first theme returned is the one the highlight and list checks treat as the sea
		// theme.
		Theme sea = themes.get(0);

		List<BaseContent> home = db.getHomeHighlights(null, themes, null);
		// The ids helper keeps the query's order, so these comparisons also check ordering.
		assertEquals(Arrays.asList("9001", "9002", "9003"), ids(home));
		assertEquals(Arrays.asList("9001"), ids(db.getThemeHighlights(null, sea, "forLocals")));

		// A theme's list, narrowed by its main filter as the filter panel sets it.
		MainActivityPresenter presenter = main.getManager();
		presenter.setThemeSelected(sea);
		// With no theme filters set on the presenter, the first list call returns the theme's
		// whole list, 1001 to 1003.
		presenter.setThemeSelectedFilters(null);
		List<SubelementFVG> filters = SubelementFVGConverter.getSubelementFVGListMainTheme(
				SubelementFVGConverter.convertConfigFile(PrefManager.getInstance().getConfigFile(), presenter, main), 1);
		assertEquals(Arrays.asList("1001", "1002", "1003"), ids(db.getBaseContents(null, sea, 1, filters)));
		SubelementFVG category = filters.get(0);
		// The set value is the index of Harbours in the filter's database values, as a string. If
		// Harbours were third it would be "2"; the list then narrows to 1002.
		category.setSettedValue(new String[]{String.valueOf(Arrays.asList(category.getDatabaseValue()).indexOf("Harbours"))});
		assertEquals(Arrays.asList("1002"), ids(db.getBaseContents(null, sea, 1, filters)));

		assertEquals(Arrays.asList("1001"), ids(db.getBaseContentsLike("beach", "1")));
		// Labels come back in alphabetical order.
		assertArrayEquals(new String[]{"Beaches", "Cycling", "Harbours", "Walks"}, db.getFilterLabel("1", "categories.name", "BaseContent", null, null));
		// The last two arguments narrow the labels to rows whose categories.name is Beaches.
		assertArrayEquals(new String[]{"Family", "Sand"}, db.getFilterLabel("1", "subCategories.name", "BaseContent", "categories.name", "Beaches"));
		BaseContent harbour = db.getBaseContent("1002");
		assertEquals("http://127.0.0.1:18080/img/photo_lagoon.png", db.getBaseContentMedias(1, harbour).get(1).getUrl());
		// The shared media key joins theme id, column and value with underscores. The content's
		// icon URL must equal that entry's URL.
		SharedMedia icon = db.getSharedMedia("1_categories.name_Harbours", "icon").get(0);
		assertEquals(icon.getUrl(), db.getBaseContentSharedMediaUrl(sea, harbour, "icon"));
	}

	@Test
	public void linksWishlistsAndClearing() throws Exception {
		DBManager db = DBManager.getInstance();
		BaseContent poi = content("t-poi", 1);
		BaseContent other = content("t-other", 1);
		BaseContent highlight = content("t-hl", 2);

		// A highlight keeps one link, to the related content it was given last.
		db.associateHiglightBaseContent(highlight, "t-poi");
		db.associateHiglightBaseContent(highlight, "t-other");
		DBHelper helper = ReflectionHelpers.getField(db, "helper");
		// Only one relationship row remains after the second association, so the later link
		// replaced the first.
		assertEquals(1, helper.getBaseContentHighlightRelationshipDao().queryForEq("highlight_id", highlight.getId()).size());

		Wishlist w = new Wishlist();
		w.setWishlistid("t-w");
		db.persist(w);
		poi.setMyFvgStartDate(1000L);
		poi.setMyFvgEndDate(5000L);
		db.associateWishlistBaseContents(w, poi);
		other.setMyFvgStartDate(2000L);
		other.setMyFvgEndDate(9000L);
		db.associateWishlistBaseContents(w, other);
		// The listed range spans the contents' dates: the earliest start is 1000 from poi and the
		// latest end is 9000 from other.
		Wishlist listed = find(db.getWishlists(null), "t-w");
		assertEquals(1000L, listed.getDateFrom());
		assertEquals(9000L, listed.getDateTo());
		db.unassociateWishlistBaseContents(w, poi);
		assertEquals(Arrays.asList("t-other"), ids(db.getWishlistBaseContents(w)));
		// Flag 2 hides the wishlist from getWishlists and lists it in getWishlistsToDelete.
		w.setFlag(2);
		db.persist(w);
		assertEquals(null, find(db.getWishlists(null), "t-w"));
		assertTrue(db.getWishlistsToDelete().stream().anyMatch(x -> x.getWishlistid().equals("t-w")));
		db.delete(w);
		// Once the wishlist is deleted, other is in no wishlist.
		assertFalse(db.isWishlistBaseContent(other));
		// A hotspot's icon is asked for with no theme.
		db.getBaseContentSharedMediaUrl(null, content("t-wifi", 6), "icon");

		// After clearing, the theme and content queries return empty lists.
		db.clearDatabase();
		assertTrue(db.getThemes(null).isEmpty());
		assertTrue(db.getBaseContents().isEmpty());
	}

	/**
	 * Persists a content with the given id and type under the en_US locale and returns it, so the
	 * test needs no synced rows.
	 */
	private static BaseContent content(String id, int type) throws Exception {
		BaseContent c = new BaseContent();
		c.setBaseContentId(id);
		c.setLocale("en_US");
		c.setType(type);
		DBManager.getInstance().persist(c);
		return c;
	}

	/**
	 * Returns null when no wishlist has that id; the flagged-wishlist check relies on this.
	 */
	private static Wishlist find(List<Wishlist> lists, String id) {
		return lists.stream().filter(x -> x.getWishlistid().equals(id)).findFirst().orElse(null);
	}

	private static List<String> ids(List<BaseContent> contents) {
		List<String> ids = new ArrayList<>();
		for (BaseContent c : contents) {
			ids.add(c.getBaseContentId());
		}
		return ids;
	}
}
