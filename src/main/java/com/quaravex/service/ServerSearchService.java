/*
 * Finds a server and announces it to the app with an ACTION_SERVER_READY broadcast. On creation it
 * starts one thread that tries the host and port already held in DataHelper with a single TCP
 * handshake: it sends a greeting line and counts a reply starting with "statuscode" as success.
 * The class also holds a UDP listener that takes "host:port" from a received packet, and a TCP
 * sweep that probes host numbers 1 to 254 of the device's own address prefix in three parallel
 * threads. All three paths check serverIsOK under lockObj, so only the first success writes
 * DataHelper and broadcasts; onDestroy clears the run flags and closes the UDP socket.
 */
package com.quaravex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.quaravex.common.DataHelper;
import com.quaravex.common.Helper;

import fentavex.android.common.ThreadHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/***
 * 需在AndroidManifest.xml中添加以下权限<br/>
 * uses-permission android:name="android.permission.ACCESS_WIFI_STATE" <br/>
 * uses-permission android:name="android.permission.INTERNET" <br/>
 */
public class ServerSearchService extends Service {
	// 服务器准备就绪
	public static final String ACTION_SERVER_READY = "com.quaravex.serverReady";

	// 是否正在使用udp
	private volatile boolean udpIsRunning = false;
	// 是否已获取服务器信息
	private volatile boolean serverIsOK = false;
	// 同步上下文
	private final Object lockObj = new Object();

