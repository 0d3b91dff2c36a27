/*
 * Builds form widgets from Subelement descriptions with SDWidgetFactory inside a vertical
 * LinearLayout that is the activity's content. The tests tap the widgets and read the stored
 * choice through getSettedValue. create makes a Subelement from a rendering code, labels, values
 * and children. find searches a view tree depth-first. tap clicks a view and then idles the main
 * looper so that posted work runs.
 */
package com.telterel.app.ui.dynamicview.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.Subelement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SDWidgetFactoryTest {

	private FragmentActivity activity;
	private LinearLayout form;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(form);
	}

	private Subelement create(String code, String[] labels, String[] values, Subelement... children) {
		Subelement s = new Subelement();
		s.setRenderingcode(code);
		s.setLabel(labels);
		s.setValue(values);
		// An empty varargs list is stored as null rather than as an empty array, so leaf elements
		// have no subelements.
		s.setSubelements(children.length > 0 ? children : null);
		return s;
	}

	/**
	 * Pre-order search: the view itself is tested first, then each child in index order; returns
	 * the first match, or null when none matches.
	 */
	private static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		// The instanceof check in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void radioSegmentKeepsOneChoiceShowsItsChildAndUntickClearsIt() {
		// Two checkboxes labelled "*" and "**", each with a LABEL child; values start as null.
		Subelement segment = create("RADIO_SEGMENT", new String[] {"*", "**"}, null,
				create("LABEL", new String[] {"one"}, null), create("LABEL", new String[] {"two"}, null));
		new SDWidgetFactory().createView(activity, form, segment);
		List<CheckBox> boxes = ((SDWidgetSegment) segment.getSelfViewHolder()).radiobuttons;
		CheckBox first = boxes.get(0);
		CheckBox second = boxes.get(1);

		tap(first);
		// The value is the index of the checked box as a string.
		assertArrayEquals(new String[] {"0"}, segment.getSettedValue());
		// Checking the second box unchecks the first, stores "1", hides child view 0 and shows
		// child view 1.
		tap(second);
		assertFalse(first.isChecked());
		assertArrayEquals(new String[] {"1"}, segment.getSettedValue());
		assertEquals(View.GONE, segment.getViewHolder()[0].getVisibility());
		assertEquals(View.VISIBLE, segment.getViewHolder()[1].getVisibility());
		// Tapping the checked box again unticks it and clears the value to null.
		tap(second);
		assertFalse(second.isChecked());
		assertNull(segment.getSettedValue());
	}

	@Test
	public void sublistSwitchAndDateStoreWhatIsPicked() {
		// The first label is "-", followed by two options; picking "Castle" stores its index "2"
		// and shows "Castle" on the closed widget.
		Subelement list = create("SUBLIST", new String[] {"-", "Museum", "Castle"}, null);
		Subelement open = create("SWITCH_WIDGET", new String[] {"Open now"}, new String[] {"0"});
		Subelement from = create("DATE_INTERVAL", new String[] {"Pick a day"}, null);
		SDWidgetFactory factory = new SDWidgetFactory();
		factory.createView(activity, form, list);
		factory.createView(activity, form, open);
		factory.createView(activity, form, from);
		View window = activity.getWindow().getDecorView();

		tap(list.getSelfViewHolder().findViewById(R.id.swss_container));
		// The option list is searched from the window's decor view rather than from form, and the
		// row tapped is the label's parent.
		tap((View) find(window, v -> v.getId() == R.id.swsi_label && "Castle".equals(((TextView) v).getText().toString())).getParent());
		assertArrayEquals(new String[] {"2"}, list.getSettedValue());
		assertEquals("Castle", ((TextView) list.getSelfViewHolder().findViewById(R.id.swss_label)).getText().toString());

		// The switch starts at "0", and one toggle stores "1".
		tap(open.getSelfViewHolder().findViewById(R.id.sws_toggle));
		assertArrayEquals(new String[] {"1"}, open.getSettedValue());

		tap(from.getSelfViewHolder().findViewById(R.id.swsc_container));
		// Day cells carry their Date as a tag; the first one found is tapped, and the stored value
		// is its epoch milliseconds as a string.
		View day = find(window, v -> v.getTag() instanceof Date);
		tap(day);
		assertEquals(String.valueOf(((Date) day.getTag()).getTime()), from.getSettedValue()[0]);
		assertTrue(((TextView) from.getSelfViewHolder().findViewById(R.id.swsc_label_day)).getText().length() > 0);
	}
}
