/*
 * Reuses the bottom pop-up with the join layout, sending its QR code and circle number buttons to
 * the caller's listener.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.view.View.OnClickListener;

/**
 * 选择加入团团圈方式的弹出窗口：扫二维码或输入圈号，两个按钮交给调用者的监听处理，取消按钮关闭窗口
 */
public class SelectJoinTtqWayPopWindow extends SelectPicPopupWindow {

	public SelectJoinTtqWayPopWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.join_ttq, R.id.btn_qr_code, R.id.btn_circle_number);
	}
}
