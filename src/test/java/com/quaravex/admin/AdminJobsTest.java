/*
 * Drives the admin screens end to end under Robolectric against the local HTTP server of
 * server.StandIns, whose store holds an admin account and four messages to start with. Each test
 * begins with Host.prepare, then clicks, types and touches as a user would. A started screen is
 * taken with Host.nextActivity or awaitStart and opened with Host.start, and the results of
 * pickers, crops and dialogs are handed back by hand. Outcomes are checked on screen (text,
 * toasts, list rows, pictures) and in StandIns.store(). Slow work is waited for with await, which
 * pumps the main looper in 100 ms steps.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.Host;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.Reports;
import com.quaravex.mobileclient.HomeActivity;
import com.quaravex.mobileclient.R;
import com.quaravex.service.ConnectService;
import com.quaravex.ui.MyGallery;

import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin part: login, messages, statistics and reports, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

	@Before
	public void setUp() {
		// Resets StandIns, the MsgManager singletons, any started services and a down API, so no
		// test sees another's sessions or messages.
		Host.prepare();
	}

	// ---- 1. login ----

	@Test
	public void loginHandsKeyAndTokenOnAndRemembersTheAccount() {
		login("admin", "admin123");
		assertEquals(Admin_menuActivity.class.getName(), awaitNext().getComponent().getClassName());
		// The server files each session under the key it handed out; the pair stored there must be
		// the user and the token PostMsgHelper now holds.
		String[] session = StandIns.store().sessions.get(PostMsgHelper.getPostMsgHelper().key);
		assertArrayEquals(new String[] { "admin", PostMsgHelper.getPostMsgHelper().token }, session);
		// A fresh login screen shows the last account, so the credentials outlive the screen that
		// entered them.
		Activity again = Host.start(Admin_loginActivity.class);
		assertEquals("admin", text(again, R.id.admin_login_username));
		assertEquals("admin123", text(again, R.id.admin_login_password));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() {
		login("", "admin123");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login("admin", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login("admin", "wrong");
		// The wrong password needs a server round trip, so it is awaited; the two empty fields are
		// refused at once, without a request.
		await(() -> "登录失败，请核对账号密码。".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three attempts may open the menu.
		assertNull(Host.nextActivity());
	}

	// ---- 2. apply ----

	@Test
	public void applyNeedsNameAndPhoneThenSendsAndClearsTheForm() {
		Host.start(Admin_loginActivity.class).findViewById(R.id.admin_login_apply_btn).performClick();
		// The apply button only starts the apply screen; the test opens it from the intent.
		Activity a = Host.start(Host.nextActivity());
		set(a, R.id.admin_apply_username, "张三");
		a.findViewById(R.id.admin_apply_titlebar_check).performClick();
		// A name alone is refused for the missing phone.
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		set(a, R.id.admin_apply_phone_edt, "13800000000");
		set(a, R.id.admin_apply_leaveWord_content, "想管理本区信息");
		a.findViewById(R.id.admin_apply_titlebar_check).performClick();
		await(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps an application as name, phone and message, in that order.
		assertArrayEquals(new String[] { "张三", "13800000000", "想管理本区信息" }, StandIns.store().applications.get(0));
		// Joining both fields gives an empty string only if each was cleared.
		assertEquals("", text(a, R.id.admin_apply_username) + text(a, R.id.admin_apply_phone_edt));
	}

	// ---- 3. menu ----

	@Test
	public void menuOpensEachScreenAndBackGoesHome() {
		Activity m = menu();
		// ids and screens pair up by index: the i-th button must start the i-th screen.
		int[] ids = { R.id.admin_menu_info, R.id.admin_menu_password, R.id.admin_menu_sendCout, R.id.admin_menu_manageReport };
		Class<?>[] screens = { AdminMain.class, Admin_Change_PWActivity.class, Admin_send_countActivity.class,
				Admin_report_manageActivity.class };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), Host.nextActivity().getComponent().getClassName());
		}
		m.findViewById(R.id.admin_menu_titlebar_back).performClick();
		// Back starts the home screen and finishes the menu.
		assertEquals(HomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	// ---- 4. own messages ----

	@Test
	public void pullLoadsOwnMessagesIntoBothPagesAndLongPressDeletes() {
		// Four pulls load all four messages, newest first: three published on page 0 and one
		// unpublished on page 1.
		AdminMain a = loaded(4);
		assertTrue(Host.text(page(a, 1)).contains("春季新品上市"));
		String published = Host.text(page(a, 0));
		assertTrue(published, published.contains("景区文明旅游倡议") && published.contains("珠江夜游船票")
				&& published.contains("老字号早茶八折") && !published.contains("春季新品上市"));
		// Rows are headed by the day the message was added, in the app's format with its weekday.
		assertTrue(published, published.contains("2014年03月07日    星期五"));
		ListView send = page(a, 0);
		// Position 1 is the newest published message (id 3 here); the long press shows the row's
		// delete button.
		send.getOnItemLongClickListener().onItemLongClick(send, null, 1, 1);
		Host.pump(200);
		send.findViewById(R.id.admin_delete_one).performClick();
		confirm();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server no longer holds message 3.
		assertFalse(ids().contains("3"));
		Host.pump(200);
		assertFalse(Host.text(send).contains("景区文明旅游倡议"));
		ListView not = page(a, 1); // a delete the server can't do keeps the row
		not.getOnItemLongClickListener().onItemLongClick(not, null, 1, 1);
		Host.pump(200);
		// With the API down the delete request fails, and the screen must keep the row.
		Host.apiDown(true);
		not.findViewById(R.id.admin_delete_one).performClick();
		confirm();
		await(() -> "删除失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		Host.apiDown(false);
		Host.pump(200);
		assertTrue(Host.text(not).contains("春季新品上市"));
	}

	// ---- 5. search ----

	@Test
	public void searchFindsOwnMessagesByTextOrByCategoryWithItsCounts() {
		// Three pulls leave one message unloaded; with the search field empty the search button
		// opens the category menu, which is dismissed before the fourth pull.
		AdminMain a = loaded(3);
		a.findViewById(R.id.admin_search_menu_img).performClick(); // the category menu, then one more pull
		shadowOf(Host.app()).getLatestPopupWindow().dismiss();
		pullNext(a, 4);
		set(a, R.id.admin_search_edit, "夜游");
		// With text in the field the same button searches instead and starts
		// AdminSearchResultActivity.
		a.findViewById(R.id.admin_search_menu_img).performClick();
		assertEquals("[珠江夜游船票]", results().toString());
		set(a, R.id.admin_search_edit, "");
		a.findViewById(R.id.admin_search_menu_img).performClick();
		View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		// The counts cover all four loaded messages: 1 + 0 + 1 + 0 + 1 + 1 = 4.
		assertEquals("全部(4)美食(1)娱乐(0)出行(1)休闲(0)购物(1)公益(1)",
				Host.text(popup).replace("\n", ""));
		popup.findViewById(R.id.popup_window_shopping).performClick();
		assertEquals("[春季新品上市]", results().toString());
	}

	// ---- 6. detail ----

	@Test
	public void detailShowsFieldsPicturesAndVideoAndDeletes() {
		AdminMain a = loaded(3);
		// Position 2 on page 0 is the second newest published message, 珠江夜游船票 (id 2).
		page(a, 0).performItemClick(null, 2, 2);
		AdminItem item = (AdminItem) Host.start(awaitStart(AdminItem.class));
		String shown = Host.text(item.getWindow().getDecorView());
		assertTrue(shown, shown.contains("珠江夜游船票") && shown.contains("RMB   98元") && shown.contains("天字码头")
				&& shown.contains("1已收藏") && shown.contains("2赞过") && shown.contains("每晚19:00"));
		com.quaravex.ui.ViewPager pager = (com.quaravex.ui.ViewPager) item.findViewById(R.id.admin_guide);
		// Each picture and the video get one page, in that order, so the video is page 3.
		assertEquals(4, pager.getChildCount()); // three pictures and the video
		// Waits until the third picture has been saved under QuaravexClient/Files/img before the
		// tap opens the gallery.
		await(() -> new File(FileHelper.getSdCardPath("QuaravexClient/Files/img/trip3.png")).exists());
		tap(pager);
		Activity look = Host.start(awaitStart(LookPicture.class));
		// The gallery holds the three pictures only, not the video.
		assertEquals(3, ((MyGallery) look.findViewById(R.id.photo_guidePages)).getAdapter().getCount());
		// The first page was tapped, so the first picture's description shows.
		assertEquals("码头", text(look, R.id.look_photo_intro));
		item.findViewById(R.id.admin_item_send).performClick();
		// Sending a message that is already published only toasts; it opens no dialog.
		assertEquals("该信息已发表", ShadowToast.getTextOfLatestToast());
		videoPlaysAfterFlings(pager, 3);
		item.findViewById(R.id.admin_item_delete).performClick();
		confirm();
		// After the confirmed delete the app goes back to its list, and the server has dropped id
		// 2.
		awaitStart(AdminMain.class);
		assertFalse(ids().contains("2"));
	}

	@Test
	public void listAndDetailShowTheFirstPictureAndReleaseMovesTheMessage() {
		AdminMain a = loaded(1);
		// Row 1 of page 1 is message 4, whose first picture is shop1.png; await covers the
		// download.
		await(() -> Host.shows((ImageView) page(a, 1).getChildAt(1).findViewById(R.id.admin_ExItemImage), "/Files/img/shop1.png"));
		page(a, 1).performItemClick(null, 1, 1);
		AdminItem item = (AdminItem) Host.start(awaitStart(AdminItem.class));
		assertTrue(Host.shows((ImageView) item.findViewById(R.id.admin_one), "/Files/img/shop1.png"));
		item.findViewById(R.id.admin_item_send).performClick();
		// Releasing asks for confirmation, then returns to a fresh list.
		confirm();
		AdminMain after = (AdminMain) Host.start(awaitStart(AdminMain.class));
		Host.pump(200);
		// The released message is now the newest published row, and the server marks it IsInline
		// true.
		assertEquals("春季新品上市", ((Msg) page(after, 0).getAdapter().getItem(1)).title);
		assertTrue(Host.text(page(after, 0)).contains("春季新品上市"));
		assertFalse(Host.text(page(after, 1)).contains("春季新品上市"));
		assertEquals("true", field(msg("4"), "IsInline"));
	}

	// ---- 7. new message ----

	@Test
	public void newMessageWithDescribedPictureAndVideoIsSentReachesClientsAndKeepsItsTagsWhenEdited() throws Exception {
		// No pulls: both pages are empty when the add button is pressed.
		AdminMain main = loaded(0);
		main.findViewById(R.id.adminMain_titlebar_add).performClick();
		Activity add = Host.start(awaitStart(AdminAddMsgActivity.class));
		set(add, R.id.admin_add_msg_title_con, "湖畔音乐节");
		add.findViewById(R.id.admin_add_msg_2).performClick();
		// The category dialogs' item indexes 1 and 3 end up as CateId 2 and Cate2Id 5 in the
		// stored message, as asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.admin_add_msg_3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		set(add, R.id.admin_add_msg_price, "120");
		// DatePickerDialog counts months from zero, so month 4 is stored as 05 in StartTime.
		pickDate(add, R.id.admin_add_msg_5, 2024, 4, 1);
		pickDate(add, R.id.admin_add_msg_6, 2024, 4, 3);
		set(add, R.id.admin_add_msg_intro, "三天户外演出");
		set(add, R.id.admin_add_msg_content, "乐队轮番登场，凭票入场。");
		set(add, R.id.admin_add_msg_address, "湖心公园南门");
		add.findViewById(R.id.admin_add_msg_send).performClick();
		// Sending is refused until the message has a picture.
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
		File picked = new File(FileHelper.getSdCardPath("DCIM/stage.jpg"));
		image(picked);
		// The gallery pick (addBtn1) runs through crop and description; the description becomes
		// the message's ImgTags.
		addPicture(add, R.id.widget53, R.id.addPicDialog_addBtn1, Uri.fromFile(picked), "主舞台");
		// The app's media store calls need a provider under MediaStore.AUTHORITY; PhoneMediaStore
		// answers them.
		Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
		File clip = new File(FileHelper.getSdCardPath("DCIM/clip.mp4"));
		FileHelper.writeFile(clip.getPath(), "clip bytes");
		// Size, duration and a frame at time 0 let the app read the clip as a video; the broken
		// file further down gets none of these.
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		add.findViewById(R.id.widget53).performClick(); // the picker hands the video on as the media store's
		popupButton(R.id.addPicDialog_addBtn4).performClick();
		// The data is the media store uri of clip, which PhoneMediaStore.query turns into
		// DCIM/clip.mp4.
		shadowOf(add).receiveResult(forResult(add), Activity.RESULT_OK, new Intent().setData(video("clip")));
		File broken = new File(FileHelper.getSdCardPath("DCIM/broken.mp4")); // no frame can be read from it
		FileHelper.writeFile(broken.getPath(), "no frames");
		add.findViewById(R.id.widget53).performClick();
		popupButton(R.id.addPicDialog_addBtn4).performClick();
		shadowOf(add).receiveResult(forResult(add), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		add.findViewById(R.id.admin_add_msg_send).performClick();
		AdminMain after = (AdminMain) Host.start(awaitStart(AdminMain.class));
		Host.pump(200);
		String shown = Host.text(page(after, 0));
		// The new message is headed 今天, the day it was sent.
		assertTrue(shown, shown.contains("今天") && shown.contains("湖畔音乐节"));
		// The server appends new messages, so the last id is the one just sent.
		Element m = msg(ids().get(ids().size() - 1));
		assertEquals("湖畔音乐节|2|5|true|湖心公园南门|2024-05-01|主舞台", field(m, "Title") + "|" + field(m, "CateId") + "|"
				+ field(m, "Cate2Id") + "|" + field(m, "IsInline") + "|" + field(m, "Address") + "|" + field(m, "StartTime")
				+ "|" + field(m, "ImgTags"));
		assertTrue(field(m, "Imgs").startsWith("/Files/img/") && field(m, "Videos").startsWith("/Files/video/"));
		// Both videos are attached, the broken one as well, and the server received three uploads:
		// the picture and the two videos.
		assertEquals(2, m.getElementsByTagName("Video").getLength());
		assertEquals(3, StandIns.store().uploads.size());
		ServiceController<ConnectService> client = Robolectric.buildService(ConnectService.class).create();
		// A client service built here must receive the new message by its id through
		// MsgManager.getPostInstance.
		await(() -> MsgManager.getPostInstance().getMsg(m.getElementsByTagName("MsgId").item(0).getTextContent()) != null);
		client.destroy();

		// edited in the same session, it keeps its video's tag
		String videoTags = field(m, "VideoTags");
		// Position 1 on page 0 is the new message, the newest published one.
		page(after, 0).performItemClick(null, 1, 1);
		Host.start(awaitStart(AdminItem.class)).findViewById(R.id.admin_item_edit).performClick();
		Host.start(awaitStart(Admin_edit.class)).findViewById(R.id.admin_edit_send).performClick();
		awaitStart(AdminMain.class);
		// Sending the edit with nothing changed must leave the stored VideoTags as they were.
		assertEquals(videoTags, field(msg(field(m, "MsgId")), "VideoTags"));
	}

	// ---- 8. edit ----

	@Test
	public void editChangesAMessageWithACameraPictureUnderItsId() throws Exception {
		AdminMain a = loaded(3);
		// Position 2 is 珠江夜游船票, id 2, as in the detail test.
		page(a, 0).performItemClick(null, 2, 2);
		Activity item = Host.start(awaitStart(AdminItem.class));
		item.findViewById(R.id.admin_item_edit).performClick();
		Activity edit = Host.start(awaitStart(Admin_edit.class));
		assertEquals("珠江夜游船票", text(edit, R.id.admin_edit_t));
		set(edit, R.id.admin_edit_t, "珠江夜游套票");
		// The camera's output uri is inserted into the media store, so the provider must exist
		// before the camera button is pressed.
		Robolectric.buildContentProvider(PhoneMediaStore.class).create(MediaStore.AUTHORITY);
		edit.findViewById(R.id.admin_edit_add_p).performClick();
		popupButton(R.id.addPicDialog_addBtn2).performClick();
		Intent camera = forResult(edit);
		// The camera intent names its output file in EXTRA_OUTPUT; the photo is written there, and
		// the result comes back with no data.
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())); // the camera takes it
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		finishPicture(edit, forResult(edit), "门面");
		// video("tour") below resolves through PhoneMediaStore.query to this file.
		FileHelper.writeFile(FileHelper.getSdCardPath("DCIM/tour.mp4"), "tour bytes");
		edit.findViewById(R.id.admin_edit_add_p).performClick();
		popupButton(R.id.addPicDialog_addBtn4).performClick();
		shadowOf(edit).receiveResult(forResult(edit), Activity.RESULT_OK, new Intent().setData(video("tour")));
		edit.findViewById(R.id.admin_edit_send).performClick();
		AdminMain after = (AdminMain) Host.start(awaitStart(AdminMain.class));
		Host.pump(200);
		assertTrue(Host.text(page(after, 0)).contains("珠江夜游套票"));
		Element m = msg("2");
		assertEquals("珠江夜游套票", field(m, "Title"));
		// The edit adds to the message's pictures and videos: the old trip1.png and trip.mp4 stay.
		assertTrue(field(m, "ImgTags"), field(m, "ImgTags").contains("门面") && field(m, "Imgs").contains("/Files/img/trip1.png"));
		assertTrue(field(m, "Videos").contains("/Files/video/trip.mp4")); // and the picked one
		assertEquals(2, m.getElementsByTagName("Video").getLength());
		// Still four messages: the edit changed id 2 instead of adding one.
		assertEquals(4, ids().size());
	}

	// ---- 9. password ----

	@Test
	public void passwordChangeChecksItsFieldsAndTheNewPasswordLogsIn() {
		Activity m = menu();
		m.findViewById(R.id.admin_menu_password).performClick();
		Activity pw = Host.start(Host.nextActivity());
		set(pw, R.id.adminPwChange_oldPw_edt, "admin123");
		set(pw, R.id.adminPwChange_newPw_edt, "secret9");
		set(pw, R.id.adminPwChange_reNewPw_edt, "secret8");
		pw.findViewById(R.id.adminPwChange_titlebar_check).performClick();
		// Both refusals come without waiting, so the mismatch and the wrong old password are
		// caught before any request.
		assertEquals("两次输入新密码不一致，请再次输入", ShadowToast.getTextOfLatestToast());
		set(pw, R.id.adminPwChange_oldPw_edt, "admin12");
		set(pw, R.id.adminPwChange_newPw_edt, "secret9");
		set(pw, R.id.adminPwChange_reNewPw_edt, "secret9");
		pw.findViewById(R.id.adminPwChange_titlebar_check).performClick();
		assertEquals("密码错误，请再次输入", ShadowToast.getTextOfLatestToast());
		set(pw, R.id.adminPwChange_oldPw_edt, "admin123");
		pw.findViewById(R.id.adminPwChange_titlebar_check).performClick();
		await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once changed, the old password fails at the server and the new one opens the menu.
		login("admin", "admin123");
		await(() -> "登录失败，请核对账号密码。".equals(ShadowToast.getTextOfLatestToast()));
		login("admin", "secret9");
		awaitStart(Admin_menuActivity.class);
	}

	// ---- 10. statistics ----

	@Test
	public void statisticsPageByTenAndTotalWhatClientsReported() throws Exception {
		Activity m = menu();
		// An empty MsgId creates a message, so the server holds 4 + 10 = 14.
		for (int i = 0; i < 10; i++)
			api("MsgManage.aspx?key=" + PostMsgHelper.getPostMsgHelper().key + "&token=" + PostMsgHelper.getPostMsgHelper().token
					+ "&MsgId=&Title=t" + i + "&CateId=1&IsInline=true");
		// Five pushes (event 101): message 1 twice at 1048576 bytes, message 2 three times at
		// 2097152 bytes.
		for (String[] r : new String[][] { { "1", "1048576" }, { "1", "1048576" }, { "2", "2097152" }, { "2", "2097152" },
				{ "2", "2097152" } })
			api("LogStatistics.aspx?MId=" + r[0] + "&SEvent=101&DataSize=" + r[1]);
		m.findViewById(R.id.admin_menu_sendCout).performClick();
		Activity s = Host.start(Host.nextActivity());
		ListView list = (ListView) s.findViewById(R.id.admin_send_count_list);
		// The first page shows 11 rows, and 14 once the rest arrive.
		await(() -> list.getAdapter().getCount() == 11);
		// The totals come from the rows loaded so far: 0 while messages 1 and 2 are not listed, 5
		// (2 + 3) once they are.
		assertEquals("总推送0次", text(s, R.id.admin_send_count_send));
		list.setSelection(10);
		Host.pump(200);
		// The list's listener is read from AbsListView's private field and told the scroll stopped
		// at the last row, which asks for the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 14);
		assertEquals("总推送5次", text(s, R.id.admin_send_count_send));
		assertEquals("总流量 3M", text(s, R.id.admin_send_count_flow));
		list.setSelection(13);
		Host.pump(200);
		String rows = Host.text(list);
		// Message 2's row: 3 pushes and 3 × 2097152 bytes = 6291456 bytes = 6144 KB.
		assertTrue(rows, rows.contains("已推送3次") && rows.contains("使用流量6144KB"));
		await(() -> new File(FileHelper.getSdCardPath("QuaravexClient/Files/img/trip1.png")).exists());
	}

	// ---- 11. reports ----

	@Test
	public void reportsAreGroupedByMessageAndDayWithTheDetailByType() throws Exception {
		// Four reports of RType 1, 32, 2 and 1; message 1 is 老字号早茶八折, message 2 珠江夜游船票.
		for (String[] r : new String[][] { { "1", "1" }, { "1", "32" }, { "2", "2" }, { "1", "1" } })
			api("LogReporting.aspx?MId=" + r[0] + "&RType=" + r[1] + "&contents=x");
		Element old = StandIns.store().reports.get(0); // the last report of message 1 was made the day before
		old.getElementsByTagName("AddTime").item(0).setTextContent("2014-03-09 10:00:00");
		Activity m = menu();
		m.findViewById(R.id.admin_menu_manageReport).performClick();
		Activity r = Host.start(Host.nextActivity());
		ListView list = (ListView) r.findViewById(R.id.admin_report_control_list);
		// Moving one report to the day before splits message 1 by day, giving three groups:
		// message 2 with 1 report, message 1 today with 2, and message 1 the day before with 1.
		await(() -> list.getAdapter().getCount() == 4);
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			groups.add(((Reports) list.getAdapter().getItem(i)).title + ((Reports) list.getAdapter().getItem(i)).count);
		assertEquals("[珠江夜游船票1, 老字号早茶八折2, 老字号早茶八折1]", groups.toString());
		Host.pump(200);
		assertTrue(Host.text(list).contains("最近别举报2次"));
		list.performItemClick(null, 1, 1);
		Activity d = Host.start(Host.nextActivity());
		ExpandableListView types = (ExpandableListView) d.findViewById(R.id.adminReportManageDetail_expandableListView);
		assertEquals("老字号早茶八折", text(d, R.id.adminReportManageDetail_content_title));
		Host.pump(200);
		// RType 1 counts under the first type and RType 32 under the fourth; types 2 and 3 show 0.
		assertEquals("1.正文或图片内容有误\n1次\n2.低俗、不合法的内容\n0次\n3.虚假诈骗等垃圾信息\n0次\n4.我有话要说\n1次\n", Host.text(types));
		assertEquals(2, types.getExpandableListAdapter().getChildrenCount(0)); // that day and the day before
		assertEquals(1, types.getExpandableListAdapter().getChildrenCount(3));
	}

	// ---- 12. mends ----

	@Test
	public void releaseDeleteAndEditFromSearchResultsChangeThatMessageOnly() {
		// From search results: release 春季新品上市, delete 珠江夜游船票, and rename 老字号早茶八折; each round
		// reopens the menu and the result list.
		AdminMain a = loaded(4);
		for (String title : new String[] { "春季新品上市", "珠江夜游船票", "老字号早茶八折" }) {
			a.findViewById(R.id.admin_search_menu_img).performClick();
			popupButton(R.id.popup_window_menu).performClick(); // all of them, the published first
			ListView l = (ListView) Host.start(awaitStart(AdminSearchResultActivity.class)).findViewById(R.id.ActivitySearchResult_result_list);
			int i = 0;
			// Finds the row by title, since the list order mixes published and unpublished
			// messages.
			while (!((Msg) l.getAdapter().getItem(i)).title.equals(title))
				i++;
			l.performItemClick(null, i, i);
			Activity item = Host.start(awaitStart(AdminItem.class));
			if (title.startsWith("老")) {
				item.findViewById(R.id.admin_item_edit).performClick();
				Activity edit = Host.start(awaitStart(Admin_edit.class));
				set(edit, R.id.admin_edit_t, "老字号早茶七折");
				edit.findViewById(R.id.admin_edit_send).performClick();
			} else {
				item.findViewById(title.startsWith("春") ? R.id.admin_item_send : R.id.admin_item_delete).performClick();
				confirm();
			}
			a = (AdminMain) Host.start(awaitStart(AdminMain.class));
			Host.pump(200);
		}
		String published = Host.text(page(a, 0));
		assertTrue(published, published.contains("春季新品上市") && published.contains("景区文明旅游倡议")
				&& published.contains("老字号早茶七折") && !published.contains("老字号早茶八折") && !published.contains("珠江夜游船票"));
		// Each page adds two rows to its messages: three stay published and none is left
		// unpublished.
		assertEquals(3, page(a, 0).getAdapter().getCount() - 2);
		assertEquals(0, page(a, 1).getAdapter().getCount() - 2);
	}

	@Test
	public void detailWithAnOversizedPictureRefreshesItsPagesAndPlaysItsVideo() throws Exception {
		// A 300 KB file of zeros in trip2.png's place before loading leaves that picture without a
		// page.
		FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/Files/img/trip2.png"), new byte[300 * 1024]); // gets no page
		AdminMain a = loaded(3);
		page(a, 0).performItemClick(null, 2, 2);
		AdminItem item = (AdminItem) Host.start(awaitStart(AdminItem.class));
		com.quaravex.ui.ViewPager pager = (com.quaravex.ui.ViewPager) item.findViewById(R.id.admin_guide);
		// Of the pages, child 1 is now trip3.png, and two flings reach the video.
		assertEquals(3, pager.getChildCount()); // two pictures and the video
		await(() -> Host.shows((ImageView) pager.getChildAt(1), "/Files/img/trip3.png"));
		videoPlaysAfterFlings(pager, 2);
	}

	@Test
	public void aFetchThatFailsIsAskedForAgainByTheNextPullOrScroll() throws Exception {
		// A pull made while the API is down still ends (state 3); the next pull must load the
		// message the failed one missed.
		AdminMain a = loaded(1);
		Host.apiDown(true);
		pull(page(a, 0));
		await(() -> (int) ReflectionHelpers.getField(page(a, 0), "state") == 3); // done
		Host.apiDown(false);
		pullNext(a, 2);
		assertTrue(Host.text(page(a, 0)).contains("景区文明旅游倡议"));

		// Ten more messages and eleven reports of message 1 give both lists a second page.
		for (int i = 0; i < 10; i++)
			api("MsgManage.aspx?key=" + PostMsgHelper.getPostMsgHelper().key + "&token=" + PostMsgHelper.getPostMsgHelper().token
					+ "&MsgId=&Title=t" + i + "&CateId=1&IsInline=true");
		for (int i = 0; i < 11; i++)
			api("LogReporting.aspx?MId=1&RType=1&contents=x");
		ListView stats = (ListView) Host.start(Admin_send_countActivity.class).findViewById(R.id.admin_send_count_list);
		await(() -> stats.getAdapter().getCount() == 11);
		stats.setSelection(10);
		Host.pump(200);
		ListView reports = (ListView) Host.start(Admin_report_manageActivity.class).findViewById(R.id.admin_report_control_list);
		// The reports list holds its first page of ten before any scroll.
		await(() -> MsgManager.getAdminInstance().admin_re.size() == 10);
		for (ListView l : new ListView[] { stats, reports }) {
			AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(l, "mOnScrollListener");
			// Clears the last toast, so the await sees the failure toast from this scroll and not
			// an earlier one.
			ShadowToast.reset();
			Host.apiDown(true);
			scroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> "信息加载失败，请检查网络状态".equals(ShadowToast.getTextOfLatestToast()));
			Host.apiDown(false);
			// The same idle call after the API is back must ask for the page that failed.
			scroll.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// the page comes before the next list's failure
			await(() -> l == stats ? stats.getAdapter().getCount() == 14 : MsgManager.getAdminInstance().admin_re.size() == 11);
		}
	}

	// ---- helpers ----

	/** Flings the detail's pager on by n pages; a tap there plays the message's video. */
	static void videoPlaysAfterFlings(com.quaravex.ui.ViewPager pager, int n) {
		// Each fling runs right to left, from x 300 to 50 with velocity -2000, and moves the pager
		// one page on.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < n; i++)
			pager.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0),
					MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0), -2000, 0);
		tap(pager);
		// Any started screen counts: the video intent names a type and data but no class.
		Intent video = awaitStart(null);
		assertEquals("video/mp4", video.getType());
		assertTrue(video.getDataString().endsWith("QuaravexClient/Files/video/trip.mp4"));
	}

	static void await(BooleanSupplier done) {
		// Gives up after 150 pumps of at least 100 ms each, about 15 seconds, and the failure
		// shows the latest toast.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out; last toast " + ShadowToast.getTextOfLatestToast(), i < 150);
			Host.pump(100);
		}
	}

	static Intent awaitNext() {
		// The one-slot array lets the lambda keep the intent it polled.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = Host.nextActivity()) != null);
		return next[0];
	}

	static void login(String user, String password) {
		// Every call opens a new login screen, so earlier input or toasts don't matter.
		Activity a = Host.start(Admin_loginActivity.class);
		set(a, R.id.admin_login_username, user);
		set(a, R.id.admin_login_password, password);
		a.findViewById(R.id.admin_login_btn).performClick();
	}

	/** Logs in as the seeded admin and opens the menu the login starts. */
	static Activity menu() {
		login("admin", "admin123");
		return Host.start(awaitNext());
	}

	/** The own-message screen from the menu, pulled down n times: each pull loads the next message, newest first. */
	static AdminMain loaded(int pulls) {
		// The info button starts AdminMain, which starts with no rows.
		menu().findViewById(R.id.admin_menu_info).performClick();
		AdminMain a = (AdminMain) Host.start(Host.nextActivity());
		Host.pump(200);
		for (int n = 1; n <= pulls; n++)
			pullNext(a, n);
		Host.pump(200);
		return a;
	}

	/** Pulls once and waits until the two pages hold loaded messages between them (each page has two extra rows). */
	static void pullNext(AdminMain a, int loaded) {
		pull(page(a, 0));
		// Two extra rows on each of the two pages make the 4 taken off the summed counts.
		await(() -> page(a, 0).getAdapter().getCount() + page(a, 1).getAdapter().getCount() - 4 == loaded);
	}

	/** Page 1 holds the unpublished messages, page 0 the published ones (the list ids AdminMain gives). */
	static ListView page(AdminMain a, int id) {
		// AdminMain gives its two list views the ids 0 and 1 inside guidePages.
		return (ListView) a.findViewById(R.id.guidePages).findViewById(id);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		// The drag goes from y 10 to y 900, far past any pull threshold, then lets go.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The ids of the messages the server holds. */
	static List<String> ids() {
		List<String> l = new ArrayList<String>();
		for (Element m : StandIns.store().msgs)
			l.add(m.getElementsByTagName("MsgId").item(0).getTextContent());
		return l;
	}

	/** Waits for the app to start a screen of class c (any screen for null), passing over the others. */
	static Intent awaitStart(Class<?> c) {
		Intent[] next = new Intent[1];
		// Each polled intent is consumed, so screens passed over are gone; an intent with no
		// component compares as "" and matches only a null c.
		await(() -> (next[0] = Host.nextActivity()) != null
				&& (c == null || c.getName().equals(next[0].getComponent() == null ? "" : next[0].getComponent().getClassName())));
		return next[0];
	}

	/** The titles AdminSearchResultActivity lists once the search has started it. */
	static List<String> results() {
		// Opens the result screen that the search started.
		Activity r = Host.start(awaitStart(AdminSearchResultActivity.class));
		ListView l = (ListView) r.findViewById(R.id.ActivitySearchResult_result_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			titles.add(((Msg) l.getAdapter().getItem(i)).title);
		return titles;
	}

	/** A finger taps a view: down and up at the same spot. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up 30 ms apart at one point, so it reads as a tap, not a drag.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	static void pickDate(Activity a, int row, int year, int month, int day) {
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's callback reach the screen.
		Host.pump(50);
	}

	static View popupButton(int id) {
		// The latest popup window, such as the add-picture source menu or the category menu.
		return shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The next screen the app started for a result (passing over those it only started). */
	static Intent forResult(Activity a) {
		ShadowActivity.IntentForResult r;
		// Started activities that asked for no result are listed with a negative requestCode and
		// are passed over.
		do
			r = shadowOf(a).getNextStartedActivityForResult();
		while (r.requestCode < 0);
		return r.intent;
	}

	/** Adds a picture from the gallery: the pick, the crop, then its description. */
	static void addPicture(Activity a, int addButton, int source, Uri picked, String description) {
		a.findViewById(addButton).performClick();
		popupButton(source).performClick();
		// The picker's result carries the picked uri; the screen then starts the crop.
		shadowOf(a).receiveResult(forResult(a), Activity.RESULT_OK, new Intent().setData(picked));
		finishPicture(a, forResult(a), description);
	}

	/** The crop the screen started, saved, and the description screen it starts next. */
	static void finishPicture(Activity a, Intent crop, String description) {
		Activity c = Host.start(crop);
		c.findViewById(R.id.save).performClick();
		// The crop's own result code and intent are handed back to the screen that started it.
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		Intent descIntent = forResult(a);
		assertEquals(AdminPhotoDescActivity.class.getName(), descIntent.getComponent().getClassName());
		Activity desc = Host.start(descIntent);
		set(desc, R.id.photo_desc_content, description);
		desc.findViewById(R.id.photo_desc_save).performClick();
		assertTrue(desc.isFinishing());
		shadowOf(a).receiveResult(descIntent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
	}

	/** The phone's media store, which Robolectric lacks: it keeps each inserted picture in a file. */
	public static class PhoneMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) { // a scanned file keeps its file uri
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert gets id 1, so each inserted picture shares one file, cache/media1.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file is named after the uri's id in the app's cache directory.
			File f = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String where, String[] args, String order) { // a video's file is under DCIM
			// Only video uris are answered: one row with DCIM/<name>.mp4 in whatever columns were
			// asked for.
			if (!uri.getPath().contains("/video/"))
				return null;
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { FileHelper.getSdCardPath("DCIM/" + uri.getLastPathSegment() + ".mp4") });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the image/jpeg type, video uris included.
			return "image/jpeg";
		}
	}

	/** Writes a small JPEG photo to f. */
	static void image(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A 40×30 picture of one colour, written as a JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 80, 40));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** A call a client or another session makes to the HTTP API. */
	static String api(String call) {
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/" + call);
		// A call counts as done only with ResultCode 0 in the reply.
		assertTrue(answer, answer.contains("<ResultCode>0</ResultCode>"));
		return answer;
	}

	/** The media store's uri of the video DCIM/name.mp4, as a picker hands it on. */
	static Uri video(String name) {
		// For example, video("clip") is the external video uri ending in clip.
		return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name);
	}

	static Element msg(String id) {
		// Linear search over the server's messages; null when no MsgId matches.
		for (Element m : StandIns.store().msgs)
			if (m.getElementsByTagName("MsgId").item(0).getTextContent().equals(id))
				return m;
		return null;
	}

	static String field(Element m, String tag) {
		// Text of the first element with the tag; a missing tag ends in a NullPointerException.
		return m.getElementsByTagName(tag).item(0).getTextContent();
	}
}
