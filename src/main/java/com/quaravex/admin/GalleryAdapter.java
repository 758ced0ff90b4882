/*
 * Feeds a Gallery one image view per bitmap in the given list; each view shows the bitmap at its
 * position, fitted inside the gallery with its aspect ratio kept. The adapter reads the list it
 * was given, so count and items follow that list.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 查看大图：每一项是一张铺满画廊的图片
 */
public class GalleryAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<Bitmap> bitmaps;

	public GalleryAdapter(Activity context, ArrayList<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused only if it is already an ImageView. Otherwise a new one is
		// built once with fit-center scaling and layout params that fill the gallery, so a reused
		// view keeps those settings.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
