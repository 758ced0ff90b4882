package com.quaravex.mobileclient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 明信片列表：行号即明信片的序号（没有下拉刷新的列表头）
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
