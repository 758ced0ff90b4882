package com.quaravex.util;

/**
 * One access point of a Wi-Fi scan, as WifiHelper.getData lists it.
 */
public class Hot_Point_Info {
	public String ssid = "";
	public String mac = "";
	public int level = 0;
}
