package com.quaravex;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.common.AppConfig;
import com.quaravex.common.DataHelper;
import com.quaravex.common.MsgManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: servers, storage, starting what the app asks for, and what a screen shows. */
public class Host {

	/**
	 * Points the app at this machine, starts the stand-in servers and mounts the SD card. Frames wait for the clock,
	 * so that the home screen's endless button animation lets the main looper go idle.
	 */
	public static void prepare() {
		stopServices();
		ShadowChoreographer.setPaused(true);
		DataHelper.serverHost = "127.0.0.1";
		try {
			server.StandIns.reset();
			// the app's singletons outlive a test in the same sandbox: each test starts from none
			for (Field f : MsgManager.class.getDeclaredFields())
				if (f.getType() == MsgManager.class && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		apiDown(false); // even after a test that failed while it was down
		AppConfig.free();
		DataHelper.msgsList.clear();
		DataHelper.connectStatus = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The HTTP API answers nothing (503), as when the network fails, until it is back. */
	public static void apiDown(boolean down) {
		HttpServer s = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(server.StandIns.class, "http"), "server");
		if (down)
			s.createContext("/Apis/", x -> {
				x.sendResponseHeaders(503, -1);
				x.close();
			});
		else
			try {
				s.removeContext("/Apis/");
			} catch (IllegalArgumentException e) {
				// it was up
			}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the Activity an intent names, as Android would. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> c) {
		return c.cast(start(new Intent(app(), c)));
	}

	/** Lets time pass for ms milliseconds: the app's threads run, the main looper runs what they post, started services run. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and starts each Service that the app has asked for since the last call. */
	public static void runServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				services.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next Activity the app asked for, or null. */
	public static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The visible text of a view tree, one line a text view. */
	public static String text(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** Whether the view shows the stand-in's picture at servedPath. */
	public static boolean shows(ImageView v, String servedPath) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null)
			return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap(), file = BitmapFactory.decodeFile("stubs/server/data" + servedPath);
		// the seeded pictures differ in their background colour; the app decodes them as RGB_565
		int p = b.getPixel(b.getWidth() / 10, b.getHeight() / 10), q = file.getPixel(file.getWidth() / 10, file.getHeight() / 10);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((p >> shift & 0xff) - (q >> shift & 0xff)) > 8)
				return false;
		return true;
	}

	/** Writes a PNG of the activity's window to target/screens/name.png. */
	public static void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	/**
	 * Destroys each Service runServices created and ends their threads and sockets, as the end of the app's process
	 * does on a phone (HomeActivity ends it with System.exit): their loop flags go false and their sockets close.
	 */
	public static void stopServices() {
		for (ServiceController<? extends Service> s : services) {
			Service service = s.get();
			try {
				s.destroy();
			} catch (RuntimeException e) {
				// the test that started it has ended; its context may be gone
			}
			for (Field f : service.getClass().getDeclaredFields())
				try {
					f.setAccessible(true);
					if (f.getType() == boolean.class && !Modifier.isStatic(f.getModifiers()))
						f.setBoolean(service, false);
					else if (f.get(service) instanceof java.io.Closeable)
						((java.io.Closeable) f.get(service)).close();
				} catch (Exception e) {
					// a field that can't be reached is left as it is
				}
		}
		if (!services.isEmpty())
			try {
				Thread.sleep(1000); // their threads see the closed sockets and end
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		services.clear();
	}
}
