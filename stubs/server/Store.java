/*
 * Stand-in (stubs/server) for the state of the app's servers, which cannot be had: accounts and
 * sessions, messages, statistics and reports, service areas, access points, place types,
 * postcards, Wi-Fi circles with members and messages, questionnaires with their answers, uploaded
 * files. Kept in memory, seeded from stubs/server/data/seed.xml; entities are kept as the XML
 * elements the app reads (attributes hold server-side data and are never sent).
 * Written from the app's callers only.
 */
package server;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Store {
	/** Host written into ResFile urls; stubs/hosts maps it to 127.0.0.1. */
	static final String FILE_HOST = "http://api.msgserver.example";
	/** Radius of the WifiServiceArea and WifiAp searches, in km. */
	static final double RADIUS_KM = 10;
	/** Msg list fields: container tag, item tag. */
	static final String[][] MSG_LISTS = { { "Imgs", "Img" }, { "ImgTags", "ImgTag" }, { "Videos", "Video" },
			{ "VideoTags", "VideoTag" }, { "Files", "File" }, { "FileTags", "FileTag" }, { "Icons", "Icon" } };
	/** The list fields that hold file paths. */
	static final String[] FILE_LISTS = { "Imgs", "Videos", "Files", "Icons" };

	final File dataDir;
	final Document doc;
	public final Map<String, String> accounts = new HashMap<String, String>();
	/** key -> {user name, token} */
	public final Map<String, String[]> sessions = new HashMap<String, String[]>();
	/** {name, telphone, LeaveMsg} */
	public final List<String[]> applications = new ArrayList<String[]>();
	/** Admin messages, released (IsInline true) or not, in order of creation. */
	public final List<Element> msgs = new ArrayList<Element>();
	/** msg id -> {sends, bytes of one send, praises, shares, collects} */
	public final Map<String, int[]> stats = new HashMap<String, int[]>();
	/** Report elements as GetReporting sends them. */
	public final List<Element> reports = new ArrayList<Element>();
	/** {uniqueNo, email, contents} */
	public final List<String[]> feedbacks = new ArrayList<String[]>();
	public final List<Element> placeTypes, areas, aps, postcards, circles, questionnaires;
	/** circle id -> (uniqueNo -> nick name) */
	public final Map<String, Map<String, String>> members = new HashMap<String, Map<String, String>>();
	public final Map<String, List<Element>> circleMsgs = new HashMap<String, List<Element>>();
	/** questionnaire id -> {uniqueNo, answers} */
	public final Map<String, List<String[]>> answers = new HashMap<String, List<String[]>>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Counts changes of what the Wi信 server hands out; its clients are told to update. */
	public volatile int version;
	private int nextId = 1, nextReport = 1, nextUpload = 1;
	private final Random random = new Random();

	Store(File dataDir) throws Exception {
		this.dataDir = dataDir;
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, "seed.xml"));
		Element root = doc.getDocumentElement();
		for (Element a : children(root, "Account"))
			accounts.put(a.getAttribute("UserName"), a.getAttribute("Password"));
		for (Element m : all(root, "Msgs", "Msg")) {
			msgs.add(m);
			nextId = Math.max(nextId, toInt(text(m, "MsgId")) + 1);
			stats.put(text(m, "MsgId"), new int[] { 0, 0, toInt(text(m, "PraiseCount")), 0, toInt(text(m, "CollectCount")) });
		}
		placeTypes = all(root, "PlaceTypes", "PlaceType");
		areas = all(root, "ServiceAreas", "ServiceArea");
		aps = all(root, "WifiAps", "WifiAp");
		postcards = all(root, "Postcards", "Postcard");
		circles = all(root, "WiQuans", "WiQuan");
		questionnaires = all(root, "Questionnaires", "Questionnaire");
		for (Element c : circles) {
			members.put(text(c, "Id"), new LinkedHashMap<String, String>());
			circleMsgs.put(text(c, "Id"), new ArrayList<Element>());
		}
		for (Element m : all(root, "Members", "Member"))
			members.get(m.getAttribute("WiQuanId")).put(m.getAttribute("UniqueNo"), m.getAttribute("Nick"));
		for (Element l : children(root, "WiQuanMsgs"))
			circleMsgs.get(l.getAttribute("WiQuanId")).addAll(children(l, "Msg"));
	}

	// ---- admin ----

	/** Returns {key, token}, or null for a wrong user name or password. */
	synchronized String[] login(String user, String pass) {
		if (user == null || pass == null || !pass.equals(accounts.get(user)))
			return null;
		String key = hex(), token = hex();
		sessions.put(key, new String[] { user, token });
		return new String[] { key, token };
	}

	/** The user name of the session, or null when key and token don't match one. */
	synchronized String user(String key, String token) {
		String[] s = key == null ? null : sessions.get(key);
		return s != null && s[1].equals(token) ? s[0] : null;
	}

	synchronized boolean changePass(String user, String oldPass, String pass, String pass2) {
		if (!oldPass.equals(accounts.get(user)) || pass.length() == 0 || !pass.equals(pass2))
			return false;
		accounts.put(user, pass);
		return true;
	}

	/** Adds (empty id) or changes a message from the MsgManage parameters; returns it, or null. */
	synchronized Element saveMsg(Map<String, String> p) {
		String id = p.get("MsgId");
		Element m = id.length() == 0 ? null : msg(id);
		int cate = toInt(p.get("CateId"));
		if ((id.length() > 0 && m == null) || p.get("Title").length() == 0 || cate < 0 || cate > 6)
			return null;
		boolean wasReleased = m != null && released(m);
		if (m == null) {
			m = doc.createElement("Msg");
			set(m, "MsgId", String.valueOf(nextId++));
			set(m, "Ver", "0");
			set(m, "PraiseCount", "0");
			set(m, "CollectCount", "0");
			stats.put(text(m, "MsgId"), new int[5]);
			msgs.add(m);
		}
		set(m, "Ver", String.valueOf(toInt(text(m, "Ver")) + 1));
		for (String t : new String[] { "Title", "CateId", "Cate2Id", "Intro", "Contents", "StartTime", "EndTime", "Price",
				"Address", "BusinessInfo" })
			set(m, t, p.get(t));
		set(m, "IsInline", String.valueOf("true".equals(p.get("IsInline"))));
		set(m, "ReleaseTime", now());
		for (String t : new String[] { "Imgs", "ImgTags", "Videos", "VideoTags" })
			setList(m, t, split(p.get(t)));
		List<String> imgs = list(m, "Imgs");
		setList(m, "Icons", imgs.subList(0, imgs.size() >= 3 ? 3 : Math.min(1, imgs.size())));
		set(m, "ShowType", imgs.size() >= 3 ? "2" : imgs.isEmpty() ? "4" : "1");
		if (wasReleased || released(m))
			version++;
		return m;
	}

	synchronized boolean release(String id) {
		Element m = msg(id);
		if (m == null)
			return false;
		if (!released(m)) {
			set(m, "IsInline", "true");
			set(m, "ReleaseTime", now());
			set(m, "Ver", String.valueOf(toInt(text(m, "Ver")) + 1));
			version++;
		}
		return true;
	}

	synchronized boolean delete(String id) {
		Element m = msg(id);
		if (m == null)
			return false;
		msgs.remove(m);
		if (released(m))
			version++;
		return true;
	}

	/** Keeps an uploaded file; returns the path it is served under. */
	synchronized String upload(String fileName, byte[] data) {
		String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		String dir = ext.matches("\\.(jpg|jpeg|png|gif|bmp)") ? "img" : ext.matches("\\.(mp4|3gp|avi|mov)") ? "video" : "file";
		String path = "/Files/" + dir + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_"
				+ (nextUpload++) + ext;
		uploads.put(path, data);
		return path;
	}

	// ---- client ----

	/** SEvent 101 sent (with DataSize, the size of one send), 102 praise, 103 share, 104 collect. */
	synchronized boolean logStatistics(String id, String event, String dataSize) {
		int[] s = stats.get(id);
		int e = toInt(event) - 101;
		if (s == null || msg(id) == null || e < 0 || e > 3)
			return false;
		if (e == 0) {
			s[0]++;
			s[1] = Math.max(0, toInt(dataSize));
		} else
			s[e + 1]++;
		set(msg(id), "PraiseCount", String.valueOf(s[2]));
		set(msg(id), "CollectCount", String.valueOf(s[4]));
		return true;
	}

	synchronized boolean logReporting(String id, String type, String contents) {
		Element m = msg(id);
		int t = toInt(type);
		if (m == null || !((t >= 1 && t <= 6) || t == 32))
			return false;
		Element r = doc.createElement("Report");
		set(r, "Id", String.valueOf(nextReport++));
		set(r, "MsgId", id);
		set(r, "Title", text(m, "Title"));
		set(r, "AddTime", now());
		set(r, "ReportType", String.valueOf(t));
		set(r, "Contents", contents);
		set(r, "Img", firstImg(m));
		reports.add(0, r);
		return true;
	}

	/** The service areas, or access points, within RADIUS_KM of lat/lng, nearest first. */
	synchronized List<Element> near(List<Element> from, String lat, String lng) {
		final double la = toDouble(lat), ln = toDouble(lng);
		List<Element> res = new ArrayList<Element>();
		for (Element e : from)
			if (!Double.isNaN(la) && !Double.isNaN(ln) && km(e, la, ln) <= RADIUS_KM)
				res.add(e);
		res.sort((a, b) -> Double.compare(km(a, la, ln), km(b, la, ln)));
		return res;
	}

	/** The access points of a service area, or those near lat/lng when the area is unknown. */
	synchronized List<Element> aps(String areaId, String lat, String lng) {
		List<Element> res = new ArrayList<Element>();
		for (Element ap : aps)
			if (ap.getAttribute("ServiceAreaId").equals(areaId))
				res.add(ap);
		return find(areas, areaId) != null ? res : near(aps, lat, lng);
	}

	/** General postcards, plus those of the service area whose access point has this bssid. */
	synchronized List<Element> postcards(String bssid) {
		String area = "";
		for (Element ap : aps)
			if (ap.getAttribute("Bssid").equalsIgnoreCase(bssid == null ? "" : bssid))
				area = ap.getAttribute("ServiceAreaId");
		List<Element> res = new ArrayList<Element>();
		for (Element p : postcards)
			if (p.getAttribute("ServiceAreaId").length() == 0 || p.getAttribute("ServiceAreaId").equals(area))
				res.add(p);
		return res;
	}

	/** A circle that exists and has not ended, or null. */
	synchronized Element circle(String id) {
		Element c = find(circles, id);
		return c != null && (text(c, "EndTime").length() == 0 || text(c, "EndTime").compareTo(now()) > 0) ? c : null;
	}

	/** Joins (nick != null, also renames a member) or leaves (nick == null) a circle. */
	synchronized boolean member(String circleId, String uniqueNo, String nick, boolean mustBeMember) {
		Map<String, String> ms = circle(circleId) == null ? null : members.get(circleId);
		if (ms == null || (mustBeMember && !ms.containsKey(uniqueNo)))
			return false;
		if (nick == null)
			ms.remove(uniqueNo);
		else
			ms.put(uniqueNo, nick);
		return true;
	}

	synchronized Element questionnaire(String circleId) {
		for (Element q : questionnaires)
			if (q.getAttribute("WiQuanId").equals(circleId))
				return q;
		return null;
	}

	/** Keeps the answers when there is one valid option id per topic. */
	synchronized boolean answer(String questionnaireId, String uniqueNo, String answerList) {
		for (Element q : questionnaires) {
			if (!text(q, "QuestionnaireId").equals(questionnaireId))
				continue;
			List<Element> topics = all(q, "Topics", "Topic");
			String[] a = answerList == null ? new String[0] : answerList.split(";", -1);
			if (a.length != topics.size())
				return false;
			for (int i = 0; i < a.length; i++)
				if (find(all(topics.get(i), "Options", "Option"), a[i]) == null)
					return false;
			if (!answers.containsKey(questionnaireId))
				answers.put(questionnaireId, new ArrayList<String[]>());
			answers.get(questionnaireId).add(new String[] { uniqueNo, answerList });
			return true;
		}
		return false;
	}

	// ---- helpers ----

	synchronized Element msg(String id) {
		return find(msgs, "MsgId", id);
	}

	synchronized List<Element> released() {
		List<Element> res = new ArrayList<Element>();
		for (Element m : msgs)
			if (released(m))
				res.add(m);
		return res;
	}

	static boolean released(Element m) {
		return "true".equals(text(m, "IsInline"));
	}

	/** Every file path a message names, each once. */
	static List<String> files(List<Element> ms) {
		List<String> res = new ArrayList<String>();
		for (Element m : ms)
			for (String t : FILE_LISTS)
				for (String f : list(m, t))
					if (!res.contains(f))
						res.add(f);
		return res;
	}

	static String firstImg(Element m) {
		List<String> l = list(m, "Imgs").isEmpty() ? list(m, "Icons") : list(m, "Imgs");
		return l.isEmpty() ? "" : l.get(0);
	}

	/** The bytes of a served file: an upload, or a file under data/Files or data/appdown; null if none. */
	synchronized byte[] file(String path) {
		if (uploads.containsKey(path))
			return uploads.get(path);
		try {
			String b = dataDir.getCanonicalPath() + File.separator;
			File f = new File(b + path).getCanonicalFile();
			boolean inside = f.getPath().startsWith(b + "Files" + File.separator) || f.getPath().startsWith(b + "appdown" + File.separator);
			return inside && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	static Element find(List<Element> l, String id) {
		return find(l, "Id", id);
	}

	static Element find(List<Element> l, String tag, String id) {
		for (Element e : l)
			if (text(e, tag).equals(id) && id.length() > 0)
				return e;
		return null;
	}

	static List<Element> children(Element e, String tag) {
		List<Element> res = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				res.add((Element) n);
		return res;
	}

	static Element child(Element e, String tag) {
		List<Element> l = children(e, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Element> all(Element e, String container, String tag) {
		return children(child(e, container), tag);
	}

	static String text(Element e, String tag) {
		Element c = child(e, tag);
		return c == null ? "" : c.getTextContent().trim();
	}

	static void set(Element e, String tag, String value) {
		Element c = child(e, tag);
		if (c == null)
			c = (Element) e.appendChild(e.getOwnerDocument().createElement(tag));
		c.setTextContent(value == null ? "" : value);
	}

	static String item(String container) {
		for (String[] l : MSG_LISTS)
			if (l[0].equals(container))
				return l[1];
		return null;
	}

	static List<String> list(Element e, String container) {
		List<String> res = new ArrayList<String>();
		for (Element c : all(e, container, item(container)))
			res.add(c.getTextContent().trim());
		return res;
	}

	static void setList(Element e, String container, List<String> values) {
		Element c = child(e, container);
		if (c != null)
			e.removeChild(c);
		c = (Element) e.appendChild(e.getOwnerDocument().createElement(container));
		for (String v : new ArrayList<String>(values))
			c.appendChild(e.getOwnerDocument().createElement(item(container))).setTextContent(v);
	}

	/** "a;;c;" -> [a, "", c]: empty entries stay, so a tag list stays parallel to its path list. */
	static List<String> split(String s) {
		List<String> res = new ArrayList<String>();
		if (s != null && s.length() > 0)
			for (String e : (s.endsWith(";") ? s.substring(0, s.length() - 1) : s).split(";", -1))
				res.add(e);
		return res;
	}

	private static double km(Element e, double lat, double lng) {
		double dLat = Math.toRadians(toDouble(text(e, "Lat")) - lat), dLng = Math.toRadians(toDouble(text(e, "Lng")) - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(toDouble(text(e, "Lat")))) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String hex() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}
}
