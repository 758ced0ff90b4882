/*
 * Postcard home page: it downloads the postcard list XML for the current Wi-Fi access point and
 * device, caches it on external storage, loads it into the shared PostCardManager list and shows
 * it in a list view. onCreate starts downloadThread to fetch and write postcard.xml. PullToGetData
 * then waits for that thread, parses whichever file is on disk, and chains into getFirstImageFile,
 * which fetches the first image and only then builds the adapter. Choosing a postcard in the
 * big-image page returns its position, which is swapped to index 0 of the shared list before the
 * whole load chain runs again.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.admin.GetMessageFromServer;
import com.quaravex.common.PostCard;
import com.quaravex.common.PostCardListAdapter;
import com.quaravex.common.PostCardManager;
import com.quaravex.ui.MyListView;

import fentavex.android.common.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 明信片首页
 * */
public class PostCardActivity extends Activity implements View.OnClickListener {

	// 明信片下载按钮
	private ImageView editPostcard;
	/**
	 * Static, so the adapter and its list copy are shared by every instance of this activity and
	 * outlive it.
	 */
	private static PostCardListAdapter postCardAdapter = null;
	private static ArrayList<PostCard> postcardList = null;

	private MyListView postCardListview = null;
	private boolean isConected = false;
	private ProgressDialog dialog = null;
	private ProgressBar progressBar = null;

	/**
	 * Index of the previously applied postcard found in onCreate.
	 */
	int postpos;

