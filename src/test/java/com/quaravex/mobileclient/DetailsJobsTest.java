/*
 * Drives the app under Robolectric from the home list into the details, full-screen picture,
 * report, attachment and search screens. Each test checks both what the views show and what the
 * server's store recorded. Started screens are taken from queued Intents by next or
 * Host.nextActivity and brought up with Host.start. Background work advances only as Host.pump
 * runs, so until polls a condition between pumps. homeList builds the home activity and its update
 * receiver once per test, and open and searchScreen then reuse it.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.Host;
import com.quaravex.common.AppConfig;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.OperateData;
import com.quaravex.service.ConnectService;

import fentavex.android.common.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message details screen as the home list opens it, with praise, collect, share, report, the pictures
 * full screen and the attachments, and the search that leads to it, against the Wi信 and HTTP stand-ins. Seeded
 * released messages: 1 "老字号早茶八折" (category 1, 2 pictures), 2 "珠江夜游船票" (category 3, a video, 3 pictures),
 * 3 "景区文明旅游倡议" (category 6, an attachment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class DetailsJobsTest {
	/**
	 * TEA is message id 1 and TRIP id 2, as the stats and report assertions use them; GUIDE is the
	 * one with an attachment.
	 */
	static final String TRIP = "珠江夜游船票", TEA = "老字号早茶八折", GUIDE = "景区文明旅游倡议";

	/**
	 * Stays null until homeList first runs in a test; later calls reuse the same screen.
	 */
	private HomeActivity home;
	/**
	 * Set by the receiver homeList registers when ConnectService broadcasts ACTION_DATA_UPDATED;
	 * it is never reset within a test.
	 */
	private boolean received;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Field f = OperateData.class.getDeclaredField("_instance"); // static: outlives a test in the same sandbox
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Queues an empty task behind the home screen's tasks and waits on it. Because tasks run one
	 * after another, it finishes only after them, and a timeout after 30 seconds fails the
	 * teardown.
	 */
	@After
	public void tearDown() throws Exception {
		// the home screen's background reads and writes (AsyncTasks, run one after another) end before the next test
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(30, TimeUnit.SECONDS);
	}

	/**
	 * Pumps at most 200 rounds of Host.pump(100), stopping early once done holds, then checks once
	 * more so a timeout fails with the given label.
	 */
	void until(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Host.pump(100);
		assertTrue(what, done.getAsBoolean());
	}

	/**
	 * Drains queued Intents until one names class c, then starts it. Intents without a component,
	 * such as choosers, and those for other classes are not re-queued by this method.
	 */
	static <T extends Activity> T next(Class<T> c) {
		for (Intent i = Host.nextActivity(); i != null; i = Host.nextActivity())
			if (c.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()))
				return c.cast(Host.start(i));
		throw new AssertionError("no " + c.getSimpleName() + " started");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the adapter position of the first Msg row with that title, or -1 if none; rows that
	 * are not Msg objects are skipped.
	 */
	static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Msg && ((Msg) list.getItemAtPosition(i)).title.equals(title))
				return i;
		return -1;
	}

	/**
	 * The app from the start: the home screen links to the Wi信 stand-in, which hands over the messages and their
	 * files; "Wi信" shows the list.
	 */
	ListView homeList(String title) throws Exception {
		if (home == null) {
			// The receiver is registered before the activity starts, so the data update broadcast
			// cannot be missed.
			Host.app().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					received = true;
				}
			}, new IntentFilter(ConnectService.ACTION_DATA_UPDATED));
			home = Host.start(HomeActivity.class);
			home.findViewById(R.id.function_nearby_lightspot).performClick();
		}
		// Waits for the update broadcast, the list view and a row with the title. A later call
		// with another title, such as a renamed message, only waits again.
		until("home list shows " + title, () -> received && home.findViewById(R.id.ExList_1) != null
				&& row((ListView) home.findViewById(R.id.ExList_1), title) >= 0);
		return (ListView) home.findViewById(R.id.ExList_1);
	}

	/** Taps the message's row in the home list. */
	NewDetailsActivity open(String title) throws Exception {
		ListView list = homeList(title);
		// The row's adapter position is clicked with a null view and id 0; the pump afterwards
		// lets the details screen fill its views.
		list.performItemClick(null, row(list, title), 0);
		NewDetailsActivity d = next(NewDetailsActivity.class);
		Host.pump(200);
		return d;
	}

	static File sd(String path) {
		return new File(FileHelper.getSdCardPath("//QuaravexClient//" + path));
	}

	/**
	 * The bytes a finished download must equal, read from the directory the server serves its
	 * files from.
	 */
	static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File("stubs/server/data" + path).toPath());
	}

	/**
	 * Per-message counters from the server's store. These tests read index 2 as the praise count
	 * and index 4 as the collect count.
	 */
	static int[] stats(String id) {
		return server.StandIns.store().stats.get(id);
	}

	/**
	 * Formats each stored report as MsgId:ReportType:Contents, in the store's order.
	 */
	static List<String> reports() {
		List<String> r = new ArrayList<String>();
		for (Element e : server.StandIns.store().reports)
			r.add(e.getElementsByTagName("MsgId").item(0).getTextContent() + ":"
					+ e.getElementsByTagName("ReportType").item(0).getTextContent() + ":"
					+ e.getElementsByTagName("Contents").item(0).getTextContent());
		return r;
	}

	@Test
	public void detailsFromTheHomeListShowTheMessageItsRowsAndMarkItRead() throws Exception {
		NewDetailsActivity d = open(TRIP);
		assertEquals(TRIP, text(d, R.id.ExTitle));
		assertEquals("2014-03-06", text(d, R.id.ExTime));
		// The release time is split into a date and an hour field, which keeps a leading space.
		assertEquals(" 18:00", text(d, R.id.ExHour_minute));
		assertEquals("　　每晚19:00至22:00每半小时一班，天字码头登船。", text(d, R.id.ExContents));
		assertEquals("1已收藏", text(d, R.id.details_favorite_text));
		assertEquals("2已赞过", text(d, R.id.details_praise_text));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.details_accessory_rl).getVisibility());
		String shown = Host.text(d.getWindow().getDecorView());
		// (?s) lets .* cross lines, so this checks that the video tag and then the three picture
		// tags appear in that order, each ending a line.
		assertTrue(shown, shown.matches("(?s).*夜游介绍\n.*码头\n.*游船\n.*夜景\n.*"));

		// the picture rows show the stand-in's pictures
		ListView rows = (ListView) d.findViewById(R.id.new_details_listview);
		// Row 0 is the video row, so children 1 and 3 hold the first and third pictures.
		until("pictures loaded", () -> Host.shows((ImageView) rows.getChildAt(1).findViewById(R.id.new_details_item_img), "/Files/img/trip1.png")
				&& Host.shows((ImageView) rows.getChildAt(3).findViewById(R.id.new_details_item_img), "/Files/img/trip3.png"));

		// read, and saved so
		MsgManager saved = new MsgManager();
		// A fresh manager reading datas.json shows that the read flag was saved to disk: message 2
		// was opened, and message 1 is still new.
		saved.loadJson(sd("datas.json").getPath());
		assertFalse(saved.getMsg("2").isNew);
		assertTrue(saved.getMsg("1").isNew);

		// the video row plays the file the home screen fetched under the video's tag
		File video = sd("Files/video/夜游介绍.mp4");
		until("video fetched", video::exists);
		// Tapping row 0, the video, must produce a VIEW intent for video/mp4 pointing at the
		// fetched file.
		rows.performItemClick(null, 0, 0);
		Intent play = Host.nextActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(video.getCanonicalPath(), new File(play.getData().getPath()).getCanonicalPath());
	}

	@Test
	public void praiseAndCollectCountUpAddTheFavouriteAndReachTheStandIn() throws Exception {
		NewDetailsActivity d = open(TEA);
		// Both counts are taken before the tap: the label updates at once, while the server count
		// is compared against logged after a wait.
		int praised = Integer.parseInt(text(d, R.id.details_praise_text).replace("已赞过", "")), logged = stats("1")[2];
		d.findViewById(R.id.praise_rl).performClick();
		assertEquals((praised + 1) + "已赞过", text(d, R.id.details_praise_text));
		assertEquals(R.drawable.details_tool_praise_on, shadowOf(d.findViewById(R.id.praise_img).getBackground()).getCreatedFromResId());
		until("praise logged", () -> stats("1")[2] == logged + 1); // sent off the main thread
		// The praised id is stored as the JSON string "1".
		assertTrue(FileHelper.readFileString(sd("operateData.json").getPath()).contains("\"1\""));

		d.findViewById(R.id.collect_rl).performClick();
		// The label goes from 3 to 4 at once, and the server count must reach 4 once the send
		// completes.
		assertEquals("4已收藏", text(d, R.id.details_favorite_text));
		until("collect logged", () -> stats("1")[4] == 4);
		MsgManager favourites = new MsgManager();
		favourites.loadJson(sd("favorites.json").getPath());
		assertEquals(1, favourites.msgs.size());
		assertEquals(TEA, favourites.msgs.get(0).title);
		// A per-message flag in preferences "pre", keyed collect plus the message id.
		assertTrue(Host.app().getSharedPreferences("pre", Context.MODE_PRIVATE).getBoolean("collect1", false));
	}

	@Test
	public void aMessageIsPraisedOnlyOnce() throws Exception {
		open(TEA).findViewById(R.id.praise_rl).performClick();
		// Reopening gives a new details screen, which must already show the praised icon. A second
		// tap only shows the toast: both the label and the server count stay at 6, one above the
		// seeded 5.
		NewDetailsActivity again = open(TEA);
		assertEquals(R.drawable.details_tool_praise_on, shadowOf(again.findViewById(R.id.praise_img).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.praise_rl).performClick();
		assertEquals("你已评价，感谢赞赏！", ShadowToast.getTextOfLatestToast());
		assertEquals("6已赞过", text(again, R.id.details_praise_text));
		until("praise logged", () -> stats("1")[2] == 6);
	}

	@Test
	public void collectingAChangedVersionReplacesTheStoredFavourite() throws Exception {
		open(TEA).findViewById(R.id.collect_rl).performClick();
		// the manager changes the message; the stand-in tells the app, which takes the new version
		synchronized (server.StandIns.store()) {
			// The edit is done under the store's lock. The new title lets open find the row only
			// once the app holds version 2.
			Element m = server.StandIns.store().msgs.get(0);
			m.getElementsByTagName("Ver").item(0).setTextContent("2");
			m.getElementsByTagName("Title").item(0).setTextContent("老字号早茶七折");
			server.StandIns.store().version++;
		}
		NewDetailsActivity changed = open("老字号早茶七折");
		changed.findViewById(R.id.collect_rl).performClick();
		// The in-memory favourites show the changed version replacing the stored one rather than
		// being added beside it.
		List<Msg> favourites = MsgManager.getFavoritesInstance().msgs;
		assertEquals(1, favourites.size());
		assertEquals("2", favourites.get(0).ver);
		assertEquals("老字号早茶七折", favourites.get(0).title);
		assertEquals("4已收藏", text(changed, R.id.details_favorite_text));
		until("collect logged", () -> stats("1")[4] == 4);

		changed.findViewById(R.id.collect_rl).performClick(); // the same version again
		assertEquals("您已收藏，感谢关注！", ShadowToast.getTextOfLatestToast());
		// Neither the favourites list nor the server's collect count moves on a repeated collect.
		assertEquals(1, favourites.size());
		assertEquals(4, stats("1")[4]);
	}

	@Test
	public void shareByMailSendsTheTitleAndTheLink() throws Exception {
		NewDetailsActivity d = open(TRIP);
		d.findViewById(R.id.details_tool_email).performClick();
		Intent chooser = Host.nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("好友推荐", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// The body starts with the title in 【】 and ends with the showart link for message 2.
		assertTrue(body, body.startsWith("【" + TRIP + "】") && body.endsWith("/m/showart.aspx?msgId=2"));
	}

	/**
	 * Each call taps report_rl and returns the dialog shown last, so each loop round works on a
	 * new dialog.
	 */
	Dialog reportDialog(NewDetailsActivity d) {
		d.findViewById(R.id.report_rl).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theReportDialogSendsItsThreeFixedReasons() throws Exception {
		NewDetailsActivity d = open(TRIP);
		Dialog dialog = reportDialog(d);
		// Closing the dialog without choosing a reason must send nothing.
		dialog.findViewById(R.id.dialogReport_close_img).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, reports().size());

		// Each of the three buttons closes the dialog, shows a toast and sends one report with
		// empty contents. Read back newest first as 3, 2, 4, the first button sends type 4, the
		// second 2 and the third 3. sent is a copy of b + 1 so the lambda can use it.
		int[] buttons = { R.id.dialogReport_btn1, R.id.dialogReport_btn2, R.id.dialogReport_btn3 };
		for (int b = 0; b < buttons.length; b++) {
			dialog = reportDialog(d);
			dialog.findViewById(buttons[b]).performClick();
			assertFalse(dialog.isShowing());
			assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
			int sent = b + 1;
			until("report sent", () -> reports().size() == sent);
		}
		// newest first, as GetReporting lists them
		assertEquals("[2:3:, 2:2:, 2:4:]", reports().toString());
	}

	@Test
	public void aWrittenReportIsRelayedByTheLocalServer() throws Exception {
		NewDetailsActivity d = open(TRIP);
		// The fourth button opens the screen for a written reason. With the text empty, submitting
		// only shows a toast, and the screen stays open.
		reportDialog(d).findViewById(R.id.dialogReport_btn4).performClick();
		MsgReportActivity r = next(MsgReportActivity.class);
		r.findViewById(R.id.msgReport_titlebar_check).performClick();
		assertEquals("请输入内容信息", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());

		((EditText) r.findViewById(R.id.msgReport_content_edt)).setText("价格与实际不符 & 已涨价");
		// 价格与实际不符 is 7 characters, " & " is 3 and 已涨价 is 3, so the counter reads 13 out of the 200
		// allowed.
		assertEquals("13/200", text(r, R.id.msgReport_content_count_tv));
		r.findViewById(R.id.msgReport_titlebar_check).performClick();
		assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		until("report relayed", () -> reports().size() == 1);
		// The text is relayed as type 32, with the & kept as typed.
		assertEquals("2:32:价格与实际不符 & 已涨价", reports().get(0));
	}

	@Test
	public void picturesFullScreenWithCaptionAndPageCount() throws Exception {
		NewDetailsActivity d = open(TRIP);
		((ListView) d.findViewById(R.id.new_details_listview)).performItemClick(null, 2, 0); // the second picture
		DetailsScanBigPicActivity big = next(DetailsScanBigPicActivity.class);
		com.quaravex.photoview.HackyViewPager pager = (com.quaravex.photoview.HackyViewPager) big
				.findViewById(R.id.detailsScanBigPic_contentViewPager);
		Host.pump(200);
		// List position 2 is the second picture because position 0 is the video, so the pager
		// opens on item 1 and shows 2/3 with that picture's caption.
		assertEquals("2/3", text(big, R.id.detailsScanBigPic_titlebar_pageCount));
		assertEquals("游船", text(big, R.id.photo_intro));
		assertEquals(1, pager.getCurrentItem());
		// All pager children are scanned, since a child's index need not match its page.
		until("picture shown", () -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (Host.shows((ImageView) pager.getChildAt(i).findViewById(R.id.image), "/Files/img/trip2.png"))
					return true;
			return false;
		});

		// Setting the page in code must update both the count and the caption, just as a swipe
		// would.
		pager.setCurrentItem(2); // swipe on
		assertEquals("3/3", text(big, R.id.detailsScanBigPic_titlebar_pageCount));
		assertEquals("夜景", text(big, R.id.photo_intro));
		big.findViewById(R.id.detailsScanBigPic_titlebar_back).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void attachmentsDownloadUnderTheirTagAndOpen() throws Exception {
		NewDetailsActivity d = open(GUIDE);
		// The attachment row is visible here because this message has an attachment; for TRIP it
		// stayed invisible.
		assertEquals(View.VISIBLE, d.findViewById(R.id.details_accessory_rl).getVisibility());
		d.findViewById(R.id.details_accessory_rl).performClick();
		AccessoryListActivity a = next(AccessoryListActivity.class);
		Host.pump(200);
		View item = ((ListView) a.findViewById(R.id.accessory_listview)).getChildAt(0);
		assertEquals("游览指南.txt", ((TextView) item.findViewById(R.id.accessory_name)).getText().toString());
		assertEquals(R.drawable.txt, shadowOf(((ImageView) item.findViewById(R.id.accessory_img)).getDrawable()).getCreatedFromResId());
		// The open button stays hidden until the file is on the card.
		assertEquals(View.GONE, item.findViewById(R.id.accessory_open_btn).getVisibility());

		item.findViewById(R.id.accessory_download_btn).performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.accessory_progressBar).getVisibility());
		until("downloaded", () -> ((ListView) a.findViewById(R.id.accessory_listview)).getChildAt(0)
				.findViewById(R.id.accessory_open_btn).getVisibility() == View.VISIBLE);
		// The file is saved under its tag name, although the server path is guide.txt.
		File file = sd("Files/file/游览指南.txt");
		assertArrayEquals(served("/Files/file/guide.txt"), Files.readAllBytes(file.toPath()));

		View open = ((ListView) a.findViewById(R.id.accessory_listview)).getChildAt(0).findViewById(R.id.accessory_open_btn);
		open.performClick();
		Intent view = Host.nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(file.getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());

		// no app takes the file: the tip
		shadowOf(Host.app()).checkActivities(true);
		open.performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(Host.text(tip.getWindow().getDecorView()).contains("没有可以打开此附件的应用程序"));
		tip.findViewById(R.id.confirm_btn).performClick();
		assertFalse(tip.isShowing());
	}

	// ---- search ----

	private ActivityController<SearchActivity> search;

	/** The search screen as the home screen opens it, once the messages came. */
	SearchActivity searchScreen() throws Exception {
		// Waiting for TEA in the home list makes sure the messages have arrived before searching.
		homeList(TEA);
		home.findViewById(R.id.home_search).performClick();
		Intent i = Host.nextActivity();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		// Built from the queued Intent through a controller, so found can pause and resume the
		// search screen around each result screen.
		search = Robolectric.buildActivity(SearchActivity.class, i).setup();
		return search.get();
	}

	/**
	 * Searches by keyword (or taps a category tile); returns the result screen's text, after which the user goes
	 * back to the search screen, or the toast when no result screen opens.
	 */
	String found(String keyword, int button) {
		SearchActivity s = search.get();
		// Clearing earlier toasts means that a call which opens no result screen returns only a
		// toast shown by this search, or null if none was shown.
		ShadowToast.reset();
		if (keyword != null)
			((EditText) s.findViewById(R.id.ActivitySearch_keyword_edt)).setText(keyword);
		s.findViewById(button).performClick();
		Intent i = Host.nextActivity();
		if (i == null)
			return ShadowToast.getTextOfLatestToast();
		assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
		// The search screen is paused while the result screen runs. After back, it gets a result
		// with request code 10 and resumes, and it must then show an empty keyword field.
		search.pause();
		Activity r = Host.start(i);
		Host.pump(100);
		String shown = Host.text(r.getWindow().getDecorView());
		r.findViewById(R.id.ActivitySearchResult_titlebar_back_img).performClick();
		shadowOf(s).receiveResult(i, 10, new Intent());
		search.resume();
		assertEquals("", ((EditText) s.findViewById(R.id.ActivitySearch_keyword_edt)).getText().toString());
		return shown;
	}

	@Test
	public void aTapOnASearchResultOpensThatResultAndItsAttachments() throws Exception {
		// the user likes fewer categories than the search finds, so the home list holds fewer messages
		AppConfig.getInstance().like_go = false;
		// Even with those categories off, the results must still include TRIP and GUIDE: the
		// search is not limited by what the home list holds.
		AppConfig.getInstance().like_gy = false;
		SearchActivity s = searchScreen();
		((EditText) s.findViewById(R.id.ActivitySearch_keyword_edt)).setText("游");
		s.findViewById(R.id.ActivitySearch_search_btn).performClick();
		SearchResultActivity results = next(SearchResultActivity.class);
		Host.pump(100);
		String shown = Host.text(results.getWindow().getDecorView());
		assertTrue(shown, shown.contains(TRIP) && shown.contains(GUIDE) && !shown.contains(TEA));

		((ListView) results.findViewById(R.id.ActivitySearchResult_result_list)).performItemClick(null, 1, 0);
		// Result position 1 is GUIDE, opened with Type_Search as its type.
		NewDetailsActivity d = next(NewDetailsActivity.class);
		assertEquals(GUIDE, text(d, R.id.ExTitle));
		assertEquals(NewDetailsActivity.Type_Search, d.getIntent().getIntExtra("type", -1));
		d.findViewById(R.id.details_accessory_rl).performClick(); // its attachments
		AccessoryListActivity a = next(AccessoryListActivity.class);
		Host.pump(200);
		View item = ((ListView) a.findViewById(R.id.accessory_listview)).getChildAt(0);
		assertEquals("游览指南.txt", ((TextView) item.findViewById(R.id.accessory_name)).getText().toString());
	}

	@Test
	public void keywordsMatchTitleIntroAndContents() throws Exception {
		SearchActivity s = searchScreen();
		String[][] cases = { { "夜游", TRIP }, { "做文明游客", GUIDE }, { "虾饺", TEA } }; // title, intro, contents
		for (String[] c : cases) {
			String shown = found(c[0], R.id.ActivitySearch_search_btn);
			for (String title : new String[] { TEA, TRIP, GUIDE })
				assertEquals(c[0] + " -> " + shown, title.equals(c[1]), shown.contains(title));
		}
		// When nothing matches, only a toast is shown and no result screen opens.
		assertEquals("没有匹配的信息!", found("火锅", R.id.ActivitySearch_search_btn));
		found("", R.id.ActivitySearch_search_btn); // an empty keyword cancels
		assertTrue(s.isFinishing());
	}

	@Test
	public void categoryTilesFindTheMessagesOfTheirCategory() throws Exception {
		searchScreen();
		// Each tile is paired by index with one title: food with TEA, outside with TRIP, welfare
		// with GUIDE. A tile must find its own message and neither of the others.
		int[] tiles = { R.id.ActivitySearch_category2_food, R.id.ActivitySearch_category2_outside, R.id.ActivitySearch_category2_welfare };
		String[] titles = { TEA, TRIP, GUIDE };
		for (int t = 0; t < tiles.length; t++) {
			String shown = found(null, tiles[t]);
			for (String title : titles)
				assertEquals(shown, title.equals(titles[t]), shown.contains(title));
		}
		// No seeded message falls in these three categories, so each one shows the no-match toast.
		for (int tile : new int[] { R.id.ActivitySearch_category2_entertain, R.id.ActivitySearch_category2_rest,
				R.id.ActivitySearch_category2_shopping })
			assertEquals("没有匹配的信息!", found(null, tile));
	}

	// ---- a long attachment list; the older details screen ----

	/** The attachments screen of d, scrolled down to the row at adapter position p. */
	static ListView attachments(NewDetailsActivity d, int p) {
		// Opens the attachments screen and scrolls so that row p is shown. The check that the
		// first visible position is above 0 proves the list really scrolled, so the view rows are
		// being reused.
		d.findViewById(R.id.details_accessory_rl).performClick();
		ListView list = (ListView) next(AccessoryListActivity.class).findViewById(R.id.accessory_listview);
		list.setSelection(p);
		Host.pump(200);
		assertTrue(list.getFirstVisiblePosition() > 0);
		return list;
	}

	/** A button of the row at adapter position p, as the list shows it now. */
	static View button(ListView list, int p, int id) {
		// A ListView holds child views only for its visible rows, so the child index is the
		// adapter position minus the first visible position.
		return list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void anAttachmentFarDownTheListDownloadsOnlyWhenItCameAndOpensByItsLastDot() throws Exception {
		synchronized (server.StandIns.store()) { // a version number in the attachment's name
			// The tag now has two dots, and the expected text/plain type comes from the part after
			// the last one.
			server.StandIns.store().msgs.get(2).getElementsByTagName("FileTag").item(0).setTextContent("游览指南2.0.txt");
		}
		NewDetailsActivity d = open(GUIDE);
		// The pos extra indexes the local message list. The 60 entries are put at the front of
		// both files and fileTags, which keeps the two lists paired and moves the real attachment
		// to position 60.
		Msg m = MsgManager.getLocalInstance().msgs.get(d.getIntent().getIntExtra("pos", -1));
		for (int i = 0; i < 60; i++) { // 60 attachments above it
			m.files.add(0, "/Files/file/old" + i + ".txt");
			m.fileTags.add(0, "旧指南" + i + ".txt");
		}
		ListView list = attachments(d, 60);
		File file = sd("Files/file/游览指南2.0.txt");

		// the server has lost the file: the tapped row offers the download again, and no part is left
		server.StandIns.store().uploads.put("/Files/file/guide.txt", null);
		// With the path mapped to null in uploads, the test expects the download to fail, the row
		// to offer the download again, and no partial file to remain.
		button(list, 60, R.id.accessory_download_btn).performClick();
		assertEquals(View.VISIBLE, button(list, 60, R.id.accessory_progressBar).getVisibility());
		until("download failed", () -> button(list, 60, R.id.accessory_download_btn).getVisibility() == View.VISIBLE
				&& button(list, 60, R.id.accessory_progressBar).getVisibility() == View.GONE);
		assertFalse(file.exists());

		server.StandIns.store().uploads.remove("/Files/file/guide.txt");
		button(list, 60, R.id.accessory_download_btn).performClick();
		until("downloaded", () -> button(list, 60, R.id.accessory_open_btn).getVisibility() == View.VISIBLE);
		assertArrayEquals(served("/Files/file/guide.txt"), Files.readAllBytes(file.toPath()));
		button(list, 60, R.id.accessory_open_btn).performClick();
		Intent view = Host.nextActivity();
		assertEquals("text/plain", view.getType());
		assertEquals(file.getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());

		// the app's data cleared, the card kept: the file there is taken as downloaded
		Host.app().getSharedPreferences("Accessory", Context.MODE_PRIVATE).edit().clear().commit();
		// With the Accessory preferences cleared but the file kept, a download tap must end with
		// the open button shown and the bytes unchanged.
		ListView again = attachments(d, 60);
		button(again, 60, R.id.accessory_download_btn).performClick();
		until("taken", () -> button(again, 60, R.id.accessory_open_btn).getVisibility() == View.VISIBLE);
		assertArrayEquals(served("/Files/file/guide.txt"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aCircleMessageInTheOlderDetailsScreenIsSavedWithTheCircleMessagesNotOverThePosts() throws Exception {
		// One post with id 1 is saved to datas.json, and one unread circle message w1 is held in
		// memory only.
		Msg post = new Msg(), circle = new Msg();
		post.id = "1";
		post.title = TEA;
		circle.id = "w1";
		circle.title = "圈内集合通知";
		circle.isNew = true;
		sd("").mkdirs();
		MsgManager.getLocalInstance().msgs.add(post);
		MsgManager.getLocalInstance().saveJson(sd("datas.json").getPath());
		MsgManager.getWiQuanMsgInstance().msgs.add(circle);

		// Opens the older details screen on circle message 0. The circle message must be marked
		// read and saved to wiMsgdatas.json, while datas.json still holds only the single post.
		Host.start(new Intent(Host.app(), DetailsActivity.class).putExtra("pos", 0).putExtra("type", DetailsActivity.Type_WiQuanMsg));
		MsgManager posts = new MsgManager(), circles = new MsgManager();
		posts.loadJson(sd("datas.json").getPath());
		circles.loadJson(sd("wiMsgdatas.json").getPath());
		assertEquals(1, posts.msgs.size());
		assertEquals(TEA, posts.msgs.get(0).title);
		assertFalse(circles.getMsg("w1").isNew); // read
	}
}
