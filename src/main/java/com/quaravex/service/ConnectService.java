/*
 * Keeps a TCP session with the message server and downloads message lists and their media to the
 * SD card. onCreate registers three receivers and starts ServerSearchService. A
 * "com.quaravex.serverReady" broadcast stops the search and, if no update is running, starts the
 * update thread; that thread connects, syncs through reqUpdate, then blocks reading pushes. Each
 * session ends by broadcasting ACTION_SERVER_DOWN, which this service receives in order to search
 * again. tcpSocket and isUpdateing are shared by that thread and by the main-thread receivers and
 * teardown.
 */
package com.quaravex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quaravex.common.AppConfig;
import com.quaravex.common.DataHelper;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.ResFile;
import com.quaravex.common.protocol.Response;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.ThreadHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

public class ConnectService extends Service {
	
	public static final String ACTION_DATA_UPDATED = "com.quaravex.dataUpdated";
	public static final String ACTION_SERVER_DOWN = "com.quaravex.serverDown";
	public static final String ACTION_SERVER_CONECTED = "com.quaravex.serverConected";
	public static final String ACTION_SEND_REQUEST = "com.quaravex.sendRequest";
	
	/**
	 * Checked by the ready receiver before it starts an update thread. startUpdate sets it; it is
	 * cleared when a session ends or in clearAll, which also cuts the wait loop short.
	 */
	private boolean isUpdateing = false;	
	/**
	 * Non-null only while a session is open. The update thread opens and closes it, but
	 * requestReceive also writes to it from its receiver.
	 */
	private Socket tcpSocket = null;
	private boolean isKeepConnection = false;
	
	private BroadcastReceiver serverOkReceiver = null;
	private BroadcastReceiver serverDownReceiver = null;
	private BroadcastReceiver sendRequestReceiver = null;
	
