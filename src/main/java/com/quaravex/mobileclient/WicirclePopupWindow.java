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
 * 团团圈菜单弹出窗口：圈子资料、问卷调查两个按钮交给调用者的监听处理，取消按钮关闭窗口
 */
public class WicirclePopupWindow {

	private final PopupWindow popupWindow;

	public WicirclePopupWindow(Activity context, OnClickListener itemsOnClick) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(R.layout.wicircle_dialog, null);
		Button btnCircleData = (Button) menuView.findViewById(R.id.btn_circle_data);
		Button btnQuestionnaire = (Button) menuView.findViewById(R.id.btn_survey_questionnaire);
		Button btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btnCircleData.setOnClickListener(itemsOnClick);
		btnQuestionnaire.setOnClickListener(itemsOnClick);

		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 可点击，点击窗口外部时关闭
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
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
