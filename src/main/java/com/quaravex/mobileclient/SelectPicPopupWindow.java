/*
 * Inflates a layout into a full-width PopupWindow. Each id given in buttons gets the caller's
 * listener, and btn_cancel only dismisses. Subclasses pick the layout and buttons through the
 * protected constructor. The layout must contain btn_cancel and every listed id, since their
 * lookups are used without checks. showAtLocation and dismiss forward to the single window built
 * here.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 名信片分享弹出窗口：从底部弹出，分享按钮交给调用者的监听处理，取消按钮关闭窗口。
 * 其他底部弹出窗口以自己的布局和按钮继承它。
 */
public class SelectPicPopupWindow {

	private final PopupWindow popupWindow;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.post_card_share, R.id.btn_msg_share);
	}

	/** 弹出 layout，buttons 交给 itemsOnClick，btn_cancel 关闭窗口 */
	protected SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick, int layout, int... buttons) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(layout, null);
		Button btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// popupWindow is assigned further down this constructor, which finishes before any
				// click can reach this listener.
				popupWindow.dismiss();
			}
		});
		for (int id : buttons)
			menuView.findViewById(id).setOnClickListener(itemsOnClick);

		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 可点击，点击窗口外部时关闭
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The background is black with alpha 0xb0, a dark see-through backdrop behind the buttons.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/** 在 parent 所在窗口中按 gravity 显示 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
