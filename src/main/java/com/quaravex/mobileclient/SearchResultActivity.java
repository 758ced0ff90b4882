/*
 * Shows the messages in DataHelper.msgsList and opens a details screen for the tapped row. On
 * create it wires a back button and then binds the list. Before binding, it loads messages from a
 * JSON file on the SD card through the search MsgManager, loads each message's first image,
 * regroups by category and sorts.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgListAdapter;
import com.quaravex.common.MsgManager;

import fentavex.android.common.FileHelper;

public class SearchResultActivity extends Activity {

	public static String cate2 = "";

	ImageView backBtn;
	ListView resultListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		resultListView = (ListView) findViewById(R.id.ActivitySearchResult_result_list);
		backBtn = (ImageView) findViewById(R.id.ActivitySearchResult_titlebar_back_img);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns result code 10 with an empty Intent before finishing, and the slide-out
				// animation is set after finish so it applies to this close.
				setResult(10, intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		getIntentMsg();
	}

	private void getIntentMsg() {
		// The list shows DataHelper.msgsList, and a tap marks and opens the row of that list.
		MsgListAdapter msgListAdapter = new MsgListAdapter(this, DataHelper.msgsList);
		System.out.println("----------" + DataHelper.msgsList.size());
		readPostDatas();
		// The adapter is attached only after readPostDatas returns, so the list is bound once the
		// load attempt has ended, whether it succeeded or failed.
		resultListView.setAdapter(msgListAdapter);
		resultListView.setOnItemClickListener(new ExOnItemClickListener());
	}

	private class ExOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes msgsList directly, which matches the row because the adapter
			// was built on that same list, and the message is marked as no longer new before its
			// details open.
			Msg msg = DataHelper.msgsList.get(position);
			msg.isNew = false;
			showDetails(position, NewDetailsActivity.Type_Search);
		}
	}

	/**
	 * NewDetailsActivity gets the row index and the source type rather than the Msg itself, so the
	 * message travels only as its position in the list.
	 */
	private void showDetails(int position, int type) {
		Intent intent = new Intent(SearchResultActivity.this, NewDetailsActivity.class);
		intent.putExtra("pos", position);
		intent.putExtra("type", type);
		startActivity(intent);
		System.out.println("pos:" + position);
	}

	private void readPostDatas() {
		// Steps run in order: JSON load, first image per message, category regroup, then sort. Any
		// exception stops the remaining steps and is only printed, so the screen still opens.
		try {
			MsgManager msgManager = MsgManager.getSearchInstance();
			msgManager.loadJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));

			for (int i = 0; i < msgManager.msgs.size(); i++) {
				msgManager.msgs.get(i).loadFirstImg();
			}

			msgManager.reloadCategoryMsgs();
			msgManager.sort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
