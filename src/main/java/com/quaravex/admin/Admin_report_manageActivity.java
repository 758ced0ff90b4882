/*
 * Shows a paged list of reports kept in the shared admin MsgManager. onCreate starts one
 * GetReportData fetch, and after that every stop of scrolling asks for another page while
 * MsgManager's flag_3 is set. The isloading field keeps a second scroll fetch from starting before
 * the current one finishes. Each fetch reads its offset from MsgManager, calls
 * PostBigToServer.get_re, and saves the next offset only on success. It then rebinds the adapter
 * to getRes and hides the footer. Tapping a row opens the detail screen with that row's position.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;

import fentavex.android.common.ToastHelper;

public class Admin_report_manageActivity extends Activity {
	private AdminResListAdapter adapter;
	private ListView reportList;
	private ViewGroup foot;
	private int start = 0;
	private ImageView back;
	private int myresult = 0;
	private boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_report_manage);
		reportList = (ListView) findViewById(R.id.admin_report_control_list);

		reportList.setDivider(new ColorDrawable(Color.parseColor("#ededeb")));
		// 脚布局
		foot = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.admin_foot, null);
		// The footer is the loading bar: showbar and disbar toggle its visibility around each
		// fetch.
		reportList.addFooterView(foot);
		reportList.setDividerHeight(1);
		back = (ImageView) findViewById(R.id.admin_report_control_back);
		adapter = new AdminResListAdapter(this, MsgManager.getAdminInstance()
				.getRes());
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				adapter.cleanCache();

				Admin_report_manageActivity.this.finish();
			}
		});
		reportList.setAdapter(adapter);
		reportList.setOnItemClickListener(new ItemListener());
		View back = findViewById(R.id.admin_report_control_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		new GetReportData().execute();
		reportList.setOnScrollListener(new OnScrollListener() {
			// s and e hold the first visible position and the position just past the last visible
			// one, as of the latest onScroll. For example, a first visible item of 3 with 7 items
			// visible gives s = 3 and e = 10.
			int s = 0;
			int e = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.setStart(s);
					adapter.setEnd(e);
					adapter.setToolPos(-1);
					// No bottom check is made here. Any return to idle, wherever the list stands,
					// requests a page while flag_3 is true. Once flag_3 is false, a toast says
					// that all data is loaded.
					if (MsgManager.getAdminInstance().isFlag_3()) {

						showbar();

							if (!isloading) {
								new GetReportData().execute();
								isloading = true;
						}
					} else {
						ToastHelper.Show(Admin_report_manageActivity.this,
								"数据加载完毕", Toast.LENGTH_SHORT,
								Gravity.CENTER);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				s = firstVisibleItem;
				e = firstVisibleItem + visibleItemCount;
			}
		});
	}

	public void showdetail(int position) {
		Intent intent = new Intent();
		intent.setClass(this, AdminReportManageDetailActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);

	}

	private class GetReportData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The offset comes from MsgManager on every run, not from the field. For example,
				// a report_start of 20 requests offset 20, and start becomes 30. That 30 is stored
				// only if the result is 0, so after a failure the next fetch asks for offset 20
				// again.
				start = MsgManager.getAdminInstance().getReport_start();

				 myresult = PostBigToServer.get_re("null",start);
				
				start += 10;
				if (myresult == 0) {
					MsgManager.getAdminInstance().setReport_start(start);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// 更新ui
			System.out.println("举报列表大小-----"
					+ MsgManager.getAdminInstance().admin_re.size());
			// The adapter is rebound even when the fetch failed, showing whatever getRes currently
			// holds.
			adapter.changelist(MsgManager.getAdminInstance().getRes());
			adapter.setToolPos(-1);
			disbar();
			// isloading is cleared either way, so a later scroll asks again after a failed page.
			if (myresult == 2) {
				ToastHelper.Show(
						Admin_report_manageActivity.this,
						"信息加载失败，请检查网络状态",
						Toast.LENGTH_SHORT, Gravity.CENTER);
				disbar();
				isloading = false;
			}else{
				isloading = false;
			}

			
		}
	}

	public void disbar() {
		foot.setVisibility(View.GONE);
	
	}

	public void showbar() {
		foot.setVisibility(View.VISIBLE);

	}

	class ItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The list position is passed on as the "position" extra.
			showdetail(position);

		}

	}

}
