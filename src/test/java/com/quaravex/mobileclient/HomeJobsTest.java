/*
 * Robolectric tests drive HomeActivity through Host, which starts activities, advances time with
 * pump and hands over launched intents, against a local message server whose store holds a version
 * and per-message stats arrays. The tests share state across steps through files under DIR on the
 * SD card, the AppConfig singleton and the MsgManager local and favourites singletons. Each test
 * must first write its settings and files, then call home(), because home() starts the activity
 * that reads them. until polls conditions while time passes, and the other helpers read list rows,
 * count broadcasts or build messages.
 */
package com.quaravex.mobileclient;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.Host;
import com.quaravex.common.AppConfig;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgListAdapter;
import com.quaravex.common.MsgManager;
import com.quaravex.service.ConnectService;

import fentavex.android.common.FileHelper;
import fentavex.android.common.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's message jobs against the Wi信 stand-in, which releases messages 1 (老字号早茶八折, cate 1,
 * 03-05), 2 (珠江夜游船票, cate 3, 03-06) and 3 (景区文明旅游倡议, cate 6, 03-07); message 4 is not released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeJobsTest {
	/**
	 * Prefix for every FileHelper path here; the message list, favourites, settings and downloaded
	 * files all live beneath it.
	 */
	private static final String DIR = "//QuaravexClient//";
	/**
	 * Titles of the three messages the server releases, used to find their rows in the shown text.
	 */
	private static final String M1 = "老字号早茶八折", M2 = "珠江夜游船票", M3 = "景区文明旅游倡议";

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from Host's prepared state and not from the
		// previous test's files and singletons.
		Host.prepare();
	}

	// ---- the jobs ----

	@Test
	public void receivedMessagesFillTheListNewestFirstMarkedNewWithANotification() throws Exception {
		// config() saves this setting and frees the instance, so the activity reloads it; the
		// DEFAULT_VIBRATE check below rests on it.
		AppConfig.getInstance().isVibrate = false;
		config();
		HomeActivity home = home();
		final ListView list = list(home);
		final List<Notification> seen = new ArrayList<Notification>();
		final NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are gathered on every poll, so ones posted while messages arrive are
		// caught too; duplicates may build up, and only the first is checked.
		until(() -> {
			seen.addAll(shadowOf(nm).getAllNotifications());
			return shown(list).contains(M1);
		});
		String text = shown(list);
		// Newest first means release dates 03-07, 03-06, 03-05, so the index of M3 is less than
		// that of M2, which is less than that of M1.
		assertTrue(text, text.indexOf(M3) < text.indexOf(M2) && text.indexOf(M2) < text.indexOf(M1));
		assertFalse(text.contains("春季新品上市"));
		// Rows start at 1 because child 0 is the list header.
		for (int row = 1; row <= 3; row++)
			assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.ExItemImageNew).getVisibility());
		assertFalse(seen.isEmpty());
		assertEquals("信息更新", shadowOf(seen.get(0)).getContentTitle());
		assertTrue((seen.get(0).defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(0, seen.get(0).defaults & Notification.DEFAULT_VIBRATE);
		// Each file the client downloaded must match, byte for byte, the server's copy under
		// stubs/server/data.
		for (String path : new String[] { "/Files/img/food1.jpg", "/Files/img/trip3.png", "/Files/video/trip.mp4", "/Files/file/guide.txt" })
			assertArrayEquals(path, Files.readAllBytes(new File("stubs/server/data" + path).toPath()), FileHelper.readSdFile(DIR + path));
	}

	@Test
	public void secondReqmsgWithTheSameMessagesOnlyFetchesMissingFiles() throws Exception {
		HomeActivity home = home();
		final ListView list = list(home);
		// Also waits for the server to log one sent event for message 1, so the first request has
		// fully finished before the file is deleted.
		until(() -> shown(list).contains(M1) && logged("1") == 1);
		final File img = new File(FileHelper.getSdCardPath(DIR + "/Files/img/food1.jpg"));
		assertTrue(img.delete());
		server.StandIns.store().version++; // the server tells its clients to ask again
		// The deleted image reappears only if the second request fetches it again.
		until(() -> img.isFile());
		Host.pump(500);
		// After the extra 500 ms there is still one ACTION_DATA_UPDATED broadcast and the list
		// keeps 3 rows, so resending the same messages adds nothing.
		assertEquals(1, broadcasts(ConnectService.ACTION_DATA_UPDATED));
		assertEquals(3, adapter(list).getCount());
	}

	@Test
	public void connectionTipShowsConnectedServerDownAndWifiOffAndOpensWifiSettings() throws Exception {
		HomeActivity home = home();
		final TextView tip = (TextView) home.findViewById(R.id.home_wifiConnectTip_text);
		View button = home.findViewById(R.id.home_wifiConnectTip_btn);
		ImageView icon = (ImageView) home.findViewById(R.id.home_wifiConnectTip_img);
		until(() -> tip.getText().toString().startsWith("已接入"));
		assertTrue(tip.getText().toString().endsWith("wifi连接,下拉获取更多信息"));
		assertEquals(View.GONE, button.getVisibility());
		// Icon 1 marks the connected state; icon 0 below marks the failed one.
		assertEquals(R.drawable.wifi_connect_tip_icon_1, shadowOf(icon.getDrawable()).getCreatedFromResId());

		Host.stopServices(); // the link to the server ends
		until(() -> tip.getText().toString().equals("无法连接到Wi信服务器"));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.wifi_connect_tip_icon_0, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A Wi-Fi-disabled broadcast replaces the server-down text, and the button stays visible.
		Host.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		Host.pump(200);
		assertEquals("当前未接入智慧游网络服务区！", tip.getText().toString());

		button.performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, Host.nextActivity().getAction());
	}

	@Test
	public void withAutoConnectOffTheDialogsConnectTurnsItOnAndReceives() throws Exception {
		// Auto-connect is saved as off, so the activity asks with a dialog before connecting.
		AppConfig.getInstance().isContect = false;
		config();
		HomeActivity home = home();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否连接并接收信息？", shadowOf(dialog).getTitle());
		// Two seconds pass with no rows and no server-connected broadcast, which shows nothing
		// connects until the user answers.
		Host.pump(2000);
		final ListView list = list(home);
		assertEquals(0, adapter(list).getCount());
		assertEquals(0, broadcasts(ConnectService.ACTION_SERVER_CONECTED));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shown(list).contains(M1));
		// Freeing and reloading AppConfig shows the positive button saved the flag, not just set
		// it in memory.
		AppConfig.free();
		assertTrue(AppConfig.getInstance().isContect);
	}

	@Test
	public void pullToRefreshAndLoadMoreEachBringAtMostFiveNewMessages() throws Exception {
		// Twelve messages with ids 10 to 21 and release days 03-10 to 03-21, written only as the
		// server's last XML file.
		List<Msg> ms = new ArrayList<Msg>();
		for (int i = 10; i < 22; i++)
			ms.add(msg("" + i, "1", "2", "信息" + i, "2014-03-" + i + " 08:00:00", "2030-12-31"));
		offline(ms, null);
		final ListView list = list(home());
		// The first load takes five, 10 to 14, with the newest, 14, on top.
		assertEquals(5, adapter(list).getList().size());
		assertEquals("信息14", adapter(list).getList().get(0).title);

		long t = SystemClock.uptimeMillis();
		// A drag from y=20 to y=420 pulls the header down far enough to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 220, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 420, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 420, 0));
		assertEquals("正在刷新...", ((TextView) list.findViewById(R.id.pullhead_tipsTextView)).getText().toString());
		final TextView updated = (TextView) list.findViewById(R.id.pullhead_lastUpdatedTextView);
		until(() -> updated.getText().toString().startsWith("最近更新:"));
		// The refresh adds five more, 15 to 19, so 10 rows with 信息19 first.
		assertEquals(10, adapter(list).getList().size());
		assertEquals("信息19", adapter(list).getList().get(0).title);

		list.findViewById(R.id.load_more_view).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.loading_layout).getVisibility());
		until(() -> list.findViewById(R.id.load_more_tv).getVisibility() == View.VISIBLE);
		// Only 20 and 21 remain, so load-more adds two, making 12, and they go on top.
		assertEquals(12, adapter(list).getList().size());
		assertEquals("信息21", adapter(list).getList().get(0).title);
	}

	@Test
	public void tapOpensTheDetailsOfThatRowBelowTheHeader() throws Exception {
		ListView list = earlyAndLate();
		// Position 2 is 早: row 0 is the header and the newer 晚 comes first at row 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent details = Host.nextActivity();
		assertEquals(NewDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Type 0 means pos indexes the local list; the favourites list sends type 1.
		assertEquals(0, details.getIntExtra("type", -1));
		assertEquals("早", MsgManager.getLocalInstance().msgs.get(details.getIntExtra("pos", -1)).title);
		assertTrue(Host.text(Host.start(details).getWindow().getDecorView()).contains("早"));
	}

	@Test
	public void longPressOpensTheToolRowWhoseDeleteRemovesTheMessage() throws Exception {
		ListView list = earlyAndLate();
		// The listener is called directly with the row view, as a real long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		Host.pump(200);
		// While the tool row is open, the row's time view is hidden.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ExItemtime).getVisibility());
		list.getChildAt(2).findViewById(R.id.delete_one).performClick();
		confirm("确认删除吗？");
		assertEquals("晚\n", titles(list));
		// The delete also rewrites datas.json.
		assertFalse(FileHelper.readSdFileString(DIR + "datas.json").contains("早"));
	}

	@Test
	public void favouritesListOpenDeleteOneAndDeleteSeveral() throws Exception {
		MsgManager fav = new MsgManager();
		for (int i = 1; i <= 4; i++)
			fav.msgs.add(msg("" + i, "1", "1", "收藏" + i, "2014-03-0" + i + " 08:00:00", "2030-12-31"));
		// Favourites are read from this JSON file, with no server involved.
		FileHelper.writeSdFile(DIR + "favorites.json", JsonHelper.toJson(fav));
		offline(null, null);
		HomeActivity home = home();
		home.findViewById(R.id.home_btn_favorite).performClick();
		Host.pump(300);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ExFavorites).getVisibility());
		ListView list = (ListView) home.findViewById(R.id.favoritesList_1);
		// The favourites list has no header row, and it keeps insertion order, oldest first.
		assertEquals("收藏1\n收藏2\n收藏3\n收藏4\n", titles(list));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent details = Host.nextActivity();
		assertEquals(1, details.getIntExtra("type", -1));
		assertEquals("收藏2", MsgManager.getFavoritesInstance().msgs.get(details.getIntExtra("pos", -1)).title);

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Host.pump(200);
		list.getChildAt(0).findViewById(R.id.delete_one).performClick();
		confirm("确认删除吗？");
		assertEquals("收藏2\n收藏3\n收藏4\n", titles(list));

		home.findViewById(R.id.collect_set).performClick();
		Host.pump(200);
		assertEquals(View.VISIBLE, home.findViewById(R.id.delete_bar).getVisibility());
		// Select-all followed by its zone click leaves no row checked, so only the row checked
		// next is deleted.
		home.findViewById(R.id.delete_select_all).performClick(); // all
		home.findViewById(R.id.delete_select_all_zone).performClick(); // none
		Host.pump(200);
		// Child 1 is now 收藏3, so the batch delete leaves 收藏2 and 收藏4.
		list.getChildAt(1).findViewById(R.id.delete_all).performClick();
		home.findViewById(R.id.delete_select_del).performClick();
		confirm("确认删除吗？");
		assertEquals("收藏2\n收藏4\n", titles(list));
		assertFalse(FileHelper.readSdFileString(DIR + "favorites.json").contains("收藏3"));

		home.findViewById(R.id.collect_set).performClick();
		home.findViewById(R.id.delete_select_all).performClick();
		home.findViewById(R.id.delete_select_del).performClick();
		confirm("确认删除吗？");
		assertEquals("", titles(list));

		home.findViewById(R.id.back).performClick();
		Host.pump(200);
		// Back hides the favourites panel with INVISIBLE, not GONE, and shows the home list again.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ExFavorites).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.list_home).getVisibility());
	}

	@Test
	public void autoCleanDropsExpiredMessagesOnceTheIntervalHasPassed() throws Exception {
		// The last clean was 4 days ago with an interval of 3, so 4 > 3 and cleaning runs on
		// start.
		AppConfig.getInstance().lastCleanDay = day(-4);
		AppConfig.getInstance().cleantime = 3;
		List<Msg> ms = new ArrayList<Msg>();
		ms.add(msg("7", "1", "1", "过期", "2014-03-01 08:00:00", day(-1)));
		// Expiring today is not yet expired, so only the message that ended yesterday is dropped.
		ms.add(msg("8", "1", "1", "今天到期", "2014-03-02 08:00:00", day(0)));
		offline(null, ms);
		ListView list = list(home());
		assertEquals("今天到期\n", titles(list));
		assertFalse(FileHelper.readSdFileString(DIR + "datas.json").contains("过期"));
		AppConfig.free();
		// The clean stores today as the new last-clean day.
		assertEquals(day(0), AppConfig.getInstance().lastCleanDay);
	}

	@Test
	public void autoCleanWaitsUntilTheIntervalHasPassed() throws Exception {
		// Three days with an interval of 3 is not enough, so the expired message stays.
		AppConfig.getInstance().lastCleanDay = day(-3);
		AppConfig.getInstance().cleantime = 3;
		List<Msg> ms = new ArrayList<Msg>();
		ms.add(msg("7", "1", "1", "过期", "2014-03-01 08:00:00", day(-1)));
		offline(null, ms);
		assertEquals("过期\n", titles(list(home())));
	}

	@Test
	public void requestsAreRelayedByTheLocalServer() throws Exception {
		home();
		// Each of the three messages is logged as sent once.
		until(() -> logged("1") == 1 && logged("2") == 1 && logged("3") == 1);
		int guide = (int) new File("stubs/server/data/Files/file/guide.txt").length();
		// stats[1] for message 3 must equal its text length in chars plus the guide file's length
		// in bytes.
		assertEquals("请爱护公共设施，垃圾入箱，排队有序。附件为游览指南。".length() + guide, server.StandIns.store().stats.get("3")[1]);
		// One ACTION_SEND_REQUEST broadcast for each message.
		assertEquals(3, broadcasts(ConnectService.ACTION_SEND_REQUEST));
	}

	// ---- the rules they rest on ----

	@Test
	public void aChangedVersionReplacesTheOldMessage() throws Exception {
		List<Msg> ms = new ArrayList<Msg>();
		// Message 1 is saved locally with ver 0, while the server sends ver 1.
		ms.add(msg("1", "0", "1", "旧标题", "2014-03-01 08:00:00", "2030-12-31"));
		saveLocal(ms);
		final ListView list = list(home());
		until(() -> shown(list).contains(M1));
		assertFalse(shown(list).contains("旧标题"));
		// The newer version replaces the old entry, so the count stays at 3 and not 4.
		assertEquals(3, MsgManager.getLocalInstance().msgs.size());
		assertEquals("1", MsgManager.getLocalInstance().getMsg("1").ver);
	}

	@Test
	public void onlyCategoriesTheUserLikesAreKept() throws Exception {
		// Category 1 is turned off, which removes M1 from the server and the local 本地美食 alike.
		AppConfig.getInstance().like_eat = false;
		config();
		List<Msg> ms = new ArrayList<Msg>();
		ms.add(msg("9", "1", "1", "本地美食", "2014-03-01 08:00:00", "2030-12-31"));
		saveLocal(ms);
		final ListView list = list(home());
		until(() -> shown(list).contains(M2) && shown(list).contains(M3));
		// Extra time lets a late M1 show up if it were going to, before the checks below.
		Host.pump(500);
		assertFalse(shown(list).contains(M1));
		assertFalse(shown(list).contains("本地美食"));
		String local = FileHelper.readSdFileString(DIR + "datas.json");
		// No message of category 1 is left in the saved list.
		assertTrue(local.contains(M2) && !local.contains("\"cateId\":\"1\""));
	}

	// ---- helpers ----

	private static View screen;

	/** The home screen as the start opens it, switched to its message list (寻宝箱). */
	private static HomeActivity home() {
		HomeActivity home = (HomeActivity) Host.start(new Intent(Host.app(), HomeActivity.class));
		// Kept so a timeout in until can print what the screen showed.
		screen = home.getWindow().getDecorView();
		// This click switches the home screen to its message list.
		home.findViewById(R.id.function_nearby_lightspot).performClick();
		Host.pump(300);
		return home;
	}

	private static ListView list(HomeActivity home) {
		return (ListView) home.findViewById(R.id.ExList_1);
	}

	private static MsgListAdapter adapter(ListView list) {
		// The list's adapter wraps MsgListAdapter because of the header and footer views.
		return (MsgListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String shown(ListView list) {
		// Pumps first so any pending updates reach the views before their text is read.
		Host.pump(100);
		return Host.text(list);
	}

	/** The titles of the rows the list shows. */
	private static String titles(ListView list) {
		Host.pump(200);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.ExItemTitle);
			// Rows without a title view, such as the header, are skipped.
			if (t != null)
				b.append(t.getText()).append('\n');
		}
		return b.toString();
	}

	private static void confirm(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump(200);
	}

	/** Lets time pass until done holds, for at most 30 s. */
	private static void until(Callable<Boolean> done) throws Exception {
		// The 30 s limit is real time, while each round advances the app's time by 100 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out; shown: " + Host.text(screen));
			Host.pump(100);
		}
	}

	private static int broadcasts(String action) {
		int n = 0;
		// Counts every broadcast of that action since the test began, not only new ones.
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				n++;
		return n;
	}

	/** How many "sent" events (101) the stand-in has logged for a message. */
	private static int logged(String id) {
		return server.StandIns.store().stats.get(id)[0];
	}

	private static Msg msg(String id, String ver, String cate, String title, String release, String end) {
		Msg m = new Msg();
		m.id = id;
		m.ver = ver;
		m.cateId = cate;
		m.title = title;
		// Show type 4 matches the fixed ShowType that offline writes into the XML.
		m.showtype = "4";
		m.releaseTime = release;
		m.endTime = end;
		return m;
	}

	private static String day(int offset) {
		// The L suffix makes the product long, so -4 days is -345600000 ms; the date uses the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** The home list of two saved messages, 早 (older) and 晚, with no server. */
	private static ListView earlyAndLate() {
		List<Msg> ms = new ArrayList<Msg>();
		ms.add(msg("7", "1", "1", "早", "2014-03-01 08:00:00", "2030-12-31"));
		ms.add(msg("8", "1", "1", "晚", "2014-03-02 08:00:00", "2030-12-31"));
		offline(null, ms);
		return list(home());
	}

	private static void config() {
		// Saving and then freeing makes the next getInstance reload the saved settings, as the
		// activity does on start.
		AppConfig.getInstance().save();
		AppConfig.free();
	}

	private static void saveLocal(List<Msg> ms) {
		MsgManager local = new MsgManager();
		local.msgs.addAll(ms);
		local.saveJson(FileHelper.getSdCardPath(DIR + "datas.json"));
	}

	/**
	 * What earlier runs left on the SD card: the last messages file from the server and the local list; auto-connect
	 * off, so that no server changes them.
	 */
	private static void offline(List<Msg> xml, List<Msg> local) {
		if (xml != null) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Msgs>");
			for (Msg m : xml)
				b.append("<Msg><MsgId>").append(m.id).append("</MsgId><Ver>").append(m.ver).append("</Ver><CateId>")
						.append(m.cateId).append("</CateId><Title>").append(m.title).append("</Title><ShowType>4</ShowType><ReleaseTime>")
						.append(m.releaseTime).append("</ReleaseTime><EndTime>").append(m.endTime).append("</EndTime></Msg>");
			// The file ends with an empty ResFiles, so no files are fetched for these messages.
			FileHelper.writeSdFile(DIR + "msgs.xml", b.append("</Msgs><ResFiles></ResFiles></Result>").toString());
		}
		if (local != null)
			saveLocal(local);
		// Auto-connect is off, so no server run replaces the files written above.
		AppConfig.getInstance().isContect = false;
		config();
	}

	@Test
	public void aPullHandsTheNewListToTheListViewOnTheMainThread() throws Exception {
		List<Msg> ms = new ArrayList<Msg>();
		for (int i = 10; i < 22; i++)
			ms.add(msg("" + i, "1", "2", "信息" + i, "2014-03-" + i + " 08:00:00", "2030-12-31"));
		offline(ms, null);
		final ListView list = list(home());
		// A fixed measure and layout give the list real bounds, so the drag hits its header.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 220, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 420, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 420, 0));
		// the refresh reads the new messages in the background while the main thread lays the list out again
		for (int i = 0; i < 100 && MsgManager.getLocalInstance().msgs.size() < 10; i++)
			Thread.sleep(100);
		Thread.sleep(500);
		// The height changes from 1600 to 1601, so the list really lays out again while the new
		// list is being handed over.
		list.layout(0, 0, 480, 1601);
		until(() -> adapter(list).getList().size() == 10);
	}

	@Test
	public void aFavouriteCheckedAfterSelectNoneStaysCheckedWhenScrolledAwayAndBack() throws Exception {
		MsgManager fav = new MsgManager();
		// Thirty favourites dated 03-01 to 03-30, enough that the list must scroll and reuse its
		// row views.
		for (int i = 1; i <= 30; i++)
			fav.msgs.add(msg("" + i, "1", "1", "收藏" + i, String.format("2014-03-%02d 08:00:00", i), "2030-12-31"));
		FileHelper.writeSdFile(DIR + "favorites.json", JsonHelper.toJson(fav));
		offline(null, null);
		HomeActivity home = home();
		home.findViewById(R.id.home_btn_favorite).performClick();
		Host.pump(300);
		ListView list = (ListView) home.findViewById(R.id.favoritesList_1);
		home.findViewById(R.id.collect_set).performClick();
		home.findViewById(R.id.delete_select_all).performClick(); // all
		home.findViewById(R.id.delete_select_all_zone).performClick(); // none
		Host.pump(200);
		list.getChildAt(1).findViewById(R.id.delete_all).performClick();
		// Scrolling to the end and back reuses the row views, so the checkbox must come back from
		// saved state.
		list.setSelection(29);
		Host.pump(200);
		list.setSelection(0);
		Host.pump(200);
		assertEquals(R.drawable.checkbox_select, shadowOf(list.getChildAt(1).findViewById(R.id.delete_all).getBackground()).getCreatedFromResId());
		home.findViewById(R.id.delete_select_del).performClick();
		confirm("确认删除吗？");
		// Only the checked 收藏2 is deleted, leaving 29, with 收藏1 and 收藏3 now next to each other.
		assertEquals(29, MsgManager.getFavoritesInstance().msgs.size());
		assertTrue(titles(list).startsWith("收藏1\n收藏3\n"));
	}
}
