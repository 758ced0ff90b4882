/*
 * Lets the user pick interest categories from six tiles and saves the picks to AppConfig. Slot i
 * is shared by the tile view, its view id, its "on" drawable and its selected flag. LikeNum counts
 * the selected flags and has to stay in step with them. When isFirst is true, saving goes on to
 * CleanSetActivity and cancel selects all and opens HomeActivity. Otherwise the saved choices are
 * loaded first, and save or cancel just closes the screen.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.AppConfig;

import fentavex.android.common.ToastHelper;
import fentavex.android.common.ViewHelper;

public class LikeSetActivity extends Activity {
	private boolean isFirst;
	/**
	 * 各项是否选中，初始全部选中
	 */
	private boolean[] image_select = { true, true, true, true, true, true };
	/**
	 * Indexed like image_select and button_id. image_on has a seventh entry, at index 6, used as
	 * the unselected background for every tile.
	 */
	private RelativeLayout[] image = new RelativeLayout[6];
	/**按钮点中效果*/
	private int[] image_on = { R.drawable.like_eat_on, R.drawable.like_fun_on,
			R.drawable.like_gy_on, R.drawable.like_xx_on,
			R.drawable.like_go_on, R.drawable.like_shop_on,
			R.drawable.like_unselect };
	private int[] button_id = { R.id.like_eat_button, R.id.like_fun_button,
			R.id.like_gy_button, R.id.like_xx_button, R.id.like_go_button,
			R.id.like_shop_button };
	private Button likeSetNext = null;
	private Button likeSetOut = null;
	private ImageView likeSetBack = null;
	/**已选择的个数*/
	private int LikeNum = 6;
	private TextView tip = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_like_set);
		image[0] = (RelativeLayout) findViewById(R.id.like_eat_button);
		image[1] = (RelativeLayout) findViewById(R.id.like_fun_button);
		image[2] = (RelativeLayout) findViewById(R.id.like_gy_button);
		image[3] = (RelativeLayout) findViewById(R.id.like_xx_button);
		image[4] = (RelativeLayout) findViewById(R.id.like_go_button);
		image[5] = (RelativeLayout) findViewById(R.id.like_shop_button);
		tip = (TextView) findViewById(R.id.like_set_tip);
		likeSetNext = (Button) findViewById(R.id.like_set_next);
		likeSetOut = (Button) findViewById(R.id.like_set_out);
		likeSetBack = (ImageView) findViewById(R.id.like_set_back);
		likeSetBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		Intent intent = getIntent();
		// Requires extras on the intent; getExtras() returning null would throw here.
		isFirst = intent.getExtras().getBoolean("isFirst", false);
		if (!isFirst) {
			likeSetBack.setVisibility(View.VISIBLE);
			likeSetNext.setText("保存设置");
			likeSetOut.setText("取消");
			image_select[0] = AppConfig.getInstance().like_eat;
			image_select[1] = AppConfig.getInstance().like_fun;
			image_select[2] = AppConfig.getInstance().like_gy;
			image_select[3] = AppConfig.getInstance().like_xx;
			image_select[4] = AppConfig.getInstance().like_go;
			image_select[5] = AppConfig.getInstance().like_shop;
			LikeNum = 0;
			// For example, if only eat, fun and go were saved as true, LikeNum ends at 3, those
			// three tiles get their own drawable and the rest get image_on[6].
			for (int i = 0; i < 6; i++)
				if (image_select[i]) {
					image[i].setBackgroundResource(image_on[i]);
					LikeNum++;
				} else
					image[i].setBackgroundResource(image_on[6]);
		}
		for (int i = 0; i < 6; i++)
			image[i].setOnClickListener(new ShowListener());
		likeSetNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least two categories are needed. With 0 or 1 selected, only the tip is shown
				// and nothing is written.
				if (LikeNum >= 2) {
					AppConfig.getInstance().like_eat = image_select[0];
					AppConfig.getInstance().like_fun = image_select[1];
					AppConfig.getInstance().like_gy = image_select[2];
					AppConfig.getInstance().like_xx = image_select[3];
					AppConfig.getInstance().like_go = image_select[4];
					AppConfig.getInstance().like_shop = image_select[5];
					AppConfig.getInstance().save();
					if (isFirst) {
						Intent intent = new Intent(getApplicationContext(),
								CleanSetActivity.class);
						intent.putExtra("isFirst", true);
						startActivity(intent);
					}
					finish();
					ToastHelper.Show(getApplicationContext(), "已保存设置",
							Toast.LENGTH_SHORT, Gravity.CENTER);
				} else {
					tip.setVisibility(View.VISIBLE);
				}
			}
		});
		likeSetOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel puts the screen back to all six selected, whichever mode it is in.
				for (int i = 0; i < 6; i++) {
					image_select[i] = true;
					image[i].setBackgroundResource(image_on[i]);
				}
				// 第一次运行全选并跳主页；从设置进入时取消不改动已保存的选择
				if (isFirst) {
					// Sets all six AppConfig flags to true, matching the all-selected screen.
					AppConfig.getInstance().like_eat = true;
					AppConfig.getInstance().like_fun = true;
					AppConfig.getInstance().like_gy = true;
					AppConfig.getInstance().like_xx = true;
					AppConfig.getInstance().like_go = true;
					AppConfig.getInstance().like_shop = true;
					ViewHelper.startActivity(LikeSetActivity.this,
							HomeActivity.class);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					finish();
				} else {
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the menu has nothing to show.
		return true;
	}
	/**
	 * A single listener type serves all six tiles. It finds the slot by matching the clicked
	 * view's id against button_id, then flips that slot's flag, background and count. Tapping a
	 * selected eat tile sets image_on[6], drops LikeNum from 6 to 5 and sets image_select[0] to
	 * false.
	 */
	private class ShowListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int nbutton_id = v.getId();
			for (int i = 0; i < 6; i++) {
				if (nbutton_id == button_id[i]) {
					if (image_select[i]) {
						v.setBackgroundResource(image_on[6]);
						LikeNum--;
						image_select[i] = false;
					} else {
						v.setBackgroundResource(image_on[i]);
						LikeNum++;
						image_select[i] = true;
					}
				}
			}
		}
	}
}
