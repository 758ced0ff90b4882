/*
 * Admin menu screen: one click handler sends each tap to a different admin screen, chosen by the
 * view's id. Four menu rows open the account info, password change, report management and send
 * statistics screens, and the menu stays underneath each of them. The title bar's back button
 * opens HomeActivity and closes the menu.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.quaravex.mobileclient.HomeActivity;
import com.quaravex.mobileclient.R;

/**
 * The activity is its own OnClickListener, so the four row fields and the title-bar back view
 * share a single onClick.
 */
public class Admin_menuActivity extends Activity implements OnClickListener {

	private ViewGroup admin_menu_info, admin_menu_password,
			admin_menu_manageReport, admin_menu_sendCout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_menu);
		admin_menu_info = (ViewGroup) findViewById(R.id.admin_menu_info);
		admin_menu_password = (ViewGroup) findViewById(R.id.admin_menu_password);
		admin_menu_manageReport = (ViewGroup) findViewById(R.id.admin_menu_manageReport);
		admin_menu_sendCout = (ViewGroup) findViewById(R.id.admin_menu_sendCout);
		admin_menu_info.setOnClickListener(this);
		admin_menu_password.setOnClickListener(this);
		admin_menu_manageReport.setOnClickListener(this);
		admin_menu_sendCout.setOnClickListener(this);
		
		// The back view is registered without a field because it is used only as a click source
		// whose id is matched in onClick.
		findViewById(R.id.admin_menu_titlebar_back).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Ids that match no case reach default and are ignored.
		switch (v.getId()) {
		case R.id.admin_menu_password:
			Intent tent = new Intent();
			tent.setClass(this, Admin_Change_PWActivity.class);
			startActivity(tent);	
			break;
		case R.id.admin_menu_info:
			Intent intent = new Intent();
			intent.setClass(this, AdminMain.class);
			startActivity(intent);
			break;
		case R.id.admin_menu_sendCout:
			System.out.println("sendCount");
			Intent nt = new Intent();
			nt.setClass(this, Admin_send_countActivity.class);
			startActivity(nt);
			break;
		case R.id.admin_menu_manageReport:
			Intent te = new Intent();
			te.setClass(this, Admin_report_manageActivity.class);
			startActivity(te);
			break;
			// 标题栏返回
		case R.id.admin_menu_titlebar_back:
			// Back does more than finish: it opens HomeActivity explicitly and then closes the
			// menu, so pressing back from Home does not reopen the menu.
			Intent in = new Intent();
			in.setClass(this, HomeActivity.class);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}

}
