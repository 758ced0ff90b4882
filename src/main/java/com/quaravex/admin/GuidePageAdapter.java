/*
 * Passes the page views straight to ViewPagerAdapter and adds nothing of its own.
 */
package com.quaravex.admin;

import android.view.View;

import fentavex.android.ui.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 管理首页的两页列表（未推送、已推送）
 */
public class GuidePageAdapter extends ViewPagerAdapter {

	public GuidePageAdapter(ArrayList<View> pageViews) {
		super(pageViews);
	}
}
