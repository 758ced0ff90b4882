/*
 * Keeps app settings in one lazily created instance stored as JSON under the QuaravexClient folder
 * that FileHelper.getSdCardPath resolves. getInstance creates the object and reads the file only
 * the first time, save writes this object back to the same path, and reload reads the file again
 * without the one-time guard. free drops the instance, so the next getInstance builds and loads a
 * fresh one.
 */
package com.quaravex.common;

import fentavex.android.common.FileHelper;
import fentavex.android.common.JsonHelper;

public class AppConfig {

	private static final String defaultFilePath = "//QuaravexClient//config.json";

	private static AppConfig _instance = null;
	
	public int oldVer = 0;

	public boolean isContect = true;
	public boolean isSound = true;
	public boolean isVibrate = true;
	public boolean isConnectTips = true;

	public long dayNetFlow = 0;
	public long monthNetFlow = 0;

	public String lastDayNetFlow = "2013-05-06";
	public String lastCleanDay = "2013-05-06";
	public boolean like_eat = true;
	public boolean like_fun = true;
	public boolean like_go = true;
	public boolean like_xx = true;
	public boolean like_shop = true;
	public boolean like_gy = true;
	public int cleantime = 3;

	/**
	 * Set after the first load() so later calls skip the file read; reload() ignores it.
	 */
	private boolean _isLoaded = false;

	public static AppConfig getInstance() {
		if (_instance == null) {
			_instance = new AppConfig();
			_instance.load();
		}
		return _instance;
	}

	private void save(String filePath) {
		FileHelper.writeFile(filePath, JsonHelper.toJson(this));
	}

	public void save() {
		String filePath = FileHelper.getSdCardPath(defaultFilePath);
		save(filePath);
	}

	private void load(String filePath) {
		String json = FileHelper.readFileString(filePath);
		// Parsing goes into a temporary object and is copied field by field, so when parsing
		// yields null every current value, default or not, stays as it was.
		AppConfig tmp = JsonHelper.parseObject(json, getClass());
		if (tmp != null) {
			isContect = tmp.isContect;
			isSound = tmp.isSound;
			isVibrate = tmp.isVibrate;
			isConnectTips = tmp.isConnectTips;
			dayNetFlow = tmp.dayNetFlow;
			monthNetFlow = tmp.monthNetFlow;
			lastDayNetFlow = tmp.lastDayNetFlow;
			oldVer = tmp.oldVer;
			cleantime = tmp.cleantime;
			lastCleanDay = tmp.lastCleanDay;
			like_eat = tmp.like_eat;
			like_fun = tmp.like_fun;
			like_go = tmp.like_go;
			like_gy = tmp.like_gy;
			like_xx = tmp.like_xx;
			like_shop = tmp.like_shop;
		}
	}

	public void load() {
		if (!_isLoaded) {
			String filePath = FileHelper.getSdCardPath(defaultFilePath);
			load(filePath);
			_isLoaded = true;
		}
	}

	/**
	 * Overwrites in-memory values with the file's contents, discarding unsaved changes whenever
	 * the parse succeeds.
	 */
	public void reload() {
		String filePath = FileHelper.getSdCardPath(defaultFilePath);
		load(filePath);
	}

	public static void free() {
		_instance = null;
	}

}
