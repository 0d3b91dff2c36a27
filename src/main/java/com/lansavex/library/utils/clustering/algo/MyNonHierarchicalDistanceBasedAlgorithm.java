package com.lansavex.library.utils.clustering.algo;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * The clustering algorithm of the theme map: the library's distance based one. Items that share
 * their coordinates stay in one cluster at every zoom; a tap on it at zoom 17 or more opens their
 * list (HomeThemeMapFragment).
 */
public class MyNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
