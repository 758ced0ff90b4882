/*
 * Shows one Msg, chosen by the "type" and "pos" intent extras from one of four message lists. It
 * marks the Msg as read, saves its list back to JSON, and fills the text views. It then builds a
 * pager of image and video thumbnails with one indicator dot per added page. It also wires praise,
 * collect, share and report actions, which update local stores and send background HTTP log
 * requests. onCreate must run both thumbnail loaders before loadThumbnailDot, because they
 * accumulate dotCount. Every bitmap decoded along the way goes into bitmapList, which onDestroy
 * recycles.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.OperateData;
import com.quaravex.ui.CustomVScrollView;
import com.quaravex.ui.ViewPager;
import com.quaravex.util.XMLParser;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.ToastHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Public static fields here are set per screen in onCreate, and a new instance overwrites them.
 */
public class DetailsActivity extends Activity {
	
	/**
	 * onCreate compares the "type" extra with these codes to pick the source list, and the
	 * accessory screen receives the same code.
	 */
	public static final int Type_Post=0;//正常的发布信息
	public static final int Type_Favorites=1;//收藏夹信息
	public static final int Type_Search=2;//查询信息
	public static final int Type_WiQuanMsg=3;//微圈信息
	/**
	 * Reset to 0 on entry and then set to the Msg's image count at the end of onCreate.
	 */
	public static int picCount;
	public static int viewPagerCurrentId;
	/**
	 * True only when the first image of the Msg exists under the external storage folder;
	 * onDestroy sets it back to false.
	 */
	public static Boolean isFirstImgExists = false;
	/**
	 * These two arrays are parallel: index k holds a video path as stored and the same path with
	 * its file name replaced by videoTags entry k.
	 */
	public static String[] videoPathStrings;
	public static String[] newvideopathStrings; 
	private ViewPager flipper = null;
	private ImageView dotImageView = null;
	private LinearLayout dotContainer = null ;
	public RelativeLayout checkAccessory;
	private ImageView imageView;
	private TextView priceTextView, titleTextView, supportTextView, favouriteTextView, 
						exTitleTextView, businessInfoTextView, addressTextView, contentsTextView;
	private ImageView btnBack = null;
	private ArrayList<Bitmap> bitmapList ;
	/**
	 * Counts the pages added to the pager beyond the first image; both loaders increment it and
	 * loadThumbnailDot reads it.
	 */
	int dotCount = 0;
	private Msg msg = null;
	private int pos;
	private int type=Type_Post;
	/**
	 * Index of the dot currently drawn as on; the page change listener moves it.
	 */
	private int oldPointViewIndex = 0;
	private AlertDialog reportAlertDialog;
	private AlertDialog shareAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        
        // Static fields outlive the activity, so they are reset before this screen fills them
        // again.
        picCount = 0;
        viewPagerCurrentId = 1;
        bitmapList = new ArrayList<Bitmap>();
        
        //附件栏
        checkAccessory = (RelativeLayout)findViewById(R.id.details_accessory_rl);
        btnBack = (ImageView)findViewById(R.id.details_back);
        btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
        
        //初始化数据
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, which selects Type_Post and position 0.
		pos = bundle.getInt("pos");
		type = bundle.getInt("type");
		
		// Only the Search source is neither marked read nor saved, because its list is not one of
		// the JSON-backed managers.
		if(type==Type_Post)
		{
			// Saving right after clearing isNew rewrites the whole list file, so the read state
			// survives a restart.
			msg = MsgManager.getLocalInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
		}
		else if(type==Type_Favorites)
		{
			msg = MsgManager.getFavoritesInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getFavoritesInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
		}
		else if(type==Type_Search)
		{
			msg = DataHelper.msgsList.get(pos);		
		}
		else if(type==Type_WiQuanMsg)
		{
			msg = MsgManager.getWiQuanMsgInstance().msgs.get(pos);
			msg.isNew = false;
			MsgManager.getWiQuanMsgInstance().saveJson(FileHelper.getSdCardPath(DataHelper.FilePath_WiQuanMsgJson));
		}
		
