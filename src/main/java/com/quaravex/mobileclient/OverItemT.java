/*
 * Shows service-area points as tappable markers on a Baidu map and reports taps to a listener.
 * Either constructor fills mGeoList with OverlayItem entries and then calls populate(), after
 * which the base ItemizedOverlay reads them back through size() and createItem(i). A tap on a
 * marker focuses it and hands the item and its point to OnTapListner.onPop. A tap elsewhere on the
 * map calls dismmisPop first and then defers to the base class.
 */
package com.quaravex.mobileclient;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.quaravex.common.ServiceAreas;
import com.quaravex.common.WifiAps;

import java.util.ArrayList;
import java.util.List;

public class OverItemT extends ItemizedOverlay<OverlayItem> {
	
	public ServiceAreas serviceAreas;
	
	/**
	 * 用 mGeoList 来存放每一个POI点及其标记
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public ArrayList<WifiAps> WifiApList = new ArrayList<WifiAps>();
	public ArrayList<ServiceAreas> ServiceAreaList = new ArrayList<ServiceAreas>();
	public WifiAps wifiAps;
	private ArrayList<GeoPoint> mPoiList = null;
	
	
	
	private GeoPoint pt;
	private Context mContext;
	private Drawable marker;
	
	
	private OnTapListner mOnTapListner = null;

	public OverItemT(Drawable marker, Context context, ServiceAreas serviceAreas) {
		
		super(boundCenterBottom(marker));
		this.marker = marker;
		mContext = context;
		this.serviceAreas = serviceAreas;
		
		// lat and lng are decimal-degree strings turned into integer microdegrees, so "39.915"
		// becomes 39915000; a non-numeric string makes parseDouble throw before any item is added.
		GeoPoint geoPoint = new GeoPoint(
				(int)(Double.parseDouble(serviceAreas.lat)*1E6), 
				(int)(Double.parseDouble(serviceAreas.lng)*1E6));
		mGeoList.add(new OverlayItem(geoPoint, serviceAreas.name, serviceAreas.id));
		populate();
	}
	public OverItemT(Drawable marker, Context context,ArrayList<ServiceAreas> poiList, ArrayList<GeoPoint> mPoiList) {
		super(boundCenterBottom(marker));
		this.marker = marker;
		mContext = context;
		//数据是两部分，1，poi list,用来定位， 2，ServiceAreaList 用来展示
		//每个点对应ServiceAreaList中的一项。
		ServiceAreaList = poiList;
		this.mPoiList = mPoiList;
		//mPoiList 中存点列表
		//ServiceAreaList存服务区列表
		
		for(int i=0;i<mPoiList.size();i++){
			mGeoList.add(new OverlayItem(mPoiList.get(i), ServiceAreaList.get(i).name, ServiceAreaList.get(i).id));		
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {

		return (mGeoList.size());
	}

	/**
	 * 获取点击回调接口
	 * 
	 * @return OnTapListner
	 */
	public OnTapListner getmOnTapListner() {
		return mOnTapListner;
	}

	

	public void setmOnTapListner(OnTapListner mOnTapListner) {
		this.mOnTapListner = mOnTapListner;
	}

	/** @description  响应的是给定项目的单击事件。
	 *  @param i : 点击的第几项
	 *  @return onTap(int i) 
	 */
	@Override
	protected boolean onTap(int i) {
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		if (mOnTapListner != null) {//设置点击后的回调
			
			mOnTapListner.onPop( mGeoList.get(i), pt);
		}
		// Returning true marks the tap as consumed; the listener is optional and is skipped when
		// null.
		return true;
	}

	/**
	 * 点击地图其他位置时通知回调关闭弹出框。
	 * @param mGeoPoint
	 * @param mMapView
	 * @return
	 */
	@Override
	public boolean onTap(GeoPoint mGeoPoint, MapView mMapView) {
		if (mOnTapListner != null) {
			mOnTapListner.dismmisPop(mGeoPoint, mMapView);
		}
		return super.onTap(mGeoPoint, mMapView);
	}
	
	/**
	 * 响应的是给定项目的单击事件。
	 * 
	 * */
	public interface OnTapListner {
	
		void onPop(OverlayItem item,GeoPoint WifiGeoPoint);

		void dismmisPop(GeoPoint mGeoPoint, MapView mMapView);
	}

}
