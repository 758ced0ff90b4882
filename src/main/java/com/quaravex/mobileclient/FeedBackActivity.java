package com.quaravex.mobileclient;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.util.XMLParser;

import fentavex.android.common.ToastHelper;

import java.net.URLEncoder;

public class FeedBackActivity extends Activity {
	
	private ImageView feedbackBtn;
	private ImageView  confirmBtn;
	private EditText feedbackContent;
	private TextView feedbackContentCount;
	private EditText postBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		this.feedbackBtn = (ImageView) this.findViewById(R.id.feedback_back);
		this.feedbackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
				FeedBackActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		
		this.postBox = (EditText) this.findViewById(R.id.feedback_postbox_et);
		
		this.confirmBtn = (ImageView) this.findViewById(R.id.feedback_confirm);
		this.confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txt = FeedBackActivity.this.feedbackContent.getEditableText().toString();
				String postbox = FeedBackActivity.this.postBox.getEditableText().toString().trim(); 
				String emailPattern = "[0-9a-zA-Z_\\-]+@[0-9a-zA-Z_\\-]+(\\.[0-9a-zA-Z_\\-]+){1,}"; 
				
				if(TextUtils.isEmpty(txt) || TextUtils.isEmpty(postbox)){
					ToastHelper
					.ShowShort(
							FeedBackActivity.this
									.getApplicationContext(),
							"请输入内容信息和邮箱地址再提交");
					return;
				}
				if (!postbox.matches(emailPattern)) { 
					ToastHelper
					.ShowBottomShort(
							FeedBackActivity.this
									.getApplicationContext(),
							"请输入正确的邮箱地址！");
				} else {
					FeedBackActivity.this.reqFeedback(postbox,txt);
					ToastHelper
					.ShowBottomShort(
							FeedBackActivity.this
									.getApplicationContext(),
							"提交成功！感谢您的宝贵意见！");
					FeedBackActivity.this.finish();
				}
			}
		});

		this.feedbackContent = (EditText) this.findViewById(R.id.feedback_content_edt);
		this.feedbackContentCount = (TextView) this.findViewById(R.id.feedback_content_count_tv);
		this.setReportContentEditListener();
	}
	private void reqFeedback(String Email,String contents){

		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String  imei = telephonyManager.getDeviceId();
		String url = "http://api.wifiportal.example/Apis/Wx/Feedback.aspx?uniqueNo="+imei+"&os=1&email="+Email+"&contents="+URLEncoder.encode(contents);
		reqUrl(url);
	
	}
	private void reqUrl(String url) {
		
		XMLParser xmlparser = new XMLParser();
		xmlparser.getXmlFromUrl(url);
		
	}
	
	private void setReportContentEditListener() {
		this.feedbackContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() < 201) {
					feedbackContentCount.setText(s.length() + "/200");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
