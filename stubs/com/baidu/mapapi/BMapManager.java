/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * The SDK's entry point: it owns the MKLocationManager. No key server can be had, so init() checks
 * no key and calls no listener.
 */
public class BMapManager {
	private final Context context;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		locationManager = new MKLocationManager(context);
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		return locationManager != null;
	}

	public boolean stop() {
		return locationManager != null;
	}

	public void destroy() {
		if (locationManager != null) {
			locationManager.removeAll();
			locationManager = null;
		}
	}
}
