/*
 * Opens the first home theme, the sea list with six contents, and drives its filters. A filter
 * panel choice takes effect after back closes the panel. A quick filter pick closes its panel and
 * labels the button. A sub list opens with its prompt, and the search list opens even when a
 * content has no title. host is a field, and JUnit makes a new test instance per test, so each
 * test gets its own host.
 */
package com.lansavex.library.hometheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.navigation.MainActivity;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private AppHost host = new AppHost(null);
	private MainActivity main;

	@Test
	public void aFilterOfThePanelReloadsTheList() {
		openSeaList();
		click(R.id.main_frame_overlay_search);
		assertTrue(main.findViewById(R.id.ff_widget_container).isShown());
		// Picking "Yes" in the panel does not reload at once; the list reloads when back closes
		// the panel.
		withText(main.findViewById(R.id.ff_widget_container), "Yes").performClick();
		host.settle(500);
		main.onBackPressed();
		host.settle(1000);
		// The filter leaves five of the six contents.
		assertEquals(5, list().getCount());
	}

	@Test
	public void aQuickFilterPickClosesThePanelAndLabelsTheButton() {
		openSeaList();
		click(R.id.main_frame_overlay_quickfilter_container);
		((View) withText(main.getWindow().getDecorView(), "Beaches").getParent()).performClick();
		host.settle(1000);
		assertEquals("Beaches", ((TextView) main.findViewById(R.id.main_frame_overlay_quickfilter_text)).getText().toString());
		// Beaches leaves three of the six contents.
		assertEquals(3, list().getCount());
	}

	@Test
	public void aSubListOpensWithItsDescription() {
		openSeaList();
		click(R.id.main_frame_overlay_search);
		View type = withText(main.findViewById(R.id.ff_widget_container), "TYPE");
		// Walks up from the label to the clickable row with id swss_container.
		while (type.getId() != R.id.swss_container) {
			type = (View) type.getParent();
		}
		type.performClick();
		host.settle(500);
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("PICK A TYPE"));

		// The search list sorts by title; a content may have none.
		main.getPresenter().getThemeContentsList().get(0).setTitle(null);
		// Opening the search list must not fail on the null title, and its text field must be
		// there.
		click(R.id.swsrcs_container);
		assertNotNull(main.findViewById(R.id.swsrcs_edittext));
	}

	private void openSeaList() {
		main = (MainActivity) host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		((ViewGroup) main.findViewById(R.id.fragment_home_scrollview_container)).getChildAt(0).findViewById(R.id.home_theme_overlay).performClick();
		host.settle(1500);
		click(R.id.main_frame_overlay_mode_list);
		assertEquals(6, list().getCount());
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		host.settle(1000);
	}

	private GridView list() {
		return (GridView) main.findViewById(R.id.ftl_listview);
	}

	private static TextView withText(View view, String text) {
		// Depth first: returns the first shown TextView whose text is exactly equal, or null when
		// none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
