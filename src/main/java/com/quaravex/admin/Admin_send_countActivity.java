/*
 * Shows paged push statistics from the shared admin MsgManager, along with running totals.
 * onCreate shows the footer and starts GetSendData. After that, a new page is requested only when
 * scrolling stops with the last row visible, flag_2 is set, and no fetch is running. Each fetch
 * calls PostBigToServer.get_ms at send_start and advances the offset by 10 only on result 0. It
 * then updates the totals from MsgManager, sorts with sort2 and rebinds the adapter. After any
 * result other than 2, a GetSendFile task downloads the send files through
 * PostBigToServer.down_send_im.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;

import fentavex.android.common.ToastHelper;

public class Admin_send_countActivity extends Activity {

	private AdminMSListAdapter adapter;
	private ListView sendList;
	private ViewGroup foot;
	private TextView time, size;
	private Handler handler;
	private int start = 0;
	private boolean flag = false;
	private  ImageView back;
	private int myresult = 0;
	private boolean isloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_send_count);
		sendList = (ListView) findViewById(R.id.admin_send_count_list);
		
		sendList.setDivider(new ColorDrawable(Color.parseColor("#ededeb")));
		// 脚布局
		foot = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.admin_foot, null);
		sendList.addFooterView(foot);
		sendList.setDividerHeight(1);
		adapter = new AdminMSListAdapter(this, MsgManager.getAdminInstance().admin_ms);
		
		sendList.setAdapter(adapter);
		time = (TextView) findViewById(R.id.admin_send_count_send);
		// These labels are placeholders until the first fetch fills in the counts in
		// onPostExecute.
		time.setText("总推送：次");
		size = (TextView) findViewById(R.id.admin_send_count_flow);
		size.setText("总流量：M");
		// The footer is shown at once because the first fetch starts a few lines below.
		showbar();
		back = (ImageView) findViewById(R.id.admin_send_count_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		new GetSendData().execute();
		sendList.setOnScrollListener(new OnScrollListener() {
			int s = 0;
			int e = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.setStart(s);
					adapter.setEnd(e);
					adapter.setToolPos(-1);
					// getCount includes the footer row, so this fires only when the list is
					// scrolled to its very end. For example, with 10 rows and the footer, getCount
					// is 11, and the last visible position must be 10.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (MsgManager.getAdminInstance().isFlag_2()) {
							
								showbar();
							
							if (!isloading) {
								new GetSendData().execute();
								isloading = true;
							}
						}else{
							ToastHelper.Show(Admin_send_countActivity.this, "数据加载完毕", Toast.LENGTH_SHORT, Gravity.CENTER);
						}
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
	private class GetSendData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// send_start is re-read from MsgManager each run. It is saved as start + 10 only
				// when myresult is 0, so after a failure the next fetch repeats the same offset.
				start = MsgManager.getAdminInstance().getSend_start();
				
				myresult = PostBigToServer.get_ms("http://test01.host.example:8014/Apis/Wx/GetStatistics.aspx",
						start);
				start += 10;
				if (myresult == 0) {
					MsgManager.getAdminInstance().setSend_start(start);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 更新ui
			
			time.setText("总推送" + 
					MsgManager.getAdminInstance().time + "次");
			size.setText("总流量 " + 
					MsgManager.getAdminInstance().size/1024 + "M");
			// sort2 runs before changelist, so the rebound list shows the sorted admin_ms.
			MsgManager.getAdminInstance().sort2();
			adapter.changelist(MsgManager.getAdminInstance().admin_ms);
			adapter.setToolPos(-1);
			if (myresult == 2) {
				ToastHelper.Show(
						Admin_send_countActivity.this,
						"信息加载失败，请检查网络状态",
						Toast.LENGTH_SHORT, Gravity.CENTER);
				
				disbar();
				// Cleared here too, so a later scroll asks for the failed page again.
				isloading = false;
			} else {
				disbar();
				isloading = false;
				// File downloads start only after a fetch that did not return 2. They run on a
				// separate background task, so the list is already showing by then.
				new GetSendFile().execute();
			}
			
		}
	}
	
	private class GetSendFile extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PostBigToServer.down_send_im(MsgManager.getAdminInstance().getSendFiles());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The tool position is reset once the downloads finish, after the rows have been
			// rebound.
			adapter.setToolPos(-1);
		}
		
	}
	public void disbar() {
		foot.setVisibility(View.GONE);

	}

	public void showbar() {
		foot.setVisibility(View.VISIBLE);

	}
}
