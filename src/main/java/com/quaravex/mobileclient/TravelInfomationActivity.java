/*
 * Displays the message feed of one circle, picked by its position in the local circle table.
 * onCreate first checks connectivity and requests the circle's message XML from the server,
 * sending the device ID. It stops on a result code of "1"; otherwise it saves the XML to external
 * storage, and readXmlDatas parses that saved file into the shared MsgManager list. The list is
 * copied into the static homeMsgsList2 that backs postAdapter2, so the XML has to be written
 * before the first read. Pull-down refresh and pull-up load both reparse the saved file instead of
 * refetching, then getAllFile downloads the messages' resource files and redraws the list.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravex.admin.GetMessageFromServer;
import com.quaravex.common.JoinWiQuanManager;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgListAdapter;
import com.quaravex.common.MsgManager;
import com.quaravex.ui.TravelInfomationListView;
import com.quaravex.util.Group;
import com.quaravex.util.XMLParser;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.FileHelper;
import fentavex.android.ui.ViewPager;
import fentavex.android.ui.ViewPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/*
 * 行程信息界面
 */
public class TravelInfomationActivity extends Activity implements View.OnClickListener

{

	/**
	 * Second argument given to postListView2.onRefreshComplete when a pull-down refresh ends.
	 */
	private static final String PULLDOWNLISTPOSTCARD = "2";
	private TravelInfomationListView postListView2 = null;
	/**
	 * Updated by MyOnScrollListener with the index of the first visible row of postListView2;
	 * being public static, it can be read without a reference to the activity.
	 */
	public static int 	 			firstItemIndex		= 0;
	/**
	 * Static, so these are shared by every instance of the activity; homeMsgsList2 is always a
	 * fresh copy of MsgManager's list, replaced on each refresh and handed to the adapter through
	 * setList.
	 */
	private static MsgListAdapter	postAdapter2 		= null;	
	private static ArrayList<Msg> 	homeMsgsList2		= null;
	private RelativeLayout postcard;
    private View  homeView2;
    private ViewPager exViewPager;
    private List<View >viewList2;
	private ImageView travelBack;
	private ImageView circleData;
	WicirclePopupWindow menuWindow;
    private TextView groupNameTextView;
	/**
	 * Id of the chosen circle row, sent as the wiQuanId request parameter.
	 */
	private String wiQuanId;
	/**
	 * The "pos" extra received in onCreate, forwarded unchanged to the questionnaire and
	 * circle-data screens.
	 */
	int pos;

	ArrayList<Group> GroupList = new ArrayList<Group>();



	/**
	 * Circle rows from the local database; pos indexes into this list.
	 */
	List<WiQuanData> datas = new ArrayList<WiQuanData>();
   /**
    * Both are built at field initialisation with the activity as context, before onCreate runs.
    */
   DatabaseManager dbManager = new DatabaseManager(this);
   AndroidSQLiteOpenHelper dbHelper=new AndroidSQLiteOpenHelper(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_infomation);

