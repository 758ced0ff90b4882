/*
 * Shows one message in detail. onCreate uses the "type" and "pos" extras to take the message from
 * one of several shared lists, marks it read and rewrites that list's JSON file. It then lays the
 * message's videos and images out as one list of Details, which NewDetailsAdapter renders as rows
 * above a footer holding the body text and the collect, praise and report controls. Tapping a row
 * opens either the large-image screen or the local video file. The footer buttons change counters
 * on the shared Msg object, set flags in the "pre" SharedPreferences and fire background GET
 * requests through reqUrl.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.OperateData;
import com.quaravex.msg.cache.NewDetailsImageLoader;
import com.quaravex.util.Details;
import com.quaravex.util.XMLParser;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;
import fentavex.android.common.ToastHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as the click listener for the three footer controls, so onClick must dispatch on the view
 * id.
 */
public class NewDetailsActivity extends Activity implements View.OnClickListener {

	private TextView titleTextView;// new_details界面的标题
	private TextView exTitleTextView;// 详细内容的标题
	private TextView contentsTextView;// 详细内容的介绍
	private TextView hour_minute;// 时间时分
	private TextView time;// 时间

	private ListView imagesListView;
	private View footView;

	private AlertDialog reportAlertDialog;
	private AlertDialog shareAlertDialog;

	private RelativeLayout collectRL;
	private RelativeLayout praiseRL;
	private RelativeLayout reportRL;
	private TextView collectTv;
	private TextView praiseTv;
	private ImageView collectImg;
	private ImageView praiseImg;

	private BitmapDrawable bmd;
	private Bitmap bitmap;

	private ScrollView mysScrollView;
	private ImageView imageView;
	/**
	 * Holds the videos first and the images after them; the image click handler relies on this
	 * order when it subtracts the video count from the row position.
	 */
	private ArrayList<Details> detailsArraylist = new ArrayList<Details>();

	private Msg msg = null;
	/**
	 * Index into the list selected by type; it is passed on together with type so the image viewer
	 * and attachment list resolve the same message.
	 */
	private int pos;
	private int type = 0;

	public static int picCount;
	public static String[] videoPathStrings;
	public static String[] newvideopathStrings;
	public LinearLayout checkAccessory;// 显示有无附件

	/**
	 * Matched against the "type" extra in onCreate. Any other value leaves msg null, and onCreate
	 * then throws at its first use of msg.
	 */
	public static final int Type_Post = 0; // 信息发布
	public static final int Type_Favorites = 1; // 收藏
	public static final int Type_Search = 2; // 本地搜索
	public static final int Type_WiQuanMsg = 3;// 微圈

	private ImageView btnBack = null;

	NewDetailsAdapter adapter;
	int dotCount = 0;
	/**
	 * Static, so it holds the first visible row of the most recent list scrolled in any instance
	 * of this screen.
	 */
	public static int firstItemIndex;
	public static Boolean isFirstImgExists = false;

