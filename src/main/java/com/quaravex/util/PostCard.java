package com.quaravex.util;

import android.widget.ImageView;

/**
 * Holds one ImageView. This is a different class from com.quaravex.common.PostCard.
 */
public class PostCard {

	private ImageView postcards;// 明信片

	public ImageView getPostcards() {
		return postcards;
	}

	public void setPostcards(ImageView postcards) {
		this.postcards = postcards;
	}
	
	

}
