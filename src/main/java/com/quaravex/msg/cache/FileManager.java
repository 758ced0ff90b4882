/*
 * Returns the saved-files directory, the root path plus "/Files/", whichever way the SD card check
 * goes.
 */
package com.quaravex.msg.cache;

public class FileManager {
	/**
	 * 获取保存文件的目录
	 */
	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "/Files/";
		} else
			return CommonUtil.getRootFilePath() + "/Files/";
	}
}
