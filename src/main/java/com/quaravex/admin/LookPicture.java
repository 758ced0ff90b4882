/*
 * Shows the images of one admin message full screen in a swipeable gallery, with a counter and a
 * caption per image. The intent gives the message position, a starting image counted from 1, and a
 * type that picks the send list (0), the not list (1) or otherwise admin_search. Every image is
 * decoded from the SD card before the gallery is shown, and all bitmaps are recycled when the
 * activity is destroyed.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;
import com.quaravex.ui.MyGallery;

import fentavex.android.common.FileHelper;

import java.util.ArrayList;

public class LookPicture extends Activity{
	private ImageView back;
	private int position;
	private DisplayMetrics dm;
	private MyGallery gallery;
	private TextView admin_photo_now;
	private TextView admin_photo_sum;
	private TextView look_photo_intro;
	/**
	 * One bitmap per entry of msg.imgs, in the same order, so gallery positions match imgTags
	 * indexes.
	 */
	private ArrayList<Bitmap> src=new ArrayList<Bitmap>();
	private int image_sum;
	private int now_position;
	private Msg msg;
	private int type=0;
	private int first=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_allphotos);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		admin_photo_now=(TextView)findViewById(R.id.admin_photo_now);
		admin_photo_sum=(TextView)findViewById(R.id.admin_photo_num);
		LayoutInflater.from(this);
		Intent intent=getIntent();
		position=intent.getIntExtra("position", 1);
		// Counted from 1: a value of 3 selects gallery item 2 and caption imgTags[2].
		now_position=intent.getIntExtra("now_position", 0);
		type=intent.getIntExtra("type", 0);
		look_photo_intro=(TextView)findViewById(R.id.look_photo_intro);
		back=(ImageView)findViewById(R.id.admin_photo_back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				LookPicture.this.finish();
			}
		});
		if(type==0)
			msg=MsgManager.getAdminInstance().send.get(position);
		else if(type==1)
			msg=MsgManager.getAdminInstance().not.get(position);
		else msg=MsgManager.getAdminInstance().admin_search.get(position);
		image_sum=msg.imgs.size();
		for(int i=0; i<msg.imgs.size(); i++){
				// Image paths are stored relative to the QuaravexClient folder.
				String path = ("/QuaravexClient"+ msg.imgs.get(i));
				Bitmap bm1 = BitmapFactory.decodeFile(FileHelper
						.getSdCardPath(path));
				// A placeholder replaces any image that fails to decode, so src keeps the same
				// length as imgs.
				if (bm1 == null)
					bm1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.load_failed);
				src.add(bm1);
				}
		// With 5 images opened at the second one, the counter shows "2" and "/5".
		admin_photo_sum.setText("/"+image_sum);
		admin_photo_now.setText(now_position+"");
			gallery = (MyGallery) findViewById(R.id.photo_guidePages);
			gallery.setVerticalFadingEdgeEnabled(false);
			gallery.setHorizontalFadingEdgeEnabled(false);
			
			GalleryAdapter adapter = new GalleryAdapter(this, src);
			gallery.setAdapter(adapter);
			gallery.setSelection(now_position-1);
			look_photo_intro.setText(msg.imgTags.get(now_position-1));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the selected gallery position, used directly as the caption index.
					look_photo_intro.setText(msg.imgTags.get(arg2));
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}

				});
	}
	
	protected void onDestroy() {
		// Recycling frees each bitmap's pixel memory; the gallery must not draw these bitmaps
		// afterwards.
		for(int i=0;i<src.size();i++)
			if(src.get(i)!=null)
				src.get(i).recycle();
		System.gc();
		super.onDestroy();
	}
}
