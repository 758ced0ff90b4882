/*
 * Uses the default header and the load-more footer of the base list. The wrapper forwards both
 * refresh and load-more to a listener of this list's own interface, and the at-top test reads the
 * first visible item recorded by TravelInfomationActivity.
 */
package com.quaravex.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.mobileclient.R;
import com.quaravex.mobileclient.TravelInfomationActivity;

/**
 * Wi圈消息列表：下拉刷新、上拉加载更多
 */
public class TravelInfomationListView extends MyListView {

	public TravelInfomationListView(Context context) {
		this(context, null);
	}

	public TravelInfomationListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.pull_to_refresh_head, R.id.pullhead_arrowImageView,
				R.id.pullhead_progressBar, R.id.pullhead_tipsTextView,
				R.id.pullhead_lastUpdatedTextView, true);
	}

	public interface OnTravelRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setonTravelRefreshListener(final OnTravelRefreshListener listener) {
		// Each call replaces the earlier listener, since the base list holds just one.
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	@Override
	protected int getFirstItemIndex() {
		return TravelInfomationActivity.firstItemIndex;
	}
}
