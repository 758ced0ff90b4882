/*
 * Runs a screen for composing a posting with a title, category, type, price, start and end dates,
 * intro, content, photos and mp4 videos. Each field is copied into the msg of the object from
 * PostMsgHelper.getPostMsgHelper(). Photos come from the gallery or the camera, go through
 * CropImage into a timestamped file, and then through a description screen. Each photo or video
 * also gets a removable thumbnail row. Send and save both validate with check(), then call
 * PostBigToServer.postFile and postMsg on a worker thread, and report the result code to the
 * UI-thread handler.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.camera.CropImage;
import com.quaravex.common.TimeHelper;
import com.quaravex.mobileclient.R;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for the back, save, send, add-picture, start-date and end-date
 * views registered in onCreate. The two category rows use their own anonymous listeners.
 */
public class AdminAddMsgActivity extends Activity implements OnClickListener{

	private EditText admin_add_msg_title_con;
	private TextView admin_add_msg_title_n;
	private TextView admin_add_msg_cateid;
	private TextView admin_add_msg_cate2id;
	private EditText admin_add_msg_price;
	private TextView admin_add_msg_statr_time;
	private TextView admin_add_msg_end_time;
	private String start_time="";
	private String end_time="";
	private EditText admin_add_msg_intro;
	private EditText admin_add_msg_content;
	private TextView admin_add_msg_content_num;
	private EditText admin_add_msg_bussinfo;
	private EditText admin_add_msg_address;
	private ImageView admin_add_msg_pen1;
	private ImageView admin_add_msg_pen2;
	private View titlebarBackBtn;
	private String cateid;
	private String cate2id;
	private int type;
	private ProgressDialog loadingbar;
	private Handler handler;
	private PopupWindow popupWindow;
	private Uri imageUri;
	private String name;
	private LayoutInflater inflater;
	private int flag_p=0;//临时删除图片
	/**
	 * Counts photos added minus photos deleted, and check() refuses to submit while it is zero.
	 * Each delete hides its row, so a row cannot be tapped twice and the count cannot go below the
	 * number of visible photos.
	 */
	private int count_p=0;//判定是否为空的图片数
	private View admin_add_picture;
	private ViewGroup add;
	private ArrayList<ViewGroup> photo_Group = new ArrayList<ViewGroup>();
	private ArrayList<ViewGroup> video_Group = new ArrayList<ViewGroup>();
	private PostMsgHelper post;
	/**
	 * Gives the next video's index into video_Group. It is post-incremented in case 4, so the
	 * first video gets 0.
	 */
	private int flag_v;
	private int count_v=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_add_msg);
		// Sets an initial imageUri and name before any picker result arrives. Each crop request
		// calls this again to get a fresh file.
		setImageUri();
		add=(ViewGroup)findViewById(R.id.admin_add_msg_add_p);
		admin_add_picture=findViewById(R.id.widget53);
		admin_add_msg_title_con=(EditText) findViewById(R.id.admin_add_msg_title_con);
		admin_add_msg_price=(EditText) findViewById(R.id.admin_add_msg_price);
		admin_add_msg_title_n=(TextView) findViewById(R.id.admin_add_msg_title_n);
		admin_add_msg_cateid=(TextView) findViewById(R.id.admin_add_msg_cateid);
		admin_add_msg_cate2id=(TextView) findViewById(R.id.admin_add_msg_cate2id);
		admin_add_msg_statr_time=(TextView) findViewById(R.id.admin_add_msg_statr_time);
		admin_add_msg_end_time=(TextView) findViewById(R.id.admin_add_msg_end_time);
		admin_add_msg_intro=(EditText) findViewById(R.id.admin_add_msg_intro);
		admin_add_msg_content=(EditText) findViewById(R.id.admin_add_msg_content);
		admin_add_msg_content_num=(TextView) findViewById(R.id.admin_add_msg_content_num);
		admin_add_msg_bussinfo=(EditText) findViewById(R.id.admin_add_msg_bussinfo);
		admin_add_msg_address=(EditText) findViewById(R.id.admin_add_msg_address);
		admin_add_msg_pen1=(ImageView) findViewById(R.id.admin_add_msg_pen1);
		admin_add_msg_pen2=(ImageView) findViewById(R.id.admin_add_msg_pen2);
		titlebarBackBtn=findViewById(R.id.admin_add_msg_back);
		titlebarBackBtn.setOnClickListener(this);		
		findViewById(R.id.admin_add_msg_send).setOnClickListener(this);
		findViewById(R.id.admin_add_msg_save).setOnClickListener(this);
		findViewById(R.id.widget53).setOnClickListener(this);
		findViewById(R.id.admin_add_msg_5).setOnClickListener(this);
		findViewById(R.id.admin_add_msg_6).setOnClickListener(this);
		post=PostMsgHelper.getPostMsgHelper();
		// check() calls isEmpty on cateId and cate2Id, which only the two dialogs below assign.
		// After clear they must therefore hold non-null values, or check will throw.
		post.clear();
		createdir();
		post.msg.id="";
		// The array order fixes the category ids. which+1 turns "出行" at index 2 into cateId "3".
		final String[] items={"美食","娱乐","出行","休闲","购物","公益"};
		final String[] item2s={" 新品上市","促销活动","最新优惠","资讯信息"};
		// Hides the pen hint once typing starts and shows the length over 14. The 14 is only
		// displayed; nothing here limits the title.
		admin_add_msg_title_con.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
				admin_add_msg_pen1.setVisibility(View.GONE);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content=admin_add_msg_title_con.getText().toString();
				admin_add_msg_title_n.setText(content.length()+"/"+14);
			}});
		final AlertDialog.Builder builder1=new AlertDialog.Builder(this);
		builder1.setIcon(R.drawable.ic_launcher);
		builder1.setTitle("请选择分类");
		builder1.setItems(items, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				admin_add_msg_cateid.setText(items[which]);
				post.msg.cateId=(which+1)+"";
			}
		});
		findViewById(R.id.admin_add_msg_2).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard so it does not cover the list dialog.
				setkeydisplay();
				builder1.create().show();
			}});	
		final AlertDialog.Builder builder2=new AlertDialog.Builder(this);
		builder2.setIcon(R.drawable.ic_launcher);
		builder2.setTitle("请选择类型");
		builder2.setItems(item2s, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				admin_add_msg_cate2id.setText(item2s[which]);
				// Indexes 0 to 2 map to ids "1" to "3", but index 3 ("资讯信息") maps to "5", so id
				// "4" is never produced here.
				if(which<3){
					post.msg.cate2Id=(which+1)+"";
				}
				else
					post.msg.cate2Id=(which+2)+"";
			}
		});
		findViewById(R.id.admin_add_msg_3).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setkeydisplay();
				builder2.create().show();				
			}});
		inflater=LayoutInflater.from(this);
		admin_add_msg_content.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				admin_add_msg_pen2.setVisibility(View.GONE);					
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String content=admin_add_msg_content.getText().toString();
				// Shows the content length over 200 as a counter only; the text is not cut at 200.
				admin_add_msg_content_num.setText(content.length()+"/"+200);	
			}});
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread even
		// though the worker threads send to it. Code 0 opens AdminMain and finishes this screen.
		// Codes 1 and 2 show two different failure toasts. Any other code falls to default and
		// leaves the progress dialog showing.
		handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingbar.dismiss();
				ToastHelper.Show(AdminAddMsgActivity.this, "添加成功", Toast.LENGTH_SHORT, Gravity.CENTER);
				Intent intent=new Intent();
				intent.setClass(AdminAddMsgActivity.this, AdminMain.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				loadingbar.dismiss();
				ToastHelper.Show(AdminAddMsgActivity.this, "添加失败，请稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);
				break;
			case 2:
				loadingbar.dismiss();
				ToastHelper.Show(AdminAddMsgActivity.this, "添加失败，请检查网络状态", Toast.LENGTH_SHORT, Gravity.CENTER);
				break;
			default:
				break;
			}
		}};
	}
	/**
	 * Shows the add-media sheet below the add-picture view, as wide as the display and 500 px
	 * tall. The gallery, camera and video buttons start requests 1, 3 and 4, which
	 * onActivityResult handles.
	 */
	private void showPopupWindow(View parent) {  
		View view=this.getLayoutInflater().inflate(R.layout.admin_add_pic_dialog,null);
      WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);  
      if(null == popupWindow){  
          popupWindow = new PopupWindow(view,wm.getDefaultDisplay().getWidth(),500);  
      }  
      popupWindow.setFocusable(true);
      popupWindow.showAsDropDown(parent,0,10);  
      Button cancelBtn=(Button) view.findViewById(R.id.addPicDialog_addBtn3);
      cancelBtn.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();			
		}});
      Button picBtn=(Button)view.findViewById(R.id.addPicDialog_addBtn1);
      Button cameraBtn=(Button)view.findViewById(R.id.addPicDialog_addBtn2);
      
  		picBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("image/*");
				startActivityForResult(intent, 1);
				popupWindow.dismiss();
			}});
  		cameraBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent takep = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size picture to camera.jpg at the external storage
				// root, and case 3 of onActivityResult reads that same path back.
				File out = new File(Environment.getExternalStorageDirectory(),"camera.jpg");
				Uri uri = Uri.fromFile(out);
				takep.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(takep, 3);
				popupWindow.dismiss();
			}});  
  		Button video=(Button) view.findViewById(R.id.addPicDialog_addBtn4);
  		video.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("video/mp4");
				startActivityForResult(intent, 4);
				popupWindow.dismiss();
			}});
	}
  
	/**
	 * Returns 1 at the first failing field after a toast, and 0 when every required field is
	 * filled. Fields are copied into post.msg as they are checked, so a failed check leaves
	 * post.msg partly updated. Business info and address are optional and only copied on success.
	 * Videos are not required, but at least one visible photo is.
	 */
	public int check(){
		post.msg.title=admin_add_msg_title_con.getText().toString();
		if(post.msg.title.isEmpty()){
			ToastHelper.Show(this, "标题不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		if(post.msg.cateId.isEmpty()){
			ToastHelper.Show(this, "请选择分类", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		if(post.msg.cate2Id.isEmpty()){
			ToastHelper.Show(this, "请选择类型", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		post.msg.price=admin_add_msg_price.getText().toString();
		if(post.msg.price.isEmpty()){
			ToastHelper.Show(this, "价格不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		// start_time stays empty until the date picker sets it as zero-padded year-month-day.
		post.msg.startTime=start_time;
		if(post.msg.startTime.isEmpty()){
			ToastHelper.Show(this, "开始时间不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		post.msg.endTime=end_time;
		if(post.msg.endTime.isEmpty()){
			ToastHelper.Show(this, "结束时间不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		post.msg.intro=admin_add_msg_intro.getText().toString();
		if(post.msg.intro.isEmpty()){
			ToastHelper.Show(this, "简介不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}	
		post.msg.contents=admin_add_msg_content.getText().toString();
		if(post.msg.contents.isEmpty()){
			ToastHelper.Show(this, "内容不能不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		if(count_p==0){
			ToastHelper.Show(this, "图片不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
			return 1;
		}
		post.msg.businessInfo=admin_add_msg_bussinfo.getText().toString();
		post.msg.address=admin_add_msg_address.getText().toString();
		return 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never tested. Cancelled requests are caught only through a null data or a
		// missing output file.
		Intent tocrop;
		switch(requestCode){
		case 1:
			tocrop = new Intent();
			tocrop.setClass(this, CropImage.class);	
				// A cancelled picker delivers null data. The NullPointerException from
				// data.getData() is caught and the case is left without cropping.
				try {
					data.getData();
					}
				catch (Exception e) {
					break;
				}
						tocrop.setData(data.getData());
						tocrop.putExtra("crop", "true");
						tocrop.putExtra("aspectX", 0);
						tocrop.putExtra("aspectY", 0);
						tocrop.putExtra("noFaceDetection", true);
					    tocrop.putExtra("scale",true);
						tocrop.putExtra("return-data", false);
						// Makes a new timestamped target before cropping, so that getName() in
						// case 2 matches the file CropImage writes.
						setImageUri();
						tocrop.putExtra("output", getImageUri());
						tocrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());				
						startActivityForResult(tocrop, 2);
			break;
		case 2:
			// Only adds a photo when the crop output file exists, so a cancelled crop adds
			// nothing.
			File file=new File(getImageUri().getPath());
			System.out.println(file.exists());
			if(file.exists()){
			BitmapFactory.Options op=new BitmapFactory.Options();
			// Decodes at one eighth of each dimension, so a 1600x1200 crop becomes a 200x150
			// thumbnail.
			op.inSampleSize=8;
			op.outHeight=300;
			op.outWidth=400;
			Bitmap bm=BitmapFactory.decodeFile(getImageUri().getPath(),op);
			ViewGroup imageview=(ViewGroup) inflater.inflate(R.layout.admin_scro_photo, null);
			ImageView photo=(ImageView)imageview.findViewById(R.id.admin_edit_photo);
			photo.setImageBitmap(bm);
			Button admin_edit_delete_photo=(Button)imageview.findViewById(R.id.admin_edit_delete_photo);
			// flag_p is read before its increment, so the listener's index equals this row's
			// position in photo_Group.
			admin_edit_delete_photo.setOnClickListener(new delete_button(flag_p));
			photo_Group.add(imageview);
			add.addView(imageview);
			// Records the server-relative path built from the name set by the last setImageUri
			// call. The tag added next is a placeholder that case 5 overwrites.
			post.msg.imgs.add("/Files/admin/"+getName());
			post.msg.imgTags.add(PostMsgHelper.getPostMsgHelper().getPhotoDesc());
			flag_p++;
			count_p++;
			// When the description screen returns, request 5 replaces the tag just added.
			startActivityForResult(new Intent(this, AdminPhotoDescActivity.class), 5);
			}
			break;
		case 5:
			// Overwrites the last image tag with the description entered. If imgTags were empty,
			// size()-1 would be -1 and set would throw.
			post.msg.imgTags.set(post.msg.imgTags.size()-1, post.getPhotoDesc());
			break;
		// Decodes camera.jpg at one sixth of each dimension and inserts it into the media store to
		// get a content URI for CropImage. If insertImage returns null, Uri.parse throws, and the
		// break skips the crop.
		case 3:
			Intent taketocrop=new Intent();
			Options options=new Options();
			options.inSampleSize=6;
			Bitmap bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/camera.jpg",options);
			taketocrop.setClass(this, CropImage.class);
					try {
						taketocrop.setData(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null)));
					} catch (Exception e) {
						break;
					}
						taketocrop.putExtra("crop", "true");
						taketocrop.putExtra("aspectX", 0);
						taketocrop.putExtra("aspectY", 0);
						taketocrop.putExtra("noFaceDetection", true);
					    taketocrop.putExtra("scale",true);
						taketocrop.putExtra("return-data", false);
						setImageUri();
						taketocrop.putExtra("output", getImageUri());
						taketocrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						startActivityForResult(taketocrop, 2);
					// Deletes camera.jpg after its bitmap has been copied into the media store.
					// The crop reads that copy, not this file.
					File out = new File(Environment.getExternalStorageDirectory(),"camera.jpg");
					if(out.exists()){
						out.delete();
					}
			break;
		case 4:
			// The row is inflated before the null-data check, so a cancelled picker just discards
			// it.
			ViewGroup videoimage=(ViewGroup) inflater.inflate(R.layout.admin_scro_photo, null);
			try {
				data.getData();
			} catch (Exception e) {
				break;
			}
			// Only the last four characters decide the type, and only ".mp4" is added. A path
			// shorter than four characters throws here. A picker's content URI stands for the
			// file that the media store names in its data column.
			String path=data.getData().toString().replace("file://", "");
			Cursor cursor="content".equals(data.getData().getScheme()) ? getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null) : null;
			if(cursor!=null){
				if(cursor.moveToFirst() && cursor.getString(0)!=null)
					path=cursor.getString(0);
				cursor.close();
			}
			String lastname=path.substring(path.length()-4, path.length());
			if(lastname.equals(".mp4")){
			// Takes a MICRO_KIND frame and fits it to 400x300. A video with no readable frame
			// still gets a row, just without an image.
			Bitmap vm=getVideoThumbnail(path,400,300,MediaStore.Images.Thumbnails.MICRO_KIND);
			ImageView vphoto=(ImageView) videoimage.findViewById(R.id.admin_edit_photo);
			vphoto.setImageBitmap(vm);
			// Tapping the thumbnail itself deletes the video. The index passed is the video's
			// position in video_Group and in this screen's additions to videos.
			vphoto.setOnClickListener(new delete_button_v(flag_v++));
			count_v++;
			add.addView(videoimage);
			video_Group.add(videoimage);
			post.msg.videos.add(path);
			// Each video gets the literal string "null" as its tag, keeping videoTags the same
			// length as videos.
			post.msg.videoTags.add("null");
			
			}
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Every branch first hides the soft keyboard with setkeydisplay().
		switch (v.getId()) {
		case R.id.admin_add_msg_back:
			setkeydisplay();
			finish();
			break;
		case R.id.admin_add_msg_save:
			setkeydisplay();
			saveMsg();
			break;
		case R.id.admin_add_msg_send:
			setkeydisplay();
			sendMsg();
			break;
		case R.id.widget53:
			setkeydisplay();
			showPopupWindow(v);
			break;
		case R.id.admin_add_msg_5:
			setkeydisplay();
			createStartTimePickerDialog();
			break;
		case R.id.admin_add_msg_6:
			setkeydisplay();
			createEndTimePickerDialog();
			break;
		}		
	}
	/**
	 * Stores the picked date in start_time as zero-padded "%d-%02d-%02d", with the zero-based
	 * month shifted by one. monthOfYear 0 and day 5 give "-01-05". The label shows the same date
	 * unpadded, with the weekday from TimeHelper.
	 */
	private void createStartTimePickerDialog(){
		Dialog dialog=new DatePickerDialog(this, new OnDateSetListener() {
			
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				TimeHelper timer=new TimeHelper();
				String week=timer.getWeekDay(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				start_time=String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
				admin_add_msg_statr_time.setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日"+"\t"+week);
			}
		},2012,8,19);
		dialog.show();
	}
	/**
	 * Works like the start picker but fills end_time and the end label.
	 */
	private void createEndTimePickerDialog(){
		Dialog dialog=new DatePickerDialog(this, new OnDateSetListener() {
			
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				TimeHelper timer=new TimeHelper();
				String week=timer.getWeekDay(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				end_time=String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
				admin_add_msg_end_time.setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日"+"\t"+week);
			}
		},2012,8,19);
		dialog.show();
	}
	/**
	 * Marks the message "true" for isInline before validating. Apart from that flag and a debug
	 * print, it matches saveMsg.
	 */
	private void sendMsg(){
		post.msg.isInline="true";
		if(check()==1){
			
		}
		else{
			// Shows an indeterminate progress dialog that the user cannot cancel; only the handler
			// dismisses it.
			loadingbar=ProgressDialog.show(this, "提交中...", "请等待...", true, false);
			new Thread(){
				@Override
				public void run() {
					try {
						Message msg=new Message();
						// Uploads the files first. postMsg runs only when postFile returns 0, and
						// otherwise postFile's code goes to the handler. An exception sends no
						// message at all.
						int result = PostBigToServer.postFile();
						if(result == 0) {
							System.out.println("----" + result);
							msg.what = PostBigToServer.postMsg();
						} else {
							msg.what = result;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			}.start();	
		}
	}
	private void saveMsg(){
		// Marks the message "false" for isInline, then validates and submits like sendMsg.
		post.msg.isInline="false";
		if(check()==1){
			
		}
		else{
			loadingbar=ProgressDialog.show(this, "提交中...", "请等待...", true, false);
			new Thread(){
				@Override
				public void run() {
					try {
						Message msg=new Message();
						int result = PostBigToServer.postFile();
						if(result == 0) {
							msg.what = PostBigToServer.postMsg();
						} else {
							msg.what = result;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			}.start();
		}
	}
	public void createdir(){
		String dirname=Environment.getExternalStorageDirectory().getPath()+"/QuaravexClient/Files/admin/wxc";
		FileHelper.createDirForFile(dirname);
		
	}
	public Uri getImageUri() {
		return imageUri;
	}
	/**
	 * Sets name and imageUri together under QuaravexClient/Files/admin on external storage. Case 2
	 * reads both, so no other call may reset them between starting a crop and its result.
	 */
	public void setImageUri() {
		Date d=DateTimeHelper.getCurrTime();
		// Built from Date getters, padded to two digits: getYear is years since 1900 and getMonth is
		// zero-based. For example 112, 8, 3, 14, 5, 9 gives "1120803140509.jpg". Two calls in the
		// same second give the same name.
		String temp=String.format("%d%02d%02d%02d%02d%02d.jpg", d.getYear(), d.getMonth(), d.getDate(),
				d.getHours(), d.getMinutes(), d.getSeconds());
		setName(temp);
		String path="file://"+Environment.getExternalStorageDirectory().getPath()+"/QuaravexClient/Files/admin/"+temp.replace(":", "");
		this.imageUri = Uri.parse(path);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Any view in this window would do for the token. The price field's token is passed to close
	 * whatever soft keyboard is open.
	 */
	public void setkeydisplay(){
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive()){
	    	imm.hideSoftInputFromWindow(admin_add_msg_price.getWindowToken(), 0);
	    	}	
	}
	/**
	 * Returns null when no frame can be read. Otherwise it scales and center-crops the frame to
	 * width by height, and OPTIONS_RECYCLE_INPUT recycles the full-size frame.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,   
            int kind) {  
        // 获取视频的缩略图  
        Bitmap bitmap = null;  
        // 调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；  
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);  
        // createVideoThumbnail returns null when no frame can be read; the video then shows none.
        if(bitmap==null)
        	return null;
        System.out.println("w"+bitmap.getWidth());  
        System.out.println("h"+bitmap.getHeight());         
        // 调用ThumbnailUtils类的静态方法extractThumbnail将原图片（即上方截图所得到的bitmap）转化为指定大小；  
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
		return bitmap;  
    }  
	/**
	 * Hides one photo row and blanks its entry in imgs instead of removing it, so later indices
	 * stay aligned with photo_Group. The matching imgTags entry is left in place.
	 */
	class delete_button implements OnClickListener{
		int index;
		public delete_button(int index){
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			photo_Group.get(index).setVisibility(View.GONE);
			post.msg.imgs.set(index, "");
			count_p--;
		}
	}
	/**
	 * Hides one video row and blanks its entry in videos, keeping indices aligned like the photo
	 * listener. No counter changes.
	 */
	class delete_button_v implements OnClickListener{
		int index;
		public delete_button_v(int index){
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			video_Group.get(index).setVisibility(View.GONE);			
			post.msg.videos.set(index, "");
		}		
	}
}