		//如果没有文件附件,就不显示查看附件那一条
	    if (msg.files.size()>0){
	    	checkAccessory.setVisibility(View.VISIBLE);
	    }
	    else{
	    	checkAccessory.setVisibility(View.INVISIBLE);
	    }
	    checkAccessory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pos and type are passed on so the accessory screen can find the same Msg in the
				// same source.
				Intent intent = new Intent(DetailsActivity.this, AccessoryListActivity.class);
				intent.putExtra("pos", pos);
				intent.putExtra("type", type);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);				
				}
			});
		
		//绑定标题
		imageView = (ImageView)findViewById(R.id.details_img);
		titleTextView = (TextView) findViewById(R.id.details_title);
		priceTextView = (TextView) findViewById(R.id.ExPrice);
		supportTextView = (TextView) findViewById(R.id.details_support_text);
		favouriteTextView = (TextView) findViewById(R.id.details_favorite_text);
		
		exTitleTextView = (TextView) findViewById(R.id.ExTitle);
		businessInfoTextView = (TextView) findViewById(R.id.ExbusinessInfo);
		addressTextView = (TextView) findViewById(R.id.ExAddress);
		contentsTextView = (TextView) findViewById(R.id.ExContents);
		
		// A title longer than 9 characters is cut for the header. For example, a 12-character
		// title shows its first 9 characters plus "...". The full title still goes to
		// exTitleTextView.
		if(msg.title.length()>9)
		{
			titleTextView.setText(msg.title.substring(0, 9) + "...");
		}else{
			titleTextView.setText(msg.title);
		}
	
		supportTextView.setText(msg.praiseCount + "赞过");
		favouriteTextView.setText(msg.collectCount + "已收藏");
		
		exTitleTextView.setText(msg.title);
		businessInfoTextView.setText(msg.businessInfo);
		addressTextView.setText(msg.address);
		// The same two full-width spaces are put at the start and after every newline, so each
		// paragraph gets a first-line indent. For example, "a\nb" becomes indent+a, newline,
		// indent+b.
		contentsTextView.setText("　　" + msg.contents.replace("\n", "\n　　"));
		
		View emailView = findViewById(R.id.details_tool_email);
		emailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		
		final View praiseView = findViewById(R.id.details_tool_praise_btn);
		// Praise state is keyed by Msg id in OperateData, so it persists across sources and
		// visits.
		if(OperateData.getInstance().praiseIds.contains(msg.id)){
			praiseView.setBackgroundResource(R.drawable.details_tool_praise_on);
		}
		praiseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id already praised only re-shows the on background, so one id can raise
				// praiseCount at most once.
				if(OperateData.getInstance().praiseIds.contains(msg.id)){
					praiseView.setBackgroundResource(R.drawable.details_tool_praise_on);
				}else{
					// A first praise bumps the count, records the id, and saves OperateData. The
					// source list is saved for Post and Favorites only, and then the praise
					// request goes out.
					msg.praiseCount++;
					supportTextView.setText(msg.praiseCount + "赞过");
					
					OperateData.getInstance().praiseIds.add(msg.id);
					OperateData.getInstance().save();
					if(type==Type_Post) MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
					else if(type==Type_Favorites) MsgManager.getFavoritesInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
					reqPraise();
					praiseView.setBackgroundResource(R.drawable.details_tool_praise_on);
				}
			}
		});
		
		final Button collectionView = (Button) findViewById(R.id.details_tool_favorites);
		// A favorites entry with the same id lights the collect button at start.
		Msg collectionMsg = MsgManager.getFavoritesInstance().getMsg(msg.id);
		if(collectionMsg != null) {
			collectionView.setBackgroundResource(R.drawable.details_tool_collection_on);	
		}
		collectionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks only act for the Post and Search sources; in Favorites or WiQuan mode the
				// button does nothing.
				if (type==Type_Post || type==Type_Search) {
					Msg tmp = MsgManager.getFavoritesInstance().getMsg(msg.id);
					// For a new favorite, the Msg is added at the front and sorted before saving.
					// collectCount rises by one and a collect request is sent.
					if(tmp==null) {
						msg.collectCount++;
						MsgManager.getFavoritesInstance().msgs.add(0, msg);
						MsgManager.getFavoritesInstance().sort();
						MsgManager.getFavoritesInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
						collectionView.setBackgroundResource(R.drawable.details_tool_collection_on);	
						reqCollect();
						favouriteTextView.setText(msg.collectCount + "已收藏");
					}
					else if(!tmp.ver.equals(msg.ver)) {
						MsgManager.getFavoritesInstance().msgs.remove(tmp);
						MsgManager.getFavoritesInstance().msgs.add(0, msg);
						MsgManager.getFavoritesInstance().sort();
						collectionView.setBackgroundResource(R.drawable.details_tool_collection_on);	
						MsgManager.getFavoritesInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
					}
				}
			}
		});
		
		View reportView = findViewById(R.id.details_tool_report);
		reportView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showReportDialog();
			}
		});
		
		flipper = (ViewPager) this.findViewById(R.id.flipper);  
		dotContainer = (LinearLayout) this.findViewById(R.id.details_img_pos); 
		dotImageView = (ImageView) this.findViewById(R.id.details_dot);
		
		// Order matters: the two loaders set dotCount, which the dot builder then reads.
		loadImgsThumbnail();
		loadVideosThumbnail();
		loadThumbnailDot();
		
		flipper.setOnPageChangedListener(new ViewPager.OnPageChangedListener() {
			@Override
			public void onPageChanged(View view, int pageIndex) {
				try {
					// Page index maps directly to the dot at the same child index in dotContainer.
					ImageView tmpView = (ImageView) dotContainer.getChildAt(pageIndex);
					if(tmpView != null) {
						if (oldPointViewIndex < dotContainer.getChildCount()) {
							((ImageView) dotContainer.getChildAt(oldPointViewIndex)).setImageResource(R.drawable.details_img_dot_off);
							oldPointViewIndex = pageIndex;
						}
						tmpView.setImageResource(R.drawable.details_img_dot_on);
					}
				} catch (Exception e) {//如果拖动比较小,很有可能ImageView还没有创建出来，这里判断一下
				}
			}

		});
		
		// 为 scrollView 增加触摸监听器，
		// viewPager 区域内的触摸事件交给 viewPager 处理
		CustomVScrollView scrollMain = (CustomVScrollView)findViewById(R.id.scroll_main);
		scrollMain.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 计算 viewPager 区域的上下边界
				float y = scrollMain.getScrollY() + event.getY();
				if(y > flipper.getTop() && y < flipper.getBottom()) {
					return flipper.onTouchEvent(event);
				}
				
				return false;
			}
		});
		
		// Each video path needs a "." and a matching videoTags entry. The suffix runs from the
		// last "." to the end. The new path is the directory up to the last "/" plus tag plus
		// suffix. For example, "v/a.mp4" with tag "t1" becomes "v/t1.mp4".
		videoPathStrings = new String[msg.videos.size()];
        newvideopathStrings = new String[msg.videos.size()];
		for (int k = 0; k < videoPathStrings.length; k++) {
			videoPathStrings[k] = msg.videos.get(k); 
			String suffix = videoPathStrings[k].substring(videoPathStrings[k].lastIndexOf("."), videoPathStrings[k].length());
			newvideopathStrings[k] = videoPathStrings[k].substring(0, videoPathStrings[k].lastIndexOf("/")+1)+msg.videoTags.get(k)+suffix;
		}
		
		picCount = msg.imgs.size();
		
		// Hands the Msg to the big-picture screen through its static field.
		DetailsScanBigPicActivity.msg = msg;
		if (msg.imgs.size() > 0) {
			String tmmImg = msg.imgs.get(0);
			// The image entry is appended straight after "/QuaravexClient", so it is expected to
			// start with a separator.
			File imgFileFolder = new File(Environment.getExternalStorageDirectory().getPath()+"/QuaravexClient" + tmmImg);
			isFirstImgExists = imgFileFolder.exists();
		} else {
			isFirstImgExists = false;
		}
	}
	
	/**
	 *  加载图片信息的缩略图
	 */
	private void loadImgsThumbnail(){
		// Files over 200*1024 = 204800 bytes are skipped. A missing file has length 0, so it
		// passes this check and the decode then returns null.
		final int Image_Max_Size=200;//200KB
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel, against 4 for the default ARGB_8888.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapFactoryOptions.inPurgeable = true;
		bitmapFactoryOptions.inInputShareable = true;
		// add image to the viewPager
		if (msg.imgs.size()>0){
			for (int i=0;i<msg.imgs.size();i++) {
				String tmmImg = msg.imgs.get(i);
				if(!(StringHelper.isNullOrEmpty(tmmImg))){
					String filePath = null;
					try {
						filePath = FileHelper.getSdCardPath("//QuaravexClient//"+tmmImg);
						File file = new File(filePath);
						//判断文件大小，如果大于200K就不加载
						if(file.length()>(Image_Max_Size*1024)){
							Log.d("test", "[DetailsActivity] 文件太大："+filePath);
						}
						else{
							
							Bitmap bitmap = BitmapFactory.decodeFile(filePath,bitmapFactoryOptions);
							// Null results are also stored; the per-item try in onDestroy absorbs
							// the failure when recycling them.
							bitmapList.add(bitmap);
							if (bitmap != null) {
									// The check is on the list index, so if entry 0 is skipped for
									// size, no later image is placed in imageView. Only pages
									// added to the pager count toward dotCount.
									if(i==0)//第一张图片直接装载在imageView中
			    					{
			    						imageView.setImageBitmap(bitmap);
			    					}
									else{
			    						ImageView tmpImageView = new ImageView(getApplicationContext());
			    						tmpImageView.setLayoutParams(imageView.getLayoutParams());
			    						tmpImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			    						tmpImageView.setImageBitmap(bitmap);
			    						flipper.addView(tmpImageView);
			    						dotCount++;
			    					}
								}
							}						
						} 
					catch (Exception e) {
					}					
				}
			}
		}
	}

	/**
	 *  加载视频信息的缩略图
	 */
	private void loadVideosThumbnail(){
		// add videoImg to the viewPager
		if (msg.videos.size()>0){
			// The renamed path is built here the same way as in onCreate. A null thumbnail adds no
			// page and no dot.
			for (int i=0;i<msg.videos.size();i++) {
				String tmpVideosPath = msg.videos.get(i);
				String suffix = tmpVideosPath.substring(tmpVideosPath.lastIndexOf("."), tmpVideosPath.length());
				String tmpnewvideospath = tmpVideosPath.substring(0, tmpVideosPath.lastIndexOf("/")+1)+msg.videoTags.get(i)+suffix;
				if(!(StringHelper.isNullOrEmpty(tmpnewvideospath))){
					try {										
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(FileHelper.getSdCardPath("//QuaravexClient//"+tmpnewvideospath), Thumbnails.MICRO_KIND);
							if (bitmap != null) {
									bitmapList.add(bitmap);
    								// Each video page is an inflated layout wrapping the thumbnail
    								// and is counted like an image page.
    								ViewGroup tmpImageView = (ViewGroup) getLayoutInflater().inflate(R.layout.admin_video, null);
    								ImageView mpImageView = (ImageView)tmpImageView.findViewById(R.id.admin_video_p);
    								mpImageView.setImageBitmap(bitmap);
    								flipper.addView(tmpImageView);
    								dotCount++;
								}
							}
				 
					catch (Exception e) {
						e.printStackTrace();
						Log.e("Load_Video_Thumbnail", "加载视频缩略图出错");
					}					
				}
			}
		}
	}

	/**
	 *  回收加载的图片和视频缩略图
	 */
	@Override
	protected void onDestroy () {
	    isFirstImgExists = false;
		// Each recycle runs in its own try, so one failure does not stop the rest before the list
		// is cleared.
		for (int i=0;i<bitmapList.size();i++){
			try {
		    bitmapList.get(i).recycle();
		    }
		    catch (Exception e){}
		}
    	bitmapList.clear();
		System.gc();
	    super.onDestroy ();
	}

	private void loadThumbnailDot() {	
		
		// One off-state dot is added per counted page, copying the layout of the template dot.
		for (int i=0;i<dotCount;i++) {
			ImageView tmpImageView = new ImageView(getApplicationContext());
			tmpImageView.setLayoutParams(dotImageView.getLayoutParams());
			tmpImageView.setImageResource(R.drawable.details_img_dot_off);
			dotContainer.addView(tmpImageView);		
		}	
	}
	
	/**
	 * The single-argument URLEncoder.encode uses the platform default charset; an empty contents
	 * adds an empty parameter.
	 */
	private void reqReport(int rtype, String contents) {
		String url = "http://api.mobile-client.example/Apis/Wx/LogReporting.aspx" + "?MId=" + msg.id
				+ "&RType=" + rtype + "&contents=" + URLEncoder.encode(contents);
		reqUrl(url);
	}
	
	/**
	 * The three statistic requests share one endpoint and differ only in their SEvent code.
	 * AddTime carries the encoded current time.
	 */
	private void reqPraise() {
		String url = "http://api.mobile-client.example/Apis/Wx/LogStatistics.aspx" + "?MId=" + msg.id
				+ "&SEvent=" + 102 + "&AddTime=" + URLEncoder.encode(DateTimeHelper.formatCurrTime());
		reqUrl(url);
	}
	
	private void reqShare() {
		String url = "http://api.mobile-client.example/Apis/Wx/LogStatistics.aspx" + "?MId=" + msg.id
				+ "&SEvent=" + 103 + "&AddTime=" + URLEncoder.encode(DateTimeHelper.formatCurrTime());
		reqUrl(url);
	}
	
	private void reqCollect() {
		String url = "http://api.mobile-client.example/Apis/Wx/LogStatistics.aspx" + "?MId=" + msg.id
				+ "&SEvent=" + 104 + "&AddTime=" + URLEncoder.encode(DateTimeHelper.formatCurrTime());
		reqUrl(url);
	}
	
	private void reqUrl(final String url) {
		// Any connectStatus other than 0 or 1 sends nothing. Request failures are swallowed. The
		// request runs on a thread of its own, off the main thread.
		new Thread() {
			@Override
			public void run() {
				// Mode 0 fetches through XMLParser and ignores the result, while mode 1 downloads
				// the body and only logs it.
				if(DataHelper.connectStatus==0) {
					XMLParser xmlparser = new XMLParser();
					xmlparser.getXmlFromUrl(url);
				}else if(DataHelper.connectStatus==1) {
					try {
						String r = HttpHelper.downString(url);
						Log.d("test", r);
					}catch(Exception e) {
					}
				}
			}
		}.start();
	}
	
	//分享对话框
	private void showShareDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// show() creates and displays an empty dialog, and its window content is then replaced.
		// The buttons must therefore exist in share_popup_window, or the lookups return null.
		shareAlertDialog = builder.show();
		shareAlertDialog.getWindow().setContentView(R.layout.share_popup_window);
		
		Button shareBtn1 = (Button) shareAlertDialog.findViewById(R.id.dialogShare_btn1);
		Button shareBtn2 = (Button) shareAlertDialog.findViewById(R.id.dialogShare_btn2);
		Button shareBtn3 = (Button) shareAlertDialog.findViewById(R.id.dialogShare_btn3);
		
		shareBtn1.setOnClickListener(new ShareDialogOnClickListener());
		shareBtn2.setOnClickListener(new ShareDialogOnClickListener());
		shareBtn3.setOnClickListener(new ShareDialogOnClickListener());
		
	}
	
	//分享对话框的监听
	class ShareDialogOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialogShare_btn1:
				// The SMS composer body is the title in brackets followed by the intro; this case
				// leaves the dialog open.
				Uri uri = Uri.parse("smsto:");
				Intent intentShare1 = new Intent(Intent.ACTION_SENDTO,uri);
				//short message
				intentShare1.putExtra("sms_body", "[" + msg.title + "]" + msg.intro);
				startActivity(intentShare1);
				break;

			case R.id.dialogShare_btn2://待改
				Toast.makeText(DetailsActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.dialogShare_btn3:
				shareAlertDialog.cancel();
				break;
				
			default:
				break;
			}
		}
	}
	
	//弹出举报对话框视图
	private void showReportDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Uses the same show-then-replace pattern as the share dialog, with the report layout.
		reportAlertDialog = builder.show();
		reportAlertDialog.getWindow().setContentView(R.layout.dialog_report);
		
		ImageView dialogClose=(ImageView) reportAlertDialog.findViewById(R.id.dialogReport_close_img);
		
		Button reportBtn1 = (Button) reportAlertDialog.findViewById(R.id.dialogReport_btn1);
		Button reportBtn2 = (Button) reportAlertDialog.findViewById(R.id.dialogReport_btn2);
		Button reportBtn3 = (Button) reportAlertDialog.findViewById(R.id.dialogReport_btn3);
		Button reportBtn4 = (Button) reportAlertDialog.findViewById(R.id.dialogReport_btn4);
		
		dialogClose.setOnClickListener(new ReportDialogOnClickListener());
		
		reportBtn1.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn2.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn3.setOnClickListener(new ReportDialogOnClickListener());
		reportBtn4.setOnClickListener(new ReportDialogOnClickListener());
	}
	
	//举报对话框监听器
	class ReportDialogOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dialogReport_close_img:
				reportAlertDialog.cancel();
				break;
				
			// Buttons 1 to 3 each send a fixed report type with empty contents, show the toast at
			// once without waiting for the background request, and close the dialog.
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
				// The last option passes only the Msg id, so the other screen collects the written
				// report itself.
				Intent reportContentIntent = new Intent(DetailsActivity.this, MsgReportActivity.class);
				reportContentIntent.putExtra("msgId", msg.id);
				startActivity(reportContentIntent);
				reportAlertDialog.cancel();
				break;
			}
		}
	}
	
}
