/*
 * Plain holder for one WiQuan row's text columns. Every field is public, and each setter only
 * assigns its own field, so code may read the fields directly and write them either directly or
 * through the setters.
 */
package com.quaravex.wicircle.sqlite;

/**
 * One row of the WiQuan table, as DatabaseManager.getWiQuanDatas reads it. nickname is null until
 * DatabaseManager.update sets it.
 */
public class WiQuanData {
	/**
	 * All values are kept as strings, the three times included; nothing here parses or checks
	 * them.
	 */
	public String wiquanid;
	public String name;
	public String icon;
	public String intro;
	public String addtime;
	public String starttime;
	public String endtime;
	public String nickname;

	public void setWiquanid(String wiquanid) {
		this.wiquanid = wiquanid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