	// UDP广播
	private DatagramSocket udpSocket = null;
	// TCP
	private volatile boolean tcpIsRunning = false;
	/**
	 * Guards tcpRunningCount, which the worker threads decrement while the sweep loop reads and
	 * resets it.
	 */
	private final Object tcpLockObj = new Object();
	private int tcpRunningCount = 0;
	/**
	 * Address for the current sweep, set once before the workers start; each worker reads this
	 * field when it runs.
	 */
	private String currIp = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so clients cannot bind to it.
		showMsg("ServerSearchService.onBind()");
		return null;
	}

	@Override
	public void onCreate() {
		showMsg("ServerSearchService.onCreate()");
		searchServer();
	}

	@Override
	public void onDestroy() {
		showMsg("ServerSearchService.onDestroy()");
		clearAll();
	}

	/**
	 * Clearing the volatile flags lets running loops see the stop on their next check. Closing the
	 * socket makes a blocked receive() throw, so the UDP thread can leave. When no socket is open,
	 * udpSocket is null and the catch absorbs the resulting exception.
	 */
	private void clearAll() {
		// 停止UDP广播搜索
		udpIsRunning = false;
		// 停止TCP广播搜索
		tcpIsRunning = false;

		try {
			udpSocket.close();
		} catch (Exception e) {
		}
		udpSocket = null;
	}

	private void sendBroadcast() {
		// Carries no extras, so receivers read the chosen host and port from DataHelper.
		Intent intent = new Intent(ACTION_SERVER_READY);
		sendBroadcast(intent);
	}

	// 搜索服务器
	private void searchServer() {
		// Runs on its own thread because tryToConnect blocks on network I/O for up to the connect
		// timeout plus the reply read.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// 首先尝试一次连接
				tryToConnect();

				// Returns when the single attempt succeeded; otherwise it waits two seconds and
				// checks the flag once more, and that check starts no further search.
				synchronized (lockObj) {
					// 如果已成功获取服务器信息，就不再搜索
					if (serverIsOK) {
						return;
					}
				}

				// 沉睡一段时间，再“检查是否已成功获取服务器信息”
				ThreadHelper.sleep(2000);

				synchronized (lockObj) {
					if (!serverIsOK) {
						// 未获取到服务器信息时，不再启动其他搜索
					}
				}
			}
		});
		t.start();
	}

	// 使用UDP广播搜索
	private void searchServerForUdp() {
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				startSearchServerForUdp();
			}
		});
		t1.start();
	}

	// 开始使用UDP广播搜索
	private void startSearchServerForUdp() {
		showMsg("正在使用Udp搜索服务器...");
		udpIsRunning = true;
		// Each pass waits a second first; while serverIsOK is true the loop keeps sleeping until
		// udpIsRunning is cleared.
		while (udpIsRunning) {
			// 沉睡，防止一直占用过多CPU
			ThreadHelper.sleep(1000);

			synchronized (lockObj) {
				if (serverIsOK) {
					// 如果已经成功获取服务器信息，则继续沉睡，不进行UDP搜索
					continue;
				}
			}

			try {
				// The socket is bound anew on each pass and closed in finally, so the port is free
				// between passes and clearAll can close whichever socket is open.
				udpSocket = new DatagramSocket(Helper.UdpBroadcastPort);
				byte[] msg = new byte[1024];
				DatagramPacket packet = new DatagramPacket(msg, msg.length);
				// Blocks until a packet arrives or the socket is closed.
				udpSocket.receive(packet);

				if (packet.getLength() <= 0) {
					// 没有接受到数据，就继续
					continue;
				}

				// 得到IP和端口
				String code = new String(msg, packet.getOffset(),
						packet.getLength());
				showMsg("Udp搜索到服务器：" + code);

				// 获取到服务器信息，保存该信息
				String[] tmp = code.split(":");
				if (tmp.length < 2) {
					// 信息未包含端口，就继续。
					continue;
				}

				synchronized (lockObj) {
					// 如果TCP搜索服务器的线程比UDP搜索服务器提早获取到服务器信息，就不需要保存。
					// 确保由【第一个】获取到的服务器信息的搜索线程首次（非重复）保存服务器信息。
					if (!serverIsOK) {
						DataHelper.serverHost = tmp[0];
						DataHelper.serverPort = Integer.parseInt(tmp[1]);
						// 该标志是唯一的标志，即便TCP还在搜索服务器中，也因为该标志为true而不会再次保存服务器信息
						serverIsOK = true;
						sendBroadcast();
						showMsg("Udp正在保存服务器信息：");
						showMsg("serverHost:" + DataHelper.serverHost);
						showMsg("SocketPort:" + DataHelper.serverPort);
					}
				}
			} catch (Exception e) {
				showMsg("startSearchServerForUdp()错误:" + e.getMessage());
			} finally {
				try {
					udpSocket.close();
				} catch (Exception ex) {
				}
				udpSocket = null;
			}

			// Reached only after a full attempt or an exception. The continue paths above skip it,
			// so an empty or portless packet leads to another receive, while a save or an error
			// ends the loop.
			udpIsRunning = false;
		}
	}

	// 使用TCP广播搜索
	private void searchServerForTcp() {
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				showMsg("正在使用Tcp搜索服务器...");
				tcpIsRunning = true;
				// Stops when clearAll resets tcpIsRunning or when DataHelper.isAppRunning turns
				// false; both are checked once per pass.
				while (tcpIsRunning && DataHelper.isAppRunning) {
					// 沉睡，防止一直占用过多CPU
					ThreadHelper.sleep(1000);

					synchronized (lockObj) {
						if (serverIsOK) {
							// 如果已经成功获取服务器信息，则继续沉睡，不进行TCP搜索
							continue;
						}
					}

					synchronized (tcpLockObj) {
						if (tcpRunningCount > 0) {
							// 等待所有线程都结束，否则继续沉睡
							continue;
						}

						// Must equal the number of worker threads started below; each worker
						// decrements it once when done, and no new sweep starts until it is back
						// to 0. With Wi-Fi off none start, and it is set back to 0 at once.
						tcpRunningCount = 3;
					}

					// Returns right after starting the workers. The one-minute sleep below spaces
					// sweeps apart, and a new sweep also waits for tcpRunningCount to drop back to
					// 0.
					startSearchServerForTcp();

					// 沉睡，防止一直占用过多CPU
					ThreadHelper.sleep(1000 * 60);
				}
			}
		});
		t1.start();
	}

	// 开始使用TCP广播搜索
	private void startSearchServerForTcp() {
		currIp = Helper.getLocalIpAddress();
		
		WifiManager wifiService = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Sweeps only while Wi-Fi is enabled; otherwise it releases the count reserved by the
        // caller so a later pass can try again.
        if (WifiManager.WIFI_STATE_ENABLED == wifiService.getWifiState()) {
			showMsg("currIp:" + currIp);

			Thread t1 = new Thread(new Runnable() {
				@Override
				public void run() {
					// The ranges 1-99, 100-175 and 176-254 split host numbers 1 to 254 without
					// overlap.
					processTcp(currIp, 1, 99);
					synchronized (tcpLockObj) {
						tcpRunningCount--;
					}
				}
			});
			t1.start();

			Thread t2 = new Thread(new Runnable() {
				@Override
				public void run() {
					processTcp(currIp, 100, 175);
					synchronized (tcpLockObj) {
						tcpRunningCount--;
					}
				}
			});
			t2.start();

			Thread t3 = new Thread(new Runnable() {
				@Override
				public void run() {
					processTcp(currIp, 176, 254);
					synchronized (tcpLockObj) {
						tcpRunningCount--;
					}
				}
			});
			t3.start();
        } else {
			synchronized (tcpLockObj) {
				tcpRunningCount = 0;
			}
        }
	}

	// 尝试连接服务器一次
	// 该方式只用来判断服务器是否连接成功
	private void tryToConnect() {
		Socket soket = null;

		try {
			soket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(DataHelper.serverHost,
					DataHelper.serverPort);

			showMsg("正在连接：" + DataHelper.serverHost);

			// 连接。注：超时设置时间为1秒
			soket.connect(isa, 1000);

			// 从服务器端接收信息
			BufferedReader in = new BufferedReader(new InputStreamReader(
					soket.getInputStream()));
			// 客户端发送信息
			PrintWriter out = new PrintWriter(soket.getOutputStream());

			// 内容带随机数，防止发送信息过于一致性
			int msg = (int) (Math.random() * 1000);
			String str = String.format("hello！%s", msg);

			// The greeting is "hello！" plus a number from 0 to 999. Success depends only on
			// whether the reply line starts with "statuscode". A null reply, when the server
			// closes the connection, makes startsWith throw, and the catch treats that as failure.
			out.println(str);
			out.flush();

			// 读取服务器端返回的消息
			str = in.readLine();

			// statuscode格式，说明服务器已经就绪，从而可以保存服务器信息
			if (str.startsWith("statuscode")) {
				showMsg("链接成功：" + DataHelper.serverHost);

				// Unlike the UDP and sweep paths, this path leaves DataHelper's host and port
				// unchanged and only marks them as confirmed.
				synchronized (lockObj) {
					// 如果TCP搜索服务器的线程比UDP搜索服务器提早获取到服务器信息，就不需要保存。
					// 确保由【第一个】获取到的服务器信息的搜索线程首次（非重复）保存服务器信息。
					if (!serverIsOK) {
						// 保存服务器信息
						serverIsOK = true;
						
						sendBroadcast();
						showMsg("正在保存服务器信息：");
						showMsg("serverHost:" + DataHelper.serverHost);
						showMsg("SocketPort:" + DataHelper.serverPort);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				soket.shutdownInput();
				soket.shutdownOutput();
				soket.close();
			} catch (Exception ex) {
				showMsg("tryToConnect()错误：" + ex);
				ex.printStackTrace();
			}
		}
	}

	// 使用Tcp搜索服务器
	private void processTcp(final String ip, int begin, int end) {
		int idx = ip.lastIndexOf(".");
		String ipPre = ip.substring(0, idx + 1);

		for (int i = begin; i <= end; i++) {
			// 沉睡，防止一直占用过多CPU
			ThreadHelper.sleep(100);

			synchronized (lockObj) {
				if (serverIsOK) {
					// 如果已经成功获取服务器信息，就退出TCP搜索
					return;
				}
			}
			
			// Lets clearAll stop a worker between addresses; an address already being probed still
			// runs to its timeouts.
			if(!tcpIsRunning){
				return;
			}

			String tmpIp = ipPre + i;
			// Skips the device's own address.
			if (ip.equals(tmpIp)) {
				continue;
			}

			Socket soket = null;

			try {
				// 判断IP是否存在
				boolean res = InetAddress.getByName(tmpIp).isReachable(
						1000);

				// Each candidate costs up to one second for the reachability check, one more for
				// the connect, and the 100 ms pause.
				if (res) {
					showMsg("【主机存在】：" + tmpIp);

					// Probes the port already held in DataHelper, so a match changes only
					// serverHost.
					soket = new Socket();
					InetSocketAddress isa = new InetSocketAddress(tmpIp,
							DataHelper.serverPort);
					// 连接。注：超时设置时间为1秒
					soket.connect(isa, 1000);

					// 从服务器端接收信息
					BufferedReader in = new BufferedReader(
							new InputStreamReader(soket.getInputStream()));
					// 客户端发送信息
					PrintWriter out = new PrintWriter(soket.getOutputStream());

					// 内容带随机数，防止发送信息过于一致性
					int msg = (int) (Math.random() * 1000);
					String str = String.format("hello！%s", msg);

					out.println(str);
					out.flush();

					// 读取服务器端返回的消息
					str = in.readLine();

					if (str.startsWith("statuscode")) {
						showMsg("链接成功：" + tmpIp);

						synchronized (lockObj) {
							// 如果TCP搜索服务器的线程比UDP搜索服务器提早获取到服务器信息，就不需要保存。
							// 确保由【第一个】获取到的服务器信息的搜索线程首次（非重复）保存服务器信息。
							if (!serverIsOK) {
								DataHelper.serverHost = tmpIp;
								// 该标志是唯一的标志，即便TCP还在搜索服务器中，也因为该标志为true而不会再次保存服务器信息
								serverIsOK = true;
								sendBroadcast();
								showMsg("Tcp正在保存服务器信息：");
								showMsg("serverHost:" + DataHelper.serverHost);
								showMsg("SocketPort:" + DataHelper.serverPort);
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					soket.shutdownInput();
					soket.shutdownOutput();
					soket.close();
				} catch (Exception ex) {
					showMsg("processTcp()错误：[" + tmpIp + "] " + ex);
					ex.printStackTrace();
				}
			}
		}
	}

	// 打印信息
	private void showMsg(Object msg) {
		// Logs under the tag "test". msg must be non-null because toString is called on it.
		Log.d("test", msg.toString());
	}
}
