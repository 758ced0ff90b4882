/*
 * Feeds an admin list of Msg rows, each showing a first-image thumbnail, a shortened title and
 * intro, a date range, a category label and a day header that appears when a row's release day
 * differs from the row above. Thumbnails come only from a position-keyed soft-reference cache,
 * which addCacheBitmap refills around the start/end preload window. setToolPos triggers that
 * refill and also toggles an inline delete toolbar on one row, whose clicks go to the listener
 * given to setOnOneItemClickListener. changelist swaps the data and empties the cache, but it does
 * not call notifyDataSetChanged itself.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.common.Msg;
import com.quaravex.common.TimeHelper;
import com.quaravex.mobileclient.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminMsgListAdapter extends BaseAdapter {

	private Activity context; // 运行上下文

	/**
	 * Holds its own copy of the rows: the constructor and changelist copy elements in with addAll,
	 * so later changes to the caller's list do not show here.
	 */
	private List<Msg> list = new ArrayList<Msg>(); // 信息源

	// 图片的软引用缓存
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Caps getCount; rows past this index are never requested by the list, although getItem could
	 * still reach them.
	 */
	private int maxCount = 5000; // 限定列表最多显示的条数

	/**
	 * -1 means no row has its toolbar open; setToolPos toggles between -1 and a row position.
	 */
	private int toolPos = -1; // 刚刚点击拉出工具栏的信息条目的位置

	// 用于图片预加载
	private int start = 0;
	/**
	 * Together with start, bounds the half-open preload window [start, end); getStart and getEnd
	 * widen it by 5 on every call, so reading them also changes them.
	 */
	private int end = 0;

	// ------------回调接口------------

	// 所有点击接口
	private View.OnTouchListener onAllTouchListener = null;

	// 单条清除接口
	private View.OnTouchListener onOneTouchListener = null;

	// 所有列表项点击
	private AdapterView.OnItemClickListener onAllItemClickListener = null;

	// 单条清除接口
	private AdapterView.OnItemClickListener onOneItemClickListener = null;

	/**
	 * Each call moves start 5 rows earlier, stopping at 0, and returns the new value; e.g. start
	 * 12 gives 7, then 2, then 0.
	 */
	public int getStart() {
		if ((start - 5) > 0) {
			start -= 5;
		} else {
			start = 0;
		}
		return start;
	}

	public void setStart(int start) {
		this.start = start;

	}

	/**
	 * Each call moves end 5 rows later, stopping at list.size(), and returns it; e.g. with 22
	 * rows, end 15 gives 20, then 22.
	 */
	public int getEnd() {
		if ((end + 5) < list.size()) {
			end += 5;
		} else {
			end = list.size();
		}

		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public AdminMsgListAdapter(Activity _context, List<Msg> li) {

		this.context = _context;

		list.addAll(li);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		LayoutInflater inflater = context.getLayoutInflater();
		// A new row view is inflated on every call and convertView is not reused, so no visibility
		// set on an earlier row carries over to this one.
		View itemView = inflater.inflate(R.layout.admin_list_item_home, null);// 列表项

		final Msg info = list.get(position);

		// 缩略图片
		ImageView image = (ImageView) itemView
				.findViewById(R.id.admin_ExItemImage);
		info.loadFirstImg();
		// The cache key is the row position as a string. Only addCacheBitmap fills it, so rows
		// outside the preload window, or whose bitmap memory pressure cleared, show the
		// load_failed image.
		if (imageCache.containsKey(position + "") && imageCache.get(position + "").get() != null) {
			SoftReference<Bitmap> srf = imageCache.get(position + "");
			image.setImageBitmap(srf.get());
		} else {
			image.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.load_failed));
		}

		// 标题
		TextView title = (TextView)itemView.findViewById(R.id.admin_ExItemTitle);
		String tmpTitle = info.title;
		// Titles longer than 11 characters keep their first 11 and gain "...", so a 15-character
		// title shows 14 characters in all.
		if(tmpTitle.length()>11){
			tmpTitle = tmpTitle.substring(0, 11)+"...";
		}
		title.setText(tmpTitle);

		// 简介
		TextView intro = (TextView) itemView.findViewById(R.id.admin_ExItemIntro);
		String tmpIntro = info.intro;
		// Same 11-character cut as the title.
		if(tmpIntro.length()>11){
			tmpIntro = tmpIntro.substring(0, 11)+"...";
		}
		intro.setText(tmpIntro);

		// 时间
		TextView time = (TextView) itemView.findViewById(R.id.admin_ExItemTime);
		// Both times need at least 10 characters; the first 10, such as a yyyy-MM-dd prefix, are
		// shown with slashes instead of dashes and joined by a dash.
		time.setText(info.startTime.substring(0, 10).replace("-", "/")
				+ "-" + info.endTime.substring(0, 10).replace("-", "/"));
		
		//日期布局区域
		RelativeLayout head = (RelativeLayout)itemView.findViewById(R.id.admin_details_head);
		// 今天、日期
		TextView head_day = (TextView) itemView.findViewById(R.id.admin_details_head_day);
		// 星期、农历
		TextView head_week = (TextView) itemView.findViewById(R.id.admin_details_head_week);

		// 判断是否为今天
		String day_string = info.releaseTime;
		TimeHelper timehelper = new TimeHelper();
		head_day.setText(timehelper.isToday(day_string));

		head_week.setText(timehelper.dateFormat(timehelper.stringToDate(info.releaseTime))+"    "+timehelper.getWeekDay(day_string));
		
		// The first row always shows its day header; a later row shows it only when isSomeDay says
		// its release day differs from the previous row's, otherwise it keeps the layout's own
		// visibility, so rows sharing a day sit under one header.
		if (position == 0) {
			head.setVisibility(View.VISIBLE);
		}else{
			if(!timehelper.isSomeDay(info.releaseTime, list.get(position-1).releaseTime)){
				head.setVisibility(View.VISIBLE);
			}
		}

		// 分类标签
		TextView cateTag = (TextView) itemView
				.findViewById(R.id.admin_ExItemCategoryTag);
		String tmpCate = info.cateId;
		cateTag.setText(getItemCategoryTag(tmpCate));

		// 是否最新
		ImageView imageNew = (ImageView) itemView
				.findViewById(R.id.admin_ExItemImageNew);
		imageNew.setVisibility(View.INVISIBLE);

		// 列表项指示箭头
		ImageView listItemArrow = (ImageView) itemView
				.findViewById(R.id.admin_ExItemArrow);

		// Only the toolbar row sets admin_item_tools to wrap its width at full height and hides
		// the category tag and arrow.
		if (toolPos > -1 && position == toolPos) { // 工具栏
			View toolsView = itemView.findViewById(R.id.admin_item_tools);
			ViewGroup.LayoutParams params = toolsView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			// 工具栏显示
			cateTag.setVisibility(View.GONE); // 分类标签及箭头不显示
			listItemArrow.setVisibility(View.GONE);

			// 单条清除按钮 :此处position为当前工具栏所属条目位置
			final ImageView delOne = (ImageView) itemView
					.findViewById(R.id.admin_delete_one);
			// Both the delete icon and the whole toolbar forward to onOneItemClickListener with a
			// null parent, the delete icon as the view, the captured row position and the icon's
			// id as the item id.
			delOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 将响应转嫁到列表项点击监听中
					if (onOneItemClickListener != null) {
						onOneItemClickListener.onItemClick(null, delOne, position,
								delOne.getId());
					}
					System.out.println("Delete_One: Click!! pos:" + position);
				}

			});
			
			// 扩展布局整体点击响应
			toolsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOneItemClickListener != null) {
						onOneItemClickListener.onItemClick(null, delOne, position,
								delOne.getId());
					}
					System.out.println("Delete_One: Click!! pos:" + position);
				}
			});

			delOne.setOnTouchListener(onOneTouchListener);
		} else {
			cateTag.setVisibility(View.VISIBLE);
			listItemArrow.setVisibility(View.VISIBLE);
		}

		return itemView;
	}

	@Override
	public int getCount() {
		// Returns the smaller of the row count and maxCount; e.g. 6000 rows with the default cap
		// show 5000.
		return list.size() < maxCount ? list.size() : maxCount;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same id names a different Msg after changelist.
		return position;
	}

	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * 刷新工具栏
	 * 
	 * @param pos
	 */
	public void setToolPos(int pos) {
		// Passing the open row's position again closes the toolbar, and any other position moves
		// it there; the cache is then rebuilt and the list redrawn, which is when preloaded
		// thumbnails appear.
		if (this.toolPos == pos) {
			this.toolPos = -1;
		} else {
			this.toolPos = pos;
		}

		addCacheBitmap();
		notifyDataSetChanged();
	}

	/**
	 * 设置单条清除点击监听器的接口
	 */
	public void setOnOneItemClickListener(AdapterView.OnItemClickListener listener) {
		onOneItemClickListener = listener;
	}

	/**
	 * 设置列表项点击监听器的接口
	 */
	public void setOnAllItemClickListener(AdapterView.OnItemClickListener listener) {
		onAllItemClickListener = listener;
	}

	/**
	 * 设置最大list个数
	 * 
	 * @param count
	 */
	public void setMaxCount(int count) {
		this.maxCount = count;

		notifyDataSetChanged();
	}

	/**
	 * 替换list数据
	 * 
	 * @param li
	 */
	public void changelist(List<Msg> li) {
		list.clear();
		list.addAll(li);
		// The cached images belong to the old rows' positions.
		imageCache.clear();
	}

	/**
	 * 根据tag返回名称
	 * 
	 * @param name
	 * @return
	 */
	private String getItemCategoryTag(String name) {
		// Maps category ids "1" to "6" to fixed labels and any other string to the 暂缺 fallback;
		// name must not be null, since equals is called on it.
		return name.equals("1") ? "美食" : (name.equals("2") ? "娱乐"
				: (name.equals("3") ? "出行" : (name.equals("4") ? "休闲"
						: (name.equals("5") ? "购物"
								: (name.equals("6") ? "公益" : "暂缺")))));
	}

	/**
	 * 为预加载范围内的图片加入软引用缓存
	 */
	private void addCacheBitmap() {

		// Old entries are dropped first, so only positions in the new window stay cached.
		cleanCache();
	    	
			// getEnd() is evaluated again on every pass and widens end by another 5 each time
			// until it reaches list.size(), so the loop runs from the widened start through the
			// last row; e.g. start 10, end 20 and 30 rows cache positions 5 to 29.
			for (int i = getStart(); i < getEnd(); i++) {

				Msg msg = list.get(i);

				imageCache.put(i + "", new SoftReference<Bitmap>(getBitmap(i)));
			}
	}

	/**
	 * 获取条目的首图，没有时返回默认图片
	 * 
	 * @param position
	 * @return
	 */
	public Bitmap getBitmap(int position) {

		Msg info = list.get(position);
		// Returns the Msg's first image after loadFirstImg, or a freshly decoded load_failed
		// resource when it has none.
		info.loadFirstImg();

		if (info.getFirstImg() == null) {
			return BitmapFactory.decodeResource(context.getResources(),
					R.drawable.load_failed);
		} else {
			return info.getFirstImg();
		}

	}

	/**
	 * 清理软引用缓存
	 */
	public void cleanCache() {

		// After clearing, System.gc and runFinalization only ask the VM to reclaim the released
		// bitmaps; neither call guarantees a collection.
		imageCache.clear();

		System.gc();
		System.runFinalization();
	}

}
