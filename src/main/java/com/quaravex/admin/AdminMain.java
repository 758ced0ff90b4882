/*
 * Administrator screen that shows two message lists from the admin MsgManager instance on a
 * two-page ViewPager and lets the user refresh them, load more, open, delete and search them.
 * onCreate builds both lists, each with a hidden footer, an AdminMsgListAdapter and listeners that
 * tell the lists apart by the view ids 0 and 1. Network and search work runs on plain threads or
 * AsyncTasks that change the shared MsgManager lists. Results reach the UI through the handler's
 * message codes or through onPostExecute, where the adapters are given the lists again. Page 0 and
 * tab t1 hold the list with id 1; page 1 and tab t2 hold the list with id 0.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.R;
import com.quaravex.ui.AdminListView;

import fentavex.android.common.ToastHelper;

import java.util.ArrayList;

public class AdminMain extends Activity
{

	private ImageView	 back;
	private ImageView	 add;
	private ImageView	 searchMenu;
	private EditText	 keyWord;
	private TextView	 t1, t2;
	/**
	 * Created in onCreate on the UI thread, so its messages run there; codes 0, 1 and 2 carry a
	 * delete result and 9 opens the search results.
	 */
	private Handler		 handler;

	private AdminListView	send;					// 推送列表
	private AdminListView	not;					// 已读列表

	private ImageView	repeat;					// 重试

	private ViewGroup	send_foot;				// 推送列表底部
	private ViewGroup	not_foot;				// 以读列表底部

	private ViewPager	 viewPager;

	/**
	 * ViewPager pages in index order: index 0 is not, index 1 is send.
	 */
	private ArrayList<View>	 pageViews;

	/* Adater */
	private AdminMsgListAdapter		notadapter;
	private AdminMsgListAdapter		sendadapter;

	/* 浮动窗口 */
	private PopupWindow	popupWindow;
	/**
	 * Search modes for AdminsearchMsgs: all messages, text match, or category id match.
	 */
	private static final String TYPE_ALL = "0";
	private static final String TYPE_ONE = "1";
	private static final String TYPE_TWO = "2";
	
	/* 当前下拉刷新位置 */
	public static int			firstItemIndex	= 0;

	private static int			admin_first		= 0;

	private static boolean		admin_isfirst	= false;							// 是否为第一次登陆
	
	private AdminDown			download;
	/**
	 * Fetcher shared by every GetData run; its get() is called off the UI thread.
	 */
	private GetMessageFromServer 				downMessage;
	
	/**
	 * One listener shared by the popup's category rows, so each rebuilt popup view can reuse it.
	 */
	private MyOnClickListener popuListener = new MyOnClickListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		pageViews = new ArrayList<View>();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_main);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏键盘

		// Admin 推送
		findViewById(R.id.adminMain_titlebar_add).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent();
				intent.setClass(AdminMain.this, AdminAddMsgActivity.class);
				AdminMain.this.startActivity(intent);

			}
		});

		viewPager = (ViewPager) findViewById(R.id.guidePages);

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// For deletes, msg.what is the code returned by PostBigToServer.delete_msg, where
				// 0 means the worker thread already removed the item from its list; 9 comes from a
				// finished search.
				switch (msg.what)
				{
					case 0:
						// After a successful delete, gives both adapters the current lists again
						// and clears the tool position (-1).
						sendadapter.changelist(MsgManager.getAdminInstance().send);
						notadapter.changelist(MsgManager.getAdminInstance().not);

						sendadapter.setToolPos(-1);
						notadapter.setToolPos(-1);
						ToastHelper.Show(AdminMain.this, "删除成功", Toast.LENGTH_SHORT, Gravity.CENTER);
						break;

					case 1:
						ToastHelper.Show(AdminMain.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);
						break;

					case 2:
						ToastHelper.Show(AdminMain.this, "删除失败，请稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);

						break;

					// Sent by the search threads once AdminsearchMsgs has filled admin_search, so
					// the result screen is opened from the UI thread.
					case 9:
						Intent intent = new Intent();
						intent.setClass(AdminMain.this, AdminSearchResultActivity.class);
						AdminMain.this.startActivity(intent);
						break;

					default:
						break;
				}
			}
		};

		back = (ImageView) findViewById(R.id.adminMain_titlebar_back);
		back.setOnClickListener(new MyOnClickListener());

		LayoutInflater inflater = LayoutInflater.from(this);
		
		keyWord = (EditText) findViewById(R.id.admin_search_edit);

		// Each list needs its own footer view instance; both use the same layout and are hidden by
		// disbar below.
		send_foot = (ViewGroup) inflater.inflate(R.layout.admin_foot, null);
		not_foot = (ViewGroup) inflater.inflate(R.layout.admin_foot, null);

		not = new AdminListView(this);
		// These ids, not the ViewPager order, are what ListViewScListener checks to pick the
		// adapter: 1 for not, 0 for send.
		not.setId(1);
		not.setDivider(new ColorDrawable(Color.parseColor("#ededeb")));// 设置分割线
		not.setDividerHeight(1);// 分割线高度

		send = new AdminListView(this);
		send.setId(0);
		send.setDivider(new ColorDrawable(Color.parseColor("#ededeb")));// 设置分割线
		send.setDividerHeight(1);// 分割线高度
		
		// Pull-to-refresh on either list runs a GetData load, which refreshes both lists.
		send.setonRefreshListener(new Refresh());
		not.setonRefreshListener(new Refresh());

		not.addFooterView(not_foot);
		send.addFooterView(send_foot);

		// Must run after the footers are inflated, because it sets their visibility.
		disbar();

		// Adapter
		sendadapter = new AdminMsgListAdapter(this, MsgManager.getAdminInstance().send);
		// The adapter's one-item click asks to delete; type 0 selects the send list in
		// deletePostOne.
		sendadapter.setOnOneItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				deletePostOne(position, 0);

			}
		});
		notadapter = new AdminMsgListAdapter(this, MsgManager.getAdminInstance().not);
		notadapter.setOnOneItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				deletePostOne(position, 1);

			}
		});
		
		
		downMessage = new GetMessageFromServer("http://api.msgserver.example/Apis/Wx/GetMsg.aspx?", "QuaravexClient/admin.xml");
		
		System.out.println("是否为第一次登陆---------"+MsgManager.getAdminInstance().isFirst());
		// If MsgManager reports a first login, the flag is cleared here.
		if(MsgManager.getAdminInstance().isFirst())
		{
			MsgManager.getAdminInstance().setFirst(false);
		}

		// A long click sets a row's tool position; a plain click opens details with the list's
		// type.
		not.setOnItemLongClickListener(new ExOnItemLongClickListener(notadapter));
		send.setOnItemLongClickListener(new ExOnItemLongClickListener(sendadapter));
		not.setOnItemClickListener(new ExOnItemClickListener(1));
		send.setOnItemClickListener(new ExOnItemClickListener(0));

		not.setAdapter(notadapter);
		send.setAdapter(sendadapter);

		notadapter.setToolPos(-1);
		sendadapter.setToolPos(-1);

		pageViews.add(not);
		pageViews.add(send);

		// Each list gets its own scroll listener, so the start/end range stored inside belongs to
		// that list.
		send.setOnScrollListener(new ListViewScListener());
		not.setOnScrollListener(new ListViewScListener());

		viewPager.setAdapter(new GuidePageAdapter(pageViews));

		t1 = (TextView) findViewById(R.id.t1);
		t2 = (TextView) findViewById(R.id.t2);

		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// The selected tab gets #97D31A and the other gets #2CA6E0; page 0 matches t1.
				switch (position)
				{
					case 0:
						t1.setBackgroundColor(Color.parseColor("#97D31A"));
						t2.setBackgroundColor(Color.parseColor("#2CA6E0"));
						break;
					case 1:
						t1.setBackgroundColor(Color.parseColor("#2CA6E0"));
						t2.setBackgroundColor(Color.parseColor("#97D31A"));
						break;
				}
			}
		});

		t1.setOnClickListener(new MyOnClickListener());
		t2.setOnClickListener(new MyOnClickListener());

		searchMenu = (ImageView) findViewById(R.id.admin_search_menu_img);
		
		searchMenu.setOnClickListener(new MyOnClickListener());
	}
	
	private void showPopupWindow(View v)
	{
		
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.msg_manage_popup_window, null);

		// The popup is created once and later only gets a new content view, so listeners and
		// counts are bound again on every show. Its width is the display width and its height a
		// fixed 600 pixels.
		if (popupWindow == null)
			popupWindow = new PopupWindow(view, manager.getDefaultDisplay().getWidth(), 600);
		else
			popupWindow.setContentView(view);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Outside touches can dismiss the popup only when it has a background drawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(v, 0, 0);
		
		view.findViewById(R.id.popup_window_menu).setOnClickListener(popuListener);
		view.findViewById(R.id.popup_window_food).setOnClickListener(popuListener);
		view.findViewById(R.id.popup_window_entertain).setOnClickListener(popuListener);
		view.findViewById(R.id.popup_window_welfare).setOnClickListener(popuListener);
		view.findViewById(R.id.popup_window_rest).setOnClickListener(popuListener);
		view.findViewById(R.id.popup_window_shopping).setOnClickListener(popuListener);
		view.findViewById(R.id.popup_window_outside).setOnClickListener(popuListener);
		
		TextView all = (TextView)view.findViewById(R.id.popup_window_menu_tv);
		// Each label shows num at the index equal to the category id its row searches with, e.g.
		// the welfare row searches id "6" and shows num[6]; index 0 belongs to the all row.
		all.setText("全部("+MsgManager.getAdminInstance().num[0]+")");
		TextView food = (TextView)view.findViewById(R.id.popup_window_food_tv);
		food.setText("美食("+MsgManager.getAdminInstance().num[1]+")");
		TextView en = (TextView)view.findViewById(R.id.popup_window_entertain_tv);
		en.setText("娱乐("+MsgManager.getAdminInstance().num[2]+")");
		TextView wel = (TextView)view.findViewById(R.id.popup_window_welfare_tv);
		wel.setText("公益("+MsgManager.getAdminInstance().num[6]+")");
		TextView rest = (TextView)view.findViewById(R.id.popup_window_rest_tv);
		rest.setText("休闲("+MsgManager.getAdminInstance().num[4]+")");
		TextView shopping = (TextView)view.findViewById(R.id.popup_window_shopping_tv);
		shopping.setText("购物("+MsgManager.getAdminInstance().num[5]+")");
		TextView out = (TextView)view.findViewById(R.id.popup_window_outside_tv);
		out.setText("出行("+MsgManager.getAdminInstance().num[3]+")");
		
	}
	

	/**
	 * 删除短讯
	 * 
	 * @param position
	 * @param type
	 */
	private void deletePostOne(final int position, final int type)
	{
		// Asks for confirmation, and only the positive button deletes. The delete runs on a new
		// thread so the network call stays off the UI thread. That thread reads the list at the
		// given position, removes the item only if delete_msg returned 0, and posts the code to
		// handler in every case.
		AlertDialog.Builder builder = new AlertDialog.Builder(AdminMain.this);

		builder.setTitle("确认删除吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);

		// A null listener just closes the dialog.
		builder.setNegativeButton("返回", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new Thread()
				{

					@Override
					public void run()
					{
						if (type == 0)
						{
							Message msg = new Message();
							String id = MsgManager.getAdminInstance().send.get(position).id;
							msg.what = PostBigToServer.delete_msg(id);

							// Removal comes before the message is sent, so the handler's case 0
							// rebinds lists that no longer contain the item.
							if (msg.what == 0)
								MsgManager.getAdminInstance().send.remove(position);

							handler.sendMessage(msg);
						}
						else if (type == 1)
						{
							Message msg = new Message();
							String id = MsgManager.getAdminInstance().not.get(position).id;
							
							msg.what = PostBigToServer.delete_msg(id);
							if (msg.what == 0)
								MsgManager.getAdminInstance().not.remove(position);

							handler.sendMessage(msg);
						}

					}

				}.start();

			}
		});
		builder.show();

	}

	/**
	 * 显示信息
	 * 
	 * @param position
	 * @param type
	 */
	private void showDetails(int position, int type)
	{

		// AdminItem receives the list type (0 send, 1 not) and the clicked position as extras.
		Intent intent = new Intent(AdminMain.this, AdminItem.class);
		intent.putExtra("position", position);
		intent.putExtra("type", type);
		startActivity(intent);

	}

	// 列表刷新监听
	class Refresh implements AdminListView.OnRefreshListener
	{

		/**
		 * Refresh and loadmore both start the same GetData task, which fetches from the server and
		 * rebinds both lists.
		 */
		public void onRefresh()
		{

			new GetData().execute();

		}

	}

	/**
	 * Called from the scroll listener when the bottom of a list is reached.
	 */
	public void loadmore()
	{

		new GetData().execute();

	}

	private class GetData extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Blocking fetch; if it is interrupted, the trace is printed and onPostExecute
				// still runs with whatever the lists hold.
				downMessage.get();
				
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread. It rebinds both lists, ends the refresh state on both, starts
			// the file task and hides the footers that showbar revealed.
			sendadapter.changelist(MsgManager.getAdminInstance().send);
			notadapter.changelist(MsgManager.getAdminInstance().not);

			sendadapter.setToolPos(-1);
			notadapter.setToolPos(-1);

			send.onRefreshComplete();
			not.onRefreshComplete();

			// GetFile fetches the messages' files to the SD card, then redraws the lists with them.
			new GetFile().execute();
			disbar();
		}

	}

	private class GetFile extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Passes the MsgManager resource file list to the download call, off the UI thread.
			PostBigToServer.down_send_im(MsgManager.getAdminInstance().getResFiles());
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			// Tool positions are cleared again once the download finishes.
			sendadapter.setToolPos(-1);
			notadapter.setToolPos(-1);
		}
	}

	/**
	 * Tracks the visible row range of one list during scrolling and passes it to that list's
	 * adapter when the scroll state changes. When scrolling stops at the bottom, it loads more
	 * data.
	 */
	class ListViewScListener implements OnScrollListener
	{

		int	start	= 0;
		int	end		= 0;

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Shared static field: it holds the first visible index of whichever list scrolled
			// last.
			AdminMain.firstItemIndex = firstVisibleItem;
			start = firstVisibleItem;
			// end is exclusive: with firstVisibleItem 4 and 6 rows visible, the range is 4 to 10.
			end = firstVisibleItem + visibleItemCount;

		}

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (view.getId() == 1)
			{

				notadapter.setEnd(end);
				notadapter.setStart(start);

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					notadapter.setToolPos(-1);
				}
			}

			if (view.getId() == 0)
			{

				sendadapter.setEnd(end);
				sendadapter.setStart(start);

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					sendadapter.setToolPos(-1);
				}
			}

			if (scrollState == SCROLL_STATE_IDLE)
			{

				{
					// Loads more only when the last row, as the list counts rows, is visible and
					// the list has at least 8 rows. isFlag_1 then decides between loading with the
					// footer shown and a toast saying all data is loaded.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						if (view.getCount() >= 8)
						{
							if (MsgManager.getAdminInstance().isFlag_1())
							{
								showbar();
								loadmore();
							}
							else
							{
								finishbar();
							}
						}

					}

				}
			}
		}

	}

	public void setkeydisplay()
	{

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through keyWord's window token only when the input method is active.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(keyWord.getWindowToken(), 0);

	}
	
	// 搜索功能
	private synchronized void AdminsearchMsgs(String key, String type)
	{
		
		
		// Synchronized on the activity, so overlapping search threads can't interleave clearing
		// and filling admin_search. It always starts from an empty list, and the three mode checks
		// are independent, so an unknown type leaves it empty. TYPE_ALL ignores key and copies
		// send, then not. TYPE_ONE keeps messages whose title, intro or contents contain key.
		// TYPE_TWO keeps messages whose cateId equals key; key "3" keeps every message with cateId
		// "3", send ones first.
		MsgManager.getAdminInstance().admin_search.clear();
		
		if(type.equals(TYPE_ALL))
		{
			MsgManager.getAdminInstance().admin_search.addAll(MsgManager.getAdminInstance().send);
			MsgManager.getAdminInstance().admin_search.addAll(MsgManager.getAdminInstance().not);
		}
		
		if(type.equals(TYPE_ONE))
		{
			for (int i = 0; i < MsgManager.getAdminInstance().send.size(); i++)
			{
	
				Msg msg = MsgManager.getAdminInstance().send.get(i);
				// Matching uses case-sensitive String.contains on the three text fields.
				if (msg.title.contains(key) || msg.intro.contains(key) || msg.contents.contains(key))
				{
					MsgManager.getAdminInstance().admin_search.add(msg);
				}
	
			}
			
			for (int i = 0; i < MsgManager.getAdminInstance().not.size(); i++)
			{
				Msg msg = MsgManager.getAdminInstance().not.get(i);
				
				if (msg.title.contains(key) || msg.intro.contains(key) || msg.contents.contains(key))
				{
					MsgManager.getAdminInstance().admin_search.add(msg);
				}
			}
		}
		
		if(type.equals(TYPE_TWO))
		{
			for (int i = 0; i < MsgManager.getAdminInstance().send.size(); i++)
			{
			
				Msg msg = MsgManager.getAdminInstance().send.get(i);
				if (msg.cateId.equals(key))
				{
					MsgManager.getAdminInstance().admin_search.add(msg);
				}
	
			}
			
			for (int i = 0; i < MsgManager.getAdminInstance().not.size(); i++)
			{
				Msg msg = MsgManager.getAdminInstance().not.get(i);
				
				if (msg.cateId.equals(key))
				{
					MsgManager.getAdminInstance().admin_search.add(msg);
				}
			}
		}

	}
	
	/**
	 * showbar and disbar switch both footers together: shown while more data loads, hidden again
	 * in GetData.onPostExecute.
	 */
	public void showbar()
	{

		not_foot.setVisibility(View.VISIBLE);
		send_foot.setVisibility(View.VISIBLE);

	}

	public void disbar()
	{

		not_foot.setVisibility(View.GONE);
		send_foot.setVisibility(View.GONE);

	}

	/**
	 * Reached when a list is scrolled to the bottom but isFlag_1 is false.
	 */
	public void finishbar()
	{
		ToastHelper.Show(AdminMain.this, "数据加载完毕", Toast.LENGTH_SHORT, Gravity.CENTER);

	}
	
	private class ExOnItemLongClickListener implements OnItemLongClickListener
	{

		AdminMsgListAdapter	adapter;

		public ExOnItemLongClickListener(AdminMsgListAdapter adapte)
		{
			adapter = adapte;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			adapter.setToolPos(position - 1);
			// Returning true consumes the long press, so no plain click follows it.
			return true;
		}
	}

	private class ExOnItemClickListener implements OnItemClickListener
	{

		int	type	= 0;

		public ExOnItemClickListener(int t)
		{
			type = t;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The type fixed at construction tells showDetails which list was clicked.
			showDetails(position, type);
			System.out.println(position);
		}
	}

	class MyOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Dispatches by view id for the back button, both tabs, the search icon and the seven
			// popup rows.
			switch (v.getId())
			{
			
				//返回
				case R.id.adminMain_titlebar_back:
					AdminMain.this.finish();
					break;
					
				case R.id.t1:
					t1.setBackgroundColor(Color.parseColor("#97D31A"));
					t2.setBackgroundColor(Color.parseColor("#2CA6E0"));
					// Tab clicks set the colors directly and then switch pages, which fires
					// onPageSelected with the same colors.
					viewPager.setCurrentItem(0);
					break;
					
				case R.id.t2:
					t1.setBackgroundColor(Color.parseColor("#2CA6E0"));
					t2.setBackgroundColor(Color.parseColor("#97D31A"));
					viewPager.setCurrentItem(1);
					break;
					
				//点击搜索
				case R.id.admin_search_menu_img:
					setkeydisplay();
					// An empty keyword opens the category popup; otherwise a text search (mode
					// "1") runs on a new thread and posts code 9 when it is done.
					if (keyWord.getText().toString().length() == 0)
					{
						showPopupWindow(v);
					}
					else
					{
						new Thread()
						{
							public void run()
							{
								AdminsearchMsgs(keyWord.getText().toString(),"1");
								Message msg = new Message();
								msg.what = 9;
								handler.sendMessage(msg);
							}
						}.start();
					}
					break;
					
				
				// 弹出菜单分类
				case R.id.popup_window_menu:
					// The all row uses TYPE_ALL, so its "1" key is ignored. The category rows
					// below search by cateId with the id whose count their label shows in
					// showPopupWindow.
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("1",TYPE_ALL);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					// Dismissed right after the thread starts; the search does not use the popup.
					popupWindow.dismiss();
					break;
					
				case R.id.popup_window_food:
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("1",TYPE_TWO);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					popupWindow.dismiss();
					break;
					
				case R.id.popup_window_entertain:
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("2",TYPE_TWO);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					popupWindow.dismiss();
					break;
					
					
				case R.id.popup_window_welfare:
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("6",TYPE_TWO);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					popupWindow.dismiss();
					break;
					
				case R.id.popup_window_rest:
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("4",TYPE_TWO);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					popupWindow.dismiss();
					break;
					
				case R.id.popup_window_shopping:
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("5",TYPE_TWO);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					popupWindow.dismiss();
					break;
					
				case R.id.popup_window_outside:
					new Thread()
					{
						public void run()
						{
							AdminsearchMsgs("3",TYPE_TWO);
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}
					}.start();
					
					popupWindow.dismiss();
					break;
			}
		}

	}

}
