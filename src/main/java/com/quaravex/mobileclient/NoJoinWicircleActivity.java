/*
 * Entry screen for a user with no circle: if the local database already holds any circle records,
 * it jumps straight to WiCircleActivity. Otherwise the join button opens a bottom pop-up that
 * offers a QR scan or manual entry of a circle number. On the manual path, the dialog's add button
 * requires a network connection and a six-character number, strips leading zeros, and starts
 * JoinWircleSucceedActivity with the number as the "WiQuanId" extra.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaravex.qr.QRScanActivity;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import java.util.ArrayList;
import java.util.List;

public class NoJoinWicircleActivity extends Activity {

	/** 返回按钮 */
	private ImageView backBtn;
	/** 显示加入圈子选择方式 */
	SelectJoinTtqWayPopWindow menuWindow;
	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);
	/** 显示数据 */
	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();
	/** 加入圈子 按钮 */
	private ImageView joinWiQuanBtn;
	/** 添加圈子对话框 */
	private AlertDialog	AddWiQuanAlertDialog;
	/** 输入圈子号 */
	private EditText wiQuanNumberEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disabled_wi_quan);
		/** 跳转到WiCircleActivity */
		sqlData = dbManager.getWiQuanDatas();
		// finish() does not end onCreate, so the listeners below are still attached on the
		// finishing activity.
		if (sqlData.size() > 0) {
			Intent intent = new Intent(this, WiCircleActivity.class);
			startActivity(intent);
			finish();
		}

		/** 返回按钮 */
		backBtn = (ImageView) findViewById(R.id.disabled_wiquan_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		/**
		 * 加入圈子按钮
		 */
		joinWiQuanBtn = (ImageView) findViewById(R.id.join_wiquan_btn);
		joinWiQuanBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new pop-up is built on every tap. itemsOnClick dismisses whichever one
				// menuWindow refers to last.
				menuWindow = new SelectJoinTtqWayPopWindow(
						NoJoinWicircleActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						findViewById(R.id.disabled_wiquan_rl),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}

		});
	}

	/** 为弹出窗口选择进入方式实现监听类 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissed first so the pop-up does not stay on screen above the scanner or the
			// dialog.
			menuWindow.dismiss();
			Intent intent;
			switch (v.getId()) {
			// 二维码
			case R.id.btn_qr_code:
				intent = new Intent(NoJoinWicircleActivity.this,
						QRScanActivity.class);
				startActivity(intent);
				break;
			// 添加圈号
			case R.id.btn_circle_number:
				showAddWiQuanDialog();
				break;
			default:
				break;
			}
		}

	};

	/** 输入加入圈子号 */
	private void showAddWiQuanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NoJoinWicircleActivity.this);
		// Non-cancelable, so back presses and outside taps do not close it; only the cancel button
		// or a successful add leaves it.
		builder.setCancelable(false);
		View addWiQuanView = getLayoutInflater().inflate(R.layout.join_wicircle,
				null);
		
		builder.setView(addWiQuanView);
		AddWiQuanAlertDialog = builder.show();
		// Replaces the window content with a fresh inflation of the same layout, so the controls
		// must be looked up on the dialog, not on addWiQuanView.
		AddWiQuanAlertDialog.getWindow().setContentView(R.layout.join_wicircle);
		// 取消加入按钮
		Button cancelButton = (Button) AddWiQuanAlertDialog.findViewById(R.id.add_wiquan_cancel_btn);
		// 加入按钮
		Button addButton = (Button) AddWiQuanAlertDialog.findViewById(R.id.add_btn);
		// 圈号
		wiQuanNumberEt = (EditText) AddWiQuanAlertDialog.findViewById(R.id.input_wicircle_et);
		
		// Both buttons get separate instances of one listener class, which tells them apart by
		// view id.
		cancelButton.setOnClickListener(new AddWiQuanDialogOnClickListener());
		addButton.setOnClickListener(new AddWiQuanDialogOnClickListener());
	}

	class AddWiQuanDialogOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			// 取消加入
			case R.id.add_wiquan_cancel_btn:
				AddWiQuanAlertDialog.dismiss();
				break;
			// 加入
			case R.id.add_btn:
				// When HomeActivity.isNetConnect reports no connection, only a toast is shown and
				// the dialog stays open.
				if(HomeActivity.isNetConnect(getApplicationContext()))
				{
					Intent intent2;
					String addNumber = wiQuanNumberEt.getText().toString().trim();
					// The two bounds together accept exactly six characters after trimming; the
					// characters are not checked to be digits.
					if ((addNumber.length() >= 6)&&addNumber.length() <= 6)
					{
						char firstNumber = addNumber.charAt(0);
						// Any first character above '0' in char order passes unchanged, e.g.
						// "123456", and so does a leading letter.
						if(firstNumber > '0')
						{
							intent2 = new Intent(
									NoJoinWicircleActivity.this,
									JoinWircleSucceedActivity.class);
							intent2.putExtra("WiQuanId", addNumber);
							startActivity(intent2);
							// Finishing after the start means back from the next screen does not
							// return here.
							finish();
						}
						else {
							
							// Drops the leading zeros; e.g. "001001" gives index 2 and id "1001".
							int index = addNumber.length() - addNumber.replaceFirst("^0+", "").length();
							// Six zeros give index 6 and an empty id. A first character below '0'
							// leaves index 0 and the number unchanged.
							addNumber = addNumber.substring(index, addNumber.length());
							intent2 = new Intent(
									NoJoinWicircleActivity.this,
									JoinWircleSucceedActivity.class);
							intent2.putExtra("WiQuanId", addNumber);
							startActivity(intent2);
							finish();
						}	
					}
					else
					{
						Toast.makeText(getApplicationContext(),
								"圈号必须是6位数，请确认后再添加！",
								Toast.LENGTH_SHORT).show();
					}		
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"当前网络不可用，无法添加团团圈，请检查网络！",
							Toast.LENGTH_SHORT).show();
				}	
				break;
			default:
				break;
			}
		}
	}
}
