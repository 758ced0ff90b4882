/*
 * Robolectric tests walk the postcard flow: the list loads postcards from the server and fetches
 * their previews, a row downloads its cards to the SD card, and the viewer opens, applies, shares
 * or deletes them; the applied cards then show on the home screen, its list header and the splash.
 * Rows are found by view ids offset by the row index, such as 40000 + k for the name and 20000 + k
 * for the download button. Most helpers need the fields list and lv, which openList sets. Results
 * between screens are handed back by hand with receiveResult. Download and apply state is read
 * from the "pre" shared preferences: "download<id>" marks a finished download and "applyed" holds
 * the applied id. Native graphics mode gives real bitmap pixels for the colour checks.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravex.Host;
import com.quaravex.common.PostCard;
import com.quaravex.common.PostCardManager;

import fentavex.android.common.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.w3c.dom.Element;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The postcard jobs against the HTTP stand-in. Seeded: postcard 1 "羊城风光" for every access point, with
 * cards 1_1..1_4 of the kinds 0 (list preview), 1 (splash), 2 (list header), 4 (tools panel); postcard 2 "北京路印象"
 * only at the access points of service area 1, with cards 2_1 (kind 0) and 2_2 (kind 1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCardJobsTest {
	/** Corner colours of the seeded cards. */
	private static final int C1_1 = 0x5dace4, C1_2 = 0x49c9b0, C1_3 = 0xc1392b, C1_4 = 0x8d44af, C2_1 = 0x1c2630;
	/**
	 * File names of postcard 1's four cards, checked after download and after delete.
	 */
	private static final String[] CARDS_1 = { "1_1.jpg", "1_2.jpg", "1_3.jpg", "1_4.jpg" };

	/**
	 * Set by openList; row, name, download, openCard and applyAndBack all need it first.
	 */
	private PostCardActivity list;
	private ListView lv;
	/**
	 * The intents that started the list and the viewer, kept so each screen's result can be
	 * delivered to the one that started it.
	 */
	private Intent listIntent, bigIntent;

	@Before
	public void setUp() {
		Host.prepare();
		PostCardManager.free(); // static: outlives a test in the same sandbox
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000008");
		// The connection info decides which postcards the server returns; postcard 2 comes back
		// only because of the BSSID set next.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setBSSID("00:11:22:33:44:01"); // an access point of service area 1
		shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// the home screen, which leads here, has made the app's folder on the SD card
		new File(FileHelper.getSdCardPath("QuaravexClient")).mkdirs();
	}

	@After
	public void tearDown() {
		Host.stopServices(); // the home screen's services
	}

	private static void waitFor(String what, BooleanSupplier done) {
		// Checks the condition before each 100 ms pump, so a condition that already holds returns
		// at once; the ten-second deadline is wall-clock time from the call.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Host.pump(100))
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
	}

	private static File card(String name) {
		return new File(FileHelper.getSdCardPath("QuaravexClient/Files/postcard/" + name));
	}

	private static int corner(Drawable d) {
		assertTrue("not a card: " + d, d instanceof BitmapDrawable);
		// Reads the pixel at (2, 2) and drops the alpha byte, leaving 0xRRGGBB.
		return ((BitmapDrawable) d).getBitmap().getPixel(2, 2) & 0xffffff;
	}

	private static void assertColour(int expected, Drawable d) {
		int c = corner(d);
		// Compares blue, green and red separately with a tolerance of 12 so small JPEG differences
		// pass: for C1_1 = 0x5dace4 the channels are 0xe4, 0xac and 0x5d, and a pixel of 0x60a8e0
		// passes with gaps of 4, 4 and 3.
		for (int s = 0; s <= 16; s += 8)
			assertEquals(String.format("%06x ~ %06x", expected, c), (expected >> s) & 0xff, (c >> s) & 0xff, 12);
	}

	/** Starts the postcard list with the intent the home screen sends and waits until its rows show. */
	private void openList(Intent i) {
		list = (PostCardActivity) Host.start(i);
		lv = (ListView) list.findViewById(R.id.post_card);
		// Ready once the first row exists and a dialog has been shown and closed again.
		waitFor("postcard rows", () -> row(0) != null && ShadowAlertDialog.getLatestDialog() != null
				&& !ShadowAlertDialog.getLatestDialog().isShowing());
	}

	private void openList() {
		openList(new Intent(Host.app(), PostCardActivity.class));
	}

	/** Starts the home screen and, from its tools panel, the postcard list; returns the home screen. */
	private HomeActivity openListFromHome() {
		HomeActivity home = Host.start(HomeActivity.class);
		home.findViewById(R.id.ExTools_postcard).performClick();
		// Drains queued intents until it reaches the one for PostCardActivity, skipping any other
		// the home screen started; listIntent ends up null if none came.
		while ((listIntent = Host.nextActivity()) != null
				&& !listIntent.getComponent().getClassName().equals(PostCardActivity.class.getName()))
			;
		assertNotNull("the postcard list was not started", listIntent);
		openList(listIntent);
		return home;
	}

	private View row(int k) {
		// Row k is the parent of its name view, id 40000 + k; null until the list has built that
		// row.
		View name = list.findViewById(40000 + k);
		return name == null ? null : (View) name.getParent();
	}

	private String name(int k) {
		return ((TextView) row(k).findViewById(40000 + k)).getText().toString();
	}

	private void download(int k) {
		list.findViewById(20000 + k).performClick();
		// Done when the row shows its view 50000 + k, which deleteRemovesTheFilesAndTheFlag clicks
		// on a downloaded postcard.
		waitFor("row " + k + " downloaded", () -> row(k) != null && row(k).findViewById(50000 + k).isShown());
	}

	/** Taps row k (the pull-down header is list position 0) and starts the viewer it asks for. */
	private PostCardBigImageActivity openCard(int k) {
		// Row k sits at list position k + 1, so row 0 is clicked at position 1 with id 0.
		lv.performItemClick(row(k), k + 1, k);
		bigIntent = Host.nextActivity();
		assertEquals(PostCardBigImageActivity.class.getName(), bigIntent.getComponent().getClassName());
		return (PostCardBigImageActivity) Host.start(bigIntent);
	}

	private void applyAndBack(PostCardBigImageActivity big) {
		big.findViewById(R.id.apply).performClick();
		assertEquals("已应用", ((Button) big.findViewById(R.id.apply)).getText().toString());
		big.findViewById(R.id.postcard_bigimg_back).performClick();
		assertTrue(big.isFinishing());
		// Delivers the viewer's result to the list as Android would when the viewer finishes; the
		// list reloads in reply, so the wait below covers its loading dialog and rebuilt rows.
		shadowOf(list).receiveResult(bigIntent, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
		Host.pump(300);
		waitFor("list reloaded", () -> !ShadowAlertDialog.getLatestDialog().isShowing() && row(1) != null);
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, sent through dispatchTouchEvent so the
		// view's own touch handling sees a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void listShowsServerPostcardsWithTheirPreviews() {
		openListFromHome();

		// The list saves the server's answer as postcard.xml, and postcard 2 is in it because of
		// the connection set up in setUp.
		assertTrue(FileHelper.readSdFileString("QuaravexClient/postcard.xml").contains("<Name>北京路印象</Name>"));
		assertEquals("羊城风光", name(0));
		assertEquals("北京路印象", name(1));
		assertColour(C1_1, ((ImageView) row(0).findViewById(R.id.post_card_item_img)).getDrawable());
		assertColour(C2_1, ((ImageView) row(1).findViewById(R.id.post_card_item_img)).getDrawable());
		// only the previews are fetched; each row offers its download
		assertFalse(card("1_2.jpg").exists());
		assertTrue(row(0).findViewById(20000).isShown());
		// Clicking a row that has not been downloaded only shows a toast and starts no viewer.
		lv.performItemClick(row(0), 1, 0);
		assertEquals("请先下载...", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextActivity());
		// an empty card entry: the preview is still one of the cards there are
		PostCard odd = PostCard.load("<Postcard><Id>9</Id><Cards><Card/><Card>/Files/postcard/2_1.jpg</Card></Cards>"
				+ "<IsRunnings><IsRunning>1</IsRunning><IsRunning>0</IsRunning></IsRunnings></Postcard>");
		// loadFirstImg has to pass over the empty first entry and load 2_1.jpg, a preview the list
		// has already fetched.
		odd.loadFirstImg();
		assertNotNull(odd.getFirstImg());
	}

	@Test
	public void downloadFetchesAllCardsShowingPerCentThenOpens() {
		openList();
		Button button = (Button) list.findViewById(20000);
		ProgressBar bar = (ProgressBar) list.findViewById(10000);
		button.performClick();
		list.findViewById(20001).performClick(); // the second row waits for the first; the progress stays on the first
		// the main looper waits while the cards come in; then it runs the queued progress messages
		for (long end = System.currentTimeMillis() + 10000; card("1_4.jpg").length() < 1757; SystemClock.sleep(50))
			assertTrue("cards not fetched", System.currentTimeMillis() < end);
		SystemClock.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The bar must show partial progress, strictly between 0 and 100, and the button text must
		// match it, so a progress of 57 reads "57%".
		assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0 && bar.getProgress() < 100);
		assertEquals(bar.getProgress() + "%", button.getText().toString());

		waitFor("row downloaded", () -> row(0).findViewById(50000).isShown());
		for (String c : CARDS_1)
			assertTrue(c, card(c).length() > 0);
		// Once the download ends, row 0 hides its download button and its progress bar.
		assertFalse(row(0).findViewById(20000).isShown());
		assertFalse(row(0).findViewById(10000).isShown());
		assertTrue(list.getSharedPreferences("pre", 0).getBoolean("download1", false));
		waitFor("second row downloaded", () -> row(1).findViewById(50001).isShown());
		PostCardBigImageActivity big = openCard(0);
		assertEquals("羊城风光", ((TextView) big.findViewById(R.id.bigimg_mxp_name)).getText().toString());
	}

	@Test
	public void viewShowsTheCardsAndApplyMarksThePostcard() {
		openList();
		download(0);
		PostCardBigImageActivity big = openCard(0);

		// the flipper holds every card, one dot each
		assertEquals(4, ((ViewGroup) big.findViewById(R.id.flipper)).getChildCount());
		assertEquals(4, ((ViewGroup) big.findViewById(R.id.details_img_pos)).getChildCount());
		View title = big.findViewById(R.id.postcard_bigimg_titlebar), bottom = big.findViewById(R.id.postcard_bigimg_bottom_ll);
		assertTrue(title.isShown() && bottom.isShown());
		// The title bar, bottom bar and apply button hide by themselves after a while; the tap on
		// the scroll area must bring all three back.
		waitFor("bars hidden", () -> !title.isShown() && !bottom.isShown() && !big.findViewById(R.id.apply).isShown());
		tap(big.findViewById(R.id.scroll_main));
		assertTrue(title.isShown() && bottom.isShown() && big.findViewById(R.id.apply).isShown());

		applyAndBack(big);
		// Applying stores the postcard id as a string under "applyed", and only row 0 shows its
		// applied mark, view 30000 + k.
		assertEquals("1", list.getSharedPreferences("pre", 0).getString("applyed", ""));
		assertTrue(row(0).findViewById(30000).isShown());
		assertFalse(row(1).findViewById(30001).isShown());
	}

	@Test
	public void eachScreenShowsTheAppliedCardOfItsKind() {
		HomeActivity home = openListFromHome();
		download(0);
		applyAndBack(openCard(0));
		// back on the home screen its tools panel shows the card of kind 4
		list.findViewById(R.id.post_card_back).performClick();
		// Hands the list's result to home as Android would when the list finishes; the tools panel
		// then shows card 1_4.
		shadowOf(home).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertColour(C1_4, home.findViewById(R.id.ExTools).getBackground());
		// a pull on the home list refreshes it; its header then shows the card of kind 2
		home.findViewById(R.id.menu_home).performClick();
		Host.pump(300);
		ListView homeList = (ListView) home.findViewById(R.id.ExList_1);
		long t = SystemClock.uptimeMillis();
		// A drag from y=5 down to y=500 with moves at 50, 200, 350 and 500, then an up: the pull
		// that refreshes the home list.
		homeList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 50; y <= 500; y += 150)
			homeList.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		homeList.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
		View head = homeList.findViewById(R.id.pullhead);
		waitFor("header shows the card", () -> head.getBackground() instanceof BitmapDrawable);
		assertColour(C1_3, head.getBackground());
		// the splash on the next start shows the card of kind 1
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertColour(C1_2, splash.findViewById(R.id.exloadingImage_rl).getBackground());
	}

	@Test
	public void shareSendsTheFirstCardWithText() {
		openList();
		download(0);
		PostCardBigImageActivity big = openCard(0);
		big.findViewById(R.id.postcard_msg_share).performClick();
		// The share button opens a popup, and the popup's own share button closes it and starts a
		// chooser.
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_msg_share).performClick();
		assertFalse(popup.isShowing());

		Intent chooser = Host.nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream must be the first card of the downloaded postcard, 1_1.jpg.
		assertEquals(card("1_1.jpg").getAbsolutePath(), new File(stream.getPath()).getAbsolutePath());
		assertEquals("好友推荐", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("你也来试试这款软件吧！"));
	}

	@Test
	public void deleteRemovesTheFilesAndTheFlag() {
		openList();
		download(0);
		row(0).findViewById(50000).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the dialog and leaves the cards on the SD card.
		dialog.findViewById(R.id.cancle_btn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(card("1_3.jpg").exists());

		row(0).findViewById(50000).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.delete_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("删除成功！如需再次应用此套明信片可重新下载！", ShadowToast.getTextOfLatestToast());
		// Delete removes every card of postcard 1 and its download flag, but leaves postcard 2's
		// preview 2_1.jpg.
		for (String c : CARDS_1)
			assertFalse(c, card(c).exists());
		assertFalse(list.getSharedPreferences("pre", 0).contains("download1"));
		assertTrue(card("2_1.jpg").exists());
		waitFor("row offers the download again", () -> row(0).findViewById(20000).isShown() && !row(0).findViewById(50000).isShown());
	}

	@Test
	public void theAppliedPostcardMovesToTheTop() {
		openList();
		// Downloading and applying postcard 2 must move it to row 0 with the applied mark and push
		// postcard 1 down to row 1.
		download(1);
		PostCardBigImageActivity big = openCard(1);
		assertEquals("北京路印象", ((TextView) big.findViewById(R.id.bigimg_mxp_name)).getText().toString());
		applyAndBack(big);
		assertEquals("北京路印象", name(0));
		assertTrue(row(0).findViewById(30000).isShown());
		assertEquals("羊城风光", name(1));
		assertFalse(row(1).findViewById(30001).isShown());
		assertEquals("2", list.getSharedPreferences("pre", 0).getString("applyed", ""));
	}

	@Test
	public void theListWaitsForItsDownloadOnTheFirstStart() {
		// the stand-in answers only after the list's loader has had its time
		synchronized (server.StandIns.store()) {
			list = (PostCardActivity) Host.start(new Intent(Host.app(), PostCardActivity.class));
			SystemClock.sleep(500);
		}
		// The wait starts only after the lock is released; the rows must then appear within
		// waitFor's ten seconds.
		waitFor("postcard rows", () -> row(0) != null);
		assertEquals("羊城风光", name(0));
	}

	@Test
	public void aCardTheServerLacksIsFetchedOnTheNextTry() throws Exception {
		// Appends a card 1_9.jpg to postcard 1 in the server store without uploading that file, so
		// the first download cannot complete.
		Element cards = (Element) server.StandIns.store().postcards.get(0).getElementsByTagName("Cards").item(0);
		Element extra = cards.getOwnerDocument().createElement("Card");
		extra.setTextContent("/Files/postcard/1_9.jpg");
		cards.appendChild(extra);
		openList();
		list.findViewById(20000).performClick();
		// A failed download puts the download button back and leaves the download flag unset.
		waitFor("the row offers the download again", () -> row(0).findViewById(20000).isShown());
		assertFalse(card("1_9.jpg").exists());
		assertFalse(list.getSharedPreferences("pre", 0).contains("download1"));

		// Serves 1_9.jpg with the bytes of 1_1.jpg, so the retry can fetch it and set download1.
		server.StandIns.store().uploads.put("/Files/postcard/1_9.jpg", Files.readAllBytes(Paths.get("stubs/server/data/Files/postcard/1_1.jpg")));
		download(0);
		assertTrue(card("1_9.jpg").length() > 0);
		assertTrue(list.getSharedPreferences("pre", 0).getBoolean("download1", false));
	}

	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().endsWith("PostCardBigImageActivity$CountTimeThread")).count();
	}

	@Test
	public void closingTheViewerEndsItsTimer() {
		openList();
		// A baseline count, so threads started elsewhere do not skew the check; the viewer built
		// here must add exactly one thread and lose it after destroy.
		long before = timers();
		ActivityController<PostCardBigImageActivity> viewer = Robolectric.buildActivity(PostCardBigImageActivity.class,
				new Intent(Host.app(), PostCardBigImageActivity.class).putExtra("pos", 0)).setup();
		assertEquals(before + 1, timers());
		viewer.pause().stop().destroy();
		waitFor("the timer ended", () -> timers() == before);
	}
}
