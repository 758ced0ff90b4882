/*
 * Searches messages stored in msgs.xml on external storage, either by a typed keyword in title,
 * intro and contents or by a fixed category id from one of six tiles, and opens
 * SearchResultActivity with the matches. searchMsgs loads and filters the file, passes the matches
 * through the static DataHelper.msgsList and starts the result screen with request code 10, after
 * which onActivityResult clears the keyword. The search button doubles as a cancel button: with
 * empty text it closes this screen, and the text watcher switches its label between the two.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;

import fentavex.android.common.FileHelper;
import fentavex.android.common.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchActivity extends Activity implements View.OnClickListener {
	/**
	 * Modes for searchMsgs: TYPE_ALL matches the key as a substring of the text fields, TYPE_CATE
	 * compares it with cateId, and any other value, such as TYPE_CATE2, compares it with cate2Id.
	 */
	private static final String TYPE_ALL = "0";
	private static final String TYPE_CATE = "1";
	private static final String TYPE_CATE2 = "2";
	private EditText keyWord;
	private View foodView;
	private View entertainView;
	private View welfareView;
	private View restView;
	private View outsideView;
	private View shoppingView;
	private View newProductView;
	private View preferentialView;
	private View promotionView;
	private View infoView;
	private String key;
	/**
	 * Set to true once any message matches; reset to false in onCreate and onResume.
	 */
	private Boolean isHaveSearchResult;
	private Button searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// ADJUST_RESIZE shrinks the layout above the soft keyboard instead of letting the keyboard
		// cover it.
		this.getWindow().setSoftInputMode(  
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		isHaveSearchResult = false;
		searchBtn = (Button) findViewById(R.id.ActivitySearch_search_btn);
		keyWord = (EditText) findViewById(R.id.ActivitySearch_keyword_edt);
		foodView = findViewById(R.id.ActivitySearch_category2_food);
		entertainView = findViewById(R.id.ActivitySearch_category2_entertain);
		welfareView = findViewById(R.id.ActivitySearch_category2_welfare);
		restView = findViewById(R.id.ActivitySearch_category2_rest);
		outsideView = findViewById(R.id.ActivitySearch_category2_outside);
		shoppingView = findViewById(R.id.ActivitySearch_category2_shopping); 
		foodView.setOnClickListener(this);
		entertainView.setOnClickListener(this);
		welfareView.setOnClickListener(this);
		restView.setOnClickListener(this);
		outsideView.setOnClickListener(this);
		shoppingView.setOnClickListener(this);
		setKeywordInputListener();
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					key = keyWord.getText().toString();
					// 当关键字为空时，取消查询
					if (key.equals("")) {
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					} else {
						searchMsgs(key, TYPE_ALL); // 关键字不为空，进入查询方法
				}
			}
		});
	}

	@Override
	protected void onResume() {
		isHaveSearchResult = false;
		super.onResume();
	}

	/**
	 * Reads every Msg element under the root's Msgs node and keeps those that match key for the
	 * given type. Any exception while loading or parsing, such as a missing file, ends with the
	 * same toast as finding no match.
	 */
	private void searchMsgs(String key, String type) {
		String fileName = FileHelper
				.getSdCardPath("//QuaravexClient//msgs.xml");
		try {
			Document dom = XmlHelper.loadDocument(fileName);
			NodeList tmpMsgArrList = XmlHelper.getNodeList(
					(Element) XmlHelper.getSingleNode(XmlHelper.getRoot(dom),
							"Msgs"), "Msg");

			ArrayList<Msg> searchResultList = new ArrayList<Msg>();
			Intent searchResultIntent = new Intent(getApplicationContext(),
					SearchResultActivity.class);
			for (int i = 0; i < tmpMsgArrList.getLength(); i++) {
				Element msgElement = (Element) tmpMsgArrList.item(i);
				Msg msg = Msg.load(msgElement);
				if (type.equals(TYPE_ALL)) {
					// contains is case-sensitive, so the key "Tea" does not match "tea".
					if (msg.title.contains(key) || msg.intro.contains(key)
							|| msg.contents.contains(key)) {
						searchResultList.add(msg);
						isHaveSearchResult = true;
					}
				} else if (type.equals(TYPE_CATE)) {
					if (msg.cateId.equals(key)) {
						searchResultList.add(msg);
						isHaveSearchResult = true;
					}
				} else {
					if (msg.cate2Id.equals(key)) {
						searchResultList.add(msg);
						isHaveSearchResult = true;
					}
				}
			}
			if (isHaveSearchResult) {
				// Results go through a static field rather than the intent, so the result screen
				// reads them from DataHelper.msgsList.
				DataHelper.msgsList = searchResultList;
				// Request code 10 is what onActivityResult checks before clearing the keyword.
				startActivityForResult(searchResultIntent, 10);
			} else {
				Toast.makeText(getApplicationContext(), "没有匹配的信息!",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "没有匹配的信息!",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setKeywordInputListener() {
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count > 0 means characters were inserted, so the label becomes search; text that
				// is now empty switches it to cancel, matching the finish-on-empty click. Deleting
				// without emptying leaves the label as it was.
				if (count > 0) {
					searchBtn.setText("搜索");
				}
				if (s.length() == 0) {
					searchBtn.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile searches by its category id with TYPE_CATE and stores the same id in
		// SearchResultActivity.cate2.
		case R.id.ActivitySearch_category2_food:
			searchMsgs("1", TYPE_CATE);
			SearchResultActivity.cate2 = "1";
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ActivitySearch_category2_entertain:
			searchMsgs("2", TYPE_CATE);
			SearchResultActivity.cate2 = "2";
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ActivitySearch_category2_welfare:
			searchMsgs("6", TYPE_CATE);
			SearchResultActivity.cate2 = "6";
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ActivitySearch_category2_rest:
			searchMsgs("4", TYPE_CATE);
			SearchResultActivity.cate2 = "4";
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ActivitySearch_category2_outside:
			searchMsgs("3", TYPE_CATE);
			SearchResultActivity.cate2 = "3";
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.ActivitySearch_category2_shopping:
			searchMsgs("5", TYPE_CATE);
			SearchResultActivity.cate2 = "5";
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			// Clearing the text also fires the watcher, which sets the button label back to
			// cancel.
			keyWord.setText("");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns false when there is no local MsgManager instance, otherwise whether it holds at
	 * least one message.
	 */
	private Boolean isHaveData(){
		Boolean flag = true;
		MsgManager tmp = MsgManager.getLocalInstance();
		if(tmp == null){
			return false;
		}
		int size = tmp.msgs.size();
		if(size > 0){
			flag = true;
		}else {
			flag = false;
		}
		return flag;
	}
}
