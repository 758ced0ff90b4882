/*
 * Lets an admin change the password. Save hides the keyboard and validates the three fields in
 * order, checking the old password against PostMsgHelper's stored password. It then shows a
 * progress dialog and calls PostBigToServer.adminchangepw on a worker thread. The worker posts the
 * returned code to handler, which runs on the UI thread: 0 clears the fields, and 1 or 2 show a
 * failure toast.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaravex.mobileclient.R;

import fentavex.android.common.ToastHelper;

public class Admin_Change_PWActivity extends Activity{
	private ImageView save,back;
	private EditText old;
	private EditText new1, new2;
	private Handler handler;
	private ProgressDialog loadingbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.admin_password_change);
		
		back = (ImageView) findViewById(R.id.adminPwChange_titlebar_back);
		save = (ImageView) findViewById(R.id.adminPwChange_titlebar_check);
		old = (EditText) findViewById(R.id.adminPwChange_oldPw_edt);
		new1 = (EditText) findViewById(R.id.adminPwChange_newPw_edt);
		new2 = (EditText) findViewById(R.id.adminPwChange_reNewPw_edt);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setkeydisplay();
				// Checks run in order and the first failure shows a toast and returns: empty
				// fields first, then a new-password mismatch, which clears both new fields, then a
				// wrong old password, which clears only the old field.
				if (old.getText().length()==0) {
					ToastHelper.Show(Admin_Change_PWActivity.this, "请输入旧密码", Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				if (new1.getText().length()==0) {
					ToastHelper.Show(Admin_Change_PWActivity.this, "请输入新密码", Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				if (new2.getText().length() == 0) {
					ToastHelper.Show(Admin_Change_PWActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				if (!new1.getText().toString().equals(new2.getText().toString())) {
					new1.setText("");
					new2.setText("");
					ToastHelper.Show(Admin_Change_PWActivity.this, "两次输入新密码不一致，请再次输入",Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				if (!old.getText().toString().equals(PostMsgHelper.getPostMsgHelper().password)) {
					old.setText("");
					ToastHelper.Show(Admin_Change_PWActivity.this, "密码错误，请再次输入",Toast.LENGTH_SHORT, Gravity.CENTER);
					return;
				}
				// The dialog is indeterminate and not cancelable, so only the handler's cases 0, 1
				// and 2 dismiss it.
				loadingbar = ProgressDialog.show(
						Admin_Change_PWActivity.this, "提交中...", "请等待...",
						true, false);
				
				new Thread(){
					@Override
					public void run() {
						Message msg = new Message();
						// The int returned by the server call becomes msg.what, which
						// handleMessage switches on.
						msg.what = PostBigToServer.adminchangepw(old.getText().toString(), new1.getText().toString(), new2.getText().toString());
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Created on the UI thread during onCreate, so it is assigned before any click can start
		// the worker that sends to it, and handleMessage runs on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loadingbar.dismiss();
					ToastHelper.Show(Admin_Change_PWActivity.this, "修改成功", Toast.LENGTH_SHORT, Gravity.CENTER);
					old.setText("");
					new1.setText("");
					new2.setText("");
					break;
				case 1:
					loadingbar.dismiss();
					ToastHelper.Show(Admin_Change_PWActivity.this, "更改失败，请稍后尝试", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				case 2:
					loadingbar.dismiss();
					ToastHelper.Show(Admin_Change_PWActivity.this, "更改失败，请检查网络状态", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Hides the keyboard using new2's window token; all three fields share that window.
	 */
	public void setkeydisplay() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(new2.getWindowToken(), 0);
		}
	}
}
