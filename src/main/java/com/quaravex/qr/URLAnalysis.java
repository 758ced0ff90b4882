/*
 * Parses a URL's query string into a map that getParam reads after analysis.
 */
package com.quaravex.qr;

import java.util.HashMap;
import java.util.Map;

class URLAnalysis {
	private Map<String, String> paramMap = new HashMap<String, String>();
	private Boolean isHaveParam = false;
	/**
	 * 解析参数
	 * @param url
	 */
	public void analysis(String url) {
		int start = url.indexOf('?');
		if (url.contains("?")) {
			paramMap.clear();
			url = url.substring(start + 1);
			String[] data = url.split("&");
			isHaveParam = true;
			for (String s : data) {
				String[] param = s.split("=");
				// Keys without "=" get "", and later duplicates overwrite earlier ones:
				// "a=1&b&a=2" gives a→"2" and b→"".
				paramMap.put(param[0], param.length > 1 ? param[1] : "");
			}
		} else {
			isHaveParam = false;
		}
	}
	/**
	 * 取得参数
	 * @param key
	 */
	public String getParam(String key) {	
		// If the last URL had no '?', every key yields "". If it had one, keys not in the query
		// yield null.
		return isHaveParam ? paramMap.get(key) : "";
	}
}
