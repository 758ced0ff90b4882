/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

import android.location.Location;

/** Receives the location fixes that MKLocationManager hands on. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
