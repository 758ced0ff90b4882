/*
 * An overlay that only stores the GeoPoint given at construction and hands it back unchanged from
 * getPoint.
 */
package com.quaravex.mobileclient;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Overlay;

/**
 * 当前定位点的覆盖物
 */
public class myLocationOverlay extends Overlay {

	private GeoPoint point;

	public myLocationOverlay(GeoPoint point) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
