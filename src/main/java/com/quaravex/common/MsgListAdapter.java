/*
 * Binds a list of Msg records to list rows, building a new row on each getView call from one of
 * three layouts chosen by the record's showtype and filling in its time, title, text, images, a
 * day header and a new-item marker. Images are loaded through the ImageLoader created in the
 * constructor. The row count is capped by maxCount, which callers raise with setMaxCount or
 * addMaxCount. The single-delete tool strip (toolPos, toggled by setToolPos) and the multi-select
 * mode (delMoreStatue, set by setDelMoreStatue, which also resets or sets every isDel flag) decide
 * which controls each row shows. Each of those setters calls notifyDataSetChanged so that the rows
 * are rebuilt.
 */
package com.quaravex.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravex.mobileclient.R;
import com.quaravex.msg.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义列表适配器
 * 
 */
public class MsgListAdapter extends BaseAdapter {

	private Activity context;// 上下文引用对象
	private List<Msg> list;// 显示集合
	/**
	 * Starts at 10; getCount never reports more rows than this, so callers grow it to page in more
	 * of the list.
	 */
	private int maxCount = 10;// 当前最大个数
	/**
	 * A value of -1 means no row shows the single-delete tool strip.
	 */
	private int toolPos = -1;// 显示工具栏位置
	private View.OnTouchListener onAllTouchListener = null; // 多选事件监听器
	private View.OnTouchListener onOneTouchListener = null; // 单选事件监听器
	private AdapterView.OnItemClickListener onAllItemClickListener = null; // 全选事件监听器
	private AdapterView.OnItemClickListener onOneItemClickListener = null; // 单选事件监听器
	/**
	 * These three views belong to the row built by the latest getView call and are overwritten on
	 * every call, so the mode switch at the end of getView reaches the current row through them.
	 */
	private TextView time;// 时间
	private ImageView imageNew;
	private View itemView;// 当前视图
	ArrayList<String> showTypeList = new ArrayList<String>();
	private int delMoreStatue = -1;// -1不显示 0多选未选中 1多选全部选中 2多选全部取消
	private boolean mBusy = false;
	private ImageLoader mImageLoader;

