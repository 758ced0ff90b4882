/*
 * Loads all place types from a fixed URL on a worker thread. It keeps only those whose Name
 * contains the "keyWord" passed in the intent, and hands the list to the main thread through a
 * Handler message with what 0. The handler fills the ListView. Tapping a row returns that row's Id
 * to the caller with result code 30 and closes the screen. Pressing the search button with an
 * empty field opens PlaceSearchActivity instead.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClassifyActivity extends Activity implements View.OnClickListener{
	
	ClassifyAdapter adapter; 
	
	public static final String KEY_ID = "Id";
	public static final String KEY_NAME = "Name";
	public static final String KEY_PLACETYPE = "PlaceType";
	static final String URL = "http://api.circle-host.example/Apis/Wx/PlaceType.aspx";
	
	private EditText classifyedt;
	private Button classifyButton;
	private ListView classifyList;
	private String key;
	private String keyWord;
	
	private String placeidString;
	private ArrayList<HashMap<String,String>> placeList = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String,String>>();
	
	
	
	
	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				classifyList = (ListView) findViewById(R.id.search_place_classify);
				// msg.obj is the placeList object that getList returned, so this assignment keeps
				// the same list the item click reads.
				placeList = (ArrayList<HashMap<String,String>>) msg.obj;
				adapter = new ClassifyAdapter(ClassifyActivity.this, placeList);
				classifyList.setAdapter(adapter);
				classifyList.setOnItemClickListener(new ListViewItemOnClickListener());
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_place_more);
		init();
		 Intent intent = getIntent();
		 Bundle bundle = intent.getExtras();
		 // keyWord is set before the worker thread starts, because getList filters by it.
		 keyWord = bundle.getString("keyWord");
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = getList();
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Adds matches to the placeList field and returns that same list. A null document returns the
	 * list unchanged.
	 */
	private ArrayList<HashMap<String, String>> getList(){
		XMLParser parser = new XMLParser();
		
		
		String xml = parser.getXmlFromUrl(URL); // 获取XML
		Document doc = parser.getDomElement(xml); // 获取DOM节点
		
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName(KEY_PLACETYPE);
			// 循环遍历每一个节点
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// 添加子节点的值到HashMap
				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_NAME, parser.getValue(e, KEY_NAME));
				// A Name is kept when it contains keyWord anywhere. For example, with keyWord
				// "bar", "Snack bar" is kept and "Cafe" is dropped; an empty keyWord keeps every
				// entry.
				if (parser.getValue(e, KEY_NAME).contains(keyWord)) {
					placeList.add(map);
				}
				
			}
		}
		return placeList;
	}
	private void init(){
		classifyedt = (EditText) findViewById(R.id.Search_classify_edt);
		classifyButton = (Button) findViewById(R.id.search_classify_btn);
		classifyedt.setOnClickListener(this);
		classifyButton.setOnClickListener(this);
		setKeywordInputListener();
	}
	
	private void setKeywordInputListener() {
		classifyedt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count > 0 means characters were inserted, so the label becomes "搜索". An empty
				// field switches it to "取消". Deleting while text remains leaves the label as it
				// was.
				if (count > 0) {
					classifyButton.setText("搜索");
				}
				if (s.length() == 0) {
					classifyButton.setText("取消");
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
		case R.id.search_classify_btn:
			key = classifyedt.getText().toString();
			// Only an empty field is handled here.
			if (key.equals("")) {
				Intent intent = new Intent(ClassifyActivity.this, PlaceSearchActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
			break;

		default:
			break;
		}
	}
	private class ClassifyAdapter extends BaseAdapter{

		private LayoutInflater inflater = null;
		private ArrayList<HashMap<String, String>> data;
		private Activity activity;
		
		public ClassifyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
		
			View view = View.inflate(ClassifyActivity.this, R.layout.search_place_more_item, null);
			TextView classifyname = (TextView) view.findViewById(R.id.search_palce_classify_tv);
			
			
		
			
			classifyname.setText(data.get(position).get(ClassifyActivity.KEY_NAME));

			return view;
		}
	 
		
		@Override
		public Object getItem(int position) {
			// Both methods return the position itself, not the row's map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
	class ListViewItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// position indexes placeList, which is the same list the adapter shows, so row and Id
			// match.
			placeidString = placeList.get(position).get("Id");
			Intent intent = new Intent();
			intent.putExtra("Id", placeidString);
			// The caller receives result code 30 and the chosen place id under the extra "Id".
			setResult(30, intent);
			finish();
		}
		
		
	}
}
