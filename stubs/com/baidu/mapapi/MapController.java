/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

/** Moves and zooms its MapView (no animation: the centre is set at once). */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
		}
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = zoomLevel;
		return zoomLevel;
	}
}
