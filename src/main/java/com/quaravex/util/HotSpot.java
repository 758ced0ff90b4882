/*
 * Plain data holder for one hotspot's name, address and explanation, read and written only through
 * its getters and setters.
 */
package com.quaravex.util;

public class HotSpot  {

	private String hotspotname;// 热点名字
	private String hotspotaddress;// 热点地址
	private String hotspotexplain;// 热点说明

	public String getHotspotname() {
		return hotspotname;
	}

	public void setHotspotname(String hotspotname) {
		this.hotspotname = hotspotname;
	}

	public String getHotspotaddress() {
		return hotspotaddress;
	}

	public void setHotspotaddress(String hotspotaddress) {
		this.hotspotaddress = hotspotaddress;
	}

	public String getHotspotexplain() {
		return hotspotexplain;
	}

	public void setHotspotexplain(String hotspotexplain) {
		this.hotspotexplain = hotspotexplain;
	}

}
