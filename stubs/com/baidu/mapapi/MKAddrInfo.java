/*
 * Stand-in for the Baidu map SDK (not served by any registry): a plain replacement with only the
 * members this app calls. It draws no map and runs no search service.
 */
package com.baidu.mapapi;

/** The result of an address search. */
public class MKAddrInfo {
	public String strAddr;
}
