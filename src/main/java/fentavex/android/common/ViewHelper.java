package fentavex.android.common;

import android.content.Context;
import android.content.Intent;

public class ViewHelper {
	/**
	 * Starts the activity cls of the context's package.
	 */
	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
}
