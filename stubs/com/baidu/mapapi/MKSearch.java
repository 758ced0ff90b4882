/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

/** The search module. No search service can be had: it calls no listener. */
public class MKSearch {
	public boolean init(BMapManager manager, MKSearchListener listener) {
		return manager != null;
	}
}
