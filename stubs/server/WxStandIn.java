/*
 * Stand-in (stubs/server) for the local Wi信 server on the hotspot, which cannot be had. Speaks
 * the app's socket protocol (service/ConnectService, service/ServerSearchService,
 * common/protocol/Response): a request is one line; an answer is the header line
 * "statuscode:N;type:T;size:S" followed by S bytes.
 *   hello…        -> 200, type 0, "hello" (the handshake "hello！N" and the keep-alive)
 *   reqmsg        -> 200, type 0, the released messages as Msgs/Msg + ResFiles/ResFile
 *   reqfile PATH  -> 200, type 1, the file's bytes (404 when there is none)
 *   requrl URL    -> the HTTP stand-in's status, type 2, its answer to URL's path and query
 * When the released messages change, an idle client gets 200, type 3 (update) and asks again.
 * Listens on 127.0.0.1:8880. Written from the app's callers only.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

public class WxStandIn {
	volatile Store store;
	final ServerSocket server;
	final int httpPort;

	WxStandIn(Store store, int port, int httpPort) throws IOException {
		this.store = store;
		this.httpPort = httpPort;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "wx-stand-in");
		t.setDaemon(true);
		t.start();
	}

	void serve(Socket s) {
		try {
			s.setSoTimeout(500);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			Store life = store;
			int seen = store.version;
			long idle = System.currentTimeMillis();
			while (true) {
				int b;
				try {
					b = in.read();
				} catch (SocketTimeoutException e) {
					if (store != life)
						break; // reset: like a restarted server, it drops the clients of its old state
					if (line.size() == 0 && seen != store.version && System.currentTimeMillis() - idle > 1000) {
						seen = store.version;
						send(out, 200, 3, "update".getBytes(HttpStandIn.UTF8));
					}
					continue;
				}
				if (b < 0)
					break;
				if (b != '\n') {
					line.write(b);
					continue;
				}
				String cmd = new String(line.toByteArray(), HttpStandIn.UTF8).trim();
				line.reset();
				if (cmd.equals("reqmsg"))
					seen = store.version;
				answer(cmd, out);
				idle = System.currentTimeMillis();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	void answer(String cmd, OutputStream out) throws IOException {
		if (cmd.startsWith("hello")) {
			send(out, 200, 0, "hello".getBytes(HttpStandIn.UTF8));
		} else if (cmd.equals("reqmsg")) {
			Store st = store;
			String xml;
			synchronized (st) {
				xml = HttpStandIn.ok(HttpStandIn.list("Msgs", st.released()) + HttpStandIn.resFiles(Store.files(st.released())));
			}
			send(out, 200, 0, xml.getBytes(HttpStandIn.UTF8));
		} else if (cmd.startsWith("reqfile ")) {
			byte[] f = store.file(cmd.substring(8).trim());
			send(out, f == null ? 404 : 200, 1, f == null ? "not found".getBytes(HttpStandIn.UTF8) : f);
		} else if (cmd.startsWith("requrl ")) {
			int code;
			byte[] body;
			try {
				URL u = new URL(cmd.substring(7).trim());
				HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", httpPort, u.getFile()).openConnection();
				code = c.getResponseCode();
				body = HttpStandIn.readAll(code < 400 ? c.getInputStream() : c.getErrorStream());
			} catch (Exception e) {
				code = 400;
				body = String.valueOf(e).getBytes(HttpStandIn.UTF8);
			}
			send(out, code, 2, body);
		} else {
			send(out, 400, 0, ("unknown request: " + cmd).getBytes(HttpStandIn.UTF8));
		}
	}

	static void send(OutputStream out, int code, int type, byte[] data) throws IOException {
		out.write(("statuscode:" + code + ";type:" + type + ";size:" + data.length + "\n").getBytes(HttpStandIn.UTF8));
		out.write(data);
		out.flush();
	}
}
