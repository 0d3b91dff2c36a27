/*
 * Cluster item whose position can be set from latitude and longitude.
 */
package com.lansavex.library.utils.clustering;

import com.google.maps.android.clustering.ClusterItem;

public interface MyClusterItem extends ClusterItem {

    void setPosition(double lat, double lng);
}
