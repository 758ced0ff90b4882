/*
 * Process-wide holder, created lazily by getInstance, for a loading flag, a sent map and a
 * per-name counter map, plus a fixed table of place type names whose index 0 is an empty entry.
 */
package com.quaravex.util;

import java.util.HashMap;

public class Detail{
	
	public static Detail instance;
	public boolean isloading=true;
	
	public static String[] placeTypes ={"", "机场", "步行街", "度假区(景区)", "广场", "公交", "火车站",
			"会展中心", "酒店宾馆", "码头", "汽车站", "商场", "生活小区", "体育场馆", "学校",
			"娱乐酒吧" };
	
	public HashMap<String, String> sended=new HashMap<String, String>();
	
	public HashMap<String, Integer> all = new HashMap<String, Integer>();
	
	
	public boolean isIsloading() {
		return isloading;
	}
	public void setIsloading(boolean isloading) {
		this.isloading = isloading;
	}
	public static Detail getInstance(){
		if(null==instance){
			instance=new Detail();
		}
		return instance;
	}
	
	
	public void clean(){
		all.clear();
	}
	public HashMap<String, String> getSended() {
		return sended;
	}
	public void setSended(HashMap<String, String> sended) {
		this.sended = sended;
	}
	
	public HashMap<String, Integer> getAll() {
		return all;
	}
	public void setAll(HashMap<String, Integer> all) {
		this.all = all;
	}
	/**
	 * Searching from 1 skips the empty entry; a name not in the table also gives 0, so
	 * getName(getIndex(x)) returns the empty string for unknown names.
	 */
	public int getIndex(String tmp) {
		for (int i = 1; i < placeTypes.length; i++) {
			if(placeTypes[i].equals(tmp)){
				return i;
			}
		}
		return 0;
	}
	
	public String getName(int index) {
		return placeTypes[index];
	}
	
}
