package com.quaravex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quaravex.mobileclient.MainActivity;
import com.quaravex.mobileclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would (mvn -q test -Dtest=Launch): the stand-in servers, MainActivity from the
 * manifest, then each screen the app asks for. On the first-run screens it presses the button a user presses to go
 * on. For each screen it prints the visible text and writes target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private static final int[] GO_ON = { R.id.helpinfo_btn_go, R.id.like_eat_button, R.id.like_fun_button,
			R.id.like_set_next, R.id.clean_next };

	@Test
	public void start() throws Exception {
		Host.prepare();
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int n = 1; n <= 8 && screen != null; n++) {
			Host.pump(1000);
			show(n, screen);
			Intent next = waitForNext(screen);
			if (next == null)
				break;
			screen = Host.start(next);
		}
		// the home screen receives the local server's messages; then a user opens the message list (寻宝箱)
		Host.pump(8000);
		View messages = screen == null ? null : screen.findViewById(R.id.function_nearby_lightspot);
		if (messages != null) {
			messages.performClick();
			Host.pump(1000);
			show(99, screen);
		}
	}

	private static Intent waitForNext(Activity screen) {
		for (int i = 0; i < 50; i++) {
			Intent next = Host.nextActivity();
			if (next != null)
				return next;
			if (i == 5)
				for (int id : GO_ON) {
					View b = screen.findViewById(id);
					if (b != null)
						b.performClick();
				}
			Host.pump(100);
		}
		return null;
	}

	private static void show(int n, Activity screen) throws Exception {
		String name = n + "-" + screen.getClass().getSimpleName();
		System.out.println("=== " + name + "\n" + Host.text(screen.getWindow().getDecorView()));
		Host.screenshot(screen, name);
	}
}
