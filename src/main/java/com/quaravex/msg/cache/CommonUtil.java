package com.quaravex.msg.cache;

import android.os.Environment;

import fentavex.android.common.FileHelper;

public class CommonUtil {
	public static boolean hasSDCard() {
		return FileHelper.hasSdCard();
	}

	/**
	 * The app's folder on the SD card; without a card, its folder in the device's data area.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getPath() + "/QuaravexClient";
		}
		return Environment.getDataDirectory().getPath() + "/data/com.quaravex.mobileclient";
	}
}
