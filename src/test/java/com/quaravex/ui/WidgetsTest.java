package com.quaravex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.quaravex.Host;
import com.quaravex.camera.CropImage;
import com.quaravex.mobileclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the list with pull-to-refresh and of the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private int refreshes, loads;

	@Before
	public void setUp() {
		Host.prepare();
	}

	private static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void pullDownRefreshesOnceAndPullUpLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(a);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		a.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
				loads++;
			}
		});
		drag(list, 10, 40);
		assertEquals(0, refreshes);
		drag(list, 10, 600);
		assertEquals(1, refreshes);
		drag(list, 10, 600);
		assertEquals("no second refresh while one runs", 1, refreshes);
		list.onRefreshComplete(a, "t");
		assertTrue(((android.widget.TextView) list.findViewById(R.id.pullhead_lastUpdatedTextView)).getText().toString().startsWith("最近更新"));
		drag(list, 10, 600);
		assertEquals(2, refreshes);
		list.onRefreshComplete();
		drag(list, 500, 300);
		assertEquals(1, loads);
		list.findViewById(R.id.load_more_view).performClick();
		assertEquals("no second load while one runs", 1, loads);
		list.onLoadMoreComplete();
		list.findViewById(R.id.load_more_view).performClick();
		assertEquals(2, loads);
	}

	@Test
	public void cropWritesTheCutJpegToItsOutput() throws Exception {
		File dir = Host.app().getCacheDir();
		File in = new File(dir, "in.png"), out = new File(dir, "out/cut.jpg");
		FileOutputStream os = new FileOutputStream(in);
		Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		Intent crop = new Intent(Host.app(), CropImage.class).setData(Uri.fromFile(in));
		crop.putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 50).putExtra("outputY", 50);
		crop.putExtra("output", Uri.fromFile(out)).putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		Activity a = Host.start(crop);
		a.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), o);
		assertEquals(50, o.outWidth);
		assertEquals("image/jpeg", o.outMimeType);

		File other = new File(dir, "other.jpg");
		Activity b = Host.start(new Intent(crop).putExtra("output", Uri.fromFile(other)));
		b.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertFalse(other.exists());
	}
}
