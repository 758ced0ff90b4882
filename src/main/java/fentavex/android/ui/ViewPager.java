/*
 * Adds nothing to the support library's ViewPager. Both constructors pass straight through, one
 * for code and one for layout inflation.
 */
package fentavex.android.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 左右滑动翻页的容器，页面由 {@link ViewPagerAdapter} 提供
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
