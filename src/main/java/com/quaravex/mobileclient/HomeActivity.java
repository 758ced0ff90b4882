/*
 * Runs the client's main screen, where menu buttons show or hide sections of one layout: a
 * shortcut grid, a message list, favorites, tools, a map of nearby Wi-Fi service areas and a
 * settings panel. Messages are read from an XML file on the SD card, merged into the shared local
 * MsgManager, saved as JSON, and copied into adapter lists on the main thread. Map data is fetched
 * off the main thread by requestNearbyServiceArea and drawn as markers, and taps on them come back
 * through onPop. Receivers registered in onCreate track server and network state, and onDestroy
 * unregisters them and ends the process.
 */
package com.quaravex.mobileclient;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MapView.LayoutParams;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.quaravex.admin.Admin_loginActivity;
import com.quaravex.admin.GetMessageFromServer;
import com.quaravex.common.AppConfig;
import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgListAdapter;
import com.quaravex.common.MsgManager;
import com.quaravex.common.ServiceAreas;
import com.quaravex.common.ServiceAreasManager;
import com.quaravex.common.TimeHelper;
import com.quaravex.common.WifiAps;
import com.quaravex.common.WifiApsManager;
import com.quaravex.qr.QRScanActivity;
import com.quaravex.service.ConnectService;
import com.quaravex.service.MsgService;
import com.quaravex.ui.MyListView;
import com.quaravex.ui.MyListView.OnRefreshListener;
import com.quaravex.util.BMapManagerApp;
import com.quaravex.util.PostCardApply;
import com.quaravex.util.XMLParser;
import com.quaravex.wicircle.sqlite.AndroidSQLiteOpenHelper;
import com.quaravex.wicircle.sqlite.DatabaseManager;
import com.quaravex.wicircle.sqlite.WiQuanData;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.DeviceHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;
import fentavex.android.common.JsonHelper;
import fentavex.android.common.NotificationHelper;
import fentavex.android.common.ServiceHelper;
import fentavex.android.common.ThreadHelper;
import fentavex.android.common.ToastHelper;
import fentavex.android.common.ViewHelper;
import fentavex.android.common.WifiHelper;
import fentavex.android.ui.ViewPager;
import fentavex.android.ui.ViewPagerAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Serves as the map activity, the click handler for the tool and map buttons wired with
 * setOnClickListener(this), and the tap listener that OverItemT calls through onPop and
 * dismmisPop.
 */
