/*
 * Wraps the library's shared singleton loader. The first instance initialises it with an unlimited
 * disc cache in FileManager's save folder; later instances keep that setup and only build their
 * own display options through the overridable buildOptions. DisplayImage hands the loader either a
 * URL or, in cache-only mode, a local file URI.
 */
package com.quaravex.msg.cache;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaravex.mobileclient.R;

import java.io.File;

/**
 * 列表图片的异步加载：交给universal-image-loader下载、解码，
 * 图片缓存在内存和 FileManager 的保存目录中
 */
public class ImageLoader {

	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	private final DisplayImageOptions options;

	public ImageLoader(Context context) {
		if (!loader.isInited()) {
			File cacheDir = new File(FileManager.getSaveFilePath());
			cacheDir.mkdirs();
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.discCache(new UnlimitedDiscCache(cacheDir))
					.build());
		}
		options = buildOptions();
	}

	protected DisplayImageOptions buildOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageOnFail(R.drawable.load_failed)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	/**
	 * 异步把图片显示到imageView上
	 *
	 * @param isLoadOnlyFromCache 为true时只用已缓存的图片，不从网络下载
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		if (isLoadOnlyFromCache) {
			File cached = loader.getDiscCache().get(url);
			if (cached == null || !cached.exists()) {
				return;
			}
			url = Uri.fromFile(cached).toString();
		}
		loader.displayImage(url, imageView, options);
	}
}
