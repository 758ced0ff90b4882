/*
 * Keeps the list of praised ids in one shared instance backed by a JSON file under the SD card
 * path. getInstance creates the instance and loads the file once. save writes the whole object
 * back; load reads only on its first call, while reload always rereads. A failed parse leaves
 * praiseIds as it was.
 */
package com.quaravex.common;

import fentavex.android.common.FileHelper;
import fentavex.android.common.JsonHelper;

import java.util.ArrayList;

public class OperateData {

	private static final String defaultFilePath = "//QuaravexClient//operateData.json";
	
	private static OperateData _instance = null;
	
	public ArrayList<String> praiseIds = new ArrayList<String>();
	
	private boolean _isLoaded = false;

	public static OperateData getInstance() {
		if (_instance == null) {
			_instance = new OperateData();
			_instance.load();
		}
		return _instance;
	}
	
	private void save(String filePath) {
		FileHelper.writeFile(filePath, JsonHelper.toJson(this));
	}
	
	public synchronized void save() {
		save(FileHelper.getSdCardPath(defaultFilePath));
	}
	
	
	private void load(String filePath) {
		String json = FileHelper.readFileString(filePath);
		OperateData tmp = JsonHelper.parseObject(json, getClass());
		if (tmp != null) {
			this.praiseIds = tmp.praiseIds;
		}
	}
	
	public synchronized void load() {
		if (!_isLoaded) {
			load(FileHelper.getSdCardPath(defaultFilePath));
			_isLoaded = true;
		}
	}
	
	public synchronized void reload() {
		load(FileHelper.getSdCardPath(defaultFilePath));
	}
}