	/**
	 * Connecting and the probe reply get five seconds each. Reads wait up to five minutes before
	 * keepConnection sends a probe.
	 */
	private static final int timeoutConnect = 5 * 1000;
	private static final int timeoutRead = 5 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		showMsg("ConnectService.onBind()");
		return null;
	}
	
	@Override
	public void onCreate() {
		showMsg("ConnectService.onCreate()");
		
		IntentFilter serverOkIntentFilter = new IntentFilter();
		serverOkIntentFilter.addAction("com.quaravex.serverReady");
		serverOkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopSearch();
				// 开始更新
				if (!isUpdateing)
					runUpdate();
			}
		};
		try {
			registerReceiver(serverOkReceiver, serverOkIntentFilter);
		}
		catch (Exception e) {}
		
		IntentFilter serverDownIntentFilter = new IntentFilter();
		serverDownIntentFilter.addAction(ACTION_SERVER_DOWN);
		serverDownReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 服务端挂了，开始搜索
				startSearch();
			}
		};
		try {
			registerReceiver(serverDownReceiver, serverDownIntentFilter);
		}
		catch (Exception e) {}
		
		// 开始搜索
		startSearch();
		
		IntentFilter sendRequestIntentFilter = new IntentFilter();
		sendRequestIntentFilter.addAction(ACTION_SEND_REQUEST);
		sendRequestReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requestReceive(context, intent);
			}
		};
		try {
			registerReceiver(sendRequestReceiver, sendRequestIntentFilter);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Sends "requrl " plus the intent's "url" extra over the open socket. Nothing is sent when
	 * there is no session or the url is empty, and errors such as missing extras are only printed.
	 * Any reply arrives on the stream that keepConnection is reading.
	 */
	private void requestReceive(Context context, Intent intent) {
		try {
			if (tcpSocket != null) {
				PrintWriter out = new PrintWriter(tcpSocket.getOutputStream());
				String url = intent.getExtras().getString("url");
				if (!TextUtils.isEmpty(url)) {
					out.println("requrl " + url);
					out.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		showMsg("ConnectService.onDestroy()");
		clearAll();
	}
	
	/**
	 * Receivers are unregistered before the socket closes. The update thread sends
	 * ACTION_SERVER_DOWN once its blocked read fails, and by then that broadcast no longer
	 * restarts the search.
	 */
	private void clearAll() {
		try {
			unregisterReceiver(sendRequestReceiver);
		}
		catch(Exception e) {}
		
		try {
			unregisterReceiver(serverOkReceiver);
		}
		catch (Exception e) {}
		
		stopSearch();
		
		try {
			unregisterReceiver(serverDownReceiver);
		}
		catch (Exception e) {}
		
		isUpdateing = false;
		
		// 关闭连接
		if (tcpSocket != null) {
			try {
				tcpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				tcpSocket = null;
			}
		}
	}
	
	private void startSearch() {
		Intent intent = new Intent(getApplicationContext(), ServerSearchService.class);
		startService(intent);
	}
	
	private void stopSearch() {
		Intent intent = new Intent(getApplicationContext(), ServerSearchService.class);
		stopService(intent);
	}
	
	private void runUpdate() {
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				startUpdate();
			}
		});
		thread.start();
	}
	
	/**
	 * Repeats sessions while isUpdateing holds, with a one-second delay first and a 60-second wait
	 * after each. startUpdateDatas clears the flag in its finally block, so the wait ends at once
	 * and the loop exits after one session; the next session comes from a later ready broadcast.
	 */
	private void startUpdate() {
		isUpdateing = true;
		while (isUpdateing) {
			ThreadHelper.sleep(1000);
			
			// 更新旧数据
			showMsg("开始更新...");
			startUpdateDatas();
			showMsg("更新完成...");
			
			// 等待一分钟后，重新更新数据
			for (int i = 60; i > 0 && isUpdateing; --i) {
				ThreadHelper.sleep(1000);
			}
		}
	}
	
	/**
	 * Connects, announces the connection, syncs, then blocks in keepConnection until the session
	 * ends. The finally block runs on every exit, a failed connect included: it closes the socket,
	 * nulls tcpSocket, clears isUpdateing and broadcasts ACTION_SERVER_DOWN.
	 */
	private void startUpdateDatas() {
		try {
			// Create tcp socket
			this.tcpSocket = new Socket();
			InetSocketAddress server = new InetSocketAddress(DataHelper.serverHost, DataHelper.serverPort);
			this.tcpSocket.connect(server, timeoutConnect);
			this.tcpSocket.setSoTimeout(timeoutRead);
			InputStream inStream = this.tcpSocket.getInputStream();
			PrintWriter out = new PrintWriter(this.tcpSocket.getOutputStream());
			sendServerContected();
			reqUpdate(out, inStream);
			keepConnection(out, inStream);
		}
		catch (Exception e) {
			e.printStackTrace();
			showMsg("[startUpdateDatas] error：" + e.getMessage());
		}
		finally {
			if (this.tcpSocket != null) {
				try {
					this.tcpSocket.getInputStream().close();
					this.tcpSocket.getOutputStream().close();
					this.tcpSocket.shutdownOutput();
					this.tcpSocket.shutdownInput();
					this.tcpSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					this.tcpSocket = null;
				}
			}
			this.isUpdateing = false;
			sendServerDown();
		}
	}
	
	/**
	 * Sends "reqmsg" and reads one response, returning quietly unless it is an OK message with
	 * data. If the text equals the local msgs.xml, datas.json is reloaded and only missing images
	 * and videos are fetched, with no broadcast. Otherwise the text replaces msgs.xml, every
	 * listed resource is refetched with overwrite, counters are saved and ACTION_DATA_UPDATED is
	 * broadcast.
	 */
	private void reqUpdate(PrintWriter out, InputStream inStream) throws IOException {		
		// 第一步：获得msgs.xml
		String request = "reqmsg";
		out.println(request);
		out.flush();
		Response res = new Response();
		res.load(inStream);
		if (res.getStatusCode() != Response.StatusCode_Ok) return;
		if (res.getType() != Response.Type_Msg) return;
		if (res.getSize() > 0 && res.getDatas() != null && res.getDatas().length > 0) {
			String response = new String(res.getDatas());
			showMsg("[服务器] " + response);
			// 第二步：检测msgs.xml文件是否和本地相同
			String localDatas = FileHelper.readSdFileString("//QuaravexClient//msgs.xml");
			if (response.equals(localDatas)) {
				// 如果检测msgs.xml没有变化，则只更新datas.json文件即可；这样做是为了提高服务器消息的发布效率
				MsgManager.getLocalInstance().loadJson(FileHelper.getSdCardPath("//QuaravexClient//datas.json"));
				List<Msg> msgs = MsgManager.getLocalInstance().msgs;
				for (int i = 0; i < msgs.size(); ++i) {
					Msg msg = msgs.get(i);
					int j = 0;
					for (j = 0; j < msg.imgs.size(); ++j) {
						requestFile(out, inStream, msg.imgs.get(j), false);
					}
					for (j = 0; j < msg.videos.size(); ++j) {
						requestFile(out, inStream, msg.videos.get(j), false);
					}
				}
				showMsg("无需更新");
			}
			else {
				// 第三步：利用res.getDatas()数据首次生成msgs.xml文件，并检测其内容
				FileHelper.writeSdFile("//QuaravexClient//msgs.xml", response);
				MsgManager.getPostInstance().loadXml(FileHelper.getSdCardPath("//QuaravexClient//msgs.xml"));
				List<ResFile> resFiles = MsgManager.getPostInstance().getResFiles();
				for (int i = 0; i < resFiles.size(); ++i) {
					ResFile tmp = resFiles.get(i);
					// 第四步：请求文件
					requestFile(out, inStream, tmp.getLocalPath(), true);
				}
				saveNetFlow();
				// 第五步：更新完毕
				sendUpdated();
			}
		}
	}
	
	/**
	 * Returns true only when a file was written, and callers ignore the result. Empty names,
	 * out-of-folder names and existing files when not overwriting all return before any request,
	 * so each "reqfile" sent gets exactly one response read.
	 */
	private boolean requestFile(PrintWriter out, InputStream inStream, String fileName, boolean isOverwrite) {
		boolean res = false;
		if (StringHelper.isNullOrEmpty(fileName))
		{
			return res;
		}
		String filePath = "//QuaravexClient//" + fileName;
		if (!isInsideClientFolder(filePath))
		{
			return res;
		}
		if (!isOverwrite)
		{
			String sdFilePath = FileHelper.getSdCardPath(filePath);
			File file = new File(sdFilePath);
			if (file.exists())
			{
				return res;
			}
		}
		String request = "reqfile " + fileName;
		out.println(request);
		out.flush();
		try {
			Response response = new Response();
			response.load(inStream);
			if (response.getStatusCode() == Response.StatusCode_Ok && response.getType() == Response.Type_File && response.getSize() > 0 && response.getDatas() != null && response.getDatas().length > 0) {
				updateNetFlow(response.getDatas().length, DateTimeHelper.formatCurrTime("yyyy-MM-dd"));
				FileHelper.writeSdFile(filePath, response.getDatas());
				res = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;		
	}
	
	/**
	 * Canonical paths resolve ".." and links, so a name like "../x" lands outside the base and
	 * fails. Appending the separator also rejects the base itself and sibling folders whose names
	 * merely start with it.
	 */
	private boolean isInsideClientFolder(String filePath) {
		try {
			File base = new File(FileHelper.getSdCardPath("//QuaravexClient//")).getCanonicalFile();
			File target = new File(FileHelper.getSdCardPath(filePath)).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Resets the day counter when the date string changes, then adds the length to both counters.
	 * For example, a day total of 500 followed by 200 bytes on a new date leaves the day at 200
	 * and the month 200 higher. Only saveNetFlow persists these counters.
	 */
	private void updateNetFlow(int length, String currDate) {
		if (!currDate.equals(AppConfig.getInstance().lastDayNetFlow)) {
			AppConfig.getInstance().lastDayNetFlow = currDate;
			AppConfig.getInstance().dayNetFlow = 0;
		}
		AppConfig.getInstance().dayNetFlow = AppConfig.getInstance().dayNetFlow + length;
		AppConfig.getInstance().monthNetFlow = AppConfig.getInstance().monthNetFlow + length;
	}
	
	private void saveNetFlow() {
		AppConfig.getInstance().save();
	}
	
	/**
	 * Reads server pushes until a disconnect, a second timeout or an error. A post-update push
	 * reruns reqUpdate on the same streams, and other types are ignored. Exceptions, such as the
	 * socket being closed by clearAll, are caught here, so control returns to startUpdateDatas for
	 * cleanup.
	 */
	private void keepConnection(PrintWriter out, InputStream inStream) {
		try {
			showMsg("保持链接...");
			this.isKeepConnection = true;
			while (this.isKeepConnection) {
				showMsg("读取信息...");
				Response res = new Response();
				try {
					res.load(inStream);
				}
				catch (SocketTimeoutException ex) {
					try {
						// 连接超时，再次请求一次
						this.tcpSocket.setSoTimeout(timeoutConnect);
						out.println("hello");
						out.flush();
						res.load(inStream);
					}
					catch (SocketTimeoutException ex2) {
						// 二次连接超时，则断开连接
						break;
					}
					this.tcpSocket.setSoTimeout(timeoutRead);
				}
				showMsg("读取信息完成，getCommand：" + res.getCommand() + " data:" + new String(res.getDatas()));
				if (res.getStatusCode() != Response.StatusCode_Ok) continue;
				if (res.getType() == Response.Type_PostUpdate)
				{
					reqUpdate(out, inStream);
				}
				else if (res.getType() == Response.Type_Disconnect)
				{
					// 服务器断开连接
					break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			showMsg("[keepConnection]服务端发生错误：" + e.getMessage());
		}
		showMsg("服务器断开链接");
	}
	
	private void sendUpdated() {
		Intent intent = new Intent(ACTION_DATA_UPDATED);
		sendBroadcast(intent);
	}
	
	private void sendServerDown() {
		Intent intent = new Intent(ACTION_SERVER_DOWN);
		sendBroadcast(intent);
	}
	
	private void sendServerContected() {
		Intent intent = new Intent(ACTION_SERVER_CONECTED);
		sendBroadcast(intent);
	}
	
	private void showMsg(Object obj) {
		Log.d("test", obj.toString());
	}
}
