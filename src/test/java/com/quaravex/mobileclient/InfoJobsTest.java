/*
 * Robolectric tests drive the feedback, about, help, Wi‑Fi list and update screens through clicks
 * and touch events, then check toasts, dialogs, started intents and what server.StandIns.store()
 * recorded. Each test starts the home screen or a screen reached from it, using Host.start on the
 * intent a click queued. Host.pump advances the app so queued messages and background work can
 * finish. Loops bounded by a try count wait for results that arrive off the main thread. setUp
 * runs before every test: it calls Host.prepare, fixes the device id that feedback records carry,
 * and makes the app folder on the SD card.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quaravex.Host;

import fentavex.android.common.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The information screens: feedback, about and help, the Wi‑Fi list, the update check. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
	/**
	 * The device id the telephony shadow reports; feedbackReachesTheServer expects it as the first
	 * field of the stored feedback.
	 */
	private static final String IMEI = "860000000000010";

	@Before
	public void setUp() {
		Host.prepare();
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Creates the app folder under the SD card path before any screen writes there; mkdirs
		// does nothing when the folder already exists.
		new File(FileHelper.getSdCardPath("QuaravexClient")).mkdirs();
	}

	private static Activity feedback() {
		// Opens the home screen and starts the intent SettingsJobsTest.more gives for the feedback
		// entry, so the result is the feedback screen.
		return Host.start(SettingsJobsTest.more(Host.start(HomeActivity.class), R.id.more_feedback));
	}

	/**
	 * Fills both fields and presses confirm without waiting, so callers must pump or read the
	 * toast themselves.
	 */
	private static void submit(Activity f, String content, String email) {
		((EditText) f.findViewById(R.id.feedback_content_edt)).setText(content);
		((EditText) f.findViewById(R.id.feedback_postbox_et)).setText(email);
		f.findViewById(R.id.feedback_confirm).performClick();
	}

	private static Intent opened(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the intent the click queued, or null when the click started nothing.
		return Host.nextActivity();
	}

	@Test
	public void feedbackReachesTheServer() {
		Activity f = feedback();
		submit(f, "地图加载慢", "user_1@mail.example.com");
		// Pumps at most 50 times for 100 ms each and stops early once the screen finishes after a
		// successful send.
		for (int i = 0; i < 50 && !f.isFinishing(); i++)
			Host.pump(100); // the request runs off the main thread
		assertEquals("提交成功！感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
		assertEquals(1, server.StandIns.store().feedbacks.size());
		// The stored record holds the device id, then the email, then the content.
		assertArrayEquals(new String[] { IMEI, "user_1@mail.example.com", "地图加载慢" }, server.StandIns.store().feedbacks.get(0));
	}

	@Test
	public void feedbackWantsContentAndAWellFormedEmail() {
		Activity f = feedback();
		// An empty email gets the missing-input toast; the second submit uses an address with no
		// domain suffix and gets the bad-address toast, and neither submit reaches the server.
		submit(f, "地图加载慢", "");
		assertEquals("请输入内容信息和邮箱地址再提交", ShadowToast.getTextOfLatestToast());
		submit(f, "地图加载慢", "user@mail");
		assertEquals("请输入正确的邮箱地址！", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		assertTrue(server.StandIns.store().feedbacks.isEmpty());
	}

	@Test
	public void aboutAndHelpOpenTheirLinksInTheBrowserAndGoBack() {
		Activity home = Host.start(HomeActivity.class);
		Activity about = Host.start(SettingsJobsTest.more(home, R.id.more_wixin));
		assertTrue(Host.text(about.getWindow().getDecorView()).contains("@sample_account"));
		Intent web = opened(about, R.id.about_wixin_web);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.sample-site.example/"), web.getData());
		// Each link button starts a view intent; the Weibo button is checked by its URI only.
		assertEquals(Uri.parse("http://e.weibo.com/u/1000000000"), opened(about, R.id.about_wixin_weibo).getData());
		about.findViewById(R.id.about_wixin_back).performClick();
		assertTrue(about.isFinishing());

		Activity help = Host.start(SettingsJobsTest.more(home, R.id.more_help));
		assertTrue(Host.text(help.getWindow().getDecorView()).contains("连接服务区的Wi-Fi后"));
		help.findViewById(R.id.usingHelp_titlebar_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void wifiListShowsTheScanAndRefreshesOnPull() {
		WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		// Two results: StationFree at -40 dBm and CafeNet at -85 dBm; the screen must list
		// StationFree before CafeNet.
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
				ShadowScanResult.newInstance("CafeNet", "00:11:22:33:44:01", "[WPA2-PSK]", -85, 2412),
				ShadowScanResult.newInstance("StationFree", "00:11:22:33:44:02", "", -40, 2437))));
		Activity list = Host.start(opened(Host.start(HomeActivity.class), R.id.function_wifi_btn));
		assertEquals(WiFiListActivity.class, list.getClass());
		Host.pump(1500); // the scan the screen asked for comes in
		String shown = Host.text(list.getWindow().getDecorView());
		assertTrue(shown, shown.indexOf("StationFree") >= 0 && shown.indexOf("StationFree") < shown.indexOf("CafeNet"));

		// The new scan swaps StationFree for LibraryNet, but a pump alone must leave the old rows
		// shown; only the pull below reloads them.
		shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
				ShadowScanResult.newInstance("CafeNet", "00:11:22:33:44:01", "[WPA2-PSK]", -85, 2412),
				ShadowScanResult.newInstance("LibraryNet", "00:11:22:33:44:03", "", -60, 2462))));
		Host.pump(200);
		assertTrue(Host.text(list.getWindow().getDecorView()).contains("StationFree"));
		ListView lv = (ListView) list.findViewById(R.id.wifi_listview);
		long t = SystemClock.uptimeMillis();
		// A down at y=10, moves to 200, 400 and 700 twenty ms apart, then an up at 700: a 690 px
		// downward drag that the test expects to refresh the list.
		int[] ys = { 10, 200, 400, 700 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lv.onTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
		Host.pump(200);
		shown = Host.text(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("LibraryNet") && !shown.contains("StationFree"));
	}

	@Test
	public void sameVersionHasNothingNew() {
		Activity home = Host.start(HomeActivity.class);
		// Runs up to 40 rounds, each pumping 100 ms and pressing the update entry again, until the
		// up-to-date toast has appeared.
		for (int i = 0; i < 40 && !ShadowToast.showedToast("已经是最新版本"); i++) {
			Host.pump(100);
			home.findViewById(R.id.function_more).performClick();
			home.findViewById(R.id.more_update).performClick();
		}
		assertTrue(ShadowToast.showedToast("已经是最新版本"));
		// Matching versions must not raise an offer dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void higherVersionIsOfferedAtStartDownloadedAndHandedToTheInstaller() throws Exception {
		// Publishes a version file in the server store; the offer checked below names version 2.0.
		server.StandIns.store().uploads.put("/appdown/android.txt",
				"2http://download.appupdate.example/appdown/client.apk2.0".getBytes("UTF-8"));
		Host.start(HomeActivity.class);
		// The offer comes on start without any click, so the test only waits up to 50 pumps for
		// the dialog.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			Host.pump(100);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本 2.0，立即更新吗？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump(100);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);

		Intent install = null;
		// Checks the started-activity queue after each pump until the installer intent shows up.
		for (int i = 0; i < 50 && install == null; i++) {
			Host.pump(100);
			install = Host.nextActivity();
		}
		assertNotNull("nothing handed to the installer", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
		// The downloaded file, read from the path in the install intent's data, must match the
		// served APK byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/appdown/client.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void feedbackTheServerFailsOnIsNotReportedAsSent() {
		Host.apiDown(true);
		Activity f = feedback();
		submit(f, "地图加载慢", "user_1@mail.example.com");
		// Stops on either outcome, so a success reported by mistake also ends the loop and then
		// fails the asserts below.
		for (int i = 0; i < 50 && !ShadowToast.showedToast("提交失败，请检查网络状态") && !f.isFinishing(); i++)
			Host.pump(100);
		assertEquals("提交失败，请检查网络状态", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
	}
}
