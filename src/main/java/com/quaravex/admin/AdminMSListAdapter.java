/*
 * Adapts a list of MsgS records into admin list rows, each showing an image, a title, a push
 * count, traffic used (sendcount times sendsize, in KB), a date header and a category label. Row
 * images come only from a cache of soft references keyed by position string. setToolPos refills
 * that cache and then redraws the list, so images appear only after it has run. The same toolPos
 * also picks the one row whose tools area is widened and whose delete button reports to the
 * one-item listener. changelist replaces the rows and empties the cache.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.common.MsgS;
import com.quaravex.common.TimeHelper;
import com.quaravex.mobileclient.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminMSListAdapter extends BaseAdapter {

	private Activity context;
	private List<MsgS> list = new ArrayList<MsgS>();
	private int maxCount = 5000;
	/**
	 * Position of the row with the tools area shown; -1 means no row.
	 */
	private int toolPos = -1;
	private View.OnTouchListener onAllTouchListener = null;
	private View.OnTouchListener onOneTouchListener = null;
	private AdapterView.OnItemClickListener onAllItemClickListener = null,onOneItemClickListener = null;
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Bounds of the range that addCacheBitmap fills; the getters widen them as a side effect.
	 */
	private int start = 0;
	private int end = 0;
	
	/**
	 * Each call moves start back five positions, stopping at 0; for example start 7 returns 2, and
	 * the next call returns 0.
	 */
	public int getStart() {
		if(start - 5 > 0)
			start -= 5;
		else
			start = 0;
		
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Each call moves end forward five positions, stopping at list.size(); for example end 3 with
	 * 6 rows returns 6.
	 */
	public int getEnd() {
		if(end + 5 < list.size())
			end += 5;
		else
			end = list.size();
		
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public AdminMSListAdapter(Activity context, List<MsgS> li) {
		super();
		this.context =  context;
		this.list.addAll(li);    
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = context.getLayoutInflater();
		
		// A new row view is inflated on every call, and convertView is not used.
		View itemView = inflater.inflate(R.layout.admin_list_item_home, null);
		
		final MsgS info = list.get(position);

		final ImageView image = (ImageView)itemView.findViewById(R.id.admin_ExItemImage);
		info.loadFirstImg();
		// Only positions filled by addCacheBitmap, whose bitmap memory pressure has not cleared,
		// show their image; all others show the load_failed placeholder.
		if (imageCache.containsKey(position + "") && imageCache.get(position + "").get() != null) {
			SoftReference<Bitmap> srf = imageCache.get(position + "");
			image.setImageBitmap(srf.get());
		} else {
			image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.load_failed));
		}
		
		TextView t = (TextView)itemView.findViewById(R.id.admin_ExItemTitle);
		String tmpTitle = info.title;
		t.setText(tmpTitle);

		TextView subTitle = (TextView)itemView.findViewById(R.id.admin_ExItemIntro);
		String tmpIntro = "已推送" + info.sendcount + "次";
		// Text longer than 20 characters is cut to its first 18 characters plus "...".
		if(tmpIntro.length() > 20)
			tmpIntro = tmpIntro.substring(0,18) + "...";
		subTitle.setText(tmpIntro);

		TextView time = (TextView)itemView.findViewById(R.id.admin_ExItemTime);
		time.setText("使用流量" + (info.sendcount * info.sendsize) + "KB");

		String time_s = info.releaseTime;

		RelativeLayout head = (RelativeLayout) itemView.findViewById(R.id.admin_details_head);

		TextView head_day = (TextView) itemView.findViewById(R.id.admin_details_head_day);

		TextView head_week = (TextView) itemView.findViewById(R.id.admin_details_head_week);

		String day_string = time_s;
		TimeHelper timehelper = new TimeHelper();
		head_day.setText(timehelper.isToday(day_string));
		head_week.setText(timehelper.dateFormat(timehelper.stringToDate(time_s)) + "    " + timehelper.getWeekDay(day_string));
		// The date header is shown for the first row, or when isSomeDay reports that this row's
		// releaseTime and the previous row's differ.
		if (position == 0 || !timehelper.isSomeDay(time_s, list.get(position - 1).releaseTime))
			head.setVisibility(View.VISIBLE);


		TextView cateTag = (TextView)itemView.findViewById(R.id.admin_ExItemCategoryTag);
		String tmpCate = info.cateId;
		cateTag.setText(getItemCategoryTag(tmpCate));

		ImageView imageNew = (ImageView)itemView.findViewById(R.id.admin_ExItemImageNew);
		imageNew.setVisibility(View.INVISIBLE);
		
		// Only the toolPos row gets its tools area sized to wrap its content and fill the row
		// height, and only that row gets click handlers.
		if(toolPos > -1 && position == toolPos) {
			
			View toolsView = itemView.findViewById(R.id.admin_item_tools);
			ViewGroup.LayoutParams params = toolsView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			final Button delOne = (Button)itemView.findViewById(R.id.admin_delete_one);
			delOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onOneItemClickListener != null)
						onOneItemClickListener.onItemClick(null, delOne, position,  delOne.getId());
					System.out.println("Delete_One: Click!! pos:" + position);
				}
			});
			
			// Tapping anywhere in the tools area does the same as tapping the delete button.
			toolsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onOneItemClickListener != null)
						onOneItemClickListener.onItemClick(null, delOne, position,  delOne.getId());
					System.out.println("Delete_One: Click!! pos:" + position);
				}
			});
			
			delOne.setOnTouchListener(onOneTouchListener);
		}

		return itemView;
	}

	public int getCount() {
		// The visible row count is the list size, capped at maxCount (5000 by default).
		return (list.size() < maxCount)?list.size():maxCount;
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
	 * Passing the current position again sets toolPos to -1, which closes the tools row.
	 */
	public void setToolPos(int pos) {
		if(toolPos == pos)
			toolPos = -1;
		else
			toolPos = pos;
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
		notifyDataSetChanged();
	}
	
	public void changelist(List<MsgS> li)
	{
		this.list.clear();
		this.list.addAll(li);
		// The cached images belong to the old rows' positions.
		imageCache.clear();
	}

	/**
	 * Maps ids "1" to "6" to category labels; any other value gets "暂缺", and a null tag throws
	 * NullPointerException.
	 */
	private String getItemCategoryTag(String tag) {
		return tag.equals("1") ? "美食" : tag.equals("2") ? "娱乐" : tag
				.equals("3") ? "出行" : tag.equals("4") ? "休闲" : tag.equals("5") ? "购物"
				: tag.equals("6") ? "公益" : "暂缺";

	}
	
	private void addCacheBitmap() {
		
		cleanCache();
				
		// The loop condition calls getEnd on every pass, so end keeps growing by five until it
		// reaches list.size(). With start 0, end 0 and 12 rows, the checks see 5, 10, 12, 12 and
		// so on, and the loop fills positions 0 to 11.
		for (int i = getStart(); i < getEnd(); i++) {
			MsgS info = list.get(i);
		
			// The key is the same position string that getView looks up.
			imageCache.put(i + "", new SoftReference<Bitmap>(
					getBitmap(i)));
		}
	}


	public Bitmap getBitmap(int position) {
		MsgS info = list.get(position);
		
		info.loadFirstImg();
		// When a row has no first image, the load_failed drawable is stored instead, so every new
		// cache entry holds a bitmap.
		return (info.getFirstImg() == null)?BitmapFactory.decodeResource(
				context.getResources(), R.drawable.load_failed):info.getFirstImg();
	}

	/**
	 * Empties the cache, then asks the runtime to collect garbage and run finalizers.
	 */
	public void cleanCache() {
		imageCache.clear();
		System.gc();
		System.runFinalization();
	}
}
