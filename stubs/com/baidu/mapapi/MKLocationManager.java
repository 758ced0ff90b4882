/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on the fixes of Android's own LocationManager (for the providers enabled here) to the
 * registered LocationListeners, on the main looper; a run sets a location the Android way.
 * A listener that registers when a fix is already known gets that fix first.
 */
public class MKLocationManager {
	public static final int MK_GPS_PROVIDER = 0;
	public static final int MK_NETWORK_PROVIDER = 1;

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean gpsEnabled = true;
	private boolean networkEnabled = true;
	private long minTimeMs = 0;
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Sets the interval of fixes, in seconds; fixes come no more often than minSeconds. */
	public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
		minTimeMs = minSeconds * 1000L;
		return true;
	}

	public boolean enableProvider(int provider) {
		return setProvider(provider, true);
	}

	public boolean disableProvider(int provider) {
		return setProvider(provider, false);
	}

	private boolean setProvider(int provider, boolean enabled) {
		if (provider == MK_GPS_PROVIDER) {
			gpsEnabled = enabled;
		} else if (provider == MK_NETWORK_PROVIDER) {
			networkEnabled = enabled;
		} else {
			return false;
		}
		return true;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.containsKey(listener)) {
			return;
		}
		android.location.LocationListener androidListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, androidListener);
		Location known = null;
		if (networkEnabled) {
			known = request(LocationManager.NETWORK_PROVIDER, androidListener, known);
		}
		if (gpsEnabled) {
			known = request(LocationManager.GPS_PROVIDER, androidListener, known);
		}
		if (known != null) {
			final Location fix = known;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listeners.containsKey(listener)) {
						listener.onLocationChanged(fix);
					}
				}
			});
		}
	}

	/** Registers for the provider's fixes; returns the newer of known and its last fix. */
	private Location request(String provider, android.location.LocationListener androidListener,
			Location known) {
		try {
			locationManager.requestLocationUpdates(provider, minTimeMs, 0, androidListener,
					Looper.getMainLooper());
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (known == null || last.getTime() > known.getTime())) {
				return last;
			}
		} catch (RuntimeException e) {
			// no such provider or no location permission on this device: no fixes from it
		}
		return known;
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener androidListener = listeners.remove(listener);
		if (androidListener != null) {
			locationManager.removeUpdates(androidListener);
		}
	}

	void removeAll() {
		for (android.location.LocationListener androidListener : listeners.values()) {
			locationManager.removeUpdates(androidListener);
		}
		listeners.clear();
	}
}
