package com.quaravex.util;

/**
 * One entry of a message's media list: the file's path, its tag (display name) and the kind,
 * flag "0" for an image and "1" for a video.
 */
public class Details {
	private String path;
	private String tag;
	private String flag;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
