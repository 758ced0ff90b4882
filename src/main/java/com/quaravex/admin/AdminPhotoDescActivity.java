/*
 * Lets the user type a photo description and shows a live "length/200" counter. On save, non-empty
 * text goes to the PostMsgHelper singleton and the screen closes, while empty text only shows a
 * centered toast and keeps the screen open. The back button closes without saving anything.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.mobileclient.R;

import fentavex.android.common.ToastHelper;

public class AdminPhotoDescActivity extends Activity {
	
	private TextView photo_desc_num;		//字数显示框
	private EditText photo_desc_content; 	//文本编辑框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_photo_desc);
		
		photo_desc_num = (TextView)findViewById(R.id.photo_desc_num);
		photo_desc_content = (EditText)findViewById(R.id.photo_desc_content);
		
		//监听文本编辑框发生改变时执行的事件
		photo_desc_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed span, so the counter always shows
				// the current length; e.g. 5 characters show "5/200".
				String content = photo_desc_content.getText().toString();
				photo_desc_num.setText(content.length()+"/"+200);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//保存文本框内容
		findViewById(R.id.photo_desc_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard check runs before validation, on both the empty-text path and the
				// saving path.
				setkeydisplay();
				if(photo_desc_content.getText().toString().length()==0){
					ToastHelper.Show(AdminPhotoDescActivity.this, "请输入描述内容", Toast.LENGTH_SHORT, Gravity.CENTER);
				}else{
					PostMsgHelper.getPostMsgHelper().setPhotoDesc(photo_desc_content.getText().toString());
					AdminPhotoDescActivity.this.finish();
				}
			}
		});
		
		//返回
		findViewById(R.id.photo_desc_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdminPhotoDescActivity.this.finish();
			}
		});
	}
	public void setkeydisplay() {
		 
	       // Only a mode exactly equal to SOFT_INPUT_STATE_VISIBLE is switched to hidden; any
	       // other value is left as it is.
	       if (this.getWindow().getAttributes().softInputMode == LayoutParams.SOFT_INPUT_STATE_VISIBLE) {        
	          this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);       
	       } 
	}
}
