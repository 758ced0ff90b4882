/*
 * Pull-to-refresh list using the admin header layout and no footer. The wrapper forwards only
 * refreshes to the caller and ignores load-more, and pulling starts only when the admin screen's
 * recorded first visible item is 0.
 */
package com.quaravex.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.admin.AdminMain;
import com.quaravex.mobileclient.R;

/**
 * 管理端的消息列表：下拉刷新（加载更多由管理首页自己处理）
 */
public class AdminListView extends MyListView {

	public AdminListView(Context context) {
		this(context, null);
	}

	public AdminListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.admin_list_head, R.id.widget32, R.id.widget49,
				R.id.week, R.id.data, false);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	protected int getFirstItemIndex() {
		return AdminMain.firstItemIndex;
	}
}
