/*
 * Builds subelements the way the app does, with the condition derived from the rendering code, and
 * checks how getQueryValue turns a user pick into a database value. Segment and list indexes map
 * to stored values. A date interval pick in milliseconds becomes seconds, moved back or forward by
 * the flexibility days read from PrefManager.
 */
package com.lansavex.library.dynamicview;

import static org.junit.Assert.assertEquals;

import com.lansavex.library.utils.PrefManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubelementFVGConverterTest {

	/**
	 * Both the rendering code and the sub-filter flag decide the condition, as the date tests
	 * show.
	 */
	private static SubelementFVG filter(String jsonRenderingCode, boolean isSubFilter) {
		SubelementFVG s = new SubelementFVG();
		s.setJsonRenderingCode(jsonRenderingCode);
		s.setDatabaseCondition(SubelementFVGConverter.getDatabaseCondition(jsonRenderingCode, isSubFilter));
		return s;
	}

	/**
	 * Puts the counter back to 0 so no other test sees the days set here.
	 */
	@After
	public void resetFlexibility() {
		PrefManager.getInstance().setFlexibilityCounter(0);
	}

	@Test
	public void segmentAndListIndexesBecomeDatabaseValues() {
		// For index "2", segment_rank_5 gives "3" and segment_duration gives "240".
		assertEquals("3", SubelementFVGConverter.getQueryValue(filter("segment_rank_5", false), "2"));
		assertEquals("240", SubelementFVGConverter.getQueryValue(filter("segment_duration", false), "2"));
		SubelementFVG list = filter("list", false);
		// A list gives the database value at the picked index: "2" gives castle and "0" gives the
		// all item.
		list.setDatabaseValue(new String[] {SubelementFVGConverter.ALL_ITEM_VALUE, "museum", "castle"});
		assertEquals("castle", SubelementFVGConverter.getQueryValue(list, "2"));
		assertEquals(SubelementFVGConverter.ALL_ITEM_VALUE, SubelementFVGConverter.getQueryValue(list, "0"));
		assertEquals("equal", list.getDatabaseCondition());
	}

	@Test
	public void dateIntervalIsWidenedByTheFlexibilityDaysInSeconds() {
		SubelementFVG from = filter("date_interval", false);
		SubelementFVG to = filter("date_interval", true);
		assertEquals("greaterEqual", from.getDatabaseCondition());
		assertEquals("lesser", to.getDatabaseCondition());

		PrefManager.getInstance().setFlexibilityCounter(2);
		// 1700000000000 ms is 1700000000 s, and 2 days are 172800 s: the start becomes 1699827200
		// and the end 1700172800.
		assertEquals("1699827200", SubelementFVGConverter.getQueryValue(from, "1700000000000"));
		assertEquals("1700172800", SubelementFVGConverter.getQueryValue(to, "1700000000000"));
		// four weeks no longer fit in an int of milliseconds
		PrefManager.getInstance().setFlexibilityCounter(28);
		// 28 days are 2419200 s: 1700000000 - 2419200 = 1697580800, and + 2419200 = 1702419200. In
		// milliseconds that span would be 2419200000, above the int maximum of 2147483647.
		assertEquals("1697580800", SubelementFVGConverter.getQueryValue(from, "1700000000000"));
		assertEquals("1702419200", SubelementFVGConverter.getQueryValue(to, "1700000000000"));
	}
}
