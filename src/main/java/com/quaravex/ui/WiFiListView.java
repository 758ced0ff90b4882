/*
 * Uses the Wi-Fi header layout and no footer, so only refresh works; it tests the top with its own
 * first visible position rather than a screen's shared field.
 */
package com.quaravex.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quaravex.mobileclient.R;

/**
 * WiFi列表：下拉刷新（没有“加载更多”的列表尾）
 */
public class WiFiListView extends MyListView {

	public WiFiListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.wifi_pull_to_refresh_head, R.id.wifi_pullhead_arrowImageView,
				R.id.wifi_pullhead_progressBar, R.id.wifi_pullhead_tipsTextView,
				R.id.wifi_pullhead_lastUpdatedTextView, false);
	}

	@Override
	protected int getFirstItemIndex() {
		return getFirstVisiblePosition();
	}
}
