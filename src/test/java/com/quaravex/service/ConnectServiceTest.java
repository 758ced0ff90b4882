package com.quaravex.service;

import android.content.Intent;

import com.quaravex.Host;
import com.quaravex.common.AppConfig;

import fentavex.android.common.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's ConnectService against the Wi信 stand-in (issue 4): it finds the server, takes the messages and their files. */
@RunWith(RobolectricTestRunner.class)
public class ConnectServiceTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	@Test
	public void receivesTheMessagesAndTheirFilesAndBroadcastsDataUpdated() throws Exception {
		Host.app().startService(new Intent(Host.app(), ConnectService.class));
		boolean updated = false;
		for (int i = 0; i < 150 && !updated; i++) {
			Host.pump(100);
			for (Intent b : shadowOf(Host.app()).getBroadcastIntents())
				updated |= ConnectService.ACTION_DATA_UPDATED.equals(b.getAction());
		}
		assertTrue("no dataUpdated", updated);
		String xml = FileHelper.readSdFileString("//QuaravexClient//msgs.xml");
		assertTrue(xml.contains("<Title>珠江夜游船票</Title>"));
		assertFalse(xml.contains("春季新品上市"));
		long bytes = 0;
		for (String path : new String[] { "/Files/img/food1.jpg", "/Files/img/food2.jpg", "/Files/img/trip1.png",
				"/Files/img/trip2.png", "/Files/img/trip3.png", "/Files/video/trip.mp4", "/Files/file/guide.txt" }) {
			byte[] served = Files.readAllBytes(new File("stubs/server/data" + path).toPath());
			assertArrayEquals(path, served, FileHelper.readSdFile("//QuaravexClient//" + path));
			bytes += served.length;
		}
		assertTrue(AppConfig.getInstance().dayNetFlow >= bytes); // a link an earlier test left open may count too
	}
}
