/*
 * Checks, starts and stops the device's Wi-Fi hotspot by calling WifiManager methods that are
 * looked up by name through reflection. The public methods take a Context and fetch the
 * WifiManager themselves. Closing first checks the hotspot state, then reads the current hotspot
 * configuration and passes it back with false. Reflection failures are printed and swallowed, so
 * callers get false or no effect instead of an exception.
 */
package fentavex.android.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class WifiApHelper {
	private static WifiManager getWifiManager(Context context){
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * 检测WifiAp状态
	 */
	public static boolean isWifiApEnabled(Context context) {
		return isWifiApEnabled(getWifiManager(context));
	}

	/**
	 * 检测WifiAp状态
	 */
	private static boolean isWifiApEnabled(WifiManager wifi) {
		// Any failure, such as the method not being found on this platform, lands in the catch and
		// the result is false.
		try {
			Method method = wifi.getClass().getMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 开启WifiAp
	 * @param context
	 */
	public static void openWifiAp(Context context, String name, String password) {
		WifiManager wifiManager = getWifiManager(context);
		// 如果wif已经开启 将之关闭
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
		// 通过反射调用设置热点
		try {
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,boolean.class);
			// 配置网络
			WifiConfiguration netConfig = new WifiConfiguration();
			netConfig.SSID = name;
			// A password that is empty or shorter than 8 characters leaves preSharedKey and key
			// management unset. For example, "1234567" gives a hotspot with only the SSID set,
			// plus the protocol and cipher bits below.
			if(!TextUtils.isEmpty(password)&&password.length()>=8){
				netConfig.preSharedKey = password;
				netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);//开放系统认证
				netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);//set wifi_ap autoconnect password type to WPA PSK
			}
			
			// These protocol and cipher bits are set whether or not a password was accepted above.
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);			
			method.invoke(wifiManager, netConfig, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭WifiAp
	 * @param context
	 */
	public static void closeWifiAp(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		closeWifiAp(wifiManager);
	}
	
	/**
	 * 关闭WifiAp
	 * @param wifiManager
	 */
	private static void closeWifiAp(WifiManager wifiManager) {
		if (isWifiApEnabled(wifiManager)) {
			try {
				Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
				method.setAccessible(true);
				// The running hotspot configuration is read back so that the disable call receives
				// the same settings the hotspot is using.
				WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
				Method method2 = wifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
				method2.invoke(wifiManager, config, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
