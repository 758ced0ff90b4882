/*
 * Edits one existing admin message. It picks the message from one of three MsgManager lists by the
 * intent's type and position. It fills the form from that message and mirrors its images, videos
 * and tags into the shared PostMsgHelper instance, which is cleared first. The user can then
 * change categories and dates, add cropped photos or mp4 videos, and remove media. Save or send
 * runs check(), which copies the form into post.msg. A background thread then calls
 * PostBigToServer.postFile and postMsg and reports the result code to a Handler on the UI thread.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.TimeHelper;
import com.quaravex.mobileclient.R;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Photo and video rows share one container, add, and each row's delete listener holds a fixed
 * index into the parallel lists kept here and in post.msg.
 */
public class Admin_edit extends Activity implements OnClickListener{
	/**
	 * Built on the first showPopupWindow call and reused for later calls.
	 */
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private ViewGroup add,admin_edit_add_p;
	private Uri imageUri;//图片的存储地址的全路径
	private EditText admin_edit_content,admin_edit_bussinfo,admin_edit_address,admin_edit_msg_intro,admin_edit_t;
	private TextView admin_edit_price,admin_edit_cateid,admin_edit_cate2id,admin_edit_con_n,admin_edit_content_num,admin_edit_start_time,admin_edit_end_time;
	/**
	 * Next index to give a photo or video row; it equals that row's position in photo_Group or
	 * video_Group and in post.msg.imgs or post.msg.videos.
	 */
	private int flag_p=0,flag_v=0;
	private String name,start_time,end_time,cateid,cate2id;
	/**
	 * Rows are hidden, never removed, so indexes held by delete listeners stay valid.
	 */
	private ArrayList<ViewGroup> photo_Group=new ArrayList<ViewGroup>();
	private ArrayList<ViewGroup> video_Group=new ArrayList<ViewGroup>();
	/**
	 * count_p counts photos still shown and must be above zero for check() to pass; deleting a
	 * photo decrements it.
	 */
	int count_p=0,count_v=0;
	/**
	 * Singleton shared with the upload code; post.msg is what PostBigToServer sends.
	 */
	private PostMsgHelper post;
	/**
	 * type picks the source list (0 send, 1 not, anything else admin_search) and position is the
	 * index into it.
	 */
	private int position,type;
	private ProgressDialog loadingbar;
	Msg msg;
	/**
	 * Created in onCreate on the UI thread, so messages sent from the upload threads run
	 * handleMessage there.
	 */
	private Handler handler;
	/**
	 * Order matters: post is cleared before add_p and add_v append the message's existing media to
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_edit);
		//生成图片存储路径
		setImageUri();
		inflater = LayoutInflater.from(this);
		add=(ViewGroup) findViewById(R.id.add_p);
		admin_edit_add_p=(ViewGroup) findViewById(R.id.admin_edit_add_p);
		admin_edit_cateid=(TextView) findViewById(R.id.admin_edit_cateid);
		admin_edit_cate2id=(TextView) findViewById(R.id.cate2id);
		admin_edit_price=(TextView) findViewById(R.id.admin_edit_price);
		admin_edit_msg_intro=(EditText) findViewById(R.id.admin_edit_msg_intro);
		admin_edit_start_time=(TextView) findViewById(R.id.statr_time);
		admin_edit_end_time=(TextView) findViewById(R.id.end_time);
		ViewGroup fen=(ViewGroup) findViewById(R.id.admin_edit_cate);
		ViewGroup fen2=(ViewGroup) findViewById(R.id.admin_edit_2);
		admin_edit_content=(EditText) findViewById(R.id.admin_edit_content);
		admin_edit_bussinfo=(EditText) findViewById(R.id.admin_edit_bussinfo);
		admin_edit_address=(EditText) findViewById(R.id.admin_edit_address);
		admin_edit_content_num=(TextView) findViewById(R.id.admin_edit_content_num);
		
		//传递更新
		post=PostMsgHelper.getPostMsgHelper();
		//清空post中上一个存留的信息
		post.clear();
			  
		Intent intent=getIntent();
		// position defaults to 1 when the extra is missing.
		position=intent.getIntExtra("position", 1);
		type=intent.getIntExtra("type",0);
		
		// A cateId is the 1-based index into items; for example, cateId "3" shows items[2].
		final String[] items={"美食","娱乐","出行","休闲","购物","公益"};		
		final String[] item2s={" 新品上市","促销活动","最新优惠","资讯信息"	};	
		if(type==0)
			msg=MsgManager.getAdminInstance().send.get(position);
		else if(type==1)
			msg=MsgManager.getAdminInstance().not.get(position);
		else 
			msg=MsgManager.getAdminInstance().admin_search.get(position);

		// The parsed cateId must be 1 to 6, or the array lookup throws.
		admin_edit_cateid.setText(items[StringHelper.toInt(msg.cateId)-1]);
		post.msg.cateId=msg.cateId;
		post.msg.releaseTime=msg.releaseTime;
		
		// Only the first ten characters (the date part, like yyyy-MM-dd) are shown, so startTime
		// and endTime need at least ten characters.
		admin_edit_start_time.setText(msg.startTime.subSequence(0, 10)+"  "+(new TimeHelper()).getWeekDay(msg.startTime.subSequence(0, 10)+""));
		// The full stored strings are kept until a date picker replaces them with a yyyy-MM-dd
		// value.
		start_time=msg.startTime;
		end_time=msg.endTime;
		
		admin_edit_end_time.setText(msg.endTime.subSequence(0, 10)+"  "+(new TimeHelper()).getWeekDay(msg.endTime.subSequence(0, 10)+""));
		//类型编号5对应列表中的第4项
		int cate2Index=StringHelper.toInt(msg.cate2Id);
		post.msg.cate2Id=msg.cate2Id;
		// cate2Id values 1, 2, 3 and 5 map to item2s indexes 0, 1, 2 and 3; for example, "5" shows
		// item2s[3] and "2" shows item2s[1].
		if(cate2Index==5) cate2Index=3;
		else cate2Index=cate2Index-1;
		admin_edit_cate2id.setText(item2s[cate2Index]);
		admin_edit_price.setText(msg.price);
		admin_edit_content.setText(msg.contents);
		admin_edit_bussinfo.setText(msg.businessInfo);
		admin_edit_address.setText(msg.address);
		// Shows the body length against 200; the watcher below refreshes it on each edit.
		admin_edit_content_num.setText(msg.contents.length()+"/"+"200");
		admin_edit_msg_intro.setText(msg.intro);
		
		//请输入正文
		admin_edit_content.addTextChangedListener(new TextWatcher(){  
	            @Override  
	            public void afterTextChanged(Editable s) {  
	            }  
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {  
	            }  
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
	                String content=admin_edit_content.getText().toString();
	                int con_n=content.length();
	                admin_edit_content_num.setText(con_n+"/"+200);
	            }  
	        });
		
		//显示已加载

		add_p();
		// Photos are added before videos, so existing photo rows come first in the shared
		// container.
		add_v();

		// All four buttons go to onClick below, which dispatches on view id.
		admin_edit_add_p.setOnClickListener(this);	
		findViewById(R.id.admin_edit_back).setOnClickListener(this);
		findViewById(R.id.admin_edit_save).setOnClickListener(this);
		findViewById(R.id.admin_edit_send).setOnClickListener(this);
		
		//分类1  弹出选择并显示数据
		final AlertDialog.Builder builder1=new AlertDialog.Builder(this);
		builder1.setIcon(R.drawable.ic_launcher);
		builder1.setTitle("请选择分类");
		builder1.setItems(items, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {
				// Setting post.msg.cateId to which+1 is the inverse of the lookup at load time.
				admin_edit_cateid.setText(items[which]);
				//分类和数据库中对应
				post.msg.cateId=(which+1)+"";
			}
		});
		fen.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) 
			{     
				// Hides the keyboard before the dialog opens.
				setkeydisplay();
				builder1.create().show();
			}
		});
		
		//分类2
		final AlertDialog.Builder builder2=new AlertDialog.Builder(this);
		builder2.setIcon(R.drawable.ic_launcher);
		builder2.setTitle("请选择类型");
		
		builder2.setItems(item2s, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {
				admin_edit_cate2id.setText(item2s[which]);
				// Inverse of the load-time mapping: picks 0–2 store "1"–"3" and pick 3 stores "5".
				if(which<3)
					post.msg.cate2Id=(which+1)+"";
				else
					post.msg.cate2Id=(which+2)+"";
			}
		});
		fen2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) 
			{     
				setkeydisplay();
				builder2.create().show();
			}
		});
		
		findViewById(R.id.edit_c_start).setOnClickListener(this);
		findViewById(R.id.edit_c_end).setOnClickListener(this);
		
		admin_edit_con_n=(TextView) findViewById(R.id.admin_edit_con_n);
		admin_edit_t=(EditText) findViewById(R.id.admin_edit_t);
		admin_edit_t.setText(msg.title);
		admin_edit_con_n.setText(msg.title.length()+"/"+14);	//标题14个字
		admin_edit_t.addTextChangedListener(new TextWatcher(){  
            @Override  
            public void afterTextChanged(Editable s) {  
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	String content=admin_edit_t.getText().toString();
                admin_edit_con_n.setText(content.length()+"/"+14);
            }  
        });
		
		// msg.what carries the code from PostBigToServer.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// On success, the progress dialog from saveMsg or sendMsg is closed, AdminMain
					// is opened and this screen finishes.
					loadingbar.dismiss();
					ToastHelper.Show(Admin_edit.this, "操作成功", Toast.LENGTH_SHORT, Gravity.CENTER);
					Intent intent=new Intent();
					intent.setClass(Admin_edit.this, AdminMain.class);
					startActivity(intent);
					finish();
					break;
				// Codes 1 and 2 only close the progress dialog and toast, so the user can retry
				// with the form intact.
				case 1:
					loadingbar.dismiss();
					ToastHelper.Show(Admin_edit.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				case 2:
					loadingbar.dismiss();
					ToastHelper.Show(Admin_edit.this, "操作失败，请检查网络状态", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				}
			}
		};
	}
	/**
	 * 生成视频缩略图
	 * @param videoPath  视频路径
	 * @param width		缩略图宽
	 * @param height	缩略图高
	 * @param kind		缩略图类型
	 * @return 缩略图，无法生成时为null
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,int kind) {  
		// The frame comes from ThumbnailUtils at the given kind, then is scaled to width×height;
		// OPTIONS_RECYCLE_INPUT frees the unscaled frame.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);  
		if(bitmap==null)  
			bitmap=null;
		else
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,  
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
		return bitmap;  
	}
	
	/**
	 * Each branch hides the keyboard first, except back, which just finishes without uploading.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.admin_edit_back:
			finish();
			break;
		// Save and send differ only in the isInline flag that they set before the shared
		// check-and-upload path.
		case R.id.admin_edit_save:
			setkeydisplay();
			//对数据做判断，判断条件不符合直接给用户提示
			//先把数据存到post
			//保存按钮  调保存方法	
			saveMsg();
			break;
		case R.id.admin_edit_send:
			//对数据做判断，判断条件不符合直接给用户提示
			//发送按钮   将数据直接上传到服务器供显示
			setkeydisplay();
			sendMsg();
			break;
		case R.id.admin_edit_add_p:
			setkeydisplay();
			//增加图片
				showPopupWindow(v);
			break;		
		case R.id.edit_c_start:
			setkeydisplay();
			//选择开始时间
			createStartTimePickerDialog();
			break;
		case R.id.edit_c_end:
			setkeydisplay();
			//选择结束时间
			createEndTimePickerDialog();
			break;
		default:
			break;
		}
	}  
	
	//弹出选择图片的源
	private void showPopupWindow(View parent){
		View view=getLayoutInflater().inflate(R.layout.admin_add_pic_dialog, null);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The first call fixes the window at screen width and 500 pixels high; the buttons wired
		// below start request codes 1 (gallery), 3 (camera) and 4 (video).
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, windowManager
					.getDefaultDisplay().getWidth(), 500);
		}
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(parent,0,10);
		Button cancelBtn=(Button)view.findViewById(R.id.addPicDialog_addBtn3);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		Button picBtn=(Button)view.findViewById(R.id.addPicDialog_addBtn1);
		Button cameraBtn=(Button)view.findViewById(R.id.addPicDialog_addBtn2);
		/**
		 * 图集
		 */
		picBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用android的图库  
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);  
				intent.setType("image/*");
				startActivityForResult(intent, 1); 
				popupWindow.dismiss();
			}
		});
		
		/**
		 * 摄像头
		 */
		cameraBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent takep = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to camera.jpg at the external storage root; request 3 reads
				// and then deletes that same file.
				File out = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
			    Uri uri = Uri.fromFile(out);
			    takep.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			    startActivityForResult(takep, 3);
				popupWindow.dismiss();
			}
		});
		
		Button video=(Button)view.findViewById(R.id.addPicDialog_addBtn4);
		/**
		 * 视频
		 */
		video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);  
                // The picker is limited to video/mp4, and request 4 checks the .mp4 suffix again.
                intent.setType("video/mp4");
				startActivityForResult(intent, 4); 
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Request chain: gallery (1) or camera (3) leads to cropping (2), which adds the photo and
	 * asks for its description (5); video (4) adds a video row directly.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data)
	{
		switch (requestCode)
		{
		// 如果是直接从相册获取  
		case 1:
		  
			Intent tocrop =new Intent();
			 tocrop.setClass(this, CropImage.class);
			 // When the picker is cancelled, data is null, so getData throws and the case ends
			 // without cropping.
			 try { 	
				 //如果是从图库中选择的照片		 
				 data.getData();
				} catch (Exception e) {
				break;
				}	
	        tocrop.setData(data.getData());
	        tocrop.putExtra("crop", "true");
	        tocrop.putExtra("aspectX", 0);
	        tocrop.putExtra("aspectY", 0);
	        tocrop.putExtra("noFaceDetection", true);
	        tocrop.putExtra("scale", true);  
	        // With return-data false, the crop result is written to the output URI instead of
	        // coming back in the intent.
	        tocrop.putExtra("return-data", false);
	  
	        // A fresh name per crop gives each added photo its own file under Files/admin.
	        setImageUri();
	        tocrop.putExtra("output", getImageUri());
	  
	        tocrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	  
			 startActivityForResult(tocrop, 2);
			break;
		case 2:
	        // Reads the file at the URI passed to the crop; if cropping was cancelled, no file
	        // exists and nothing is added.
	        File file = new File(getImageUri().getPath());  	
	        System.out.println(file.exists());
	        if(file.exists()){ 	
                 BitmapFactory.Options op = new BitmapFactory.Options();  
                    
                    // inSampleSize是缩放比例，8即为缩小到1/8  
                    op.inSampleSize = 8;  
                    // decodeFile和decodeResource都是通过BitmapFactory.Options作为参数才能实现低内存消耗显示图片  
                    op.outHeight = 300;
                	op.outWidth  = 400;
                    // inSampleSize 8 decodes, for example, a 4000×3000 crop at 500×375.
                    Bitmap bm = BitmapFactory.decodeFile(getImageUri().getPath(), op);  

	    		ViewGroup imageview = (ViewGroup) inflater.inflate(R.layout.admin_scro_photo, null);
	    		
	    		ImageView photo=(ImageView) imageview.findViewById(R.id.admin_edit_photo);
	    		photo.setImageBitmap(bm);
	    		
	    		Button admin_edit_delete_photo=null;
	    	
	    			admin_edit_delete_photo = (Button) imageview.findViewById(R.id.admin_edit_delete_photo);
	    			// flag_p still equals the index this row will get in photo_Group and
	    			// post.msg.imgs, because both are appended below before flag_p is incremented.
	    			admin_edit_delete_photo.setOnClickListener(new delete_button_p(flag_p));
	    		
	    		//返回图片
	    		photo_Group.add(imageview);
                this.add.addView(imageview);
                 
	    		// The stored path is relative to the QuaravexClient folder; add_p prefixes
	    		// "/QuaravexClient" to paths in this same form.
	    		post.msg.imgs.add("/Files/admin/"+getName());
	    		post.msg.imgTags.add(PostMsgHelper.getPostMsgHelper().getPhotoDesc());//不同标签的标签筛选
	    		//为了存储更新的图片路径
				flag_p++;
				count_p++;
				// A placeholder tag is appended first, so request 5 can overwrite the last entry
				// with the entered description.
				startActivityForResult(new Intent(this, AdminPhotoDescActivity.class), 5);
	    	}
			
			break;
		case 5:
			// Overwrites the tag added for the most recently cropped photo.
			post.msg.imgTags.set(post.msg.imgTags.size()-1, post.getPhotoDesc());
			break;
		case 3:
	        Intent taketocrop =new Intent();
		  	BitmapFactory.Options options = new BitmapFactory.Options();  
	        options.inSampleSize = 6;//图片宽高都为原来的1/6  
	        // The camera photo is decoded reduced and inserted into the media store, and its
	        // content URI is what gets cropped.
	        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/camera.jpg", options); 
		    taketocrop.setClass(this, CropImage.class);
			try {
		 		// If the decode or insert fails (for example, the camera was cancelled and no file
		 		// exists), the case ends before cropping.
		 		taketocrop.setData(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null)));
		 	} catch (Exception e) {
		 		break;
		 	}
			taketocrop.putExtra("crop", "true");
			taketocrop.putExtra("aspectX", 0);
			taketocrop.putExtra("aspectY", 0);
			taketocrop.putExtra("noFaceDetection", true);
			taketocrop.putExtra("scale", true);
			taketocrop.putExtra("return-data", false);
			setImageUri();
			taketocrop.putExtra("output", getImageUri()); 
			System.out.println("视频路径------"+getImageUri().getPath());
			taketocrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(taketocrop, 2);
			// Safe to delete now, because the crop works from the media-store copy.
			File out = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
			if(out.exists())
			{
				out.delete();
			}
			break;
		case 4:
				ViewGroup videoimage = (ViewGroup) inflater.inflate(R.layout.admin_scro_photo, null);
				// Same cancel guard as request 1: data is null when no video was picked.
				try {
					 data.getData();
				} catch (Exception e) {
				 break;
				}	
				// For a file URI, stripping the scheme leaves the plain path; content URIs are
				// resolved through the media store below.
				String path=data.getData().toString().replace("file://", "");
				// A picker's content URI stands for the file that the media store names in its data
				// column.
				Cursor cursor="content".equals(data.getData().getScheme()) ? getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null) : null;
				if(cursor!=null){
					if(cursor.moveToFirst() && cursor.getString(0)!=null)
						path=cursor.getString(0);
					cursor.close();
				}
				//判断后缀，只支持mp4格式的视频上传
				String lastname=path.substring(path.length()-4, path.length());	
				if(lastname.equals(".mp4")){
				Bitmap vm = getVideoThumbnail(path, 400, 300,
				MediaStore.Images.Thumbnails.MICRO_KIND);
				ImageView photo = (ImageView) videoimage.findViewById(R.id.admin_edit_photo);
				photo.setImageBitmap(vm);
				//添加视频内容
				photo.setOnClickListener(new delete_button_v(flag_v++));
				count_v++;
				this.add.addView(videoimage);
				video_Group.add(videoimage);
				post.msg.videos.add(path);
				System.out.println("新添加视频路径------------"+path);
				// New videos get the literal tag "null".
				post.msg.videoTags.add("null");
				}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始时间对话框
	 */
	private void createStartTimePickerDialog() { 
		 DatePickerDialog dialog = new DatePickerDialog (
				 Admin_edit.this,
				 new DatePickerDialog.OnDateSetListener() {
					 @Override
					 public void onDateSet (DatePicker view, 
							 int year,
							 int monthOfYear, 
							 int dayOfMonth) {
						 	// monthOfYear is zero-based, hence +1. The stored value is padded,
						 	// such as year-09-05.
						 	String week=(new TimeHelper()).getWeekDay(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						
						 	// The week day is computed from the unpadded date string, while
						 	// start_time stores the padded form.
						 	start_time=String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);

						 	admin_edit_start_time.setText(String.valueOf(year)+"年"+String.valueOf((monthOfYear+1)+"月"+dayOfMonth+"日"+"\t"+week));
						}
					 }
				 ,2012,8,19);
		 dialog.show(); 
	}
	/**
	 * 结束时间对话框
	 */
	private void createEndTimePickerDialog() {
		DatePickerDialog dialog = new DatePickerDialog(
				Admin_edit.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, 
							int year,
							int monthOfYear, 
							int dayOfMonth) {
						String week=(new TimeHelper()).getWeekDay(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						// Same scheme as the start picker, storing into end_time.
						end_time=String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
						admin_edit_end_time.setText(String.valueOf(year)+"年"+String.valueOf((monthOfYear+1)+"月"+dayOfMonth+"日"+"\t"+week));
					}
				}
				,2012,8,19);
		dialog.show(); 
	
	}
	
	/**
	 * 添加已有图片
	 */
	public void add_p()
	{
		// For each stored image, adds its relative path, its tag (or "" when tags are fewer than
		// images) and a preview row to post, in step with photo_Group.
		for(int i=0;i<msg.imgs.size();i++)
		{
			// Stored paths are relative to QuaravexClient; FileHelper resolves the result onto the
			// SD card.
			String path="/QuaravexClient"+msg.imgs.get(i);
			ViewGroup imageview = (ViewGroup) inflater.inflate(R.layout.admin_scro_photo, null);
			path=FileHelper.getSdCardPath(path);
			post.msg.imgs.add(msg.imgs.get(i));
			// Records each pre-existing image in post.local, keyed by the same string placed in
			// post.msg.imgs.
			post.local.put(msg.imgs.get(i), msg.imgs.get(i));
			if(msg.imgTags.size()>i)
				post.msg.imgTags.add(msg.imgTags.get(i));
			else
				post.msg.imgTags.add("");
			// A missing or undecodable local file shows the load_failed drawable instead.
			Bitmap bm =BitmapFactory.decodeFile(path);
			if(bm==null)
			{
			bm=BitmapFactory.decodeResource(getResources(),R.drawable.load_failed );
			}
			ImageView photo=(ImageView) imageview.findViewById(R.id.admin_edit_photo);
			photo.setImageBitmap(bm);
			Button admin_edit_delete_photo = (Button) imageview.findViewById(R.id.admin_edit_delete_photo);
			// flag_p++ passes the current index, then advances it for the next row.
			admin_edit_delete_photo.setOnClickListener(new delete_button_p(flag_p++));
			this.add.addView(imageview);
			photo_Group.add(imageview);
			count_p++;
		}
	}
	
	/**
	 * 添加已有视频
	 */
	public void add_v()
	{		
		for(int i=0;i<msg.videos.size();i++)
		{
			// Unlike add_p, post.msg.videos receives the resolved SD card path, and post.local
			// maps it back to the stored relative path.
			String path="/QuaravexClient"+msg.videos.get(i);
			 ViewGroup imageview = (ViewGroup) inflater.inflate(R.layout.admin_scro_photo, null);
			path=FileHelper.getSdCardPath(path);
			post.msg.videos.add(path);
			System.out.println("已有视频的路径+"+path);
			//为了存储已有视频路径
			post.local.put(path, msg.videos.get(i));
			// A missing tag is padded with "", as add_p does, so later tags stay with their videos.
			if(msg.videoTags.size()>i)
					post.msg.videoTags.add(msg.videoTags.get(i));
			else
					post.msg.videoTags.add("");
			Bitmap bm =getVideoThumbnail(path, 400, 300,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			ImageView photo=(ImageView) imageview.findViewById(R.id.admin_edit_photo);
			if(bm==null)
			bm=BitmapFactory.decodeResource(getResources(),R.drawable.load_failed );
			photo.setImageBitmap(bm);
			// Existing videos are removed by tapping the thumbnail, as with newly added ones.
			photo.setOnClickListener(new delete_button_v(flag_v++));
			count_v++;
			this.add.addView(imageview);
			video_Group.add(imageview);
		}
		
	}
   //进行数据的完整检查
	public int check()
	{
		// Returns 0 when every required field passes and 1 otherwise; only the first failing field
		// is reported.
		int ok=1;
		// Carries the original id, so the upload targets the same message.
		post.msg.id=msg.id;//保证更新ID与原来相同
		
		//检查标题
		post.msg.title=admin_edit_t.getText().toString();
		// Fields are copied into post.msg as each check runs, so a failure leaves the fields
		// checked before it already updated.
		if(post.msg.title.isEmpty())
		{
			ToastHelper.Show(this, "标题不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
		}
		else
		{
			//分类
			if(post.msg.cateId.isEmpty())
			{
				ToastHelper.Show(this, "请选择分类", Toast.LENGTH_SHORT,Gravity.CENTER);
			}
			else
			{
				//类型
				if(post.msg.cate2Id.isEmpty())
				{
					ToastHelper.Show(this, "请选择类型", Toast.LENGTH_SHORT,Gravity.CENTER);
				}
				else
				{
					post.msg.price=admin_edit_price.getText().toString();
					//价格
					if(post.msg.price.isEmpty())
					{
						ToastHelper.Show(this, "价格不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
					}
					else
					{
						// start_time holds either the original full string or a picker's
						// yyyy-MM-dd value.
						post.msg.startTime=start_time;
						if(post.msg.startTime.isEmpty())
						{
							ToastHelper.Show(this, "开始时间不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
						}
						else
						{
							post.msg.endTime=end_time;
							if(post.msg.endTime.isEmpty())
							{
								ToastHelper.Show(this, "结束时间不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
							}
							else
							{
								post.msg.intro=admin_edit_msg_intro.getText().toString();
								if(post.msg.intro.isEmpty())
								{
									ToastHelper.Show(this, "简介不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
								}
								else
								{
									post.msg.contents=admin_edit_content.getText().toString();
									if(post.msg.contents.isEmpty())
									{
										ToastHelper.Show(this, "内容不能不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
									}
									else
									{
										// At least one visible photo is required; videos are
										// optional.
										if(count_p==0)
											ToastHelper.Show(this, "图片不能为空", Toast.LENGTH_SHORT,Gravity.CENTER);
										else
										{
											// Business info and address are copied without being
											// required.
											post.msg.businessInfo=admin_edit_bussinfo.getText().toString();
											post.msg.address=admin_edit_address.getText().toString();
											ok=0;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return ok;
	}
	
	private void sendMsg()
	{
		// "true" marks a send, while saveMsg sets "false"; both then take the same path.
		post.msg.isInline="true";
		if(check()!=1)
		{
			loadingbar=ProgressDialog.show(this, "提交中...","请等待...", true, false);
			// Network calls run off the UI thread, and the result returns through handler.
			new Thread()
			{
				public  void  run() 
				{
					try
					{
						Message msg=new Message();
						//发送的子程序
						int temp=PostBigToServer.postFile();
						if(temp==0)
						{
							System.out.println("----" + temp);
							msg.what=PostBigToServer.postMsg();
						}
						else
							msg.what=temp;
						
						handler.sendMessage(msg);
					 } 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	private void saveMsg()
	{
		post.msg.isInline="false";
		if(check()!=1)
		{
			loadingbar=ProgressDialog.show(this, "提交中...","请等待...", true, false);
			new Thread()
			{
				public  void  run() 
				{
					try
					{
						Message msg=new Message();
						
						//上传文件的子程序
						int temp=PostBigToServer.postFile();
					
						if(temp==0)
						{
							System.out.println("准备上传文字信息");
							msg.what=PostBigToServer.postMsg();
						}
						else
						{
							msg.what=temp;
						}
						
						handler.sendMessage(msg);
					 } 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
	/**
	 * Builds the wxc path under Files/admin and hands it to FileHelper.createDirForFile.
	 */
	public void createdir()
	{	
		String path=Environment.getExternalStorageDirectory().getPath()+
				"/QuaravexClient/Files/admin/wxc";
		FileHelper.createDirForFile(path);
	}
	
	public Uri getImageUri() {
		return imageUri;
	}
	
	/**
	 * Request 2 reads the file through getImageUri, so this must not run again between starting a
	 * crop and getting its result.
	 */
	public void setImageUri() {
		// The name joins the current time's date and time fields, each padded to two digits, down
		// to the second. Two crops in the same second get the same file.
		Date date=DateTimeHelper.getCurrTime();
		String temp=String.format("%d%02d%02d%02d%02d%02d.jpg", date.getYear(), date.getMonth(), date.getDate(),
				date.getHours(), date.getMinutes(), date.getSeconds());
		setName(temp);
		// The file sits in the same Files/admin folder that the photo paths in post.msg.imgs refer
		// to.
		String path="file://"+Environment.getExternalStorageDirectory().getPath()+"/QuaravexClient/Files/admin/"+temp.replace(":","");
		imageUri = Uri.parse(path);
	}
	
		public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Uses the title field's window token, which belongs to the whole activity window, to hide the
	 * keyboard from any field.
	 */
	public void setkeydisplay()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	    if(imm.isActive()){  
	    	imm.hideSoftInputFromWindow(admin_edit_t.getWindowToken(), 0);  
	    }  
	}	
	
	/**
	 * Removes photo row i; i was fixed when the row was created.
	 */
	class delete_button_p implements OnClickListener{
		int i;
		public delete_button_p(int i) {
			this.i=i;
		}
		@Override
		public void onClick(View v) {
			photo_Group.get(i).setVisibility(View.GONE);
			// The entries are blanked rather than removed, so indexes held by other rows still
			// match.
			post.msg.imgs.set(i, "");
			post.msg.imgTags.set(i, "");
				count_p--;
		}
	}
	/**
	 * Removes video row i, the index fixed when the thumbnail's listener was created.
	 */
	class delete_button_v implements OnClickListener{
		int i;
		public delete_button_v(int i) {
			this.i=i;
		}
		@Override
		public void onClick(View v) {
			video_Group.get(i).setVisibility(View.GONE);
			// Only the path entry is blanked, and the list length stays the same.
			post.msg.videos.set(i, "");
		}
	}
}
