package com.quaravex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quaravex.common.AppConfig;

import fentavex.android.common.ServiceHelper;

/**
 * 信息服务：HomeActivity 启动时开启它来开始接收 Wi信服务器的信息。
 * 用户允许连接时（AppConfig.isContect），它启动 ConnectService；ConnectService 再用 ServerSearchService
 * 找到服务器，把服务器发来的信息写入 msgs.xml 并广播 com.quaravex.dataUpdated。随后本服务即结束。
 * 不允许连接时它什么也不启动，由 HomeActivity 询问用户。
 */
public class MsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppConfig.getInstance().isContect) {
			Log.d("test", "MsgService: 启动连接服务");
			// Starting an already running ConnectService does not create it again.
			ServiceHelper.startService(getApplicationContext(), ConnectService.class);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
