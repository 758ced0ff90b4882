/*
 * Runs the admin login screen and remembers the last entered credentials. When the screen opens,
 * the fields are filled from SharedPreferences if an earlier attempt stored them. Pressing the
 * login button checks that both fields are filled, saves them, shows a progress dialog that cannot
 * be cancelled, and calls PostBigToServer.adminLogin on a new thread. That call's result code goes
 * back to the UI thread as Message.what. The handler there closes the dialog and either opens the
 * admin menu or shows a toast.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;

import fentavex.android.common.ToastHelper;

public class Admin_loginActivity extends Activity {
	private View admin_login_button;
	private EditText admin_login_username;
	private EditText admin_login_password;
	private View admin_login_apply;
	private View admin_login_back;
	private boolean flag;
	private Handler handler;
	private ProgressDialog loading_bar;
	private LayoutInflater inflater;
	private ViewGroup hold;
	private SharedPreferences sp;
	/**
	 * Becomes "YES" once a login attempt with both fields filled has saved the credentials. The
	 * default "NO", or any other value, leaves the fields empty.
	 */
	private String isMemory = "";
	private String FILE = "wixinUserNamePwd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_login);
		inflater  = LayoutInflater.from(this);
		hold  = (ViewGroup)inflater.inflate(R.layout.admin_login, null);
		admin_login_username = (EditText) findViewById(R.id.admin_login_username);
		admin_login_password = (EditText) findViewById(R.id.admin_login_password);
		admin_login_button = findViewById(R.id.admin_login_btn);
		admin_login_apply = findViewById(R.id.admin_login_apply_btn);
		admin_login_back = findViewById(R.id.admin_login_back);
		// This private preferences file holds the keys "name", "password" and "isMemory". They are
		// written by the login button and read just below.
		sp = this.getSharedPreferences(FILE, MODE_PRIVATE);
		isMemory = sp.getString("isMemory", "NO");
		
		// The shared admin MsgManager is marked as first use only when both its not and send lists
		// are empty. If either list holds anything, the earlier state is kept.
		if (MsgManager.getAdminInstance().not.size() == 0
				&& MsgManager.getAdminInstance().send.size() == 0) {
			MsgManager.getAdminInstance().setFirst(true);
		}
		if (isMemory.equals("YES")) {
			String name = sp.getString("name", "");
			String password = sp.getString("password", "");
			admin_login_username.setText(name);
			admin_login_password.setText(password);
		}

		admin_login_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		admin_login_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The soft keyboard is hidden before validation, so it does not cover the toast or
				// the progress dialog.
				setkeydisplay();
				// A length of zero stops here with a toast. The password is checked only after the
				// username passed, so at most one toast is shown per press.
				if (admin_login_username.getText().length() <= 0)
					ToastHelper.Show(Admin_loginActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT, Gravity.CENTER);
				else if(admin_login_password.getText().length()<=0)
					ToastHelper.Show(Admin_loginActivity.this, "密码不能为空", Toast.LENGTH_SHORT, Gravity.CENTER);
				else{
					// The credentials are stored before the server answers. A rejected login is
					// therefore still prefilled the next time this screen opens.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("name", admin_login_username.getText().toString());
					editor.putString("password", admin_login_password.getText().toString());
					editor.putString("isMemory", "YES");
				
					editor.commit();
					// The last argument makes the dialog non-cancelable. Only the handler's cases
					// 0, 1 and 2 dismiss it, and any other code leaves it showing.
					loading_bar = ProgressDialog.show(
						Admin_loginActivity.this, "验证中...", "请等待...", true, false);
				// The network call runs off the UI thread. Its int result travels in msg.what to
				// the handler, which is built in onCreate and so runs on the UI thread.
				new Thread() {

					@Override
					public void run() {
						System.out.println("cao");
						Message msg = new Message();
						msg.what = PostBigToServer.adminLogin(admin_login_username.getText().toString(), 
									admin_login_password.getText().toString());
						handler.sendMessage(msg);
					}
				}.start();
				}

			}
			
		});
		
		// Opens the apply screen on top of this one, so pressing back there returns to the login
		// form.
		admin_login_apply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setkeydisplay();
				Intent intent = new Intent();
				intent.setClass(Admin_loginActivity.this,
						Admin_applyActivity.class);
				startActivity(intent);
			}
		});
		// Result codes from adminLogin: 0 opens the admin menu and closes this screen, 1 shows a
		// wrong account or password toast, 2 shows a network toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loading_bar.dismiss();
					Intent intent = new Intent();
					intent.setClass(Admin_loginActivity.this,
							Admin_menuActivity.class);
					startActivity(intent);
					// Finishing the login screen after opening the menu keeps it out of the back
					// stack.
					finish();
					break;
				case 1:
					loading_bar.dismiss();
					ToastHelper.Show(Admin_loginActivity.this, "登录失败，请核对账号密码。",

							Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				case 2:
					loading_bar.dismiss();
					ToastHelper.Show(Admin_loginActivity.this, "登录失败，请检查网络状态。",
							
							Toast.LENGTH_SHORT, Gravity.CENTER);
			
					break;
				default:
					break;
				}

			}
		};

	}
	
	
	/**
	 * Hides the soft keyboard using the username field's window token, but only when the input
	 * method reports itself active.
	 */
	public void setkeydisplay() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(admin_login_username.getWindowToken(), 0);
		}
	}
}
