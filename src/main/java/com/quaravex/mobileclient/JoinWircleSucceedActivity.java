/*
 * Shows a circle found by its id and lets the user join it. onCreate loads the circle from the
 * server into the shared JoinWiQuanManager singleton on a background thread. If the reply is good
 * and the id is not already in the local database, it shows the name, downloads and shows the
 * icon, and arms the skip button. Pressing that button sends the join request. Only on success
 * does it store the nickname in SharedPreferences and write the list rows to the database. Each
 * loadXml call replaces the singleton's resultCode, so every check reads the reply that came just
 * before it.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.admin.GetMessageFromServer;
import com.quaravex.common.JoinWiQuanManager;
import com.quaravex.util.XMLParser;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class JoinWircleSucceedActivity extends Activity {
	private TextView groupName;
	private Button skipButton;
	private EditText nickName;
	private String wiQuanId;
	private ImageView circleBack;
	private String nicknameString;
	private String newnickName;
	private String icon;
	private ImageView groupImageView;
	private List<WiQuanData> sqlData= new ArrayList<WiQuanData>();
	/**
	 * Both helpers are built from this activity as the context; dbHelper is closed in onDestroy.
	 */
	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_data_splash);
		nickName = (EditText) findViewById(R.id.join_circle_tv);
		nickName.setText("WXF"+ RandomNumberGenerator.generateNumber());
		// Opens or creates the SQLite database before dbManager reads it in the lookup callback.
		dbHelper.getReadableDatabase();
		circleBack = (ImageView) findViewById(R.id.circle_data_back);
		circleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent qrIntent = new Intent(JoinWircleSucceedActivity.this,
						WiCircleActivity.class);
				startActivity(qrIntent);
				finish();
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The singleton outlives this activity, so its list is emptied before the new lookup loads
		// into it.
		JoinWiQuanManager.getWiQuanInstance().WiQuanList.clear();
		// Needs a "WiQuanId" extra; with no extras, bundle is null and this line throws.
		wiQuanId = bundle.getString("WiQuanId");
		final String path = "http://api.mobileapp.example/Apis/Wx/WiQuan.aspx?id=" + wiQuanId;
		// 请求在后台线程中发出，结果回到主线程显示
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				XMLParser xmlparser = new XMLParser();
				String xml = xmlparser.getXmlFromUrl(path);
				Document doc = xmlparser.getDomElement(xml);
				JoinWiQuanManager.getWiQuanInstance().loadXml(doc);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A resultCode of "1" counts as failure here and in joinWiQuan; the else branch
				// shows an error toast and closes the screen.
				if (!JoinWiQuanManager.getWiQuanInstance().resultCode
						.equals("1")) {
					sqlData=dbManager.getWiQuanDatas();
					// The icon task's onPostExecute runs on the main thread only after this
					// callback returns, so icon and groupImageView are assigned further down
					// before it reads them.
					getFile();
					// Linear scan of stored circles. If the id matches, the user is sent back to
					// WiCircleActivity and the join UI is never set up.
					for(int i=0;i<sqlData.size();i++){
						String idString=sqlData.get(i).wiquanid;
						if(idString.equals(wiQuanId)){
							Toast.makeText(getApplicationContext(), "您已加入了此团团圈,请不要重复加入!",
									Toast.LENGTH_SHORT).show();
							Intent intentwicircle = new Intent(JoinWircleSucceedActivity.this, WiCircleActivity.class);
							startActivity(intentwicircle);
							finish();
							return;
						}
					}
					// Requires the lookup to have loaded at least one entry; an empty list makes
					// get(0) throw.
					String name = JoinWiQuanManager.getWiQuanInstance().WiQuanList.get(
							0).name;
					icon = JoinWiQuanManager.getWiQuanInstance().WiQuanList
							.get(0).icon;
					groupName = (TextView) findViewById(R.id.joinwiquan_group_name_tv);
					groupImageView = (ImageView) findViewById(R.id.circle_group_img);
					groupName.setText(name);
					skipButton = (Button) findViewById(R.id.join_circle_skip_btn);
					// The listener is attached only after a good lookup, so the button does
					// nothing until then.
					skipButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							final Intent wiquanIntent = new Intent(JoinWircleSucceedActivity.this,
									WiCircleActivity.class);
							nicknameString = nickName.getText().toString().trim();
							// Trimmed, then every remaining whitespace removed, e.g. " WX F1 "
							// becomes "WXF1".
							newnickName=replaceBlank(nicknameString);
							// 加入请求在后台线程中发出；服务器答应之后才记下昵称和团团圈
							new AsyncTask<Void, Void, Boolean>() {
								private ProgressDialog loadingbar;

								@Override
								protected void onPreExecute() {
									// Indeterminate and not cancelable, so the user waits until
									// onPostExecute dismisses it.
									loadingbar = ProgressDialog.show(JoinWircleSucceedActivity.this, "提交中...", "请等待...", true, false);
								}

								@Override
								protected Boolean doInBackground(Void... params) {
									return joinWiQuan();
								}

								@Override
								protected void onPostExecute(Boolean joined) {
									loadingbar.dismiss();
									// On failure nothing is stored and the activity stays open, so
									// the button can be pressed again.
									if (!joined) {
										Toast.makeText(getApplicationContext(), "团团圈已失效或已不可用，请求错误！",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// Keyed by circle id, so joining the same circle again
									// overwrites its nickname; commit writes synchronously.
									SharedPreferences sp = getSharedPreferences("nickname", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = sp.edit();
									edit.putString(wiQuanId, newnickName);
									edit.commit();
									// One database row per entry, taken from whatever WiQuanList
									// holds after the join reply was loaded.
									for(int j=0;j<JoinWiQuanManager.getWiQuanInstance().WiQuanList.size();j++){
										dbManager.add(JoinWiQuanManager.getWiQuanInstance().WiQuanList
												.get(j).id, JoinWiQuanManager.getWiQuanInstance().WiQuanList
												.get(j).name, JoinWiQuanManager
												.getWiQuanInstance().WiQuanList.get(j).icon,
												JoinWiQuanManager.getWiQuanInstance().WiQuanList
												.get(j).intro, JoinWiQuanManager.getWiQuanInstance().WiQuanList
												.get(j).addtime, JoinWiQuanManager.getWiQuanInstance().WiQuanList
												.get(j).starttime, JoinWiQuanManager.getWiQuanInstance().WiQuanList
												.get(j).endtime);
									}
									startActivity(wiquanIntent);
									Toast.makeText(JoinWircleSucceedActivity.this, "加入成功,欢迎您!",
											Toast.LENGTH_LONG).show();
									finish();
								}
							}.execute();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "团团圈已失效或已不可用，请求错误！",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute();
	}
	/**
	 * Removes all whitespace; null gives "". The \s* branch also matches empty runs, which are
	 * replaced by nothing, so "a b\tc" becomes "abc".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			 dest = m.replaceAll("");
		} 
		return dest;
    }
	/**
	 * True when the server answered and its ResultCode is not "1".
	 */
	private boolean joinWiQuan() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId needs the READ_PHONE_STATE permission.
		String imei = telephonyManager.getDeviceId();

		String url = "http://api.mobileapp.example/Apis/Wx/WiQuanJoin.aspx?uniqueNo="
				+ imei + "&os=1" + "&wiQuanId=" + wiQuanId + "&WiUserNo="
				+ newnickName;
		XMLParser xmlparser = new XMLParser();
		// Runs on the AsyncTask worker thread, called from doInBackground, so the network call
		// stays off the main thread.
		Document doc = xmlparser.getDomElement(xmlparser.getXmlFromUrl(url));
		JoinWiQuanManager.getWiQuanInstance().loadXml(doc);
		return !JoinWiQuanManager.getWiQuanInstance().resultCode.equals("1");
	}
	/**
	 * Downloads the singleton's resource files in the background, then decodes the icon from the
	 * QuaravexWiQuan folder on the SD card into groupImageView.
	 */
	public void getFile() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GetMessageFromServer getwiQuanImg = new GetMessageFromServer(
						JoinWiQuanManager.getWiQuanInstance().getResFiles());
				getwiQuanImg.getGroupImage();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
		        // bitmap's memory.
		        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		        bitmapFactoryOptions.inPurgeable = true;
		        bitmapFactoryOptions.inInputShareable = true;
		        
		        try {
		            String filePath = FileHelper.getSdCardPath("//QuaravexWiQuan//"+icon);
		            File file = new File(filePath);
		            File baseDir = new File(FileHelper.getSdCardPath("//QuaravexWiQuan//"));
		            // The canonical path must lie strictly under the base folder. An icon such as
		            // "../x.png" resolves outside it and is only logged. The appended separator
		            // also rejects a sibling folder whose name starts with the same text.
		            if (!file.getCanonicalPath().startsWith(
		            		baseDir.getCanonicalPath() + File.separator)) {
		            	Log.d("test", "[DetailsActivity] 文件路径无效：" + filePath);
		            } else {
		            // The limit is 200 * 1024 = 204800 bytes.
		            if(( file.length() ) > 200 * 1024 )
		            {
		            	Log.d("test", "[DetailsActivity] 文件太大：" + filePath);
		            }
		            // decodeFile returns null for a missing or unreadable file, and
		            // setImageBitmap(null) leaves the view empty.
		            Bitmap bitmap = BitmapFactory.decodeFile(filePath, bitmapFactoryOptions);
		            groupImageView.setImageBitmap(bitmap);
		            }
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};

		task.execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
