/*
 * Checks the shared model layer against files written to the card path: MsgManager reading a
 * message XML file and applying its list rules, Response splitting header-and-body packets off one
 * stream, and the file and HTTP helpers leaving no descriptor open. Every test builds its input in
 * place with msg, day and write, so each expected count traces back to the messages written in
 * that same test.
 */
package com.quaravex.common;

import com.quaravex.Host;
import com.quaravex.common.protocol.Response;

import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

/** The rules the shared model layer carries: messages from XML, the message list's rules, the socket packets, files closed after use. */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {

	/**
	 * Builds one Msg element. Every message gets PraiseCount 3, IsInline true, one image
	 * /Files/img/a<id>.jpg and one tag 图<id>, so the field assertions below follow from these
	 * fixed values.
	 */
	private static String msg(String id, String ver, String cate, String release, String end) {
		return "<Msg><MsgId>" + id + "</MsgId><Title>标题" + id + "</Title><Ver>" + ver + "</Ver><CateId>" + cate
				+ "</CateId><IsInline>true</IsInline><ReleaseTime>" + release + "</ReleaseTime><EndTime>" + end
				+ "</EndTime><PraiseCount>3</PraiseCount><Imgs><Img>/Files/img/a" + id + ".jpg</Img></Imgs>"
				+ "<ImgTags><ImgTag>图" + id + "</ImgTag></ImgTags></Msg>";
	}

	/**
	 * Returns today moved by offset days as yyyy-MM-dd, so end dates stay relative to the run:
	 * day(-1) is already past, day(0) is today, day(3) is three days ahead.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Overwrites the same t.xml on each call and always adds one ResFile for a1.jpg, so a test
	 * sees only the messages it passes in.
	 */
	private String write(String body) {
		String path = FileHelper.getSdCardPath("//QuaravexClient//t.xml");
		FileHelper.writeFile(path, "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><Msgs>" + body
				+ "</Msgs><ResFiles><ResFile><LocalPath>/Files/img/a1.jpg</LocalPath>"
				+ "<Url>http://127.0.0.1/Files/img/a1.jpg</Url></ResFile></ResFiles></Root>");
		return path;
	}

	@Before
	public void setUp() {
		Host.prepare();
	}

	@Test
	public void loadsMessagesAndResourceFilesFromXmlOnceById() {
		MsgManager m = new MsgManager();
		String path = write(msg("1", "1", "1", "2013-05-06 10:00:00", day(3)) + msg("2", "1", "6", "2013-05-07 10:00:00", day(3)));
		// The same file is loaded twice, and two messages must still result: a message already
		// held under its id is not added again.
		m.loadXml(path);
		m.loadXml(path);
		assertEquals(2, m.msgs.size());
		Msg first = m.msgs.get(0);
		assertEquals("标题1", first.title);
		assertEquals(3, first.praiseCount);
		assertEquals("/Files/img/a1.jpg", first.imgs.get(0));
		assertEquals("图1", first.imgTags.get(0));
		assertEquals(2, m.send.size());
		// Index 0 counts both messages, and index 6 counts only message 2, whose CateId is 6.
		assertEquals(2, m.num[0]);
		assertEquals(1, m.num[6]);
		assertEquals(2, m.getResFiles().size());
		assertEquals("http://127.0.0.1/Files/img/a1.jpg", m.getResFiles().get(0).getUrl());
	}

	@Test
	public void listRulesSortVersionsLikesAndExpiry() {
		MsgManager m = new MsgManager();
		m.loadXml(write(msg("1", "1", "1", "2013-05-06 10:00:00", day(-1)) + msg("2", "1", "2", "2013-05-08 10:00:00", day(2))
				+ msg("3", "1", "3", "bad", day(0)) + msg("4", "1", "4", "2013-05-07 10:00:00", day(1))));
		// Expected order 2, 4, 1, 3: release times 05-08, 05-07 and 05-06 go newest first, and the
		// unparsable release time "bad" goes last.
		m.sort();
		assertEquals("2", m.msgs.get(0).id);
		assertEquals("4", m.msgs.get(1).id);
		assertEquals("1", m.msgs.get(2).id);
		assertEquals("3", m.msgs.get(3).id);

		// Message 4 again but at Ver 2: haveThisMsg fails because the version differs, and
		// haveOldMsg returns 1, the sorted position of the held version 4.
		Msg changed = Msg.load(dom(msg("4", "2", "4", "2013-05-07 10:00:00", day(1))));
		assertFalse(m.haveThisMsg(changed));
		assertEquals(1, m.haveOldMsg(changed));
		assertTrue(m.haveThisMsg(m.msgs.get(1)));

		// With like_fun off, the category 2 message (id 2, now at index 0) is no longer liked,
		// while the category 1 message (id 1, index 2) still is.
		AppConfig.getInstance().like_fun = false;
		assertTrue(m.isLikeItem(m.msgs.get(2)));
		assertFalse(m.isLikeItem(m.msgs.get(0)));

		// Only message 1 ends yesterday and is dropped; message 3, whose end date is today, stays,
		// leaving 3.
		m.cleanPastDate();
		assertEquals(3, m.msgs.size());
		assertNull(m.getMsg("1"));
	}

	/**
	 * Parses one message string as UTF-8 down to its root element, so Msg.load can be given a
	 * single Msg. Any parse failure is rethrown unchecked.
	 */
	private static org.w3c.dom.Element dom(String xml) {
		try {
			return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void responseHeaderAndBody() throws Exception {
		Response r = new Response();
		// Header fields are split by ';' up to the newline, and the unknown field "x" is
		// tolerated; size 5 takes exactly "hello", and type 1 maps to Type_File.
		r.load(new ByteArrayInputStream("statuscode:200;type:1;size:5;x\nhello".getBytes("UTF-8")));
		assertEquals(200, r.getStatusCode());
		assertEquals(Response.Type_File, r.getType());
		assertEquals("hello", new String(r.getDatas(), "UTF-8"));
		// two messages back to back on one stream, as the Wi信 server sends a file after a message list
		ByteArrayInputStream two = new ByteArrayInputStream("statuscode:200;type:0;size:3\nabcstatuscode:200;type:1;size:2\nde".getBytes("UTF-8"));
		// The size bounds the read: size 3 takes only "abc" and leaves the stream at the second
		// header, which a fresh Response then parses as type 1 with body "de".
		r.load(two);
		assertEquals("abc", new String(r.getDatas(), "UTF-8"));
		Response next = new Response();
		next.load(two);
		assertEquals(Response.Type_File, next.getType());
		assertEquals("de", new String(next.getDatas(), "UTF-8"));
		Response bad = new Response();
		// A non-numeric status becomes StatusCode_Error, a missing type defaults to Type_Msg, and
		// size 0 leaves the data null.
		bad.load(new ByteArrayInputStream("statuscode:oops;size:0\n".getBytes("UTF-8")));
		assertEquals(Response.StatusCode_Error, bad.getStatusCode());
		assertEquals(Response.Type_Msg, bad.getType());
		assertNull(bad.getDatas());
	}

	@Test
	public void readCopyAndDownloadLeaveNoFileOpen() throws Exception {
		String src = FileHelper.getSdCardPath("//QuaravexClient//a.txt"), copy = FileHelper.getSdCardPath("//QuaravexClient//b//a.txt"),
				down = FileHelper.getSdCardPath("//QuaravexClient//Files//file//guide.txt");
		FileHelper.writeFile(src, "abc");
		assertEquals("abc", FileHelper.readFileString(src));
		FileHelper.copy(src, copy);
		assertEquals("abc", FileHelper.readFileString(copy));
		// The helper returns "yes" on success, and the saved bytes must equal the file under
		// stubs/server/data that the URL path points to.
		assertEquals("yes", HttpHelper.downFileandwrite("http://api.msgserver.example/Files/file/guide.txt", down));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/Files/file/guide.txt").toPath()), FileHelper.readFile(down));
		// the descriptors this process holds open, as Linux lists them
		List<String> open = new ArrayList<String>();
		// Each /proc/self/fd entry is a link to an open file. If any of the three canonical paths
		// is still among the targets, the read, copy or download left a stream open, and the
		// assertion fails naming that path.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				open.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (Exception e) {
				// closed while listed
			}
		for (String path : new String[] { src, copy, down })
			assertFalse(path, open.contains(new File(path).getCanonicalPath()));
	}
}