	private ImageView postBack;
	private PostCard postCard = null;
	/**
	 * Reused as the empty result intent sent back with code 20 when the back button is pressed.
	 */
	Intent intent = new Intent();
	private Thread downloadThread; // 下载明信片列表XML，PullToGetData等它写完再读

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcard);

		postBack = (ImageView) findViewById(R.id.post_card_back);
		postBack.setOnClickListener(this);
		postCardListview = (MyListView) findViewById(R.id.post_card);
		
		downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					getPostCard();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		downloadThread.start();

		
		
		SharedPreferences preferences = PostCardActivity.this
				.getSharedPreferences("pre", Context.MODE_PRIVATE);
		String applyId = preferences.getString("applyed", "");
		// Walks the shared list for the id saved under "applyed" and swaps that entry with index
		// 0, so the applied postcard leads the list before it is shown.
		for (int i = 0; i < PostCardManager.getPostCardInstance().postcards
				.size(); i++) {
			String idString = PostCardManager.getPostCardInstance().postcards
					.get(i).id;
			if (applyId.equals(idString)) {
				postpos = i;
				postCard = PostCardManager.getPostCardInstance().postcards
						.get(0);
				PostCardManager
						.getPostCardInstance().postcards
						.set(0,
								PostCardManager.getPostCardInstance().postcards
										.get(postpos));
				PostCardManager.getPostCardInstance().postcards.set(postpos,
						postCard);
			}
		}

		// 处理下载明信片列表
		new PullToGetData().execute();

		// 设置listview点击和长点击监听事件
		postCardListview.setOnItemClickListener(new PCOnItemClickListener());
		postCardListview
				.setOnItemLongClickListener(new ExOnItemLongClickListener());
	}
		/** 获取明信片列表 **/
	private void getPostCard() throws Exception {
		// 获取设备IMEI
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		
		//取得WifiManager对象
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		//取得WifiInfo对象 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The access point identifier and the IMEI are sent as query parameters, with os fixed at
		// 1.
		String wifiAddress = wifiInfo.getBSSID();
		
		// 初始化urltext
		String urlTxt = "http://api.mobileclient.example/Apis/Wx/Postcard.aspx?" + "bssid="
				+ wifiAddress +"&uniqueNo="+imei+ "&os=1";

		// 请求明信片资源XML信息
		String postcard = getTextContent(urlTxt, "UTF-8");
		URLEncoder.encode(urlTxt, "UTF-8");
		if (postcard == null) {
			return; // 没有取到列表时保留原有的缓存文件
		}

		// Overwrites postcard.xml in the QuaravexClient folder of external storage; PullToGetData
		// reads this same path after joining the thread.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "//QuaravexClient//", "postcard.xml");
		FileOutputStream stream = new FileOutputStream(file);
		OutputStreamWriter writer = new OutputStreamWriter(stream);

		writer.write(postcard);
		writer.flush();
		writer.close();

		
	}

	public static String getTextContent(String urlpath,
			String encoding) throws Exception {
		// Only a 200 response is read, with a six-second connect timeout; any other status returns
		// null, which getPostCard treats as a signal to keep the cached file.
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6 * 1000);
		if (conn.getResponseCode() == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] data = readStream(inStream);
			return new String(data, encoding);
		}
		return null;
	}

	/**
	 * 从输入流中获取数据
	 * 
	 * @param inStream
	 *            输入流
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies in 1024-byte chunks until read returns -1, then closes both streams, so the
		// caller must not reuse inStream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.post_card_back:
			setResult(20, intent);
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			break;
		}
	}

	private void showMsg(Object obj) {
		System.out.println(obj);
	}

	// 下载第一张明信片
	private void getFirstImageFile() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Runs on the UI thread after the image download; the adapter gets a copy of the
				// manager's list, so later swaps in the manager are only seen when this runs
				// again.
				postcardList = new ArrayList<PostCard>(
						PostCardManager.getPostCardInstance().postcards);
				postCardAdapter = new PostCardListAdapter(
						PostCardActivity.this, postcardList);
				postCardListview.setAdapter(postCardAdapter);
				postCardAdapter.notifyDataSetChanged();

				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(PostCardActivity.this, "",
						"正在下载明信片...", true);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// 下载第一张明信片图片
				GetMessageFromServer gFile = new GetMessageFromServer(
						PostCardManager.getPostCardInstance().getResFiles());
				gFile.getFirstImageFile();
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute();
	}

	// 读取明信片XML
	private void readXmlDatas() {
		try {
			PostCardManager.getPostCardInstance().loadXml(
					FileHelper.getSdCardPath("//QuaravexClient//postcard.xml"));
			return;
		} catch (Exception e) {
			e.printStackTrace();
			showMsg("[readPostDatas()] error:" + e.getMessage());
		}
	}

	private class PullToGetData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(PostCardActivity.this, "", "正在加载数据...",
					true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// join blocks this background thread, not the UI, until getPostCard has finished
				// or failed; if it failed, the older cached file is parsed instead, when one
				// exists.
				downloadThread.join(); // 等下载写完postcard.xml
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (FileHelper.exist(FileHelper.getSdCardPath("//QuaravexClient//postcard.xml"))) {
				readXmlDatas();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			/** 释放Dialog资源 **/
			if (dialog != null) {
				dialog.dismiss();
			}
			// Starts the image step only after the list is loaded, since its background work
			// builds its request from PostCardManager.getResFiles().
			getFirstImageFile();
		}
	}

	// 响应listview点击事件
	private class PCOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the second row (position 2) gives index 1, so button id 20001 and text id
			// 40001 are looked up; a visible button makes the tap show a download-first toast
			// instead of opening details.
			position = position - 1; // 第0行是列表头
			Button apply = (Button) view.findViewById(position + 20000);

			TextView postcardTv = (TextView) view.findViewById(40000 +position);
			String postCardName = postcardTv.getText().toString().trim();
			if (apply.getVisibility() != View.GONE) {
				Toast.makeText(PostCardActivity.this, "请先下载...",
						Toast.LENGTH_LONG).show();
			} else {
				showDetails(position,postCardName);
			}

			overridePendingTransition(R.anim.left_in, R.anim.left_out);

		}

	}

	/**
	 * @param position
	 */
	@SuppressWarnings("unused")
	private void showDetails(int position, String postcardName) {

		Intent intent = new Intent(PostCardActivity.this,
				PostCardBigImageActivity.class);
		// 把该条记录的position传过去
		intent.putExtra("pos", position);
		intent.putExtra("postcardName",postcardName);
		// Request code 100 is matched in onActivityResult, which expects "pos" back.
		startActivityForResult(intent, 100);

	}

	// 响应listview长按事件
	private class ExOnItemLongClickListener implements
			AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// 长按弹出道具框
			showMsg("OnItemLongClickListener:" + (position - 1));
			// Only a long press on the list with id ExList_1 updates the adapter's tool position,
			// using the same header-adjusted index; returning true keeps the press from also
			// firing a click.
			switch (parent.getId()) {
			case R.id.ExList_1:
				postCardAdapter.setToolPos(position - 1);
				break;
			}
			return true;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:// 接收从子activity中返回的数据
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// With pos 3, entries 3 and 0 of the shared list swap, view 30003 becomes
					// visible and every other index's view 30000+i is hidden, then the list is
					// reloaded; pos 0 skips the swap.
					int pos = bundle.getInt("pos");

					ImageView iv_apply = (ImageView) this
							.findViewById(pos + 30000);
					PostCard post = new PostCard();

					if (pos != 0) {
						post = PostCardManager.getPostCardInstance().postcards
								.get(0);

						PostCardManager
								.getPostCardInstance().postcards.set(
										0,
										PostCardManager
												.getPostCardInstance().postcards
												.get(pos));

						PostCardManager.getPostCardInstance().postcards.set(
								pos, post);
					}

					for (int i = 0; i < PostCardManager.getPostCardInstance().postcards
							.size(); i++) {
						if (i == pos) {
							findViewById(pos + 30000).setVisibility(View.VISIBLE);
						} else {
							findViewById(i + 30000).setVisibility(View.GONE);
						}

					}
					iv_apply.setVisibility(View.VISIBLE);
					new PullToGetData().execute();
					break;
				} else {
					// With data but no extras, the method returns without calling super.
					return;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
