/*
 * Edits the user's nickname for one circle entry, chosen by the "pos" extra from the rows
 * DatabaseManager returns. The current nickname is read from the "nickname" preferences, keyed by
 * the entry's wiquanid; confirming stores the cleaned nickname there and sends it to the server.
 * The back icon, the back key and the finished request each start CircleDataActivity with the same
 * pos and finish this activity.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.util.XMLParser;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import java.util.ArrayList;
import java.util.List;

public class AlertNickNameActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	private ImageView alertNickname;
	private TextView nickEditText;
	/**
	 * Created during construction with this Activity as context, before onCreate runs.
	 */
	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);
	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();
	/**
	 * Stays 0 when no extras arrive; init and onClick index sqlData with it, so it must be within
	 * the list.
	 */
	int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_nickname);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			pos = bundle.getInt("pos");
		}
		sqlData = dbManager.getWiQuanDatas();
		
		init();
	}
	private void init(){
		
		back = (ImageView) findViewById(R.id.alert_nickname_back);
		back.setOnClickListener(this);
		alertNickname = (ImageView) findViewById(R.id.alert_nickname_confirm);
		alertNickname.setOnClickListener(this);
		nickEditText = (TextView) findViewById(R.id.alert_nickname_et);
		SharedPreferences sp = getSharedPreferences("nickname", MODE_PRIVATE); 
		String nicname = sp.getString(sqlData.get(pos).wiquanid, "");
		nickEditText.setText(nicname);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_nickname_back:
			Intent intent = new Intent(this,CircleDataActivity.class);
			intent.putExtra("pos", pos);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			finish();
			break;
			
		case R.id.alert_nickname_confirm:
			String nick = nickEditText.getText().toString().trim();
			// The cleaned nickname is saved locally before the request is sent, so the stored
			// value changes whatever the server answers.
			String newNick = JoinWircleSucceedActivity.replaceBlank(nick);
			nickEditText.setText(newNick);
			SharedPreferences sp = getSharedPreferences("nickname", MODE_PRIVATE); 
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(sqlData.get(pos).wiquanid, newNick);
			edit.commit();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			String wiqid = sqlData.get(pos).wiquanid;
			// Only the nickname is URL-encoded; the device ID and circle id go into the query as
			// they are.
			final String url = "http://api.example/Apis/Wx/WiUserEdit.aspx?uniqueNo="+imei+"&os=1&wiQuanId="+wiqid+"&WiUserNo="+Uri.encode(newNick);
			// 请求在后台线程中发出，完成后回到主线程
			new AsyncTask<Void, Void, Void>() {
				private ProgressDialog loadingbar;

				@Override
				protected void onPreExecute() {
					// Indeterminate, non-cancelable dialog that stays up until onPostExecute
					// dismisses it.
					loadingbar = ProgressDialog.show(AlertNickNameActivity.this, "提交中...", "请等待...", true, false);
				}

				@Override
				protected Void doInBackground(Void... params) {
					XMLParser xmlparser = new XMLParser();
					// The reply is ignored, so the success toast appears whenever the task
					// finishes.
					xmlparser.getXmlFromUrl(url);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					loadingbar.dismiss();
					Intent alertintent = new Intent(AlertNickNameActivity.this,CircleDataActivity.class);
					alertintent.putExtra("pos", pos);
					startActivity(alertintent);
					Toast.makeText(getApplicationContext(), "昵称修改成功！", Toast.LENGTH_SHORT).show();
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
					finish();
				}
			}.execute();
			break;
			
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent alertintent = new Intent(this,CircleDataActivity.class);
			alertintent.putExtra("pos", pos);
			startActivity(alertintent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			finish();
		}
		// The key event is still passed on after this activity finishes.
		return super.onKeyDown(keyCode, event);
	}
}
