/*
 * Shows one stored circle, picked by the index "pos" from the launching intent, using the list
 * loaded from DatabaseManager and a nickname kept in the "nickname" shared preferences under the
 * circle id. The click handler has four actions. It goes back, opens the QR code screen, opens the
 * nickname screen, or asks whether to leave the circle. Leaving deletes the local row, builds the
 * exit URL from the device id, and sends the request on a background thread. Back on the main
 * thread it either returns to WiCircleActivity or closes this screen.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.JoinWiQuanManager;
import com.quaravex.util.XMLParser;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class CircleDataActivity extends Activity implements View.OnClickListener{
	private TextView nickNameEditText;
	private TextView circleNumber;
	private Button circleExitButton;
	private ImageView circleBack;
	private TextView explainTv;
	private ImageView circleQrcode;
	private LinearLayout nickname;
	private String url;
	int pos;
	private ImageView circleImg;
	private TextView circleName;
	private TextView circleCreateTime;
	private TextView circleStartTime;
	private TextView circleEndTime;
	private TextView circleContent;
	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);
	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_data);
		// pos is used as an index into this list, so it finds the right circle only if
		// getWiQuanDatas returns rows in the order the launching screen used.
		sqlData = dbManager.getWiQuanDatas();
		nickNameEditText = (TextView) findViewById(R.id.circle_nickname);
		circleNumber  = (TextView) findViewById(R.id.circle_number);
		circleExitButton = (Button) findViewById(R.id.circle_exit);
		circleExitButton.setOnClickListener(this);
		circleBack = (ImageView) findViewById(R.id.circle_data_back);
		circleBack.setOnClickListener(this);
		
		explainTv = (TextView) findViewById(R.id.circle_explain_content);
		circleQrcode = (ImageView) findViewById(R.id.circle_data_two_dimension_code);
		circleQrcode.setOnClickListener(this);
		explainTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		nickname = (LinearLayout) findViewById(R.id.circle_nickname_ll);
		nickname.setOnClickListener(this);
		circleImg = (ImageView) findViewById(R.id.circle_data_img);
		circleName = (TextView) findViewById(R.id.circle_data_name);
		circleCreateTime = (TextView) findViewById(R.id.circle_create_time);
		circleStartTime = (TextView) findViewById(R.id.circle_start_time);
		circleEndTime = (TextView) findViewById(R.id.circle_end_time);
		circleContent = (TextView) findViewById(R.id.circle_explain_content);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, pos keeps its default 0, and the nickname and number are left empty; the
		// fields below still read sqlData.get(pos).
		if(intent != null && bundle != null){
			pos = bundle.getInt("pos");
			SharedPreferences sp = getSharedPreferences("nickname", MODE_PRIVATE);
			String nicname = sp.getString(sqlData.get(pos).wiquanid, "");
			nickNameEditText.setText(nicname);
			String idString = sqlData.get(pos).wiquanid;
			// For id "42" the loop runs 6 - 2 = 4 times, giving "000042"; an id of six or more
			// characters is shown unchanged.
			StringBuffer sb = new StringBuffer();
			// pad the circle id with leading zeros to six digits
			for (int i=0;i<6-idString.length();i++) {
				sb.append("0");
			}
			sb.append(idString);
			idString = sb.toString();
			circleNumber.setText(idString);
		}
		
		
		// Each time is cut at its own first space, so only the date is shown; a time without a
		// space is shown whole.
		circleName.setText(sqlData.get(pos).name);
		circleCreateTime.setText(sqlData.get(pos).addtime.split(" ")[0]);
		circleStartTime.setText(sqlData.get(pos).starttime.split(" ")[0]);
		circleEndTime.setText(sqlData.get(pos).endtime.split(" ")[0]);
		circleContent.setText(sqlData.get(pos).intro);
		
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		
		// RGB_565 uses 2 bytes per pixel and no alpha, half the memory of the default ARGB_8888.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapFactoryOptions.inPurgeable = true;
		bitmapFactoryOptions.inInputShareable = true;
		
		try {
			String filePath = FileHelper.getSdCardPath("//QuaravexWiQuan//" + sqlData.get(pos).icon);
			File file = new File(filePath);
			// 200 * 1024 = 204800 bytes; a larger file is only logged and is still decoded.
			if (file.length() > 200 * 1024) {
				Log.d("test", "[DetailsActivity] 文件太大：" + filePath);
			}
			// decodeFile returns null when the file is missing or can't be decoded, which leaves
			// the image view empty; other exceptions are printed and ignored.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitmapFactoryOptions);
			circleImg.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_data_back:
			this.finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		case R.id.circle_data_two_dimension_code:
			Intent intent = new Intent(this,QrCodeCardActivity.class);
			// The same index is forwarded, and this screen is closed after the new one starts.
			intent.putExtra("pos", pos);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
			break;
		case R.id.circle_nickname_ll:
			Intent intentAlertNickName = new Intent(this,AlertNickNameActivity.class);
			intentAlertNickName.putExtra("pos", pos);
			startActivity(intentAlertNickName);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
			break;
		case R.id.circle_exit:
			AlertDialog alert  = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定要退出团团圈么？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The local row is deleted before the request is sent, so it stays
								// deleted even when the server reports an error.
								dbManager.delete(sqlData.get(pos).wiquanid);
								// getUrl must run before execute, because doInBackground reads the
								// url field it sets.
								getUrl();
								// 请求在后台线程中发出，结果回到主线程显示
								new AsyncTask<Void, Void, String>() {
									private ProgressDialog loadingbar;

									@Override
									protected void onPreExecute() {
										// The arguments make the dialog indeterminate and not
										// cancelable, so the user waits until onPostExecute
										// dismisses it.
										loadingbar = ProgressDialog.show(CircleDataActivity.this, "提交中...", "请等待...", true, false);
									}

									@Override
									protected String doInBackground(Void... params) {
										XMLParser xmlparser = new XMLParser();
										String xml = xmlparser.getXmlFromUrl(url);
										Document doc = xmlparser.getDomElement(xml);
										// The result is read from the shared JoinWiQuanManager
										// instance, which holds the resultCode parsed by loadXml.
										JoinWiQuanManager.getWiQuanInstance().loadXml(doc);
										return JoinWiQuanManager.getWiQuanInstance().resultCode;
									}

									@Override
									protected void onPostExecute(String resultString) {
										loadingbar.dismiss();
										// Only "1" is treated as an error; any other code counts
										// as a successful exit, and both paths close this screen.
										if (resultString.equals("1")) {
											Toast.makeText(CircleDataActivity.this.getApplicationContext(),
													"数据请求错误！", Toast.LENGTH_SHORT).show();
											finish();
										}
										else {
											Intent intent = new Intent(CircleDataActivity.this,WiCircleActivity.class);
											// FLAG_ACTIVITY_CLEAR_TOP removes the activities above
											// WiCircleActivity when it is already in the back
											// stack.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											Toast.makeText(CircleDataActivity.this.getApplicationContext(),
													"退出成功!", Toast.LENGTH_SHORT).show();
											finish();
										}
									}
								}.execute();
							}
						})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
			alert.show();
			break;

		default:
			break;
		}
		
	}
	private void getUrl(){
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; its value becomes the uniqueNo query
		// parameter.
		String imei = telephonyManager.getDeviceId();
		 url = "http://api.circle-host.example/Apis/Wx/WiQuanExit.aspx?"+"uniqueNo="+imei+"&os=1&wiQuanId="+sqlData.get(pos).wiquanid;
	}
}
