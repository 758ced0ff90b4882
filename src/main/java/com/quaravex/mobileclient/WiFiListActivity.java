/*
 * Shows nearby WiFi networks in wifiList, which refreshList rebuilds in place and WifiAdapter
 * reads. refreshList runs at start, on every scan-results broadcast, and on pull-to-refresh. The
 * receiver is registered in onCreate and removed in onDestroy. Each rebuild drops empty SSIDs,
 * sorts by signal, records the connected SSID, and then notifies the adapter. Because the receiver
 * runs on the main thread, the list is only changed on the thread that draws it.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.ui.MyListView;
import com.quaravex.ui.WiFiListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 附近的 WiFi 列表：显示 WifiManager 扫描到的网络（信号强的在前，标出当前连接的网络），
 * 每次系统送来新的扫描结果时刷新；下拉列表时重新扫描并刷新。
 */
public class WiFiListActivity extends Activity {
	private WifiManager wifiManager;
	private final List<ScanResult> wifiList = new ArrayList<ScanResult>();
	private String connectedSsid = null;
	private WifiAdapter adapter;

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_list);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		findViewById(R.id.wifi_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		final WiFiListView listView = (WiFiListView) findViewById(R.id.wifi_listview);
		adapter = new WifiAdapter();
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				wifiManager.startScan();
				// startScan returns at once, so this shows the previous results. The new ones
				// arrive later through scanReceiver.
				refreshList();
				listView.onRefreshComplete();
			}

			@Override
			public void onLoadMore() {
			}
		});

		// Registering before startScan means the broadcast for this scan is not missed. The first
		// refreshList shows whatever results are already cached.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		refreshList();
		wifiManager.startScan();
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered, and that is ignored
			// here.
			unregisterReceiver(scanReceiver);
		} catch (Exception e) {}
		super.onDestroy();
	}

	/** 重新读取扫描结果和当前连接 */
	private void refreshList() {
		wifiList.clear();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Networks with an empty SSID (hidden ones) are left out.
				if (result.SSID != null && result.SSID.length() > 0) {
					wifiList.add(result);
				}
			}
		}
		Collections.sort(wifiList, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult a, ScanResult b) {
				// level is in dBm, a negative number, so b - a sorts strongest first; for example,
				// -40 comes before -70.
				return b.level - a.level;
			}
		});
		WifiInfo info = wifiManager.getConnectionInfo();
		connectedSsid = null;
		// Stripping the quotes lets it equal ScanResult.SSID, so "\"Home\"" becomes Home.
		if (info != null && info.getSSID() != null) {
			// Newer systems return the SSID in double quotes.
			connectedSsid = info.getSSID().replace("\"", "");
		}
		adapter.notifyDataSetChanged();
	}

	private class WifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.wifi_list_item, parent, false);
			}
			ScanResult result = wifiList.get(position);
			((TextView) convertView.findViewById(R.id.wifi_name)).setText(result.SSID);
			ImageView levelImg = (ImageView) convertView.findViewById(R.id.wifi_level);
			// With 3 levels the result is 0, 1 or 2, and default covers 2.
			switch (WifiManager.calculateSignalLevel(result.level, 3)) {
			case 0:
				levelImg.setImageResource(R.drawable.wifi_1);
				break;
			case 1:
				levelImg.setImageResource(R.drawable.wifi_2);
				break;
			default:
				levelImg.setImageResource(R.drawable.wifi_3);
				break;
			}
			// Every row whose SSID matches is marked, so access points sharing one name all show
			// as connected.
			convertView.findViewById(R.id.connected).setVisibility(
					result.SSID.equals(connectedSsid) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
