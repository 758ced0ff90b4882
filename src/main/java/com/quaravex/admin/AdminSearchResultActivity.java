/*
 * Shows the admin search results held in MsgManager's admin instance (admin_search) through an
 * AdminMsgListAdapter. The back image finishes the activity. Tapping a row opens AdminItem with
 * the row position and type 2.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;

public class AdminSearchResultActivity extends Activity {

	ListView resultListView;
	ImageView backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_result);
		
		resultListView = (ListView)findViewById(R.id.ActivitySearchResult_result_list);
		backBtn = (ImageView)findViewById(R.id.ActivitySearchResult_titlebar_back_img);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdminSearchResultActivity.this.finish();
			}
		});
		
		AdminMsgListAdapter admin_list_adapter = new AdminMsgListAdapter(this, MsgManager.getAdminInstance().admin_search);
		resultListView.setAdapter(admin_list_adapter);
		admin_list_adapter.setStart(0);	//start base(初始化)
		admin_list_adapter.setEnd(MsgManager.getAdminInstance().admin_search.size());	//end base(初始化)
		admin_list_adapter.setToolPos(-1);	//(初始化)
		resultListView.setOnItemClickListener(new ExOnItemClickListener());
	}
	/**
	 * AdminItem receives the row position and a type code as the extras "position" and "type".
	 */
	private void showDetails(int position, int type) {
		Intent intent = new Intent(this, AdminItem.class);
		intent.putExtra("position", position);
		intent.putExtra("type", type);
		this.startActivity(intent);
		System.out.println("pos:"+position);
	}
	
	/**
	 * Every tap on a search-result row passes type 2.
	 */
	private class ExOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showDetails(position, 2);
		}
	}
	
}
