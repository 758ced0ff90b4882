/*
 * Shows one postcard's images full screen in a paging view with a row of position dots, and lets
 * the user mark the card as applied or share its first image. onCreate reads the "pos" extra,
 * looks the card up in PostCardManager's list, decodes its image files into bitmapList, adds pages
 * and dots, and wires the touch handling. A CountTimeThread posts through MainHandler to hide the
 * title bar, bottom bar and apply button after a few idle seconds, and every touch on the scroll
 * area resets that timer. Back, by key or button, returns result code 10 with resultIntent, and
 * onDestroy stops the thread and recycles the bitmaps.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.common.PostCard;
import com.quaravex.common.PostCardManager;
import com.quaravex.ui.ViewPager;

import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PostCardBigImageActivity extends Activity {
	/**
	 * Static and shared by all instances: onCreate resets picCount to 0 and viewPagerCurrentId to
	 * 1, then sets picCount to the card's image count.
	 */
	public static int viewPagerCurrentId;
	public static int picCount = 0;
	public static String[] videoPathStrings = null;
	public static Boolean isFirstImgExists=false;

	public static final int Type_Post = 0;
	public static final int Type_Favorites = 1;
	public static final int Type_Search = 2;

	private ViewPager flipper = null;
	private ImageView dotImageView = null;
	private LinearLayout dotContainer = null;
	private ImageView btnBack = null;

	/**
	 * Holds every decode result, null ones included, so that onDestroy can recycle them.
	 */
	private ArrayList<Bitmap> bitmapList;
	/**
	 * Counts pages added after the first image, and loadThumbnailDot adds one dot per count. For
	 * example, three images that all decode put the first into imageView and add two pages, so
	 * dotCount is 2.
	 */
	int dotCount = 0;
	private CountTimeThread mCountTimeThread;
	private Button apply = null;
	private PostCard postCard = null;
	private int type = Type_Post;
	private int pos = 0;
	Intent resultIntent = new Intent();
	Bundle resultBundle = new Bundle();
	/**
	 * Dismisses the popup first, so menuWindow must already exist; the share click listener
	 * creates it before this can run. The share button sends the card's first image file through
	 * the system chooser.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_msg_share:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// Built from the external storage root, the client folder and the first card name,
				// so a card with no images throws here.
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/QuaravexClient/" + postCard.cards.get(0));
				Uri uri = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
				intent.putExtra(Intent.EXTRA_TEXT,
						"嗨，我正在使用茄子旅行，你也来试试这款软件吧！");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));

			default:
				break;
			}
		}

	};
	private ImageView imageView;
	private TextView postcardNameTv;
	private ImageView msgShareImageView;
	SelectPicPopupWindow menuWindow;
	private View postcardBigImgTopLlView;
	private View postcardBigImgBottomLlView;
	private AlertDialog shareAlertDialog;

	/**
	 * The X positions at ACTION_DOWN and ACTION_UP; a difference of exactly zero counts as a tap.
	 */
	private int downX;
	private int upX;

	/**
	 * Created while the activity is constructed on the main thread, so hide() runs on the UI
	 * thread even though the timer thread sends the message.
	 */
	private MainHandler mHandler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcardbigimage);
		picCount = 0;
		viewPagerCurrentId = 1;

		bitmapList = new ArrayList<Bitmap>();
		btnBack = (ImageView) findViewById(R.id.postcard_bigimg_back);
		postcardNameTv = (TextView) findViewById(R.id.bigimg_mxp_name);

		msgShareImageView = (ImageView) findViewById(R.id.postcard_msg_share);
		msgShareImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(PostCardBigImageActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(findViewById(R.id.postcard_bigimg_rl),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

			}
		});

		postcardBigImgTopLlView = findViewById(R.id.postcard_bigimg_titlebar);
		postcardBigImgBottomLlView = findViewById(R.id.postcard_bigimg_bottom_ll);
		apply = (Button) findViewById(R.id.apply);
		// Started only after the three views that hide() touches are looked up, since the thread
		// may post a hide within seconds.
		startCountTimeThread();
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one applied card id is kept, under "applyed" in the "pre" preferences, and
				// each apply replaces it.
				SharedPreferences sp = getSharedPreferences("pre", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("applyed", postCard.id);
				editor.commit();
				// The shared resultIntent gets "pos" only once apply is pressed. Back returns it with
				// result code 10 either way.
				resultBundle.putInt("pos", pos);

					resultIntent.putExtras(resultBundle);
					
					apply.setBackgroundResource(R.drawable.button_gray_mxpslide);
					apply.setText("已应用");

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PostCardBigImageActivity.this
				.setResult(10, resultIntent);
			
				PostCardBigImageActivity.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);

			}
		});

		Intent intent = this.getIntent();
		// pos indexes PostCardManager.postcards; if the intent carries no extras, getExtras()
		// returns null and this line throws.
		pos = intent.getExtras().getInt("pos");
		String postCardName = intent.getStringExtra("postcardName");
		postcardNameTv.setText(postCardName);

		PostCardManager postCardManager = PostCardManager.getPostCardInstance();
		postCard = postCardManager.postcards.get(pos);

		// Restores the applied look when the stored id matches this card's id.
		SharedPreferences sp2 = getSharedPreferences("pre", MODE_PRIVATE);
		String applyedId = sp2.getString("applyed", "");
		if (applyedId.equals(postCard.id)) {
			apply.setBackgroundResource(R.drawable.button_gray_mxpslide);
			apply.setText("已应用");

		} 

		

		// 设置ViewFlipper参数
		imageView = (ImageView) findViewById(R.id.details_img);
		flipper = (ViewPager) findViewById(R.id.flipper);
		dotContainer = (LinearLayout) findViewById(R.id.details_img_pos);
		dotImageView = (ImageView) findViewById(R.id.details_dot);

		// The order matters: loadThumbnailDot reads dotCount, which only loadImgsThumbnail fills.
		loadImgsThumbnail();
		loadThumbnailDot();

		// Turns off the dot at oldPointViewIndex and turns on the dot for pageIndex. The old index
		// is only updated while it is inside the dot count, and any exception is swallowed.
		flipper.setOnPageChangedListener(new ViewPager.OnPageChangedListener() {
			@Override
			public void onPageChanged(View view, int pageIndex) {
				try {

					ImageView tmpView = (ImageView) dotContainer
							.getChildAt(pageIndex);

					if (tmpView != null) {
						if (oldPointViewIndex < dotContainer.getChildCount()) {
							((ImageView) dotContainer
									.getChildAt(oldPointViewIndex))
									.setImageResource(R.drawable.details_img_dot_off);
							oldPointViewIndex = pageIndex;
						}
						tmpView.setImageResource(R.drawable.details_img_dot_on);
					}
				} catch (Exception ex) {

				}
			}
		});
		RelativeLayout scrollMain = (RelativeLayout) findViewById(R.id.scroll_main);
	
		// Counts every card name, including images that later fail to load or are skipped as too
		// large.
		PostCardBigImageActivity.picCount = postCard.cards.size();
	
		isFirstImgExists=new File(Environment.getExternalStorageDirectory().getPath()
				+ "/QuaravexClient" + postCard.cards.get(0)).exists();
		// Every event resets the idle timer. ACTION_DOWN is consumed and not passed on. Every
		// other event, including ACTION_UP, goes to flipper.onTouchEvent. For example, down at
		// x=120 and up at x=120 toggles the bars, while up at x=80 leaves them as they are.
		scrollMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCountTimeThread.reset();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
						
						// 点击（无滑动）时切换标题栏、底栏和应用按钮的显示
						if (upX - downX == 0) {
							if (postcardBigImgTopLlView.getVisibility() == View.VISIBLE
									&& postcardBigImgBottomLlView.getVisibility() == View.VISIBLE
									&& apply.getVisibility() == View.VISIBLE) {
								postcardBigImgTopLlView
										.setVisibility(View.INVISIBLE);
								postcardBigImgBottomLlView
										.setVisibility(View.INVISIBLE);
								apply.setVisibility(View.INVISIBLE);
							} else {
								postcardBigImgTopLlView
										.setVisibility(View.VISIBLE);
								postcardBigImgBottomLlView
										.setVisibility(View.VISIBLE);
								apply.setVisibility(View.VISIBLE);
							}
						} else {
							float y = scrollMain.getScrollY() + event.getY();
							if (y > flipper.getTop()) {
								y = y - flipper.getBottom();
							}
	
						}
					

				}

				return flipper.onTouchEvent(event);
			}
		});

	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PostCardBigImageActivity.this.setResult(10, resultIntent);
			this.finish();

		}
		return super.onKeyDown(keyCode, event);

	}
	/**
	 * Decodes each non-empty card name from the client folder with ALPHA_8 purgeable options.
	 * Files over 400 × 1024 = 409600 bytes are skipped. A missing file has length 0, so it passes
	 * the size check and decodes to null. Index 0 fills imageView, and every later image gets a
	 * new ImageView with imageView's layout params. An exception skips only that image.
	 */
	private void loadImgsThumbnail() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		Bitmap bitmap = null;
		if (postCard.cards.size() > 0) {

			for (int i = 0; i < postCard.cards.size(); i++) {
				String cardImg = postCard.cards.get(i);

				if (!StringHelper.isNullOrEmpty(cardImg)) {
					try {
						String filePath = FileHelper
								.getSdCardPath("//QuaravexClient//" + cardImg);
						File file = new File(filePath);
						if (file.length() > (400 * 1024)) { // 大于400K
							Log.d("test", "[DetailsActivity] 文件太大：" + filePath);
							continue;
						}
						bitmap = BitmapFactory.decodeFile(filePath, opt);
						bitmapList.add(bitmap);
						if (bitmap != null) {
							if (i == 0) {
								imageView.setImageBitmap(bitmap);
							} else {
								ImageView tmpImageView = new ImageView(
										getApplicationContext());
								tmpImageView.setLayoutParams(imageView
										.getLayoutParams());


								tmpImageView.setImageBitmap(bitmap);
								flipper.addView(tmpImageView);
								dotCount++;
							}
						}

					} catch (Exception ex) {
					}
				}
			}
		}
	}

	private void startCountTimeThread() {
		// Gives a 3-second window, which the thread stores as 3000 ms.
		mCountTimeThread = new CountTimeThread(3);
		mCountTimeThread.start();
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep it alive, and a message is
	 * dropped once the activity has been collected.
	 */
	private static class MainHandler extends Handler {
		private final int MSG_HIDE = 1;

		private WeakReference<PostCardBigImageActivity> weakRef = null;

		public MainHandler(PostCardBigImageActivity activity) {
			weakRef = new WeakReference<PostCardBigImageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PostCardBigImageActivity postcardActivity = weakRef.get();

			if (postcardActivity != null) {
				switch (msg.what) {
				case MSG_HIDE:
					postcardActivity.hide();
					break;
				}
			}

			super.handleMessage(msg);
		}

		public void sendHideControllMessage() {
			this.obtainMessage(MSG_HIDE).sendToTarget();
		}
	}

	/**
	 * Acts only when all three controls are visible, and uses GONE, while a tap hides with
	 * INVISIBLE. Either way the tap check then sees them as not visible, so the next tap shows
	 * them again.
	 */
	private void hide() {
		if (postcardBigImgTopLlView.getVisibility() == View.VISIBLE
				&& postcardBigImgBottomLlView.getVisibility() == View.VISIBLE
				&& apply.getVisibility() == View.VISIBLE) {
			postcardBigImgTopLlView.setVisibility(View.GONE);
			postcardBigImgBottomLlView.setVisibility(View.GONE);
			apply.setVisibility(View.GONE);
		}
	}

	/**
	 * A daemon thread that checks once a second, so the controls hide 3 to 4 s after the last
	 * reset. After firing, it restarts its window and keeps running until onDestroy interrupts it.
	 */
	private class CountTimeThread extends Thread {

		private long startVisibleTime;
		private final long maxVisibleTime;

		// maxVisibilityTime second
		public CountTimeThread(int maxVisibilityTime) {
			// Converts seconds to milliseconds; for example, 3 becomes 3000.
			this.maxVisibleTime = maxVisibilityTime * 1000;
			this.setDaemon(true);
		}

		public synchronized void reset() {
			// Called from the UI thread on each touch, and pushes the hide deadline forward.
			startVisibleTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			startVisibleTime = System.currentTimeMillis();

			while (true) {
				if ((startVisibleTime + this.maxVisibleTime) < System
						.currentTimeMillis()) {
					mHandler.sendHideControllMessage();
					startVisibleTime = System.currentTimeMillis();
				}

				try {
					sleep(1000);

				} catch (Exception ex) {
					ex.printStackTrace();
					return; // onDestroy 中断了它
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupting the sleeping thread makes sleep throw, and run then returns.
		mCountTimeThread.interrupt();

		// Null entries from failed decodes throw on recycle; the catch swallows that, so the loop
		// continues.
		for (int i = 0; i < bitmapList.size(); i++) {
			try {
				bitmapList.get(i).recycle();
			} catch (Exception e) {

			}
		}

		bitmapList.clear();
		System.gc();
		super.onDestroy();
	}

	private void loadThumbnailDot() {
		for (int i = 0; i < dotCount; i++) {
			ImageView tmpImageView = new ImageView(getApplicationContext());
			tmpImageView.setLayoutParams(dotImageView.getLayoutParams());
			tmpImageView.setImageResource(R.drawable.details_img_dot_off);
			dotContainer.addView(tmpImageView);
		}
	}

	/**
	 * Starts at 0, so the first dot is the one turned off on the first page change.
	 */
	private int oldPointViewIndex = 0;
}
