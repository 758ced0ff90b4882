/*
 * Same loader as its parent, but by overriding the options built in the parent constructor it
 * keeps images only on disc and decodes them as RGB_565, two bytes per pixel.
 */
package com.quaravex.msg.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quaravex.mobileclient.R;

/**
 * 详情页大图的异步加载：图片只缓存在文件中，不占内存缓存，按RGB_565解码
 */
public class NewDetailsImageLoader extends ImageLoader {

	public NewDetailsImageLoader(Context context) {
		super(context);
	}

	@Override
	protected DisplayImageOptions buildOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageOnFail(R.drawable.load_failed)
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
