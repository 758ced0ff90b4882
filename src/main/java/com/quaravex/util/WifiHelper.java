/*
 * Wraps a WifiAdmin to switch Wi-Fi on and off and turn scan results into Hot_Point_Info entries.
 * getData uses the shared Detail counter map to give repeated SSIDs numbered suffixes, and keeps a
 * copy in lastScan so getInfo can look entries up by position afterwards.
 */
package com.quaravex.util;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiHelper {
	private List<Hot_Point_Info> data=new ArrayList<Hot_Point_Info>();
	
	private List<Hot_Point_Info> lastScan=new ArrayList<Hot_Point_Info>();
	
	private static WifiAdmin wifiAdmin;
	private static WifiHelper wifiManager;
	public static String bssid="";
	/**
	 * The first call creates both singletons; the context passed to any later call is not used.
	 */
	public static WifiHelper getWifiManager(Context context){
		if(null==wifiManager){
			wifiManager=new WifiHelper();
			wifiAdmin = new WifiAdmin(context);
		}
		return wifiManager;
	}

	public void init(){
		wifiAdmin.OpenWifi();
	}
	
	public List<Hot_Point_Info> getData() {
		wifiAdmin.StartScan();
		data.clear();
		
		HashMap<String, Integer> all = Detail.getInstance().getAll();
		all.clear();
		List<ScanResult> mWifiList =wifiAdmin.GetWifiList();
		System.out.println("列表大小----"+mWifiList.size());
		for(int i=0;i<mWifiList.size();i++){
			ScanResult tmp=mWifiList.get(i);
			
			Hot_Point_Info point=new Hot_Point_Info();
			
			//同名热点加序号后缀
			Integer index = all.get(tmp.SSID);
			
			String last="";
			if(null==index){
				all.put(tmp.SSID, 1);
			}else{
				last="_"+index;
				all.put(tmp.SSID, ++index);
			}
			
			point.ssid = tmp.SSID+last;
			point.mac = tmp.BSSID;
			point.level = tmp.level;
			data.add(point);
		}
		// lastScan keeps a copy of the last result, so getInfo indexes match the list the caller
		// received. data itself is cleared and reused on every call.
		lastScan.clear();
		lastScan.addAll(data);
		return data;
	}
	
	/**
	 * 获取当前连接的BSSID
	 * @return
	 */
	public String getConnectMac(){
		// Also kept in the static bssid field.
		bssid = wifiAdmin.GetBSSID();
		return bssid;
	}
	
	public int getWifiState(){
		return wifiAdmin.getWifiState();
	}
	
	public void close(){
		wifiAdmin.CloseWifi();
	}
	
	public void open(){
		wifiAdmin.OpenWifi();
	}

	public Hot_Point_Info getInfo(int index){
		// Throws IndexOutOfBoundsException when index is outside the last scan, including before
		// any getData call.
		return lastScan.get(index);
	}

	public List<Hot_Point_Info> getLastScan() {
		return lastScan;
	}
}
