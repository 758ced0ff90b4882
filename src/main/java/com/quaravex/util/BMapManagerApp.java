/*
 * Application subclass that starts the Baidu map manager when the process starts and destroys it
 * on termination. onCreate publishes this instance and the application context in static fields
 * before calling init, since the listener's callbacks reach the application through mMapApp.
 */
package com.quaravex.util;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class BMapManagerApp extends Application {
	static BMapManagerApp mMapApp = null;

	
	public BMapManager mBMapMan = null;

	// 授权Key
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true;

	
	private static Context context;
	
	@Override
	public void onCreate() {

		mMapApp = this;
		mBMapMan = new BMapManager(this);

		context = getApplicationContext();
		
		// The location notify interval is set only when init reports success.
		boolean isSuccess = mBMapMan.init(this.mStrKey,
				new MyGeneralListener());
		/*
		 * 初始化成功后设置定位通知间隔
		 */
		if (isSuccess)
        	mBMapMan.getLocationManager().setNotifyInternal(10, 5);

		super.onCreate();
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// Shown for any network error code; iError is not inspected.
			Toast.makeText(BMapManagerApp.mMapApp.getApplicationContext(),
					"您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300：授权Key错误
			if (iError == 300) {
				Toast
						.makeText(
								BMapManagerApp.mMapApp.getApplicationContext(),
								"请在BMapManagerApp文件输入正确的授权Key！",
								Toast.LENGTH_LONG).show();
				// Records the bad key in m_bKeyRight; other permission codes are ignored.
				BMapManagerApp.mMapApp.m_bKeyRight = false;
			}
		}
	}

	@Override
	public void onTerminate() {
		// 退出程序时，回收资源
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}


	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return context;
	}
}
