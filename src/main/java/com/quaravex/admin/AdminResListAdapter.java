/*
 * Renders a private copy of a Reports list as rows, each with a thumbnail, title, highlighted
 * report count, latest report content, and a date header when a row's day differs from the
 * previous row's. Thumbnails come from imageCache, a map from row position to a soft-referenced
 * bitmap. addCacheBitmap fills that map, and setToolPos calls it before redrawing. The start/end
 * window it caches widens by five on each side every time getStart or getEnd is called, so
 * repeated setToolPos calls cache more rows. toolPos marks at most one row whose tools area is
 * expanded and forwards clicks to the one-item listener.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.common.Reports;
import com.quaravex.common.TimeHelper;
import com.quaravex.mobileclient.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminResListAdapter extends BaseAdapter{
	private Activity context;
	/**
	 * Filled by copying elements out of the caller's list, so later adds or removes on that list
	 * do not reach the adapter.
	 */
	private List<Reports> list = new ArrayList<Reports>();
	/**
	 * getCount caps the row count here: with 6000 reports and the default 5000, the list shows
	 * 5000 rows.
	 */
	private int maxCount = 5000;
	/**
	 * -1 means no row has its tools expanded; setToolPos toggles between -1 and a position.
	 */
	private int toolPos = -1;
	private View.OnTouchListener onAllTouchListener = null;
	private View.OnTouchListener onOneTouchListener = null;
	private AdapterView.OnItemClickListener onAllItemClickListener = null;
	private AdapterView.OnItemClickListener onOneItemClickListener = null;
	/**
	 * Keys are row positions written as decimal strings; soft references can be cleared under
	 * memory pressure, so every lookup must check get() for null.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * start and end bound the positions addCacheBitmap decodes; they are moved by getStart and
	 * getEnd, not only by the setters.
	 */
	private int start = 0;
	private int end = 0;
	
	public AdminResListAdapter(Activity context, List<Reports> li) {
		this.context = context;
		list.addAll(li);
	}
	/**
	 * Not a plain getter: each call moves start five toward zero and clamps at 0, e.g. 12 becomes
	 * 7, and 3 becomes 0.
	 */
	public int getStart() {
		if (start-5>0) {
			start = start-5;
		}
		else {
			start = 0;
		}
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	/**
	 * Each call widens end by five, clamped to list.size(): with 10 items, 3 becomes 8 and 8
	 * becomes 10.
	 */
	public int getEnd() {
		if (end+5<list.size()) {
			end = end +5;
		}
		else {
			end = list.size();
		}
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		//view 对象
		LayoutInflater inflater = context.getLayoutInflater();
		View itemView = inflater.inflate(R.layout.admin_list_item_home, null);

		Reports info = list.get(position);
		//图片缓存
		ImageView image = (ImageView)itemView.findViewById(R.id.admin_ExItemImage);
		info.loadFirstImg();
		// Only positions filled by addCacheBitmap, whose bitmap memory pressure has not cleared,
		// show their own image. Any other position shows the load_failed drawable.
		if (imageCache.containsKey(""+position) && imageCache.get(""+position).get() != null) {
			SoftReference<Bitmap> srf = imageCache.get(""+position);
			image.setImageBitmap(srf.get());
		}
		else {
			image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.load_failed));
		}
		//标题
		TextView title = (TextView)itemView.findViewById(R.id.admin_ExItemTitle);
		title.setText(info.title);
		//一级
		TextView intro = (TextView)itemView.findViewById(R.id.admin_ExItemIntro);
		String tmpIntro = "最近被举报" + info.count + "次";
		if (tmpIntro.length()>20) {
			tmpIntro = tmpIntro.substring(0, 18)+"...";
		}
		// The count is wrapped in pink font tags between grey ones, and Html.fromHtml turns the
		// tags into styled text.
		intro.setText(Html.fromHtml("<font color=#BCBCBC>最近别举报</font>"+
				"<font color=#E61A6B>"+info.count+"</font>"+"<font color=#BCBCBC>次</font>"));
		
		
		ImageView imageNew = (ImageView)itemView.findViewById(R.id.admin_ExItemImageNew);
		imageNew.setVisibility(View.GONE);
		
		//二级
		TextView time = (TextView)itemView.findViewById(R.id.admin_ExItemTime);
		time.setText(Html.fromHtml("<font color=#BCBCBC>最近:”</font>"+
				"<font color=#E61A6B>"+info.content+"</font>"+"<font color=#BCBCBC>“</font>"));
		

		//头日期
		RelativeLayout head = (RelativeLayout)itemView.findViewById(R.id.admin_details_head);
		TextView head_day = (TextView)itemView.findViewById(R.id.admin_details_head_day);
		TextView head_week = (TextView)itemView.findViewById(R.id.admin_details_head_week);
		// The first ten characters of addtime serve as the day string, so addtime shorter than ten
		// characters makes substring throw.
		String day_string = info.addtime.substring(0, 10);
		TimeHelper timehelper = new TimeHelper();
		head_day.setText(timehelper.isToday(day_string));
		head_week.setText(timehelper.dateFormat(timehelper.stringToDate(info.addtime))+ "    "+ timehelper.getWeekDay(day_string));
		// pos == 0 short-circuits, so list.get(pos-1) never reads index -1; otherwise the header
		// keeps the visibility the freshly inflated layout gives it.
		if (pos == 0 || !timehelper.isSomeDay(info.addtime, list.get(pos-1).addtime)){
			head.setVisibility(View.VISIBLE);
		}
		TextView cateTag = (TextView)itemView.findViewById(R.id.admin_ExItemCategoryTag);//display the tag of the category
		// The tag is always computed from "1" and then hidden.
		String tmpCate = "1";
		cateTag.setText(getItemCategoryTag(tmpCate));
		cateTag.setVisibility(View.GONE);
		
		// Only the row at toolPos gets its tools area widened to wrap content and its click
		// handlers; every other row keeps the layout defaults.
		if (toolPos>-1) {
			if (position==toolPos) {
				//改变toolsView的宽高
				View toolsView = itemView.findViewById(R.id.admin_item_tools);
				ViewGroup.LayoutParams params = toolsView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
				//按键增加事件
				final Button delOne = (Button)itemView.findViewById(R.id.admin_delete_one);
				
				// Both the delete button and the tools area report to onOneItemClickListener with
				// a null parent, the button as view, the row position, and the button id as id.
				delOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (onOneItemClickListener!=null) {
							onOneItemClickListener.onItemClick(null, delOne, pos, delOne.getId());
						}
						System.out.println("Delete_One: Click!! pos:"+pos);
					}
				});
				toolsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (onOneItemClickListener!=null) {
							onOneItemClickListener.onItemClick(null, delOne, pos, delOne.getId());
						}
						System.out.println("Delete_One: Click!! pos:"+pos);
					}
				});
				delOne.setOnTouchListener(onOneTouchListener);
				
				
			}
		}
		return itemView;
	}
	public int getCount() {
		// Returns the smaller of list.size() and maxCount.
		return list.size()<maxCount?list.size():maxCount;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public int getMaxCount() {
		return maxCount;
	}
	
	/**
	 * Passing the current toolPos again collapses it, e.g. setToolPos(3) twice leaves -1; any
	 * other value selects that row.
	 */
	public void setToolPos(int toolPos) {
		if (this.toolPos == toolPos) {
			this.toolPos = -1;
		}
		else {
			this.toolPos = toolPos;
		}
		// The cache is refilled before notifyDataSetChanged so the redrawn rows find their
		// bitmaps.
		addCacheBitmap();
		this.notifyDataSetChanged();
	}
	public void setOnOneItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onOneItemClickListener = listener;
	}
	public void setOnAllItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onAllItemClickListener = listener;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		this.notifyDataSetChanged();
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must call it for the rows to refresh;
	 * start and end are left as they were.
	 */
	public void changelist(List<Reports> li) {
		list.clear();
		list.addAll(li);
		// The cached images belong to the old rows' positions.
		imageCache.clear();
	}
	/**
	 * Maps codes "1" to "6" to category names; any other string gets the fallback label.
	 */
	private String getItemCategoryTag(String tag){
		/*1 美食，2 娱乐，3 出行，4 休闲，
		5 购物，6 公益*/
            if(tag.equals("1"))
                  return "美食";
            else if(tag.equals("2"))
                  return "娱乐";
            else if(tag.equals("3"))
                  return "出行";
            else if(tag.equals("4"))
                  return "休闲";
            else if(tag.equals("5"))
                  return "购物";
            else if(tag.equals("6"))
                  return "公益";
            else
                  return "暂缺";
	}
	/**
	 * Clears the cache, then decodes a bitmap for each position from getStart() up to getEnd().
	 * With 12 items and start = end = 0, successive calls cache 0–4, then 0–9, then 0–11.
	 */
	private void addCacheBitmap() {
		cleanCache();
		for (int i = getStart(); i < getEnd(); i++) {
			Reports reports = list.get(i);
			imageCache.put(""+i, new SoftReference<Bitmap>(getBitmap(i)));
		}
	}
	/**
	 * Falls back to the load_failed drawable when the report has no first image after
	 * loadFirstImg.
	 */
	public Bitmap getBitmap(int position) {
		Reports info = list.get(position);
		info.loadFirstImg();
		System.out.println("照片路径---" + info.img);
		return info.getFirstImg() == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.load_failed) : info.getFirstImg();
	}
	/**
	 * gc and runFinalization are only requests; bitmaps dropped from the map are freed whenever
	 * the collector runs.
	 */
	public void cleanCache() {
		imageCache.clear();
		System.gc();
		System.runFinalization();
	}
}