	/** Called when the activity is first created. */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_details);
		checkAccessory = (LinearLayout) findViewById(R.id.details_accessory_rl);

		exTitleTextView = (TextView) findViewById(R.id.ExTitle);
		imagesListView = (ListView) findViewById(R.id.new_details_listview);

		LayoutInflater inflate = LayoutInflater.from(this);
		footView = inflate.inflate(R.layout.new_details_footer, null);
		imagesListView.addFooterView(footView, null, true);

		contentsTextView = (TextView) footView.findViewById(R.id.ExContents);

		collectRL = (RelativeLayout) footView.findViewById(R.id.collect_rl);
		collectRL.setOnClickListener(this);
		praiseRL = (RelativeLayout) footView.findViewById(R.id.praise_rl);
		praiseRL.setOnClickListener(this);
		reportRL = (RelativeLayout) footView.findViewById(R.id.report_rl);
		reportRL.setOnClickListener(this);
		collectTv = (TextView) footView.findViewById(R.id.details_favorite_text);
		collectImg = (ImageView) footView.findViewById(R.id.collect_img);
		praiseTv = (TextView) footView.findViewById(R.id.details_praise_text);
		praiseImg = (ImageView) footView.findViewById(R.id.praise_img);
		btnBack = (ImageView) findViewById(R.id.details_back);

		mysScrollView = (ScrollView) findViewById(R.id.scroll_main);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		// The starting intent must carry extras. A missing "pos" or "type" reads as 0, which
		// selects the first message of the local post list.
		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle
		pos = bundle.getInt("pos"); // 读出数据
		type = bundle.getInt("type");
		String cate2 = bundle.getString("cate2");

		// Every branch except search sets isNew to false and rewrites that list's file, so the
		// read state survives a restart; search results come from DataHelper.msgsList and are not
		// saved.
		if (type == Type_Post) {
			// 来自信息发布
			msg = MsgManager.getLocalInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getLocalInstance()
					.saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
		} else if (type == Type_Favorites) {
			// 来自收藏
			msg = MsgManager.getFavoritesInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getFavoritesInstance().saveJson(
					FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
		} else if (type == Type_Search) {
			// 来自本地搜索结果
			msg = DataHelper.msgsList.get(pos);
			// 本地搜索不保存
		} else if (type == Type_WiQuanMsg) {
			// 来自微圈
			msg = MsgManager.getWiQuanMsgInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getWiQuanMsgInstance().saveJson(
					FileHelper.getSdCardPath("//QuaravexClient//wiquans.json"));
		}

		// 把视频和图片放入一个数组里
		for (int i = 0; i < msg.videos.size(); i++) {
			String video = msg.videos.get(i);
			String videoTag = msg.videoTags.get(i);
			Details details = new Details();
			details.setPath(video);
			details.setTag(videoTag);
			details.setFlag("1");
			detailsArraylist.add(details);
		}

		// A tag list shorter than imgs stops this loop early but keeps the rows already added. For
		// example, 3 images with 2 tags give two image rows, and the third get throws and is
		// caught.
		try {
			for (int i = 0; i < msg.imgs.size(); i++) {
				Details details = new Details();
				String img = msg.imgs.get(i);
				String imgTag = msg.imgTags.get(i);
				details.setPath(img);
				details.setTag(imgTag);
				details.setFlag("0");
				detailsArraylist.add(details);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter keeps a reference to this same list, so rows and click positions index the
		// same data.
		adapter = new NewDetailsAdapter(detailsArraylist, this);
		imagesListView.setAdapter(adapter);
		imagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer is added as selectable, so tapping it arrives here with position
				// equal to the list size; get then throws and the catch swallows it.
				try {
					if (detailsArraylist != null) {
						Details detail = detailsArraylist.get(position);
						if (detail.getFlag().equals("0")) {
							// Converts a list position to an index among images only. With 2
							// videos, a tap at position 3 opens image index 1.
							int currentpos = position - msg.videos.size();
							Intent intent = new Intent(NewDetailsActivity.this,
									DetailsScanBigPicActivity.class);
							intent.putExtra("pos", pos);
							intent.putExtra("type", type);
							intent.putExtra("position", currentpos);
							startActivity(intent);
							overridePendingTransition(R.anim.left_in,
									R.anim.left_out);
						} else if (detail.getFlag().equals("1")) {
							String path = detail.getPath();

							// The file name is replaced by the tag and the extension is kept, and
							// the result is looked up under QuaravexClient on external storage.
							// "/a/b/x.mp4" with tag "clip" becomes "/a/b/clip.mp4". A path with no
							// "." makes substring throw, and the surrounding catch swallows it.
							String suffix = path.substring(
									path.lastIndexOf("."), path.length());
							String newvideospath = path.substring(0,
									path.lastIndexOf("/") + 1)
									+ detail.getTag() + suffix;
							String newpath = Environment
									.getExternalStorageDirectory().getPath()
									+ "//QuaravexClient"
									+ newvideospath;
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("file://" + newpath);
							it.setDataAndType(uri, "video/mp4");
							startActivity(it);
						}
					} else {
						Toast.makeText(getApplicationContext(), "图片未加载完成，请稍侯再试！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		imagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling marks the adapter busy. Each state change then rebinds the visible
				// rows through notifyDataSetChanged.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// Idle 闲置状态：表示用户
														// 此时没有触摸屏幕，也没有滚动列表
					adapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// Touch 滑动：表示用户正在用手指滚动屏幕（还没有拿开手指）
					adapter.setFlagBusy(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// Busy 忙碌 状态：表示用户快速滑动了屏幕或者列表还在滚动
					adapter.setFlagBusy(true);
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getId() == imagesListView.getId()) {
					firstItemIndex = firstVisibleItem;
				}
				// Once the last row is on screen and more details exist than maxCount, maxCount
				// grows by 3. With 8 details it goes 3, 6, 9, and then isMaxCount is false and
				// growth stops.
				if ((visibleItemCount + firstVisibleItem) == totalItemCount
						&& adapter.isMaxCount()) {
					adapter.addMaxCount(3);
				}
			}
		});

		// INVISIBLE hides the attachment bar but keeps its space in the layout.
		if (msg.files.size() > 0) {
			checkAccessory.setVisibility(View.VISIBLE);
		} else {
			checkAccessory.setVisibility(View.INVISIBLE);
		}

		// 读取用户是否收藏及点赞的记录
		SharedPreferences sp = getSharedPreferences("pre",
				Context.MODE_PRIVATE);
		// The keys are "collect" or "praise" plus the message id in the private "pre" file. They
		// only ever switch the icons on here, never off.
		boolean collectId = sp.getBoolean("collect" + msg.id, false); // 如果是false，说明没收藏此id的信息
		boolean praiseId = sp.getBoolean("praise" + msg.id, false);// 如果是false，说明还没点赞
		if (collectId) {
			collectImg.setBackgroundResource(R.drawable.details_tool_collection_on);
		}
		if (praiseId) {
			praiseImg.setBackgroundResource(R.drawable.details_tool_praise_on);
		}

		checkAccessory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent accessoryList = new Intent(NewDetailsActivity.this,
						AccessoryListActivity.class);
				accessoryList.putExtra("pos", pos);
				accessoryList.putExtra("type", type);
				startActivity(accessoryList);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		hour_minute = (TextView) findViewById(R.id.ExHour_minute);
		// Expects a date of ten characters, a space, then the time. hour_minute gets the space
		// plus the next five characters. A value with no space gives start -1, and substring
		// throws.
		int start = msg.releaseTime.indexOf(' ');
		hour_minute.setText(msg.releaseTime.substring(start, start + 6));
		String day_string = msg.releaseTime.substring(0, 10);
		titleTextView = (TextView) findViewById(R.id.details_title);
		time = (TextView) findViewById(R.id.ExTime);
		time.setText(day_string);
		// 设置信息的标题，内容等信息
		exTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		exTitleTextView.getPaint().setFakeBoldText(true);
		// Titles longer than 16 characters get two lines; the text set is the same in both
		// branches.
		if (msg.title.length() > 16) {
			exTitleTextView.setText(msg.title);
			exTitleTextView.setLines(2);
		} else {
			exTitleTextView.setText(msg.title);
			exTitleTextView.setLines(1);
		}
		// Prefixes the body and every line after a newline with two full-width spaces, indenting
		// each paragraph.
		contentsTextView.setText("　　"
				+ msg.contents.replace("\n", "\n" + "　　"));

		// 邮件分享
		View emailView = findViewById(R.id.details_tool_email);
		// Shares the title and a link built from msg.id as plain text through the system chooser;
		// any failure to start an activity is caught and printed.
		emailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain"); // 分享发送的是文本
					intent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
					intent.putExtra(Intent.EXTRA_TEXT,
							"【" + msg.title + "】(分享自 #茄子旅行#)\nhttp://vmsg.newsvendor.example/m/showart.aspx?msgId="
									+ msg.id);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, getTitle()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Shows the counters from msg; the collect and praise handlers update msg first and then
		// rewrite these texts.
		collectTv.setText(msg.collectCount + "已收藏");
		praiseTv.setText(msg.praiseCount + "已赞过");
	}

	// 复制文件
	public static void copyfile(File fromfile, File tofile, Boolean rewrite) {
		if (!fromfile.exists()) {
			return;
		}
		if (!fromfile.isFile()) {
			return;
		}
		if (!fromfile.canRead()) {
			return;
		}
		if (!tofile.getParentFile().exists()) {
			tofile.getParentFile().mkdirs();
		}
		if (tofile.exists() && rewrite) {
			tofile.delete();
		}
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromfile);
			fosto = new FileOutputStream(tofile);
			byte[] bt = new byte[1024];
			int c;
			// 逐块读取并写入目标文件
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}

		} catch (Exception ex) {
			// A copy error is only logged, so the caller cannot tell a partial copy from a full
			// one.
			Log.e("readfile", ex.getMessage());
		} finally {
			// 关闭输入流和输出流
			try {
				if (fosfrom != null)
					fosfrom.close();
				if (fosto != null)
					fosto.close();
			} catch (Exception ex) {
				Log.e("readfile", ex.getMessage());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 收藏
		case R.id.collect_rl:
			// Lights the icon when the message is already a favorite, before any branch below
			// runs.
			Msg collectionMsg = MsgManager.getFavoritesInstance().getMsg(msg.id);
			if (collectionMsg != null) {
				collectImg.setBackgroundResource(R.drawable.details_tool_collection_on);
			}

			// Collecting is handled only for messages opened from posts, search or WiQuan; when
			// the screen was opened from favorites, the tap does nothing more.
			if (this.type == Type_Post || this.type == Type_Search
					|| this.type == Type_WiQuanMsg) {
				Msg tmp = MsgManager.getFavoritesInstance().getMsg(msg.id);
				// A first collect raises the counter, puts msg at the front of favorites, sorts,
				// saves the file, sends the collect request and sets the preference flag.
				if (tmp == null) {
					// 增加数量同时上传Collect
					msg.collectCount += 1;
					MsgManager.getFavoritesInstance().msgs.add(0, msg);
					MsgManager.getFavoritesInstance().sort();
					MsgManager.getFavoritesInstance().saveJson(
							FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
					collectImg.setBackgroundResource(R.drawable.details_tool_collection_on);
					reqCollect();
					collectTv.setText(msg.collectCount + "已收藏");
					// 为了收藏的信息管理问题；保存每个id收藏的状态
					SharedPreferences sp = getSharedPreferences("pre",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("collect" + msg.id, true);
					editor.commit();
				} else {
					// An existing favorite with a different ver is replaced by the current msg.
					// The counter, request and preference flag are left unchanged.
					if (tmp.ver.equals(msg.ver) == false) {
						// 已经旧了
						MsgManager.getFavoritesInstance().msgs.remove(tmp);
						MsgManager.getFavoritesInstance().msgs.add(0, msg);
						MsgManager.getFavoritesInstance().sort();
						collectImg
								.setBackgroundResource(R.drawable.details_tool_collection_on);
						MsgManager.getFavoritesInstance()
								.saveJson(
										FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
					} else {
						// 相同版本
						ToastHelper.ShowBottomShort(getApplicationContext(),
								"您已收藏，感谢关注！");
						// 已收藏完成后为了收藏的信息管理问题；保存每个id收藏的状态
						SharedPreferences sp = getSharedPreferences("pre",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("collect" + msg.id, true);
						editor.commit();
					}
				}
			}
			break;

		// 点赞
		case R.id.praise_rl:
			// OperateData.praiseIds, not the preference flag, decides whether the message was
			// already praised; the flag is still written in both branches so onCreate can light
			// the icon next time.
			if (OperateData.getInstance().praiseIds.contains(msg.id)) {
				praiseImg
						.setBackgroundResource(R.drawable.details_tool_praise_on);
			}

			if (OperateData.getInstance().praiseIds.contains(msg.id) == true) {
				// 这个id信息已存在，不能再次点赞
				praiseImg
						.setBackgroundResource(R.drawable.details_tool_praise_on);
				ToastHelper.ShowBottomShort(getApplicationContext(),
						"你已评价，感谢赞赏！");
				// 保存每个id点赞的状态
				SharedPreferences sp = getSharedPreferences("pre",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("praise" + msg.id, true);
				editor.commit();
			} else {
				// A new praise raises the counter, records the id in OperateData and saves it,
				// then sends the request.
				msg.praiseCount += 1;
				praiseTv.setText(msg.praiseCount + "已赞过");
				OperateData.getInstance().praiseIds.add(msg.id);
				OperateData.getInstance().save();
				// 保存每个id点赞的状态
				SharedPreferences sp = getSharedPreferences("pre",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("praise" + msg.id, true);
				editor.commit();

				// 保存更新后的点赞数
				if (type == Type_Post) {
					MsgManager.getLocalInstance().saveJson(
							FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
				} else if (type == Type_Favorites) {
					MsgManager.getFavoritesInstance().saveJson(
							FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
				}
				reqPraise();
				// 点赞完成后显示背景的改变
				praiseImg
						.setBackgroundResource(R.drawable.details_tool_praise_on);
			}
			break;
		// 举报
		case R.id.report_rl:
			// 显示举报窗口
			showReportDialog();
			break;
		}
	}

	/**
	 * builder.show() must come first: the window's content is replaced only after the dialog
	 * exists, and the buttons are then found in that new layout.
	 */
	private void showReportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		reportAlertDialog = builder.show();
		reportAlertDialog.getWindow().setContentView(R.layout.dialog_report);

		ImageView dialogClose = (ImageView) reportAlertDialog
				.findViewById(R.id.dialogReport_close_img);
		Button reportBtn1 = (Button) reportAlertDialog
				.findViewById(R.id.dialogReport_btn1);
		Button reportBtn2 = (Button) reportAlertDialog
				.findViewById(R.id.dialogReport_btn2);
		Button reportBtn3 = (Button) reportAlertDialog
				.findViewById(R.id.dialogReport_btn3);
		Button reportBtn4 = (Button) reportAlertDialog
				.findViewById(R.id.dialogReport_btn4);

		// Each control gets its own listener instance; they all dispatch on the view id, so one
		// shared instance would behave the same.
		dialogClose.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn1.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn2.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn3.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn4.setOnClickListener(new ReportDialogOnClickListener());

	}

	// 当listview嵌套在scrollview不能完全显示的解决方法
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView); // 获取子项View
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
			// regardless of the list width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. Three rows of 100 px with 2 px dividers give
		// 300 + 2 × 2 = 304.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 举报
	private void reqReport(int type, String contents) {
		// The single-argument URLEncoder.encode uses the platform default charset. The report type
		// and message id go in as raw numbers.
		String actionURL = "http://api.newsvendor.example"
				+ "/Apis/Wx/LogReporting.aspx?MId=" + msg.id + "&RType="
				+ type + "&contents=" + URLEncoder.encode(contents);
		reqUrl(actionURL);
	}

	// 赞
	private void reqPraise() {
		// reqPraise, reqShare and reqCollect build the same statistics URL and differ only in the
		// SEvent code; AddTime carries the current time formatted by DateTimeHelper.
		String actionURL = "http://api.newsvendor.example"
				+ "/Apis/Wx/LogStatistics.aspx?MId=" + msg.id + "&SEvent=" + 102
				+ "&AddTime=" + URLEncoder.encode(DateTimeHelper.formatCurrTime());
		reqUrl(actionURL);
	}

	// 分享
	private void reqShare() {
		String actionURL = "http://api.newsvendor.example"
				+ "/Apis/Wx/LogStatistics.aspx?MId=" + msg.id + "&SEvent=" + 103
				+ "&AddTime=" + URLEncoder.encode(DateTimeHelper.formatCurrTime());
		reqUrl(actionURL);
	}

	// 收藏
	private void reqCollect() {
		String actionURL = "http://api.newsvendor.example"
				+ "/Apis/Wx/LogStatistics.aspx?MId=" + msg.id + "&SEvent=" + 104
				+ "&AddTime=" + URLEncoder.encode(DateTimeHelper.formatCurrTime());
		reqUrl(actionURL);
	}

	// 按当前连接方式请求接口，结果不做处理
	private void reqUrl(final String actionURL) {
		// Every caller here is a click handler, so the request runs on a thread of its own. Status
		// 0 goes through XMLParser and 1 through HttpHelper. Any other value sends nothing. The
		// response is never checked, and errors in branch 1 are dropped.
		new Thread() {
			@Override
			public void run() {
				// connectStatus is read when the thread runs, not when the URL was built.
				if (DataHelper.connectStatus == 0) {
					XMLParser xmlparser = new XMLParser();
					xmlparser.getXmlFromUrl(actionURL);
				} else if (DataHelper.connectStatus == 1) {
					try {
						String str = HttpHelper.downString(actionURL);
						Log.d("test", str);
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Three buttons send a report with a fixed type code and no text and show success right away,
	 * since reqUrl returns nothing. The fourth opens MsgReportActivity with the message id, and
	 * every branch closes the dialog.
	 */
	class ReportDialogOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialogReport_close_img:
				reportAlertDialog.cancel();
				break;
			case R.id.dialogReport_btn1:
				reqReport(4, "");
				ToastHelper.ShowBottomShort(getApplicationContext(), "举报成功");
				reportAlertDialog.cancel();
				break;
			case R.id.dialogReport_btn2:
				reqReport(2, "");
				ToastHelper.ShowBottomShort(getApplicationContext(), "举报成功");
				reportAlertDialog.cancel();
				break;
			case R.id.dialogReport_btn3:
				reqReport(3, "");
				ToastHelper.ShowBottomShort(getApplicationContext(), "举报成功");
				reportAlertDialog.cancel();
				break;
			case R.id.dialogReport_btn4:
				Intent reportContentIntent = new Intent(
						NewDetailsActivity.this, MsgReportActivity.class);
				reportContentIntent.putExtra("msgId", msg.id);
				startActivity(reportContentIntent);
				reportAlertDialog.cancel();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Uses the same build-then-replace-content pattern as the report dialog, with three buttons
	 * sharing one listener class.
	 */
	private void showShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		shareAlertDialog = builder.show();
		shareAlertDialog.getWindow().setContentView(R.layout.share_popup_window);

		Button shareBtn1 = (Button) shareAlertDialog
				.findViewById(R.id.dialogShare_btn1);
		Button shareBtn2 = (Button) shareAlertDialog
				.findViewById(R.id.dialogShare_btn2);
		Button shareBtn3 = (Button) shareAlertDialog
				.findViewById(R.id.dialogShare_btn3);
		shareBtn1.setOnClickListener(new ShareDialogOnClickListener());
		shareBtn2.setOnClickListener(new ShareDialogOnClickListener());
		shareBtn3.setOnClickListener(new ShareDialogOnClickListener());
	}

	class ShareDialogOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// "smsto:" with no number opens the messaging app with the title and intro as the
			// body; this branch leaves the dialog open.
			case R.id.dialogShare_btn1:
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", "[" + msg.title + "]" + msg.intro);
				startActivity(intent);
				break;
			case R.id.dialogShare_btn2:
				Toast.makeText(NewDetailsActivity.this, "敬请期待", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.dialogShare_btn3:
				shareAlertDialog.cancel();
				break;
			}
		}

	}

	/**
	 * Renders image and video rows with two layouts and a holder per layout. getView depends on
	 * getItemViewType having just set the shared detail and path fields for the same position.
	 */
	private class NewDetailsAdapter extends BaseAdapter {

		/**
		 * View type values must lie in 0 to getViewTypeCount() - 1, which is 0 to 1 here; TYPE_1
		 * is for images and TYPE_2 for videos.
		 */
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		Context mContext;
		LayoutInflater inflater;
		private boolean mBusy = false;
		Details detail;
		String path;
		private ArrayList<Details> details;
		/**
		 * Starts at 3 and grows in steps of 3 from the scroll listener; isMaxCount compares it
		 * with the number of details.
		 */
		private int maxCount = 3;
		private NewDetailsImageLoader mImageLoader;

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public NewDetailsImageLoader getImageLoader() {
			return mImageLoader;
		}

		public NewDetailsAdapter(ArrayList<Details> details, Context context) {
			this.details = details;
			this.mContext = context;
			this.inflater = LayoutInflater.from(this.mContext);
			mImageLoader = new NewDetailsImageLoader(mContext);
		}

		@Override
		public int getItemViewType(int position) {
			// Stores the item in fields as a side effect; getView reads detail and path right
			// after this call.
			detail = details.get(position);
			path = detail.getPath();
			if (detail.getFlag().equals("0")) {
				return TYPE_1;
			} else if (detail.getFlag().equals("1")) {
				return TYPE_2;
			}
			// Any flag other than "0" or "1" is drawn as an image row.
			return TYPE_1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public boolean isMaxCount() {
			return details.size() > this.maxCount ? true : false;
		}

		public void addMaxCount(int add) {
			this.maxCount += add;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads the activity's list, which is the same list passed in as details in onCreate.
			return detailsArraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			int type = getItemViewType(position);

			// The ListView recycles views per view type, so a reused convertView carries the
			// holder that matches the type, and the getTag cast below finds it.
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.new_details_item,
							parent, false);
					holder1 = new ViewHolder1();
					holder1.imgDescription = (TextView) convertView
							.findViewById(R.id.new_details_item_tv);
					holder1.detailsImg = (ImageView) convertView
							.findViewById(R.id.new_details_item_img);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.admin_video,
							parent, false);
					holder2 = new ViewHolder2();
					holder2.videoTag = (TextView) convertView
							.findViewById(R.id.video_tv);
					holder2.mpImageView = (ImageView) convertView
							.findViewById(R.id.admin_video_p);
					convertView.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				if (detail.getTag() != null) {
					holder1.imgDescription.setText("        "
							+ detail.getTag().trim()
									.replace("\n", "\n" + "　　"));
				}
				try {
					// Image paths are relative and are prefixed with the API host before going to
					// the image loader.
					String url = "http://api.newsvendor.example" + path;
					if (url != null) {
						if (!mBusy) {
							mImageLoader.DisplayImage(url, holder1.detailsImg,
									false);
						} else {
							mImageLoader.DisplayImage(url, holder1.detailsImg,
									false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_2:
				// Rebuilds the local file name the same way as the video click handler: the tag
				// replaces the file name and the extension is kept.
				String suffix = path.substring(path.lastIndexOf("."),
						path.length());
				String newvideospath = path
						.substring(0, path.lastIndexOf("/") + 1)
						+ detail.getTag() + suffix;
				Bitmap bitmap;
				try {
					// MICRO_KIND asks for the smallest thumbnail. If any step throws, the error is
					// logged and the row keeps the image and text it already had, which on a
					// recycled view belong to another item.
					bitmap = ThumbnailUtils.createVideoThumbnail(
							FileHelper.getSdCardPath("//QuaravexClient//"
									+ newvideospath),
							MediaStore.Video.Thumbnails.MICRO_KIND);
					holder2.mpImageView
							.setImageBitmap(bitmap);
					if (detail.getTag() != null) {
						holder2.videoTag.setText("      "
								+ detail.getTag().replace("\n", "\n" + "　　"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Load_Video_Thumbnail", "加载视频缩略图出错");
				}
				break;
			}
			return convertView;
		}
	}

	/**
	 * Caches an image row's child views in the row's tag so rebinding skips findViewById.
	 */
	public final class ViewHolder1 {
		public TextView imgDescription;
		public ImageView detailsImg;
	}

	/**
	 * Caches a video row's child views in the row's tag, like ViewHolder1.
	 */
	public final class ViewHolder2 {
		public TextView videoTag;
		public ImageView mpImageView;
	}

	@Override
	protected void onDestroy() {
		// 回收bitmap
		if (bmd != null) {
			Bitmap bitmap = bmd.getBitmap();
			if (bitmap != null) {
				if (bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		// System.gc only asks the VM to collect; it runs before super.onDestroy.
		System.gc();
		super.onDestroy();
	}
}
