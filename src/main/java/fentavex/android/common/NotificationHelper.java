/*
 * Posts and removes a single status-bar notification for the app. Every showNotification overload
 * ends in the six-argument one. That method fills in missing arguments, wraps the intent so a tap
 * can open it, builds the notification with NotificationCompat and posts it under one fixed id.
 * Because clearNotification cancels that same id, each new notification replaces the one before
 * it.
 */
package fentavex.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	/**
	 * Both posting and cancelling use this id, so it must stay the same in both places or
	 * clearNotification will not remove what was shown.
	 */
	private static final int NOTIFICATION_ID = 439041101;
	
	public static void showNotification(Context context, int icon, CharSequence title, 
			CharSequence content, int defaults, Intent intent){
		// A null intent becomes an empty Intent so that a PendingIntent can still be built for the
		// tap action.
		if(intent == null)
			intent = new Intent();
		// A value of 0 is treated as "nothing chosen" and falls back to lights only, so the
		// four-argument overload always ends up with DEFAULT_LIGHTS.
		if(defaults == 0)
			defaults = Notification.DEFAULT_LIGHTS;
		
		PendingIntent pendingItent = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentText(content);
		builder.setContentTitle(title);
		builder.setSmallIcon(icon);
		builder.setLights(Color.BLUE, 1000, 1000);// 设置于通知闪烁
		builder.setDefaults(defaults);// 设置默认状态
		builder.setContentIntent(pendingItent);
		Notification n = builder.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, n);
	}
	
	public static void showNotification(Context context, int icon, CharSequence title, 
			CharSequence content){
		showNotification(context, icon, title, content, 0, null);
	}
	
	public static void showNotification(Context context, int icon, CharSequence title, 
			CharSequence content, int defaults){
		showNotification(context, icon, title, content, defaults, null);
	}
	
	public static void showNotification(Context context, CharSequence title, CharSequence content){
		showNotification(context, android.R.drawable.ic_dialog_info, title, content);
	}
	
	public static void clearNotification(Context context){
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}
}