public class HomeActivity extends MapActivity implements
		View.OnClickListener, OverItemT.OnTapListner{

	/**
	 * Volatile because ReadWiMsg's worker thread loops on this flag while onDestroy clears it from
	 * the main thread, and the worker must see the change to stop.
	 */
	private volatile boolean isHttpReading = false;
	private ViewPager exViewPager;
	private ViewPager favoritesViewPager;
	private List<View> viewList;
	private LinearLayout ExTools;
	private View homeView1;
	/**
	 * Static so the static cleanPostList can reach the adapter and its list from outside an
	 * instance; both are replaced in onCreate each time the activity is created.
	 */
	private static MsgListAdapter postAdapter1 = null;
	private static ArrayList<Msg> homeMsgsList1 = null;
	/**
	 * Updated by MyOnScrollListener with the first visible row of the message list and published
	 * statically for other classes to read.
	 */
	public static int firstItemIndex = 0;
	public static int lastItemIndex = 0;
	private List<View> favoritesViewList;
	private View favoritesView1;
	private MsgListAdapter favoritesAdapter1 = null;
	private ArrayList<Msg> favoritesMsgsList1 = null;
	private LinearLayout deleteBar;
	private LinearLayout menuBar;
	private ImageView delMoreButton = null;
	private RelativeLayout delAllButton = null;
	private Button delAllButtonZone = null;
	private Button deleteButton = null;
	/**
	 * True while the favorites list is in multi-select delete mode; toggled by the edit button,
	 * cleared by setDelMoreFalse, the back button and confirmExit.
	 */
	private boolean isDelMore = false;
	/**
	 * Tracks the select-all toggle in multi-select mode so DelMoreOnClickListener can alternate
	 * between select-all and clear-all on successive clicks.
	 */
	private boolean isAllDel = false;
	private RelativeLayout listHomeLayout;
	/**
	 * The menu view selected last; MenuBarOnClickListener restores its normal icon before
	 * selecting the new one and ignores a repeat click on it.
	 */
	private View oldMenu = null;
	/**
	 * Guards isMenuClick so that a second menu click arriving while one is still being handled is
	 * dropped instead of running both state changes at once.
	 */
	private final Object lockObject = new Object();
	private boolean isMenuClick = false;
	private String versionCode = null;
	private String versionURL = null;
	private String versionName = null;
	/**
	 * Set by the update thread in checkUpdate after the version file parses, and read on the main
	 * thread, hence volatile; while false, both update paths only show a busy-network toast.
	 */
	private volatile boolean canUpdate = false;
	private boolean isUpdate = false;
	private UpdateManager manager = null;
	private TextView favoritesTop1;
	private TextView homeTop1;
	private TextView contectionTips = null;
	private View toolsQRScan = null;
	private View homeTitle = null;
	private View homeSearch = null;
	private Button homeFavorite = null;
	
	private Button menuBackHome = null;
	private Button menuHome = null;
	private Button menuTools = null;
	private Button menuMore = null;
	private Button menu_seek;
	private Button BackButton;
	private Button wiquanBtn;   //微圈
	private Button mingxinpianBtn;  //名信片
	private Button xingleBtn;   //兴乐
	/**
	 * The bottom menu button highlighted by a shortcut (function_*) or a back action rather than
	 * by a direct menu click; setOldMenu restores its normal icon and colour and then clears it.
	 */
	private Button tempButton;
	private Button wifiButton; //WiFi按钮
	private ImageView maplist;  //列表显示
	private Button moreBtn;   //更多按钮
	private Button nearbyspotBtn;  //附近热点按钮
	private ImageView wiquan;   //微圈
	private TextView hotspotShow;   //地图显示热点数量
	private LinearLayout user_info;  
	private ImageView mapSearch;    //地图定位搜索
	private ImageView nearbyspotImg;  //附近热点按钮
	private Button myLocation;  //我的定位按钮
	private Button nearHotspot;  //附近热点按钮
	private RelativeLayout pop_userinfo;
	
	private ImageView postCard;   //名信片发布
	/**
	 * Tag passed to onRefreshComplete after a pull-down refresh; its meaning lives in the list
	 * view.
	 */
	private static final String PULLDOWNLISTPOSTCARD = "2";
	/**
	 * Tag passed to PostCardApply.Apply whenever the tools panel is shown or the postcard screen
	 * returns.
	 */
	private static final String APPLYPOSTCARD = "4";
	private RelativeLayout wifiConnectTip;  //Wi信服务区连接提示
	private TextView wifiConnectTipText;  //Wi信服务区连接提示文本
	private Button wifiConnectTipBtn;  //Wi信服务区连接路由器按钮
	private ImageView wifiConnectTipIcon;  //Wi信服务区连接提示图标
	private WifiManager wifimanager;
	
	private MenuBarOnClickListener menuOnClickListener = null; //按钮监听
	
	/**
	 * Screen size captured in onCreate and published statically for other classes.
	 */
	public static int screenWidth;  
    public static int screenHeight;  
	
	private View moreConfig = null;
	private View moreNetFlow = null;
	
	private View moreWiXin = null;
	private View moreUpdate = null;
	private View moreHelp = null;
	private View moreMsgCount = null;
	private View moreCategroy = null;
	private View moreManagerLogin = null;
	private View moreFeedBack = null;
	private MoreOnClickListener moreOnClickListener = null;

	private BMapManagerApp app;
	private String key = "";
	/**
	 * Static so other classes can reach the search module; it is recreated in onCreate with the
	 * listener that fills the map pop-up address.
	 */
	public static MKSearch mMKSearch;
	
	private String nearbyHotspoturl = null;  //附近热点接口
	private String currentLocationurl = null; //当前定位接口
	
	private double lat;    //经纬度
	private double centerLat;
	private double lng;
	private double centerLng;
	private GeoPoint gt;
	/**
	 * Filled by the pop_user_info click with every service area whose coordinates match the tapped
	 * marker to three decimals; its size decides which list screen opens.
	 */
	public static ArrayList<ServiceAreas> sameList = new ArrayList<ServiceAreas>(); 

	/** 经纬度转换成地定位置 */
	private String address;
	private static TextView tv_pop;
	private String id;
	private GeoPoint currentGeopoint;
	ArrayList<ServiceAreas> serviceAreasplace = new ArrayList<ServiceAreas>();

	/** 地图控制器 */
	private MapController mapController;
	/**
	 * The tapped marker's snippet, stored by onPop and passed to the hotspot list when only one
	 * service area sits at that point.
	 */
	private String serviceAreaId = "";

	/** 地图控件 */
	private static MapView mMapView = null;
	/**
	 * The marker for the device's own position; because the marker paths clear all map overlays,
	 * it is recreated and re-added after each clear.
	 */
	private static myLocationOverlay mLocationOverlay = null;
	private static MyLocationOverlay mLocationoly = null;
	private ArrayList<GeoPoint> mPoiList = new ArrayList<GeoPoint>();
	private ArrayList<GeoPoint> newPoiList = new ArrayList<GeoPoint>();  //按类别查询的地标数据

	private OverItemT mOverItemT = null;

	/** 覆盖物弹出视图 */
	private View mPopView = null;
	private TextView popTitle;
	private TextView popAddress;
	private GeoPoint positionPub; // 当前定位点
	/**
	 * Zoom level recorded each time a pop-up view is created.
	 */
	private static int iZoom = 0; // 缩放级别（用来判断地图是否发生变化）
	
	/**
	 * True until the first location fix arrives; the location listener centres the map and fetches
	 * nearby areas only on that first fix, so later fixes only update positionPub, lat and lng.
	 */
	private boolean isAutoDingWei = true;  //是否自动定位
	
	/**
	 * Index into the Wi-Fi AP list read from a request-code 10 result.
	 */
	private int pos;    //定位列表显示MAP位置索引
	private int position;

	// 定位监听者
	private LocationListener mLocationListener = null;

	private final Handler handler = new Handler();

	private MyListView postListView1 = null;

	private ListView favoritesListView1 = null;

	private BroadcastReceiver dataUpdateReceiver = null;
	private BroadcastReceiver serverOkReceiver = null;
	private BroadcastReceiver serverDownReceiver = null;

	private BroadcastReceiver networkReceiver = null;

	/**
	 * Both helpers take the activity as context while fields are initialised, before onCreate
	 * runs.
	 */
	DatabaseManager dbManager = new DatabaseManager(this);
	AndroidSQLiteOpenHelper dbHelper = new AndroidSQLiteOpenHelper(this);
	private List<WiQuanData> sqlData = new ArrayList<WiQuanData>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so other components can see that the main screen is alive;
		// onDestroy resets it.
		DataHelper.isAppRunning = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Opening the database here lets the helper create or upgrade the schema before the circle
		// screen reads it.
		dbHelper.getReadableDatabase();    //获取SQLITE数据库
		ExTools = (LinearLayout) findViewById(R.id.ExTools);
		listHomeLayout = (RelativeLayout) findViewById(R.id.list_home);
		listHomeLayout.setVisibility(View.GONE);
		hotspotShow = (TextView) findViewById(R.id.hotspot_show);
		
		// 启动信息服务
		Intent msgIntent = new Intent(this, MsgService.class);
		// The message service is started on every creation; starting an already running service
		// only delivers a new start command.
		startService(msgIntent);
		
		// The map section starts hidden; it is shown only through the map menu or shortcut when a
		// network is available.
		findViewById(R.id.Exseek).setVisibility(View.GONE);    //隐藏地图
		
		wifiConnectTip = (RelativeLayout) findViewById(R.id.home_wifiConnectTip);  //服务区连接提示
		wifiConnectTipText = (TextView) findViewById(R.id.home_wifiConnectTip_text); //服务区连接提示文本
		wifiConnectTipBtn = (Button) findViewById(R.id.home_wifiConnectTip_btn);  //服务区连接提示路由器设置按钮
		wifiConnectTipIcon = (ImageView) findViewById(R.id.home_wifiConnectTip_img); //服务区连接提示图标
		
		wifiHelper = new WifiHelper(this.getApplicationContext());  
		
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();              //获取手机屏幕宽度
		
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();             //获取手机屏幕高度


		
		// 顶部，底部菜单
		menuOnClickListener = new MenuBarOnClickListener();
		menuBackHome = (Button) findViewById(R.id.menu_backhome);    //返回首页
		menuBackHome.setOnClickListener(menuOnClickListener);        //设置监听
		menuHome = (Button) findViewById(R.id.menu_home);
		menuHome.setOnClickListener(menuOnClickListener);
		// Marks the home button as the selected menu at start and stores it as oldMenu, so a first
		// click on it is treated as a repeat and ignored.
		Drawable drawableTop5 = getResources().getDrawable(R.drawable.home_pressed);  //上边图片
		menuBackHome.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop5, null, null);   //上边图片
		menuBackHome.setTextColor(Color.parseColor("#84c225"));
		oldMenu = menuBackHome;
		menuTools = (Button) findViewById(R.id.menu_tools);
		menuTools.setOnClickListener(menuOnClickListener);
		
		postCard = (ImageView) findViewById(R.id.ExTools_postcard);      //发表名信片
		postCard.setOnClickListener(this);
		
		
		homeFavorite = (Button) findViewById(R.id.home_btn_favorite);       //首页收藏		
		homeFavorite.setOnClickListener(menuOnClickListener);
		menuMore = (Button) findViewById(R.id.menu_more);                   //更多
		menuMore.setOnClickListener(menuOnClickListener);
		
		
		
		menu_seek = (Button) findViewById(R.id.menu_seek);
		menu_seek.setOnClickListener(menuOnClickListener); 
		xingleBtn = (Button) findViewById(R.id.function_xingle_btn);        //兴乐
		xingleBtn.setOnClickListener(menuOnClickListener); 
		wiquanBtn = (Button) findViewById(R.id.function_wiquan_btn);        //微圈
		wiquanBtn.setOnClickListener(menuOnClickListener); 
		mingxinpianBtn = (Button) findViewById(R.id.function_mingxinpian_btn);       //名信片
		mingxinpianBtn.setOnClickListener(menuOnClickListener); 
		nearbyspotBtn = (Button) findViewById(R.id.function_nearby_lightspot);       //显示首页
		nearbyspotBtn.setOnClickListener(menuOnClickListener); 
		moreBtn = (Button) findViewById(R.id.function_more);                //更多
		moreBtn.setOnClickListener(menuOnClickListener);
		wifiButton = (Button) findViewById(R.id.function_wifi_btn);       //wifi
		wifiButton.setOnClickListener(this); 
		
		//圆圈呼吸动画
		startAnimation(xingleBtn);
		startAnimation(wiquanBtn);
		startAnimation(mingxinpianBtn);
		startAnimation(nearbyspotBtn);
		startAnimation(moreBtn);

		
		homeTitle = findViewById(R.id.home_title);      //主页
		// The touch listener only logs events and returns false, so touches still reach the
		// title's normal handling.
		homeTitle.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("event:"+JsonHelper.toJson(event));
				return false;
			}
		});
		
		
		//搜索按钮上的事件监听
		homeSearch = findViewById(R.id.home_search);
		homeSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent searchIntent = new Intent(HomeActivity.this,SearchActivity.class);
				startActivity(searchIntent);
				overridePendingTransition(R.anim.right_in,
						R.anim.right_out);	
				
			}
		});
		
		BackButton = (Button) findViewById(R.id.back);     //返回按钮
		BackButton.setOnClickListener(menuOnClickListener); 
		
		wiquan = (ImageView) findViewById(R.id.ExTools_wi_circle);  //微圈按钮
		wiquan.setOnClickListener(this);
		
		mapSearch = (ImageView) findViewById(R.id.seek_search);
		mapSearch.setOnClickListener(this);
		myLocation = (Button) findViewById(R.id.mylocation);
		myLocation.setOnClickListener(this);
		nearHotspot = (Button) findViewById(R.id.nearby_hotspot);
		nearHotspot.setOnClickListener(this);

		
		
		
		// MapActivity
		app = (BMapManagerApp) this.getApplication();
		// The map manager lives on the application object and is created only once; later
		// creations of this activity reuse it and only call start again.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new BMapManagerApp.MyGeneralListener());
		}
		// The manager must be started before initMapActivity and before MKSearch.init, since both
		// take it as their engine.
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);


		// 创建Search模块
		mMKSearch = new MKSearch();
		// 注册搜索监听对象
		mMKSearch.init(app.mBMapMan, new MyMKSearchListener());

		mMapView = (MapView) findViewById(R.id.bmapView); // 地图控件

		// 设置定位信息
		MKLocationManager mLocationManager = app.mBMapMan.getLocationManager();
		// Only the network location provider is used, GPS is switched off, so fixes come from
		// network positioning.
		mLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		mLocationManager.disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		mMapView.setDrawOverlayWhenZooming(true);
		
		// 定位
		mLocationoly = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationoly);

		// This listener is registered in onResume and removed in onPause, so fixes only arrive
		// while the screen is in front.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// The map SDK uses microdegrees; for example latitude 31.2345678 becomes
					// (int)31234567.8 = 31234567, truncated rather than rounded.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					positionPub = pt;
					lat = location.getLatitude();
					lng = location.getLongitude();
					if (isAutoDingWei) {
						// 将地图移动到定位点
						mMapView.getOverlays().remove(mLocationOverlay);
						mLocationOverlay = new myLocationOverlay(positionPub);
						mMapView.getOverlays().add(mLocationOverlay);
						mMapView.getController().animateTo(pt);
						mapController = mMapView.getController();
						mapController.setZoom(16);
						mapController.setCenter(pt);
						// Cleared here so the map is recentred and service areas are fetched just
						// once per creation; the My Location button repeats that on demand.
						isAutoDingWei = false;
						currentLocationurl = "http://api.wifiarea.example/Apis/Wx/WifiServiceArea.aspx?lat="+lat+"&lng="+lng;
						requestNearbyServiceArea(currentLocationurl);   //请求附近服务区
					}
				}
			}

		};


		// 网络可用时检测更新
		if (isNetConnect(this)) {
			checkUpdate();
		} else {
			checkUpdateAtStart();
		}

		
		viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		homeView1 = inflater.inflate(R.layout.exlist_1, null);
		viewList.add(homeView1);

		exViewPager = (ViewPager) findViewById(R.id.ExViewpager);
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewList);
		exViewPager.setAdapter(viewPagerAdapter);

		// The local messages are loaded and filtered before the list copy below, so the adapter
		// starts from the saved and filtered data; autoDataClean then prunes old items on
		// schedule.
		readLocalDatas();
		autoDataClean();

		postListView1 = (MyListView) homeView1.findViewById(R.id.ExList_1);
		// The adapter gets a copy of the manager's list, so later changes in MsgManager only show
		// after a new copy is passed to setList.
		homeMsgsList1 = new ArrayList<Msg>(MsgManager.getLocalInstance().msgs);
		
		postAdapter1 = new MsgListAdapter(this, homeMsgsList1);
		postAdapter1.setOnOneItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				deletePostOne(postListView1.getId(), position);
			}
		});
		postListView1.setAdapter(postAdapter1);
		postListView1.setOnItemClickListener(new ExOnItemClickListener()); // Item点击
		postListView1.setOnItemLongClickListener(new ExOnItemLongClickListener()); // 长按Item
		postListView1.setOnScrollListener(new MyOnScrollListener()); // 滑动结束

		// On an empty local store, new messages are pulled from the XML file at once and the
		// adapter gets a fresh copy, instead of waiting for a pull-down refresh.
		if (homeMsgsList1.size() == 0) {
			readXmlDatas();
			getAllFile();
			homeMsgsList1 = new ArrayList<Msg>(MsgManager.getLocalInstance().msgs);
			postAdapter1.setList(homeMsgsList1);
		}

		// 刷新监听事件
		postListView1.setonRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				new PullToGetData().execute();
			}

			@Override
			public void onLoadMore() {
				new loadMore().execute();
			}
		});

		toolsQRScan = findViewById(R.id.ExTools_qrscan_img);
		toolsQRScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent qrscanIntent = new Intent(HomeActivity.this,
						QRScanActivity.class);
				startActivity(qrscanIntent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});

		favoritesViewList = new ArrayList<View>();
		favoritesView1 = getLayoutInflater().inflate(R.layout.favorites_list_1, null);
		favoritesViewList.add(favoritesView1);

		favoritesViewPager = (ViewPager) findViewById(R.id.favoritesViewpager);
		ViewPagerAdapter favoritesViewPagerAdapter = new ViewPagerAdapter(
				favoritesViewList);
		favoritesViewPager.setAdapter(favoritesViewPagerAdapter);

		readFavoritesDatas();

		favoritesListView1 = (ListView) favoritesView1.findViewById(R.id.favoritesList_1);
		// Favorites are loaded from their own JSON file by readFavoritesDatas just above, then
		// copied for the adapter the same way as the home list.
		favoritesMsgsList1 = new ArrayList<Msg>(MsgManager.getFavoritesInstance().msgs);
		favoritesAdapter1 = new MsgListAdapter(this, favoritesMsgsList1);
		favoritesAdapter1.setOnOneItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteFavoritesOne(favoritesListView1.getId(), position);
			}
		});
		favoritesListView1.setAdapter(favoritesAdapter1);
		favoritesListView1.setOnItemClickListener(new FavoritesOnItemClickListener());
		favoritesListView1.setOnItemLongClickListener(new FavoritesOnItemLongClickListener());
		favoritesListView1.setOnScrollListener(new MyOnScrollListener()); // 滑动结束

		deleteBar = (LinearLayout) findViewById(R.id.delete_bar);
		menuBar = (LinearLayout) findViewById(R.id.menu_bar);
		
		menuBar.setVisibility(View.GONE);

		delMoreButton = (ImageView) findViewById(R.id.collect_set);
		// Toggles multi-select delete mode; the values passed to setDelMoreStatue in this class
		// are 0 on entering, 1 for select all, 2 for clear all and -1 on leaving.
		delMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isDelMore) {
					delMoreButton.setImageResource(R.drawable.titlebar_check);
					menuBar.setVisibility(View.GONE);
					deleteBar.setVisibility(View.VISIBLE);
					isDelMore = true;
					favoritesAdapter1.setDelMoreStatue(0);
				} else {
					delMoreButton.setImageResource(R.drawable.edit_mxp_btn);
					deleteBar.setVisibility(View.INVISIBLE);
					menuBar.setVisibility(View.GONE);
					isDelMore = false;
					favoritesAdapter1.setDelMoreStatue(-1);

					// Leaving multi-select also resets the select-all checkbox so the next entry
					// starts with nothing selected.
					delAllButtonZone.setBackgroundResource(R.drawable.checkbox_unselect_2);
					isAllDel = false;
				}
				favoritesAdapter1.setToolPos(-1);
			}
		});

		delAllButton = (RelativeLayout) findViewById(R.id.delete_select_all);
		delAllButtonZone = (Button) findViewById(R.id.delete_select_all_zone);
		delAllButton.setOnClickListener(new DelMoreOnClickListener());
		delAllButtonZone.setOnClickListener(new DelMoreOnClickListener());

		deleteButton = (Button) findViewById(R.id.delete_select_del);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteFavoritesAll();
			}
		});
		
		moreOnClickListener = new MoreOnClickListener();
		moreConfig = findViewById(R.id.more_config);
		moreConfig.setOnClickListener(moreOnClickListener);
		moreNetFlow = findViewById(R.id.more_net_flow);
		moreNetFlow.setOnClickListener(moreOnClickListener);

		moreWiXin = findViewById(R.id.more_wixin);
		moreWiXin.setOnClickListener(moreOnClickListener);

		moreUpdate = findViewById(R.id.more_update);
		moreUpdate.setOnClickListener(moreOnClickListener);
		moreHelp = findViewById(R.id.more_help);
		moreHelp.setOnClickListener(moreOnClickListener);
		moreManagerLogin = findViewById(R.id.more_manager_login);
		moreManagerLogin.setOnClickListener(moreOnClickListener);
		moreManagerLogin.setVisibility(View.GONE);
		moreMsgCount = findViewById(R.id.more_msg_count);
		moreMsgCount.setOnClickListener(moreOnClickListener);
		moreCategroy = findViewById(R.id.more_categroy);
		moreCategroy.setOnClickListener(moreOnClickListener);
		
		moreFeedBack = findViewById(R.id.more_feedback);
		moreFeedBack.setOnClickListener(moreOnClickListener);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quaravex.dataUpdated");

		// Fired when another component announces new data; the local store is reloaded and
		// refreshList shows a notification and starts a pull refresh.
		dataUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				readLocalDatas(); // 重新加载数据
				refreshList(); // 更新信息列表
			}
		};

		// Registration errors are swallowed so screen setup goes on even if a receiver cannot be
		// registered.
		try {
			registerReceiver(dataUpdateReceiver, intentFilter);
		}catch (Exception e) {
		}

		// 服务器已连接
		contectionTips = (TextView) findViewById(R.id.conecton_tips);
		IntentFilter serverOkIntentFilter = new IntentFilter();
		serverOkIntentFilter.addAction("com.quaravex.serverConected");
		// Sets isConected, which networkReceiver, showWixinConnectFail and the startup check read,
		// and switches the tip to the connected style showing the current SSID.
		serverOkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isConected = true;
				wifiConnectTipText.setTextColor(Color.parseColor("#72a012"));
				String wifiName = "Wi信";
				try {
					// If reading the SSID throws, the default name set above is shown instead.
					wifiName = "“"+ wifiHelper.GetWifiManager().getConnectionInfo().getSSID()+"“";
				} catch (Exception e) {
					e.printStackTrace();
				}
				wifiConnectTipText.setText("已接入"+ wifiName +"wifi连接,下拉获取更多信息");
				wifiConnectTipBtn.setVisibility(View.GONE);
				wifiConnectTipIcon.setImageResource(R.drawable.wifi_connect_tip_icon_1);
				wifiConnectTip.setBackgroundResource(R.drawable.wifi_connect_tip_bg_1);
			}
		};
		try {
			registerReceiver(serverOkReceiver, serverOkIntentFilter);
		}catch (Exception e) {
		}
		
		// 服务器断开
		IntentFilter serverDownIntentFilter = new IntentFilter();
		serverDownIntentFilter.addAction("com.quaravex.serverDown");
		
		wifiConnectTipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				 
			}
		});
		
		
		// Clears isConected so the next Wi-Fi connectivity change restarts the connect service,
		// and shows the tip with the Wi-Fi settings button.
		serverDownReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isConected = false;
				wifiConnectTipText.setTextColor(Color.parseColor("#d56934"));
				wifiConnectTipText.setText("无法连接到Wi信服务器");
				wifiConnectTipBtn.setVisibility(View.VISIBLE);
				wifiConnectTipIcon.setImageResource(R.drawable.wifi_connect_tip_icon_0);
				wifiConnectTip.setBackgroundResource(R.drawable.wifi_connect_tip_bg_0);
			}
		};
		try {
			registerReceiver(serverDownReceiver, serverDownIntentFilter);
		}catch (Exception e) {e.printStackTrace();}
		
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("test", "【wifi】:"+DeviceHelper.isWifiActive(context));
				Log.d("test", "【isConected】:"+isConected);
				// The service is stopped and restarted only when Wi-Fi is active and no server
				// connection is known; restarting makes it attempt a fresh connection.
				if (!isConected && DeviceHelper.isWifiActive(context)) {
					stopConectService();
					startConectService();
				}
			}
		};
		registerReceiver(networkReceiver, networkFilter);
		
		// If the user has already agreed to connect, either the Wi-Fi state receiver is registered
		// or the service is started; otherwise a dialog asks first.
		if (AppConfig.getInstance().isContect) {
			if (!isConected) {
				System.out.println("the isConected is:"+isConected);
				BindBroadcastMethod();
			}else {
				startConectService();
			}
		}else {
			showConect();
		}
	}

	/** 启动时检测更新：checkUpdate() 读完 android.txt 后再看 canUpdate */
	private void checkUpdateAtStart() {
		//检测更新
		if (isNetworkAvailable()) {
			if (canUpdate) {
				try {
					// UpdateManager gets the three parts that checkUpdate split out of the version
					// file; any exception here becomes a toast instead of ending setup.
					manager = new UpdateManager(HomeActivity.this, versionCode,versionName, versionURL);
					manager.checkUpdateOnStart();
					isUpdate = true;
				} catch (Exception e1) {
					ToastHelper.Show(getApplicationContext(), "更新失败，请稍后再试",
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			} else {
				ToastHelper.Show(getApplicationContext(), "网络拥堵，请稍后再试",
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} else {
			Toast.makeText(HomeActivity.this, "请打开网络连接!", Toast.LENGTH_SHORT)
					.show();
		}
		
	}

	//按钮呼吸动画
	private void startAnimation(Button button){
		// A set holding two scale animations with no shared interpolator; each animation uses its
		// own timing.
		AnimationSet set = new AnimationSet(false);
		set.setRepeatMode(Animation.RESTART);

		
		ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 0.8f,1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation1.setInterpolator(new Interpolator() {
			// Maps elapsed fraction t to min(t / 0.5, 1), so the shrink from 1.0 to 0.8 finishes
			// halfway through its 2000 ms, at 1000 ms, and holds at 0.8 after that.
			public float getInterpolation(float arg0) {

				float ret = arg0/0.5f;
				if (ret < 1) {
					ret = ret;
				}else {
					ret = 1;
				}
				return ret;
			}
		});
		scaleAnimation1.setRepeatCount(-1);  //设置动画无限次数重复
		scaleAnimation1.setDuration(2000);   //设置每次动画效果时间(动画只放一次所需时间)
			    
	    ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.8f, 1.0f,
	            0.8f, 1.0f, 
	            Animation.RELATIVE_TO_SELF, 0.5f,    
	            Animation.RELATIVE_TO_SELF,0.5f);
	    scaleAnimation2.setRepeatCount(-1);  //设置动画无限次数重复
	    scaleAnimation2.setDuration(1000);   //设置每次动画效果时间(动画只放一次所需时间)
	    // The grow-back starts 1000 ms in, just as the shrink reaches 0.8, and lasts 1000 ms, so
	    // one cycle of shrink then grow spans two seconds.
	    scaleAnimation2.setStartOffset(1000);  //延迟开始，看起来更像呼吸
	    
	    //将两个缩放动画加入到动画集合中。
	    set.addAnimation(scaleAnimation1);
	    set.addAnimation(scaleAnimation2);
	    
	    //启动动画
	    button.startAnimation(set);
		
	}
	
	//定时读取信息
	private void ReadWiMsg(){
		// Polls the XML file every 30 seconds until isHttpReading turns false; errors are printed
		// and the loop goes on, so one bad read does not stop polling.
		new Thread(){
			@Override
			public void run() {
				isHttpReading = true;
				while(isHttpReading){
					try {
						readXmlDatas();
						getAllFile();
						
						homeMsgsList1 = new ArrayList<Msg>(MsgManager.getLocalInstance().msgs);
						postAdapter1.setList(homeMsgsList1);
						sleep(30*1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void startCountTimeThread() {
		// The thread asks the handler to hide the connect tip about every three seconds; it is a
		// daemon so it does not keep the process alive.
		mCountTimeThread = new CountTimeThread(3);
		mCountTimeThread.start();
	}
	
	/** 隐藏Wi信服务区连接提示 */
	private void hide() {
		// The tip is hidden only when its Wi-Fi settings button is not showing, so a disconnected
		// warning stays on screen while the success tip goes away.
		if (wifiConnectTipBtn.getVisibility() != View.VISIBLE) {
			wifiConnectTipIcon.setVisibility(View.GONE);
			wifiConnectTip.setVisibility(View.GONE);
			RelativeLayout.LayoutParams  lp= new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			// The pager's layout parameters are replaced with zero margins once the tip is gone.
			exViewPager.setLayoutParams(lp);
		}
	}
	
	
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only by BindBroadcastMethod; handles Wi-Fi on/off changes, Wi-Fi network
			// state changes and general connectivity changes, the last only for logging.
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing state extra defaults to 0, which is the disabling state, so it only
				// logs.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
					System.out.println("wifi正在关闭");
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					System.out.println("wifi已经关闭");
					NoneWifiConnect();
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					System.out.println("wifi正在打开");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					System.out.println("wifi已经打开");
					break;
				}
			}else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null) {
					System.out.println("有可用的无线网络:");
					wifiConnectTipText.setTextColor(Color.parseColor("#72a012"));
					String wifiName = "";
							try {
								// The quote marks are added around whatever getSSID returns; when
								// it returns null, concatenation gives the text null between the
								// marks, which the check below treats as no Wi-Fi.
								wifiName = "“"+ wifiHelper.GetWifiManager().getConnectionInfo().getSSID()+"“";
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.out.println("the wifiName is:"+wifiName);
					if (("“null“").equals(wifiName)) {
						NoneWifiConnect();
						DataHelper.connectStatus = 0;
					}else {
						if (isNetworkAvailable()) {
							// connectStatus 1 makes reqUrl send statistics directly over HTTP; 0
							// makes it hand them to another component by broadcast.
							DataHelper.connectStatus = 1;
							wifiConnectTipText.setText("已接入"+ wifiName +"服务区,下拉获取更多信息");
							wifiConnectTipBtn.setVisibility(View.GONE);
							wifiConnectTipIcon.setImageResource(R.drawable.wifi_connect_tip_icon_1);
							wifiConnectTip.setBackgroundResource(R.drawable.wifi_connect_tip_bg_1);
							// Each such network state broadcast starts a new countdown thread, and
							// each one keeps posting hide requests every few seconds.
							startCountTimeThread();
						}else {
							Toast.makeText(getApplicationContext(), "当前网络不可用，请检查！", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo info = intent
				.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					System.out.println("已经连接上网络类型TypeName:"
							+ info.getTypeName());
					System.out.println("已经连接上网络SubtypeName:"
							+ info.getSubtypeName());
					System.out.println("已经连接上网络Type:" + info.getType());
					System.out.println("已经连接上网络State:"
							+ info.getState());
					System.out.println("已经连接上网络info:"
							+ info.getExtraInfo());
					System.out.println("已经连接上网络name:"
							+ info.getDetailedState().name());
				} else {
					System.out.println("网络断开");
				}
			}
		}
		
		// Shows the not-connected tip with the button that opens Wi-Fi settings.
		private void NoneWifiConnect() {
			wifiConnectTipIcon.setVisibility(View.VISIBLE);
			wifiConnectTip.setVisibility(View.VISIBLE);
			wifiConnectTipText.setTextColor(Color.parseColor("#d56934"));
			wifiConnectTipText.setText("当前未接入智慧游网络服务区！");
			wifiConnectTipBtn.setVisibility(View.VISIBLE);
			wifiConnectTipIcon.setImageResource(R.drawable.wifi_connect_tip_icon_0);
			wifiConnectTip.setBackgroundResource(R.drawable.wifi_connect_tip_bg_0);
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ExTools_wi_circle:    //微圈
			// The circle records are read from the database before jumping to the circle screen.
			sqlData = dbManager.getWiQuanDatas();
			jumpWiQuan();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		
		case R.id.ExTools_postcard:           //发表名信片
			Intent postintent = new Intent(this,PostCardActivity.class);
			// Request code 20 returns through onActivityResult to reapply the postcard state to
			// the tools panel.
			startActivityForResult(postintent, 20);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;

		case R.id.seek_search:               //定位搜索
			Intent searchintent = new Intent(this,PlaceSearchActivity.class);
			// Request code 30 returns a category Id that onActivityResult uses to filter the
			// service-area markers.
			startActivityForResult(searchintent, 30);
			overridePendingTransition(R.anim.right_in,
					R.anim.right_out);
			break;
		case R.id.nearby_hotspot:            //附近热点
			if (isNetworkAvailable()) {
			// The search uses the current map centre, not the device position, so panning the map
			// and tapping this searches around the new centre.
			centerLat = mMapView.getMapCenter().getLatitudeE6() / 1E6;
			centerLng = mMapView.getMapCenter().getLongitudeE6() / 1E6;
			nearbyHotspoturl = "http://api.wifiarea.example/Apis/Wx/WifiServiceArea.aspx?lat="+ centerLat + "&lng=" + centerLng;
			requestNearbyServiceArea(nearbyHotspoturl);
			}else {
				Toast.makeText(getApplicationContext(), "当前无网络连接,请连接网络!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mylocation:    //我的定位
			if (isNetworkAvailable()) {
			// Clears every overlay and the point list, then recentres on the last fix and reloads
			// nearby areas for it; positionPub is null until a first fix arrives.
			mMapView.getOverlays().clear();
			mPoiList.clear();
			if (mPopView != null) {
				mPopView.setVisibility(View.GONE);
			}
			//将地图移动到定位点
			mMapView.getController().animateTo(positionPub);   // 用给定的经纬度移动地图中心
			mMapView.getController().setZoom(16);
			mLocationOverlay = new myLocationOverlay(positionPub);
			mMapView.getOverlays().add(mLocationOverlay);
			currentLocationurl = "http://api.wifiarea.example/Apis/Wx/WifiServiceArea.aspx?lat="+lat+"&lng="+lng;
			requestNearbyServiceArea(currentLocationurl);
			}else {
				Toast.makeText(getApplicationContext(), "当前无网络连接,请连接网络!", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.function_wifi_btn:       //wifi
			Intent wifiIntent = new Intent(this,WiFiListActivity.class);
			startActivity(wifiIntent);
			overridePendingTransition(R.anim.left_in,
					R.anim.left_out);
			break;

			
		case R.id.pop_user_info:   //PopView用户信息
			double currentLng = currentGeopoint.getLongitudeE6() / 1E6;
			double currentLat = currentGeopoint.getLatitudeE6() / 1E6;
			// Padding with zeros lets the substring below always find three decimals: 116.4
			// becomes 116.4000, the dot is at index 3, and substring(0, 7) gives 116.400.
			String lngString = String.valueOf(currentLng) + "000";   //补零，小数位少时截取不越界
			int lngIndex = lngString.indexOf(".");
			
			String compareLng = lngString.substring(0, lngIndex+4);
			String latString = String.valueOf(currentLat) + "000";
			String compareLat = latString.substring(0, latString.indexOf(".")+4);
		    
			// Each service area's coordinates are cut to three decimals the same way and compared
			// as text, so points that agree to about a hundred metres count as the same place.
			for (int i = 0; i < ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.size(); i++) {
				double lat = Double.parseDouble(ServiceAreasManager
						.getServiceAreaInstance().ServiceAreaList.get(i).lat);
				double lng = Double.parseDouble(ServiceAreasManager
						.getServiceAreaInstance().ServiceAreaList.get(i).lng);
				String serviceLat = String.valueOf(lat) + "000";
				String serviceLng = String.valueOf(lng) + "000";
				String newLat = serviceLat.substring(0, serviceLat.indexOf(".")+4);
				String newLng = serviceLng.substring(0, serviceLng.indexOf(".")+4);
				if (compareLng.equals(newLng) && compareLat.equals(newLat)) {
					sameList.add(ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.get(i));
				}
			}
			// More than one match opens the service-area list at that point; one or none opens the
			// hotspot list for the tapped area's id.
			if (sameList.size() > 1) {      //判断同经纬度服务区数量
			Intent serviceAreaIntent = new Intent(this,ServiceAreaListActivity.class);
			serviceAreaIntent.putExtra("lat", currentLat);
			serviceAreaIntent.putExtra("lng", currentLng);
			serviceAreaIntent.putExtra("type", HotspotListActivity.Type_ServiceArea);
			startActivity(serviceAreaIntent);
			overridePendingTransition(R.anim.left_in,
					R.anim.left_out);
			}else {
				Intent hotspotIntent = new Intent(this,HotspotListActivity.class);
				hotspotIntent.putExtra("serviceAreaId", serviceAreaId);
				hotspotIntent.putExtra("lat", currentLat);
				hotspotIntent.putExtra("lng", currentLng);
				hotspotIntent.putExtra("type", HotspotListActivity.Type_Map);
				startActivity(hotspotIntent);
				overridePendingTransition(R.anim.left_in,
						R.anim.left_out);
			}
			break;
		case R.id.pop2_user_info:    //PopView用户信息
			mPopView.setVisibility(View.GONE);
			break;
		}
	}

	/** 跳转到微圈 */
	private void jumpWiQuan() {
		Intent wicircle = new Intent(this, WiCircleActivity.class);
		startActivity(wicircle);
	}

	
	//获取附近热点和服务区接口（请求在子线程中，结果回到主线程显示）
	private void requestNearbyServiceArea(final String url) {
		// The HTTP request and XML parsing run on a new thread; only the parsed Document crosses
		// to the main thread through the handler, where all view and list work happens.
		new Thread(new Runnable() {
			public void run() {
				XMLParser xmlparser = new XMLParser();
				String xml = xmlparser.getXmlFromUrl(url);
				final Document doc = xmlparser.getDomElement(xml);
				handler.post(new Runnable() {
					public void run() {
						if (mPopView != null) {
							mPopView.setVisibility(View.GONE);
						}
						// The list is cleared before loadXml so results from the last request do
						// not pile up with the new ones.
						ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.clear();  //先把服务区列表清空
						ServiceAreasManager.getServiceAreaInstance().loadXml(doc);
						mPoiList.clear();
						for (int i = 0; i < ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.size(); i++) {
							double lat = Double.parseDouble(ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.get(i).lat);
							double lng = Double.parseDouble(ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.get(i).lng);
							// Each area's text coordinates become microdegree points in the same
							// order as ServiceAreaList, which OverItemT receives alongside them.
							GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6),	(int) (lng * 1E6));
							mPoiList.add(geoPoint);
						}
						String hotspotString = String.valueOf(mPoiList.size());        //地图热点数量显示
						hotspotShow.setText(hotspotString);
						// A fresh pop-up view is inflated and added to the map on every load, and
						// the overlays are rebuilt from the new list.
						addPopViewInMap();
						showServiceAreaMarkers();
					}
				});
			}
		}).start();
	}
	
	//地标模式
	private void showServiceAreaMarkers() {
		// The marker's bounds must be set before the overlay is built, otherwise the drawable has
		// no size to draw.
		Drawable marker = getResources().getDrawable(
				R.drawable.map_other);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());
		mOverItemT = new OverItemT(marker, this,
				ServiceAreasManager.getServiceAreaInstance().ServiceAreaList,
				mPoiList);
		mOverItemT.setmOnTapListner(this);
		// Clearing removes the own-location marker too, so it is created again from positionPub
		// after the area overlay.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mOverItemT);
		mLocationOverlay = new myLocationOverlay(positionPub);
		mMapView.getOverlays().add(mLocationOverlay);
	}

	
	//单个服务区地标
	private void showServiceAreaMarker(ServiceAreas serviceAreas) {
		Drawable marker = getResources().getDrawable(
				R.drawable.map_other);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());
		// Adds a single-area overlay on top of whatever overlays are already present, without
		// clearing them.
		mOverItemT = new OverItemT(marker, this,serviceAreas);
		mOverItemT.setmOnTapListner(this);
		mMapView.getOverlays().add(mOverItemT);
	}
	
	//按类别筛选后的服务区地标
	private void showCategoryMarkers(ArrayList<GeoPoint> geopoint,ArrayList<ServiceAreas> serviceareas) {
		Drawable marker = getResources().getDrawable(
				R.drawable.map_other);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());
		mOverItemT = new OverItemT(marker, this, serviceareas, geopoint);
		mOverItemT.setmOnTapListner(this);
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mOverItemT);
		// The hotspot counter shows the number of areas in the filtered category, not the full
		// list.
		String hotspotString = String.valueOf(serviceareas.size());      //地图热点数量显示
		hotspotShow.setText(hotspotString);
		mLocationOverlay = new myLocationOverlay(positionPub);
		mMapView.getOverlays().add(mLocationOverlay);
	}

	/** 创建popview视图 */
	private void addPopViewInMap() {
		// 地图上添加popview start
		mPopView = View.inflate(this, R.layout.popview, null);
		// The view is added with no geo point and hidden; onPop later moves it to a marker's point
		// and shows it.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		// 地图上添加popview end

		iZoom = mMapView.getZoomLevel();
		popTitle = (TextView) mPopView.findViewById(R.id.pop_title);
		popAddress = (TextView) mPopView.findViewById(R.id.pop_address);
		pop_userinfo = (RelativeLayout) mPopView.findViewById(R.id.pop_user_info);
		// The area info row routes to this activity's onClick, which picks a list screen from the
		// stored point and id.
		pop_userinfo.setOnClickListener(this);
	}

	@Override
	public void onPop(OverlayItem overlayItem, GeoPoint pt) {
		// popview设置在指定位置
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pt,
				LayoutParams.BOTTOM_CENTER));
		
		// The overlay item's snippet carries the service-area id and the point is kept, both for
		// the info-row click.
		serviceAreaId = overlayItem.getSnippet();
		currentGeopoint = pt;
				
		String name = overlayItem.getTitle();
		
		popTitle.setText(name);
		mPopView.setVisibility(View.VISIBLE);
	}

	/** 关闭popview */
	@Override
	public void dismmisPop(GeoPoint mGeoPoint, MapView mMapView) {
		mPopView.setVisibility(View.GONE);
	}

	 

	@Override
	protected void onPause() {
		// Location updates and the compass are turned off while the screen is hidden; errors are
		// printed so super.onPause still runs.
		try {
			BMapManagerApp app = (BMapManagerApp) this.getApplication();
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mLocationoly.disableMyLocation();  //关闭自身定位
			mLocationoly.disableCompass();
			app.mBMapMan.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Mirrors onPause: location updates, own-location drawing and the compass are turned back
		// on, and the map manager restarts.
		BMapManagerApp app = (BMapManagerApp) this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mLocationoly.enableMyLocation();     //开启自身定位
		mLocationoly.enableCompass();
		
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			// Request code 10 carries a Pos index into the Wi-Fi AP list; the map is cleared and
			// moved to that AP's point at zoom 16.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("Pos")) {
					pos = bundle.getInt("Pos");
					WifiAps aps = WifiApsManager.getWifiInstance().WifiApList.get(pos);
					double lat = Double.parseDouble(WifiApsManager.getWifiInstance().WifiApList.get(pos).lat);
					double lng = Double.parseDouble(WifiApsManager.getWifiInstance().WifiApList.get(pos).lng);
					GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					mMapView.getOverlays().clear();
					mPopView.setVisibility(View.GONE);
					mMapView.getController().animateTo(geoPoint);
					mapController.setCenter(geoPoint);
					mapController.setZoom(16);
					addPopViewInMap();
				}
			}
			break;
		case 20:          //名信片返回
			findViewById(R.id.ExTools).setVisibility(View.VISIBLE);
			findViewById(R.id.Exseek).setVisibility(View.GONE);
			PostCardApply.Apply(getApplicationContext(), ExTools, APPLYPOSTCARD);
			break;
		case 30:          //按类别定位搜索返回
			// The returned category Id is matched against each service area's placeTypeId; matches
			// are collected both as points and as area records in the same order.
			if (data != null && data.getExtras().containsKey("Id")) {
				id = data.getExtras().getString("Id");
				newPoiList.clear();
				serviceAreasplace = new ArrayList<ServiceAreas>();
				for (int i = 0; i < ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.size(); i++) {
					String placeId = ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.get(i).placeTypeId;
					double lat = Double.parseDouble(ServiceAreasManager
							.getServiceAreaInstance().ServiceAreaList.get(i).lat);
					double lng = Double.parseDouble(ServiceAreasManager
							.getServiceAreaInstance().ServiceAreaList.get(i).lng);
					GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					if (id.equals(placeId)) {
						newPoiList.add(geoPoint);
						serviceAreasplace.add(ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.get(i));
					}
				}
				if (newPoiList.size() > 0) {
					mMapView.getOverlays().clear();
					mPopView.setVisibility(View.GONE);
					// On a match, the manager's list is replaced with only the filtered areas, so
					// later marker taps and lists work on that subset until the next fetch.
					ServiceAreasManager.getServiceAreaInstance().setServiceAreaList(serviceAreasplace);
					addPopViewInMap();
					showCategoryMarkers(newPoiList, serviceAreasplace);
				} else {
					mMapView.getOverlays().clear();
					mPopView.setVisibility(View.GONE);
					// No match empties the area list, which sets the counter to 0 and clears the
					// markers.
					ServiceAreasManager.getServiceAreaInstance().ServiceAreaList.clear();
					String hotspotString = String.valueOf(ServiceAreasManager
							.getServiceAreaInstance().ServiceAreaList.size());
					hotspotShow.setText(hotspotString);
					Toast.makeText(getApplicationContext(), "没找到相关服务区,请换个类别试试!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 检测更新 */
	private void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Expects one text line of the version code, then the download URL ending in
					// apk, then the version name; for 7, a URL ending x.apk, then 1.3, the parts
					// are 7, the URL and 1.3.
					String str = HttpHelper
							.downString("http://download.appupdate.example/appdown/android.txt");  //检测更新
					int m = str.indexOf("http");
					int n = str.indexOf("apk");
					versionCode = str.substring(0, m);
					// n + 3 keeps the three letters apk in the URL; if http or apk is missing,
					// indexOf gives -1 and substring throws, which leaves canUpdate false.
					versionURL = str.substring(m, n + 3);
					versionName = str.substring(n + 3, str.length());
					canUpdate = true;
				} catch (Exception e) {
					// 网络错误
					e.printStackTrace();
				}
				// Posted even when the download fails, so checkUpdateAtStart always runs on the
				// main thread and reports the outcome.
				handler.post(new Runnable() {
					public void run() {
						checkUpdateAtStart();
					}
				});
			}
		}).start();
	}
	
	
	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			switch (arg0.getId()) {
			case R.id.ExList_1:
				firstItemIndex = firstVisibleItem;
				break;
			}

			// The last visible row reaches the end when first plus visible equals total, for
			// example 10 + 5 = 15 rows; the adapter then shows 10 more if it is at its limit.
			if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
				// 滑动到底部时增加显示数量
				switch (arg0.getId()) {
				case R.id.ExList_1:
					if (postAdapter1.isMaxCount()) {
						postAdapter1.addMaxCount(10);
					}
					break;
				case R.id.favoritesList_1:
					if (favoritesAdapter1.isMaxCount()) {
						favoritesAdapter1.addMaxCount(10);
					}
					break;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only flinging marks the message adapter busy; idle and touch scrolling clear it, and
			// the list is redrawn after each state change.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				postAdapter1.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				postAdapter1.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				postAdapter1.setFlagBusy(true);
				break;
			}
			postAdapter1.notifyDataSetChanged();
		}

	}
	
	private class PullToGetData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 延时2秒
			try {
				// The two-second pause keeps the pull-down header on screen; readXmlDatas then
				// runs off the main thread.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			readXmlDatas();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The new copy is made and handed to the adapter in onPostExecute, on the main thread,
			// so the list view is never changed from the worker.
			homeMsgsList1 = new ArrayList<Msg>(MsgManager.getLocalInstance().msgs);   //列表数据在主线程中替换
			postAdapter1.setList(homeMsgsList1);
			// Downloads the resource files of the messages just read, then refreshes the list
			// again when they arrive.
			getAllFile();
			postListView1.onRefreshComplete();
			postListView1.onRefreshComplete(getApplicationContext(), PULLDOWNLISTPOSTCARD);
			postAdapter1.notifyDataSetChanged();
		}
	}

	private class loadMore extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 延时2秒
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			readXmlDatas();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Load-more works like pull-down refresh but ends with onLoadMoreComplete, which
			// resets the list's footer.
			homeMsgsList1 = new ArrayList<Msg>(MsgManager.getLocalInstance().msgs);
			postAdapter1.setList(homeMsgsList1);
			getAllFile();
			postAdapter1.notifyDataSetChanged();
			postListView1.onLoadMoreComplete();
		}
	}

	private class FavoritesOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The favorites list has no header, so position indexes the list directly; the item is
			// also cleared as new in the shared favorites manager.
			Msg msg = favoritesMsgsList1.get(position);
			msg.isNew = false;

			MsgManager.getFavoritesInstance().getMsg(msg.id).isNew = false;

			showDetails(position, NewDetailsActivity.Type_Favorites, "1");
			favoritesAdapter1.setToolPos(-1);

			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	private class FavoritesOnItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			System.out.println("OnItemLongClickListener:" + position);

			switch (parent.getId()) {
			case R.id.favoritesList_1:
				favoritesAdapter1.setToolPos(position);
				break;
			}

			return true;
		}
	}

	private class ExOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Msg msg ;
			switch (parent.getId()) {
			case R.id.ExList_1:
				// The message list has a header at row 0, so row n maps to list item n - 1; for
				// example tapping row 3 opens item 2.
				msg = homeMsgsList1.get(position-1);
				msg.isNew = false;
				showDetails(position-1, NewDetailsActivity.Type_Post, "1");
				
				MsgManager.getLocalInstance().getMsg(msg.id).isNew =false;
				break;
			}
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	private class ExOnItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			postAdapter1.setToolPos(position - 1); // 列表头占第0行
			return true;
		}

	}

	/** 底部菜单栏 */
	private class MenuBarOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// 正在处理点击时直接退出；与上次点击的是同一个也直接退出
			synchronized (lockObject) {
				// A click that arrives while another is running is dropped; isMenuClick is reset
				// on each return path, including a repeat click on the selected menu.
				if (isMenuClick) {
					return;
				}
				isMenuClick = true;
			}

			if (oldMenu == view) {
				synchronized (lockObject) {
					isMenuClick = false;
				}
				return;
			}

			// First the previously selected menu gets its normal colour and icon back and its
			// section is hidden, then the clicked menu is selected below.
			if (oldMenu != null) {
				if (oldMenu instanceof Button) {
					((Button) oldMenu).setTextColor(Color.parseColor("#b9b8b5"));
				}

				switch (oldMenu.getId()) {
				case R.id.menu_backhome:				 //顶部菜单首页
					Drawable drawableTop5 = getResources().getDrawable(
							R.drawable.home);
					((Button) oldMenu).setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop5, null, null);
					findViewById(R.id.function_rl).setVisibility(View.INVISIBLE);
					break;
				case R.id.menu_home:
					Drawable drawableTop1 = getResources().getDrawable(
							R.drawable.btn_bx_normal);
					((Button) oldMenu).setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop1, null, null);
					postAdapter1.setToolPos(-1);
					findViewById(R.id.list_home).setVisibility(View.INVISIBLE);
					findViewById(R.id.ExMore).setVisibility(View.INVISIBLE);
					break;
				case R.id.menu_seek:                    //显示地图
					Drawable drawableTop2 = getResources().getDrawable(
							R.drawable.home_menu_xingle);
					((Button) oldMenu).setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop2, null, null);
					favoritesAdapter1.setToolPos(-1);
					
					findViewById(R.id.Exseek).setVisibility(View.INVISIBLE);
					findViewById(R.id.ExFavorites).setVisibility(View.INVISIBLE);
					break;
				case R.id.menu_tools:                     //应用
					Drawable drawableTop3 = getResources().getDrawable(
							R.drawable.home_menu_tools);
					((Button) oldMenu).setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop3, null, null);
					findViewById(R.id.ExTools).setVisibility(View.INVISIBLE);
					break;
				case R.id.menu_more:                               //更多
					Drawable drawableTop4 = getResources().getDrawable(
							R.drawable.home_menu_more);
					((Button) oldMenu).setCompoundDrawablesWithIntrinsicBounds(null,
							drawableTop4, null, null);
					findViewById(R.id.ExMore).setVisibility(View.INVISIBLE);
					break;
				}
			}

			
			
			
			if (view instanceof Button) {
				((Button) view).setTextColor(Color.parseColor("#84c225"));
			}
			
			switch (view.getId()) {
			case R.id.menu_backhome:
				// setOldMenu also restores any menu a shortcut highlighted, so only one bottom
				// button looks selected.
				setOldMenu();   //选中首页按钮
				
				Drawable drawableTop5 = getResources().getDrawable(
						R.drawable.home_pressed);
				((Button) view).setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop5, null, null);
				findViewById(R.id.function_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.list_home).setVisibility(View.GONE);
				findViewById(R.id.ExMore).setVisibility(View.GONE);
				
				findViewById(R.id.Exseek).setVisibility(View.GONE);
				findViewById(R.id.ExTools).setVisibility(View.GONE);
				menuBar.setVisibility(View.GONE);
				break;
			case R.id.menu_home:
				setOldMenu();
				Drawable drawableTop1 = getResources().getDrawable(
						R.drawable.btn_bx_pressed);
				((Button) view).setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop1, null, null);
				findViewById(R.id.list_home).setVisibility(View.VISIBLE);
				findViewById(R.id.Exseek).setVisibility(View.GONE);
				findViewById(R.id.function_rl).setVisibility(View.GONE);
				findViewById(R.id.ExTools).setVisibility(View.GONE);
				findViewById(R.id.ExMore).setVisibility(View.GONE);
				break;
			case R.id.menu_seek:
				setOldMenu();
				Drawable drawableTop2 = getResources().getDrawable(
						R.drawable.btn_xingle_pressed);
				((Button) view).setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop2, null, null);
				// The map section is shown only with a network; without one the other sections are
				// still hidden and a toast explains why.
				if (isNetworkAvailable()) {
					findViewById(R.id.Exseek).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.function_rl).setVisibility(View.INVISIBLE);
				findViewById(R.id.ExMore).setVisibility(View.INVISIBLE);
				if (!isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), "当前无网络连接,无法加载地图!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.menu_tools:
				setOldMenu();
				Drawable drawableTop3 = getResources().getDrawable(
						R.drawable.btn_yingyong_pressed);
				((Button) view).setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop3, null, null);
				findViewById(R.id.ExTools).setVisibility(View.VISIBLE);
				findViewById(R.id.Exseek).setVisibility(View.GONE);
				findViewById(R.id.list_home).setVisibility(View.GONE);
				findViewById(R.id.function_rl).setVisibility(View.GONE);
				findViewById(R.id.ExMore).setVisibility(View.GONE);
				PostCardApply.Apply(getApplicationContext(), ExTools,
						APPLYPOSTCARD);
				break;
			case R.id.menu_more:                                     //导航条选中更多按钮
				setOldMenu();
				Drawable drawableTop4 = getResources().getDrawable(
						R.drawable.btn_more_pressed);
				((Button) view).setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop4, null, null);
				findViewById(R.id.ExMore).setVisibility(View.VISIBLE);
				findViewById(R.id.list_home).setVisibility(View.GONE);
				break;
			case R.id.home_btn_favorite:
				// Refreshes the favorites from the shared manager each time and hides the bottom
				// menu and search while favorites are open.
				favoritesMsgsList1 = new ArrayList<Msg>(
						MsgManager.getFavoritesInstance().msgs);
				favoritesAdapter1.setList(favoritesMsgsList1);
				favoritesAdapter1.notifyDataSetChanged();
				delMoreButton.setImageResource(R.drawable.edit_mxp_btn);
				findViewById(R.id.ExFavorites).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_home).setVisibility(View.GONE);
				findViewById(R.id.menu_tools).setVisibility(View.GONE);
				findViewById(R.id.menu_more).setVisibility(View.GONE);
				findViewById(R.id.menu_seek).setVisibility(View.GONE);
				findViewById(R.id.menu_bar).setVisibility(View.GONE);
				findViewById(R.id.home_search).setVisibility(View.INVISIBLE);
				menuBar.setVisibility(View.GONE);
				findViewById(R.id.menu_backhome).setVisibility(View.GONE);
				
				// After the first click the favorite button gets this listener, so later clicks
				// only reopen favorites and skip the menu click guard and oldMenu update.
				homeFavorite.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						favoritesMsgsList1 = new ArrayList<Msg>(
								MsgManager.getFavoritesInstance().msgs);
						favoritesAdapter1.setList(favoritesMsgsList1);
						favoritesAdapter1.notifyDataSetChanged();
						delMoreButton.setImageResource(R.drawable.edit_mxp_btn);
						findViewById(R.id.ExFavorites).setVisibility(View.VISIBLE);
						findViewById(R.id.menu_home).setVisibility(View.GONE);
						findViewById(R.id.menu_tools).setVisibility(View.GONE);
						findViewById(R.id.menu_more).setVisibility(View.GONE);
						findViewById(R.id.menu_seek).setVisibility(View.GONE);
						findViewById(R.id.menu_bar).setVisibility(View.GONE);
						findViewById(R.id.home_search).setVisibility(View.INVISIBLE);
						menuBar.setVisibility(View.GONE);
						findViewById(R.id.menu_backhome).setVisibility(View.GONE);
					}});
				
				break;
			case R.id.back:                 //删除界面返回按钮
				// Returns from favorites to the message list, highlighting the list menu through
				// tempButton and leaving multi-select mode.
				Drawable drawableTop6 = getResources().getDrawable(
						R.drawable.btn_bx_pressed);
				menuHome.setCompoundDrawablesWithIntrinsicBounds(null,
						drawableTop6, null, null);
				menuHome.setTextColor(Color.parseColor("#84c225"));
				tempButton = menuHome;
				findViewById(R.id.ExFavorites).setVisibility(View.INVISIBLE);
				findViewById(R.id.menu_home).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_tools).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_more).setVisibility(View.VISIBLE);
				findViewById(R.id.list_home).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_seek).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_backhome).setVisibility(View.VISIBLE);
				findViewById(R.id.home_search).setVisibility(View.VISIBLE);
				deleteBar.setVisibility(View.INVISIBLE);
				menuBar.setVisibility(View.VISIBLE);
				isDelMore = false;
				favoritesAdapter1.setDelMoreStatue(-1);
				favoritesAdapter1.setToolPos(-1);
				// As with the favorite button, the back button's later clicks go to this listener
				// and skip the shared menu handling.
				BackButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Drawable drawableTop6 = getResources().getDrawable(
								R.drawable.btn_bx_pressed);
						menuHome.setCompoundDrawablesWithIntrinsicBounds(null,
								drawableTop6, null, null);
						menuHome.setTextColor(Color.parseColor("#84c225"));
						tempButton = menuHome;
						findViewById(R.id.ExFavorites).setVisibility(View.INVISIBLE);
						findViewById(R.id.menu_home).setVisibility(View.VISIBLE);
						findViewById(R.id.menu_tools).setVisibility(View.VISIBLE);
						findViewById(R.id.menu_more).setVisibility(View.VISIBLE);
						findViewById(R.id.list_home).setVisibility(View.VISIBLE);
						findViewById(R.id.menu_seek).setVisibility(View.VISIBLE);
						findViewById(R.id.menu_backhome).setVisibility(View.VISIBLE);
						findViewById(R.id.home_search).setVisibility(View.VISIBLE);
						deleteBar.setVisibility(View.INVISIBLE);
						menuBar.setVisibility(View.VISIBLE);
						isDelMore = false;
						favoritesAdapter1.setDelMoreStatue(-1);
						favoritesAdapter1.setToolPos(-1);
					}

				});
				

				break;
			// Shortcut buttons show a section and highlight the matching bottom menu through
			// tempButton instead of oldMenu, so the menu is restored later by setOldMenu.
			case R.id.function_nearby_lightspot:               //顶部菜单首页
				findViewById(R.id.list_home).setVisibility(View.VISIBLE);
				menuBar.setVisibility(View.VISIBLE);
				findViewById(R.id.function_rl).setVisibility(View.GONE);
				findViewById(R.id.Exseek).setVisibility(View.GONE);
				findViewById(R.id.ExTools).setVisibility(View.GONE);
				
				Drawable drawable2 = getResources().getDrawable(
						R.drawable.btn_bx_pressed);
				menuHome.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable2, null, null);
				menuHome.setTextColor(Color.parseColor("#84c225"));
				tempButton = menuHome;
				break;
			case R.id.function_xingle_btn:          //顶部菜单地图
				
				if (isNetworkAvailable()) {
				findViewById(R.id.Exseek).setVisibility(View.VISIBLE);
				findViewById(R.id.menu_seek).setVisibility(View.VISIBLE);
				menuBar.setVisibility(View.VISIBLE);
				
				Drawable drawable1 = getResources().getDrawable(
						R.drawable.btn_xingle_pressed);
				menu_seek.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable1, null, null);
				menu_seek.setTextColor(Color.parseColor("#84c225"));
				tempButton = menu_seek;
				
				}else {
					findViewById(R.id.function_rl).setVisibility(View.GONE);
					
					findViewById(R.id.menu_seek).setVisibility(View.VISIBLE);
					menuBar.setVisibility(View.VISIBLE);
					Drawable drawable1 = getResources().getDrawable(
							R.drawable.btn_xingle_pressed);
					menu_seek.setCompoundDrawablesWithIntrinsicBounds(null,
							drawable1, null, null);
					menu_seek.setTextColor(Color.parseColor("#84c225"));
					tempButton = menu_seek;
					
					Toast.makeText(getApplicationContext(), "当前无网络连接，无法加载地图！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.function_wiquan_btn:                 //顶部菜单微圈
				// Reads the circle records, opens the circle screen, selects the tools section
				// behind it, and closes the database helper afterwards.
				sqlData = dbManager.getWiQuanDatas();
				jumpWiQuan();
				
				
				findViewById(R.id.ExTools).setVisibility(View.VISIBLE);
				findViewById(R.id.Exseek).setVisibility(View.GONE);
				menuBar.setVisibility(View.VISIBLE);
				Drawable drawable4 = getResources().getDrawable(
						R.drawable.btn_yingyong_pressed);
				menuTools.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable4, null, null);
				menuTools.setTextColor(Color.parseColor("#84c225"));
				tempButton = menuTools;
				dbHelper.close();
				   
				break;
			case R.id.function_mingxinpian_btn:             //顶部菜单名信片
				Intent postintent = new Intent(HomeActivity.this,PostCardActivity.class);
				startActivityForResult(postintent, 20);
				menuBar.setVisibility(View.VISIBLE);
				Drawable drawable3 = getResources().getDrawable(
						R.drawable.btn_yingyong_pressed);
				menuTools.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable3, null, null);
				menuTools.setTextColor(Color.parseColor("#84c225"));
				tempButton = menuTools;
				
				break;
				
			case R.id.function_more:
				findViewById(R.id.ExMore).setVisibility(View.VISIBLE);
				
				menuBar.setVisibility(View.VISIBLE);
				
				findViewById(R.id.function_rl).setVisibility(View.GONE);
				findViewById(R.id.Exseek).setVisibility(View.GONE);
				findViewById(R.id.ExTools).setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.btn_more_pressed);
				menuMore.setCompoundDrawablesWithIntrinsicBounds(null,
						drawable, null, null);           //挂载更多按钮上半部分图片
				menuMore.setTextColor(Color.parseColor("#84c225"));
				tempButton = menuMore;
				

				
				break;

			}

			// Stored for every handled view, including shortcut buttons, so a repeat click on the
			// same shortcut is ignored like a repeat menu click.
			oldMenu = view;

			synchronized (lockObject) {
				isMenuClick = false;
			}
		}

		private void setOldMenu() {
			// Gives the highlighted button its normal icon, chosen by its label in getDrawable,
			// and the grey text colour; a label that matches none gets no top icon.
			if (tempButton != null) {
				tempButton.setCompoundDrawablesWithIntrinsicBounds(null,
						getDrawable(), null, null);
				tempButton.setTextColor(Color.parseColor("#b9b8b5"));
			}
			tempButton = null;
		}

		private Drawable getDrawable() {
			Drawable drawableTop = null;
			String text = tempButton.getText().toString();
			if (text.equals("服务区")) {
				drawableTop = getResources().getDrawable(
						R.drawable.home_menu_xingle);
			} else if (text.equals("寻宝箱")) {
				drawableTop = getResources().getDrawable(
						R.drawable.btn_bx_normal);
			} else if (text.equals("应用")) {
				drawableTop = getResources().getDrawable(
						R.drawable.home_menu_tools);
			} else if (text.equals("更多")) {
				drawableTop = getResources().getDrawable(
						R.drawable.home_menu_more);
			}else if (text.equals("首页")) {
				drawableTop = getResources().getDrawable(
						R.drawable.home);
			}
			return drawableTop;
		}

	}

	private class DelMoreOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			System.out.println("select_all_button");

			// Alternates between select-all (status 1) and clear-all (status 2), and the checkbox
			// background follows the choice.
			if (!isAllDel) {
				delAllButtonZone.setBackgroundResource(R.drawable.checkbox_select);              //选择按钮变绿
				
				favoritesAdapter1.setDelMoreStatue(1);                  //全选CheckBox所用

				isAllDel = true;
			} else {
				delAllButtonZone.setBackgroundResource(R.drawable.checkbox_unselect_2);
				favoritesAdapter1.setDelMoreStatue(2);                  //全选CheckBox所用
				isAllDel = false;
			}
		}
	}

	private class MoreOnClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.more_config:
				ViewHelper.startActivity(HomeActivity.this, ConfigActivity.class);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_net_flow:
				ViewHelper.startActivity(HomeActivity.this,NetFlowActivity.class);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_categroy:
				Intent intent1 = new Intent(getApplicationContext() ,LikeSetActivity.class);
				intent1.putExtra("isFirst", false);
				startActivity(intent1);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_msg_count:
				ViewHelper.startActivity(HomeActivity.this,MsgCleanActivity.class);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_wixin:
				ViewHelper.startActivity(HomeActivity.this, AboutWiXinActivity.class);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_update:
				// Starts UpdateManager's update check from the values checkUpdate parsed, and only
				// when a network is up.
				updateNewVersion();
				break;
			case R.id.more_help:
				Intent intent = new Intent(getApplicationContext(),UsingHelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_feedback:
				Intent feedbackIntent = new Intent(HomeActivity.this,FeedBackActivity.class);
				startActivity(feedbackIntent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.more_manager_login:
				Intent managerloginIntent = new Intent(HomeActivity.this,Admin_loginActivity.class);
				startActivity(managerloginIntent);
	
				break;
			}
		}
	}

	private void addPopViewInMap2(GeoPoint pt) {
		if (mPopView != null) {
			mPopView.setVisibility(View.GONE);
		}
		// Builds a second pop-up style at pt and centres the map on it; its text view is the one
		// the reverse-geocode callback fills.
		mPopView = View.inflate(BMapManagerApp.getAppContext(), R.layout.popview2, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,LayoutParams.TOP_LEFT));
		tv_pop = (TextView) mPopView.findViewById(R.id.tv_pop);
		user_info = (LinearLayout) mPopView.findViewById(R.id.pop2_user_info);
		user_info.setOnClickListener(this);
		mPopView.setVisibility(View.GONE);
		iZoom = mMapView.getZoomLevel();

		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pt,
				LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
		mMapView.getController().setCenter(pt);
	}

	/** 实现一个MKSearchListener类，用来监听地图事件 */
	public class MyMKSearchListener implements MKSearchListener {

		/** 回调函数，提供逆地地址编码功能 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// Only this callback does any work: the reverse-geocoded address is written into the
			// pop-up text; the other search callbacks are empty.
			address = result.strAddr;
			tv_pop.setText(address);// pop值				
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			// 搜索公交详情返回的结果
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,int iError) {
			// 驾车线路规划的搜索结果
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int error) {
		}

		/** 在此处理POI搜索的结果 */
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			// 搜索热点建议搜索结果
		}

		/** 公交换成路线返回的结果 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
			// 步行路线规划搜索返回的结果
		}
	}
	
	
		
	/** 注册Wifi状态监听器 */
	private void BindBroadcastMethod() {
		// 创建IntentFilter监听Wifi及网络状态变化
		IntentFilter filter = new IntentFilter();
		// The three actions registered here are the three branches that wifiStateReceiver handles.
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 动态注册BroadcastReceiver
		registerReceiver(wifiStateReceiver, filter);
	}
	
	private void startConectService() {
		// Starting and stopping go through ServiceHelper with the application context, so the
		// service does not depend on this activity.
		ServiceHelper.startService(getApplicationContext(), ConnectService.class);
	}

	private void stopConectService() {
		ServiceHelper.stopService(getApplicationContext(), ConnectService.class);
	}

	/** 询问是否连接服务器 */
	private void showConect() {
		Builder builder = new Builder(this);
		builder.setTitle("是否连接并接收信息？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("连接", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is saved in AppConfig, so on later starts onCreate skips this dialog
				// and goes straight to the connection path.
				AppConfig.getInstance().isContect = true;
				AppConfig.getInstance().save();
				// Stopping first makes the service start fresh even if a previous instance is
				// still running.
				stopConectService();
				startConectService();
			}
		});
		builder.show();
	}
	
	private void getAllFile() {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Downloads the resource files the post manager lists off the main thread, then
				// redraws the list and ends any pending refresh.
				GetMessageFromServer getwiMsgImg = new GetMessageFromServer(MsgManager.getPostInstance().getResFiles());
				getwiMsgImg.getAllFiles();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				postAdapter1.notifyDataSetChanged();
				postListView1.onRefreshComplete();
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}
	
	private void updateNewVersion() {
		// Uses the active-network check, unlike isNetworkAvailable, which accepts any connected
		// network.
		if (isNetConnect(this)) {           //判断网络状态
			if (canUpdate) {
				try {
					manager = new UpdateManager(this, versionCode, versionName, versionURL);
					manager.checkUpdate();
					isUpdate = true;
				} catch (Exception e) {
					ToastHelper.Show(getApplicationContext(), "更新失败，请稍后再试", Toast.LENGTH_SHORT, Gravity.CENTER);  //异常提示
				}
			} else {
				ToastHelper.Show(getApplicationContext(), "网络拥堵，请稍后再试",Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} else {
			Toast.makeText(this, "请打开网络连接!", Toast.LENGTH_SHORT).show();
		}
	}

	private void showDetails(int pos, int type, String cate2) {           //显示信息细节
		Intent intent = new Intent(this,NewDetailsActivity.class);
		// The details screen receives an index and a list type rather than the message, so pos
		// must match the order of the list the type refers to.
		intent.putExtra("pos", pos);
		intent.putExtra("type", type);
		intent.putExtra("cate2", cate2);
		startActivity(intent);
		System.out.println("pos:" + pos);
	}

	@Override
	protected void onDestroy() {
		DataHelper.isAppRunning = false;
		DataHelper.connectStatus = 0;

		// Clearing these flags ends the Wi-Fi scan loop and the 30-second polling loop if they are
		// running.
		isWifiScaning = false;
		isHttpReading = false;
		// Each receiver is unregistered in its own try, so one that was never registered does not
		// stop the others from being removed.
		try {
			unregisterReceiver(networkReceiver);
		}catch (Exception e) {}
		try {
			unregisterReceiver(dataUpdateReceiver);
		}catch (Exception e) {}
		try {
			unregisterReceiver(serverOkReceiver);
		}catch (Exception e) {}
		try {
			unregisterReceiver(serverDownReceiver);
		}catch (Exception e) {}

		ServiceHelper.stopService(getApplicationContext(), ConnectService.class);

		NotificationHelper.clearNotification(getApplicationContext());
		MsgManager.free();
		AppConfig.free();

		super.onDestroy();

		// The process is ended outright, so every static list, adapter and manager is dropped
		// along with it.
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	private long firstTime = 0;

	private void confirmExit() {
		// Back first closes the favorites screen, then leaves multi-select mode, and only then
		// works toward exiting.
		if (!isDelMore
				&& findViewById(R.id.ExFavorites).getVisibility() == View.VISIBLE) {
			
			Drawable drawableTop6 = getResources().getDrawable(
					R.drawable.btn_bx_pressed);
			menuHome.setCompoundDrawablesWithIntrinsicBounds(null,
					drawableTop6, null, null);
			menuHome.setTextColor(Color.parseColor("#84c225"));
			tempButton = menuHome;
		
			findViewById(R.id.ExFavorites).setVisibility(View.INVISIBLE);
			findViewById(R.id.menu_home).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_tools).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_more).setVisibility(View.VISIBLE);
			findViewById(R.id.list_home).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_seek).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_backhome).setVisibility(View.VISIBLE);
			findViewById(R.id.home_search).setVisibility(View.VISIBLE);
			deleteBar.setVisibility(View.INVISIBLE);
			menuBar.setVisibility(View.VISIBLE);
			isDelMore = false;
			favoritesAdapter1.setDelMoreStatue(-1);
			favoritesAdapter1.setToolPos(-1);
				
			// As in the menu listener, the favorite button is given a direct listener that reopens
			// the favorites screen.
			homeFavorite.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					favoritesMsgsList1 = new ArrayList<Msg>(
							MsgManager.getFavoritesInstance().msgs);
					favoritesAdapter1.setList(favoritesMsgsList1);
					favoritesAdapter1.notifyDataSetChanged();
					delMoreButton.setImageResource(R.drawable.edit_mxp_btn);
					findViewById(R.id.ExFavorites).setVisibility(View.VISIBLE);
					findViewById(R.id.menu_home).setVisibility(View.GONE);
					findViewById(R.id.menu_tools).setVisibility(View.GONE);
					findViewById(R.id.menu_more).setVisibility(View.GONE);
					findViewById(R.id.menu_seek).setVisibility(View.GONE);
					findViewById(R.id.menu_bar).setVisibility(View.GONE);
					findViewById(R.id.home_search).setVisibility(View.INVISIBLE);
					menuBar.setVisibility(View.GONE);
					findViewById(R.id.menu_backhome).setVisibility(View.GONE);
				}});
		} else if (isDelMore) {
			setDelMoreFalse();
		} else {
			long secondTime = System.currentTimeMillis();
			// Two presses within 2000 ms exit: a press at 10000 ms shows the toast and records it,
			// and a second press at 11500 ms gives 1500, which is not over 2000, so the process
			// ends.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2000毫秒，则不退出
				Toast.makeText(this, "再按一次返回键退出茄子旅行...", Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;// 更新firstTime
			} else { // 两次按键小于2秒时，退出应用
				System.exit(0);
			}
		}
	}

	private void connectWifi(boolean showFail) {
		// Only acts when connect tips are enabled and Wi-Fi is off or has no connection info; it
		// turns Wi-Fi on, starts a scan and checks the results on a new thread.
		if (AppConfig.getInstance().isConnectTips) {
			int wifiState = wifiHelper.GetWifiManager().getWifiState();
			WifiInfo conectionInfo = wifiHelper.GetWifiManager().getConnectionInfo();
			if (wifiState != WifiManager.WIFI_STATE_ENABLED || conectionInfo == null) {
				final boolean tmpShowFail = showFail;
				wifiHelper.OpenWifi();
				wifiHelper.StartScan();
				new Thread(new Runnable() {
					@Override
					public void run() {
						scanWifi(tmpShowFail);
					}
				}).start();
			}
		}
	}

	/** 扫描附近是否有Wi信的Wifi */
	private void scanWifi(boolean showFail) {
		// The flag keeps a second scan from starting while one runs, and onDestroy clears it to
		// end the loop.
		if (!isWifiScaning) {
			isWifiScaning = true;
			WifiInfo connectedInfo = null;
			boolean hasSsid = false;
			Log.d("test", "开始扫描Wifi!");
			int checkConnectedCount = 0;
			while (isWifiScaning) {
				// Waits in 3-second steps until Wi-Fi is enabled and scan results exist, without
				// counting these rounds.
				if (wifiHelper.GetWifiManager().getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
					ThreadHelper.sleep(3000);
					continue;
				}
				List<ScanResult> scanResults = wifiHelper.GetWifiManager().getScanResults();
				if (scanResults == null) {
					Log.d("test", "没有Wifi可用");
					ThreadHelper.sleep(3000);
					continue;
				}
				Log.d("test", "Wifi Count:" + scanResults.size());
				connectedInfo = wifiHelper.GetWifiManager().getConnectionInfo();
				// Gives the connection two extra rounds of 2 seconds, about 4 seconds, before
				// going on with no connection info.
				if (connectedInfo == null && checkConnectedCount < 2) {
					Log.d("test", "暂未连接到Wifi");
					ThreadHelper.sleep(2000);
					checkConnectedCount++;
					continue;
				}
				if (connectedInfo == null) {
					Log.d("test", "连接到Wifi，失败");
				} else {
					Log.d("test", "连接到Wifi，成功");
				}
				// A network matches when its SSID starts with either prefix; the first match stops
				// the search.
				for (ScanResult scanResult : scanResults) {
					if (scanResult.SSID != null
							&& (scanResult.SSID.startsWith("quaravex") || scanResult.SSID.startsWith("wixin"))) {
						hasSsid = true;
						break;
					}
				}
				// Clearing the flag here means the loop runs only once after the waits above,
				// whether or not a match was found.
				isWifiScaning = false;
				Log.d("test", "isSsidOk:" + hasSsid);
				if (!hasSsid) {
					ThreadHelper.sleep(3000);
				}
			}
			// A matching network nearby while unconnected shows the connect dialog; connected to a
			// matching network only logs; otherwise the failure tip appears if showFail was
			// requested.
			if (hasSsid && connectedInfo == null) {
				Log.d("test", "Has Wixin Wifi!");
				showWifiConnect();
				return;
			}
			if (hasSsid && connectedInfo != null
					&& (connectedInfo.getSSID().startsWith("quaravex") || connectedInfo.getSSID().startsWith("wixin"))) {
				showWixinConnect(connectedInfo.getSSID());
				return;
			}
			if (showFail) {
				showWixinConnectFail();
			}
			Log.d("test", "Has not Wixin Wifi!");
		}
	}

	private void showWixinConnectFail() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The tip is shown only when there is no server connection, and a delayed post
				// hides it again after 3 seconds.
				if (!isConected) {
					contectionTips.setText(R.string.tips_no_wixin_server);
					contectionTips.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							contectionTips.setVisibility(View.INVISIBLE);
						}
					}, 3000);
				}
			}
		});
	}

	private void showWixinConnect(String ssid) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("test", "已进入Wixin网络");
			}
		});
	}

	/** 提示连接Wifi */
	private void showWifiConnect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Builder builder = new Builder(HomeActivity.this);
					// The dialog is shown first so its window exists, then its content is replaced
					// with the custom layout whose buttons are looked up below; errors are
					// swallowed.
					final AlertDialog alertDialog = builder.show();
					alertDialog.getWindow().setContentView(R.layout.dialog_contect_wifi);
					Button tmpClose = (Button) alertDialog.findViewById(R.id.dialog_contect_button_close);
					tmpClose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
						}
					});
					Button tmpContect = (Button) alertDialog.findViewById(R.id.dialog_button_contenct);
					tmpContect.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					});
				} catch (Exception e) {}
			}
		});
	}

	private void deletePostOne(int id, int pos) {
		final int _pos = pos;
		final int vid = id;
		Builder builder = new Builder(this);
		builder.setTitle("确认删除吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("返回", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String delId = null;
				// Only the message list's id is handled; for any other id nothing is removed,
				// delId stays null and only the save runs.
				switch (vid) {
				case R.id.ExList_1:
					delId = homeMsgsList1.get(_pos).id;
					// The item is removed both from the adapter's copy here and from the shared
					// manager by id, since they are separate lists.
					homeMsgsList1.remove(_pos);
					postAdapter1.setToolPos(-1);
					break;
				}
				if(delId != null){
					MsgManager.getLocalInstance().delPostMsgById(delId);
				}
				// The local store is saved after every confirmed delete so the removal survives a
				// restart.
				MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
			}
		});
		builder.show();
	}

	private void deleteFavoritesOne(int id, int pos) {
		final int _pos = pos;
		final int vid = id;
		Builder builder = new Builder(this);
		builder.setTitle("确认删除吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("返回", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String delId = null;
				switch (vid) {
				case R.id.favoritesList_1:
					delId = favoritesMsgsList1.get(_pos).id;
					favoritesMsgsList1.remove(_pos);
					favoritesAdapter1.setToolPos(-1);
					break;
				}
				// Removes the favorite from the shared manager by id and saves the favorites file.
				MsgManager.getFavoritesInstance().delFavoritesMsgById(delId);
				MsgManager.getFavoritesInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
			}
		});
		builder.show();
	}

	private void deleteFavoritesAll() {
		Builder builder = new Builder(this);
		builder.setTitle("确认删除吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setNegativeButton("返回", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Walks backwards so removing an entry does not shift the indexes still to be
				// checked; for example removing index 4 leaves 0 to 3 where they were.
				for (int i = MsgManager.getFavoritesInstance().msgs.size() - 1; i >= 0; i--) {
					if (MsgManager.getFavoritesInstance().msgs.get(i).isDel) {
						MsgManager.getFavoritesInstance().msgs.remove(i);
					}
				}
				isAllDel = false;
				delAllButtonZone.setBackgroundResource(R.drawable.checkbox_unselect_2);
				favoritesAdapter1.setDelMoreStatue(2);
				// After removal, the select-all state is reset and the adapter gets a fresh copy
				// of what remains before the file is saved and multi-select ends.
				favoritesMsgsList1 = new ArrayList<Msg>(MsgManager.getFavoritesInstance().msgs);
				favoritesAdapter1.setList(favoritesMsgsList1);
				favoritesAdapter1.notifyDataSetChanged();
				//保存收藏
				MsgManager.getFavoritesInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
				setDelMoreFalse();
			}
		});
		builder.show();
	}

	private void readLocalDatas() {
		try {
			MsgManager.getLocalInstance().loadJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
			// Removes, walking backwards, saved messages that no longer match the user's interests
			// per isLikeItem, then sorts and writes the filtered store back.
			for (int i = MsgManager.getLocalInstance().msgs.size() - 1; i >= 0; i--) {
				Msg item = MsgManager.getLocalInstance().msgs.get(i);
				if (!MsgManager.getLocalInstance().isLikeItem(item)) {
					MsgManager.getLocalInstance().msgs.remove(i);
				}
			}
			MsgManager.getLocalInstance().sort();
			MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any load error is printed and logged, leaving whatever the manager already held.
			showMsg("[readPostDatas()] error:"+e.getMessage());
		}
	}

	private void readXmlDatas() {
		try {
			//读取Wi信信息
			MsgManager.getPostInstance().msgs.clear();  //清空
			MsgManager.getPostInstance().isin.clear();  //清空
			
			MsgManager.getPostInstance().loadXml(FileHelper.getSdCardPath("//QuaravexClient//msgs.xml"));
			
			int curCount = 0;
			int maxCount = 5;
			// At most 5 new messages are taken per read; a message qualifies when the local store
			// lacks it and it matches the user's interests.
			for (int i = 0; i < MsgManager.getPostInstance().msgs.size()&& curCount < maxCount; i++) {
				Msg tmpMsg = MsgManager.getPostInstance().msgs.get(i);
				if (!MsgManager.getLocalInstance().haveThisMsg(tmpMsg)&& 
					MsgManager.getPostInstance().isLikeItem(tmpMsg)) {
					// haveOldMsg returns the index of an older local version, or -1 when there is
					// none; that older version is removed before the new one is added at the
					// front.
					int OldMsg = MsgManager.getLocalInstance().haveOldMsg(tmpMsg);
					if (OldMsg > -1) {
						MsgManager.getLocalInstance().msgs.remove(OldMsg);  //删除旧信息
					}
					MsgManager.getLocalInstance().msgs.add(0, tmpMsg);
					curCount++;
					tmpMsg.isNew = true;
					
					// Each accepted message is reported with its size from getMsgSize, through
					// reqUrl's broadcast or direct HTTP path.
					reqSendMsg(tmpMsg.id, getMsgSize(tmpMsg));
				}
			}
			MsgManager.getLocalInstance().sort();
		} catch (Exception e) {
			e.printStackTrace();
			showMsg("[readPostDatas()] error:"+e.getMessage());
		}
		// The save is outside the try, so the local store is written even when loading or merging
		// failed partway.
		MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
	}

	private void readFavoritesDatas() {
		try {
			MsgManager.getFavoritesInstance().loadJson(FileHelper.getSdCardPath("//QuaravexClient//favorites.json"));
		} catch (Exception e) {
			e.printStackTrace();
			showMsg("[readFavoritesDatas()] error:"+e.getMessage());
		}
	}

	private void refreshList(final boolean isShowInfo) {
		if (isShowInfo) {
			// Builds the notification defaults as bit flags; with sound on and vibration off the
			// value is DEFAULT_LIGHTS | DEFAULT_SOUND.
			int defaults = Notification.DEFAULT_LIGHTS;
			if (AppConfig.getInstance().isSound) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (AppConfig.getInstance().isVibrate) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			NotificationHelper.showNotification(getApplicationContext(), R.drawable.ic_launcher, "信息更新", "信息已更新！", defaults);
		}
		
		// The list is redrawn 3 seconds after the call and the notification cleared 5 seconds
		// after that, about 8 seconds in total.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				postAdapter1.notifyDataSetChanged();
				// 5秒后清除通知
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						NotificationHelper.clearNotification(getApplicationContext());
					}
				}, 5 * 1000);
			}
		}, 3000);
	}
	
	

	private void refreshList() {
		refreshList(true);
		// Shows the notification and then starts a pull refresh, which reads the XML file again.
		new PullToGetData().execute();
	}

	private CountTimeThread mCountTimeThread;
	private final MainHandler mHandler = new MainHandler(this);
	private boolean isConected = false;
	private WifiHelper wifiHelper = null;
	private boolean isWifiScaning = false;
	
	private class CountTimeThread extends Thread {
		private long startVisibleTime;
		private final long maxVisibleTime;

		public CountTimeThread(int second) {
			// Seconds become milliseconds: the value 3 passed by startCountTimeThread gives 3000
			// ms.
			maxVisibleTime = second * 1000;
			setDaemon(true);
		}

		public synchronized void reset() {
			startVisibleTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			// Checks once a second; when more than maxVisibleTime has passed since the last mark,
			// it sends a hide message and resets the mark, so hides repeat about every 3 to 4
			// seconds.
			startVisibleTime = System.currentTimeMillis();
			while (true) {
				if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
					mHandler.sendHideControllMessage();
					startVisibleTime = System.currentTimeMillis();
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
		/**
		 * Runs hide on the main thread for CountTimeThread; the activity is held through a weak
		 * reference and nothing runs once it is gone.
		 */
		private class MainHandler extends Handler {
			// message type
			private final int MSG_HIDE = 1;
			// class reference
			private WeakReference<HomeActivity> weakRef;

			public MainHandler(HomeActivity activity) {
				weakRef = new WeakReference<HomeActivity>(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				HomeActivity homeactivity = weakRef.get();
				if (homeactivity != null) {
					switch (msg.what) {
					case MSG_HIDE:
						hide();
						break;
					default:
					}
				}
				super.handleMessage(msg);
			}

			// Send empty messages to different controllers
			public void sendHideControllMessage() {
				obtainMessage(MSG_HIDE).sendToTarget();
			}
		}
	
	

	private void autoDataClean() {
		TimeHelper timeHelper = new TimeHelper();
		// Cleans when the count dateContrastCount returns for lastCleanDay exceeds cleantime; the
		// new date is saved first, then past messages are dropped and the store is written.
		if (timeHelper.dateContrastCount(AppConfig.getInstance().lastCleanDay) > AppConfig.getInstance().cleantime) {
			AppConfig.getInstance().lastCleanDay = timeHelper.dateFormat1(new Date());
			AppConfig.getInstance().save();

			MsgManager.getLocalInstance().cleanPastDate();
			
			MsgManager.getLocalInstance().saveJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));

		}
	}

	private void setDelMoreFalse() {
		if (isDelMore) {
			// Does nothing unless multi-select is on; it then restores the edit icon, hides the
			// delete bar and tells the adapter with -1.
			delMoreButton.setImageResource(R.drawable.btn_set_normal);
			deleteBar.setVisibility(View.INVISIBLE);
			menuBar.setVisibility(View.GONE);
			isDelMore = false;
			favoritesAdapter1.setDelMoreStatue(-1);
		}
	}

	
	/** 检测网络是否可用 */
	private boolean isNetworkAvailable() {
		// True as soon as any network reports CONNECTED, even one that is not the active network.
		ConnectivityManager mgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}
	
	
	public void uncleanAll() {
		// Sets the select-all checkbox to unchecked and sends status 2, the clear-all value, to
		// the favorites adapter.
		delAllButtonZone.setBackgroundResource(R.drawable.checkbox_unselect_2);
		favoritesAdapter1.setDelMoreStatue(2);
		isAllDel = false;
	}

	/**
	 * Checks only the active network; any exception is logged and treated as offline.
	 */
	public static boolean isNetConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	public static void cleanPostList() {
		// Clears the adapter's copy, not the manager's list, so the next refresh fills it again
		// from MsgManager.
		homeMsgsList1.clear();
		postAdapter1.setList(homeMsgsList1);
		postAdapter1.notifyDataSetChanged();
	}



	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void showMsg(Object msg) {
		System.out.println(msg);
	}
	
	/**
	 * Adds the text length in characters to the byte sizes of each local image, video, file and
	 * icon that exists; 20 characters plus a 1000-byte image gives 1020, and missing files add 0.
	 */
	private int getMsgSize(Msg msg) {
		if (msg != null) {
			int size = 0;
			size += msg.contents.length();

			for (String img : msg.imgs) {
				try {
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//"+img));
					if (file.exists()) {
						size += file.length();
					}
				}catch (Exception e) {}
			}
			for (String video : msg.videos) {
				try {
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//"+video));
					if (file.exists()) {
						size += file.length();
					}
				}catch (Exception e) {}
			}

			for (String accessoryfile : msg.files) {
				try {
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//"+accessoryfile));
					if (file.exists()) {
						size += file.length();
					}
				}catch (Exception e) {}
			}

			for (String icon : msg.icons) {
				try {
					File file = new File(FileHelper.getSdCardPath("//QuaravexClient//"+icon));
					if (file.exists()) {
						size += file.length();
					}
				}catch (Exception e) {}
			}
			return size;
		}
		return 0;
	}

	private void reqSendMsg(String msgId,int dataSize) {
		String url = "http://api.wifiarea.example/Apis/Wx/LogStatistics.aspx";
		// Builds the statistics request with the message id, event 101, the URL-encoded current
		// time and the size.
		url+="?MId="+msgId+
			"&SEvent=101"+
			"&AddTime="+URLEncoder.encode(DateTimeHelper.formatCurrTime())+
			"&DataSize="+dataSize; 
		reqUrl(url);
	}
	
	private void reqUrl(String url) {
		// connectStatus 0 hands the URL to another component by broadcast; 1 fetches it directly
		// on the calling thread; other values send nothing.
		if (DataHelper.connectStatus == 0) {
			Intent sendIntent = new Intent("com.quaravex.sendRequest");
			sendIntent.putExtra("url", url);
			sendBroadcast(sendIntent);

		} else if (DataHelper.connectStatus == 1) {
			try {
				Log.d("test", HttpHelper.downString(url));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
