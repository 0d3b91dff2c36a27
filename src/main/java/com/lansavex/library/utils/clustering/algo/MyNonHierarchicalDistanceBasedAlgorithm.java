package com.lansavex.library.utils.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.lansavex.library.utils.clustering.MyClusterItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The clustering algorithm of the theme map: the library's distance based one, except that an item
 * added on a point that an earlier item holds is moved east (setPosition) to the next free point
 * SPREAD apart, so each content at one point gets its own marker. Up to 8 of them still make one
 * cluster at zoom 17, whose tap opens their list (HomeThemeMapFragment); from zoom 20 they part.
 */
public class MyNonHierarchicalDistanceBasedAlgorithm<T extends MyClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {

	/** Degrees of longitude, about 5 metres here: more than the clustering distance at zoom 20. */
	private static final double SPREAD = 0.00007;

	private final Set<LatLng> takenPositions = new HashSet<LatLng>();

	@Override
	public void addItem(T item) {
		LatLng position = item.getPosition();
		while (!takenPositions.add(position)) {
			position = new LatLng(position.latitude, position.longitude + SPREAD);
			item.setPosition(position.latitude, position.longitude);
		}
		super.addItem(item);
	}

	@Override
	public void clearItems() {
		takenPositions.clear();
		super.clearItems();
	}
}
