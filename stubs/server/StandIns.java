/*
 * Stand-in (stubs/server) entry point: starts, once per JVM, the stand-ins of the servers the app
 * talks to, which cannot be had: the HTTP API and files on 127.0.0.1:80 (HttpStandIn) and the
 * Wi信 socket server on 127.0.0.1:8880 (WxStandIn), sharing one in-memory Store seeded from
 * stubs/server/data (or the folder in the system property standins.data).
 */
package server;

import java.io.File;

public class StandIns {
	public static final int HTTP_PORT = 80, WX_PORT = 8880;
	private static Store store;
	private static HttpStandIn http;
	private static WxStandIn wx;

	/** Starts both servers unless they already run in this JVM. */
	public static synchronized void start() {
		if (store != null)
			return;
		try {
			store = new Store(new File(System.getProperty("standins.data", "stubs/server/data")));
			http = new HttpStandIn(store, HTTP_PORT);
			wx = new WxStandIn(store, WX_PORT, HTTP_PORT);
		} catch (Exception e) {
			if (http != null)
				http.server.stop(0);
			store = null;
			http = null;
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	/** Starts them if needed and gives them fresh state from the seed data (tests that change it). */
	public static synchronized void reset() throws Exception {
		start();
		Store fresh = new Store(store.dataDir);
		fresh.version = store.version + 1;
		store = http.store = wx.store = fresh;
	}

	/** The state the servers answer from, for assertions; null before start(). */
	public static synchronized Store store() {
		return store;
	}
}
