/*
 * Checks that removing the row at index 1 from a list filled by a datasource shortens the list by
 * one.
 */
package com.telterel.app.widget.indexablelistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SDIndexableListViewItemsListTest {

	@Test
	public void aRowRemovedByIndexStaysRemoved() {
		SDIndexableListViewItemsList items = SDIndexableListViewItemsList.makeItemList(
				new SDIndexableListViewItemsList.IndexableListViewDatasource<String>() {
			public List getIndexableWrappedList() {
				return Arrays.asList("Grado", "Sauris");
			}
			public void onBindIndexableWrappedList(SDIndexableListViewItemsList items, List<String> list) {
				for (int i = 0; i < list.size(); i++) {
					// Each name adds a section row for its first letter and then its item row, so
					// two names give four rows, each given its own position through items.size().
					items.add(SDIndexableListViewItem.makeSection(list.get(i).substring(0, 1), items.size()));
					items.add(SDIndexableListViewItem.makeItem(list.get(i), items.size(), i));
				}
			}
		});
		items.remove(1);
		// Four rows less the one at index 1 leaves three.
		assertEquals(3, items.size());
	}
}
