/*
 * Lists Wi-Fi access points as rows showing name, address and description. With extras present, it
 * clears the shared WifiApsManager list, fetches XML for lat, lng and serviceAreaId on a
 * background thread, then loads it into the manager and builds the rows on the UI thread. Without
 * extras it lists whatever the manager already holds. The type extra decides whether leaving also
 * clears HomeActivity.sameList. A scroll listener advances a paging index each time the list comes
 * to rest at its last row.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.WifiApsManager;
import com.quaravex.util.HotSpot;
import com.quaravex.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class HotspotListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView listBack;
	private ListView hotspotListview;
	HotspotListAdapter adapter;
	private ArrayList<HotSpot> hotspots = new ArrayList<HotSpot>();
	
	
	/**
	 * 这个是查询起始位置！
	 */
	int startindex;
	
	/**
	 * 拉一次数据所要的张数！
	 */
	int count;
	
	/**
	 * 最拉到的数据总量！
	 */
	int max=100;
	
	/**
	 * Read from the extras; Type_ServiceArea or Type_Map decides what the back key and back button
	 * clear.
	 */
	private int type;
	
	public static final int Type_ServiceArea = 0;
	public static final int Type_Map = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_list);
		// Paging starts at row 1 and moves in steps of 7.
		startindex = 1;
		count = 7;
		this.setupView();
		this.setListener();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With extras the list is fetched; without them the current contents of WifiApsManager are
		// shown.
		if(intent != null && bundle != null){
			String serviceAreaId = bundle.getString("serviceAreaId");
			double lat = bundle.getDouble("lat");
			double lng = bundle.getDouble("lng");
			this.type = bundle.getInt("type");
			
			// Cleared first so nothing from an earlier query is there when this query's results
			// are loaded.
			WifiApsManager.getWifiInstance().WifiApList.clear();
			// Missing lat or lng read as 0.0, and a missing serviceAreaId is concatenated as the
			// text "null".
			final String url = "http://api.wifiportal.example/Apis/Wx/WifiAp.aspx?lat="+lat+"&lng="+lng+"&serviceAreaId="+serviceAreaId;					
			// 请求在子线程中，列表回到主线程显示
			new Thread(new Runnable() {
				public void run() {
					XMLParser xmlparser = new XMLParser();
					String xml = xmlparser.getXmlFromUrl(url);
					final Document doc = xmlparser.getDomElement(xml);
					// The manager and the list view are touched only on the UI thread; doc is
					// passed on as-is even when the fetch or parse produced nothing.
					runOnUiThread(new Runnable() {
						public void run() {
							WifiApsManager.getWifiInstance().loadXml(doc);
							showHotspots();
						}
					});
				}
			}).start();
		} else {
			showHotspots();
		}
	}

	/** 显示接入点列表 */
	private void showHotspots() {
		// Appends to hotspots without clearing it, then sets a new adapter over that same list.
		for(int i=0;i<WifiApsManager.getWifiInstance().WifiApList.size();i++){
			String mapAddress = WifiApsManager.getWifiInstance().WifiApList.get(i).address;
			String ssid = WifiApsManager.getWifiInstance().WifiApList.get(i).ssid;
			String explain = WifiApsManager.getWifiInstance().WifiApList.get(i).description;
			HotSpot hotSpot=new HotSpot();
			hotSpot.setHotspotname(ssid);
			hotSpot.setHotspotaddress(mapAddress);
			hotSpot.setHotspotexplain(explain);
			hotspots.add(hotSpot);
			}
		adapter = new HotspotListAdapter(hotspots);
		this.hotspotListview.setAdapter(adapter);
	}


	private void setupView() {
		this.listBack = (ImageView) this.findViewById(R.id.list_back);
		this.listBack.setOnClickListener(this);
		
		this.hotspotListview = (ListView) this.findViewById(R.id.hotspot_listview);
		
		
		this.hotspotListview.setOnItemClickListener(this);
		
	}
	public void setListener(){
		this.hotspotListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Only when scrolling stops with the last row visible, for example last
					// visible index 9 of 10 rows.
					int positon = view.getLastVisiblePosition();
					System.out.println("最后一个可见条目的位置 "+positon);
					int totalcount = adapter.getCount();
					System.out.println("listview 条目的数目 "+totalcount);
					if(positon == totalcount-1){
						// Each such rest adds 7; after 15 of them startindex is 106, past max, and
						// the toast appears on every rest from then on.
						startindex = startindex+count;
						if(startindex>max){
							Toast.makeText(getApplicationContext(), "数据已加载到最大条目！", Toast.LENGTH_SHORT).show();
						}
						
					}
					
					break;
				

				default:
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes here and still passes the key to super; for Type_Map it also clears
		// HomeActivity.sameList.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(type == Type_ServiceArea){
				HotspotListActivity.this.finish();
			}else if(type == Type_Map){
				HotspotListActivity.this.finish();
				HomeActivity.sameList.clear();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds the list it is given rather than a copy; addMoreHotspot appends to that list without
	 * notifying the view.
	 */
	private class HotspotListAdapter extends BaseAdapter{

		private List<HotSpot> hotspots;
		
		public HotspotListAdapter(List<HotSpot> hotspots) {
			this.hotspots=hotspots;
		}
		
		/**
		 * 此方法描述的是：给扫描到的 wifi点 添加数据啊！
		 */
		public void addMoreHotspot(List<HotSpot> hotspots){
			
			for (HotSpot hotspot : hotspots) {
				this.hotspots.add(hotspot);
			}
		}
		
		@Override
		public int getCount() {
			
			return hotspots.size();
		}

		@Override
		public Object getItem(int position) {
			
			return hotspots.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row and fills it from the HotSpot at position: the SSID, the address
			// and the description.
			View view = View.inflate(HotspotListActivity.this, R.layout.map_list_item, null);

			TextView wifi_name = (TextView) view.findViewById(R.id.wifi_name);
			TextView wifi_address = (TextView) view.findViewById(R.id.wifi_address);		
			TextView wifi_explain = (TextView) view.findViewById(R.id.wifi_explain);
			HotSpot hotspot = hotspots.get(position);
			wifi_name.setText(hotspot.getHotspotname());
			wifi_address.setText(hotspot.getHotspotaddress());
			wifi_explain.setText(hotspot.getHotspotexplain());
			return view;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.list_back:
			// Any type other than the two constants makes this button do nothing.
			if(type == Type_ServiceArea){
				HotspotListActivity.this.finish();
				HotspotListActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}else if(type == Type_Map){
				HotspotListActivity.this.finish();
				HomeActivity.sameList.clear();
				HotspotListActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
			
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// listview的条目的点击事件！
	}

}