	/**
	 * Stores the flag that getView checks before calling the image loader.
	 */
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	/**
	 * Returns the one loader that is built in the constructor and shared by all rows.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	// 初始化
	public MsgListAdapter(Activity context, List<Msg> list) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This final copy is captured by the click listeners below, so each listener keeps the
		// index of the row it was built for.
		final int pos = position;
		LayoutInflater infl = context.getLayoutInflater();

		Msg info = list.get(position);

		if (info.showtype.equals("1")) {
			// Every call inflates a fresh view with no parent, so the fields set below always
			// point at this row's widgets.
			itemView = infl.inflate(R.layout.list_item_home, null);
			final ImageView image = (ImageView) itemView
					.findViewById(R.id.ExItemImage);
			// An empty icons list makes get(0) throw inside this try, so the row still renders,
			// just without its image.
			try {
				String path = "http://api.msgserver.example";
				String imageUrl = path + info.icons.get(0);
				if (imageUrl != null) {
					if (!mBusy) {
						// 异步加载图片
						mImageLoader.DisplayImage(imageUrl, image, false);
					} else {
						// 异步加载图片
						mImageLoader.DisplayImage(imageUrl, image, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			time = (TextView) itemView.findViewById(R.id.ExItemtime);
			int j = info.releaseTime.indexOf(' ');
			// For text shaped like "YYYY-MM-DD hh:mm:ss", j is 10 and substring(10, 16) gives "
			// hh:mm" with its leading space. The call throws if there is no space (j = -1) or if
			// fewer than six characters follow it.
			String result_releasetime = info.releaseTime.substring(j, j + 6);
			time.setText(result_releasetime);

			TextView title = (TextView) itemView.findViewById(R.id.ExItemTitle);
			String result_title = info.title;
			title.setText(result_title);

			TextView intro = (TextView) itemView.findViewById(R.id.ExItemIntro);
			String result_intro = info.intro;
			intro.setText(result_intro);

			TextView address = (TextView) itemView
					.findViewById(R.id.ExItemAddress);
			String result_address = info.address;
			// Addresses longer than 11 characters are cut. A 15-character address keeps its first
			// 11 characters plus "...", giving 14 in all.
			if (result_address.length() > 11) {
				result_address = result_address.substring(0, 11) + "...";
			}
			address.setText(result_address);
			RelativeLayout head = (RelativeLayout) itemView
					.findViewById(R.id.details_head);
			TextView head_day = (TextView) itemView
					.findViewById(R.id.details_head_day);
			TextView head_week = (TextView) itemView
					.findViewById(R.id.details_head_week);
			// The first ten characters are taken as the day part, for example "YYYY-MM-DD" in the
			// format above.
			String day_string = info.releaseTime.substring(0, 10);
			TimeHelper timehelper = new TimeHelper();
			head_day.setText(timehelper.isToday(info.releaseTime));
			head_week.setText(timehelper.dateFormat(timehelper
					.stringToDate(info.releaseTime))
					+ "    "
					+ timehelper.getWeekDay(day_string));
			// The header is made visible on the first row and wherever isSomeDay reports false for
			// this row and the previous one. Otherwise it keeps the visibility set in the layout.
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
			} else {
				if (timehelper.isSomeDay(info.releaseTime,
						list.get(position - 1).releaseTime)) {

				} else {
					head.setVisibility(View.VISIBLE);
				}
			}
			imageNew = (ImageView) itemView.findViewById(R.id.ExItemImageNew);
			// INVISIBLE rather than GONE keeps the marker's space, so the other widgets don't
			// shift between new and old rows.
			if (info.isNew) {
				imageNew.setVisibility(View.VISIBLE);
			} else {
				imageNew.setVisibility(View.INVISIBLE);
			}
		} else if (info.showtype.equals("2")) {
			itemView = infl.inflate(R.layout.list_home_more_images, null);
			time = (TextView) itemView.findViewById(R.id.ExItemtime);
			int j = info.releaseTime.indexOf(' ');
			String result_releasetime = info.releaseTime.substring(j, j + 6);
			time.setText(result_releasetime);

			TextView title = (TextView) itemView.findViewById(R.id.ExItemTitle);
			String result_title = info.title;
			title.setText(result_title);

			ImageView image1 = (ImageView) itemView
					.findViewById(R.id.showtype2_imageView1);
			ImageView image2 = (ImageView) itemView
					.findViewById(R.id.showtype2_imageView2);
			ImageView image3 = (ImageView) itemView
					.findViewById(R.id.showtype2_imageView3);
			// This layout needs three icons. If there are fewer, get(1) or get(2) throws before
			// any DisplayImage call, so none of the three images is requested.
			try {
				String path = "http://api.msgserver.example";
				String imageUrl1 = path + info.icons.get(0);
				String imageUrl2 = path + info.icons.get(1);
				String imageUrl3 = path + info.icons.get(2);
				if (imageUrl1 != null || imageUrl2 != null || imageUrl3 != null) {
					if (!mBusy) {
						// 异步加载图片
						mImageLoader.DisplayImage(imageUrl1, image1, false);
						mImageLoader.DisplayImage(imageUrl2, image2, false);
						mImageLoader.DisplayImage(imageUrl3, image3, false);
					} else {
						// 异步加载图片
						mImageLoader.DisplayImage(imageUrl1, image1, false);
						mImageLoader.DisplayImage(imageUrl2, image2, false);
						mImageLoader.DisplayImage(imageUrl3, image3, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			RelativeLayout head = (RelativeLayout) itemView
					.findViewById(R.id.details_head);
			TextView head_day = (TextView) itemView
					.findViewById(R.id.details_head_day);
			TextView head_week = (TextView) itemView
					.findViewById(R.id.details_head_week);
			String day_string = info.releaseTime.substring(0, 10);
			TimeHelper timehelper = new TimeHelper();
			head_day.setText(timehelper.isToday(info.releaseTime));
			head_week.setText(timehelper.dateFormat(timehelper
					.stringToDate(info.releaseTime))
					+ "    "
					+ timehelper.getWeekDay(day_string));
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
			} else {
				if (timehelper.isSomeDay(info.releaseTime,
						list.get(position - 1).releaseTime)) {

				} else {
					head.setVisibility(View.VISIBLE);
				}
			}
			imageNew = (ImageView) itemView.findViewById(R.id.ExItemImageNew);
			if (info.isNew) {
				imageNew.setVisibility(View.VISIBLE);
			} else {
				imageNew.setVisibility(View.INVISIBLE);
			}
		} else if (info.showtype.equals("4")) {
			// This is the text-only layout: it has time, title, intro, header and marker but no
			// image.
			itemView = infl.inflate(R.layout.list_home_plaintext_item, null);
			time = (TextView) itemView.findViewById(R.id.ExItemtime);
			int j = info.releaseTime.indexOf(' ');
			String result_releasetime = info.releaseTime.substring(j, j + 6);
			time.setText(result_releasetime);

			TextView title = (TextView) itemView.findViewById(R.id.ExItemTitle);
			String result_title = info.title;
			title.setText(result_title);

			TextView intro = (TextView) itemView.findViewById(R.id.ExItemIntro);
			String result_intro = info.intro;
			intro.setText(result_intro);
			RelativeLayout head = (RelativeLayout) itemView
					.findViewById(R.id.details_head);
			TextView head_day = (TextView) itemView
					.findViewById(R.id.details_head_day);
			TextView head_week = (TextView) itemView
					.findViewById(R.id.details_head_week);
			String day_string = info.releaseTime.substring(0, 10);
			TimeHelper timehelper = new TimeHelper();
			head_day.setText(timehelper.isToday(info.releaseTime));
			head_week.setText(timehelper.dateFormat(timehelper
					.stringToDate(info.releaseTime))
					+ "    "
					+ timehelper.getWeekDay(day_string));
			if (position == 0) {
				head.setVisibility(View.VISIBLE);
			} else {
				if (timehelper.isSomeDay(info.releaseTime,
						list.get(position - 1).releaseTime)) {

				} else {
					head.setVisibility(View.VISIBLE);
				}
			}

			imageNew = (ImageView) itemView.findViewById(R.id.ExItemImageNew);
			if (info.isNew) {
				imageNew.setVisibility(View.VISIBLE);
			} else {
				imageNew.setVisibility(View.INVISIBLE);
			}
		}

		// The multi-select state picks which controls the row shows. In every mode other than -1
		// the time is hidden and the row's tool strip is sized to appear.
		switch (delMoreStatue) {
		case -1:
			time.setVisibility(View.VISIBLE);
			// Only the row whose index equals toolPos gets the delete strip. The time is hidden
			// there so the strip can take its place.
			if (toolPos > -1 && position == toolPos) {
				final View toolsView = itemView.findViewById(R.id.item_tools);
				ViewGroup.LayoutParams params = toolsView.getLayoutParams();
				// This edits the existing params object in place. The row has not been measured
				// yet, so the new size takes effect when it is laid out.
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				time.setVisibility(View.GONE);
				imageNew.setVisibility(View.INVISIBLE);
				// Delete 按钮
				final ImageView delOne = (ImageView) itemView
						.findViewById(R.id.delete_one);
				delOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener receives a null parent, the delete icon as the view, this
						// row's index, and the icon's view id as the id argument.
						if (onOneItemClickListener != null) {
							onOneItemClickListener.onItemClick(null, delOne,
									pos, delOne.getId());
						}
						System.out.println("Delete_One: Click!!" + " pos:"
								+ pos);
					}
				});

				// Tapping anywhere on the strip is forwarded the same way as tapping the icon
				// itself.
				toolsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onOneItemClickListener != null) {
							onOneItemClickListener.onItemClick(null, delOne,
									pos, delOne.getId());
						}
						System.out.println("Delete_One: Click!!" + " pos:"
								+ pos);
					}
				});

				delOne.setOnTouchListener(onOneTouchListener);
			} else {
				time.setVisibility(View.VISIBLE);
			}
			break;
		case 0:
			// In mode 0, setDelMoreStatue has just cleared every flag. No background is set here,
			// so the checkbox starts with the look defined in the layout.
			time.setVisibility(View.GONE);
			final View toolsView1 = itemView.findViewById(R.id.item_tools_del);
			final Button deleteButton1 = (Button) itemView
					.findViewById(R.id.delete_all);
			ViewGroup.LayoutParams params1 = toolsView1.getLayoutParams();
			params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params1.height = ViewGroup.LayoutParams.FILL_PARENT;
			deleteButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("select:" + pos);
					// The checkbox toggles the flag on the adapter's own list. Each tap flips
					// isDel and switches the drawable to match.
					if (list.get(pos).isDel) {
						deleteButton1
								.setBackgroundResource(R.drawable.checkbox_unselect_1);
						list.get(pos).isDel = false;
					} else {
						list.get(pos).isDel = true;
						deleteButton1
								.setBackgroundResource(R.drawable.checkbox_select);
					}
				}
			});
			toolsView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("select:" + pos);
					// Tapping the strip toggles the flag held at the same index in the favorites
					// manager's msgs. This relies on that list lining up index by index with the
					// rows shown.
					if (MsgManager.getFavoritesInstance().msgs.get(pos).isDel) {
						deleteButton1
								.setBackgroundResource(R.drawable.checkbox_unselect_1);
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = false;
					} else {
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = true;
						deleteButton1
								.setBackgroundResource(R.drawable.checkbox_select);
					}
				}
			});
			deleteButton1.setOnTouchListener(onOneTouchListener);
			break;
		case 1:
			time.setVisibility(View.GONE);
			final View toolsView2 = itemView.findViewById(R.id.item_tools_del);
			final Button deleteButton2 = (Button) itemView
					.findViewById(R.id.delete_all);
			ViewGroup.LayoutParams params2 = toolsView2.getLayoutParams();
			params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params2.height = ViewGroup.LayoutParams.FILL_PARENT;
			// Mode 1 is entered after setDelMoreStatue(1) has set every flag, so each row starts
			// checked.
			deleteButton2.setBackgroundResource(R.drawable.checkbox_select);
			deleteButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("select:" + pos);
					if (MsgManager.getFavoritesInstance().msgs.get(pos).isDel) {
						deleteButton2
								.setBackgroundResource(R.drawable.checkbox_unselect_1);
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = false;
					} else {
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = true;
						deleteButton2
								.setBackgroundResource(R.drawable.checkbox_select);
					}
				}

			});
			toolsView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("select:" + pos);
					if (MsgManager.getFavoritesInstance().msgs.get(pos).isDel) {
						deleteButton2
								.setBackgroundResource(R.drawable.checkbox_unselect_1);
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = false;
					} else {
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = true;
						deleteButton2
								.setBackgroundResource(R.drawable.checkbox_select);
					}
				}
			});
			break;
		case 2:
			time.setVisibility(View.GONE);
			final View toolsView3 = itemView.findViewById(R.id.item_tools_del);
			final Button deleteButton3 = (Button) itemView
					.findViewById(R.id.delete_all);
			ViewGroup.LayoutParams params3 = toolsView3.getLayoutParams();
			params3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params3.height = ViewGroup.LayoutParams.FILL_PARENT;
			// setDelMoreStatue(2) cleared every flag once; a redraw shows the row's flag as the
			// user has since set it.
			deleteButton3
					.setBackgroundResource(MsgManager.getFavoritesInstance().msgs.get(pos).isDel ? R.drawable.checkbox_select : R.drawable.checkbox_unselect_1);
			deleteButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("select:" + pos);
					if (MsgManager.getFavoritesInstance().msgs.get(pos).isDel) {
						deleteButton3
								.setBackgroundResource(R.drawable.checkbox_unselect_1);
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = false;
					} else {
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = true;
						deleteButton3
								.setBackgroundResource(R.drawable.checkbox_select);
					}
				}
			});
			toolsView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("select:" + pos);
					if (MsgManager.getFavoritesInstance().msgs.get(pos).isDel) {
						deleteButton3
								.setBackgroundResource(R.drawable.checkbox_unselect_1);
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = false;
					} else {
						MsgManager.getFavoritesInstance().msgs.get(pos).isDel = true;
						deleteButton3
								.setBackgroundResource(R.drawable.checkbox_select);
					}
				}
			});
			break;

		default:
			break;
		}
		return itemView;
	}

	/**
	 * 返回列表个数
	 */
	@Override
	public int getCount() {
		// Returns the smaller of the list size and maxCount. With maxCount 10, a 25-item list
		// reports 10 rows and a 4-item list reports 4.
		if (list.size() < maxCount) {
			return list.size();
		}
		return maxCount;
	}

