/*
 * Exercises the Wi-Fi circle screens against the HTTP server whose state server.StandIns.store()
 * holds. The screens covered are the list, joining by number or QR code, messages, circle data,
 * nickname, QR card, leaving and the questionnaire. Tests drive the UI and then read members,
 * answers and circles straight from that store to check what the server got. setUp gives the phone
 * a fixed device id, which the store uses as the member key. The helpers build on each other:
 * joinScreen waits for the join screen's answer, confirm joins and returns the list, openCircle
 * goes on to the messages, and menu opens a popup entry. settle and waitFor poll until a
 * background request or download has finished.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.quaravex.Host;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.qr.OpenQRScanLink;
import com.quaravex.qr.QRScanActivity;
import com.quaravex.wicircle.sqlite.DatabaseManager;

import fentavex.android.common.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi circle jobs against the HTTP stand-in: seeded circle 1001 is active, 1002 has ended. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiCircleJobsTest {
	/**
	 * setUp gives the phone this device id. The store keys circle members by it, and it is the
	 * first field of stored answers.
	 */
	private static final String IMEI = "860000000000001";
	private static final String NAME = "广州一日游团";

	@Before
	public void setUp() {
		Host.prepare();
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// the home screen, which leads to the circles, has made the app's folder on the SD card
		new File(FileHelper.getSdCardPath("QuaravexClient")).mkdirs();
	}

	/**
	 * Fails if no screen was started or the started screen is not c. Otherwise it starts the
	 * screen and returns it typed.
	 */
	private static <T extends Activity> T next(Class<T> c) {
		Intent i = Host.nextActivity();
		assertNotNull("no screen started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return c.cast(Host.start(i));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String shown(Activity a) {
		Host.pump(200);
		return Host.text(a.getWindow().getDecorView());
	}

	/**
	 * Circle 1001's members as the server holds them: device id mapped to nickname.
	 */
	private static Map<String, String> members() {
		return server.StandIns.store().members.get("1001");
	}

	private static String nickPref(String circle) {
		// Nicknames are kept per circle id in the "nickname" preferences. The result is null when
		// none was saved.
		return Host.app().getSharedPreferences("nickname", Context.MODE_PRIVATE).getString(circle, null);
	}

	private static void popupButton(int id) {
		// Presses a button in the most recent popup window the app showed.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Lets the request the app has sent in the background come back: its wait dialog closes. */
	private static void settle() {
		Host.pump(100); // a dialog's button hands its click on through the main looper
		// Polls up to 100 times, 100 ms apart, while the latest dialog is a ProgressDialog that is
		// still showing. The assertion after the loop fails with "no answer" if it never closes.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++)
			Host.pump(100);
		assertFalse("no answer", ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits until the join screen has the circle's answer: it shows the circle or has closed. */
	private static JoinWircleSucceedActivity loaded(JoinWircleSucceedActivity j) {
		// An empty name on a screen that is still open means the answer has not come yet. The loop
		// ends once the name is filled or the screen finishes, as it does for an unknown or ended
		// circle.
		for (int i = 0; i < 100 && !j.isFinishing() && text(j, R.id.joinwiquan_group_name_tv).length() == 0; i++)
			Host.pump(100);
		return j;
	}

	/** The join screen as the number dialog and the scanner open it. */
	private static JoinWircleSucceedActivity joinScreen(String id) {
		return loaded((JoinWircleSucceedActivity) Host.start(new Intent(Host.app(), JoinWircleSucceedActivity.class).putExtra("WiQuanId", id)));
	}

	/** Waits until the join screen shows the circle's fetched icon; returns it. */
	private static Bitmap fetchedIcon(JoinWircleSucceedActivity j) {
		ImageView img = (ImageView) j.findViewById(R.id.circle_group_img);
		// The drawable shown before loading is kept, and the wait ends when a different object is
		// set. The cast then expects the fetched bitmap.
		android.graphics.drawable.Drawable placeholder = img.getDrawable();
		for (int i = 0; i < 100 && img.getDrawable() == placeholder; i++)
			Host.pump(100);
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	/** Confirms the join screen and returns the circles list it opens. */
	private static WiCircleActivity confirm(JoinWircleSucceedActivity j) {
		// This button sends the join request. settle waits for its answer before the list is
		// expected.
		j.findViewById(R.id.join_circle_skip_btn).performClick();
		settle();
		return next(WiCircleActivity.class);
	}

	/** Joins circle 1001 and opens its messages from the circles list. */
	private static TravelInfomationActivity openCircle() {
		JoinWircleSucceedActivity j = joinScreen("1001");
		// The icon fetch is awaited first so it completes before the join screen is left.
		fetchedIcon(j);
		WiCircleActivity list = confirm(j);
		ListView lv = (ListView) list.findViewById(R.id.join_wiquan);
		// Position 0 is the only circle joined.
		lv.performItemClick(null, 0, 0);
		return next(TravelInfomationActivity.class);
	}

	/** Opens one entry of the circle's popup menu. */
	private static <T extends Activity> T menu(TravelInfomationActivity t, int button, Class<T> c) {
		// circle_data opens the popup, and the entry's button is then pressed inside it.
		t.findViewById(R.id.circle_data).performClick();
		popupButton(button);
		return next(c);
	}

	private static File icon() {
		return new File(FileHelper.getSdCardPath("QuaravexWiQuan/Files/wiquan/1001.png"));
	}

	private static void waitFor(File f) {
		// Waits up to about 10 s for the file. The assertion names the file if it never appears.
		for (int i = 0; i < 100 && !f.exists(); i++)
			Host.pump(100);
		assertTrue(f + " not fetched", f.exists());
	}

	// ---- 1 circles list ----

	@Test
	public void circlesFromHomeShowTheJoinScreenUntilACircleIsJoined() {
		HomeActivity home = Host.start(HomeActivity.class);
		Host.pump(500);
		// Drains the screens started by home's own start-up, so next() sees only the one the click
		// opens.
		while (Host.nextActivity() != null)
			;
		home.findViewById(R.id.ExTools_wi_circle).performClick();
		WiCircleActivity empty = next(WiCircleActivity.class);
		// With no circle joined, WiCircleActivity finishes at once and hands on to
		// NoJoinWicircleActivity.
		assertTrue(empty.isFinishing());
		assertTrue(shown(next(NoJoinWicircleActivity.class)).contains("您还没有加入任何团团圈"));

		// After a join, the same path keeps the list open, and it shows the circle's name and
		// description.
		confirm(joinScreen("1001"));
		home.findViewById(R.id.function_wiquan_btn).performClick();
		WiCircleActivity list = next(WiCircleActivity.class);
		assertFalse(list.isFinishing());
		String s = shown(list);
		assertTrue(s, s.contains(NAME) && s.contains("跟着导游玩转广州"));
	}

	// ---- 2 join by number ----

	@Test
	public void joinByNumberStoresTheCircleAndTheProposedNickname() {
		NoJoinWicircleActivity none = Host.start(NoJoinWicircleActivity.class);
		none.findViewById(R.id.join_wiquan_btn).performClick();
		popupButton(R.id.btn_circle_number);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.input_wicircle_et)).setText("001001");
		// Six digits with leading zeros reach circle 1001. The circle data screen later shows the
		// number in this padded form.
		d.findViewById(R.id.add_btn).performClick();

		JoinWircleSucceedActivity j = loaded(next(JoinWircleSucceedActivity.class));
		assertEquals(NAME, text(j, R.id.joinwiquan_group_name_tv));
		String nick = text(j, R.id.join_circle_tv);
		// The proposed nickname is "WXF" followed by six digits.
		assertTrue(nick, nick.matches("WXF\\d{6}"));
		assertNotNull(fetchedIcon(j));
		assertTrue(icon().exists());

		WiCircleActivity list = confirm(j);
		assertEquals("加入成功,欢迎您!", ShadowToast.getTextOfLatestToast());
		// The chosen nickname reaches three places: the server's member map, the preferences and
		// the local database row.
		assertEquals(nick, members().get(IMEI));
		assertEquals(nick, nickPref("1001"));
		assertEquals("1001", new DatabaseManager(Host.app()).getWiQuanDatas().get(0).wiquanid);
		assertTrue(shown(list).contains(NAME));
	}

	@Test
	public void aNumberOfSixCharactersOnly() {
		NoJoinWicircleActivity none = Host.start(NoJoinWicircleActivity.class);
		none.findViewById(R.id.join_wiquan_btn).performClick();
		popupButton(R.id.btn_circle_number);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.input_wicircle_et)).setText("1001");
		// Four digits are refused with a toast, and no screen is started.
		d.findViewById(R.id.add_btn).performClick();
		assertEquals("圈号必须是6位数，请确认后再添加！", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextActivity());
	}

	@Test
	public void joiningTwiceSaysSoAndKeepsOneRow() {
		confirm(joinScreen("1001"));
		// The second join screen warns about the repeat, closes and opens the list. The database
		// still holds one row.
		JoinWircleSucceedActivity again = joinScreen("1001");
		assertEquals("您已加入了此团团圈,请不要重复加入!", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
		next(WiCircleActivity.class);
		assertEquals(1, new DatabaseManager(Host.app()).getWiQuanDatas().size());
	}

	@Test
	public void anUnknownOrEndedCircleCannotBeJoined() {
		// An unknown id and the ended circle 1002 both give a toast starting "团团圈已失效", and the
		// screen closes.
		for (String id : new String[] { "999999", "1002" }) {
			JoinWircleSucceedActivity j = joinScreen(id);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("团团圈已失效"));
			assertTrue(j.isFinishing());
		}
		// a circle that ends while its join screen is open
		JoinWircleSucceedActivity j = joinScreen("1001");
		// The store is locked while it is changed, because the server may read it from another
		// thread. The end time is set to the past while the join screen is already open.
		synchronized (server.StandIns.store()) {
			((Element) server.StandIns.store().circles.get(0)).getElementsByTagName("EndTime").item(0).setTextContent("2014-03-02 00:00:00");
		}
		// The join request now fails: an error toast is shown, no screen opens, no row is stored
		// and no member is added.
		j.findViewById(R.id.join_circle_skip_btn).performClick();
		settle();
		assertEquals("团团圈已失效或已不可用，请求错误！", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextActivity());
		assertEquals(0, new DatabaseManager(Host.app()).getWiQuanDatas().size());
		assertFalse(members().containsKey(IMEI));
	}

	// ---- 3 join by QR code ----

	private static LuminanceSource code(String text) throws Exception {
		// Encodes the text as a 300 × 300 QR matrix and stores it row by row at index y * width +
		// x, so x = 5, y = 2 lands at 605. Set modules are black and the rest white. The
		// RGBLuminanceSource lets decode read the code without a camera.
		BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int[] px = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		return new RGBLuminanceSource(m.getWidth(), m.getHeight(), px);
	}

	@Test
	public void scanningACircleCodeJoinsThatCircle() throws Exception {
		QRScanActivity scan = Host.start(QRScanActivity.class);
		// the text QrCodeCardActivity encodes for circle 1001
		assertTrue(scan.decode(code("http://www.qrlink.example/?WiQuanId=1001")));
		JoinWircleSucceedActivity j = loaded(next(JoinWircleSucceedActivity.class));
		assertEquals(NAME, text(j, R.id.joinwiquan_group_name_tv));
		confirm(j);
		assertTrue(members().containsKey(IMEI));
	}

	@Test
	public void scanningOtherTextOffersItAsALink() throws Exception {
		Host.start(QRScanActivity.class).decode(code("www.sample-site.example/page"));
		OpenQRScanLink link = next(OpenQRScanLink.class);
		link.findViewById(R.id.QRScanResult_openLink_btn).performClick();
		Intent view = Host.nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.sample-site.example/page", view.getDataString());

		// Text that is not an address is shown in the edit field. Opening it is refused with a
		// toast and no screen.
		Host.start(QRScanActivity.class).decode(code("Room 12345"));
		link = next(OpenQRScanLink.class);
		assertEquals("Room 12345", text(link, R.id.QRScanResult_link_edt));
		link.findViewById(R.id.QRScanResult_openLink_btn).performClick();
		assertEquals("URL地址有误!", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextActivity());
	}

	// ---- 4 circle messages ----

	private static ListView messages(TravelInfomationActivity t) {
		// The pump lets the list lay out its rows before they are clicked.
		Host.pump(300);
		return (ListView) t.findViewById(R.id.ExList_2);
	}

	@Test
	public void circleMessagesListOpenAndRefresh() {
		TravelInfomationActivity t = openCircle();
		assertEquals(NAME, text(t, R.id.group_list_tv));
		String s = shown(t);
		assertTrue(s, s.contains("午餐安排") && s.contains("集合通知"));

		ListView lv = messages(t);
		lv.performItemClick(null, 2, 0); // row 1 under the pull-down head: the older message
		Intent i = Host.nextActivity();
		// The detail screen for the circle message is started with type 3.
		assertEquals(3, i.getIntExtra("type", -1));
		assertTrue(shown(Host.start(i)).contains("请各位团友明早8点准时到酒店大堂集合"));

		// pull down and let go: the list is read again and the messages' files are fetched
		long now = android.os.SystemClock.uptimeMillis();
		// A press near the top, a drag down to y 900 and a release make the pull-down gesture that
		// reloads the list. The reload also fetches msg101.png.
		lv.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		lv.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		File img = new File(FileHelper.getSdCardPath("QuaravexClient/Files/wiquan/msg101.png"));
		waitFor(img);
		Host.pump(500);
		assertTrue(shown(t).contains("最近更新:"));
		assertTrue(shown(t).contains("集合通知"));
	}

	@Test
	public void deletingACircleMessageRemovesItFromTheCircle() {
		// A local message with the circle message's id shows that deleting touches only the
		// circle's MsgManager.
		Msg home = new Msg();
		home.id = "102"; // a home message under the same id stays
		MsgManager.getLocalInstance().msgs.add(home);
		TravelInfomationActivity t = openCircle();
		ListView lv = messages(t);
		// A long press on row 1 brings up the row's delete control, which appears after the pump.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
		Host.pump(300);
		lv.getChildAt(1).findViewById(R.id.delete_one).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump(300);
		assertFalse(shown(t).contains("午餐安排"));
		// The circle's instance has lost 102, while the local instance still holds the very same
		// object.
		assertNull(MsgManager.getWiQuanMsgInstance().getMsg("102"));
		assertSame(home, MsgManager.getLocalInstance().getMsg("102"));

		// With the newer message gone, position 1 now opens the older one.
		lv.performItemClick(null, 1, 0);
		assertTrue(shown(Host.start(Host.nextActivity())).contains("请各位团友明早8点准时到酒店大堂集合"));
	}

	// ---- 5 circle data, 6 nickname, 7 QR card, 8 leaving ----

	@Test
	public void circleDataShowsTheCircle() {
		// The date part is shown exactly as stored, without zero padding.
		synchronized (server.StandIns.store()) { // a start time written without leading zeros
			((Element) server.StandIns.store().circles.get(0)).getElementsByTagName("StartTime").item(0).setTextContent("2014-3-1 8:00:00");
		}
		TravelInfomationActivity t = openCircle();
		String nick = nickPref("1001");
		CircleDataActivity c = menu(t, R.id.btn_circle_data, CircleDataActivity.class);
		assertEquals(NAME, text(c, R.id.circle_data_name));
		assertEquals("001001", text(c, R.id.circle_number));
		assertEquals(nick, text(c, R.id.circle_nickname));
		// The create time is the day of joining, which here is today.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(c, R.id.circle_create_time));
		assertEquals("2014-3-1", text(c, R.id.circle_start_time));
		assertEquals("2030-12-31", text(c, R.id.circle_end_time));
		assertEquals("跟着导游玩转广州", text(c, R.id.circle_explain_content));
		Bitmap shownIcon = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.circle_data_img)).getDrawable()).getBitmap();
		assertEquals(160, shownIcon.getWidth()); // the fetched icon, not the 24 px placeholder
	}

	@Test
	public void changingTheNicknameTellsTheServerAndShowsInCircleData() {
		CircleDataActivity c = menu(openCircle(), R.id.btn_circle_data, CircleDataActivity.class);
		c.findViewById(R.id.circle_nickname_ll).performClick();
		AlertNickNameActivity a = next(AlertNickNameActivity.class);
		((TextView) a.findViewById(R.id.alert_nickname_et)).setText("导游 小李");
		// The space is removed before sending: the server and the screen both get the name without
		// it.
		a.findViewById(R.id.alert_nickname_confirm).performClick();
		settle();
		assertEquals("导游小李", members().get(IMEI));
		// Confirming returns to a fresh CircleDataActivity that shows the new name.
		assertEquals("导游小李", text(next(CircleDataActivity.class), R.id.circle_nickname));
	}

	@Test
	public void theQrCardIsTheCircleLinkWithItsIconInTheMiddle() throws Exception {
		TravelInfomationActivity t = openCircle();
		CircleDataActivity c = menu(t, R.id.btn_circle_data, CircleDataActivity.class);
		c.findViewById(R.id.circle_data_two_dimension_code).performClick();
		QrCodeCardActivity q = next(QrCodeCardActivity.class);
		assertTrue(shown(q).contains(NAME));
		Bitmap code = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.qrcode_card_img)).getDrawable()).getBitmap();
		// light modules are left transparent: lay the code on white as the screen does
		Bitmap onWhite = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(onWhite);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(code, 0, 0, null);
		int[] px = new int[onWhite.getWidth() * onWhite.getHeight()];
		onWhite.getPixels(px, 0, onWhite.getWidth(), 0, 0, onWhite.getWidth(), onWhite.getHeight());
		// A HybridBinarizer over the whitened pixels decodes back to the circle's link.
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(onWhite.getWidth(), onWhite.getHeight(), px)))).getText();
		assertEquals("http://www.qrlink.example/?WiQuanId=1001", read);
		int middle = code.getPixel(133, 133); // inside the 40 px patch: the icon's green edge
		// The middle pixel must be opaque, with green above 120 and red below 100.
		assertTrue(Integer.toHexString(middle), Color.alpha(middle) == 255 && Color.green(middle) > 120 && Color.red(middle) < 100);
	}

	@Test
	public void leavingTheCircleTellsTheServerAndGoesBackToTheList() {
		CircleDataActivity c = menu(openCircle(), R.id.btn_circle_data, CircleDataActivity.class);
		// Leaving asks for confirmation. After the positive button, settle waits for the server's
		// answer.
		c.findViewById(R.id.circle_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("退出成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(members().containsKey(IMEI));
		assertEquals(0, new DatabaseManager(Host.app()).getWiQuanDatas().size());
		// With no circle left, the list finishes and hands on to NoJoinWicircleActivity.
		assertTrue(next(WiCircleActivity.class).isFinishing());
		next(NoJoinWicircleActivity.class);
	}

	// ---- 9 questionnaire ----

	private static QuestionnaireActivity questionnaire(TravelInfomationActivity t) {
		// settle waits for the questionnaire request started by opening the screen.
		QuestionnaireActivity q = menu(t, R.id.btn_survey_questionnaire, QuestionnaireActivity.class);
		settle();
		return q;
	}

	private static void choose(QuestionnaireActivity q, int option) {
		ListView lv = (ListView) q.findViewById(R.id.answer_listview);
		Host.pump(200);
		// Pumps first so the rows exist. getChildAt returns null for a row that is not laid out.
		lv.performItemClick(lv.getChildAt(option), option, option);
	}

	@Test
	public void answeringTheQuestionnaireTopicByTopic() {
		QuestionnaireActivity q = questionnaire(openCircle());
		assertEquals("行程满意度调查", text(q, R.id.question_tv));
		assertEquals("您对本次行程安排满意吗？", text(q, R.id.title_tv));
		assertEquals("2", text(q, R.id.total_tv));
		// Moving on with nothing chosen is refused with a toast.
		q.findViewById(R.id.next_step).performClick();
		assertEquals("您尚未选择答案，不能进入下一步！", ShadowToast.getTextOfLatestToast());
		choose(q, 1);
		q.findViewById(R.id.next_step).performClick();
		assertEquals("您会推荐给朋友吗？", text(q, R.id.title_tv));
		// Going back shows topic 1 again. next_step then returns to topic 2, where option 0 is
		// chosen before submitting.
		q.findViewById(R.id.last_step).performClick();
		assertEquals("1", text(q, R.id.question_number_tv));
		q.findViewById(R.id.next_step).performClick();
		choose(q, 0);
		q.findViewById(R.id.question_commit).performClick();
		settle();
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		// The server stores one entry per submission: the device id, then the answers joined by
		// semicolons.
		assertEquals("2;4", server.StandIns.store().answers.get("1").get(0)[1]);
		assertEquals(IMEI, server.StandIns.store().answers.get("1").get(0)[0]);
		assertTrue(q.isFinishing());
	}

	@Test
	public void theAnswersMustBeCompleteToSubmit() {
		TravelInfomationActivity t = openCircle();
		Host.pump(1000); // the circle's own loading ends
		File dir = new File(FileHelper.getSdCardPath("QuaravexClient")); // then the app's folder is gone: it is made again
		// The rename takes the app's folder away after the circle has loaded, and the
		// questionnaire must still open.
		assertTrue(dir.renameTo(new File(dir.getPath() + ".old")));
		QuestionnaireActivity q = questionnaire(t);
		// Submitting with no topic answered is refused locally with a toast.
		q.findViewById(R.id.question_commit).performClick();
		assertEquals("题目未做完，无法提交！", ShadowToast.getTextOfLatestToast());
		choose(q, 0);
		q.findViewById(R.id.next_step).performClick();
		q.findViewById(R.id.question_commit).performClick(); // the last topic is unanswered
		settle();
		// The server rejects the incomplete answers: the screen stays open and nothing is stored
		// under questionnaire "1".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交错误"));
		assertFalse(q.isFinishing());
		assertNull(server.StandIns.store().answers.get("1"));
	}

	@Test
	public void leavingTheQuestionnaireAsksFirst() {
		QuestionnaireActivity q = questionnaire(openCircle());
		q.findViewById(R.id.question_exit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// "Continue" keeps the questionnaire open. The second try, with "exit", closes it.
		d.findViewById(R.id.continue_btn).performClick();
		assertFalse(q.isFinishing());
		q.findViewById(R.id.question_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_btn).performClick();
		assertTrue(q.isFinishing());
	}

	@Test
	public void aCircleWithoutQuestionnaireSaysSo() {
		TravelInfomationActivity t = openCircle();
		// With no questionnaire in the store, the screen shows a dialog saying so, and its confirm
		// button closes the screen.
		server.StandIns.store().questionnaires.clear();
		QuestionnaireActivity q = questionnaire(t);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.text(d.getWindow().getDecorView()).contains("该团团圈暂无可用的问卷"));
		d.findViewById(R.id.isvisable_confirm_btn).performClick();
		assertTrue(q.isFinishing());
	}
}
