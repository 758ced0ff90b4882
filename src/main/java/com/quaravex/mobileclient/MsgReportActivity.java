/*
 * Lets the user write a report about one message and send it. The message id comes from the
 * launching intent, the text comes from an edit field whose length is shown as "n/200" while
 * typing, and the check button builds a request URL from both. The request itself goes out as a
 * broadcast for another component to perform, and the screen closes right after.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fentavex.android.common.ToastHelper;

import java.net.URLEncoder;

public class MsgReportActivity extends Activity {

	private ImageView back;// 返回键
	private ImageView check;// 完成按钮
	private EditText reportContent;// 内容
	private TextView reportContentCount;// 内容限制计数
	private String msgId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_report);
		super.onCreate(savedInstanceState);

		// Requires a "msgId" string extra in the launching intent; it is reused unchanged in every
		// report URL.
		msgId = getIntent().getExtras().getString("msgId");
		back = (ImageView) findViewById(R.id.msgReport_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		check = (ImageView) findViewById(R.id.msgReport_titlebar_check);
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = reportContent.getEditableText().toString();
				// TextUtils.isEmpty rejects empty text, so nothing is sent and the screen stays
				// open.
				if (TextUtils.isEmpty(txt)) {
					ToastHelper.ShowShort(getApplicationContext(), "请输入内容信息");
					return;
				}
				reqReport(32, txt);
				ToastHelper.ShowBottomShort(getApplicationContext(), "举报成功！");
				finish();
			}
		});

		reportContent = (EditText) findViewById(R.id.msgReport_content_edt);
		reportContentCount = (TextView) findViewById(R.id.msgReport_content_count_tv);

		setReportContentEditListener();
	}

	private void reqReport(int rtype, String contents) {
		// URLEncoder.encode applies form encoding, so "a b&c" is sent as "a+b%26c" and cannot
		// break the query string.
		reqUrl("http://api.msgclient.example/Apis/Wx/LogReporting.aspx?MId=" + msgId
				+ "&RType=" + rtype + "&contents="
				+ URLEncoder.encode(contents));
	}

	private void reqUrl(String url) {
		// The request is not made here. The URL goes out in a broadcast with action
		// com.quaravex.sendRequest under the "url" extra.
		Intent sendIntent = new Intent("com.quaravex.sendRequest");
		sendIntent.putExtra("url", url);
		sendBroadcast(sendIntent);// 发送广播消息
	}

	private void setReportContentEditListener() {
		reportContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For lengths above 200 the counter keeps its last value; at 200 it shows
				// "200/200".
				if (s.length() < 201) {
					reportContentCount.setText(new StringBuilder().append(s.length()).append("/200"));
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
