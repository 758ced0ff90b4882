package com.quaravex.util;

/**
 * One attachment of a message: its title, its file path and the drawable id of its icon.
 */
public class Accessory {
	private String title;
	private String filePath;
	private int image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
