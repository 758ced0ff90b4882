package com.quaravex.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaravex.Host;
import com.quaravex.common.MsgManager;
import com.quaravex.mobileclient.HomeActivity;
import com.quaravex.mobileclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The admin part (issue 11): login, messages, statistics and reports, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminJobsTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	// ---- 1. login ----

	@Test
	public void loginHandsKeyAndTokenOnAndRemembersTheAccount() {
		login("admin", "admin123");
		assertEquals(Admin_menuActivity.class.getName(), awaitNext().getComponent().getClassName());
		String[] session = StandIns.store().sessions.get(PostMsgHelper.getPostMsgHelper().key);
		assertArrayEquals(new String[] { "admin", PostMsgHelper.getPostMsgHelper().token }, session);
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
		await(() -> "登录失败，请核对账号密码。".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Host.nextActivity());
	}

	// ---- 2. apply ----

	@Test
	public void applyNeedsNameAndPhoneThenSendsAndClearsTheForm() {
		Host.start(Admin_loginActivity.class).findViewById(R.id.admin_login_apply_btn).performClick();
		Activity a = Host.start(Host.nextActivity());
		set(a, R.id.admin_apply_username, "张三");
		a.findViewById(R.id.admin_apply_titlebar_check).performClick();
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		set(a, R.id.admin_apply_phone_edt, "13800000000");
		set(a, R.id.admin_apply_leaveWord_content, "想管理本区信息");
		a.findViewById(R.id.admin_apply_titlebar_check).performClick();
		await(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] { "张三", "13800000000", "想管理本区信息" }, StandIns.store().applications.get(0));
		assertEquals("", text(a, R.id.admin_apply_username) + text(a, R.id.admin_apply_phone_edt));
	}

	// ---- 3. menu ----

	@Test
	public void menuOpensEachScreenAndBackGoesHome() {
		Activity m = menu();
		int[] ids = { R.id.admin_menu_info, R.id.admin_menu_password, R.id.admin_menu_sendCout, R.id.admin_menu_manageReport };
		Class<?>[] screens = { AdminMain.class, Admin_Change_PWActivity.class, Admin_send_countActivity.class,
				Admin_report_manageActivity.class };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), Host.nextActivity().getComponent().getClassName());
		}
		m.findViewById(R.id.admin_menu_titlebar_back).performClick();
		assertEquals(HomeActivity.class.getName(), Host.nextActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	// ---- 4. own messages ----

	@Test
	public void pullLoadsOwnMessagesIntoBothPagesAndLongPressDeletes() {
		AdminMain a = loaded();
		assertTrue(Host.text(page(a, 1)).contains("春季新品上市"));
		String published = Host.text(page(a, 0));
		assertTrue(published, published.contains("景区文明旅游倡议") && published.contains("珠江夜游船票")
				&& published.contains("老字号早茶八折") && !published.contains("春季新品上市"));
		ListView send = page(a, 0);
		send.getOnItemLongClickListener().onItemLongClick(send, null, 1, 1);
		Host.pump(200);
		send.findViewById(R.id.admin_delete_one).performClick();
		confirm();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ids().contains("3"));
		Host.pump(200);
		assertFalse(Host.text(send).contains("景区文明旅游倡议"));
	}

	// ---- helpers ----

	static void await(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out; last toast " + ShadowToast.getTextOfLatestToast(), i < 150);
			Host.pump(100);
		}
	}

	static Intent awaitNext() {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = Host.nextActivity()) != null);
		return next[0];
	}

	static void login(String user, String password) {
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

	/** The own-message screen from the menu, pulled down until it holds all four seeded messages. */
	static AdminMain loaded() {
		menu().findViewById(R.id.admin_menu_info).performClick();
		AdminMain a = (AdminMain) Host.start(Host.nextActivity());
		Host.pump(200);
		for (int n = 1; n <= 4; n++) {
			pull(page(a, 0));
			int want = n;
			await(() -> page(a, 0).getAdapter().getCount() + page(a, 1).getAdapter().getCount() - 4 == want);
		}
		Host.pump(200);
		return a;
	}

	/** Page 1 holds the unpublished messages, page 0 the published ones (the list ids AdminMain gives). */
	static ListView page(AdminMain a, int id) {
		return (ListView) a.findViewById(R.id.guidePages).findViewById(id);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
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
}
