/*
 * Collects an admin application: name and phone are required, and the message is optional, with a
 * live length counter. Check hides the keyboard, shows a non-cancelable progress dialog, and calls
 * PostBigToServer.applyadmin on a worker thread. The result code reaches handler on the UI thread:
 * 0 clears all fields and reports success, and 1 reports failure.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.mobileclient.R;

import fentavex.android.common.ToastHelper;

public class Admin_applyActivity extends Activity{
	private ImageView back, check;
	private EditText nameEdt, phoneEdt, leaveWord;
	private TextView leaveWordCount;
	private ProgressDialog bar;
	private Handler handler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.admin_apply);
		// Assigned at the start of onCreate on the UI thread, before the check listener that
		// starts the worker exists.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					bar.dismiss();
					nameEdt.setText("");
					phoneEdt.setText("");
					leaveWord.setText("");
					ToastHelper.Show(Admin_applyActivity.this, "申请成功", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				case 1:
					bar.dismiss();
					ToastHelper.Show(Admin_applyActivity.this, "抱歉，申請失敗，请稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				default:
					break;
				}
			}
		};
		back = (ImageView) findViewById(R.id.admin_apply_titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		nameEdt = (EditText) findViewById(R.id.admin_apply_username);
		phoneEdt = (EditText) findViewById(R.id.admin_apply_phone_edt);
		leaveWord = (EditText) findViewById(R.id.admin_apply_leaveWord_content);
		leaveWordCount = (TextView) findViewById(R.id.admin_apply_leaveWord_content_count);
		setLeaveWordEditListener();
		check = (ImageView) findViewById(R.id.admin_apply_titlebar_check);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setkeydisplay();
				// Only name and phone are checked; an empty message is submitted as an empty
				// string.
				if (nameEdt.getText().toString().length() == 0) {
					ToastHelper.Show(Admin_applyActivity.this, "姓名不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				if (phoneEdt.getText().toString().length() == 0) {
					ToastHelper.Show(Admin_applyActivity.this, "电话不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				// Not cancelable; handler cases 0 and 1 are the ones that dismiss it.
				bar = ProgressDialog.show(
						Admin_applyActivity.this, "提交中...", "请等待...",
						true, false);
				new Thread(){
					@Override
					public void run() {
						Message msg = new Message();
						// The server call's return value becomes msg.what for the handler's
						// switch.
						msg.what = PostBigToServer.applyadmin(nameEdt.getText().toString(), phoneEdt.getText().toString(), leaveWord.getText().toString());
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
	/**
	 * The counter shows the current length over 100, e.g. "37/100"; nothing here limits the
	 * length.
	 */
	private void setLeaveWordEditListener() {
		leaveWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// leave message edittext change listener
				leaveWordCount.setText(""+s.length()+"/"+100);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	/**
	 * toggleSoftInput flips the keyboard's state, hiding it if shown and showing it if hidden,
	 * rather than only hiding it.
	 */
	public void setkeydisplay() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
