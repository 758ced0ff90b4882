/*
 * Passes the base popup this menu's layout and the ids of the two buttons whose clicks go to the
 * caller's listener; nothing else is added here.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.view.View.OnClickListener;

/**
 * 团团圈菜单弹出窗口：圈子资料、问卷调查两个按钮交给调用者的监听处理，取消按钮关闭窗口
 */
public class WicirclePopupWindow extends SelectPicPopupWindow {

	public WicirclePopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.wicircle_dialog, R.id.btn_circle_data, R.id.btn_survey_questionnaire);
	}
}
