/*
 * Lets horizontal drags reach its children: the down position is stored, and any later move whose
 * horizontal distance from it exceeds the vertical distance is not intercepted.
 */
package com.quaravex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖直滑动的ScrollView：横向滑动留给其中的图片翻页控件
 */
public class CustomVScrollView extends ScrollView {

	private float downX;
	private float downY;

	public CustomVScrollView(Context context) {
		super(context);
	}

	public CustomVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a move 30 px sideways and 10 px down stays with the child, while a tie
			// goes to ScrollView's own check.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
