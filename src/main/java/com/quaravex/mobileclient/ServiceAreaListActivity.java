/*
 * Lists the service areas held in the shared HomeActivity.sameList and, on a tap, opens
 * HotspotListActivity for the chosen area with the coordinates and type this screen received. The
 * adapter reads that same list object, so the rows show whatever HomeActivity put there before
 * launch. Leaving by the title bar button or the back key clears the shared list.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.common.ServiceAreas;

import java.util.ArrayList;

public class ServiceAreaListActivity extends Activity{

	/**
	 * Coordinates and type are copied from the launching Intent and forwarded unchanged to the
	 * hotspot screen; they stay 0.0 and 0 when no extras were sent.
	 */
	private double lat;
	private double lng;
	private int type;
	private ListView serviceAreaList;
	private ImageView backBtn;
	ServiceAreaListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_area_list);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		if (intent != null && bundle != null) {
			lat = bundle.getDouble("lat");
			lng = bundle.getDouble("lng");
			type = bundle.getInt("type");
		}
		
		backBtn = (ImageView) findViewById(R.id.service_area_list_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Clearing still runs after finish() because finish only schedules the close; the
				// shared list is emptied so it does not keep this screen's areas once it closes.
				HomeActivity.sameList.clear();
				ServiceAreaListActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		
		serviceAreaList = (ListView) findViewById(R.id.service_area_listview);
		serviceAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes sameList directly, matching the adapter's backing list,
				// and only the area id, not the object, is passed on with the three forwarded
				// values.
				String serviceAreaId = HomeActivity.sameList.get(position).id;
				Intent i = new Intent(ServiceAreaListActivity.this, HotspotListActivity.class);
				i.putExtra("lat", lat);
				i.putExtra("lng", lng);
				i.putExtra("type", type);
				i.putExtra("serviceAreaId", serviceAreaId);
				startActivity(i);
				ServiceAreaListActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		adapter = new ServiceAreaListAdapter(HomeActivity.sameList);
		serviceAreaList.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Same cleanup as the title bar button, and the call still falls through to
			// super.onKeyDown so the default key handling runs.
			HomeActivity.sameList.clear();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Wraps the passed list without copying it, so it always reflects the shared list's current
	 * contents, and item ids are simply positions.
	 */
	private class ServiceAreaListAdapter extends BaseAdapter {
		
		private ArrayList<ServiceAreas> serviceAreas;
		
		public ServiceAreaListAdapter(ArrayList<ServiceAreas> serviceArea) {
			this.serviceAreas = serviceArea;
		}
		
		@Override
		public int getCount() {
			return serviceAreas.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceAreas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call, and only its text is set from the area's
			// name.
			View view = View.inflate(ServiceAreaListActivity.this, R.layout.service_area_list_item, null);
			TextView serviceName = (TextView) view.findViewById(R.id.service_area_tv);
			ServiceAreas service = serviceAreas.get(position);
			serviceName.setText(service.getName());
			return view;
		}
		
	}
}
