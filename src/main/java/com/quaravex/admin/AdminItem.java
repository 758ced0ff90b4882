/*
 * Shows one administered message in detail and lets an admin delete, release or edit it. onCreate
 * picks the message from one of MsgManager's three admin lists by the intent's type and position,
 * fills the text views, and builds the pager pages: further pictures read from the SD card, then
 * one thumbnail page per video. GetFile tasks refresh the pages whose files could not be read yet.
 * Delete and release run the server call on a worker thread and post its result code to the
 * UI-thread handler, which shows a toast and, on success, opens AdminMain. Page state reaches
 * other screens through the AdminHelper singleton.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;
import com.quaravex.ui.CustomVScrollView;
import com.quaravex.ui.ViewPager;

import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.ToastHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AdminItem extends Activity implements View.OnClickListener {
	private TextView admin_item_s_title, admin_item_detail_price, admin_keep,
			admin_support, admin_shop_info_name, admin_shop_info_text,
			admin_shop_info_what_text;
	private ViewPager viewPager = null;
	private ViewGroup group, loadingbar; // 点容器
	private ImageView dotImageView, admin_one; // 点
	private LayoutInflater inflater; // 实例化视图
	/**
	 * After onCreate, this is a 0-based index into the list that type selects, and it is the index
	 * that deleteMsg removes and Admin_edit receives.
	 */
	private int position;
	private int type = 0; // 判断从哪里过来0代表从已发表里，这里可选择删除，1代表从待审核来的，这里可以选择删除和发布
	private Msg msg;
	private Handler handler;
	/**
	 * Keys are the picture's index in msg.imgs as a decimal string, so GetFile can replace the
	 * entry for the same picture later.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache; // 图片缓存
	private int oldPointViewIndex = 0; // 点选择，当前点索引		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_item_content);
		admin_one = (ImageView) findViewById(R.id.admin_one);
		dotImageView = (ImageView) findViewById(R.id.admin_dot);
		loadingbar = (ViewGroup) findViewById(R.id.admin_item_progress);
		// 返回功能
		findViewById(R.id.admin_item_back).setOnClickListener(this);
		// 删除功能
		findViewById(R.id.admin_item_delete).setOnClickListener(this);
		// 发布功能
		findViewById(R.id.admin_item_send).setOnClickListener(this);

		Intent intent = getIntent();
		// Types 0 and 1 arrive 1-based and are shifted down, so the default of 1 becomes index 0.
		// For example, position 3 with type 1 reads not.get(2). Any other type indexes
		// admin_search unchanged.
		position = intent.getIntExtra("position", 1);
		type = intent.getIntExtra("type", 0);
		if (type == 0 || type==1) { 
			position--;
		}
		if (type == 0) {
			msg = MsgManager.getAdminInstance().send.get(position);
		} else if (type == 1) {
			msg = MsgManager.getAdminInstance().not.get(position);
		} else {
			msg = MsgManager.getAdminInstance().admin_search.get(position);
		}
		inflater = LayoutInflater.from(this);

		ImageView edit = (ImageView) findViewById(R.id.admin_item_edit);
		edit.setOnClickListener(this);
		admin_item_s_title = (TextView) findViewById(R.id.admin_item_s_title);
		admin_item_s_title.setText(msg.title);
		admin_item_detail_price = (TextView) findViewById(R.id.admin_item_detail_price);
		admin_item_detail_price.setText("RMB" + "   " + msg.price + "元");
		admin_keep = (TextView) findViewById(R.id.admin_keep);
		admin_keep.setText(msg.collectCount + "已收藏");
		admin_support = (TextView) findViewById(R.id.admin_support);
		admin_support.setText(msg.praiseCount + "赞过");
		admin_shop_info_name = (TextView) findViewById(R.id.admin_shop_info_name);
		admin_shop_info_name.setText(msg.businessInfo);
		admin_shop_info_text = (TextView) findViewById(R.id.admin_shop_info_text);
		admin_shop_info_text.setText(msg.address);
		admin_shop_info_what_text = (TextView) findViewById(R.id.admin_shop_info_what_text);
		admin_shop_info_what_text.setText(msg.contents);
		viewPager = (ViewPager) findViewById(R.id.admin_guide);
		final CustomVScrollView scrollMain = (CustomVScrollView) findViewById(R.id.admin_item_scro);
		

		// 创建Handler，用于刷新UI界面的整个流程
		handler = new Handler() {
			// 重写handleMessage()方法，此方法在UI线程运行
			@Override
			public void handleMessage(Message message) {
				// The codes come from deleteMsg and releaseMsg. 0 is a successful delete and 8 a
				// successful release, while 1 and 2 are the failures. A code with no case here
				// leaves the loading bar shown.
				switch (message.what) {
				case 2:
					loadingbar.setVisibility(View.GONE);
					ToastHelper.Show(AdminItem.this, "操作失败，请检查网络状态", Toast.LENGTH_SHORT,
							Gravity.CENTER);
					break;
				case 1:
					loadingbar.setVisibility(View.GONE);
					ToastHelper.Show(AdminItem.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT,
							Gravity.CENTER);
					break;
				case 0:
					loadingbar.setVisibility(View.GONE);
					ToastHelper.Show(AdminItem.this, "操作成功", Toast.LENGTH_SHORT,
							Gravity.CENTER);
					Intent intent = new Intent();
					intent.setClass(AdminItem.this, AdminMain.class);
					startActivity(intent);
					break;
				case 8:
					loadingbar.setVisibility(View.GONE);
					ToastHelper.Show(AdminItem.this, "操作成功", Toast.LENGTH_SHORT,
							Gravity.CENTER);
					Intent it = new Intent();
					it.setClass(AdminItem.this, AdminMain.class);
					// A released item moves from the pending list to the front of the published
					// list. It is found there by itself: from search results, position indexes
					// admin_search, and a published one found there is not added twice.
					if (MsgManager.getAdminInstance().not.remove(msg))
						MsgManager.getAdminInstance().send.add(0, msg);
					startActivity(it);
					break;
				}
			}
		};

		// A null first image falls back to the load_failed drawable.
		if (msg.getFirstImg() == null) {
			admin_one.setImageBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.load_failed));
		} else {
			admin_one.setImageBitmap(msg.getFirstImg());
		}

		int dotCount = 0;
		if (msg.imgs.size() > 1) {
			// Index 0 is shown by admin_one, so only the pictures from index 1 on get pages of
			// their own.
			for (int i = 1; i < msg.imgs.size(); i++) {
				String tmmImg = msg.imgs.get(i);
				if (!StringHelper.isNullOrEmpty(tmmImg)) {
					try {
						String filePath = FileHelper
								.getSdCardPath("//QuaravexClient//" + tmmImg);
						File file = new File(filePath);
						// Files over 204800 bytes get no page and no dot. This is why the number
						// of pages can be lower than imgs.size().
						if (file.length() > 200 * 1024) {
							Log.d("test", "[DetailsActivity] 文件太大："
									+ filePath);
						} else {
							Bitmap bitmap = BitmapFactory
									.decodeFile(filePath);
							// If the file is not on the card yet, the placeholder is shown. The
							// GetFile task receives the child index this view is about to take, so
							// it can find the view later.
							if (bitmap == null) {
								// 异步获取海报图
								GetFile tmp = new GetFile(i, tmmImg, viewPager.getChildCount());
								tmp.execute();
								// 默认图片
								bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.load_failed);
							}

							imageCache.put(new StringBuilder().append(i)
									.toString(), new SoftReference<Bitmap>(
									bitmap));

							ImageView tmpImageView = new ImageView(
									getApplicationContext());
							// The page copies admin_one's layout params, so every picture page has
							// the same size.
							tmpImageView.setLayoutParams(admin_one
									.getLayoutParams());
							tmpImageView
									.setScaleType(ImageView.ScaleType.FIT_XY);
							SoftReference<Bitmap> srf = imageCache
									.get(new StringBuilder().append(i)
											.toString());
							tmpImageView.setImageBitmap(srf.get());

							viewPager.addView(tmpImageView);

							dotCount++;
						}
					} catch (Exception ex) {

					}
				}
			}
		}

		// 显示视频缩略图
		// The pages so far show pictures: admin_one (when the message has pictures) and each one
		// added above, fewer than imgs when some were skipped.
		int picturePages = msg.imgs.size() > 0 ? viewPager.getChildCount() : 0;
		// Video pages follow all picture pages, which is why sum_p can split the pager into
		// pictures and videos.
		int count = msg.videos.size();
		if (count >= 1) {
			for (int i = 0; i < msg.videos.size(); i++) {
				String tmmImg = msg.videos.get(i);
				if (!StringHelper.isNullOrEmpty(tmmImg)) {
					String filePath = Environment.getExternalStorageDirectory()
							+ File.separator + "QuaravexClient" + tmmImg;
					File file = new File(filePath);
					Bitmap bitmap = getVideoThumbnail(filePath, 300, 300,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					if (bitmap == null) {
						// 异步获取海报图
						GetFile tmp = new GetFile(msg.imgs.size() + i, tmmImg, viewPager.getChildCount());
						tmp.execute();
						// 默认图片
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.load_failed);
					}
					// 重新创建新的布局文件
					// 创建视图并显示内容
					ViewGroup tmpImageView = (ViewGroup) inflater.inflate(
							R.layout.admin_video, null);
					// 重新显示图片
					ImageView mpImageView = (ImageView) tmpImageView
							.findViewById(R.id.admin_video_p);
					mpImageView.setImageBitmap(bitmap);
					viewPager.addView(tmpImageView);
					dotCount++; // 点数量
				}
			}
		}
		// 初始化点视图
		group = (ViewGroup) findViewById(R.id.admin_viewGroup);
		// There is one dot for each page added here. No dot is made for admin_one's page.
		for (int i = 0; i < dotCount; i++) {
			ImageView tmpImageView = new ImageView(getApplicationContext());
			tmpImageView.setLayoutParams(dotImageView.getLayoutParams());
			tmpImageView.setImageResource(R.drawable.details_img_dot_off);
			group.addView(tmpImageView);
		}
		// sum_p counts the picture pages. Pages at or beyond it are treated as videos.
		AdminHelper.getInstance().setSum_p(picturePages);
		AdminHelper.getInstance().setPosition(position);
		AdminHelper.getInstance().setNowp(1);
		AdminHelper.getInstance().setType(type);
		viewPager.setOnPageChangedListener(new ViewPager.OnPageChangedListener() {
			public void onPageChanged(View view, int pageIndex) {
				try {
					AdminHelper.getInstance().setNowp(pageIndex +1);
					// A page at or past sum_p maps to a video by offset. For example, with sum_p
					// 3, page 4 selects videos.get(1).
					if (pageIndex >= AdminHelper.getInstance().getSum_p()) {
						AdminHelper.getInstance().setPath(msg.videos.get(pageIndex - AdminHelper.getInstance().getSum_p()));
					}

					// getChildAt returns null past the last dot, and then the dots are left as
					// they are.
					ImageView tmpView = (ImageView) group.getChildAt(pageIndex);
					if (tmpView != null) {
						// The old index only moves forward when the old dot exists, which keeps
						// the dot switched off on the next change.
						if (oldPointViewIndex < group.getChildCount()) {
							ImageView oldPointView = (ImageView) group.getChildAt(oldPointViewIndex);
							oldPointView.setImageResource(R.drawable.details_img_dot_off);
							oldPointViewIndex = pageIndex;
						}
						tmpView.setImageResource(R.drawable.details_img_dot_on);
					}
				} catch (Exception ex) {

				}
			}
		});

		// 落在ViewPager区域内的触摸事件转交给ViewPager处理
		scrollMain.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll offset plus the touch y gives a position in content coordinates,
				// which is compared with the pager's bounds in the same space.
				float y = scrollMain.getScrollY() + event.getY();
				if (y > viewPager.getTop() && y < viewPager.getBottom())
					return viewPager.onTouchEvent(event);
				return false;
			}
		});

	}

	/**
	 * 处理视频缩略图
	 * 
	 * @param videoPath
	 *            视频的路径
	 * @param width
	 *            指定输出视频缩略图的宽度
	 * @param height
	 *            指定输出视频缩略图的高度度
	 * @param kind
	 *            参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND
	 * @return 指定大小的视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap != null) {
			// OPTIONS_RECYCLE_INPUT recycles the full-size frame once it has been scaled to width
			// by height, so only the returned bitmap is usable afterward.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/* 删除事件 */
	public void deleteMsg() {
		// The server call runs off the UI thread. Its return value becomes the handler code
		// unchanged, so 0 means success here.
		new Thread() {
			public void run() {
				if (type == 0) {
					Message Msg1 = new Message();
					String id = msg.id;
					Msg1.what = PostBigToServer.delete_msg(id);
					if (Msg1.what == 0) {
						// The message is removed by index from the same list that onCreate read it
						// from.
						MsgManager.getAdminInstance().send.remove(position);
					}
					handler.sendMessage(Msg1);
				} else if (type == 1) {
					Message Msg1 = new Message();
					String id = msg.id;
					Msg1.what = PostBigToServer.delete_msg(id);
					if (Msg1.what == 0) {
						MsgManager.getAdminInstance().not.remove(position);
					}
					handler.sendMessage(Msg1);
				} else {
					Message Msg1 = new Message();
					String id = msg.id;
					Msg1.what = PostBigToServer.delete_msg(id);
					if (Msg1.what == 0) {
						// A message opened from search has position pointing into admin_search.
						// The published and pending lists are therefore searched by object.
						MsgManager.getAdminInstance().admin_search
								.remove(position);
						// The lists it was found in lose it too.
						MsgManager.getAdminInstance().send.remove(msg);
						MsgManager.getAdminInstance().not.remove(msg);
					}
					handler.sendMessage(Msg1);
				}
			}
		}.start();
	}

	/* 发布事件 */
	public void releaseMsg() {
		// The bar is already shown by makeDialog's confirm button. Showing it again here has no
		// further effect.
		loadingbar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message Msg1 = new Message();
				String id = msg.id;
				int result = PostBigToServer.release_msg(id);
				if (result == 0) {
					// A successful release is mapped to 8 so that the handler can tell it apart
					// from a successful delete, which also returns 0. This way the handler's
					// release case moves the message into the published list.
					Msg1.what = 8;
				} else {
					Msg1.what = result;
				}
				handler.sendMessage(Msg1);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.admin_item_back:
			this.finish();
			break;
		case R.id.admin_item_delete:
			makeDialog(0);
			break;
		case R.id.admin_item_send:
			// Type 0 messages are already published, so only pending messages and search results
			// offer releasing.
			if (type == 0) {
				ToastHelper.Show(this, "该信息已发表", Toast.LENGTH_SHORT,
						Gravity.CENTER);
			} else {
				makeDialog(1);
			}
			break;
		case R.id.admin_item_edit:
			Intent intent = new Intent();
			intent.setClass(this, Admin_edit.class);
			// This is the 0-based position after onCreate's shift, paired with the type that says
			// which list it indexes.
			intent.putExtra("position", position);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		}

	}

	/**
	 * A t of 0 confirms a delete and any other value confirms a release. The negative button has
	 * no listener and only closes the dialog.
	 */
	public void makeDialog(final int t) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (t == 0) {
			builder.setTitle("确认删除吗？");
		} else {
			builder.setTitle("确认发布吗？");
		}
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("返回", null);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingbar.setVisibility(View.VISIBLE);
						if (t == 0) {
							deleteMsg();
						} else {
							releaseMsg();
						}

					}
				});

		builder.show();

	}
	 /**
     * 清除图片缓存
     */
    public void cleanCache(){
    	// Clearing the map drops its soft references. Bitmaps still held by pager views stay
    	// reachable, and System.gc only asks the VM to collect.
    	imageCache.clear();
    	System.gc();
		System.runFinalization();  
    }
    
 // 异步下载文件并刷新对应页面
 	private class GetFile extends AsyncTask<Void, Void, Void> {
 		/**
 		 * This is the index in msg.imgs for a picture, or imgs.size() plus the video index for a
 		 * video.
 		 */
 		int position;
 		String url;
 		int page;

 		/**
 		 * p below imgs.size() is handled as an image, otherwise as a video. g is the pager child
 		 * that shows it, which differs from p once a picture was skipped.
 		 */
 		public GetFile(int p, String u, int g) {
 			position = p;
 			url = u;
 			page = g;
 		}

 		@Override
 		protected Void doInBackground(Void... params) {
 			// The result is ignored. onPostExecute reads the file from the card afterward, on the
 			// UI thread.
 			GetFileUrl.getUrl(url);
 			return null;
 		}

 		@Override
 		protected void onPostExecute(Void result) {
 			// Pictures recheck the 200 KB limit. A file that still fails to decode sets a null
 			// bitmap, which clears the page.
 			if (position < msg.imgs.size()) {
 				try {
 					String filePath = FileHelper
 							.getSdCardPath("//QuaravexClient//" + url);
 					File file = new File(filePath);
 					if (file.length() > 200 * 1024) {
 						Log.d("test",
 								"[DetailsActivity] 文件太大：" + filePath);
 					} else {
 						Bitmap bitmap = BitmapFactory
 								.decodeFile(filePath);

 						// The entry is replaced under the same index key that onCreate used for
 						// the placeholder.
 						imageCache.remove(new StringBuilder().append(
 								position).toString());
 						imageCache.put(
 								new StringBuilder().append(position)
 										.toString(),
 								new SoftReference<Bitmap>(bitmap));
 						ImageView tmpImageView = (ImageView) viewPager
 								.getChildAt(page);
 						SoftReference<Bitmap> srf = imageCache
 								.get(new StringBuilder().append(position)
 										.toString());
 						tmpImageView.setImageBitmap(srf.get());
 					}
 				} catch (Exception ex) {

 				}
 			} else {
 				String filePath = Environment
 						.getExternalStorageDirectory()
 						+ File.separator + "QuaravexClient" + url;
 				File file = new File(filePath);
 				// The thumbnail is rebuilt from the card. It is placed into the admin_video_p view
 				// inside the pager child that onCreate inflated for this video.
 				Bitmap bitmap = getVideoThumbnail(filePath, 300, 300,
 						MediaStore.Images.Thumbnails.MICRO_KIND);

 				// 创建视图并显示内容
 				ViewGroup tmpImageView = (ViewGroup) viewPager
 						.getChildAt(page);
 				// 重新显示图片

 				ImageView mpImageView = (ImageView) tmpImageView
 						.findViewById(R.id.admin_video_p);

 				mpImageView.setImageBitmap(bitmap);
 			}
 		}

 	}

}
