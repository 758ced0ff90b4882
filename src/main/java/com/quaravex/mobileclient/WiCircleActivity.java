/*
 * Loads the joined circles once in onCreate from dbManager.getWiQuanDatas(). If there are none, it
 * forwards to NoJoinWicircleActivity and ends itself before any layout is set. Otherwise
 * WiQuanAdapter shows each entry's name, intro and icon, using the same sqlData list that the
 * click handler indexes. Icons come through loadIcon, which only reads files inside the
 * QuaravexWiQuan folder and falls back to a default drawable.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已加入的团团圈列表（取自 WiQuan.db）。点击一个圈子进入 TravelInfomationActivity，"pos" 为它在列表中的位置；
 * 还没有加入任何圈子时转到 NoJoinWicircleActivity。
 */
public class WiCircleActivity extends Activity {
	DatabaseManager dbManager = new DatabaseManager(this);
	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sqlData = dbManager.getWiQuanDatas();
		// A null result and an empty list both forward and finish, so the adapter below never sees
		// a null list.
		if (sqlData == null || sqlData.size() == 0) {
			startActivity(new Intent(this, NoJoinWicircleActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.succeed_join_wiquan);

		findViewById(R.id.succeed_wiquan_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The slide animation is set right after finish so that it applies to leaving this
				// screen.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		ListView wiQuanListView = (ListView) findViewById(R.id.join_wiquan);
		wiQuanListView.setAdapter(new WiQuanAdapter());
		wiQuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// TravelInfomationActivity reads the same table, so the position picks the same circle.
				Intent intent = new Intent(WiCircleActivity.this, TravelInfomationActivity.class);
				intent.putExtra("pos", position);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
	}

	private class WiQuanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sqlData.size();
		}

		@Override
		public Object getItem(int position) {
			return sqlData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused. Every field, including the icon in both branches, is set again each
			// time, so a recycled row never shows the previous circle.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.succeed_join_wiquan_item, parent, false);
			}
			WiQuanData data = sqlData.get(position);
			((TextView) convertView.findViewById(R.id.group_name)).setText(data.name);
			((TextView) convertView.findViewById(R.id.group_description)).setText(data.intro);
			ImageView icon = (ImageView) convertView.findViewById(R.id.tour_image);
			// The icon is decoded again on every getView call, on the UI thread, with no cache.
			Bitmap bitmap = loadIcon(data.icon);
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			} else {
				icon.setImageResource(R.drawable.default_img_quan);
			}
			return convertView;
		}
	}

	/** 读取圈子图标（QuaravexWiQuan 目录下的文件）；没有或路径不在该目录下时返回 null */
	private Bitmap loadIcon(String icon) {
		if (icon == null || icon.length() == 0) {
			return null;
		}
		try {
			File file = new File(FileHelper.getSdCardPath("//QuaravexWiQuan//" + icon));
			File baseDir = new File(FileHelper.getSdCardPath("//QuaravexWiQuan//"));
			// Both paths are made canonical, so names such as "../x.png" resolve outside the base
			// folder and are rejected. The added separator keeps a sibling folder whose name only
			// starts with QuaravexWiQuan from matching by prefix. A missing file also gives null.
			if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)
					|| !file.exists()) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
