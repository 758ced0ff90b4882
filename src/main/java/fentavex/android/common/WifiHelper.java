package fentavex.android.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the system WifiManager. com.quaravex.util.WifiAdmin is this class under its other name.
 */
public class WifiHelper {
	private WifiManager wifiManager;

	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager GetWifiManager() {
		return wifiManager;
	}

	public void OpenWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void CloseWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public void StartScan() {
		wifiManager.startScan();
	}

	/**
	 * Results of the latest scan; an empty list when there are none.
	 */
	public List<ScanResult> GetWifiList() {
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	/**
	 * BSSID of the connected access point, or "" when there is none.
	 */
	public String GetBSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String bssid = info == null ? null : info.getBSSID();
		return bssid == null ? "" : bssid;
	}
}
