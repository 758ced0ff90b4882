/*
 * Drives the settings screens under Robolectric and checks each change in two places: on screen
 * and in the config file. saved() drops the cached AppConfig and reads it again, so a passing
 * check shows the value was written and not only held in memory. Several tests then start the home
 * screen to see the setting take effect. setUp calls Host.prepare and makes the app's SD card
 * folder before every test. The helpers open a "更多" entry, read a TextView, parse a megabyte
 * figure, and wait for the message list. Host.pump lets time pass while the app works in the
 * background.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaravex.Host;
import com.quaravex.common.AppConfig;
import com.quaravex.common.MsgManager;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens: switches, liked categories, auto-clean and stored messages, data used. The Wi信
 * stand-in hands out the released seed messages 1 (美食, cate 1), 2 (出行, cate 3) and 3 (公益, cate 6).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * The int product 1024 * 1024 = 1048576 fits in an int and is widened to long. The traffic
	 * checks compare byte counts against multiples of it, e.g. 2 * MB = 2097152 for the video.
	 */
	private static final long MB = 1024 * 1024;

	@Before
	public void setUp() {
		Host.prepare();
		// The config and message files live under this folder, and a later check reads datas.json
		// back from it.
		new File(FileHelper.getSdCardPath("QuaravexClient")).mkdirs();
	}

	/** Opens the home screen's "更多" panel and presses one of its entries; returns the Intent it sent. */
	static Intent more(Activity home, int entry) {
		// The first click opens the panel, and the entry inside it is clicked after that.
		home.findViewById(R.id.function_more).performClick();
		home.findViewById(entry).performClick();
		// A null Intent means the entry started no screen, and the assertion turns that into a
		// failure with a message.
		Intent i = Host.nextActivity();
		assertNotNull("no screen started", i);
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The number of megabytes a traffic line ("今日流量：1.5M") shows. */
	private static double mb(Activity a, int id) {
		String t = text(a, id);
		// The text is taken from after the full-width colon up to, but not including, the last
		// character, the "M". For "今日流量：1.5M" that gives "1.5" and so 1.5. For "总流量    ：0M" the
		// leading spaces are trimmed away. Commas are removed so that a figure like "1,024.0"
		// still parses.
		return Double.parseDouble(t.substring(t.indexOf('：') + 1, t.length() - 1).trim().replace(",", ""));
	}

	/** AppConfig as the next start of the app reads it from config.json. */
	private static AppConfig saved() {
		// free() must come before getInstance(), or the singleton already in memory would be
		// returned and the file never read.
		AppConfig.free();
		return AppConfig.getInstance();
	}

	/** Waits until the home screen has shown the messages the Wi信 stand-in handed out. */
	private static String homeList(Activity home) {
		home.findViewById(R.id.menu_home).performClick();
		// Polls up to 100 times, 100 ms apart, and stops as soon as the local MsgManager holds any
		// message.
		for (int i = 0; i < 100 && MsgManager.getLocalInstance().msgs.isEmpty(); i++)
			Host.pump(100);
		Host.pump(3500); // the list refreshes 3 s after the update
		// Host.text of the decor view gathers the text of the whole window, so callers search it
		// with contains.
		return Host.text(home.getWindow().getDecorView());
	}

	@Test
	public void switchesAreKeptInConfigAndHomeFollowsThem() {
		// Each of the three switches must start checked, and one click on each turns it off.
		Activity home = Host.start(HomeActivity.class);
		ActivityController<ConfigActivity> c = Robolectric.buildActivity(ConfigActivity.class, more(home, R.id.more_config)).setup();
		ConfigActivity config = c.get();
		for (int id : new int[] { R.id.config_iswi_conect, R.id.config_issound, R.id.config_isvibrate }) {
			assertTrue(((CheckBox) config.findViewById(id)).isChecked());
			config.findViewById(id).performClick();
		}
		// The back button must finish the screen. The controller is then taken through pause, stop
		// and destroy so the activity ends as on a real exit before the file is read.
		config.findViewById(R.id.config_back).performClick();
		assertTrue(config.isFinishing());
		c.pause().stop().destroy();
		AppConfig cfg = saved();
		// The OR makes this fail if any one of the three flags is still true.
		assertFalse(cfg.isContect || cfg.isSound || cfg.isVibrate);

		// the next home screen asks before it connects, and then tells of new messages without sound or vibration
		Host.start(HomeActivity.class);
		// With isContect saved as false, the new home screen asks before connecting. Accepting
		// writes isContect back to true.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否连接并接收信息？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump(100);
		assertTrue(saved().isContect);
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Waits up to 150 steps of 100 ms for the notification about the received messages.
		for (int i = 0; i < 150 && shown.isEmpty(); i++) {
			Host.pump(100);
			shown = shadowOf(nm).getAllNotifications();
		}
		assertFalse("no notification of new messages", shown.isEmpty());
		// The AND tests both bits at once: the result is 0 only when neither DEFAULT_SOUND nor
		// DEFAULT_VIBRATE is set, which matches the two switches turned off above.
		assertEquals(0, shown.get(0).defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
	}

	@Test
	public void firstRunKeepsOnlyTheLikedCategoriesAndTheCleanInterval() {
		// With isFirst true this is the first-run chain. The four clicks turn categories off, so
		// eat and go are the only ones left liked, as asserted below.
		Activity like = Host.start(new Intent(Host.app(), LikeSetActivity.class).putExtra("isFirst", true));
		for (int id : new int[] { R.id.like_fun_button, R.id.like_gy_button, R.id.like_xx_button, R.id.like_shop_button })
			like.findViewById(id).performClick();
		like.findViewById(R.id.like_set_next).performClick();
		assertEquals("已保存设置", ShadowToast.getTextOfLatestToast());
		Intent next = Host.nextActivity();
		assertEquals(CleanSetActivity.class.getName(), next.getComponent().getClassName());

		Activity clean = Host.start(next);
		clean.findViewById(R.id.relative_clean).performClick();
		// Item 4 is the fifth choice of the interval list, which the screen shows as 10 days. The
		// other test picks item 3 for 5 days.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("10天/次", text(clean, R.id.clean_textView));
		clean.findViewById(R.id.clean_next).performClick();
		AppConfig cfg = saved();
		assertEquals(10, cfg.cleantime);
		assertTrue(cfg.like_eat && cfg.like_go);
		assertFalse(cfg.like_fun || cfg.like_gy || cfg.like_xx || cfg.like_shop);

		// The home screen is the one CleanSetActivity started. Only liked categories show: the
		// food and travel messages appear and the charity one does not.
		String list = homeList(Host.start(Host.nextActivity()));
		assertTrue(list, list.contains("老字号早茶八折") && list.contains("珠江夜游船票"));
		assertFalse(list, list.contains("景区文明旅游倡议"));
	}

	@Test
	public void fewerThanTwoCategoriesAreRefused() {
		Activity home = Host.start(HomeActivity.class);
		// Clicking five of the six categories leaves only eat liked, one fewer than the screen
		// accepts.
		Activity like = Host.start(more(home, R.id.more_categroy));
		for (int id : new int[] { R.id.like_fun_button, R.id.like_gy_button, R.id.like_xx_button, R.id.like_go_button,
				R.id.like_shop_button })
			like.findViewById(id).performClick();
		like.findViewById(R.id.like_set_next).performClick();
		assertTrue(like.findViewById(R.id.like_set_tip).isShown());
		assertFalse(like.isFinishing());
		// The refused attempt saved nothing: like_fun, switched off on screen, is still true in
		// the file.
		assertTrue(saved().like_fun);

		// Turning shop back on gives two liked categories, eat and shop, which the screen accepts
		// and saves before finishing.
		like.findViewById(R.id.like_shop_button).performClick();
		like.findViewById(R.id.like_set_next).performClick();
		assertTrue(like.isFinishing());
		AppConfig cfg = saved();
		assertTrue(cfg.like_eat && cfg.like_shop);
		assertFalse(cfg.like_fun || cfg.like_go);
	}

	@Test
	public void storedMessagesAreCountedAndClearedAndTheIntervalSaved() {
		Activity home = Host.start(HomeActivity.class);
		// The charity message is the last of the three seed messages, so its presence shows all
		// three were received.
		assertTrue(homeList(home).contains("景区文明旅游倡议"));
		Activity clean = Host.start(more(home, R.id.more_msg_count));
		assertEquals("共接收信息：3条", text(clean, R.id.msg_clean_sum));
		assertEquals("3天/次", text(clean, R.id.msg_clean_time));

		clean.findViewById(R.id.msg_relative_clean).performClick();
		// Item 3 sets 5 days, and the value is saved at once, while the screen is still open.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("5天/次", text(clean, R.id.msg_clean_time));
		assertEquals(5, saved().cleantime);

		// Clearing resets the count on screen and also writes datas.json with an empty msgs array.
		clean.findViewById(R.id.msg_clean_list).performClick();
		assertEquals("共接收信息：0条", text(clean, R.id.msg_clean_sum));
		assertTrue(FileHelper.readSdFileString("//QuaravexClient//datas.json").contains("\"msgs\":[]"));
		// The home screen, still alive underneath, drops the messages from its window after a
		// short wait.
		Host.pump(300);
		String shown = Host.text(home.getWindow().getDecorView());
		assertFalse(shown, shown.contains("景区文明旅游倡议") || shown.contains("老字号早茶八折"));
	}

	@Test
	public void dataUsedShowsWhatTheConnectionCountedAndResets() {
		// the stand-in hands out a 2 MB video with message 2
		server.StandIns.store().uploads.put("/Files/video/trip.mp4", new byte[(int) (2 * MB)]);
		// Starting home connects and downloads message 2's video into the app's Files folder.
		Activity home = Host.start(HomeActivity.class);
		File video = new File(FileHelper.getSdCardPath("//QuaravexClient//Files/video/trip.mp4"));
		// Waits, for at most 150 steps of 100 ms, until the file has reached its full 2 MB. The
		// extra 500 ms lets the counting finish.
		for (int i = 0; i < 150 && video.length() < 2 * MB; i++)
			Host.pump(100);
		Host.pump(500);
		long counted = saved().dayNetFlow;
		// The assertion needs strictly more than the video's bytes, so the count must cover other
		// traffic as well.
		assertTrue(counted > 2 * MB);

		Activity flow = Host.start(more(home, R.id.more_net_flow));
		// All the traffic happened today, so the day and total lines show the same figure. The
		// 0.01 MB tolerance absorbs the rounding in the displayed text.
		assertEquals(counted / (double) MB, mb(flow, R.id.net_flow_day_txt), 0.01);
		assertEquals(counted / (double) MB, mb(flow, R.id.net_flow_month_txt), 0.01);
		assertTrue(mb(flow, R.id.net_flow_cache_txt) >= 2);

		// Clearing resets both the day and total lines on screen and the saved monthNetFlow.
		flow.findViewById(R.id.net_flow_clear).performClick();
		assertEquals("今日流量：0M", text(flow, R.id.net_flow_day_txt));
		assertEquals("总流量    ：0M", text(flow, R.id.net_flow_month_txt));
		assertEquals(0, saved().monthNetFlow);

		// Clearing the cache deletes the downloaded files, including the video.
		flow.findViewById(R.id.net_flow_clear_cache).performClick();
		assertEquals("缓存文件：0M", text(flow, R.id.net_flow_cache_txt));
		assertFalse(video.exists());
	}

	@Test
	public void todaysCountSurvivesARestartAndStartsAgainOnANewDay() {
		// Seeds 3 MB for today and 5 MB in total, dated today, and then frees the singleton so the
		// screen reads these values from the file.
		AppConfig cfg = AppConfig.getInstance();
		cfg.dayNetFlow = 3 * MB;
		cfg.monthNetFlow = 5 * MB;
		cfg.lastDayNetFlow = DateTimeHelper.formatCurrTime("yyyy-MM-dd");
		cfg.save();
		AppConfig.free();
		Activity flow = Host.start(NetFlowActivity.class);
		// The date matches, so today's count is kept. It is checked with >= because new traffic
		// may have been added on top.
		assertTrue(text(flow, R.id.net_flow_day_txt), mb(flow, R.id.net_flow_day_txt) >= 3);

		cfg = saved();
		// A past lastDayNetFlow makes the next start treat today as a new day. The day count
		// restarts below 1 MB, the total keeps its 5 MB, and the date is rewritten to today.
		cfg.lastDayNetFlow = "2014-03-05";
		cfg.save();
		AppConfig.free();
		flow = Host.start(NetFlowActivity.class);
		assertTrue(text(flow, R.id.net_flow_day_txt), mb(flow, R.id.net_flow_day_txt) < 1);
		assertTrue(mb(flow, R.id.net_flow_month_txt) >= 5);
		assertEquals(DateTimeHelper.formatCurrTime("yyyy-MM-dd"), saved().lastDayNetFlow);
	}

	@Test
	public void switchesAreSavedWhenTheScreenIsLeftWithoutFinishing() {
		// The screen is built directly here, not opened from the home screen.
		ActivityController<ConfigActivity> c = Robolectric.buildActivity(ConfigActivity.class).setup();
		c.get().findViewById(R.id.config_issound).performClick();
		c.pause().stop(); // home pressed: the system may now end the process without onDestroy
		// The flag is already false in the file after onStop alone, so the save cannot depend on
		// onDestroy or the back button.
		assertFalse(saved().isSound);
	}

	@Test
	public void cancelLeavesTheLikedCategoriesAsTheyWere() {
		// like_fun is saved as false first, so a cancel that wrongly rewrote the categories would
		// show up in it.
		AppConfig.getInstance().like_fun = false;
		AppConfig.getInstance().save();
		// With isFirst false this is the edit path from settings, not the first-run chain.
		Activity like = Host.start(new Intent(Host.app(), LikeSetActivity.class).putExtra("isFirst", false));
		like.findViewById(R.id.like_eat_button).performClick();
		// Cancelling must leave the in-memory config untouched: like_eat stays true despite the
		// click, and like_fun stays false.
		like.findViewById(R.id.like_set_out).performClick();
		assertTrue(like.isFinishing());
		assertTrue(AppConfig.getInstance().like_eat);
		assertFalse(AppConfig.getInstance().like_fun);
	}
}
