/*
 * Checks where the splash screen MainActivity leads, depending on whether the saved oldVer matches
 * the installed versionCode. On a mismatch the first-run chain runs: help, then liked categories,
 * then the clean interval, then home. The first test walks that whole chain and checks which
 * categories it saves. The second test stores the current version first and expects the home
 * screen to follow after a delay. next() polls for the screen that was started.
 */
package com.quaravex.mobileclient;

import android.app.Activity;
import android.content.Intent;

import com.quaravex.Host;
import com.quaravex.common.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The start: the splash, the first-run chain on a new version, straight to the home screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	private static Intent next() {
		// Polls up to 60 times with 100 ms pumps in between, about 6 s, and returns the first
		// Intent it finds. fail() throws, so the return null is never reached.
		for (int i = 0; i < 60; i++) {
			Intent intent = Host.nextActivity();
			if (intent != null)
				return intent;
			Host.pump(100);
		}
		fail("no screen followed");
		return null;
	}

	@Test
	public void firstRunGoesThroughHelpLikesAndCleanToHome() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent help = next();
		assertEquals(HelpInfoActivity.class.getName(), help.getComponent().getClassName());
		Activity screen = Host.start(help);
		screen.findViewById(R.id.helpinfo_btn_go).performClick();
		screen = Host.start(next());
		assertEquals(LikeSetActivity.class, screen.getClass());
		// These five clicks turn five categories off, leaving only shop liked, so the screen
		// refuses, starts nothing and shows its tip.
		for (int id : new int[] { R.id.like_eat_button, R.id.like_fun_button, R.id.like_gy_button, R.id.like_xx_button, R.id.like_go_button })
			screen.findViewById(id).performClick();
		screen.findViewById(R.id.like_set_next).performClick();
		assertNull(Host.nextActivity());
		assertTrue(screen.findViewById(R.id.like_set_tip).isShown());
		// Turning fun back on makes two liked categories, fun and shop, which the screen accepts.
		// The assertions below check exactly these two.
		screen.findViewById(R.id.like_fun_button).performClick();
		screen.findViewById(R.id.like_set_next).performClick();
		screen = Host.start(next());
		assertEquals(CleanSetActivity.class, screen.getClass());
		screen.findViewById(R.id.clean_next).performClick();
		Intent home = next();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(AppConfig.getInstance().like_fun && AppConfig.getInstance().like_shop);
		assertFalse(AppConfig.getInstance().like_eat || AppConfig.getInstance().like_go);
		assertTrue(Host.text(Host.start(home).getWindow().getDecorView()).contains("服务区"));
	}

	@Test
	public void laterRunGoesStraightHomeAfterTheSplash() throws Exception {
		// Saving the installed versionCode as oldVer marks the start as a later run, not a new
		// version.
		AppConfig.getInstance().oldVer = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionCode;
		AppConfig.getInstance().save();
		AppConfig.free();
		Robolectric.buildActivity(MainActivity.class).setup();
		// No screen is started at once: home follows only after the pumping inside next().
		assertNull(Host.nextActivity());
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
	}
}
