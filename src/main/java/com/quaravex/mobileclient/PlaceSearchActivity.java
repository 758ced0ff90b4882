/*
 * Search start page: each category tile, or the typed keyword, opens ClassifyActivity with that
 * keyword. Whatever "Id" the classify page returns is passed back to this page's own caller before
 * this page closes. A text watcher labels the single button as search while there is text and as
 * cancel when the box is empty. onClick uses the same empty check to choose between searching and
 * closing.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/* 
 * project:地点查询页面
 * 
*/
public class PlaceSearchActivity extends Activity implements View.OnClickListener {
	private RelativeLayout searchFood;
	private RelativeLayout searchRecreation;
	private RelativeLayout searchTraffic;
	private RelativeLayout searchScenic;
	private RelativeLayout searchBank;
	private RelativeLayout searchShopping;
	private RelativeLayout searchHotel;
	private RelativeLayout searchMore;
	private Button searchBtn;
	private EditText keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placesearch);
		init();

	}

	/** 初始化控件 */
	private void init() {
		searchMore = (RelativeLayout)findViewById(R.id.search_place_more);
		
		searchBtn = (Button) findViewById(R.id.search_place_btn);
		keyWord = (EditText) findViewById(R.id.Search_place_edt);
		searchFood = (RelativeLayout) findViewById(R.id.search_place_food_rl);
		searchRecreation = (RelativeLayout) findViewById(R.id.search_place_recreation_rl);
		searchTraffic = (RelativeLayout) findViewById(R.id.search_place_traffic_rl);
		searchScenic = (RelativeLayout) findViewById(R.id.search_palce_scenic_rl);
		searchBank = (RelativeLayout) findViewById(R.id.search_place_bank_rl);
		searchShopping = (RelativeLayout) findViewById(R.id.search_place_shopping_rl);
		searchHotel = (RelativeLayout) findViewById(R.id.search_place_hotel_rl);
		// 设置监听
		searchMore.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		keyWord.setOnClickListener(this);
		searchFood.setOnClickListener(this);
		searchRecreation.setOnClickListener(this);
		searchTraffic.setOnClickListener(this);
		searchScenic.setOnClickListener(this);
		searchBank.setOnClickListener(this);
		searchShopping.setOnClickListener(this);
		searchHotel.setOnClickListener(this);
		setKeywordInputListener();
	}

	/**
	 * 动态检测关键字输入框变化,根据实际情况修改查询按钮文字
	 */
	private void setKeywordInputListener() {
		keyWord.addTextChangedListener(new TextWatcher() {
			/**
			 * 监听输入框内容的变化
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count > 0 means characters were inserted, so typing "a" gives count 1 and the
				// label becomes search; deleting the last character leaves length 0 and the label
				// becomes cancel, while deleting only part of the text keeps the current label.
				if (count > 0) {
					searchBtn.setText("搜索");
				}
				if (s.length() == 0) {
					searchBtn.setText("取消");
				}
			}

			/**
			 * 监听输入框内容的变化前
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 监听输入框内容的变化后
			 */
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	// 响应点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search_place_btn:
			// 有关键字时按钮为“搜索”，否则为“取消”
			if (keyWord.getText().length() > 0) {
				Search(keyWord.getText().toString());
			} else {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
			break;

		// Each tile sends a fixed keyword to Search, the same path the typed keyword takes.
		case R.id.search_place_food_rl:
			// 美食
			Search("美食");
			break;
		case R.id.search_place_recreation_rl:
			// 娱乐
			Search("娱乐");
			break;
		case R.id.search_place_traffic_rl:
			// 交通
			Search("交通");
			break;
		case R.id.search_palce_scenic_rl:
			// 游玩地点
			Search("游玩");
			break;
		case R.id.search_place_bank_rl:
			// 银行
			Search("银行");
			break;
		case R.id.search_place_shopping_rl:
			Search("购物");
			break;
		case R.id.search_place_hotel_rl:
			Search("住宿");
			break;
		case R.id.search_place_more:
			Search("其他——");
			break;
		default:
			break;
		}

	}

	/* 定向到附近查询typeActivity */
	public void Search(String keyword) {
		// The keyword travels under the key "keyWord", and request code 30 is what
		// onActivityResult receives back; the transition is overridden right after the start call
		// so it applies to this launch.
		Intent intent = new Intent(PlaceSearchActivity.this,
				ClassifyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", keyword);
		intent.putExtras(bundle);
		startActivityForResult(intent, 30);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	// 跳转到分类页面
	private void classify() {
		Intent intent = new Intent(PlaceSearchActivity.this,
				ClassifyActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an extra named "Id" is relayed, re-sent with result code 30; the page finishes
		// whether or not one came back, so returning from ClassifyActivity always closes this page
		// too.
		if (data != null) {
			if (data.getExtras().containsKey("Id")) {
				String id = data.getExtras().getString("Id");
				Intent intent = new Intent();
				intent.putExtra("Id", id);
				setResult(30, intent);
			}
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
