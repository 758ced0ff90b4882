/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * The overlay of the device's own position. Nothing is drawn and the fixes come from
 * MKLocationManager, so switching it or the compass on or off changes nothing here.
 */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
