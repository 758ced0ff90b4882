/*
 * Shows the pictures of one message full-screen in a swipeable pager with a page counter and a
 * caption per picture. onCreate reads the "pos", "type" and "position" extras and picks the
 * message from one of four sources by type. For three of those sources it also marks the message
 * as not new and saves that source to its JSON file. loadImgsThumbnail then fills two
 * index-aligned lists, one of URLs and one of captions, and jumps to the tapped picture. The
 * adapter and the page listener both read those lists, and each page loads its image through the
 * shared ImageLoader behind a spinner.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.photoview.HackyViewPager;
import com.quaravex.photoview.PhotoView;

import fentavex.android.common.FileHelper;

import java.util.ArrayList;

public class DetailsScanBigPicActivity extends Activity {

	/**
	 * Static, so the chosen message can be read outside this activity and lasts beyond it; each
	 * onCreate overwrites it, except when type matches none of the four constants, in which case
	 * the previous message stays.
	 */
	public static Msg msg = null;

	private HackyViewPager mViewPager;
	private TextView pageCount;

	/**
	 * Caption per picture, kept index-aligned with bitmapList, so entry i describes page i.
	 */
	private ArrayList<String> imgTags = new ArrayList<String>();
	private TextView currentPageId;
	private TextView look_photo_intro;
	private View titlebarBack;
	/**
	 * Selects the source of the message in onCreate; one of the Type_ constants below.
	 */
	private int type = 0;
	public static final int Type_Post = 0;
	public static final int Type_Favorites = 1;

	public static final int Type_Search = 2;

	// 3 - wiquans
	public static final int Type_WiQuanMsg = 3;

	Bitmap defaultbmp;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Full image URL per pager page; its size is the adapter's page count.
	 */
	private ArrayList<String> bitmapList;

	/**
	 * Index of the message within the source list chosen by type.
	 */
	private int pos;

	DisplayImageOptions options;

	/**
	 * Index of the picture to open first; the counter shows it as position + 1.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_details_scan_big_pic);

		super.onCreate(savedInstanceState);

		defaultbmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// Sets up the process-wide ImageLoader singleton with default settings before any page
		// asks it to display an image.
		this.imageLoader.init(configuration);

		// Empty URIs show ic_empty and failed loads show ic_launcher. Images are cached on disc,
		// decoded at exact size in RGB_565 (2 bytes per pixel instead of 4), and faded in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		bitmapList = new ArrayList<String>();

		titlebarBack = this.findViewById(R.id.detailsScanBigPic_titlebar_back);
		pageCount = (TextView) this
				.findViewById(R.id.detailsScanBigPic_titlebar_pageCount);
		mViewPager = (HackyViewPager) findViewById(R.id.detailsScanBigPic_contentViewPager);

		look_photo_intro = (TextView) this.findViewById(R.id.photo_intro);

		// The adapter is attached while bitmapList is still empty; it sees the pictures only after
		// loadImgsThumbnail calls notifyDataSetChanged.
		SamplePagerAdapter adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// For the third page of five this shows "3/5", and the caption comes from imgTags
				// at the same index.
				pageCount.setText(String.valueOf(position + 1) + "/"
						+ String.valueOf(bitmapList.size()));
				look_photo_intro.setText(imgTags.get(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so missing extras mean Type_Post, the first
		// message and the first picture.
		pos = bundle.getInt("pos");
		type = bundle.getInt("type");
		position = bundle.getInt("position");

		if (type == Type_Post) {
			// The chosen message is marked read and the whole local list is written back to
			// datas.json on the SD card.
			msg = MsgManager.getLocalInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getLocalInstance().saveJson(
					FileHelper.getSdCardPath("//QuaravexClient//datas.json"));

		} else if (type == Type_Favorites) {
			msg = MsgManager.getFavoritesInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getFavoritesInstance().saveJson(
					FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
		} else if (type == Type_Search) {
			// Search results are neither marked as read nor saved.
			msg = DataHelper.msgsList.get(pos);

		} else if (type == Type_WiQuanMsg) {
			msg = MsgManager.getWiQuanMsgInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getWiQuanMsgInstance().saveJson(
					FileHelper.getSdCardPath("//QuaravexClient//wiquans.json"));
		}

		// Must run after msg is chosen and after the pager and its adapter exist.
		loadImgsThumbnail();

		titlebarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void loadImgsThumbnail() {
		// With no message or no image list, the pager stays empty and no caption or counter is
		// set.
		if (msg == null || msg.imgs == null)
			return;

		for (int i = 0; i < msg.imgs.size(); i++) {
			String tmpImg = msg.imgs.get(i);
			// Each stored image path is appended to a fixed server address to form the URL the
			// loader fetches.
			String newimg = "http://api.wifiportal.example" + tmpImg;
			String tmpImgTag;
			// Pictures past the end of imgTags fall back to msg.intro; with 3 images and 1 tag,
			// picture 0 gets that tag and pictures 1 and 2 get the intro.
			if (msg.imgTags != null && msg.imgTags.size() > i)
				tmpImgTag = msg.imgTags.get(i);
			else
				tmpImgTag = msg.intro;
			bitmapList.add(newimg);
			imgTags.add(tmpImgTag);
			// Rewritten on every pass, so it ends as position + 1 over the total; position 1 with
			// 4 images gives "2/4".
			pageCount.setText(String.valueOf(position + 1) + "/"
					+ String.valueOf(bitmapList.size()));
		}
		// the pager learns the new count before it moves to the tapped picture
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(position);
		// Set directly because selecting the page the pager already shows, such as page 0, does
		// not fire onPageSelected.
		look_photo_intro.setText(imgTags.get(position));

	}

	/**
	 * Provides one page per URL in bitmapList; pages are built on demand and removed when the
	 * pager discards them.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return bitmapList.size();
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {

			// Inflated without attaching so the layout parameters come from the pager; the view is
			// added by hand below.
			View imageLayout = inflater.inflate(R.layout.pro_imageshow, view,
					false);

			PhotoView img = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			String imgUrl = bitmapList.get(position);
			// Loads asynchronously; the listener shows the spinner while loading and hides it on
			// completion or failure.
			imageLoader.displayImage(imgUrl, img, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Chooses a short user message for each kind of failure; it is shown
							// as a toast before the spinner is hidden.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "图片加载错误，请检查网络！";
								break;
							case DECODING_ERROR:
								message = "图片无法显示！";
								break;
							case NETWORK_DENIED:
								message = "网络有问题，无法下载！";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大，无法显示!";
								break;
							case UNKNOWN:
								message = "发生未知错误！";
								break;
							}
							Toast.makeText(
									DetailsScanBigPicActivity.this,
									message, Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			view.addView(imageLayout, 0);
			// The returned view is the key object that isViewFromObject compares against and
			// destroyItem later removes.
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