	public boolean isMaxCount() {
		// This is true only when more items exist than are shown. A list of exactly maxCount items
		// returns false.
		if (list.size() > maxCount) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回列表项
	 */
	@Override
	public Object getItem(int position) {
		// Positions come from 0 up to getCount() - 1, which always stays inside the list.
		return list.get(position);
	}

	/**
	 * 返回列表索引
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move whenever items are inserted or removed.
		return position;
	}

	/**
	 * 获得最大个数
	 */
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * 设置显示工具栏位置
	 * 
	 * @param toolPos
	 *            位置
	 */
	public void setToolPos(int toolPos) {
		// Passing the position that is already set hides the strip. Calling setToolPos(3) twice
		// gives 3 and then -1.
		if (this.toolPos == toolPos) {
			this.toolPos = -1;
		} else {
			this.toolPos = toolPos;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 设置单选事件监听器
	 * 
	 * @param listener
	 *            单选事件监听器
	 */
	public void setOnOneItemClickListener(
			AdapterView.OnItemClickListener listener) {
		onOneItemClickListener = listener;
	}

	/**
	 * 设置全选事件监听器
	 * 
	 * @param listener
	 *            全选事件监听器
	 */
	public void setOnAllItemClickListener(
			AdapterView.OnItemClickListener listener) {
		onAllItemClickListener = listener;
	}

	public void setMaxCount(int maxCount) {
		// The new cap applies on the next getCount call, which the notify triggers.
		this.maxCount = maxCount;
		this.notifyDataSetChanged();
	}

	public void addMaxCount(int add) {
		// Adding 10 to the default 10 lets up to 20 rows show.
		this.maxCount = this.maxCount + add;
		this.notifyDataSetChanged();
	}

	public void setDelMoreStatue(int delMore) {
		this.delMoreStatue = delMore;
		// Modes 0 and 2 clear every isDel flag, mode 1 sets them all, and -1 leaves them as they
		// are; the rows are then rebuilt with the new mode.
		if (delMore == 0 || delMore == 2) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).isDel = false;
			}
		} else {
			if (delMore == 1) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).isDel = true;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	public void setList(List<Msg> list) {

		// This does not notify, so the caller must call notifyDataSetChanged for the rows to show
		// the new list.
		this.list = list;
	}

	public List<Msg> getList() {

		return list;
	}

	private int getCategoryResId(String cat) {

		// Codes 1 to 6 map to tab drawables in a fixed, non-sequential order (3 goes to tab_05, 6
		// to tab_03). Any other code falls back to tab_01, and a null code throws on equals.
		if (cat.equals("1")) {
			return R.drawable.category_tab_01;
		}
		if (cat.equals("2")) {
			return R.drawable.category_tab_02;
		}
		if (cat.equals("3")) {
			return R.drawable.category_tab_05;
		}
		if (cat.equals("4")) {
			return R.drawable.category_tab_04;
		}
		if (cat.equals("5")) {
			return R.drawable.category_tab_06;
		}
		if (cat.equals("6")) {
			return R.drawable.category_tab_03;
		}

		return R.drawable.category_tab_01;
	}

	private String getItemCategoryTag(String tag) {

		// Codes 1 to 6 each return a fixed label, any other code returns null, and a null tag
		// throws on equals.
		if (tag.equals("1")) {
			return "美食";
		}
		if (tag.equals("2")) {
			return "娱乐";
		}
		if (tag.equals("3")) {
			return "出行";
		}
		if (tag.equals("4")) {
			return "休闲";
		}
		if (tag.equals("5")) {
			return "购物";
		}
		if (tag.equals("6")) {
			return "公益";
		}
		return null;

	}
}
