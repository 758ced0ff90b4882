/*
 * Thin static wrappers that start or stop a service through a Context, using either a service
 * class turned into an explicit Intent or an Intent the caller built.
 */
package fentavex.android.common;

import android.content.Context;
import android.content.Intent;

public class ServiceHelper {
	public static void startService(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startService(context, intent);
	}
	
	public static void startService(Context context, Intent intent){
		context.startService(intent);
	}
	
	public static void stopService(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		stopService(context, intent);
	}
	
	public static void stopService(Context context, Intent intent){
		context.stopService(intent);
	}
}