        // Must run first, because it binds groupNameTextView, which the success branch writes to.
        init();
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        //判断网络是否通畅
        if(isNetworkAvailable()){

        	//获取uniqueNo  pos  wiQuanId

    		TelephonyManager tm = (TelephonyManager) this
    				.getSystemService(Context.TELEPHONY_SERVICE);

    		// The device ID from TelephonyManager is sent as the uniqueNo parameter.
    		String imei = tm.getDeviceId();
    		
    		
    		// The extras must carry "pos", and it must be a valid index into the list that
    		// getWiQuanDatas returns next.
    		pos = bundle.getInt("pos");

    		datas = dbManager.getWiQuanDatas();

    		wiQuanId = datas.get(pos).wiquanid;
    		

    		// MsgManager's list is a shared singleton, so it is cleared here and the parse below
    		// starts without messages from an earlier read.
    		MsgManager.getWiQuanMsgInstance().msgs.clear();

    		
    		String url = "http://api.travelcircle.example/Apis/Wx/WiQuanMsg.aspx?count=100&uniqueNo="+imei+"&os=1&wiQuanId="+wiQuanId+"&start=0&count=9999";
    		
    		XMLParser xmlparser = new XMLParser();

    		// The raw XML text is kept because it is written to disk below; the DOM built from it
    		// is used here only so JoinWiQuanManager can set resultCode.
    		String xml = xmlparser.getXmlFromUrl(url);

    		Document doc = xmlparser.getDomElement(xml);


    		JoinWiQuanManager.getWiQuanInstance().loadXml(doc);


    		String resultCode = JoinWiQuanManager.getWiQuanInstance().resultCode;

    		//请求返回错误
    		if (resultCode.equals("1")) {
    			// A result code of "1" is treated as a failed request: a toast is shown and the
    			// activity closes without building the list.
    			Toast.makeText(getApplicationContext(), "数据请求错误！",
    					Toast.LENGTH_SHORT).show();
    			this.finish();
    				
    		}else {

    			//保存返回的xml数据

    			File file = new File(Environment.getExternalStorageDirectory()
    					+"//QuaravexClient//","WiQuanMsg.xml");
    			
    			// The XML is saved as WiQuanMsg.xml under QuaravexClient, the name readXmlDatas
    			// loads through FileHelper. A write failure is only printed, and the code still
    			// goes on to read whatever that file holds.
    			try {
    				FileOutputStream stream = new FileOutputStream(file);
    				OutputStreamWriter writer = new OutputStreamWriter(stream);
    				writer.write(xml);	
    				writer.flush();
    				writer.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}    					
    					
    			// The title comes from the name field of the same database row.
    			groupNameTextView.setText(datas.get(pos).name);//标题栏显示截取数据

    	        //填充ViewPage数据
    			
    	        viewList2 = new ArrayList<View>();
    	        // The feed view is the pager's only page, and the list widget lives inside it, so
    	        // the list is looked up on homeView2 rather than on the activity.
    	        homeView2 = getLayoutInflater().inflate(R.layout.exlist_2, null);

    	        viewList2.add(homeView2);

    	        //获取控件
    	        exViewPager =(ViewPager)findViewById(R.id.ExViewpager);
    	        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewList2);
    	        exViewPager.setAdapter(viewPagerAdapter);

    	     // 读取数据
    	     	readXmlDatas();
    			
    	        //将读取到的数据显示到组件上
    	         postListView2 = (TravelInfomationListView) homeView2.findViewById(R.id.ExList_2);
    	         // This is a copy, not MsgManager's own list, so a deletion from the visible list
    	         // must also be applied to MsgManager by id, as deletePostOne does.
    	         homeMsgsList2 = new ArrayList<Msg>(MsgManager.getWiQuanMsgInstance().msgs);
    	         postAdapter2 = new MsgListAdapter(this, homeMsgsList2);
    			 // This adapter-level listener, separate from the row click listener below, asks
    			 // to delete the message at that position; it uses the position as is, without the
    			 // one-row offset the row listeners apply.
    			 postAdapter2.setOnOneItemClickListener(new AdapterView.OnItemClickListener() {
    				public void onItemClick(AdapterView<?> parent, View view, int position,
    						long id) {	
    					deletePostOne(postListView2.getId(), position);
    				}
    			 });	
    			    

    			  //将数据显示到列表中
    			  postListView2.setAdapter(postAdapter2);


    			  // 添加点击事件
    			  postListView2.setOnItemClickListener(new ExOnItemClickListener());

    			  // 添加长按事件
    			  postListView2.setOnItemLongClickListener(new ExOnItemLongClickListener());

    			  // 添加滑动事件
                  postListView2.setOnScrollListener(new MyOnScrollListener());

                  // 实现上拉下拉加载数据功能
                                   
                  postListView2.setonTravelRefreshListener(new TravelInfomationListView.OnTravelRefreshListener() {  					
  					// Both refresh paths run an AsyncTask that reparses the saved XML file;
  					// neither sends a new server request.
  					public void onRefresh() {
  						// 下拉刷新
  					    new PullToGetData().execute();
  						

  					}

  					// 上拉加载
  					public void onLoadMore() {
  						new loadMore().execute();

  						}
  				
   			              });

		    }
        }
        else{
        	 // With no connection, a toast is shown and the screen closes before any view or data
        	 // is set up.
        	 Toast.makeText(getApplicationContext(), "当前网络不可用，请检查网络！",
					 Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
  /* 
   * 检测网络是否连接
   * */
  private boolean isNetworkAvailable() {
      // 得到网络连接信息
      ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      // 去进行判断网络是否连接
      NetworkInfo[] infos = manager.getAllNetworkInfo();
      // Returns true as soon as any network reports CONNECTED; a null array, or no connected
      // entry, gives false.
      if (infos != null) {
          for (int i = 0; i < infos.length; i++) {
              if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                  return true;
              }
          }
      }
      return false;
  }
  	private void showMsg(Object obj)
	{
		// Used by readXmlDatas to print a parse error to standard output.
		System.out.println(obj);
	}
    private void ReadWiMsg() {
        Thread thread = new Thread() {
                public void run() {
                        while (true) {
                                try {
                                        MsgManager.getWiQuanMsgInstance().msgs.clear();
                                        readXmlDatas();
                                        // 读取多媒体数据大文件
					                      
                                        getAllFile();
                                        // 赋给列表中显示

                                        homeMsgsList2 = new ArrayList<Msg>(MsgManager.getWiQuanMsgInstance().msgs);
                                        postAdapter2.setList(homeMsgsList2);
                                        Thread.sleep(30000);
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }
        };
        thread.start();
	}
	/**
	 * Hands MsgManager's resource file list to GetMessageFromServer in the background, then on the
	 * UI thread notifies the adapter and ends the list's refresh state, so the downloaded media
	 * can show.
	 */
	private void getAllFile()
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			
			// 处理耗时操作
			
			@Override
			protected Void doInBackground(Void... params)
			{

				GetMessageFromServer getwiMsgImg = new GetMessageFromServer(MsgManager.getWiQuanMsgInstance().getResFiles());
				getwiMsgImg.getAllWiQuanFiles();

				return null;
			}
			
			// 处理元素
			@Override
			protected void onPostExecute(Void result)
			{
				//通知列表适配器更新数据
				postAdapter2.notifyDataSetChanged();
				postListView2.onRefreshComplete();
		
				super.onPostExecute(result);
			}
		};
		task.execute();
		
	}

	 /*
     * 删除数据
     */
     private void deletePostOne(int parentId, final int position) 
    {

		// Asks for confirmation first; the negative button has no listener, so pressing it removes
		// nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认删除吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("返回", null);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int which) 
		{
	        //选择要删除的listView
            String delId = null;

            // Only ExList_2 is handled; any other id leaves delId null, so nothing is removed from
            // either list.
            switch (parentId)
                        {
            case R.id.ExList_2:
                 delId = homeMsgsList2.get(position).id;
                homeMsgsList2.remove(position);
                // Resets to -1 the tool position that the long-press listener sets for a row.
                postAdapter2.setToolPos(-1);
                break;
            default:
                    break;
                      }

		    if (delId != null) 
		    {
			   // MsgManager holds its own list, so the message is removed there too, looked up by
			   // id.
			   MsgManager.getWiQuanMsgInstance().delPostMsgById(delId);
		    }

		}});
		builder.show();

    }



	private class ExOnItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{

			// Shifts the list position down by one to index homeMsgsList2; a tap at position 3
			// opens entry 2.
			int i = position - 1;
			Msg msg = homeMsgsList2.get(i);
			msg.isNew = false;
			// 进行页面跳转
			showDetails(i, 3,"1");

			// The copy in homeMsgsList2 and the matching MsgManager message, found by id, are both
			// marked not new.
			MsgManager.getWiQuanMsgInstance().getMsg(msg.id).isNew = false;	

			  // Called after startActivity, so the transition applies to the details screen
			  // opening.
			  overridePendingTransition(R.anim.left_in, R.anim.left_out);

		}

	}
	/* 修改点击列表跳转功能活动 */
	private void showDetails(int position, int type,String cate2)
	{
		// Passes the list index, a type and a category string to NewDetailsActivity; its one
		// caller here sends type 3 and "1".
		Intent intent = new Intent(TravelInfomationActivity.this, NewDetailsActivity.class);
		intent.putExtra("pos", position);
		intent.putExtra("type", type);
		intent.putExtra("cate2", cate2);

		startActivity(intent);

		System.out.println("pos:" + position);
	}
	/*初始化数据*/
	private void init() {

		postcard = (RelativeLayout) findViewById(R.id.travel_list_home_rl);
		travelBack = (ImageView)findViewById(R.id.travel_back);
		circleData = (ImageView)findViewById(R.id.circle_data);
		groupNameTextView =(TextView)findViewById(R.id.group_list_tv);
		travelBack.setOnClickListener(this);
		circleData.setOnClickListener(this);


	}
	
	
	/*
	 * 读取文件数据
	 */
	private void readXmlDatas() {
		// Loads the saved XML into MsgManager, then walks that list, moving qualifying messages to
		// the front and marking them new.
		try {
			// 解释文件数据
			MsgManager.getWiQuanMsgInstance().loadWiQuanXml(FileHelper.getSdCardPath("//QuaravexClient//WiQuanMsg.xml"));
			
			
			// curCount counts net additions. A message that replaces an older copy removes one and
			// adds one, so the count stays the same, while two messages with no older copies bring
			// it to 2. The loop stops once the count reaches 5 or the list ends.
			int curCount = 0;// 当前新闻条数
			/*在首次加载界面时设置显示最新的新闻，为MAX_COUNT条*/
			
			final int MAX_COUNT = 5;
			for (int i = 0; i < MsgManager.getWiQuanMsgInstance().msgs.size() && curCount < MAX_COUNT; i++) 
			{
				Msg tmpMsg = MsgManager.getWiQuanMsgInstance().msgs.get(i);
				// A message qualifies only when haveThisMsg returns false and isLikeItem returns
				// true.
				if (!MsgManager.getWiQuanMsgInstance().haveThisMsg(tmpMsg) && MsgManager.getWiQuanMsgInstance().isLikeItem(tmpMsg) )
				{
					// haveOldMsg returns an index; an index above -1 is removed before the message
					// is inserted at the front.
					int OldMsg = MsgManager.getWiQuanMsgInstance().haveOldMsg(tmpMsg);
					if (OldMsg > -1)
					{
						MsgManager.getWiQuanMsgInstance().msgs.remove(OldMsg);
						curCount--;
					}

					// 加入当前集合中
					MsgManager.getWiQuanMsgInstance().msgs.add(0, tmpMsg);
					curCount++;
					tmpMsg.isNew = true;
				}
			}
		}
		catch (Exception e) 
		{
			// The error is only printed; sort runs after the catch, so the list is sorted even
			// when parsing fails.
			e.printStackTrace();
			showMsg("[readPostDatas()] error:" + e.getMessage());
		}
		// 对集合数据进行排序
		MsgManager.getWiQuanMsgInstance().sort();
	}
    /*点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_data:// 弹出微圈菜单
			// The popup is shown at the bottom centre of travel_info_rl, and its buttons are
			// handled by itemsOnClick.
			menuWindow = new WicirclePopupWindow(TravelInfomationActivity.this,
					itemsOnClick);
			menuWindow.showAtLocation(this.findViewById(R.id.travel_info_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;	
		case R.id.travel_back:
			

			// The title-bar back image opens WiCircleActivity, plays the reverse transition and
			// closes this screen, the same as the back key in onKeyDown.
			Intent backIntent = new Intent(TravelInfomationActivity.this, WiCircleActivity.class);
	        startActivity(backIntent);
			
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
	 		this.finish();
			
			break;
		default:
			break;
		}
		
	}
	private class ExOnItemLongClickListener implements AdapterView.OnItemLongClickListener
	{

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Same one-row offset as the click listener; the shifted index becomes the adapter's
			// tool position.
			int i = position  - 1;
			System.out.println("OnItemLongClickListener:" + i);

			switch (parent.getId())
			{
			case R.id.ExList_2:
				postAdapter2.setToolPos(i);
				break;

			default:
				break;
			}

			// Returning true consumes the long press, so no ordinary click follows.
			return true;
		}

	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener
	{
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// The first visible index is recorded only for postListView2.
			if (arg0.getId() == postListView2.getId())
			{
				firstItemIndex = firstVisibleItem;
			}

			// True when the last row is on screen: with the first visible row at 5, 10 rows
			// visible and 15 in total, 5 + 10 equals 15. The adapter's limit then grows by 10 if
			// isMaxCount returns true.
			if ((visibleItemCount + firstVisibleItem) == totalItemCount)
			{
				switch (arg0.getId())
				{
				case R.id.ExList_2:
					if (postAdapter2.isMaxCount())
					{
						// 将一次性加载的数据设置为10条
						postAdapter2.addMaxCount(10);
					}
					break;

				default:
					break;
					
				}
			}
		}
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}
	}
	/*
	 * 下拉刷新事件
	 */

	private class PullToGetData extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			
			//获取更新数据，阻塞2秒钟
			
			try {
				// A fixed two-second pause comes first; an interrupt only cuts it short.
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				}

			// The shared list is cleared and then rebuilt from the saved file, so no new request
			// is made.
			MsgManager.getWiQuanMsgInstance().msgs.clear();

			readXmlDatas();
			
			homeMsgsList2 = new ArrayList<Msg>(MsgManager.getWiQuanMsgInstance().msgs);
			// The fresh copy replaces the adapter's list; the redraw happens in onPostExecute.
			postAdapter2.setList(homeMsgsList2);


			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{ 
			// Once the list is rebuilt, resource downloads start, the list is redrawn, the refresh
			// header is closed with PULLDOWNLISTPOSTCARD, and the message set is saved as JSON.
			getAllFile();
			
			postAdapter2.notifyDataSetChanged();
			postListView2.onRefreshComplete(getApplicationContext(), PULLDOWNLISTPOSTCARD);

			MsgManager.getWiQuanMsgInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//wiMsgdatas.json"));
			
		}

	}
	/*
	 * 添加上拉加载更多事件
	 */
	private class loadMore extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		//处理耗时操作
		@Override
		protected Void doInBackground(Void...params) 
		{
			try {
				// Same steps as PullToGetData: after two seconds, the saved file is reparsed
				// without a new request.
				Thread.sleep(2000);
			} catch (InterruptedException ex) {

			}

			MsgManager.getWiQuanMsgInstance().msgs.clear();

			readXmlDatas();
			
			homeMsgsList2 = new ArrayList<Msg>(MsgManager.getWiQuanMsgInstance().msgs);
			postAdapter2.setList(homeMsgsList2);

			return null;
		}
		//处理元素
		@Override
		protected void onPostExecute(Void result)
		{ 
			getAllFile();
			postAdapter2.notifyDataSetChanged();
			// Ends the load-more state rather than the pull-down refresh.
			postListView2.onLoadMoreComplete();						
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key leaves for WiCircleActivity like the title-bar back image, and the event is
		// still passed to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent backIntent = new Intent(TravelInfomationActivity.this, WiCircleActivity.class);
	         startActivity(backIntent);         
	         overridePendingTransition(R.anim.right_in, R.anim.right_out);
			 this.finish();			 
			
		}
		return super.onKeyDown(keyCode, event);
	}


    /* 微圈资料操作，点击跳转微圈资料**************************************/
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed before either screen opens, and both screens receive the same
			// pos this activity got.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_survey_questionnaire:// 跳转到问卷调查界面

				Intent questionIntent = new Intent(TravelInfomationActivity.this, QuestionnaireActivity.class);

				  questionIntent.putExtra("pos", pos);
		        startActivity(questionIntent); 
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

				break;
	
			case R.id.btn_circle_data:// 跳转到微圈资料界面
				
				Intent intent = new Intent(TravelInfomationActivity.this, CircleDataActivity.class);
				intent.putExtra("pos", pos);
		        startActivity(intent); 
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			default:
				break;
			}

		}

	};
    
		/**
	 * 计算消息大小(文字长度加上本地多媒体文件大小)
	 * @param msg
	 * @return
	 */
	private int getMsgSize(Msg msg)
	{
		if (msg != null)
		{
			int size = 0;
			// 字符串
			size += msg.contents.length();
			// 图片
			for (String img : msg.imgs)
			{
				try
				{
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//" + img));
					if (file.exists())
					{
						size += file.length();
					}
				}
				catch (Exception e)
				{
				}
			}
			// 视频
			for (String video : msg.videos)
			{
				try
				{
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//" + video));
					if (file.exists())
					{
						size += file.length();
					}
				}
				catch (Exception e)
				{
				}
			}
			// 附件
			for (String accessoryfile : msg.files)
			{
				try
				{
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//" + accessoryfile));
					if (file.exists())
					{
						size += file.length();
					}
				}
				catch (Exception e)
				{
				}
			}
			// 头像
			for (String icon : msg.icons)
			{
				try
				{
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//" + icon));
					if (file.exists())
					{
						size += file.length();
					}
				}
				catch (Exception e)
				{
				}
			}
			return size;
		}
		return 0;
	}



}
