/*
 * Shows toast messages from either plain text or a string resource id. The two four-argument Show
 * methods do the work, and the other overloads only fix the duration and gravity. ShowBottomShort
 * builds its own short toast placed a little above the bottom edge.
 */
package fentavex.android.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
	public static void Show(Context context, CharSequence info, int duration, int gravity) {
		Toast toast = Toast.makeText(context, info, duration);
		// Both offsets are zero, so the toast sits right against the edge or centre that the
		// gravity picks.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void Show(Context context, CharSequence info, int duration) {
		Show(context, info, duration, Gravity.BOTTOM);
	}

	public static void Show(Context context, int info_id, int duration, int gravity) {
		Toast toast = Toast.makeText(context, info_id, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
	
	public static void Show(Context context, int info_id, int duration) {
		Show(context, info_id, duration,Gravity.BOTTOM);
	}

	public static void ShowShort(Context context, CharSequence info) {
		Show(context, info, Toast.LENGTH_SHORT);
	}

	public static void ShowShort(Context context, int info_id) {
		Show(context, info_id, Toast.LENGTH_SHORT);
	}

	public static void ShowLong(Context context, CharSequence info) {
		Show(context, info, Toast.LENGTH_LONG);
	}

	public static void ShowLong(Context context, int info_id) {
		Show(context, info_id, Toast.LENGTH_LONG);
	}

	public static void ShowBottomShort(Context context, CharSequence info) {
		Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		// Unlike Show with Gravity.BOTTOM, which uses a zero offset, this lifts the toast 50
		// pixels up from the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.show();
	}
}
